/*
 * Fills a highlighted home article from an Item and picks a layout by item type. External items
 * get coloured credits before the title, events without a tag show their title in the tag slot,
 * live items show a live label, and the rest show title and tag. Visibilities are reset at the
 * start of bind because the same views are rebound for different items. After that, the
 * description, font and images are set for every type.
 */
package fr.telrobex.regionsoutremer.ui.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;

public class HomeMeaViewHolder extends AbstractViewHolder {

    private final TextView txtMeaTag;
    private final TextView txtMeaTitle;
    private final TextView txtMeaText;
    private final TextView txtCredits;
    private final ImageView imgThumb;
    private final ImageView imgPicto;
    private final TextView txtLive;

    public HomeMeaViewHolder (View v) {
        super(v);
        txtMeaTag = (TextView)v.findViewById(R.id.home_article_mea_tag);
        txtMeaTitle = (TextView)v.findViewById(R.id.home_article_mea_title);
        txtMeaText = (TextView)v.findViewById(R.id.home_article_mea_text);
        txtCredits = (TextView)v.findViewById(R.id.home_article_mea_credits);
        imgThumb = (ImageView)v.findViewById(R.id.home_article_mea_img);
        imgPicto  = (ImageView)v.findViewById(R.id.home_article_mea_picto);
        txtLive =  (TextView)v.findViewById(R.id.tv_species);


    }

    /**
     * item must not be null, since its fields are read without a check.
     */
    @Override
    public void bind(Item item) {
        Context ctx = txtMeaTitle.getContext();
        txtMeaTitle.setVisibility(View.VISIBLE);
        txtMeaText.setVisibility(View.VISIBLE);
        txtLive.setVisibility(View.GONE);
        // Credits are built as in the plain article row: a "null" string counts as empty, and only
        // the credits prefix takes the secondary colour.
        if (item.type == Item.NewsItemType.EXTERN) {
            String credits = (item.credits != null && !item.credits.equals("null")) ? item.credits : "";
            Spannable spanCredits = new SpannableString(credits+" "+item.title);
            spanCredits.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtMeaTitle.setText(spanCredits);
            txtCredits.setVisibility(View.GONE);

            if(item.mainTag!=null && item.mainTag.length()>0){
                txtMeaTag.setVisibility(View.VISIBLE);
                txtMeaTag.setText(item.mainTag);
            }
            else{
                txtMeaTag.setVisibility(View.GONE);
            }


        } else if(item.type == Item.NewsItemType.EVENT && (item.mainTag == null || item.mainTag.length()==0)){
            txtMeaTag.setVisibility(View.VISIBLE);
            txtMeaTag.setText(item.title);
            txtMeaTitle.setVisibility(View.GONE);

        } else if(item.type == Item.NewsItemType.LIVE){
            txtMeaTitle.setText(item.title);
            txtLive.setVisibility(View.VISIBLE);

        } else {
            txtMeaTitle.setText(item.title);
            // This bold default is replaced by the brown bold font set after the branches.
            txtMeaTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            if(item.mainTag!=null && item.mainTag.length()>0){
                txtMeaTag.setVisibility(View.VISIBLE);
                txtMeaTag.setText(item.mainTag);
            }
            else{
                txtMeaTag.setVisibility(View.GONE);
            }

        }
        // An empty description hides the text view, and the reset at the top makes it visible
        // again on the next bind.
        if (item.description!= null && item.description.length() > 0)
            txtMeaText.setText(item.description);
        else
            txtMeaText.setVisibility(View.GONE);

        txtMeaTitle.setTypeface(FontUtilsKt.getBrownBold(ctx));

        imgThumb.setVisibility(View.VISIBLE);
        // The thumbnail is cleared first, so the images of the bound item are always loaded.
        imgThumb.setImageDrawable(null);
        if (imgThumb.getDrawable() == null) {
            if(item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
                imgThumb.setVisibility(View.VISIBLE);
                PicassoImageLoader.INSTANCE.load(imgThumb.getContext(), item.urlThumbnail,imgThumb);
            } else {
                imgThumb.setVisibility(View.GONE);
            }
            // The pictogram is shown or hidden on each bind, so its visibility needs no reset at
            // the top.
            if(item.urlPicto != null && item.urlPicto.length() > 0) {
                imgPicto.setVisibility(View.VISIBLE);
                PicassoImageLoader.INSTANCE.load(imgPicto.getContext(), item.urlPicto, imgPicto, PicassoImageLoader.CENTER.INSIDE);
            } else {
                imgPicto.setVisibility(View.GONE);
            }
        }
    }

}
