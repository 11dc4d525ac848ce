/*
 * Switches a player container between inline display and a fullscreen overlay by rewriting the
 * layout params of the views around it, without moving it to another parent. On attach,
 * findRootView walks up the parent chain, tags this view and each ancestor with a random id,
 * records those ids and stops at the topmost ViewGroup. Going fullscreen tags the side branches,
 * saves each child's params in a SparseArray keyed by tag, shrinks side branches to 0x0 and
 * stretches the ancestor chain to match-parent width and screen height. Going inline puts the
 * saved params back. System UI flags are hidden and restored in step, and subclasses hear of each
 * switch through onDisplayHasChanged.
 */
package fr.telrobex.player.ui.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.logger.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public abstract class AutoOverlayLayout extends FrameLayout implements View.OnSystemUiVisibilityChangeListener {

    private static final String LOG_TAG = AutoOverlayLayout.class.getSimpleName();

    /**
     * Topmost ViewGroup, found on attach or given through setRootView; every hide and restore walk
     * starts here.
     */
    private ViewGroup mRootView;
    /**
     * First view on the chain, from this view upward, with fitsSystemWindows on; it is turned off
     * while fullscreen and back on when inline.
     */
    private ViewGroup mFitsSystemWindowView;
    /**
     * This view's own params from before fullscreen, kept apart because hide and restore skip this
     * view.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Params saved by hide for every other visited child, keyed by tag id; restore reads them
     * back.
     */
    private SparseArray<ViewGroup.LayoutParams> mLayoutParamsHashMap = new SparseArray<>();

    /**
     * Tag ids of this view and its ancestors below the root; membership decides whether a child is
     * stretched and walked into, or shrunk to 0x0.
     */
    private Set<Integer> mParentIds;
    private int mFullscreenHeight;

    private static final int KEY_ID = R.id.tag_view_id;

    protected DisplayMode mDisplayMode;
    /**
     * Shorter screen side; mPortraitHeight is the longer one, so a 1080x1920 screen gives 1080 and
     * 1920.
     */
    private int mLandscapeHeight;
    private int mPortraitHeight;

    /**
     * Null until the first hideSystemUi; then holds the flags from before that hide and is never
     * overwritten.
     */
    private Integer mDefaultSystemUiVis;

    public AutoOverlayLayout(Context context) {
        super(context);
        // The layout editor preview skips init, so it registers no listener and does no display
        // lookup.
        if (isInEditMode()) return;

        init();
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;

        init();
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;

        init();
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (isInEditMode()) return;

        init();
    }

    protected void hideSystemUi() {
        // Captures the flags only once, so later hides cannot record the fullscreen flags as the
        // default.
        if (mDefaultSystemUiVis == null) {
            mDefaultSystemUiVis = getSystemUiVisibility();
        }
        setSystemUiVisibility(DeviceUtil.getFullscreenSystemUiVisibility());
    }

    protected void restoreSystemUi() {
        if (mDefaultSystemUiVis != null) {
            setSystemUiVisibility(mDefaultSystemUiVis);
        }
    }

    private Set<Integer> getParentIds() {
        if(mParentIds == null) {
            mParentIds = new HashSet<>();
        }
        return mParentIds;
    }

    protected boolean isDisplayModeFullscreen() {
        return DisplayMode.Fullscreen.equals(mDisplayMode);
    }

    protected void displayComponentInside() {
        // The mode changes before the bars come back, so onSystemUiVisibilityChange sees InLine
        // and does not hide them again.
        this.mDisplayMode = DisplayMode.InLine;
        restoreSystemUi();
        switchFullscreen(false);
        onDisplayHasChanged(this.mDisplayMode);
    }

    protected void displayComponentInOverlay() {
        // Set before hiding so the visibility listener keeps the bars hidden from now on.
        this.mDisplayMode = DisplayMode.Fullscreen;
        hideSystemUi();
        switchFullscreen(true);
        onDisplayHasChanged(this.mDisplayMode);
    }

    protected abstract void onDisplayHasChanged(DisplayMode mode);

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            super.onAttachedToWindow();
            return;
        }

        super.onAttachedToWindow();
        // Must run before any fullscreen switch, because the walks start at mRootView and rely on
        // the parent ids and tags set here.
        mRootView = findRootView();

        // onDetachedFromWindow nulls the map, so it is rebuilt on reattach.
        if(mLayoutParamsHashMap == null) {
            mLayoutParamsHashMap = new SparseArray<>();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only older devices re-read the size on each change, since there it comes from getSize
        // instead of getRealSize.
        if (!DeviceUtil.hasJellybeanMr1()) {
            retrieveFullscreenHeight();

        }
        if (isDisplayModeFullscreen()) {
            // On rotation while fullscreen, the chain gets the height for the new orientation.
            setPlayerFullscreenHeight(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? mLandscapeHeight : mPortraitHeight);
        }
    }

    /**
     * Changes only the height, on this view and each ancestor below the root, in place on the
     * existing params.
     */
    private void setPlayerFullscreenHeight(int fullscreenHeight) {
        ViewGroup v = this;
        while (v.getParent() instanceof ViewGroup) {
            v.getLayoutParams().height = fullscreenHeight;
            v = (ViewGroup) v.getParent();
        }
    }

    private void switchFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // Side branches are tagged first so hide can key their params; the height is picked
            // before hide because hideOrExpand reads mFullscreenHeight.
            findViewToHide(mRootView);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mFullscreenHeight = mLandscapeHeight;
            } else {
                mFullscreenHeight = mPortraitHeight;
            }
            hide(mRootView);
            mLayoutParams = getLayoutParams();
            hideOrExpand(this, mLayoutParams);
            if (mFitsSystemWindowView != null) {
                mFitsSystemWindowView.setFitsSystemWindows(false);
            }
        } else {
            restore(mRootView);
            // The saved object itself goes back, bringing back margins and other fields that the
            // rebuilt params lack.
            restoreParams(this, mLayoutParams);
            if (mFitsSystemWindowView != null) {
                mFitsSystemWindowView.setFitsSystemWindows(true);
            }
        }
    }

    private void init() {
        setOnSystemUiVisibilityChangeListener(this);
        mDisplayMode = DisplayMode.InLine;
        // Lets this FrameLayout run onDraw.
        setWillNotDraw(false);
        retrieveFullscreenHeight();
    }

    private void retrieveFullscreenHeight() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        if (DeviceUtil.hasJellybeanMr1()) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // Sizes are taken orientation-independent: whichever side is shorter is the landscape
        // height.
        mLandscapeHeight = Math.min(size.x, size.y);
        mPortraitHeight = Math.max(size.x, size.y);
    }

    private ViewGroup findRootView() {
        ViewGroup v = this;
        while (v.getParent() instanceof ViewGroup) {
            setTag(v);
            getParentIds().add(getUniqueId(v));
            // getFitsSystemWindows needs API 16; only the lowest such view on the chain is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && v.getFitsSystemWindows() && mFitsSystemWindowView == null) {
                mFitsSystemWindowView = v;
            }
            v = (ViewGroup) v.getParent();
        }
        // The loop ends on the first ViewGroup whose parent is not a ViewGroup; that view is
        // neither tagged nor added to the parent ids.
        return v;
    }

    private void findViewToHide(ViewGroup v) {
        if (v == null) {
            return;
        }
        // Walks into ancestors and tags only the top view of each side branch; views deeper inside
        // a side branch stay untagged.
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (!c.equals(this)) { // skip myself
                if (getParentIds().contains(getUniqueId(c))) {
                    findViewToHide((ViewGroup) c);
                } else {
                    setTag(c);
                }
            }
        }
    }

    private void hide(ViewGroup v) {
        if (v == null) {
            return;
        }
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (!c.equals(this)) { // skip myself
                ViewGroup.LayoutParams layoutParams = c.getLayoutParams();
                // Params are stored before hideOrExpand, which reads them back from the map by id.
                mLayoutParamsHashMap.append(getUniqueId(c), layoutParams);
                hideOrExpand(c);
                if (getParentIds().contains(getUniqueId(c))) {
                    hide((ViewGroup) c);
                }
            }
        }
    }

    private void hideOrExpand(View c) {
        hideOrExpand(c, mLayoutParamsHashMap.get(getUniqueId(c)));
    }

    private void hideOrExpand(View c, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams != null) {
            // Builds fresh params of the same class through its first public constructor, called
            // with width and height.
            Constructor<?> constructor = layoutParams.getClass().getConstructors()[0];
            try {
                // Ancestors and this view become MATCH_PARENT by mFullscreenHeight; every other
                // view becomes 0x0.
                if (getParentIds().contains(getUniqueId(c)) || c.equals(this)) {
                    c.setLayoutParams((ViewGroup.LayoutParams) constructor.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, mFullscreenHeight));
                } else {
                    c.setLayoutParams((ViewGroup.LayoutParams) constructor.newInstance(0, 0));
                }
            } catch (IllegalArgumentException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                // On a reflection failure the view keeps its params and the error is only logged.
                Log.d(LOG_TAG, e.getMessage());
            }
        }
    }

    private void restore(ViewGroup v) {
        if (v == null) {
            return;
        }

        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (!c.equals(this)) { // skip myself
                restoreParams(c);
                // Mirrors hide: side branches get their saved params, ancestors are walked into.
                if (getParentIds().contains(getUniqueId((c)))) {
                    restore((ViewGroup) c);
                }
            }
        }
    }

    private void restoreParams(View c) {
        restoreParams(c, mLayoutParamsHashMap.get(getUniqueId(c)));
    }

    private void restoreParams(View c, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams != null) {
            c.setLayoutParams(layoutParams);
        }
    }

    private void setTag(View c) {
        if (c == null)
            return;

        // An existing tag is kept, so a view's id stays the same across switches; new ids fall in
        // 0 to Integer.MAX_VALUE.
        if (c.getTag(KEY_ID) == null) {
            c.setTag(KEY_ID, (int) (Math.random() * Integer.MAX_VALUE));
        }
    }

    private int getUniqueId(View v) {
        Integer id = v != null ? (Integer) v.getTag(KEY_ID) : null;
        // -1 for a null or untagged view.
        return id != null ? id : -1;
    }

    protected abstract FtvPlayerAttrs getAttributes();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRootView = null;
        mFitsSystemWindowView = null;
        mLayoutParams = null;
        // The map stays null until the next attach; clearing the ids lets the next attach rebuild
        // the chain.
        mLayoutParamsHashMap = null;
        getParentIds().clear();
    }

    public void setRootView(ViewGroup rootView) {
        // Replaced again on the next attach; the parent ids still come only from findRootView.
        mRootView = rootView;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // While fullscreen, bars that turn visible again are hidden at once.
        if (visibility == SYSTEM_UI_FLAG_VISIBLE && DisplayMode.Fullscreen.equals(mDisplayMode)) {
            hideSystemUi();
        }
    }
}
