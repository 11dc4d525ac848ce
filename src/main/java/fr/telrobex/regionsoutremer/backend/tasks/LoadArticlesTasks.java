/*
 * Loads one page of a region's home-tag articles in the background and reports the outcome on the
 * thread that started the task. The ObjectStore callback forwards the list, or null on error, to
 * onRequestFinished, which posts to a Handler made in onPreExecute. That Handler calls finished
 * first, then either received for a non-empty list or error.
 */
package fr.telrobex.regionsoutremer.backend.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public class LoadArticlesTasks extends AsyncTask<Void, Void, Void> {

   public static final String TAG = LoadArticlesTasks.class.toString();

   public interface LoadArticlesTasksCallBack {

      void onLoadArticlesTaskStarted();

      void onLoadArticlesTaskFinished();

      void onLoadArticlesReceived(ListItem aListArticles);

      void onLoadArticlesError();
   }


   private Region mRegion;
   private LoadArticlesTasksCallBack mCallBack;
   private Handler mainHandler;
   /**
    * Page number passed unchanged to ObjectStore; HomeTask always loads page 1, so callers use
    * this for later pages.
    */
   private int mPage;

   public LoadArticlesTasks(Region aRegion, int aPage, LoadArticlesTasksCallBack aCallBack) {
      mPage = aPage;
      mRegion = aRegion;
      mCallBack = aCallBack;
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // Must be created here, on the thread calling execute, since onRequestFinished posts through
      // it and would fail if it were null.
      mainHandler = new Handler();
      if (mCallBack != null) {
         mCallBack.onLoadArticlesTaskStarted();
      }
   }

   @Override
   protected Void doInBackground(Void... defaults) {
      Log.d(TAG + ":" + mRegion.idRegion, "----------------------------------------------------");
      requestArticles();
      return null;
   }

   @Override
   protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
   }

   /**
    * An empty or item-less list is reported through onLoadArticlesError, the same as a failed
    * request.
    */
   private void onRequestFinished(final ListItem aListArticles) {

      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            if (mCallBack != null) {
               mCallBack.onLoadArticlesTaskFinished();
               if (aListArticles != null && aListArticles.items != null && !aListArticles.items.isEmpty()) {
                  mCallBack.onLoadArticlesReceived(aListArticles);
               } else {
                  mCallBack.onLoadArticlesError();
               }
            }
         }
      });

   }

   private void requestArticles() {
      Tag aTagHome = ObjectStore.getInstance().getHomeTag(ObjectStore.class.toString(), mRegion);
      // Uses the same home tag and request key as HomeTask's article request, differing only in
      // the page number.
      ObjectStore.getInstance().getListItemPage(ObjectStore.class.toString() + "-ListItem:" + mRegion.idRegion, mRegion, aTagHome, mPage, new ListItemCallback() {

         @Override
         public void onReceivedListItem(ListItem aListItem, Tag aTag, Region aRegion) {
            Log.d(TAG + ":" + mRegion.idRegion, "Received RequestArticles " + aListItem.items.size());
            onRequestFinished(aListItem);
         }

         @Override
         public void onListItemError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error requestArticles");
            // Passing null routes the outcome to onLoadArticlesError after
            // onLoadArticlesTaskFinished.
            onRequestFinished(null);
         }
      });
   }

}
