/*
 * Robolectric tests of the first home tab, HomeFragment2, as MainActivity shows it, with an HTTP
 * server started through Fixture for each test. Each test logs in through Fixture, builds
 * MainActivity, then polls a condition with Fixture.await, because replies arrive on worker
 * threads. Timed behaviour is driven by moving the main looper's clock on from the moment both
 * carousels first show banners, and started screens are read from the activity's shadow. Some
 * tests use a server from Fixture.answer whose handler counts the requests it gets and decides
 * what each reply holds and when it is sent.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quasarix.otoreport.Fixture;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.SubKategoriActivity;
import com.quasarix.otoreport.TiketDepositActivity;
import com.quasarix.otoreport.TukarKomisiActivity;
import com.quasarix.otoreport.TukarPoinActivity;
import com.quasarix.otoreport.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private StandInServer server;
    private MainActivity activity;
    /**
     * Uptime when both carousels first held banners. advanceTo counts from here, so the times in
     * the tests are relative to that moment, not to the activity's start.
     */
    private long shownAt;

    @Before
    public void startServer() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView list(int id) {
        // Finds the view inside this activity's HomeFragment2, so views of the other tab are not
        // picked up.
        return Fixture.homeView(activity, HomeFragment2.class, id);
    }

    /** Starts the home for the stored member and waits until both carousels show banners. */
    private void startWithBanners() throws Exception {
        Fixture.login(server, "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for more than one child in the first list and at least one in the second, so both
        // replies are bound before the clock is read.
        Fixture.await(() -> list(R.id.banner_list1).getChildCount() > 1 && list(R.id.banner_list2).getChildCount() > 0);
        shownAt = SystemClock.uptimeMillis();
    }

    private static int first(RecyclerView list) {
        // Only a completely visible item counts, so a banner partway through a smooth scroll does
        // not change the result.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Moves the clock on in frame-sized steps, so that smooth scrolls get their frames, until millis
     * after the banners showed. The frames move the clock on by themselves too.
     */
    private void advanceTo(long millis) {
        while (SystemClock.uptimeMillis() < shownAt + millis) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper for a second, for replies that must change nothing. */
    private static void settle() throws InterruptedException {
        // The sleeps between idles let replies from worker threads post onto the looper, for about
        // a second in all. An absence asserted afterwards then means nothing arrived, not that it
        // was still on its way.
        for (int i = 0; i < 100; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The touch area of a shown banner that stands for the index-th banner of the reply. */
    private static View banner(RecyclerView list, int index) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The adapters count each banner 1000 times, so dividing the count by 1000 gives the
            // number of banners, and the position modulo that number gives the banner a shown item
            // repeats. With 3 banners, position 1501 is banner 1501 % 3 = 1.
            if (list.getChildAdapterPosition(child) % (list.getAdapter().getItemCount() / 1000) == index) {
                return child.findViewById(R.id.sliderTouchArea);
            }
        }
        throw new AssertionError("banner " + index + " not shown");
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the child view at (10, 10) in its own coordinates, so the
        // RecyclerView's own touch handling never sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** DOWN then UP at the same place at once: a single tap. */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private Intent next() {
        // Idles first so that a start posted to the main looper has run. getNextStartedActivity
        // removes the intent it returns, so each start is seen once, and null means none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void clickLatestDialog() {
        // getLatestAlertDialog is null until a dialog has been shown, which is why the dialog
        // tests await it before calling this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void slot1FillsTheNormalCarouselThatScrollsEvery5sAndSlot3TheStillVideoRow() throws Exception {
        startWithBanners();
        RecyclerView normal = list(R.id.banner_list1), video = list(R.id.banner_list2);
        float density = activity.getResources().getDisplayMetrics().density;

        // 3 banners times 1000 in the normal list and 2 times 1000 in the video row. The widths,
        // 240 dp and 200 dp in pixels, show that each list inflated its own layout.
        assertEquals(3 * 1000, normal.getAdapter().getItemCount());
        assertEquals(Math.round(240 * density), normal.getChildAt(0).getLayoutParams().width); // banner_normal
        assertEquals(2 * 1000, video.getAdapter().getItemCount());
        assertEquals(Math.round(200 * density), video.getChildAt(0).getLayoutParams().width); // banner_youtube

        advanceTo(2500); // past the one nudge both get at 500 ms
        // Read after the nudge so that only the 5 s steps count: the normal list moves one item by
        // 7.5 s and two by 12.5 s, while the video row keeps its place.
        int normalAt = first(normal), videoAt = first(video);
        advanceTo(7500);
        assertEquals(normalAt + 1, first(normal));
        advanceTo(12500);
        assertEquals(normalAt + 2, first(normal));
        assertEquals(videoAt, first(video));
    }

    @Test
    public void aTouchStopsTheAutoScrollFor3s() throws Exception {
        startWithBanners();
        RecyclerView normal = list(R.id.banner_list1);
        advanceTo(2500);
        int at = first(normal);

        // Only a DOWN is sent, never an UP, so the pause comes from the touch itself and not from
        // a release.
        touch(normal.getChildAt(0).findViewById(R.id.sliderTouchArea), MotionEvent.ACTION_DOWN);
        advanceTo(7500); // off until 5.5 s, so the step at 5 s did not scroll
        assertEquals(at, first(normal));
        advanceTo(11500); // the step at 10 s did
        assertEquals(at + 1, first(normal));

        // A second touch at 11.5 s starts a new 3 s pause: 11.5 + 3 = 14.5 s, before the step at
        // 15 s.
        touch(normal.getChildAt(0).findViewById(R.id.sliderTouchArea), MotionEvent.ACTION_DOWN);
        advanceTo(16000); // on again at 14.5 s, so the step at 15 s scrolled
        assertEquals(at + 2, first(normal));
    }

    @Test
    public void tapsOpenTheBannersPageLinkOrMenuOnce() throws Exception {
        startWithBanners();

        // Each tap is followed by next(), which takes that tap's intent, so every intent checked
        // belongs to the tap just before it.
        tap(banner(list(R.id.banner_list1), 0)); // jenis 3
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/promo", page.getStringExtra("target"));

        tap(banner(list(R.id.banner_list2), 0)); // jenis 2
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://video.example/watch?v=1", link.getDataString());

        tap(banner(list(R.id.banner_list1), 1)); // jenis 4, menu 294350
        assertEquals(SubKategoriActivity.class.getName(), next().getComponent().getClassName());
        // The tools tab observes the same menu link; the spent link opens nothing there.
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // next() also idles the looper, so the tab switch and the tools tab's reaction to the menu
        // link have run before the null check.
        assertNull(next());
    }

    @Test
    public void anUpdateReplyPromptsAndItsButtonOpensTheStore() throws Exception {
        // Set before login and start, so the home's first reply already carries it.
        server.data.put("minVersion", "99.0.0");
        Fixture.login(server, "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        clickLatestDialog();

        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quasarix.otoreport", store.getDataString());
    }

    @Test
    public void anUnknownMemberReplyPromptsAndOkLogsOut() throws Exception {
        Fixture.login(server, "");
        // Changed after Fixture.login, so the member the app starts with no longer matches the
        // server's record.
        server.data.getJSONArray("members").getJSONObject(0).put("kode", "RS0999");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        clickLatestDialog();

        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The restart with logout=true makes MainActivity clear the stored session before it
        // builds the home again.
        assertTrue(main.getBooleanExtra("logout", false));
    }

    @Test
    public void tilesAndButtonsOpenTheirScreens() {
        // No login and no wait for replies: the clicks come before any reply is awaited.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fixture.homeView(activity, HomeFragment2.class, R.id.menu_294350).performClick();
        Intent tile = next();
        assertEquals(SubKategoriActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals("TAMBAHSALDO", tile.getStringExtra("grupkategori"));
        assertEquals("0", tile.getStringExtra("modejadwal"));

        int[] buttons = {R.id.btn_komisi, R.id.btn_tiket_deposit, R.id.btn_tukar_poin};
        Class<?>[] screens = {TukarKomisiActivity.class, TiketDepositActivity.class, TukarPoinActivity.class};
        // The buttons and screens arrays pair up by index, so both must keep the same order.
        for (int i = 0; i < buttons.length; i++) {
            Fixture.homeView(activity, HomeFragment2.class, buttons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void aBannerMissingAFieldDropsItsWholeSlot() throws Exception {
        // Removed before login, so the first reply already lacks the field in the second banner of
        // slot 1.
        server.data.getJSONObject("banners").getJSONArray("1").getJSONObject(1).remove("linkweb");
        Fixture.login(server, "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video row still fills, which shows the replies came back. settle then gives slot 1's
        // reply time to land before the check.
        Fixture.await(() -> list(R.id.banner_list2).getAdapter() != null);
        settle();

        // A null adapter means none of slot 1's banners are shown, not only the broken one.
        assertNull(list(R.id.banner_list1).getAdapter());
    }

    @Test
    public void aReplyOfAnotherStatusShowsNothing() throws Exception {
        String reply = Fixture.errorReply("01");
        AtomicInteger answered = new AtomicInteger();
        HttpServer other = Fixture.answer(() -> {
            answered.incrementAndGet();
            return reply;
        });
        try {
            Fixture.login(server, "");
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for both requests to reach this server. settle then shows that neither reply
            // opened a dialog or filled a list.
            Fixture.await(() -> answered.get() == 2);
            settle();

            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(list(R.id.banner_list1).getAdapter());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void bannersThatComeAfterTheHomeIsGoneAreDropped() throws Exception {
        // A well-formed reply built from slot 1's banners, so any failure here comes from its late
        // arrival and not from its content.
        String reply = new JSONObject().put("0001", "00").put("1001", 3)
                .put("0101", server.data.getJSONObject("banners").getJSONArray("1")).toString();
        CountDownLatch gone = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger(), answered = new AtomicInteger();
        HttpServer slow = Fixture.answer(() -> {
            asked.incrementAndGet();
            // Each handler blocks here, holding its reply back until the home has been destroyed.
            gone.await();
            answered.incrementAndGet();
            return reply;
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the thread that receives the late reply would otherwise go unseen, so this
        // handler records it for the assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            Fixture.login(server, "");
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            Fixture.await(() -> asked.get() == 2);
            // Both requests are held at this point, so the replies are released only after the
            // activity is destroyed.
            home.pause().stop().destroy();
            gone.countDown();
            Fixture.await(() -> answered.get() == 2);
            settle();

            assertNull(crash.get());
        } finally {
            slow.stop(0);
            // Restored so the recording handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
