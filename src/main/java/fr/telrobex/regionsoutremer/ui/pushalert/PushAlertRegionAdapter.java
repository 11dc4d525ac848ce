/*
 * Feeds the alert ListView: position 0 is a header row and each following position shows one
 * selected region with a push checkbox and a newsletter checkbox. Checkbox values live in
 * RegionStateHolder objects kept in regionsHolders by region index. A holder is created from the
 * stored preferences the first time its row is bound, so recycled row views never own the choices.
 * The public query methods find a region's holder by linear search and throw NullPointerException
 * when its row was never bound, which PushAlertFragment catches. A footer branch manages the
 * newsletter mail field through MailStateHolder, and mail errors go to the PushAlertListener.
 */
package fr.telrobex.regionsoutremer.ui.pushalert;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.util.List;

public class PushAlertRegionAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REGION = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * ListView requires every returned type to be below getViewTypeCount, here 3 for types 0 to 2.
     */
    private static final int TYPE_MAX_COUNT = TYPE_FOOTER + 1;

    /**
     * Keyed by region index, i.e. row position minus one, and filled lazily by getView.
     */
    private SparseArray<RegionStateHolder> regionsHolders;
    /**
     * Created on the first footer bind and kept across rebinds, so the typed mail survives view
     * recycling.
     */
    private MailStateHolder mailHolder;
    private List<Region> regions;
    private PushAlertListener listener;

    public PushAlertRegionAdapter(List<Region> regions, PushAlertListener pushAlertFragment) {
        this.regions = regions;
        regionsHolders = new SparseArray<>();
        listener = pushAlertFragment;
    }

    @Override
    public int getCount() {
        // One extra row for the header; e.g. 2 regions give 3 rows.
        return regions.size() + 1;
    }

    @Override
    public Region getItem(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            return null;
        }
        // Positions are shifted by the header row: position 1 shows regions.get(0).
        return regions.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position after 0 is a region row.
        return position == 0 ? TYPE_HEADER : TYPE_REGION;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder;
        // A view is inflated and its holder built only when the list offers no recycled view of
        // this type; otherwise the holder is read back from the tag.
        if (convertView == null) {

            switch (type) {
                case TYPE_HEADER:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.alert_push_header, null);
                    holder = new HeaderViewHolder();
                    break;
                case TYPE_REGION:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.alert_push_region, null);
                    holder = new RegionViewHolder();
                    RegionViewHolder regionHolder = (RegionViewHolder) holder;
                    regionHolder.txtRegion = (TextView) convertView.findViewById(R.id.alert_push_region_name);
                    regionHolder.ckAlertInfos = (CheckBox) convertView.findViewById(R.id.alert_push_region_infos_check);
                    regionHolder.ckAlertNewsletter = (CheckBox) convertView.findViewById(R.id.alert_push_region_newsletter_check);
                    break;
                case TYPE_FOOTER:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.alert_push_footer, null);
                    holder = new FooterViewHolder();
                    FooterViewHolder footerHolder = (FooterViewHolder) holder;
                    footerHolder.editMail = (EditText) convertView.findViewById(R.id.alert_push_footer_email);
                    footerHolder.btnValidate = (Button) convertView.findViewById(R.id.alert_push_footer_button);
                    break;
                default:
                    holder = null;
                    break;
            }

            // The holder is stored as the tag so a recycled view finds its child views without
            // looking them up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Region region = getItem(position);
        switch (type) {
            case TYPE_REGION:
                if (region != null) {
                    RegionStateHolder stateHolder;
                    RegionViewHolder regionHolder = (RegionViewHolder) holder;
                    // State is created once per index from stored preferences, e.g. position 3
                    // creates or reuses the holder for index 2; later binds keep the user's
                    // unsaved changes.
                    if ((stateHolder = regionsHolders.get(position - 1)) == null) {
                        stateHolder = new RegionStateHolder();
                        stateHolder.index = position - 1;
                        stateHolder.region = region;
                        stateHolder.isAlertInfos = FTVSharedPreference.isAlertInfoForRegion(stateHolder.region);
                        stateHolder.isAlertNewsletter = FTVSharedPreference.isAlertNewsletterForRegion(stateHolder.region);
                        regionsHolders.put(position - 1, stateHolder);
                    }

                    regionHolder.txtRegion.setText((region.name));
                    // Listeners are cleared before setChecked; otherwise the recycled view's old
                    // listener would write this row's values into the region it showed before.
                    regionHolder.ckAlertInfos.setOnCheckedChangeListener(null);
                    regionHolder.ckAlertNewsletter.setOnCheckedChangeListener(null);
                    regionHolder.ckAlertInfos.setChecked(stateHolder.isAlertInfos);
                    regionHolder.ckAlertNewsletter.setChecked(stateHolder.isAlertNewsletter);

                    regionHolder.ckAlertInfos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            getHolderFor(region).isAlertInfos = isChecked;
                        }
                    });

                    regionHolder.ckAlertNewsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            getHolderFor(region).isAlertNewsletter = isChecked;
                            // Checking the newsletter while no mail is stored is undone, the
                            // holder is reset and the host shows NO_MAIL; the setChecked(false)
                            // call runs this listener again with false.
                            if (isChecked && FTVSharedPreference.getEmailForNewsletterPush() == null) {
                                buttonView.setChecked(false);
                                getHolderFor(region).isAlertNewsletter = false;
                                listener.showErrorMessage(PushAlertListener.MessageType.NO_MAIL);
                            }
                        }
                    });

                }
                break;
            case TYPE_HEADER:
                break;
            case TYPE_FOOTER:
                if (mailHolder == null) {
                    mailHolder = new MailStateHolder();

                    // A stored non-empty mail starts the footer locked with the edit label;
                    // otherwise the field starts empty and editable with the OK label.
                    if (FTVSharedPreference.getEmailForNewsletterPush() != null && !FTVSharedPreference.getEmailForNewsletterPush().equals("")) {
                        mailHolder.mail = FTVSharedPreference.getEmailForNewsletterPush();
                        mailHolder.isMailEnabled = false;
                        mailHolder.mailColor = FranceMasterApplication.getContext().getResources().getColor(R.color.title_color2);
                        mailHolder.buttonText = R.string.alert_push_edit;
                    } else {
                        mailHolder.mail = "";
                        mailHolder.isMailEnabled = true;
                        mailHolder.mailColor = FranceMasterApplication.getContext().getResources().getColor(R.color.standard_text);
                        mailHolder.buttonText = R.string.alert_push_ok;
                    }
                }

                final FooterViewHolder footerHolder = (FooterViewHolder) holder;
                final EditText edit = footerHolder.editMail;
                footerHolder.editMail.setText(mailHolder.mail);
                footerHolder.editMail.setEnabled(mailHolder.isMailEnabled);
                footerHolder.editMail.setTextColor(mailHolder.mailColor);
                footerHolder.btnValidate.setText(mailHolder.buttonText);

                // Typed text is copied into mailHolder so a rebind shows it again.
                footerHolder.editMail.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //do nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mailHolder.mail = s.toString();
                    }
                });

                footerHolder.btnValidate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The button either validates an editable field or unlocks a locked one.
                        if (edit.isEnabled()) {

                            // A non-empty mail accepted by FranceMasterApplication.isEmailAdress
                            // is saved to preferences and the field locked; otherwise the host
                            // shows NO_MAIL for empty text and MAIL_FORMAT for anything else.
                            if (!edit.getText().toString().equals("")
                                    && FranceMasterApplication.isEmailAdress(edit.getText().toString())) {
                                mailHolder.mail = edit.getText().toString();
                                mailHolder.buttonText = R.string.alert_push_edit;
                                mailHolder.mailColor = FranceMasterApplication.getContext().getResources().getColor(R.color.title_color2);
                                mailHolder.isMailEnabled = false;

                                FTVSharedPreference.setEmailForNewsletterPush(mailHolder.mail);
                                ((Button) v).setText(mailHolder.buttonText);
                                edit.setTextColor(mailHolder.mailColor);
                                edit.setEnabled(mailHolder.isMailEnabled);
                            } else {
                                if (edit.getText().toString().equals("")) {
                                    listener.showErrorMessage(PushAlertListener.MessageType.NO_MAIL);
                                } else {
                                    listener.showErrorMessage(PushAlertListener.MessageType.MAIL_FORMAT);
                                }
                            }
                        } else {
                            // Unlocking only re-enables editing; the stored mail stays until a new
                            // one is validated.
                            mailHolder.buttonText = R.string.alert_push_ok;
                            mailHolder.mailColor = FranceMasterApplication.getContext().getResources().getColor(R.color.standard_text);
                            mailHolder.isMailEnabled = true;

                            ((Button) v).setText(mailHolder.buttonText);
                            edit.setTextColor(mailHolder.mailColor);
                            edit.setEnabled(mailHolder.isMailEnabled);
                        }
                    }
                });

                break;
        }

        return convertView;
    }

    /**
     * Linear search over the bound holders using Region.equals; returns null for a region whose
     * row was never bound.
     */
    private RegionStateHolder getHolderFor(Region region) {
        RegionStateHolder stateHolder;
        for (int i = 0; i < regionsHolders.size(); ++i) {
            if ((stateHolder = regionsHolders.valueAt(i)) != null) {
                if (stateHolder.region.equals(region)) {
                    return stateHolder;
                }
            }
        }

        return null;
    }

    /**
     * The null from getHolderFor surfaces here as NullPointerException, which the fragment uses to
     * fall back on preferences.
     */
    public boolean isSubscribedToPushFor(Region region) throws NullPointerException {

        return getHolderFor(region).isAlertInfos;
    }

    public boolean isSubcribedToNewsletterFor(Region region) throws NullPointerException {

        return getHolderFor(region).isAlertNewsletter;
    }

    /**
     * Gives the holder's index, equal to the row position minus one, with the same
     * NullPointerException for an unbound region.
     */
    public int indexOf(Region region) {
        return getHolderFor(region).index;
    }

    /**
     * Common type so the view tag can be cast back for every row kind.
     */
    private interface ViewHolder {
    }

    // Header.
    private static class HeaderViewHolder implements ViewHolder {
    }

    // Region.
    private static class RegionViewHolder implements ViewHolder {
        TextView txtRegion;
        CheckBox ckAlertInfos;
        CheckBox ckAlertNewsletter;
    }

    // Footer.
    private static class FooterViewHolder implements ViewHolder {
        EditText editMail;
        Button btnValidate;
    }

    /**
     * Choices for one region, independent of any row view.
     */
    private static class RegionStateHolder {
        Region region;
        boolean isAlertInfos;
        boolean isAlertNewsletter;
        int index;
    }

    /**
     * buttonText is a string resource id and mailColor a resolved color value.
     */
    private static class MailStateHolder {
        String mail;
        int buttonText;
        int mailColor;
        boolean isMailEnabled;
    }
}
