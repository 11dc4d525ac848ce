package fr.telrobex.regionsoutremer.ui.utils.dragdrop;

/** Told when a dragged row is dropped: list positions from and to. */
public interface DropListener {
    void onDrop(int from, int to);
}
