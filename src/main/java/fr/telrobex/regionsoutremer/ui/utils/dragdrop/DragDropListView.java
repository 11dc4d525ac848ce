package fr.telrobex.regionsoutremer.ui.utils.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to another place. A subclass decides in onTouchEvent when a
 * drag starts (startDrag), follows the finger (drag) and ends it (stopDrag), then tells
 * dropListener; the dragged row's image floats above the list meanwhile.
 */
public class DragDropListView extends ListView {

    protected boolean dragMode;
    protected int startPosition = INVALID_POSITION;
    protected int endPosition = INVALID_POSITION;
    protected int dragPointOffset;
    protected ImageView dragView;

    protected DropListener dropListener;
    protected RemoveListener removeListener;
    protected DragListener listener;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /** Picks up the visible row itemIndex (relative to the first visible row) at height y. */
    protected void startDrag(int itemIndex, int y) {
        stopDrag(itemIndex);
        View item = getChildAt(itemIndex);
        if (item == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        if (listener != null) {
            listener.onStartDrag(item);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = y - dragPointOffset;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(image, params);
        dragView = image;
    }

    /** Moves the floating row to height y. */
    protected void drag(int x, int y) {
        if (dragView != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
            params.x = x;
            params.y = y - dragPointOffset;
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragView, params);
            if (listener != null) {
                listener.onDrag(x, y, this);
            }
        }
    }

    /** Lets go of the floating row; itemIndex is the picked row, relative to the first visible one. */
    protected void stopDrag(int itemIndex) {
        if (dragView != null) {
            if (listener != null && getChildAt(itemIndex) != null) {
                listener.onStopDrag(getChildAt(itemIndex));
            }
            dragView.setVisibility(GONE);
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
    }
}
