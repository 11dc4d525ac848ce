package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper of the ad SDK tests: waits on the ad servers' stand-in and the main looper. */
public final class AdRequests
{
  private AdRequests()
  {
  }

  /** Runs the main looper until the condition holds (the SDKs answer from their own threads). */
  public static void await(BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** The first request received at host and path whose parameters include the given pairs. */
  public static StandInServer.Exchange find(StandInServer server, String host, String path, String... params)
  {
    for (StandInServer.Exchange exchange : server.received()) {
      if (!exchange.host.equals(host) || !exchange.path.equals(path)) continue;
      boolean all = true;
      for (int i = 0; i < params.length; i += 2) {
        all &= params[i + 1].equals(exchange.param(params[i]));
      }
      if (all) return exchange;
    }
    return null;
  }

  public static StandInServer.Exchange awaitRequest(StandInServer server, String host, String path, String... params)
      throws InterruptedException
  {
    await(() -> find(server, host, path, params) != null);
    return find(server, host, path, params);
  }
}
