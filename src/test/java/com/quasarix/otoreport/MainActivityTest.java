package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.home.HomeFragment;
import app.home.HomeFragment2;
import home.SessionViewModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started before and stopped after every test so no test sees another's data.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Reads name, balance, status, code and date in that order, each followed by '|'.
     */
    private static String summary(MainActivity activity) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.text_name, R.id.text_balance, R.id.text_status, R.id.text_code, R.id.text_date}) {
            text.append(((TextView) Fixture.homeView(activity, HomeFragment2.class, id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void showsTheStoredMemberOnHomeFragment2AndLaterSavesToo() throws Exception {
        Fixture.login(server, "");
        MainActivity activity = start(main());

        assertTrue(Fixture.home(activity, HomeFragment2.class).isResumed());
        assertEquals("Toko Sinar Jaya|1.250.000|Aktif|RS0001|16 Dec 2026|", summary(activity));

        // Another screen's model saves from a server callback's thread.
        SessionViewModel other = new SessionViewModel(RuntimeEnvironment.getApplication());
        // The save runs on a separate thread, so the await covers the update reaching the main
        // thread's views later.
        Thread callback = new Thread(() -> other.save("user", "saldo='2.000.000'", "1"));
        callback.start();
        callback.join();
        Fixture.await(() -> summary(activity).equals("Toko Sinar Jaya|2.000.000|Aktif|RS0001|16 Dec 2026|"));
    }

    @Test
    public void secondTabShowsHomeFragment() {
        MainActivity activity = start(main());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab change posts a fragment transaction, which runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Fixture.home(activity, HomeFragment.class).isResumed());
        assertFalse(Fixture.home(activity, HomeFragment2.class).isResumed());
    }

    @Test
    public void logoutClearsTheSessionSoHomeShowsAndAsksNothing() throws Exception {
        Fixture.login(server, "");
        MainActivity activity = start(main().putExtra("logout", true));
        // Had banners been asked for with no member, the server's logout prompt would show.
        for (int i = 0; i < 100; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();

        // Every summary field is empty and no banner adapter was set, which shows the session was
        // cleared before the home screen loaded.
        assertEquals("|||||", summary(activity));
        assertNull(((RecyclerView) Fixture.homeView(activity, HomeFragment2.class, R.id.banner_list1)).getAdapter());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", new SessionViewModel(RuntimeEnvironment.getApplication()).sessionData().getValue().getMemberCode());
    }

    @Test
    public void keluarFinishesAtOnce() {
        // Only create is run; keluar finishes the activity there before its layout is set, so the
        // tabs view is null.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main().putExtra("keluar", true)).create().get();

        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.tabs));
    }

    @Test
    public void jadwalMenuEntryOpensTheSchedulesComingBackToMain() {
        MainActivity activity = start(main());
        MenuBuilder menu = new MenuBuilder(activity);
        // A MenuBuilder stands in for the options menu so the item can be found and passed to
        // onOptionsItemSelected.
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.jadwal));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JadwalTrxActivity.class.getName(), next.getComponent().getClassName());
        // back "main" makes the schedule screen's back and up return to MainActivity.
        assertEquals("main", next.getStringExtra("back"));
    }
}
