package fr.telrobex.regionsoutremer.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * HomeViewPager represents the viewpager shown in the homepage
 * It replaces the default scroller with one using a fixed scroll duration
 *
 */
public class HomeViewPager extends ViewPager {

    public HomeViewPager(Context context) {
        super(context);
        // Both constructors install the scroller, so views inflated from XML get it too.
        initScroller();
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Custom scroller with a decelerating interpolator
     *
     */
    private class HomeScroller extends Scroller {  
        public HomeScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }
        
        /**
         * Always scroll over 500 ms, whatever duration is requested
         **/
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every page change, smooth setCurrentItem
            // included, takes 500 ms.
            super.startScroll(startX, startY, dx, dy, 500);
        }
    }

    /**
     * Set the new scroller field for the viewpage
     **/
    private void initScroller() {
        try {
            // This reaches the private ViewPager field by reflection. If the field is missing or
            // not accessible, the exception is printed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);  
            scroller.set(this, new HomeScroller(getContext()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
