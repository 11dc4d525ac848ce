/*
 * Holds process-wide player settings as a static singleton. init, optionally given an Environment,
 * creates the configuration that getInstance returns, and callers then adjust feature flags,
 * analytics identifiers and the DRM policy through setters. Each init call replaces the previous
 * instance, and the new one starts again from defaults. validateDrmPolicy checks that a policy
 * string parses as a JSON object without storing it.
 */
package fr.telrobex.player.config;

import android.graphics.drawable.Drawable;

import fr.telrobex.player.util.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class FtvPlayerConfiguration
{
  /**
   * Null until the first init call, so getInstance returns null before then, while readers such as
   * FtvPlayerAttrs dereference the result directly.
   */
  private static FtvPlayerConfiguration instance;
  /**
   * By default accessibility, eStat, thumbnails, tracking and HLS v5 start enabled, while the log
   * flags, DASH and staging start disabled.
   */
  private boolean mAccessibilityEnabled = true;
  private boolean mAkamaiStagingSelected = false;
  private String mDefaultVideoCategory;
  private String mDrmPolicy;
  private boolean mEStatEnabled = true;
  private String mEstatGender;
  private Environment mEnvironment;
  private String mEstatSerialLive;
  private String mEstatSerialVod;
  private String mKruxSegments;
  private String mKruxUid;
  private boolean mLogEStatEnabled = false;
  private boolean mLogWebAccessEnabled = false;
  private Drawable mPlayerBackground;
  private boolean mThumbnailsEnabled = true;
  private boolean mTrackingEnabled = true;
  private String mUserId;
  private boolean mVideoFormatDashEnabled = false;
  private boolean mVideoFormatHlsV5Enabled = true;

  private FtvPlayerConfiguration(Environment environment)
  {
    // The constructor publishes itself as the singleton, so a later init overwrites an earlier one
    // and held references keep the old object. The environment has no setter and is fixed per
    // instance.
    instance = this;
    this.mEnvironment = environment;
  }

  public static FtvPlayerConfiguration getInstance()
  {
    return instance;
  }

  public static FtvPlayerConfiguration init()
  {
    // The no-argument init selects the PROD environment.
    return init(FtvPlayerConfiguration.Environment.PROD);
  }

  public static FtvPlayerConfiguration init(Environment environment)
  {
    return new FtvPlayerConfiguration(environment);
  }

  public static String validateDrmPolicy(String drmPolicy)
    throws JSONException
  {
    // A null policy passes unchanged. Otherwise the JSONObject constructor throws JSONException on
    // malformed text, and the parsed object is discarded, so the original string is returned.
    if (drmPolicy != null) {
      new JSONObject(drmPolicy);
    }
    return drmPolicy;
  }

  public String getDefaultVideoCategory()
  {
    return this.mDefaultVideoCategory;
  }

  public void setDefaultVideoCategory(String defaultVideoCategory)
  {
    this.mDefaultVideoCategory = defaultVideoCategory;
  }

  public Environment getEnvironment()
  {
    return this.mEnvironment;
  }

  public String getEstatGender()
  {
    return this.mEstatGender;
  }

  public void setEstatGender(String estatGender)
  {
    this.mEstatGender = estatGender;
  }

  public String getEstatSerialLive()
  {
    return this.mEstatSerialLive;
  }

  public void setEstatSerialLive(String estatSerialLive)
  {
    this.mEstatSerialLive = estatSerialLive;
  }

  public String getEstatSerialVod()
  {
    return this.mEstatSerialVod;
  }

  public void setEstatSerialVod(String estatSerialVod)
  {
    this.mEstatSerialVod = estatSerialVod;
  }

  public String getKruxSegments()
  {
    return this.mKruxSegments;
  }

  public void setKruxSegments(String kruxSegments)
  {
    this.mKruxSegments = kruxSegments;
  }

  public String getKruxUid()
  {
    return this.mKruxUid;
  }

  public void setKruxUid(String kruxUid)
  {
    this.mKruxUid = kruxUid;
  }

  public Drawable getPlayerBackground()
  {
    return this.mPlayerBackground;
  }

  public void setPlayerBackground(Drawable playerBackground)
  {
    this.mPlayerBackground = playerBackground;
  }

  public String getUserId()
  {
    return this.mUserId;
  }

  public void setUserId(String userId)
  {
    this.mUserId = userId;
  }

  public boolean isAccessibilityEnabled()
  {
    return this.mAccessibilityEnabled;
  }

  public void setAccessibilityEnabled(boolean accessibilityEnabled)
  {
    this.mAccessibilityEnabled = accessibilityEnabled;
  }

  public boolean isAkamaiStagingSelected()
  {
    return this.mAkamaiStagingSelected;
  }

  public boolean isEStatEnabled()
  {
    // eStat needs both the global tracking switch and its own flag: setTrackingEnabled(false)
    // turns it off even after setEStatEnabled(true).
    return (this.mTrackingEnabled) && (this.mEStatEnabled);
  }

  public boolean isLogEStatEnabled()
  {
    return this.mLogEStatEnabled;
  }

  public boolean isLogWebAccessEnabled()
  {
    return this.mLogWebAccessEnabled;
  }

  public boolean isThumbnailsEnabled()
  {
    return this.mThumbnailsEnabled;
  }

  public boolean isVideoFormatDashEnabled()
  {
    return this.mVideoFormatDashEnabled;
  }

  public boolean isVideoFormatHlsV5Enabled()
  {
    return this.mVideoFormatHlsV5Enabled;
  }

  public void setDrmPolicy(String drmPolicy)
  {
    // The policy is stored as given without validateDrmPolicy, so callers who want the JSON check
    // run it first.
    this.mDrmPolicy = drmPolicy;
  }

  public String getDrmPolicy()
  {
    return this.mDrmPolicy;
  }

  public void setLogEStatEnabled(boolean logEStatEnabled)
  {
    this.mLogEStatEnabled = logEStatEnabled;
  }

  /**
   * Stores nothing in this object and hands the level to Log.setLogLevel.
   */
  public void setLogLevel(int logLevel)
  {
    Log.setLogLevel(logLevel);
  }

  public void setLogWebAccessEnabled(boolean logWebAccessEnabled)
  {
    this.mLogWebAccessEnabled = logWebAccessEnabled;
  }

  public void setEStatEnabled(boolean eStatEnabled)
  {
    this.mEStatEnabled = eStatEnabled;
  }

  public void setThumbnailsEnabled(boolean thumbnailsEnabled)
  {
    this.mThumbnailsEnabled = thumbnailsEnabled;
  }

  public void setTrackingEnabled(boolean trackingEnabled)
  {
    this.mTrackingEnabled = trackingEnabled;
  }

  public void setVideoFormatDashEnabled(boolean videoFormatDashEnabled)
  {
    this.mVideoFormatDashEnabled = videoFormatDashEnabled;
  }

  public void setVideoFormatHlsV5Enabled(boolean videoFormatHlsV5Enabled)
  {
    this.mVideoFormatHlsV5Enabled = videoFormatHlsV5Enabled;
  }

  private void setAkamaiStaging(boolean akamaiStagingSelected)
  {
    this.mAkamaiStagingSelected = akamaiStagingSelected;
  }

  /**
   * The deployment environments that init accepts; the no-argument init picks PROD.
   */
  public static enum Environment
  {
    PROD, PREPROD, MOCK_PROD, MOCK_PREPROD;
  }
}
