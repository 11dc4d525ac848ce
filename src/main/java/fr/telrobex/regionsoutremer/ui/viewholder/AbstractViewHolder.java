/*
 * Base type for the adapter's row holders; the constructor keeps nothing from the view, and
 * subclasses fill their views from an Item in bind.
 */
package fr.telrobex.regionsoutremer.ui.viewholder;

import android.view.View;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;

public abstract class AbstractViewHolder implements FTVItemListAdapter.ViewHolder {

    public AbstractViewHolder(View v) {
    }

    public abstract void bind(Item object);

}
