/*
 * An Item of type ARTICLE that also carries its own Integer id, kept apart from the inherited
 * idItem and appended to the inherited toString output.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class Article extends Item {

    // ----------------------------------------
    // Attributs
    // ----------------------------------------
    private Integer id;

    // ----------------------------------------
    // Constructeurs
    // ----------------------------------------
    
    public Article() {
        super();
        // Overrides the null type left by Item's no-argument constructor.
        type = NewsItemType.ARTICLE;
    }
    
    public Article(	Integer id,
            		String title,
                    String description,
                    String urlThumbnail,
                    String urlRessource,
                    String mainTag,
                    String urlPicto,
                    NewsItemType type) {
        // The type is stored exactly as passed, so this constructor can yield an Article whose
        // type is not ARTICLE.
        super(title, description, urlThumbnail, urlRessource, mainTag, urlPicto, type);
        this.id = id;
    }

    // ----------------------------------------
    // Getters/setters
    // ----------------------------------------
    
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public String toString(){
        String strResult = super.toString();
        strResult += "id : " + id + "\n";
        return (strResult);
    }
} // Article
