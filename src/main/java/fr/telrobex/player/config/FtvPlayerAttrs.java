/*
 * Collects per-view player settings. Defaults come from the field initializers and from the shared
 * FtvPlayerConfiguration, and then XML attributes from the FtvPlayer and AspectRatioFrameLayout
 * styleables override them. The ads field is a bit mask of preroll, midroll and postroll flags,
 * read through the isAds methods. Ratio maps an integer attribute to an aspect ratio.
 * FtvPlayerConfiguration.init must run first, because the constructor dereferences its instance.
 */
package fr.telrobex.player.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import fr.telrobex.player.R;
import fr.telrobex.player.freewheel.FreeWheelConfig;

import java.util.UUID;

public class FtvPlayerAttrs
{
  private static final int ADAPTIVE_START_BITRATE_DEFAULT_VALUE = 0;
  private static final int ADAPTIVE_START_BITRATE_WIFI_DEFAULT_VALUE = 0;
  /**
   * Default mask 3 enables preroll (1) and midroll (2) but not postroll (4).
   */
  private static final int ADS_DEFAULT_VALUE = 3;
  public static final int ADS_DISABLED = 0;
  public static final int ADS_MIDROLL = 2;
  public static final int ADS_POSTROLL = 4;
  public static final int ADS_PREROLL = 1;
  private static final boolean AUTOSTART_DEFAULT_VALUE = false;
  private static final boolean AUTO_PLAY_ON_RESUME_DEFAULT_VALUE = false;
  private static final boolean FULLSCREEN_IN_OUT_ENABLED_DEFAULT_VALUE = true;
  private static final int START_POSITION_SEC_DEFAULT_VALUE = 0;
  private static final boolean USE_TEXTURE_VIEW_DEFAULT_VALUE = false;
  public int adaptiveStartBitrate = 0;
  public int adaptiveStartBitrateWifi = 0;
  public int ads = 3;
  /**
   * Both UUIDs are random per instance, so every FtvPlayerAttrs object gets distinct ids.
   */
  public final String adsPlayerUUID = UUID.randomUUID().toString();
  public boolean autoPlayOnResume = false;
  public boolean autoStart = false;
  public FreeWheelConfig freeWheelConfig;
  public String defaultLaunchImageUrl;
  public Ratio defaultRatio = Ratio.RATIO_16_9;
  public Drawable defaultLaunchImage = null;
  public String drmPolicy = null;
  public String eStatLevel5;
  public boolean fullscreenInOutEnabled = true;
  public String kruxUid;
  public final String playerUUID = UUID.randomUUID().toString();
  public int ratioResizeMode = 1;
  public int startPositionSec = 0;
  public boolean useTextureView = false;

  /**
   * kruxUid and drmPolicy are copied from the global configuration, and init reads neither, so
   * they keep these values.
   */
  public FtvPlayerAttrs(Context context, AttributeSet attributeSet)
  {
    this.kruxUid = FtvPlayerConfiguration.getInstance().getKruxUid();
    this.drmPolicy = FtvPlayerConfiguration.getInstance().getDrmPolicy();
    init(context, attributeSet);
  }

  public boolean isAdsEnabled()
  {
    // Any nonzero mask counts as enabled, including bits outside the three flags; for example, 8
    // is enabled yet every specific check is false.
    return this.ads != 0;
  }

  public boolean isAdsMidrollEnabled()
  {
    // Tests the midroll bit. For example, ads 6 (midroll plus postroll) gives true here and false
    // for preroll.
    return (this.ads & 0x2) == 2;
  }

  public boolean isAdsPostrollEnabled()
  {
    return (this.ads & 0x4) == 4;
  }

  public boolean isAdsPrerollEnabled()
  {
    return (this.ads & 0x1) == 1;
  }

  protected void init(Context context, AttributeSet attributeSet)
  {
    // Without a context or an attribute set, every field keeps its default.
    if ((context == null) || (attributeSet == null)) {
      return;
    }
    // Each TypedArray is recycled in finally, so it goes back to the pool even if a read throws.
    TypedArray playerAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.FtvPlayer);
    try
    {
      this.defaultLaunchImage = playerAttributes.getDrawable(R.styleable.FtvPlayer_defaultLaunchImage);
      this.defaultLaunchImageUrl = playerAttributes.getString(R.styleable.FtvPlayer_defaultLaunchImageUrl);
      this.autoStart = playerAttributes.getBoolean(R.styleable.FtvPlayer_autoStart, false);
      this.useTextureView = playerAttributes.getBoolean(R.styleable.FtvPlayer_useTextureView, false);
      this.ads = playerAttributes.getInt(R.styleable.FtvPlayer_ads, 3);
      this.fullscreenInOutEnabled = playerAttributes.getBoolean(R.styleable.FtvPlayer_fullscreenInOutEnabled, true);
      // An attribute value with no matching Ratio makes defaultRatio null; for example, 5 gives
      // null and 2 gives RATIO_4_3.
      this.defaultRatio = Ratio.parseValue(playerAttributes.getInt(R.styleable.FtvPlayer_defaultRatio, Ratio.RATIO_16_9.value));
    }
    finally
    {
      playerAttributes.recycle();
    }
    // The resize mode comes from a second styleable over the same attribute set and defaults to 1.
    TypedArray aspectRatioAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.AspectRatioFrameLayout);
    try
    {
      this.ratioResizeMode = aspectRatioAttributes.getInt(R.styleable.AspectRatioFrameLayout_resize_mode, 1);
    }
    finally
    {
      aspectRatioAttributes.recycle();
    }
  }

  /**
   * Each constant pairs its attribute integer with a float ratio; for example, 16 divided by 9
   * gives 1.7777778.
   */
  public enum Ratio
  {
    RATIO_NONE(0, 1.0F),
    RATIO_16_9(1, 1.7777778F),
    RATIO_4_3(2, 1.3333334F);

    public float ratio;
    public int value;

    private Ratio(int value, float ratio)
    {
      this.value = value;
      this.ratio = ratio;
    }

    /**
     * Does a linear search over values() and returns the first constant whose value matches, or
     * null when none does.
     */
    public static Ratio parseValue(int value)
    {
      Ratio[] ratios = values();
      int count = ratios.length;
      for (int index = 0; index < count; index++)
      {
        Ratio defaultRatio = ratios[index];
        if (defaultRatio.value == value) {
          return defaultRatio;
        }
      }
      return null;
    }

    private static class Constants
    {
      public static final float RATIO_16_9_VALUE = 1.7777778F;
      public static final float RATIO_4_3_VALUE = 1.3333334F;
      public static final float RATIO_SQUARE_VALUE = 1.0F;

      private Constants()
      {
      }
    }
  }
}
