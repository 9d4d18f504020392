/*
 * Drives MenuRouter.openMenu with menu ids and checks the intent each one starts. It also checks
 * the password prompt that guards the settings ids when the app lock is on. open and click drain
 * the main looper, then take the next started intent from the shadow activity, which removes it
 * from the queue, so null means nothing new started. lock writes the lock preferences, prompt
 * fetches the newest dialog and types a password into it, and assertExit checks the restart at
 * MainActivity used to leave the app.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.HistoryMutasiActivity;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.SettingsActivity;
import com.quasarix.otoreport.SubKategoriActivity;
import com.quasarix.otoreport.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuRouterTest {
    private Activity act;
    private MenuRouter router;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(SubKategoriActivity.class).setup().get();
        // A router built without the third argument puts modejadwal "0" into the purchase intent.
        // The three-argument form with "1" passes "1", as the first test checks.
        router = new MenuRouter(act, null);
    }

    private Intent open(MenuRouter r, String id) {
        r.openMenu(id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    private Intent click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertExit(Intent intent) {
        assertOpens(MainActivity.class, intent);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY;
        // Masking with the three flags checks that all of them are set while letting the intent
        // carry other flags too.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(intent.getBooleanExtra("keluar", false));
    }

    private AlertDialog prompt(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        return dialog;
    }

    /**
     * commit writes synchronously, so openMenu reads the new values right away.
     */
    private void lock(boolean on, String password) {
        PreferenceManager.getDefaultSharedPreferences(act).edit()
                .putBoolean("gunakanapplock", on).putString("setpassword", password).commit();
    }

    @Test
    public void eachKindOfIdOpensItsScreenWithItsExtras() {
        Intent buy = open(router, "294350");
        assertOpens(SubKategoriActivity.class, buy);
        assertEquals("TAMBAHSALDO", buy.getStringExtra("grupkategori"));
        assertEquals("7", buy.getStringExtra("flowmenu"));
        assertEquals("0", buy.getStringExtra("modejadwal"));
        assertEquals("1", open(new MenuRouter(act, null, "1"), "294350").getStringExtra("modejadwal"));

        Intent history = open(router, "295430");
        assertOpens(HistoryMutasiActivity.class, history);
        assertEquals("tambahsaldo", history.getStringExtra("jenis"));

        Intent web = open(router, "435090");
        assertOpens(WebViewActivity.class, web);
        assertTrue(web.getStringExtra("target").startsWith("https://portal.example/kontenapp/"));
        assertEquals("1", web.getStringExtra("modekhusus"));

        Intent link = open(router, "296270");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://wa.me/"));

        Intent logout = open(router, "sidemenu1831");
        assertOpens(MainActivity.class, logout);
        assertTrue(logout.getBooleanExtra("logout", false));
        assertExit(open(router, "sidemenu1832"));

        // An id that matches nothing, and an empty id, start no activity.
        assertNull(open(router, "999999"));
        assertNull(open(router, ""));
    }

    @Test
    public void lockedSettingsOpenOnlyAfterTheRightPasswordWithRetries() {
        lock(true, "rahasia");
        // With the lock on and a password stored, the settings id starts nothing and shows the
        // prompt instead.
        assertNull(open(router, "11618"));
        AlertDialog first = prompt("salah");

        assertNull(click(first, AlertDialog.BUTTON_POSITIVE));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.password_is_incorrect), shadowOf(error).getMessage());

        // Negative on the error dialog brings up a fresh prompt rather than reopening the first
        // one.
        assertNull(click(error, AlertDialog.BUTTON_NEGATIVE));
        AlertDialog retry = prompt("rahasia");
        assertNotSame(first, retry);
        assertOpens(SettingsActivity.class, click(retry, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void cancelOnThePromptOrTheErrorDialogRestartsAtMainToExit() {
        lock(true, "rahasia");
        assertNull(open(router, "sidemenu1829"));
        // Cancelling the prompt does not stay on the current screen; it restarts at MainActivity
        // to exit.
        assertExit(click(prompt(""), AlertDialog.BUTTON_NEGATIVE));

        assertNull(open(router, "sidemenu1829"));
        assertNull(click(prompt("salah"), AlertDialog.BUTTON_POSITIVE));
        // After a wrong password, the error dialog's positive button also exits, unlike its
        // negative button, which retries.
        assertExit(click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void settingsOpenAtOnceWhenTheLockIsOffOrHasNoPassword() {
        lock(false, "rahasia");
        assertOpens(SettingsActivity.class, open(router, "11618"));
        // A null value removes the password key, so the lock flag alone does not gate settings.
        lock(true, null);
        assertOpens(SettingsActivity.class, open(router, "sidemenu1829"));
    }
}
