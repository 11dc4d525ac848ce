package fr.telrobex.regionsoutremer.ui;

import android.view.MenuItem;

/**
 * Base of the screens opened from another one: the action bar's up arrow (set up by FTVActivity)
 * goes back to the screen that opened it. The screens that set no content of their own put their
 * fragment in R.id.content_frame.
 */
public abstract class FTVNavigationUpActivity extends FTVActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
