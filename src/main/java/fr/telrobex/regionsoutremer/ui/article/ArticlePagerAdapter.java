package fr.telrobex.regionsoutremer.ui.article;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.List;

/**
 * Supplies the article pager with one ArticleFragment per item, built from the item and the shared
 * region. It also keeps the fragments it created in a SparseArray keyed by page position, so that
 * ArticleActivity can reach the visible page's fragment for font size, back navigation and
 * comments.
 */
public class ArticlePagerAdapter extends FragmentPagerAdapter {

    private final List<Item> items;
    private final Region region;

    /**
     * Entries are added only in getItem and dropped in destroyItem, so getFragment returns null
     * for any position whose fragment this instance did not create or has since destroyed.
     */
    private final SparseArray<Fragment> fragments;


    public ArticlePagerAdapter(FragmentManager fm, List<Item> items, Region region) {
        super(fm);
        this.items = items;
        this.region = region;

        this.fragments = new SparseArray<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        Item item = this.items.get(position);

        ArticleFragment fragment = ArticleFragment.newInstance(item, region);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Both overloads drop the cache entry, so whichever one the pager calls keeps the map limited
     * to live pages.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);

        fragments.remove(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        fragments.remove(position);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        // The list is the one passed in by the activity, so the page count tracks its current
        // size.
        return this.items.size();
    }

}
