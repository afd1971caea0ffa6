/*
 * Robolectric tests of the promo list. A PromoServer serves files from a temporary folder on a
 * free port, and the promo and image base URLs point at it. The stored response, its version, its
 * expiry and the more_new flag live in the promo SharedPreferences. Each test fills those
 * preferences and the served files, then launch builds the pack list and waits until every Volley
 * request it queued has finished, counted by a request event listener. openDialog then shows the
 * list from the "More games" button so that rows, taps and analytics events can be checked.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.clue.PromoManager;
import com.android.volley.RequestQueue;
import com.fenvidex.crossword.data.PromoData;
import com.google.gson.Gson;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import promoserver.PromoServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The promo list: default, fetch through Volley from the stand-in server, dialog and rows. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
  /**
   * The server's document root; serve writes files into it.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The file name the launcher fetches. Serving a file under this name is what lets a fetch
   * succeed.
   */
  private static final String LIST_FILE = "com.fenvidex.crossword.lite_google.json";
  /**
   * Version 5 with one black row and a refetch delay of 1000 ms.
   */
  private static final String OLD = "{\"version\":5,\"refetchDelay\":1000,\"list\":["
      + "{\"title\":\"Old one\",\"image\":\"a.png\",\"target\":\"market://details?id=a\",\"colour1\":\"FF000000\"}]}";
  /**
   * Version 6 with an hour's refetch delay, which the expiry checks rely on. Its rows carry one,
   * two and three colours, and the second row also has a banner and promote set. That row's
   * colour2 has alpha 00, yet the row test expects the opaque #445566.
   */
  private static final String NEW = "{\"version\":6,\"refetchDelay\":3600000,\"list\":["
      + "{\"title\":\"One\",\"image\":\"a.png\",\"target\":\"market://details?id=a\",\"colour1\":\"FF112233\"},"
      + "{\"title\":\"Two\",\"image\":\"b.png\",\"target\":\"market://details?id=b\",\"banner\":\"banner.png\","
      + "\"promote\":true,\"colour1\":\"FF112233\",\"colour2\":\"00445566\"},"
      + "{\"title\":\"Three\",\"image\":\"c.png\",\"target\":\"market://details?id=c\","
      + "\"colour1\":\"FF112233\",\"colour2\":\"FF445566\",\"colour3\":\"FF778899\"}]}";

  private PromoServer server;
  private SharedPreferences prefs;
  /**
   * Atomic counters, because the listener may be called from Volley's threads while the test
   * thread reads them.
   */
  private final AtomicInteger queued = new AtomicInteger();
  private final AtomicInteger finished = new AtomicInteger();
  private final RequestQueue.RequestEventListener events = (request, event) -> {
    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
  };

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the server pick a free port, which is read back through port() after start.
    server = new PromoServer(folder.getRoot(), 0);
    server.start();
    PromoManager.promoBaseUrl = "http://127.0.0.1:" + server.port() + "/";
    PromoAdapter.imageBaseUrl = PromoManager.promoBaseUrl;
    Context context = RuntimeEnvironment.getApplication();
    prefs = context.getSharedPreferences(PromoManager.promoKey, Context.MODE_PRIVATE);
    // Counts every request queued and finished on the app's request queue from this point on.
    RequestManager.getInstance(context).getRequestQueue().addRequestEventListener(events);
  }

  @After
  public void tearDown() {
    // Detaches the listener from the queue reached in setUp, so later tests do not keep updating
    // these counters.
    RequestManager.getInstance(null).getRequestQueue().removeRequestEventListener(events);
    server.stop();
  }

  private void serve(String name, byte[] body) throws Exception {
    Files.write(new File(folder.getRoot(), name).toPath(), body);
  }

  /** Starts the launcher (which loads the list and checks for a newer one) and waits for the fetch. */
  private PackListActivity launch() throws InterruptedException {
    PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
    // Idles the main looper every 10 ms until the finished count catches up with the queued count,
    // or until 10 seconds pass. When nothing was queued, the loop ends at once.
    for (long end = System.currentTimeMillis() + 10000; finished.get() < queued.get() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("fetch finished", queued.get(), finished.get());
    return activity;
  }

  /** Opens the dialog with the "More games" button; returns its list. */
  private static ListView openDialog(PackListActivity activity) {
    activity.findViewById(R.id.moreGamesButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getPromoManager().getDialog().isShowing());
    // The list is looked up inside the dialog's own views, not the activity's.
    return activity.getPromoManager().getDialog().findViewById(ViewIds.promoList);
  }

  private static String title(ListView list, int i) {
    View row = list.getAdapter().getView(i, null, list);
    return ((TextView) row.findViewById(ViewIds.PROMO_TITLE)).getText().toString();
  }

  private static String lastEvent() {
    // Slot 0 of the last recorded analytics event holds its name.
    return (String) PackListActivity.analytics.events.get(PackListActivity.analytics.events.size() - 1)[0];
  }

  @Test
  public void defaultListShownWhenNothingIsStored() throws Exception {
    // Nothing is stored and nothing is served, so the one fetch fails and the list comes from the
    // default asset, read from disk here for comparison.
    PackListActivity activity = launch(); // the server has no list: the fetch fails
    assertEquals(1, queued.get());
    ListView list = openDialog(activity);
    PromoData asset = new Gson().fromJson(new String(
        Files.readAllBytes(new File("src/main/assets/default_promo.json").toPath()), StandardCharsets.UTF_8), PromoData.class);
    assertEquals(asset.list.size(), list.getAdapter().getCount());
    assertEquals(asset.list.get(1).title, title(list, 1));
    assertEquals("view_promotion", lastEvent());
    // The failed fetch leaves nothing stored.
    assertFalse(prefs.contains("full_response"));

    View button = list.getAdapter().getView(1, null, list).findViewById(ViewIds.PROMO_BUTTON);
    button.performClick();
    assertEquals(asset.list.get(1).target, shadowOf(activity).getNextStartedActivity().getDataString());
    // with no app that opens the target, the tap does nothing
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    button.performClick();
    assertTrue(activity.getPromoManager().getDialog().isShowing());
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    // The all-apps button opens the store's listing in the Play Store package, logs
    // select_promotion and closes the dialog.
    activity.getPromoManager().getDialog().findViewById(ViewIds.allAppsButton).performClick();
    Intent allApps = shadowOf(activity).getNextStartedActivity();
    assertEquals(AppConfig.allAppsUri, allApps.getData());
    assertEquals("com.android.vending", allApps.getPackage());
    assertEquals("select_promotion", lastEvent());
    assertFalse(activity.getPromoManager().getDialog().isShowing());
  }

  @Test
  public void newVersionIsStoredAndShown() throws Exception {
    // A newer version is served, together with a banner image copied from the app's assets.
    serve(LIST_FILE, NEW.getBytes(StandardCharsets.UTF_8));
    serve("banner.png", Files.readAllBytes(new File("src/main/assets/promo/crossword.png").toPath()));
    prefs.edit().putString("full_response", OLD).putInt("version", 5).apply();
    long before = System.currentTimeMillis();
    PackListActivity activity = launch();
    assertEquals(6, prefs.getInt("version", 0));
    assertEquals(NEW, prefs.getString("full_response", null));
    assertTrue(prefs.getBoolean("more_new", false));
    // The expiry is at least the fetch time plus NEW's refetch delay of 3600000 ms.
    assertTrue(prefs.getLong("expiry", 0) >= before + 3600000);
    // The banner row entry shows the promo banner on the launcher.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.promoBanner).getVisibility());
    ListView list = openDialog(activity);
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Three", title(list, 2));
  }

  @Test
  public void sameVersionOnlyMovesTheExpiry() throws Exception {
    // Serves NEW with its version set to 5, equal to the stored one. The expiry of 1 lies long in
    // the past, so a fetch is made.
    serve(LIST_FILE, NEW.replace("\"version\":6", "\"version\":5").getBytes(StandardCharsets.UTF_8));
    prefs.edit().putString("full_response", OLD).putInt("version", 5).putLong("expiry", 1).apply();
    long before = System.currentTimeMillis();
    PackListActivity activity = launch();
    assertEquals(1, queued.get());
    assertTrue(prefs.getLong("expiry", 0) >= before + 3600000);
    // The stored body stays OLD: only the expiry moves forward, by NEW's delay. No new-flag is set
    // and the banner stays hidden.
    assertEquals(OLD, prefs.getString("full_response", null));
    assertFalse(prefs.contains("more_new"));
    assertEquals(View.GONE, activity.findViewById(R.id.promoBanner).getVisibility());
  }

  @Test
  public void unexpiredCheckFetchesNothing() throws Exception {
    serve(LIST_FILE, NEW.getBytes(StandardCharsets.UTF_8));
    // An expiry one minute ahead means no request is queued. The old list is shown even though the
    // server holds a newer one.
    prefs.edit().putString("full_response", OLD).putInt("version", 5)
        .putLong("expiry", System.currentTimeMillis() + 60000).apply();
    PackListActivity activity = launch();
    assertEquals(0, queued.get());
    assertEquals("Old one", title(openDialog(activity), 0));
  }

  @Test
  public void failedFetchKeepsTheOldList() throws Exception {
    // Nothing is served, so the fetch ends in an error, and the stored list and version must stay
    // as they were.
    prefs.edit().putString("full_response", OLD).putInt("version", 5).apply();
    PackListActivity activity = launch(); // 404 from the server
    assertEquals(1, finished.get());
    assertEquals(OLD, prefs.getString("full_response", null));
    assertEquals(5, prefs.getInt("version", 0));
    ListView list = openDialog(activity);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Old one", title(list, 0));
  }

  @Test
  public void rowsTakeOneTwoOrThreeColoursAndPromotedRowsAreTaller() throws Exception {
    // NEW is stored directly with a future expiry, so the rows come from the preferences and no
    // fetch runs.
    prefs.edit().putString("full_response", NEW).putInt("version", 6)
        .putLong("expiry", System.currentTimeMillis() + 60000).apply();
    ListView list = openDialog(launch());
    int c1 = Color.parseColor("#112233");
    // A single colour is repeated to make a two-colour gradient, while two or three colours are
    // used as given.
    int[][] expected = {{c1, c1}, {c1, Color.parseColor("#445566")},
        {c1, Color.parseColor("#445566"), Color.parseColor("#778899")}};
    float height = list.getResources().getDimension(R.dimen.promo_height);
    for (int i = 0; i < 3; i++) {
      View row = list.getAdapter().getView(i, null, list);
      assertArrayEquals(expected[i], ((GradientDrawable) row.getBackground()).getColors());
      // The promoted second row is twice promo_height tall, and the cast to int truncates the
      // dimension.
      assertEquals((int) (i == 1 ? height * 2 : height), row.getMinimumHeight());
    }
  }
}
