/*
 * An Item whose no-argument constructor marks it with type EXTERN; it adds no fields.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class ArticleExtern extends Item {

    // ----------------------------------------
    // Constructeuurs
    // ----------------------------------------
    
    public ArticleExtern() {
        super();
        type = NewsItemType.EXTERN;
    }
} // ArticleExtern
