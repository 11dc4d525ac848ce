package fr.telrobex.regionsoutremer.ui.utils.dragdrop;

import android.view.View;
import android.widget.ListView;

/** Told as a row of a DragDropListView is picked up, moved and let go. */
public interface DragListener {
    void onStartDrag(View itemView);

    void onDrag(int x, int y, ListView listView);

    void onStopDrag(View itemView);
}
