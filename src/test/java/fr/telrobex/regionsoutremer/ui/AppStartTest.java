package fr.telrobex.regionsoutremer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.splash.SplashActivity;
import standin.StandInServer;

/**
 * The app as it starts from its launcher activity, with its content from the stand-in server
 * (stubs/java/standin/ContentStandIn.java). Run alone, it is the app's start:
 * mvn -q verify -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String TAG = "AppStartTest";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    @Before
    public void freshBackend() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "fr.telrobex.regionsoutremer.firebaseinitprovider");
        DBManager.init(RuntimeEnvironment.getApplication());
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("never: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The activity that the given one started last, created and shown. */
    static <T extends Activity> T follow(Class<T> type, String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void launcherReachesHomeWithTheRegionsNews() throws Exception {
        Region guadeloupe = DBManager.getInstance().fetchRegion(TAG, "guadeloupe");
        FTVSharedPreference.addPropertyForRegion(0, guadeloupe, true, false);

        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = follow(HomeActivity.class, "the splash screen opens home");

        ListView list = home.findViewById(R.id.home_region_list);
        await("the home list shows the stand-in's news", () -> texts(list).contains("Le conseil régional vote son budget"));
    }
}
