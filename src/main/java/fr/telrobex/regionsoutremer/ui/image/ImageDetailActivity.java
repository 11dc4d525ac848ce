/*
 * Shows one image full-screen with pinch zoom. Callers use show to put a URL and a title into an
 * Intent and launch the activity. onCreate reads the URL back, loads it into a PhotoView through
 * the shared Picasso loader and fills the container with that view. From Jelly Bean on, the launch
 * animates by scaling up from the view that was tapped.
 */
package fr.telrobex.regionsoutremer.ui.image;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Activity displaying a zoomable image loaded from an URL.
 */
public class ImageDetailActivity extends Activity {

	ViewGroup container;
    PhotoView photoView;
    
	/**
	 * Intent extra keys shared by show and onCreate; both sides must use the same constant, or the
	 * extra reads back as null.
	 */
	public final static String URL = "URL";
	public final static String TITLE = "TITLE";

	public static void show(Context context, View from, String title, String url) {
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra(URL, url);
		intent.putExtra(TITLE, title);

		// ActivityOptions scale-up animations exist only from API 16, so older devices start the
		// activity without a transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The animation starts at the source view's own origin (0,0) and spans its full width
			// and height, so the image appears to grow out of the tapped view.
			Bundle bundle = ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle();
			context.startActivity(intent, bundle);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);

		container = (ViewGroup) findViewById(R.id.container);
		
		
		final String url = getIntent().getStringExtra(URL);
		final String title = getIntent().getStringExtra(TITLE);
		
		// With a missing or empty URL no view is added and the container stays empty.
		if (url != null && url.length() > 0) {
            // Built with the container's context and added with MATCH_PARENT on both axes, so the
            // zoomable image fills the container.
            photoView= new PhotoView(container.getContext());
            PicassoImageLoader.INSTANCE.load(this, url, photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
	}

}
