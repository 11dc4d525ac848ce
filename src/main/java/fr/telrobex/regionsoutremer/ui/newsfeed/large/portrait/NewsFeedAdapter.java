/*
 * Fills rows of the large portrait news feed. getView inflates an article row or a loader row
 * according to the view type the parent adapter reports, keeps the article container in a holder
 * stored as the view tag so recycled rows skip the lookup, and hands each article item to the
 * parent's fillArticle for binding.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed.large.portrait;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.newsfeed.large.AbstractNewFeedAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class NewsFeedAdapter extends AbstractNewFeedAdapter {

    public NewsFeedAdapter(List<Item> items, OnItemClickedListener itemListener) {
        super(items, itemListener);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder vh = null;
        if (convertView == null) {
            // view type 0 is an article line, 1 is the loader
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_single_article, null);
                    vh = new ViewHolder();
                    vh.articleView = (ViewGroup) convertView.findViewById(R.id.home_line_article);
                    break;
                case 1:
                    convertView = createLoader(parent);
                    break;
            }

            // Loader rows get a null tag because vh stays null for type 1; they are returned as
            // created and their tag is never read for binding.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (type == 0) {
            Item item = getItem(position);
            fillArticle(item, vh.articleView);
        }
        return convertView;
    }

    /**
     * Caches the article container so a recycled article row reuses it instead of calling
     * findViewById again.
     */
    private static class ViewHolder {
        ViewGroup articleView;
    }

}
