package fr.telrobex.regionsoutremer.backend.model;

/**
 * This class represent un article of type live.
 * 
 */
public class ArticleLive extends Item {

	// ----------------------------------------
	// Attributs.
	// ----------------------------------------
	private Integer id;

	// ----------------------------------------
	// Constructeurs.
	// ----------------------------------------
    public ArticleLive() {
        super();
        // Item() leaves type null, so each subclass sets its own type here.
        type = NewsItemType.LIVE;
    }
    
} // ArticleLive
