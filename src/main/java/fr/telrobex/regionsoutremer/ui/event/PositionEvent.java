package fr.telrobex.regionsoutremer.ui.event;

/**
 * Object carrying a list position
 */
public class PositionEvent {
    /**
     * Stored as given, with no range check.
     */
    public int position;

    public PositionEvent(int position) {
        this.position = position;
    }
}
