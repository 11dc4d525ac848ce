package fr.telrobex.regionsoutremer.backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.firebase.provider.FirebaseInitProvider;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Set;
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
        // and so does the event bus, whose subscribers are activities that Robolectric never destroys
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Lets the requests that this test started end in its own application (they write to the
     * preferences of whichever application is current), for 20 s at most.
     */
    public static void settle() throws Exception {
        RequestManager manager = (RequestManager) field(RequestManager.class, "instance").get(null);
        RequestQueue queue = manager == null ? null : (RequestQueue) field(RequestManager.class, "queue").get(manager);
        if (queue == null) return;
        Set<?> current = (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(queue);
        long[] quietSince = {System.currentTimeMillis()};
        await("the requests under way end", () -> {
            synchronized (current) {
                if (!current.isEmpty()) quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
