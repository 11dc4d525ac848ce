package fr.telrobex.regionsoutremer.backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the backend's tests and the app's start tests share. */
public final class TestBackend {

    private TestBackend() {}

    /** Starts Firebase as Android does, and gives the backend's singletons this test's application. */
    public static void fresh() throws Exception {
        // Android starts Firebase (DBManager reports its errors to Crashlytics) from this provider
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "fr.telrobex.regionsoutremer.firebaseinitprovider");
        // the singletons outlive each test's application
        DBManager.init(RuntimeEnvironment.getApplication());
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("never: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
