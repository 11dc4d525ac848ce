/*
 * Opens a screen for one newscast category. show packs the category and region into intent extras
 * and starts the activity, and onCreate reads them back and places a NewsCastFragment into the
 * ftv_content container.
 */
package fr.telrobex.regionsoutremer.ui.newscast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVActivity;

public class NewsCastActivity extends FTVActivity {

    /**
     * Extra keys shared by show and onCreate. The same constants must be used on both sides, or
     * onCreate finds nothing.
     */
    public static final String NEWSCAST_CATEGORY = "NEWSCAST_CATEGORY";
    public static final String CURRENT_REGION = "CURRENT_REGION";

    public static void show(Context context, NewscastCategory category, Region currentRegion) {
        Intent intent = new Intent(context, NewsCastActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(NEWSCAST_CATEGORY, category);
        bundle.putSerializable(CURRENT_REGION, currentRegion);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent, its extras bundle or either key is missing, the activity closes at once.
        // The casts below therefore run only when both values were supplied.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(NEWSCAST_CATEGORY)
                || !getIntent().getExtras().containsKey(CURRENT_REGION)) {
            finish();
        } else {
            NewscastCategory category = (NewscastCategory) getIntent().getExtras().getSerializable(NEWSCAST_CATEGORY);
            Region currentRegion = (Region) getIntent().getExtras().getSerializable(CURRENT_REGION);

            // The fragment starts on the first newscast of the category, so the category is
            // expected to hold at least one.
            NewsCastFragment fragment = NewsCastFragment.createForCategory(category, category.newscasts.get(0),
                    currentRegion);
            getSupportFragmentManager().beginTransaction().replace(R.id.ftv_content, fragment).commit();

            getSupportActionBar().setTitle(category.name);
        }
    }

}
