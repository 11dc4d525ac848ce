/*
 * Temporary stand-in for the app's home screen (src/main/java/.../ui/home/HomeActivity.java), which
 * comes into the build with the UI: the radio's AudioService, which FranceMasterApplication starts,
 * names it as its notification's target. Delete this file when the UI is brought in.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.app.Activity;

public class HomeActivity extends Activity {
}
