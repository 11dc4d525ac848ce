package fr.telrobex.regionsoutremer.ui;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import fr.telrobex.regionsoutremer.backend.notifications.GCNotificationManager;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;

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
        Context app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(UrbanAirshipProvider.class, "fr.telrobex.regionsoutremer.urbanairship.provider");
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());

        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, "Alerte cyclone en Guadeloupe");
        extras.putString("p", "guadeloupe");
        extras.putString("url", "https://app-backend.example/alerte");
        GCNotificationManager.Companion.with(app).addNotification("Alerte cyclone en Guadeloupe");
        UAirship.shared().getPushManager().deliver(new PushMessage(extras));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Alerte cyclone en Guadeloupe", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("UrbanAirshipService", notification.getChannelId());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("guadeloupe", open.getStringExtra("p"));
        assertEquals("https://app-backend.example/alerte", open.getStringExtra("url"));

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PREF_NOTIFICATIONS", null));
    }
}
