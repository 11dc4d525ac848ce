/*
 * Loads, without any UI, the data behind the article comment screen and keeps it across activity
 * recreation. On creation it reads the region and the item details from the local database and
 * reports the details to the attached ArticleCommentCallback. When the article has a Disqus id, it
 * then requests the thread details and, from the thread id they give, the thread's posts. Results
 * are kept in public fields that a recreated activity reads directly, and are pushed through the
 * callback only while one is attached.
 */
package fr.telrobex.regionsoutremer.ui.article.comment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.disqus.DetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.disqus.ListPostsCallback;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.disqus.Details;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;

public class ArticleCommentHeadlessFragment extends Fragment {
    private static final String TAG = "ArticleCommentHeadlessFragment";
    /**
     * Same key strings as the activity's extras, which arrive here as the fragment's arguments.
     */
    private static final String REGION_KEY = "REGION_KEY";
    private static final String ID_ITEM_KEY = "ID_ITEM_KEY";
    private static final String ID_DISQUS_KEY = "ID_DISQUS_KEY";

    /**
     * The host activity while attached, otherwise null; results that arrive without a host are
     * only kept in the fields.
     */
    private ArticleCommentCallback callback = null;
    public ItemDetails itemDetails = null;
    public Region region = null;
    public ListPosts disqusListPost = null;
    public String idThread = null;

    /**
     * Empty string when there are no arguments or no region value.
     */
    public String getRegion(Bundle bundle) {
        if (bundle == null) {
            return "";
        }

        String idRegion = bundle.getString(REGION_KEY);

        return idRegion != null ? idRegion : "";
    }

    /**
     * 0 when there are no arguments; Bundle.getInt also returns 0 for a missing key.
     */
    public int getIdItem(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }

        return bundle.getInt(ID_ITEM_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //---We Don't need to create a UI for this headless Fragment---
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reload();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        //Register data listner
        if (activity instanceof ArticleCommentCallback) {
            this.callback = ((ArticleCommentCallback) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //Unregister data listner
        this.callback = null;
    }

    /***
     * Accède à la base de données pour retrouver l'item recherché.
     */
    public void reload() {
        //Retrouver les informations nécessaires a la construction de la requête
        String region = this.getRegion(this.getArguments());
        // The region must be found whenever the article has a Disqus id, because its disqusForum
        // is read below.
        this.region = DBManager.getInstance().fetchRegion(TAG, region);
        int idItem = this.getIdItem(this.getArguments());

        //Récupérer l'article
        this.itemDetails = DBManager.getInstance().fetchItemDetails(TAG, idItem);

        // Details are reported even when null; the activity ignores a null value.
        if (this.callback != null) {
            this.callback.onReceivedItemDetails(this.itemDetails);
        }

        // Without details or a Disqus id no comment request is made, and onReceivedListPost is
        // never called.
        if (itemDetails != null && itemDetails.idDisqus != null) {
            String remoteHost = this.region.disqusForum;
            String id = itemDetails.idDisqus;
            // Example: "12345" becomes "ident:12345"; an id that already contains "ident:" is sent
            // unchanged.
            if (!id.contains("ident:")) {
                Log.d(TAG, "String `ident:` not found in id_disqus. Adding it as prefix");
                id = String.format("ident:%s", id);
            }

            // Two chained requests: the thread details supply the thread id, which is stored and
            // then used to fetch the posts.
            RequestManager.getInstance().requestTreadDetails(id, remoteHost, new DetailsCallback() {
                @Override
                public void onReceivedDetails(Details threadDetails) {
                    Log.d(TAG, "success threaddetail");
                    idThread = threadDetails.id;
                    RequestManager.getInstance().requestThreadListPosts(idThread, new ListPostsCallback() {
                        @Override
                        public void onReceivedListPosts(ListPosts listPosts) {
                            // Stored before notifying so that a later activity instance can read
                            // the posts from the field.
                            disqusListPost = listPosts;
                            Log.d(TAG, "success listpost");
                            if (callback != null) {
                                callback.onReceivedListPost(idThread, listPosts);
                            }
                        }

                        @Override
                        public void onError() {
                            // Errors are only logged; the callback is not told.
                            Log.d(TAG, "Error listpost");
                        }
                    });
                }

                @Override
                public void onError() {
                    Log.d(TAG, "Error threaddetail");
                }
            });
        }
    }
}
