package com.appnexus.oas.mobilesdk.model;

/**
 * Placeholder for the response from the ad server.
 */
public class AdJsonModel {
    /** The Pos - Position. */
    private String Pos;
    
    /** The Imp url - Impression pixel. */
    private String ImpUrl;
    
    /** The Clk url -  Click Through url. */
    private String ClkUrl;

    /** The H - Height request. */
    private String H;
    
    /** The W - Width Request. */
    private String W;
    
    /** The AdType. */
    private String AdType;
    
    /** The File url - Endpoint to the ad specified. */
    private String FileUrl;
    private String Text;
    /** The Alt. */
    private String Alt;
    /** The ExtraHT. */
    private String ExtraHT;
    
    /** The ExtraTx. */
    private String ExtraTx;
    
    /** The TargW. */
    private String TargW;
    
    /** The Acc Camp Id. */
    private String AccCampId;
    
    /** The I/O.  */
    private String IO;
    
    /** The Cre Id. */
    private String CreId;
    
    /** The Adv Id. */
    private String AdvId;
    
    /** The Campaign CPM. */
    private String CPM;
    
    /** The Campaign CPC. */
    private String CPC;
    
    /** The Campaign CPA. */
    private String CPA;
    
    /** The Campaign ECPM. */
    private String eCPM;
    
    /** The BTS eg. */
    private String BTSeg;
    
    /** The Ref. */
    private String Ref;
    
    /** The Camp key. */
    private String CampKey;
    
    /** The Excl Camp. */
    private String ExclCamp;
    
    /**
     * Gets the Pos - Position.
     *
     * @return the Pos - Position
     */
    public String getPos() {
        // Every field is a String and is held exactly as set. The sizes and the price fields are
        // included, and nothing is parsed or checked. A field that was never set returns null.
        return Pos;
    }

    /**
     * Sets the Pos - Position.
     *
     * @param value the new Pos - Position
     */
    public void setPos(String value) {
        this.Pos = value;
    }

    /**
     * Gets the Impression url.
     *
     * @return the Impression Url.
     */
    public String getImpUrl() {
        return ImpUrl;
    }

    /**
     * Sets the Impression url.
     *
     * @param value the new impression url value
     */
    public void setImpUrl(String value) {
        this.ImpUrl = value;
    }

    /**
     * Gets the ClickThrough url.
     *
     * @return the ClkUrl
     */
    public String getClkUrl() {
        return ClkUrl;
    }

    /**
     * Sets the Click Through url.
     *
     * @param value the new Clk Url
     */
    public void setClkUrl(String value) {
        this.ClkUrl = value;
    }

    /**
     * Gets the H - Height request.
     *
     * @return the Height
     */
    public String getH() {
        // The height is kept as text. Callers that need a number must parse it and handle a value
        // that is not numeric.
        return H;
    }

    /**
     * Sets the H - Height request.
     *
     * @param value the new Height
     */
    public void setH(String value) {
        this.H = value;
    }

    /**
     * Gets the W - Width request.
     *
     * @return the Width
     */
    public String getW() {
        // The width is kept as text. Callers that need a number must parse it and handle a value
        // that is not numeric.
        return W;
    }

    /**
     * Sets the W.
     *
     * @param value the new Width
     */
    public void setW(String value) {
        this.W = value;
    }

    /**
     * Gets the Ad Type.
     *
     * @return the Ad Type
     */
    public String getAdType() {
        return AdType;
    }

    /**
     * Sets the Ad Type.
     *
     * @param value the new Ad Type
     */
    public void setAdType(String value) {
        this.AdType = value;
    }

    /**
     * Gets the Endpoint to the Ad Creative.
     *
     * @return the File Url
     */
    public String getFileUrl() {
        return FileUrl;
    }
    
    /**
     * Sets the Endpoint to the Ad Creative.
     *
     * @param value the new FileUrl
     */
    public void setFileUrl(String value) {
        this.FileUrl = value;
    }

    /**
     * Gets the ad text.
     *
     * @return the ad text
     */
    public String getText() {
        return Text;
    }

    /**
     * Sets the ad text.
     *
     * @param value the new ad text
     */
    public void setText(String value) {
        this.Text = value;
    }

    /**
     * Gets the Alt text of the ad.
     *
     * @return Alt Text
     */
    public String getAlt() {
        return Alt;
    }

    /**
     * Sets the Alt text for the ad.
     *
     * @param value the new Alt text for the ad
     */
    public void setAlt(String value) {
        this.Alt = value;
    }

    /**
     * Gets the ExtraHT.
     *
     * @return the ExtraHT
     */
    public String getExtraHT() {
        return ExtraHT;
    }

    /**
     * Sets the ExtraHT.
     *
     * @param value the new ExtraHT
     */
    public void setExtraHT(String value) {
        this.ExtraHT = value;
    }

    /**
     * Gets the ExtraTx.
     *
     * @return the ExtraTx
     */
    public String getExtraTx() {
        return ExtraTx;
    }

    /**
     * Sets the ExtraTx.
     *
     * @param value the new ExtraTx
     */
    public void setExtraTx(String value) {
        this.ExtraTx = value;
    }

    /**
     * Gets the TargW.
     *
     * @return the TargW
     */
    public String getTargW() {
        return TargW;
    }

    /**
     * Sets the TargW.
     *
     * @param value the new TargW
     */
    public void setTargW(String value) {
        this.TargW = value;
    }

    /**
     * Gets the acc campaign id.
     *
     * @return the acc campaign id
     */
    public String getAccCampId() {
        return AccCampId;
    }

    /**
     * Sets the acc campaign id.
     *
     * @param value the new acc campaign id
     */
    public void setAccCampId(String value) {
        this.AccCampId = value;
    }

    /**
     * Gets the campaign io.
     *
     * @return the campaign io
     */
    public String getIO() {
        return IO;
    }

    /**
     * Sets the campaign io.
     *
     * @param value the new campaign io
     */
    public void setIO(String value) {
        this.IO = value;
    }

    /**
     * Gets the cre id.
     *
     * @return the cre id
     */
    public String getCreId() {
        return CreId;
    }

    /**
     * Sets the cre id.
     *
     * @param value the new cre id
     */
    public void setCreId(String value) {
        this.CreId = value;
    }

    /**
     * Gets the adv id.
     *
     * @return the adv id
     */
    public String getAdvId() {
        return AdvId;
    }

    /**
     * Sets the adv id.
     *
     * @param value the new adv id
     */
    public void setAdvId(String value) {
        this.AdvId = value;
    }

    /**
     * Gets the cpm.
     *
     * @return the cpm
     */
    public String getCPM() {
        // The CPM, CPC, CPA and eCPM values are plain strings. No currency, unit or number format
        // is applied here.
        return CPM;
    }

    /**
     * Sets the cpm.
     *
     * @param value the new cpm
     */
    public void setCPM(String value) {
        this.CPM = value;
    }

    /**
     * Gets the cpc.
     *
     * @return the cpc
     */
    public String getCPC() {
        return CPC;
    }

    /**
     * Sets the cpc.
     *
     * @param value the new cpc
     */
    public void setCPC(String value) {
        this.CPC = value;
    }

    /**
     * Gets the cpa.
     *
     * @return the cpa
     */
    public String getCPA() {
        return CPA;
    }

    /**
     * Sets the cpa.
     *
     * @param value the new cpa
     */
    public void setCPA(String value) {
        this.CPA = value;
    }

    /**
     * Gets the ecpm.
     *
     * @return the ecpm
     */
    public String geteCPM() {
		// The accessor names follow the lowercase-e field name, so they are geteCPM and seteCPM.
		return eCPM;
	}

    /**
     * Sets the ecpm.
     *
     * @param eCPM the new ecpm
     */
    public void seteCPM(String eCPM) {
		this.eCPM = eCPM;
	}

    /**
     * Gets the btsegment.
     *
     * @return the btseg
     */
    public String getBTSeg() {
        return BTSeg;
    }

    /**
     * Sets the btseg.
     *
     * @param value the new btseg
     */
    public void setBTSeg(String value) {
        this.BTSeg = value;
    }

    /**
     * Gets the ref.
     *
     * @return the ref
     */
    public String getRef() {
        return Ref;
    }

    /**
     * Sets the ref.
     *
     * @param value the new ref
     */
    public void setRef(String value) {
        this.Ref = value;
    }

    /**
     * Gets the camp key.
     *
     * @return the campKey
     */
    public String getCampKey() {
        return CampKey;
    }

    /**
     * Sets the camp key.
     *
     * @param value the new campKey
     */
    public void setCampKey(String value) {
        this.CampKey = value;
    }

    /**
     * Gets the exclCampaign.
     *
     * @return the exclCamp
     */
    public String getExclCamp() {
        return ExclCamp;
    }

    /**
     * Sets the excl camp.
     *
     * @param value the new excl camp
     */
    public void setExclCamp(String value) {
        this.ExclCamp = value;
    }
}
