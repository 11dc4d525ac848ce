/*
 * Stand-in for the NPAW Youbora audience-measurement library (com.npaw.youbora.lib6), which is not
 * served: only the members that the player (fr.telrobex.player.tracking.npaw) calls. Nothing is
 * sent anywhere; what the plugin is told is kept for tests (see Plugin).
 */
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

public class Options {
    private String accountCode;
    private String username;
    private String extraparam1;
    /**
     * Starts false here; the library's options start with secure HTTP on.
     */
    private boolean httpSecure;
    private boolean parseHls;
    private String contentTitle;
    private String contentResource;
    private Boolean contentIsLive;
    private Double contentDuration;
    private Bundle contentMetadata;

    public String getAccountCode() { return accountCode; }
    public void setAccountCode(String accountCode) { this.accountCode = accountCode; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getExtraparam1() { return extraparam1; }
    public void setExtraparam1(String extraparam1) { this.extraparam1 = extraparam1; }
    public boolean isHttpSecure() { return httpSecure; }
    public void setHttpSecure(boolean httpSecure) { this.httpSecure = httpSecure; }
    public boolean isParseHls() { return parseHls; }
    public void setParseHls(boolean parseHls) { this.parseHls = parseHls; }
    public String getContentTitle() { return contentTitle; }
    public void setContentTitle(String contentTitle) { this.contentTitle = contentTitle; }
    public String getContentResource() { return contentResource; }
    public void setContentResource(String contentResource) { this.contentResource = contentResource; }
    public Boolean getContentIsLive() { return contentIsLive; }
    public void setContentIsLive(Boolean contentIsLive) { this.contentIsLive = contentIsLive; }
    public Double getContentDuration() { return contentDuration; }
    /** Seconds, as any number. */
    public void setContentDuration(Number contentDuration) { this.contentDuration = contentDuration == null ? null : contentDuration.doubleValue(); }
    public Bundle getContentMetadata() { return contentMetadata; }
    public void setContentMetadata(Bundle contentMetadata) { this.contentMetadata = contentMetadata; }
}
