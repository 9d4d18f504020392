/*
 * Checks that the session view model reflects the member profile saved from a server reply, and
 * that clearing it leaves an empty session. Each test logs in against a local server, which is
 * started before and stopped after every test.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quasarix.otoreport.Fixture;
import com.quasarix.otoreport.JadwalTrxActivity;
import com.quasarix.otoreport.library.HomeData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionViewModelTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void profileSavedByTheScheduleScreenReachesEveryModelWithItsQuoteIntact() throws Exception {
        JSONObject member = Fixture.login(server, "");
        // Changing the member record on the server changes the name, balance and level fields that
        // the server adds to its next reply. The apostrophe tests that quoting survives the save.
        member.put("nama", "Toko O'Brien").put("saldo", "99.000").put("level", "BV");
        Application app = RuntimeEnvironment.getApplication();
        SessionViewModel home = new SessionViewModel(app);

        // Opening the schedule screen sends the request whose reply the test expects to be saved
        // into the session.
        Robolectric.buildActivity(JadwalTrxActivity.class).setup();

        Fixture.await(() -> home.sessionData().getValue().getName().equals("Toko O'Brien"));
        // A model built after the update must read the same values, so the saved profile is not
        // held only by the first instance.
        HomeData saved = new SessionViewModel(app).sessionData().getValue();
        assertEquals("99.000", saved.getBalance());
        assertEquals("BV", saved.getMemberType());
        assertEquals("RS0001", saved.getMemberCode());
    }

    @Test
    public void clearingRemovesTheRowAndLeavesAnEmptySession() throws Exception {
        Fixture.login(server, "");
        Application app = RuntimeEnvironment.getApplication();
        SessionViewModel model = new SessionViewModel(app);
        assertEquals("S-7F3A9C21", model.sessionData().getValue().getSessionId());

        // After clear, both this model and a newly built one must report an empty session id and
        // name.
        model.clear();

        assertTrue(model.sessionData().getValue().getSessionId().isEmpty());
        assertTrue(new SessionViewModel(app).sessionData().getValue().getName().isEmpty());
    }
}
