/*
 * Fills one home article row from an Item. The thumbnail and pictogram are loaded through the
 * shared Picasso loader, or hidden when their URL is empty. Tag and title go into text views, and
 * for external items the credits are put before the title in the secondary colour. Views are
 * looked up once in the constructor and reused on every bind, so each bind sets visibility afresh
 * rather than relying on the state a previous item left.
 */
package fr.telrobex.regionsoutremer.ui.viewholder;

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

public class HomeArticleViewHolder extends AbstractViewHolder {

    private ImageView imgThumb;

    private ImageView imgPicto;

    private TextView  txtTag;

    private TextView  txtText;

    private TextView  txtCredits;

    public HomeArticleViewHolder(View v) {
        super(v);
        // With a null view every field stays null, and bind then skips the image and tag blocks
        // that check for null.
        if (v != null) {
            imgThumb = (ImageView)v.findViewById(R.id.article_img);
            imgPicto  = (ImageView)v.findViewById(R.id.article_picto);
            txtTag   = (TextView)v.findViewById(R.id.article_tag);
            txtText  = (TextView)v.findViewById(R.id.article_text);
            txtCredits = (TextView)v.findViewById(R.id.article_credits);
        }
    }

    @Override
    public void bind(Item item) {
        if (item != null) {
            if (imgThumb != null) {
                imgThumb.setVisibility(View.VISIBLE);
                // An empty or null URL hides the image instead of leaving a recycled picture in
                // place; the thumbnail is cropped to fill, while the pictogram below is centred
                // inside.
                if (item.getUrlThumbnail() != null && item.getUrlThumbnail().length() > 0) {
                    PicassoImageLoader.INSTANCE.load(imgThumb.getContext(), item.urlThumbnail, imgThumb, PicassoImageLoader.CENTER.CROP);
                } else {
                    imgThumb.setVisibility(View.GONE);
                }
            }
            if (imgPicto != null) {
                imgPicto.setVisibility(View.VISIBLE);
                if (item.getUrlPicto() != null && item.getUrlPicto().length() > 0) {
                    PicassoImageLoader.INSTANCE.load(imgPicto.getContext(), item.getUrlPicto(), imgPicto, PicassoImageLoader.CENTER.INSIDE);
                } else {
                    imgPicto.setVisibility(View.GONE);
                }
            }
            if (txtTag != null && txtText != null) {
                txtTag.setText(item.getMainTag());
                txtText.setText(item.getTitle());
            }

            if (item.getType() == Item.NewsItemType.EXTERN) {
                // A credits value equal to the text "null" counts as absent and is replaced by an
                // empty string.
                String credits = (item.getCredits() != null && !item.getCredits().equals("null")) ? item.getCredits() : "";
                Spannable spanCredits = new SpannableString(credits+" "+item.getTitle());
                // The colour span covers only the credits prefix: with credits "Xy" and title
                // "Rain" the text is "Xy Rain" and characters 0 to 2 are coloured; with no credits
                // the span is empty and the text starts with a space.
                spanCredits.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtText.setText(spanCredits);
                txtCredits.setVisibility(View.GONE);
            } else {
                txtText.setText(item.getTitle());
                txtCredits.setVisibility(View.GONE);
            }
            // The bold font is applied after the text so it holds for both branches.
            txtText.setTypeface(FontUtilsKt.getBrownBold(txtText.getContext()));
        }
    }

}
