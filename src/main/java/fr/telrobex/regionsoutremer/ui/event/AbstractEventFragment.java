/*
 * Loads tweets for the inherited region and tag. It asks ObjectStore for the social-network
 * dictionary entries, takes the first Twitter entry, builds a search query from its hashtags and
 * accounts, and runs that search in a background AsyncTask. requestStatuses first calls
 * startTwitterLoading. Each outcome, success or failure, then calls loadStatuses with a non-null
 * list, followed by stopTwitterLoading. Subclasses implement these three hooks to display the
 * tweets and the loading state.
 */
package fr.telrobex.regionsoutremer.ui.event;

import android.os.AsyncTask;
import android.util.Log;

import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.SNSDicoCallback;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.SNSDico;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.request.twitter.TwitterRequest;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemFragment;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

public abstract class AbstractEventFragment extends AbstractItemFragment {

    private static final String TAG = "AbstractEventFragment";

    private static final String SOCIAL_NETWORK_TWITTER = "twitter";
    /**
     * Upper bound on how many statuses the search asks for.
     */
    private static final int MAX_STATUS = 100;

    protected void requestStatuses() {
        startTwitterLoading();
        ObjectStore.getInstance().getSNSDico(TAG, region, tag, new SNSDicoCallback() {
            @Override
            public void onReceivedSNSDico(Region region, Tag tag, ArrayList<SNSDico> snsDicoList) {
                SNSDico twitterSnsDico = null;
                if (snsDicoList != null) {
                    for (SNSDico snsDico : snsDicoList) {
                        Log.d(TAG, snsDico.socialNetwork);
                        // The match ignores case, and the first matching entry wins.
                        if (snsDico.socialNetwork.equalsIgnoreCase(SOCIAL_NETWORK_TWITTER)) {
                            twitterSnsDico = snsDico;
                            break;
                        }
                    }
                }

                if (twitterSnsDico != null) {
                    new TwitterStatusesTask(computeHashtags(twitterSnsDico.mainTag), computeAccounts(twitterSnsDico.account), MAX_STATUS).execute();
                } else {
                    Log.d(TAG, "SNS Dico is Null");
                    // With no Twitter entry, an empty list is still delivered so that the subclass
                    // leaves its loading state.
                    loadStatuses(new ArrayList<Status>());
                    stopTwitterLoading();
                }
            }

            @Override
            public void onError() {
                loadStatuses(new ArrayList<Status>());
                stopTwitterLoading();
            }
        });
    }

    private String computeAccounts(String account) {
        String searchAccount = new String();
        if (account != null && account.length() > 0) {
            String[] accountTab = account.split(" ");
            for (int i = 0; i < accountTab.length; i++) {
                String currentAccount = accountTab[i];
                if (currentAccount.charAt(0) == '@') {
                    currentAccount = currentAccount.substring(1);
                }
                if (i > 0) {
                    searchAccount += " OR ";
                }
                searchAccount += "from:" + currentAccount;
            }
        }
        return searchAccount;
    }


    /**
     * Turns space-separated tags into an OR query and adds '#' where it is missing. For example,
     * "news #sport" gives "#news OR #sport". A null or empty input gives an empty string.
     */
    private String computeHashtags(String hashtags) {
        String searchHashtags = new String();
        if (hashtags != null && hashtags.length() > 0) {
            String[] hashtagsTab = hashtags.split(" ");
            for (int i = 0; i < hashtagsTab.length; i++) {
                String currentHashtag = hashtagsTab[i];
                if (currentHashtag.charAt(0) != '#') {
                    currentHashtag = "#" + currentHashtag;
                }

                if (i > 0) {
                    searchHashtags += " OR ";
                }
                searchHashtags += currentHashtag;
            }
        }
        return searchHashtags;
    }

    /**
     * display tweet or not
     */
    protected abstract void loadStatuses(List<Status> statuses);

    protected abstract void startTwitterLoading();

    protected abstract void stopTwitterLoading();

    /**
     * The query parts and the count come from the constructor; the varargs passed to execute are
     * ignored.
     */
    private class TwitterStatusesTask extends AsyncTask<String, String, List<twitter4j.Status>> {

        private String hashtags;
        private String account;
        private int count;


        public TwitterStatusesTask(String hashtags, String account, int count) {
            this.hashtags = hashtags;
            this.account = account;
            this.count = count;
        }

        @Override
        protected void onPostExecute(List<twitter4j.Status> statuses) {
            // doInBackground returns null on failure; this replaces it with an empty list so that
            // loadStatuses always gets a list.
            if (statuses == null) {
                statuses = new ArrayList<>();
            }
            loadStatuses(statuses);
            stopTwitterLoading();
        }

        @Override
        protected List<twitter4j.Status> doInBackground(String... strings) {
            try {
                String search = new String();

                // Joins the parts with a space. For example, "#news OR #sport" and "from:foo" give
                // "#news OR #sport from:foo". With no hashtags, the query begins with that space.
                if (hashtags != null && hashtags.length() > 0) {
                    search += hashtags;
                }
                if (account != null && account.length() > 0) {
                    search += " " + account;
                }

                // Runs on a worker thread. TwitterException and IllegalStateException are logged
                // and lead to a null result.
                return TwitterRequest.getTweetsBy(search, count);
            } catch (TwitterException e) {
                Log.d(TAG, e.getMessage());
            } catch (IllegalStateException e) {
                Log.d(TAG, e.getMessage());
            }
            return null;
        }

    }
}
