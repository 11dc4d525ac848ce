/*
 * Stand-in for androidx.appcompat.app.ActionBarActivity, which no AndroidX version holds (the
 * support library's ActionBarActivity became AppCompatActivity): the OAS SDK's
 * XInAppBrowserMaterialDesign extends it, and XBannerImageView and XBannerMraidView look it up
 * by name to pick that browser.
 */
package androidx.appcompat.app;

public class ActionBarActivity extends AppCompatActivity {
}
