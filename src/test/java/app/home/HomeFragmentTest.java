/*
 * Checks that the tools tab of MainActivity's home hides the tiles listed for the stored level-R
 * member, hides them again on resume, and ignores a session update that has no member code. The
 * server from Fixture is started before each test and stopped after it. startOnTools stores the
 * session, builds the activity, selects tab 1 and drains the main looper before any assertion
 * reads a view. Views are always read through HomeFragment, because both tabs share view ids.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.quasarix.otoreport.Fixture;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import home.SessionViewModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** The tools tiles whose hidden-level lists hold level R. */
    private static final int[] HIDDEN_FOR_R = {R.id.menu_35708, R.id.menu_95148, R.id.menu_435090, R.id.menu_11614,
            R.id.menu_11613, R.id.menu_11617, R.id.menu_11621};

    private StandInServer server;
    /**
     * Kept so a test can drive the activity's lifecycle after setup.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the home for the stored level-R member on its tools tab. */
    private MainActivity startOnTools() throws Exception {
        // Stored before the activity is built, so setup already sees the member.
        Fixture.login(server, "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void assertShown(MainActivity activity, int id, int visibility) {
        // The tile's resource entry name is the failure message, so a failing loop iteration names
        // its tile.
        assertEquals(activity.getResources().getResourceEntryName(id), visibility, Fixture.homeView(activity, HomeFragment.class, id).getVisibility());
    }

    @Test
    public void hidesTheTilesOfTheMembersLevelAndAgainOnResume() throws Exception {
        MainActivity activity = startOnTools();

        for (int id : HIDDEN_FOR_R) assertShown(activity, id, View.GONE);
        assertShown(activity, R.id.menu_11610, View.VISIBLE);

        // Undoing the hiding by hand shows that resume hides the tile anew instead of relying on
        // the state left at creation.
        Fixture.homeView(activity, HomeFragment.class, R.id.menu_35708).setVisibility(View.VISIBLE);
        controller.pause().resume();
        assertShown(activity, R.id.menu_35708, View.GONE);
    }

    @Test
    public void ignoresASessionUpdateWithoutMemberCode() throws Exception {
        MainActivity activity = startOnTools();

        // Had it been taken, level X would show every tile.
        new SessionViewModel(RuntimeEnvironment.getApplication()).save("user", "kode='', level='X'", "1");
        // Lets the saved row reach any observers on the main thread before the tiles are checked.
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : HIDDEN_FOR_R) assertShown(activity, id, View.GONE);
    }
}
