package fr.telrobex.regionsoutremer.ui.utils.endless;

/** Told when an EndlessListView's last row comes into view, to load the next page. */
public interface EndlessListener {
    void onListEnded();
}
