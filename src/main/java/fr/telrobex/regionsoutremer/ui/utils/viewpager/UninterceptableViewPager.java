/*
 * A ViewPager that, once it claims a touch gesture by intercepting or handling it, asks its
 * ancestors to stop intercepting touches. An enclosing scrollable parent therefore cannot take
 * over a swipe the pager has already started.
 */
package fr.telrobex.regionsoutremer.ui.utils.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class UninterceptableViewPager extends ViewPager {
    public UninterceptableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        // requestDisallowInterceptTouchEvent passes up the whole parent chain and stays in effect
        // only for the current gesture.
        if (intercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (handled) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
}
