/*
 * Loads the content of a region's home screen by starting five independent ObjectStore requests:
 * articles, actu question, weather, live and live info. Each request's success or error callback
 * stores its result in a field and decrements a shared counter. When the counter reaches zero, a
 * Handler created in onPreExecute posts the outcome: onHomeTaskFinished, then onHomeLoaded if
 * articles arrived or onHomeError otherwise. Completion is reported through this counter, not
 * through onPostExecute.
 */
package fr.telrobex.regionsoutremer.backend.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.ActuQuestionCallback;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveInfoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoHomeCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public class HomeTask extends AsyncTask<Void, Void, Void> {

   public static final String TAG = HomeTask.class.toString();

   /**
    * Must equal the number of request methods started in doInBackground; each of their callbacks
    * decrements it once on success or error, and adding a request needs this raised.
    */
   private int requestInProgress = 5;
   /**
    * Separate from mActuQuetion because that result may be null; the flag marks the request as
    * answered either way and is read only for logging.
    */
   private boolean mActuQuetionReceived;
   private ListItem mListArticles;
   private ActuQuestion mActuQuetion;
   private MeteoHome mMeteoHome;
   private Live mLive;
   private LiveInfo mLiveInfo;


   /**
    * Called in order: started, then finished, then exactly one of onHomeLoaded or onHomeError.
    */
   public interface HomeTaskCallBack {

      void onHomeTaskStarted();

      void onHomeTaskFinished();

      void onHomeLoaded(Item aMEA, ListItem aLastArticles, ActuQuestion aActuQuestion, MeteoHome aMeteoHome, Live aLive, LiveInfo aliveInfo);

      void onHomeError();
   }


   private final Region mRegion;
   private final HomeTaskCallBack mCallBack;
   private Handler mainHandler;

   public HomeTask(Region aRegion, HomeTaskCallBack aCallBack) {
      mRegion = aRegion;
      mCallBack = aCallBack;
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // Created in onPreExecute, which runs on the thread that called execute, so posted results
      // return to that thread's looper.
      mainHandler = new Handler();
      if (mCallBack != null) {
         mCallBack.onHomeTaskStarted();
      }
   }

   @Override
   protected Void doInBackground(Void... defaults) {
      Log.d(TAG + ":" + mRegion.idRegion, "----------------------------------------------------");
      displayMissingRequest();
      requestActuQuestions();
      requestArticles();
      requestMeteo();
      requestLive();
      requestLiveInfo();
      return null;
   }

   @Override
   protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
   }

   private void onRequestFinished() {
      requestInProgress--;
      displayMissingRequest();
      // The last of the five callbacks brings the counter to zero and triggers delivery.
      if (requestInProgress <= 0) {
         // mainHandler is set in onPreExecute, so results are only delivered when the task runs
         // through execute.
         if (mainHandler != null) {
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (mCallBack != null) {
                     mCallBack.onHomeTaskFinished();
                     // Success depends on articles alone; weather, live, live info and actu
                     // question may each be null in onHomeLoaded.
                     if (mListArticles == null || mListArticles.items == null || mListArticles.items.isEmpty()) {
                        Log.e(TAG + ":" + mRegion.idRegion, "onHomeError");
                        mCallBack.onHomeError();
                     } else {
                        Item mea = extractItemMEA(mListArticles);
                        Log.d(TAG + ":" + mRegion.idRegion, "onHomeLoaded");
                        mCallBack.onHomeLoaded(mea, mListArticles, mActuQuetion, mMeteoHome, mLive, mLiveInfo);
                     }
                  }
               }
            });
         }
      }

   }

   /**
    * Logging only: lists the results still missing. For example, after articles and weather arrive
    * it logs the actu question, live and live info requests. A failed request leaves its field
    * null, so it stays listed, except the actu question, which is tracked by flag.
    */
   private void displayMissingRequest() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestInProgress :" + requestInProgress);
      StringBuilder aMissingRequest = new StringBuilder();
      if (mListArticles == null || mListArticles.items == null || mListArticles.items.isEmpty()) {
         aMissingRequest.append(" requestArticles ");
      }
      if (!mActuQuetionReceived) {
         aMissingRequest.append(" requestActuQuestions");
      }
      if (mMeteoHome == null) {
         aMissingRequest.append(" requestMeteoHome ");
      }
      if (mLive == null) {
         aMissingRequest.append(" requestLive");
      }
      if (mLiveInfo == null) {
         aMissingRequest.append(" requestLiveInfo");
      }

      String missing = aMissingRequest.toString();
      if (!missing.isEmpty()) {
         Log.d(TAG + ":" + mRegion.idRegion, "missing " + missing);
      }
   }

   private void requestArticles() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestArticles");
      Tag aTagHome = ObjectStore.getInstance().getHomeTag(ObjectStore.class.toString(), mRegion);
      // Always page 1 of the region's home tag; LoadArticlesTasks fetches further pages with the
      // same tag.
      ObjectStore.getInstance().getListItemPage(ObjectStore.class.toString() + "-ListItem:" + mRegion.idRegion, mRegion, aTagHome, 1, new ListItemCallback() {

         @Override
         public void onReceivedListItem(ListItem aListItem, Tag aTag, Region aRegion) {
            mListArticles = aListItem;
            Log.d(TAG + ":" + mRegion.idRegion, "Received RequestArticles");
            onRequestFinished();
         }

         @Override
         public void onListItemError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error requestArticles");
            onRequestFinished();
         }
      });
   }


   /**
    * Picks the featured item: the list's itemMEA if set, otherwise its first item; a null list or
    * an empty one without itemMEA gives null.
    */
   public static Item extractItemMEA(ListItem listArticles) {
      Item mea = null;
      if (listArticles != null) {
         mea = listArticles.itemMEA;
         if (mea == null) {
            if (listArticles.items.size() > 0) {
               mea = listArticles.items.get(0);
            }
         }
      }
      return mea;
   }

   private void requestActuQuestions() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestActuQuestions");
      ObjectStore.getInstance().getActuQuestion(TAG + ":" + mRegion.idRegion + "-ActuQuestion:" + mRegion.idRegion, mRegion, new ActuQuestionCallback() {

         @Override
         public void onReceveidActuQuestion(ActuQuestion aActuQuestion, Region aRegion) {
            mActuQuetion = aActuQuestion;
            Log.d(TAG + ":" + mRegion.idRegion, "Received requestActuQuestions");
            mActuQuetionReceived = true;
            onRequestFinished();
         }

         @Override
         public void onActuQuestionError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error requestActuQuestions");
            // An error also marks the question as answered, so it drops out of the
            // missing-requests log.
            mActuQuetionReceived = true;
            onRequestFinished();
         }
      });
   }

   private void requestMeteo() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestMeteo");
      ObjectStore.getInstance().getMeteoHomePage(ObjectStore.class.toString() + ":" + mRegion.idRegion, mRegion, new MeteoHomeCallback() {
         @Override
         public void onReceivedMeteoHome(MeteoHome aMeteoHomeResult, Region aRegion) {
            mMeteoHome = aMeteoHomeResult;
            Log.d(TAG + ":" + mRegion.idRegion, "Received meteo : " + aMeteoHomeResult);
            onRequestFinished();
         }

         @Override
         public void onError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error requestMeteo");
            onRequestFinished();
         }
      });
   }

   private void requestLive() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestLive");
      ObjectStore.getInstance().getLivePage(ObjectStore.class.toString() + ":" + mRegion.idRegion, mRegion, new LiveCallback() {
         @Override
         public void onReceivedLive(Live aLiveResult, Region aRegion) {
            mLive = aLiveResult;
            Log.d(TAG + ":" + mRegion.idRegion, "Received live");
            onRequestFinished();
         }

         @Override
         public void onError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error live");
            onRequestFinished();
         }
      });
   }

   private void requestLiveInfo() {
      Log.d(TAG + ":" + mRegion.idRegion, "requestLive");
      ObjectStore.getInstance().getLiveInfosPage(ObjectStore.class.toString() + ":" + mRegion.idRegion, mRegion, new LiveInfoCallback() {
         @Override
         public void onReceivedLiveInfo(LiveInfo aLiveInfoResult, Region aRegion) {
            mLiveInfo = aLiveInfoResult;
            Log.d(TAG + ":" + mRegion.idRegion, "Received liveInfo");
            onRequestFinished();
         }

         @Override
         public void onError() {
            Log.e(TAG + ":" + mRegion.idRegion, "Error liveInfo");
            onRequestFinished();
         }
      });
   }
}
