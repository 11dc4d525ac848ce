/*
 * show() starts this screen with a region id as an intent extra. onCreate sets the action bar
 * title. Only on a first creation does it put a NewsQuestionFragment for that region into
 * content_frame, under a tag.
 */
package fr.telrobex.regionsoutremer.ui.newsquestion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;

/** The question of the day of a region (NewsQuestionFragment), opened from the home list. */
public class NewsQuestionActivity extends FTVNavigationUpActivity {

    /**
     * Intent extra key that carries the region id from show to onCreate; it may be absent, which
     * passes null on to the fragment.
     */
    private static final String REGION_KEY = "REGION_KEY";
    private static final String QUESTION_FRAGMENT = "question_fragment";

    public static void show(Activity from, String idRegion) {
        Intent intent = new Intent(from, NewsQuestionActivity.class);
        intent.putExtra(REGION_KEY, idRegion);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.qa_date);
        // After a recreation the fragment manager restores the fragment it already had, so adding
        // another one here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, NewsQuestionFragment.newInstance(getIntent().getStringExtra(REGION_KEY)), QUESTION_FRAGMENT)
                    .commit();
        }
    }
}
