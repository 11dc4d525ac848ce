package fr.telrobex.regionsoutremer.ui.socialnetworks;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;

import fr.telrobex.regionsoutremer.R;

/**
 * Classe pour personnaliser l'affichage du share action provider dans l'ActionBar
 *
 */
public class CustomShareActionProvider extends  ShareActionProvider {

    /**
     * Le context de l'activité contenant l'actionProvider
     */
    private final Context mContext;

    /**
     * COnstructeur
     * @param context le context
     */
    public CustomShareActionProvider(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // The cast relies on ShareActionProvider building an ActivityChooserView. Only the
        // overflow button's drawable is swapped, so the chooser keeps the superclass's behaviour.
        ActivityChooserView chooserView = (ActivityChooserView) super.onCreateActionView();
        // The context kept by the constructor supplies the resources, since the drawable is looked
        // up only when the action view is built.
        chooserView.setExpandActivityOverflowButtonDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_share));
        return chooserView;
    }
}
