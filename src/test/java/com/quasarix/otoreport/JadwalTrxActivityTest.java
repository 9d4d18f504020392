package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import home.SessionViewModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JadwalTrxActivityTest {
    /**
     * A new server per test, stopped in stopServer, so data edited by one test never reaches the
     * next.
     */
    private StandInServer server;
    /**
     * Set by show and null until then; rows, row, click, popup and ids all read it.
     */
    private ListView list;

    @Before
    public void startServer() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsWithItsLayoutToolbarSheetAndMenuWithNoSession() {
        // Built without Fixture.login, so there is no session and the list is expected to stay
        // empty rather than load.
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        Toolbar toolbar = activity.findViewById(R.id.trx02_toolbar);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.oto_find_filter));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // The search item must carry an action view, the widget that later produces ACTION_SEARCH
        // intents.
        assertNotNull(toolbar.getMenu().findItem(R.id.searchbtn).getActionView());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listoto)).getCount());
    }

    // The list

    @Test
    public void listShowsTheServersMessageAndRows() throws Exception {
        JadwalTrxActivity activity = launch(new Intent());
        // The load is asynchronous, so this waits until the server's two default schedules are in
        // the list.
        rows(2);
        assertEquals("2 jadwal transaksi", text(activity.findViewById(R.id.welcomemsg)));
        assertEquals("Pulsa 10.000 ke 081200001111", text(row(0).findViewById(R.id.listatastext)));
        assertEquals("Sekali", text(row(1).findViewById(R.id.jenisjadwal)));
        assertEquals("2026-12-24 18:30", text(row(1).findViewById(R.id.waktujadwal)));
    }

    @Test
    public void showMoreLoadsTheNextPageIntoTheSameList() throws Exception {
        // 23 copies plus the two default schedules make 25; the first page shows 20 of them plus a
        // show-more row at position 20, hence 21 rows.
        addSchedules(23);
        launch(new Intent());
        rows(21);
        ListAdapter adapter = list.getAdapter();
        assertEquals("showmore", text(row(20).findViewById(R.id.listbawahtext)));
        // Clicking the show-more row fetches the remaining 5 schedules, so 20 + 5 = 25 rows and
        // the show-more row is gone.
        click(20);
        rows(25);
        // The same adapter shows the next page was appended to the existing list rather than
        // replacing it.
        assertSame(adapter, list.getAdapter());
        // Position 24 is the last of the 25 schedules, the copy with id "x22".
        assertEquals("x22", ids()[24]);
    }

    @Test
    public void refreshReloadsTheFirstPageAndPagingStillWorks() throws Exception {
        addSchedules(23);
        JadwalTrxActivity activity = launch(new Intent());
        rows(21);
        click(20);
        rows(25);
        // After a refresh the list must drop back to the first page of 21 rows, and show more must
        // again reach exactly 25 with no leftover show-more row.
        shadowOf(activity).clickMenuItem(R.id.refreshbtn);
        rows(21);
        click(20);
        rows(25);
        assertFalse(String.join(",", ids()).contains("showmore"));
    }

    @Test
    public void searchIntentListsOnlyMatchingDestinations() throws Exception {
        // Only the second default schedule's destination contains "55001", so exactly one row
        // should remain.
        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "55001"));
        rows(1);
        assertEquals("Token Listrik 20.000 ke 5500112233", text(row(0).findViewById(R.id.listatastext)));
    }

    @Test
    public void replyProfileIsSavedToTheSession() throws Exception {
        // The reply's profile carries this balance; the await covers the session save arriving
        // after the list shows.
        member().put("saldo", "2.000.000");
        JadwalTrxActivity activity = launch(new Intent());
        rows(2);
        SessionViewModel model = new ViewModelProvider(activity).get(SessionViewModel.class);
        Fixture.await(() -> "2.000.000".equals(model.sessionData().getValue().getBalance()));
    }

    // The row's options

    @Test
    public void popupFollowsStatusAndPauseAndResumeReachTheServer() throws Exception {
        launch(new Intent());
        rows(2);
        // Row 0 is running, so its popup offers jeda but not lanjutkan, and row 1 is paused, so
        // the reverse holds; edit, delete and copy show for both.
        PopupMenu running = popup(0);
        assertNull(running.getMenu().findItem(R.id.lanjutkan));
        for (int id : new int[]{R.id.ubah, R.id.hapus, R.id.copyotrx}) assertNotNull(running.getMenu().findItem(id));
        running.getMenu().performIdentifierAction(R.id.jeda, 0);
        alert("Jadwal transaksi dijeda.");
        // Pausing schedule 1 leaves its server status "1"; resuming schedule 2 below leaves "9".
        assertEquals("1", field("1", "status"));

        PopupMenu paused = popup(1);
        assertNull(paused.getMenu().findItem(R.id.jeda));
        for (int id : new int[]{R.id.ubah, R.id.hapus, R.id.copyotrx}) assertNotNull(paused.getMenu().findItem(id));
        paused.getMenu().performIdentifierAction(R.id.lanjutkan, 0);
        alert("Jadwal transaksi dilanjutkan.");
        assertEquals("9", field("2", "status"));
    }

    @Test
    public void deleteAsksThenRemovesItFromServerAndList() throws Exception {
        launch(new Intent());
        rows(2);
        popup(0).getMenu().performIdentifierAction(R.id.hapus, 0);
        // Delete first asks with the prompttrx text; until the positive button is pressed the
        // server's schedule 1 keeps status "9".
        AlertDialog ask = alert(getString(R.string.prompttrx));
        assertEquals("9", field("1", "status"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK on the result alert triggers the reload that leaves one row, whose id is
        // "2".
        alert("Jadwal transaksi dihapus.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows(1);
        // field returns null because schedule("1") finds no schedule with that id any more.
        assertNull(field("1", "id"));
        assertEquals("2", ids()[0]);
    }

    @Test
    public void editOpensTheFormFilledFromTheRowAndSavesTheChange() throws Exception {
        // Logging in first and then calling show keeps this edit to schedule 1 between login and
        // the first list load.
        Fixture.login(server, "");
        schedule("1").put("tanggal", "2026-12-21 12:30:00");
        show(new Intent());
        rows(2);
        popup(0).getMenu().performIdentifierAction(R.id.ubah, 0);
        AlertDialog form = form();
        // text joins the five views' texts with single spaces, so one string checks the provider,
        // code, product, label and destination filled from the row.
        assertEquals("Operator Satu S10 Pulsa 10.000 No. Handphone: 081200001111", text(form, R.id.providerText,
                R.id.code, R.id.productText, R.id.descNoTujuan, R.id.destination));
        // The row's time 12:30 fills the weekly start time, and the weekday spinner starts at
        // position 0.
        assertEquals("12:30", text(form, R.id.startTimeWeekly));
        assertEquals(0, ((Spinner) form.findViewById(R.id.dayOfWeekDropdown)).getSelectedItemPosition());
        // Position 2 is saved as "Setiap Rabu 12:30"; the schedule count stays 2 because an edit
        // replaces schedule 1 instead of adding one.
        select(form, R.id.dayOfWeekDropdown, 2);
        submit(form);
        alert("Jadwal transaksi tersimpan.");
        assertEquals("Setiap Rabu 12:30", field("1", "infowaktu"));
        assertEquals(2, server.data.getJSONArray("schedules").length());
    }

    @Test
    public void periodicAgainAfterOnceIsTheWeeklyThatItsTabShows() throws Exception {
        Fixture.login(server, "");
        // frekuensi "1" makes the row open as a one-off schedule.
        schedule("1").put("frekuensi", "1");
        show(new Intent());
        rows(2);
        popup(0).getMenu().performIdentifierAction(R.id.ubah, 0);
        AlertDialog form = form();
        // Switching to daily and back to periodic must bring back the weekly tab, and submitting
        // it saves frekuensi "2" with the weekly default text.
        form.findViewById(R.id.dailyModeRadio).performClick();
        form.findViewById(R.id.periodicRadio).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.weeklyModeTab).getVisibility());
        submit(form);
        alert("Jadwal transaksi tersimpan.");
        assertEquals("2 Setiap Senin 09:00", field("1", "frekuensi") + " " + field("1", "infowaktu"));
    }

    @Test
    public void copyAndLongPressPutTheRowOnTheClipboard() throws Exception {
        JadwalTrxActivity activity = launch(new Intent());
        rows(2);
        // The copy action and a long press on a row both put the row's title on the clipboard and
        // toast it with " disalin" appended.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        popup(0).getMenu().performIdentifierAction(R.id.copyotrx, 0);
        assertEquals("Pulsa 10.000 ke 081200001111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pulsa 10.000 ke 081200001111 disalin", ShadowToast.getTextOfLatestToast());
        assertTrue(row(1).performLongClick());
        assertEquals("Token Listrik 20.000 ke 5500112233", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Token Listrik 20.000 ke 5500112233 disalin", ShadowToast.getTextOfLatestToast());
    }

    // A new schedule

    @Test
    public void extrasOpenTheFormAndOnceIsSubmittedThenOkReloads() throws Exception {
        // The product extras make the activity open the new-schedule form straight away, filled
        // from those extras.
        launch(product("S25"));
        rows(2);
        AlertDialog form = form();
        assertEquals("Operator Satu S25 Pulsa 25.000 No. HP: 081299990000 Jumlah 2 HP Pembeli 081377778888",
                text(form, R.id.providerText, R.id.code, R.id.productText, R.id.descNoTujuan, R.id.destination,
                        R.id.noQty, R.id.qtyText, R.id.noEndUser, R.id.endUserText));
        // Next year's 15 January keeps the chosen date after the day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        form.findViewById(R.id.startDateTxt).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.startTimeTxt).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        submit(form);
        alert("Jadwal transaksi tersimpan.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list reloads to 3 rows and the form is closed once the result alert's OK is pressed.
        rows(3);
        assertFalse(form.isShowing());
        JSONObject saved = schedule("3");
        // One joined string checks that each extra and the picked date and time reached the saved
        // schedule, with seconds fixed at 00.
        assertEquals("1 " + year + "-01-15 07:05:00 S25 081299990000 2 081377778888 No. HP: Jumlah HP Pembeli",
                String.join(" ", saved.getString("jenis"), saved.getString("tanggal"), saved.getString("kodeproduk"),
                        saved.getString("tujuan"), saved.getString("qty"), saved.getString("enduser"),
                        saved.getString("descnotujuan"), saved.getString("textqty"), saved.getString("textnoenduser")));
    }

    @Test
    public void outputExtraFillsTheProductAndWeeklyUsesTheWeekday() throws Exception {
        // The output extra lists two products; the id extra "D5" picks the second, so its provider
        // and name fill the form.
        launch(new Intent().putExtra("id", "D5").putExtra("tujuan", "081255556666").putExtra("output",
                "{\"0101\":[{\"kode\":\"S10\",\"bnama\":\"Operator Satu\",\"nama\":\"Pulsa 10.000\"},"
                        + "{\"kode\":\"D5\",\"bnama\":\"Operator Dua\",\"nama\":\"Paket Data 5 GB\"}]}"));
        rows(2);
        AlertDialog form = form();
        assertEquals("Operator Dua D5 Paket Data 5 GB", text(form, R.id.providerText, R.id.code, R.id.productText));
        form.findViewById(R.id.periodicRadio).performClick();
        // Tab 1 is the weekly tab; weekday position 4 is saved as hari "5" and the text "Setiap
        // Jumat", with jenis and frekuensi both "2".
        tab(form, 1);
        select(form, R.id.dayOfWeekDropdown, 4);
        submit(form);
        alert("Jadwal transaksi tersimpan.");
        assertTrue(field("3", "infowaktu").startsWith("Setiap Jumat "));
        assertEquals("2 2 5 081255556666", String.join(" ", field("3", "jenis"), field("3", "frekuensi"),
                field("3", "hari"), field("3", "tujuan")));
    }

    @Test
    public void monthlyTabUsesTheDateSpinner() throws Exception {
        launch(product("S25"));
        rows(2);
        AlertDialog form = form();
        form.findViewById(R.id.periodicRadio).performClick();
        // Tab 2 shows the monthly tab and hides the weekly one, and monthDropdown position 14 is
        // saved as day 15 with jenistxt "Bulanan".
        tab(form, 2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.monthlyModeTab).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.weeklyModeTab).getVisibility());
        select(form, R.id.monthDropdown, 14);
        submit(form);
        alert("Jadwal transaksi tersimpan.");
        assertTrue(field("3", "infowaktu").startsWith("Setiap tanggal 15 "));
        assertEquals("Bulanan", field("3", "jenistxt"));
    }

    @Test
    public void refusedSubmitShowsTheReasonAndTheFormStays() throws Exception {
        // The server refuses the unknown code X99; its reason is shown, the form stays open and no
        // third schedule is stored.
        launch(product("X99"));
        rows(2);
        AlertDialog form = form();
        submit(form);
        alert("Produk tidak dikenal.");
        assertTrue(form.isShowing());
        assertEquals(2, server.data.getJSONArray("schedules").length());
    }

    @Test
    public void emptyFormShowsTheToast() throws Exception {
        // A product with an empty code, provider and name leaves the form empty, so submitting
        // only toasts ototrxemptyform.
        launch(new Intent().putExtra("output", "{\"0101\":[{\"kode\":\"\",\"bnama\":\"\",\"nama\":\"\"}]}"));
        rows(2);
        submit(form());
        assertEquals(getString(R.string.ototrxemptyform), ShadowToast.getTextOfLatestToast());
        // nextId still at 3 shows the server created no schedule.
        assertEquals(3, server.data.getInt("nextId"));
    }

    // Product shortcuts

    @Test
    public void shortcutOpensItsProductInScheduleMode() {
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();
        // The shortcut starts SubKategoriActivity with modejadwal "1", the schedule mode.
        activity.findViewById(R.id.lay_menu_294350).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubKategoriActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("modejadwal"));
    }

    @Test
    public void shortcutsInTheAccessCodesAreHidden() throws Exception {
        // The login's access codes list two shortcut ids; those two are hidden and a shortcut
        // outside the list stays visible.
        Fixture.login(server, "294350|11598");
        Activity activity = show(new Intent());
        rows(2);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_menu_294350).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_menu_11598).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_menu_294361).getVisibility());
    }

    // Pushed alerts

    @Test
    public void alertShowsWhileResumedAndSuccessOffersTheReceipt() {
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();
        // An alert without idtrx has no visible negative button, while one with idtrx offers it
        // and the button opens StrukTransaksi with kodedata set to the idtrx.
        broadcast(activity, "judul", "Info", "pesan", "Gangguan sementara");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gangguan sementara", shadowOf(info).getMessage());
        assertFalse(info.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        broadcast(activity, "judul", "Transaksi", "pesan", "Pulsa 10.000 sukses", "idtrx", "8812");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StrukTransaksi.class.getName(), next.getComponent().getClassName());
        assertEquals("8812", next.getStringExtra("kodedata"));
    }

    @Test
    public void imageAlertOpensItsLinkInTheAppOrTheBrowser() {
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();
        String link = "https://portal.example/promo";
        // Target "1" opens the link in WebViewActivity and target "2" in a browser view intent;
        // both the image and the OK button open it, hence two started intents per target.
        for (String target : new String[]{"1", "2"}) {
            broadcast(activity, "judul", "Promo", "pesan", "Diskon", "gbc", setting() + "images/slider/promo1.png",
                    "lbc", link, "trgbc", target, "tb1", "Lihat");
            Dialog promo = ShadowDialog.getLatestDialog();
            assertEquals("Promo Diskon", text(promo, R.id.dialog_text, R.id.dialog_message));
            promo.findViewById(R.id.image).performClick();
            promo.findViewById(R.id.okButton).performClick();
            for (int i = 0; i < 2; i++) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (target.equals("1")) {
                    assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(link, next.getStringExtra("target"));
                } else {
                    assertEquals(Intent.ACTION_VIEW, next.getAction());
                    assertEquals(link, next.getDataString());
                }
            }
        }
    }

    @Test
    public void alertsSwitchedOffShowNothing() {
        // With pesanalertaktif false the same broadcast must open no dialog at all.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pesanalertaktif", false).commit();
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();
        broadcast(activity, "judul", "Info", "pesan", "Gangguan sementara");
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Leaving and the filter sheet

    @Test
    public void backOrUpWithBackMainStartsMainActivity() {
        // Without the back extra, back just finishes the activity; with back "main" both back and
        // the toolbar's up button start MainActivity.
        JadwalTrxActivity plain = Robolectric.buildActivity(JadwalTrxActivity.class).setup().get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class,
                new Intent().putExtra("back", "main")).setup().get();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Toolbar toolbar = activity.findViewById(R.id.trx02_toolbar);
        // The up button is the toolbar child that is an ImageButton, so every such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterExpandsTheSheetAndShowFindOrBackCollapsesIt() {
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class,
                new Intent().putExtra("back", "main")).setup().get();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.oto_find_filter));
        // Each state change of the sheet is posted, so idle runs before each check.
        shadowOf(activity).clickMenuItem(R.id.filterbtn);
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        activity.findViewById(R.id.showFindBtn).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        shadowOf(activity).clickMenuItem(R.id.filterbtn);
        idle();
        // With the sheet expanded, back collapses it instead of leaving, so no MainActivity starts
        // even though back is "main".
        activity.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Other replies

    @Test
    public void emptyReplyShowsNoResultAndNoRowsEvenAfterShowMore() throws Exception {
        // After paging to 25 rows the server's schedules are emptied; the refresh must show
        // noresult and leave no rows from the earlier pages.
        addSchedules(23);
        JadwalTrxActivity activity = launch(new Intent());
        rows(21);
        click(20);
        rows(25);
        server.data.put("schedules", new JSONArray());
        shadowOf(activity).clickMenuItem(R.id.refreshbtn);
        Fixture.await(() -> getString(R.string.noresult).equals(text(activity.findViewById(R.id.welcomemsg))));
        assertEquals(0, list.getCount());
    }

    @Test
    public void wrongPinShowsTheServersReason() throws Exception {
        Fixture.login(server, "");
        // Changing the member's pin on the server after login makes the pause request be refused
        // with the server's reason, and the status stays "9".
        member().put("pin", "654321");
        show(new Intent());
        rows(2);
        popup(0).getMenu().performIdentifierAction(R.id.jeda, 0);
        alert("PIN salah.");
        assertEquals("9", field("1", "status"));
    }

    @Test
    public void unknownSessionShowsTheLogoutDialogThatLogsOut() throws Exception {
        Fixture.login(server, "");
        // A session id the server no longer matches brings the logout dialog; its positive button
        // starts MainActivity with logout true.
        member().put("sessionid", "S-ENDED");
        Activity activity = show(new Intent());
        press(alert("Sesi Anda tidak dikenal, silakan masuk kembali."), AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void oldVersionShowsTheUpdateDialog() throws Exception {
        // A minimum version above the app's brings the update dialog; its positive button opens
        // the package's store page.
        server.data.put("minVersion", "99.0.0");
        Activity activity = launch(new Intent());
        AlertDialog update = alert("Silakan perbarui aplikasi ke versi terbaru.");
        assertEquals("Versi Baru", shadowOf(update).getTitle());
        press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quasarix.otoreport", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void listRepliesOfAnotherStatusOrMissingAFieldCloseTheLoading() throws Exception {
        // Fixture.answer serves whatever the supplier returns, and the AtomicReference lets the
        // test change the reply between requests.
        AtomicReference<String> reply = new AtomicReference<>(Fixture.errorReply("05"));
        HttpServer other = Fixture.answer(reply::get);
        try {
            JadwalTrxActivity activity = launch(new Intent());
            loadingCloses();
            // A status "00" reply that lacks the list's fields must also close the loading dialog.
            reply.set(new JSONObject().put("0001", "00").put("saldo", "5").toString());
            shadowOf(activity).clickMenuItem(R.id.refreshbtn);
            loadingCloses();
        } finally {
            // Stopped in finally so a failed assertion still frees the extra server.
            other.stop(0);
        }
    }

    @Test
    public void submitAndActionRepliesThatNoBranchAnswersCloseTheLoading() throws Exception {
        launch(product("S25"));
        rows(2);
        AlertDialog form = form();
        // Each reply is a copy of the member data with a status and fields that no handling branch
        // expects; every one must still close the loading dialog.
        AtomicReference<String> reply = new AtomicReference<>(new JSONObject(member().toString()).put("0001", "02").toString());
        HttpServer other = Fixture.answer(reply::get);
        try {
            submit(form);
            loadingCloses();
            reply.set(new JSONObject(member().toString()).put("0001", "00").put("0101", "?").put("1001", "?").toString());
            submit(form);
            loadingCloses();
            reply.set(Fixture.errorReply("05"));
            popup(0).getMenu().performIdentifierAction(R.id.jeda, 0);
            loadingCloses();
        } finally {
            other.stop(0);
        }
    }

    // Helpers

    private JadwalTrxActivity launch(Intent intent) throws Exception {
        Fixture.login(server, "");
        return show(intent);
    }

    private JadwalTrxActivity show(Intent intent) {
        // setup runs the whole start lifecycle, so the list load has already been requested when
        // this returns.
        JadwalTrxActivity activity = Robolectric.buildActivity(JadwalTrxActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listoto);
        return activity;
    }

    /**
     * Waits until the list holds exactly count rows, so it also checks that no extra rows arrive.
     */
    private void rows(int count) throws InterruptedException {
        Fixture.await(() -> list.getCount() == count);
    }

    private View row(int position) {
        // populateItems lays out the adapter's items as the list's children so
        // getChildAt(position) returns the row at that position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private void click(int position) {
        // The position doubles as the item id.
        list.performItemClick(row(position), position, position);
    }

    private PopupMenu popup(int position) {
        // Clicking a schedule row opens its options popup, which Robolectric records as the latest
        // popup menu.
        click(position);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private String[] ids() {
        String[] ids = new String[list.getCount()];
        // Reads each row's listbawahtext; for the show-more row this is "showmore".
        for (int i = 0; i < ids.length; i++) ids[i] = text(row(i).findViewById(R.id.listbawahtext));
        return ids;
    }

    private void addSchedules(int count) throws Exception {
        JSONArray schedules = server.data.getJSONArray("schedules");
        // Each copy goes through toString so it is a separate object; ids run "x0" to "x" + (count
        // - 1).
        for (int i = 0; i < count; i++) schedules.put(new JSONObject(schedules.getJSONObject(0).toString()).put("id", "x" + i));
    }

    private JSONObject member() throws Exception {
        return server.data.getJSONArray("members").getJSONObject(0);
    }

    private JSONObject schedule(String id) {
        // Returns the live object in server.data, so tests can both read and edit it; null when no
        // id matches.
        JSONArray schedules = server.data.optJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            if (schedules.optJSONObject(i).optString("id").equals(id)) return schedules.optJSONObject(i);
        }
        return null;
    }

    private String field(String id, String key) {
        JSONObject schedule = schedule(id);
        // null when the schedule is gone, otherwise optString gives an empty string for a missing
        // key.
        return schedule == null ? null : schedule.optString(key);
    }

    private static Intent product(String code) {
        // Only the product code varies; the other extras are fixed values that later assertions
        // compare against.
        return new Intent().putExtra("id", code).putExtra("tujuan", "081299990000").putExtra("namaproduk", "Pulsa 25.000")
                .putExtra("namaprovider", "Operator Satu").putExtra("qty", "2").putExtra("enduser", "081377778888")
                .putExtra("descnotujuan", "No. HP:").putExtra("titleqty", "Jumlah").putExtra("titlenoenduser", "HP Pembeli");
    }

    /** The schedule form that is showing. */
    private static AlertDialog form() {
        // The form is the showing dialog with a submitBtn, so confirm and result alerts shown over
        // it are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.submitBtn) != null) return (AlertDialog) dialog;
        }
        throw new AssertionError("no form");
    }

    private static void tab(AlertDialog form, int position) {
        RecyclerView tabs = form.findViewById(R.id.tabFrequency);
        // The first idle lets the RecyclerView lay out its tabs, and the second runs the tab
        // change posted by the click.
        idle();
        tabs.getChildAt(position).performClick();
        idle();
    }

    /** Picks a spinner entry once the form is laid out, as a tap would. */
    private static void select(AlertDialog form, int spinner, int position) {
        // Without layout the spinner's selection could be reset once the form is drawn.
        idle();
        ((Spinner) form.findViewById(spinner)).setSelection(position);
    }

    /** Taps the form's submit and the confirm dialog's Yes. */
    private static void submit(AlertDialog form) throws InterruptedException {
        idle();
        form.findViewById(R.id.submitBtn).performClick();
        // The confirm prompt uses the prompttrx text, which the delete test also asserts.
        press(alert(getString(R.string.prompttrx)), AlertDialog.BUTTON_POSITIVE);
    }

    /** Waits for the latest alert dialog to show message. */
    private static AlertDialog alert(String message) throws InterruptedException {
        // String.valueOf turns a null message into "null", so an alert without a message never
        // matches.
        Fixture.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the loading dialog, the latest alert, to close. */
    private static void loadingCloses() throws InterruptedException {
        // The dialog is captured now, so this must be called while the loading dialog is the
        // latest alert.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        Fixture.await(() -> !loading.isShowing());
    }

    private static void press(AlertDialog dialog, int button) {
        // idle runs whatever the button click posted before the next assertion.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void broadcast(Activity activity, String... extras) {
        // The action is the package name plus ".updsts" with act "alert", the broadcast the
        // activity is expected to listen for.
        Intent intent = new Intent(activity.getPackageName() + ".updsts").putExtra("act", "alert");
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        activity.sendBroadcast(intent);
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Dialog dialog, int... ids) {
        StringBuilder texts = new StringBuilder();
        // Texts are joined with single spaces, with none before the first.
        for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(text(dialog.findViewById(id)));
        return texts.toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String setting() {
        // The image extra in imageAlertOpensItsLinkInTheAppOrTheBrowser is built on this server
        // address.
        return com.quasarix.otoreport.library.setting.serverUrl;
    }

    private static void idle() {
        // Runs every task pending on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
