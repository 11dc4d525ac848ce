/*
 * Extends the drag-and-drop list so that only selected-region rows can be tapped or reordered. A
 * press in the left quarter of the width starts drag mode. Outside drag mode, a release in the
 * left three quarters counts as a tap and goes to the region listener. In drag mode the method
 * starts, follows and ends the drag itself, using fields inherited from the base class. The drop
 * listener fires only when the drag starts and ends on selected rows.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import fr.telrobex.regionsoutremer.ui.utils.dragdrop.DragDropListView;

public class RegionsListView extends DragDropListView {
	private OnRegionClickedListener	regionListener;

	public RegionsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRegionClickedListener(OnRegionClickedListener regionListener) {
		this.regionListener = regionListener;
	}

	@Override
	public RegionsAdapter getAdapter() {
		return (RegionsAdapter) super.getAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		Log.d("RegionsListView", "onTouchEvent");

		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		int itemnumber;

		// Example: at width 800, a press at x 150 is under 200 and starts drag mode, while a
		// release at x 500 is under 600 and counts as a tap.
		if (action == MotionEvent.ACTION_DOWN && x < getWidth() / 4) {
			dragMode = true;
		}

		if (!dragMode && action == MotionEvent.ACTION_UP && x < getWidth() * 3 / 4) {

			Log.d("RegionsListView", "ACTION_UP");

			itemnumber = pointToPosition(x, y);

			// The selected regions start after the first two rows of the list
			boolean isSelectedRegion = itemnumber > 1
					&& itemnumber < getAdapter().getSelectedRegions().size() + 2;

			if (isSelectedRegion) {
				if (regionListener != null) {
					regionListener.onRegionClicked(getAdapter().getItem(itemnumber));
				}
			}
		}

		if (!dragMode) {
			return super.onTouchEvent(ev);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startPosition = pointToPosition(x, y);
			if (startPosition != INVALID_POSITION) {
				int _x = startPosition - getFirstVisiblePosition();

				// Pressing a row outside the selected block clears dragView, so no drag image
				// appears.
				if (startPosition - 2 < 0 || startPosition - 2 >= getAdapter().getSelectedRegions().size()) {
					dragView = null;
				} else {
					dragPointOffset = y - getChildAt(_x).getTop();
					// Subtracts the gap between screen and view coordinates so the offset is
					// measured in the same frame as the drag image.
					dragPointOffset -= ((int) ev.getRawY()) - y;
					startDrag(_x, y);
					drag(0, y);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// x is fixed at 0 so only the vertical position matters. Moves outside the selected
			// block are ignored, which stops the image at the block's edges.
			int mItemPosition = pointToPosition(0, y);

			if (mItemPosition > 1
					&& mItemPosition < getAdapter().getSelectedRegions().size() + 2) {
				drag(0, y);
			}
			break;

		case MotionEvent.ACTION_UP:
		default:

			// Every action other than down and move, including cancel, ends the drag.
			dragMode = false;

			endPosition = pointToPosition(x, y);

			stopDrag(startPosition - getFirstVisiblePosition());

			boolean isDropListenerDefined = dropListener != null;

			boolean isDragStarted = startPosition > 1
					&& startPosition < getAdapter().getSelectedRegions().size() + 2
					&& endPosition != INVALID_POSITION;

			boolean isEndOnRegionSpace = endPosition > 1
					&& endPosition < getAdapter().getSelectedRegions().size() + 2;

			if (isDropListenerDefined && isDragStarted && isEndOnRegionSpace) {
				dropListener.onDrop(startPosition, endPosition);
			}

			break;
		}
		return true;
	}
}
