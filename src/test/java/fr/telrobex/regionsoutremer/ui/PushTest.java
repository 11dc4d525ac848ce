/*
 * Checks push notifications end to end under Robolectric. The Urban Airship content provider is
 * set up by hand, pushes go in through the push manager's deliver, and the notifications, their
 * intents and the saved preferences are read back through shadows. The other two tests drive
 * PushAlertActivity and read the push manager's tags once the screen has finished.
 * AndroidDecodeResource is installed as a shadow for every test in the class.
 */
package fr.telrobex.regionsoutremer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.urbanairship.UAirship;
import com.urbanairship.UrbanAirshipProvider;
import com.urbanairship.push.PushMessage;

import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.TestBackend;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.notifications.GCNotificationManager;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.pushalert.PushAlertActivity;
import fr.telrobex.regionsoutremer.ui.template.MappingRegions;

/**
 * Push notifications (backend/notifications) as Urban Airship (a stand-in, stubs/java/com/urbanairship)
 * runs them: the autopilot that the manifest names sets the app's factory at start; a push is shown
 * with its alert, opens home with its extras, and its dismissal clears the pending messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.AndroidDecodeResource.class)
public class PushTest {

    /** As Android's own BitmapFactory does, a resource that is no image decodes to null (Robolectric's throws). */
    @Implements(BitmapFactory.class)
    public static class AndroidDecodeResource extends ShadowBitmapFactory {
        /**
         * Delegates to Robolectric's decoding and turns any RuntimeException into null, so a
         * caller decoding a non-image resource gets null instead of a failing test.
         */
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    @Test
    public void aPushIsShownOpensHomeAndItsDismissalClearsThePendingMessages() throws Exception {
        // The application context serves both the notification manager and the "PREFS" shared
        // preferences that are read later.
        Context app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(UrbanAirshipProvider.class, "fr.telrobex.regionsoutremer.urbanairship.provider");
        // Push must already be enabled right after the provider is set up, with no call from the
        // test.
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());

        // The extras carry the alert text, a region key under "p" and a page under "url"; the same
        // Bundle is reused for the second push.
        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, "Alerte tempête en Grand-Est");
        extras.putString("p", "alsace");
        extras.putString("url", "https://app-backend.example/alerte");
        // A pending message is stored before delivery, so the assertNull after the dismissal shows
        // that the dismissal removed it.
        GCNotificationManager.Companion.with(app).addNotification("Alerte tempête en Grand-Est");
        UAirship.shared().getPushManager().deliver(new PushMessage(extras));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Alerte tempête en Grand-Est", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification must be posted on the named channel.
        assertEquals("UrbanAirshipService", notification.getChannelId());

        // getSavedIntent reads the Intent wrapped in the content PendingIntent, so the push's
        // extras can be checked on it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("alsace", open.getStringExtra("p"));
        assertEquals("https://app-backend.example/alerte", open.getStringExtra("url"));

        notification.deleteIntent.send();
        // The delete intent is delivered through the main looper; idling runs its handling before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PREF_NOTIFICATIONS", null));

        // a later push opens its own page, and the first one still its own
        extras.putString("url", "https://app-backend.example/alerte-levee");
        // Only the url changes on the reused Bundle.
        UAirship.shared().getPushManager().deliver(new PushMessage(extras));
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        // If both pushes shared one PendingIntent updated in place, the first notification would
        // now carry the second url; it must still hold its own.
        assertEquals("https://app-backend.example/alerte", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    /** The alerts screen as a user leaves it, with the region's alert box set as given. */
    private static Set<String> alertsAfterSetting(String region, boolean alert) {
        // A new screen is built on each call, so each call starts from the choices the previous
        // one left.
        PushAlertActivity alerts = Robolectric.buildActivity(PushAlertActivity.class).setup().get();
        ListView list = alerts.findViewById(R.id.alert_push_dialog_list);
        ((CheckBox) AppStartTest.row(list, region).findViewById(R.id.alert_push_region_infos_check)).setChecked(alert);
        alerts.finish();
        // The activity is finished and the looper idled, so the leaving steps run before the tags
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return UAirship.shared().getPushManager().getTags();
    }

    @Test
    public void alertsKeepTheChoicesOfTheRegionsThatTheScreenNeverShowed() throws Exception {
        TestBackend.fresh();
        Robolectric.setupContentProvider(UrbanAirshipProvider.class, "fr.telrobex.regionsoutremer.urbanairship.provider");
        List<Region> regions = DBManager.getInstance().fetchRegions();
        // Every region is saved with both flags true.
        for (int i = 0; i < regions.size(); i++) FTVSharedPreference.addPropertyForRegion(i, regions.get(i), true, true);
        PushAlertActivity alerts = Robolectric.buildActivity(PushAlertActivity.class).setup().get();
        // Opened and closed untouched: leaving must not drop the choices of regions whose rows
        // were never built.
        alerts.finish();
        shadowOf(Looper.getMainLooper()).idle();

        Region last = regions.get(regions.size() - 1);
        // The last region's tag is looked up by its idRegion in MappingRegions' tag list.
        assertTrue(UAirship.shared().getPushManager().getTags().contains(MappingRegions.getMappingTagList().get(last.idRegion)));
        assertTrue(FTVSharedPreference.isAlertNewsletterForRegion(last));
        // The saved selection must still hold every region.
        assertEquals(regions.size(), FTVSharedPreference.getSelectedRegions().size());
    }

    @Test
    public void alertsTagEachRegionWithItsFormerRegionsAndUntickingOneKeepsTheOther() throws Exception {
        TestBackend.fresh();
        Robolectric.setupContentProvider(UrbanAirshipProvider.class, "fr.telrobex.regionsoutremer.urbanairship.provider");
        // Both regions are saved with both flags false, so any tag later present comes from the
        // ticks.
        FTVSharedPreference.addPropertyForRegion(0, DBManager.getInstance().fetchRegion("PushTest", "alsace"), false, false);
        FTVSharedPreference.addPropertyForRegion(1, DBManager.getInstance().fetchRegion("PushTest", "bretagne"), false, false);
        alertsAfterSetting("Grand-Est", true);
        Set<String> tags = alertsAfterSetting("Bretagne", true);
        // Ticking Grand-Est adds its own tag plus "alsace", "champagne-ardenne" and "lorraine";
        // ticking Bretagne adds "bretagne" on top of them.
        assertTrue(tags.toString(), tags.containsAll(List.of("grand-est", "alsace", "champagne-ardenne", "lorraine", "bretagne")));
        tags = alertsAfterSetting("Bretagne", false);
        // Unticking Bretagne removes only "bretagne", and the Grand-Est group stays.
        assertTrue(tags.toString(), tags.containsAll(List.of("grand-est", "alsace", "champagne-ardenne", "lorraine")));
        assertFalse(tags.toString(), tags.contains("bretagne"));
    }
}
