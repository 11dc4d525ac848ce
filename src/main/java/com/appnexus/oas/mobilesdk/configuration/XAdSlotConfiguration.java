package com.appnexus.oas.mobilesdk.configuration;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Per-slot ad settings. Setters store values as given with no validation, including null.
 */
public class XAdSlotConfiguration {
    private double bannerRefreshInterval = 0;
    private boolean canShowCompanionAds = true;
    private boolean maintainAspectRatio = true;
    private Drawable backgroundImage;
    private boolean isScalable = true;
    private boolean openInExternalBrowser = true;
    private boolean isCoppa = false;
    private boolean isRTB = false;
    /**
     * -1 until setMediationEnabled is called, then 1 or 0. isMediationEnabled alone can't tell
     * "never set" from "disabled"; this field can.
     */
    protected int mediationEnabledVal = -1;
    private boolean isMediationEnabled = false;
    /**
     * Both stay 0 until setMediatedBannerSize is called.
     */
    private int mediatedBannerWidth, mediatedBannerHeight;
    private String mediationPlacementId;
    private ArrayList<Pair <String, String> > mediatedCustomKeywords;
    private String mediationAge;
    private MEDIATION_GENDER mediationGender;
    private LABEL_POSITION countdownLabelPosition;
    private boolean dismissVideoAdOnClick;
    private int skipOffset;
    private SKIP_OFFSET_TYPE skipOffsetType;

    public XAdSlotConfiguration() {
        // Skip offset starts at -9999 with ABSOLUTE type; getSkipOffset returns that until
        // setSkipOffset replaces both.
        this.skipOffset = -9999;
        this.skipOffsetType = SKIP_OFFSET_TYPE.ABSOLUTE;
        this.countdownLabelPosition = LABEL_POSITION.TOP_RIGHT;
        // Created here so addCustomKeywordsForMediation never meets a null list.
        this.mediatedCustomKeywords = new ArrayList <Pair <String, String> >();
    }

    public boolean isOpenInExternalBrowser() {
        return openInExternalBrowser;
    }

    public void setOpenInExternalBrowser(boolean openInExternalBrowser) {
        this.openInExternalBrowser = openInExternalBrowser;
    }

    public double getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(double bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    public boolean canShowCompanionAds() {
        return canShowCompanionAds;
    }

    public void setCanShowCompanionAds(boolean canShowCompanionAds) {
        this.canShowCompanionAds = canShowCompanionAds;
    }

    public boolean isMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public Drawable getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Drawable backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean isScalable() {
        return isScalable;
    }

    public void setScalable(boolean isScalable) {
        this.isScalable = isScalable;
    }

    public void setCOPPA(boolean isCoppa){
        this.isCoppa = isCoppa;
    }

    public boolean getCOPPA(){
        return this.isCoppa;
    }

    public boolean isRTB(){
        return this.isRTB;
    }

    public void setRTB(boolean isRTB){
        this.isRTB = isRTB;
    }

    /**
     * Returns Mediation status of the Ad Slot
     * @return boolean
     */
    public boolean isMediationEnabled(){
        return this.isMediationEnabled;
    }

    /**
     * Returns -1, 0 or 1; see mediationEnabledVal.
     */
    public int getMediationEnabledValue() {
        return this.mediationEnabledVal;
    }
    /**
     * Sets the Mediation status for the Ad Slot
     * @param isMediationEnabled
     */
    public void setMediationEnabled(Boolean isMediationEnabled){
        // A null argument throws NullPointerException on unboxing, before either field changes.
        this.isMediationEnabled = isMediationEnabled;
        // Both fields are written together, so after this call the boolean and the -1/0/1 value
        // agree.
        this.mediationEnabledVal = isMediationEnabled ? 1 : 0;
    }

    /**
     * Returns the Placement ID for the Mediation request
     * @return String
     */
    public String getMediationPlacementId() {
        return mediationPlacementId;
    }

    /**
     * Sets the Placement ID for the mediation request
     * @param mediationPlacementId
     */
    public void setMediationPlacementId(String mediationPlacementId) {
        this.mediationPlacementId = mediationPlacementId;
    }

    /**
     * Returns the width of the banner ad which it is mediating
     * @return int
     */
    public int getMediatedBannerWidth() {
        return mediatedBannerWidth;
    }

    /**
     * Returns the height of the banner ad which it is mediating
     * @return int
     */
    public int getMediatedBannerHeight() {
        return mediatedBannerHeight;
    }

    /**
     * Sets the banner ad size of the mediated SDK
     * @param mediatedBannerWidth
     * @param mediatedBannerHeight
     */
    public void setMediatedBannerSize(int mediatedBannerWidth, int mediatedBannerHeight) {
        this.mediatedBannerWidth = mediatedBannerWidth;
        this.mediatedBannerHeight = mediatedBannerHeight;
    }

    /**
     * Returns the list of mediated custom keywords
     * @return ArrayList of key-value pairs
     */
    public ArrayList<Pair <String, String> > getMediatedCustomKeywords() {
        // This is the live list, not a copy; changes made through it apply to this slot.
        return mediatedCustomKeywords;
    }

    /**
     * Add a Custom key-value pair to the mediated custom keywords list
     * @param key
     * @param value
     */
    public void addCustomKeywordsForMediation(String key, String value) {
        // Duplicate keys are kept as separate pairs, in insertion order.
        this.mediatedCustomKeywords.add(new Pair <String, String>(key, value));
    }

    /**
     * Returns the age
     * @return String
     */
    public String getAgeForMediation() {
        return mediationAge;
    }

    /**
     * Sets the age for the mediation request
     * @param mediationAge
     */
    public void setAgeForMediation(String mediationAge) {
        this.mediationAge = mediationAge;
    }

    /**
     * Returns the gender for Mediation
     * @return MEDIATION_GENDER
     */
    public MEDIATION_GENDER getGenderForMediation() {
        // Null until setGenderForMediation is called; it doesn't default to UNKNOWN.
        return mediationGender;
    }

    /**
     * Sets the gender for the mediation request
     * @param mediationGender
     */
    public void setGenderForMediation(MEDIATION_GENDER mediationGender) {
        this.mediationGender = mediationGender;
    }

    public enum MEDIATION_GENDER {
        MALE,
        FEMALE,
        UNKNOWN
    }

    public enum SKIP_OFFSET_TYPE {
        ABSOLUTE,
        RELATIVE
    }

    public enum LABEL_POSITION {
        TOP_RIGHT,
        TOP_LEFT,
        TOP_CENTER,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER
    }

    public LABEL_POSITION getCountdownLabelPosition() {
        return countdownLabelPosition;
    }

    public void setCountdownLabelPosition(LABEL_POSITION countdownLabelPosition) {
        this.countdownLabelPosition = countdownLabelPosition;
    }

    public boolean shouldDismissVideoAdOnClick() {
        return dismissVideoAdOnClick;
    }

    public void setDismissVideoAdOnClick(boolean dismissVideoAdOnClick) {
        this.dismissVideoAdOnClick = dismissVideoAdOnClick;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(int skipOffsetVal, SKIP_OFFSET_TYPE skipOffsetType) {
        // Value and type are replaced together, so a value is never paired with an older type.
        this.skipOffset = skipOffsetVal;
        this.skipOffsetType = skipOffsetType;
    }

    public SKIP_OFFSET_TYPE getSkipOffsetType() {
        return skipOffsetType;
    }
}
