package fr.telrobex.regionsoutremer.ui.utils.dragdrop;

/** Told when a row is removed from a DragDropListView. */
public interface RemoveListener {
    void onRemove(int which);
}
