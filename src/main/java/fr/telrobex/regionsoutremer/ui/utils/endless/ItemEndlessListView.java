package fr.telrobex.regionsoutremer.ui.utils.endless;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;

/** The endless list of the item screens (home, news feed, weather): new pages go to its AbstractItemAdapter. */
public class ItemEndlessListView extends EndlessListView<AbstractItemAdapter> {

    public ItemEndlessListView(Context context) {
        super(context);
    }

    public ItemEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(AbstractItemAdapter adapter) {
        super.setAdapter(adapter);
    }

    /** Requires an adapter; it decides whether the list changed. */
    public void addNewData(List<Item> items) {
        getAdapter().update(items);
    }
}
