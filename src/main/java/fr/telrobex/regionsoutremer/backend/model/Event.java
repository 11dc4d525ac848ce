/*
 * An Item whose only addition is setting its type to EVENT on construction.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class Event extends Item {

    // ----------------------------------------
    // Constructeurs
    // ----------------------------------------

    public Event() {
        super();
        type = NewsItemType.EVENT;
    }
} // Event
