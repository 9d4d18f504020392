/*
 * Lists the user's scheduled transactions fetched from the server, and lets the user open a form
 * to create or edit a schedule, or send an action code for a listed row. Each server call is a
 * Callable (ListRequest, SubmitRequest, ActionRequest) that ApiRequest runs while a non-cancelable
 * loading dialog is up. The matching handler reads the JSON reply, saves returned account values
 * through SessionViewModel and picks a dialog on the UI thread. List replies reach onResult
 * through resultListener, which fills transactionItems and may append a show-more row. The form
 * writes its choices into activity fields that SubmitRequest reads later, so a submit depends on
 * the form having been built first. The first list load waits for the session observer, and a
 * broadcast receiver registered in onResume turns incoming alert broadcasts into dialogs.
 */
package com.quasarix.otoreport;

import app.home.MenuRouter;
import home.ResultListener;
import home.SessionViewModel;
import home.TransactionAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiRequest;
import com.quasarix.otoreport.library.ApiSigner;
import com.quasarix.otoreport.library.CategoryItem;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.HomeData;
import com.quasarix.otoreport.library.MessageDecoder;
import com.quasarix.otoreport.library.setting;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zendesk.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalTrxActivity extends AppCompatActivity implements ResultListener, AdapterView.OnItemSelectedListener {

    /**
     * Routes the menu tiles to product screens. It is built in onCreate with the session object
     * held at that moment, which is before the session observer has delivered anything, and with
     * "1" as its third argument.
     */
    MenuRouter productLauncher;
    /**
     * One CategoryItem per menu tile, filled in onCreate in tile order and walked once there to
     * hide every tile whose code appears in accessCodes.
     */
    private ArrayList menuItems;

    /**
     * Rows under "0101" of the JSON passed in the "output" extra; onCreate scans them for a row
     * whose "kode" matches productCode.
     */
    private JSONArray resultArray;

    /**
     * The application object cast to GlobalVariables. The activity registers itself with it in
     * onCreate and again in every onResume, and the back and logout paths set its logged-out flag.
     */
    GlobalVariables globals;
    /**
     * Adapter over transactionItems. The list and its adapter are replaced together whenever
     * onResult starts a fresh list, so a change that replaces one of them must replace the other
     * as well.
     */
    TransactionAdapter listAdapter;
    /**
     * Rows shown in the list, each a HashMap keyed by the names onResult uses. Click handlers
     * index it by list position, so its order must match what the ListView shows.
     */
    ArrayList transactionItems;
    private SessionViewModel viewModel;
    /**
     * The schedule form currently on screen. Each call to showTransactionForm replaces it; it
     * stays null until the first form is built, which is why reloadAfterAction checks it before
     * dismissing.
     */
    private AlertDialog formDialog;
    /**
     * Non-null only between onResume and the next onPause or onStop. Both of those clear it after
     * unregistering, so the second of them finds null and skips unregistering.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Read from the "pesanalertaktif" preference with true as default; when false the receiver
     * ignores every alert broadcast.
     */
    boolean alertEnabled;
    /**
     * Built once in onCreate and shared by every form instance; the spinners index them from 0,
     * while weekday and dayOfMonth count from 1.
     */
    ArrayAdapter dayAdapter, dateAdapter;
    /**
     * All three use Locale.US. displayDateFormat and timeFormat write startDate and startTime;
     * serverDateFormat parses a row's "tanggal" when an existing schedule is edited.
     */
    SimpleDateFormat displayDateFormat, serverDateFormat, timeFormat;
    /**
     * Reassigned each time a form is built, so a picked date lands in the date field of the newest
     * form.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Frequency tabs of the current form; replaced by each showTransactionForm call.
     */
    private TabAdapter tabAdapter;

    /**
     * Filter sheet behaviour; its callback in onCreate keeps sheetExpanded in step with the sheet
     * state.
     */
    private BottomSheetBehavior bottomSheet;

    /**
     * Value of "0110" from the last list reply. At 20 or less, onResult starts a new list and
     * attaches the adapter; above 20 it appends to the existing list.
     */
    int totalCount = 0;
    /**
     * Set to 0 when a list is reset and to totalCount once the show-more row is used.
     */
    int shownCount = 0;
    String label = "";
    /**
     * Becomes "main" when the launching intent carries back=main; onBackPressed then marks the
     * user logged out and starts MainActivity instead of finishing normally.
     */
    String origin = "";
    /**
     * Starts as an empty HomeData and is replaced by every value the session observer delivers.
     * The request callables read it when they run, not when they are created.
     */
    HomeData session = new HomeData();
    /**
     * Makes the observer trigger only one initial load, although the session LiveData may emit
     * many times.
     */
    boolean searchHandled = false;

    ListView listView;

    /**
     * Set to this activity in onCreate; finishWithResult calls it, so a list reply that arrived
     * before onCreate finished would meet null.
     */
    public ResultListener resultListener = null;

    /**
     * Daily, weekly and monthly labels in that order; tab position p stands for frequencyType p+1.
     */
    private ArrayList tabTitles = new ArrayList();

    /**
     * Form state read by SubmitRequest. scheduleType is "1" or "2", frequencyType "1" to "3",
     * weekday "1" to "7" with Monday as 1, dayOfMonth "1" to "28". editMode and editId are set by
     * showTransactionForm, and the row actions also write editId.
     */
    private String scheduleType = "1", startDate = "", frequencyType = "2", startTime = "", weekday = "", dayOfMonth = "", editMode = "", editId = "";
    private String productName = "";
    private String providerName = "";
    /**
     * Created with the current time and shared by the date picker, the default start date and
     * time, and the default weekday and day of month. onDateSet moves it, so defaults computed
     * after a pick start from the picked date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * True while the filter sheet is expanded; back presses and root touches collapse the sheet
     * instead of doing their usual work.
     */
    boolean sheetExpanded = false;

    /**
     * Parsed "output" extra from the launching intent, kept only for the lookup done in onCreate.
     */
    private JSONObject outputJson;

    /**
     * Codes of menu tiles to hide, taken from the session; onCreate wraps the string in "|"
     * characters before each lookup.
     */
    private String accessCodes = "";
    /**
     * The product fields below come from intent extras in onCreate or from a listed row through
     * showTransactionForm. SubmitRequest encrypts each non-empty one and sends "" for an empty
     * one.
     */
    private String productCode = "";
    private String destinationNumber = "";
    private String endUser = "";
    private String quantity = "";
    private String descriptionText = "";
    private String titleNoEndUser = "";
    private String titleQty = "";

    setting settings;

    /**
     * Written by ListRequest.call from its argument list and handed to onResult through
     * finishWithResult, so they describe the request whose reply is being shown.
     */
    String filterTarget, filterCategory, filterDate;

    /**
     * Static, so it is shared by every instance of this activity. SubmitRequest and ActionRequest
     * store their latest reply here before returning it.
     */
    static JSONObject lastResponse;

    /**
     * Transaction list fetcher.
     */
    class ListRequest implements Callable<JSONObject> {

        /**
         * Four Strings in the order loadTransactions adds them: page index, target filter,
         * category filter and date filter. call() casts each by position, so a list in another
         * order or with fewer entries breaks the call.
         */
        private ArrayList requestArgs;

        public ListRequest(ArrayList targetFilterArgs) {
            this.requestArgs = targetFilterArgs;
        }

        /**
         * Runs on whatever thread ApiRequest uses. It reads the current session id and the stored
         * "regID" preference, copies the three filters into the activity's filter fields for
         * finishWithResult, gathers cell data when allowed, and sends everything through ApiClient
         * with the "jdwl" argument in the order the request method takes them.
         */
        @Override
        public JSONObject call() {
            // Build and send the request to the server
            String sessionId = session.getSessionId();
            ApiClient api = new ApiClient();
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);
            filterTarget = (String) requestArgs.get(1);
            filterCategory = (String) requestArgs.get(2);
            filterDate = (String) requestArgs.get(3);
            String cellIdStr = "", lacStr = "",
                    mccStr = "", mncStr = "";
            int cellId = 0, lac = 0;
            // Cell data is read only when both location and phone-state permissions are granted;
            // otherwise cellId and lac stay 0, the MCC and MNC strings stay empty, and the request
            // still carries "0" for both numbers.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            ) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int phonetype = telephonyManager.getPhoneType();
                // Only the GSM phone type is handled; any other type leaves the cell values at
                // their defaults.
                switch (phonetype) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        String networkOperator = telephonyManager.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                            if(location!=null) {
                                cellId = location.getCid();
                                // Keeps the low 16 bits, so a returned -1 becomes 65535 rather
                                // than a negative number.
                                lac = location.getLac() & 0xffff;
                                // The operator string is split after three characters, for example
                                // "12345" gives "123" and "45"; a string shorter than three leaves
                                // both strings empty.
                                if (networkOperator.length() >= 3) {
                                    mccStr = networkOperator.substring(0, 3);
                                    mncStr = networkOperator.substring(3);
                                }
                            }
                        }
                        break;
                }
            }
            // Converted even when still 0, so the request never carries an empty cell id or area
            // code.
            cellIdStr = Integer.toString(cellId);
            lacStr = Integer.toString(lac);
            String type = (String) requestArgs.get(0);
            return api.request(sessionId, regId, "jdwl", type, filterTarget, filterCategory, filterDate, cellIdStr, lacStr, mccStr, mncStr);

        }
    }


    private void onItemClick(String target, String category, String date, AdapterView<?> adapterView, View view, int i, long l) {
        ArrayList listItems = this.transactionItems;
        // The tapped row's type is read from the text of its listbawahtext view; the text
        // "showmore" marks the row onResult appends when more entries remain.
        String rowId = ((TextView) view.findViewById(R.id.listbawahtext)).getText().toString();
        HashMap message = (HashMap) listItems.get(i);
        if (rowId.equals("showmore")) {
            // Requests the next page with totalCount as the index and the filters captured when
            // onResult set this listener, so paging keeps the current filter.
            this.loadTransactions(Integer.toString(totalCount), target, category, date);
            // Removes the placeholder before the reply arrives. With shownCount 0 and totalCount
            // 40 the row at i is removed and shownCount becomes 40; when the two already match,
            // the list is left as it is.
            if (this.shownCount != this.totalCount) {
                this.transactionItems.remove(i);
            }
            this.shownCount = this.totalCount;
            // Redraws right away, so the removal shows while the next page is still loading.
            listAdapter.notifyDataSetChanged();
        } else {
            TextView anchorView = view.findViewById(R.id.tvOptions);
            PopupMenu popup = new PopupMenu(this.getApplicationContext(), anchorView);
            // Row status picks the popup layout: "9" and "1" each have their own menu, and every
            // other status uses the general one.
            if (((String) message.get("status")).equals("9")) {
                popup.getMenuInflater().inflate(R.menu.popup_menu_running, popup.getMenu());
            } else if (((String) message.get("status")).equals("1")) {
                popup.getMenuInflater().inflate(R.menu.popup_menu_pause, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            }
            popup.show();
            // The listener is attached after show() and keeps the list that was current at tap
            // time, so a reply that replaces transactionItems does not change which row the popup
            // acts on.
            popup.setOnMenuItemClickListener((item) -> onPopupItemClick(listItems, i, item));
        }
    }

    /**
     * Handles a popup choice for row i. Delete asks for confirmation first; the two other action
     * items send "N" or "A" at once; edit reopens the form with the row's values; copy puts the
     * row's text on the clipboard. Every branch stores the row id in editId before any request,
     * because SubmitRequest reads editId later.
     */
    private boolean onPopupItemClick(ArrayList listItems, int i, MenuItem item) {
        String idJadwal;
        HashMap message = (HashMap) listItems.get(i);
        switch (item.getItemId()) {
            case R.id.hapus:

                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle(R.string.prompttitle);
                dlg.setMessage(R.string.prompttrx);
                // The delete request is sent only from the confirmation's positive button; the
                // negative button only closes the dialog.
                dlg.setPositiveButton(R.string.yesbutton, (dialog, which) -> deleteItem(message, dialog, which));
                dlg.setNegativeButton(R.string.nobutton, (dialog, which) -> dismissDeleteDialog(dialog, which));
                dlg.show();
                return true;
            case R.id.lanjutkan:
                idJadwal = (String) message.get("iddata");
                this.editId = idJadwal;
                this.sendActionRequest("N", idJadwal);
                return true;
            case R.id.jeda:
                idJadwal = (String) message.get("iddata");
                this.editId = idJadwal;
                this.sendActionRequest("A", idJadwal);
                return true;
            case R.id.ubah:
                // Passes the row's values in the order showTransactionForm declares them. A
                // non-empty "jenis" makes the form open in edit mode for this row id.
                this.showTransactionForm((String) message.get("iddata"), (String) message.get("kodeproduk"),
                        (String) message.get("namaprovider"), (String) message.get("namaproduk"),
                        (String) message.get("tujuan"), (String) message.get("qty"), (String) message.get("enduser"),
                        (String) message.get("descnotujuan"), (String) message.get("textqty"),
                        (String) message.get("textnoenduser"), (String) message.get("jenis"),
                        (String) message.get("frekuensi"), (String) message.get("tanggal"),
                        (String) message.get("tgl"), (String) message.get("hari"));
                return true;
            case R.id.copyotrx:
                // "pesancp" holds the row's "infotujuan" text, as filled by onResult.
                String idTransaksi = (String) message.get("pesancp");
                ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("dikopi", idTransaksi);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(this.getApplicationContext(), idTransaksi + " " + this.getApplicationContext().getString(R.string.ototrxcopied), Toast.LENGTH_SHORT).show();
                return true;
            // Unknown ids also return true, so the popup treats every click as handled.
            default:
                return true;
        }
    }

    private void openProduct294350(View view) {
        // Each openProduct method hands its tile's code to MenuRouter.openMenu; onCreate attaches
        // one of them to each tile.
        this.productLauncher.openMenu("294350");
    }


    /**
     * Closes the delete confirmation without sending anything.
     */
    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openProduct294361(View view) {
        this.productLauncher.openMenu("294361");
    }

    private void openProduct294362(View view) {
        this.productLauncher.openMenu("294362");
    }

    private void openProduct294389(View view) {
        this.productLauncher.openMenu("294389");
    }

    private static void dismissReplyDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openProduct29152(View view) {
        productLauncher.openMenu("29152");
    }

    /**
     * Reached from the last fallback of handleSubmitResponse; the loading dialog is dismissed
     * before the error dialog is built so both are never on screen together.
     */
    private void showFailureDialog(AlertDialog progress, String message) {
        progress.dismiss();
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.errortitle);
        dlg.setMessage(message);
        dlg.setPositiveButton("OK", (dialog, which) -> {
            dismissReplyDialog(dialog, which);
        });
        dlg.show();
    }

    /**
     * Shows the loading dialog built in sendActionRequest; it is called through runOnUiThread
     * there.
     */
    private static void showLoadingFromAction(AlertDialog progress) {
        progress.show();
    }

    private void openProduct11598(View view) {
        this.productLauncher.openMenu("11598");
    }

    /**
     * Runs from the OK button of an action result. For "D" it also closes any open form, then
     * reloads the first page with no filters, which clears any search or filter that was active.
     */
    private void reloadAfterAction(String action, DialogInterface dialog, int which) {
        dialog.cancel();
        if (action.equals("D")) {
            if (formDialog != null) formDialog.dismiss();
        }
        this.loadTransactions("0", "", "", "");
    }

    private void openProduct107801(View view) {
        productLauncher.openMenu("107801");
    }

    /**
     * The title is the decrypted "1001" value and the message the decrypted "0101" value, as
     * handleActionResponse passes them; the action code is passed along so OK knows whether to
     * close the form.
     */
    private void showResultDialog(AlertDialog progress, String title, String message, String action) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", (dialog, which) -> reloadAfterAction(action, dialog, which)).show();
    }

    private void openProduct11599(View view) {
        this.productLauncher.openMenu("11599");
    }

    private static void dismissInfoDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openProduct11600(View view) {
        this.productLauncher.openMenu("11600");
    }

    /**
     * Shown for action replies with code "01"; closing it leaves the list as it is.
     */
    private void showInfoDialog(AlertDialog progress, String message) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.errortitle).setMessage(message).setPositiveButton("OK", (dialog, which) -> dismissInfoDialog(dialog, which)).show();
    }

    private void openProduct107809(View view) {
        this.productLauncher.openMenu("107809");
    }

    /**
     * Opens this app's own store listing by package name; when no installed app handles the store
     * URI, startActivity throws ActivityNotFoundException and the same listing opens as a web URL
     * instead.
     */
    private void openStoreFromAlert(DialogInterface dialog, int which) {
        dialog.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void openProduct117863(View view) {
        this.productLauncher.openMenu("117863");
    }

    /**
     * Used when an action reply carries "0101" to "0103" without a balance; all three texts come
     * decrypted from the reply, and the button leads to the store listing.
     */
    private void showAlertDialog(AlertDialog progress, String title, String message, String updlabel) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(updlabel, (dialog, which) -> openStoreFromAlert(dialog, which)).show();
    }

    private void openProduct108367(View view) {
        this.productLauncher.openMenu("108367");
    }


    /**
     * Tab callback of the form. Positions 0, 1 and 2 set frequencyType to "1", "2" and "3" and
     * show the matching panel of the three passed in; any other position only moves the adapter's
     * selection and leaves frequencyType alone.
     */
    private void onTabSelected(LinearLayout dailyMode, LinearLayout weeklyMode, LinearLayout monthlyMode, int pos, String label, View view) {
        tabAdapter.setSelected(pos);
        tabAdapter.refresh();
        if (pos == 0) {
            frequencyType = "1"; // daily
            dailyMode.setVisibility(View.VISIBLE);
            weeklyMode.setVisibility(View.GONE);
            monthlyMode.setVisibility(View.GONE);
        } else if (pos == 1) {
            frequencyType = "2"; // weekly
            dailyMode.setVisibility(View.GONE);
            weeklyMode.setVisibility(View.VISIBLE);
            monthlyMode.setVisibility(View.GONE);
        } else if (pos == 2) {
            frequencyType = "3"; // monthly
            dailyMode.setVisibility(View.GONE);
            weeklyMode.setVisibility(View.GONE);
            monthlyMode.setVisibility(View.VISIBLE);
        }
    }


    private void openProduct146040(View view) {
        this.productLauncher.openMenu("146040");
    }

    /**
     * DatePicker months count from 0, the same as Calendar, so month passes through unchanged. The
     * shared calendar is moved to the picked day, and startDate uses the same "d MMM yyyy" pattern
     * as displayDateFormat, so a single-digit day is written without a leading zero.
     */
    private void onDateSet(EditText startDateTxt, DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.US);
        long unixDate = calendar.getTimeInMillis();
        startDate = sdf.format(unixDate);
        startDateTxt.setText(startDate);
    }

    private void openProduct294643(View view) {
        productLauncher.openMenu("294643");
    }

    /**
     * Opens at the shared calendar's date. The minimum is one second before now so the current day
     * stays selectable, and the soft keyboard is hidden because the field opens a picker instead
     * of taking typed input.
     */
    private void showDatePicker(View view) {
        DatePickerDialog date = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        date.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        date.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    private void openProduct108368(View view) {
        productLauncher.openMenu("108368");
    }

    /**
     * Formats with two digits each, so hour 8 and minute 5 give "08:05". All four time setters
     * write the same startTime field, so the picker used last decides the time that is submitted,
     * while only its own text field changes.
     */
    private void setTimeFirst(EditText startTimeTxt, TimePicker view, int hourOfDay, int minuteOfHour) {
        startTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
        startTimeTxt.setText(startTime);
    }

    private void openProduct11601(View view) {
        productLauncher.openMenu("11601");
    }

    /**
     * Reads the current "HH:mm" text of the field as the picker's starting value; text without a
     * colon or with non-numeric parts throws before any picker appears. The false argument makes
     * the picker use a 12-hour display.
     */
    private void showTimePickerFirst(EditText startTimeTxt, View view) {
        String[] timeHM = startTimeTxt.getText().toString().split(":");
        int hourOfDay = Integer.parseInt(timeHM[0]);
        int minuteOfHour = Integer.parseInt(timeHM[1]);
        TimePickerDialog time = new TimePickerDialog(this, (view1, hourOfDay1, minute1) -> setTimeFirst(startTimeTxt, view1, hourOfDay1, minute1), hourOfDay, minuteOfHour, false);
        time.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    private void openProduct11605(View view) {
        productLauncher.openMenu("11605");
    }

    /**
     * Same as setTimeFirst, for the periodic time field; it also overwrites the shared startTime.
     */
    private void setTimeSecond(EditText startTimeTxt, TimePicker view, int hourOfDay, int minuteOfHour) {
        startTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
        startTimeTxt.setText(startTime);
    }

    private void openProduct11604(View view) {
        productLauncher.openMenu("11604");
    }

    /**
     * Same as showTimePickerFirst, but starts from and writes back to the periodic time field.
     */
    private void showTimePickerSecond(EditText startTimeTxt, View view) {
        String[] timeHM = startTimeTxt.getText().toString().split(":");
        int hourOfDay = Integer.parseInt(timeHM[0]);
        int minuteOfHour = Integer.parseInt(timeHM[1]);
        TimePickerDialog time = new TimePickerDialog(this, (view1, hourOfDay1, minute1) -> setTimeSecond(startTimeTxt, view1, hourOfDay1, minute1), hourOfDay, minuteOfHour, false);
        time.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same as setTimeFirst, for the weekly time field.
     */
    private void setTimeThird(EditText startTimeTxt, TimePicker view, int hourOfDay, int minuteOfHour) {
        startTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
        startTimeTxt.setText(startTime);
    }

    private void openProduct67003(View view) {
        productLauncher.openMenu("67003");
    }

    /**
     * Same as showTimePickerFirst, for the weekly time field.
     */
    private void showTimePickerThird(EditText startTimeTxt, View view) {
        String[] timeHM = startTimeTxt.getText().toString().split(":");
        int hourOfDay = Integer.parseInt(timeHM[0]);
        int minuteOfHour = Integer.parseInt(timeHM[1]);
        TimePickerDialog time = new TimePickerDialog(this, (view1, hourOfDay1, minute1) -> setTimeThird(startTimeTxt, view1, hourOfDay1, minute1), hourOfDay, minuteOfHour, false);
        time.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Closes the form without contacting the server; the form fields keep their values until the
     * next form is built.
     */
    private void dismissForm(View view) {
        formDialog.dismiss();
    }

    /**
     * Same as setTimeFirst, for the monthly time field.
     */
    private void setTimeFourth(EditText startTimeTxt, TimePicker view, int hourOfDay, int minuteOfHour) {
        startTime = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
        startTimeTxt.setText(startTime);
    }

    private void openProduct66379(View view) {
        productLauncher.openMenu("66379");
    }

    /**
     * Same as showTimePickerFirst, for the monthly time field.
     */
    private void showTimePickerFourth(EditText startTimeTxt, View view) {
        String[] timeHM = startTimeTxt.getText().toString().split(":");
        int hourOfDay = Integer.parseInt(timeHM[0]);
        int minuteOfHour = Integer.parseInt(timeHM[1]);
        TimePickerDialog time = new TimePickerDialog(this, (view1, hourOfDay1, minute1) -> setTimeFourth(startTimeTxt, view1, hourOfDay1, minute1), hourOfDay, minuteOfHour, false);
        time.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    private void onConfirmSubmit(String idJadwal, DialogInterface dialog, int which) {
        // Requires a schedule type, either a row id or a product code, and then a date and time
        // for type "1" or a frequency and time for type "2". For example type "2" with frequency
        // "2" and time "08:30" but empty id and product code fails and only shows the empty-form
        // toast.
        if (!scheduleType.equals("") && (!idJadwal.equals("") || !productCode.equals(""))
                && ((scheduleType.equals("1") && !startDate.equals("") && !startTime.equals(""))
                || (scheduleType.equals("2") && !frequencyType.equals("") && !startTime.equals("")))) {
            this.submitTransaction();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getApplicationContext().getString(R.string.ototrxemptyform), Toast.LENGTH_SHORT).show();
        }
    }

    private void openProduct11638(View view) {
        productLauncher.openMenu("11638");
    }

    private static void dismissConfirmDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void openProduct11639(View view) {
        productLauncher.openMenu("11639");
    }

    /**
     * idJadwal is the id captured when the form was built, so the check in onConfirmSubmit sees
     * the row the form was opened for.
     */
    private void showSubmitConfirm(String idJadwal, View view) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.prompttitle);
        dlg.setMessage(R.string.prompttrx);
        dlg.setPositiveButton(R.string.yesbutton, (dialog, which) -> {
            this.onConfirmSubmit(idJadwal, dialog, which);
        });
        dlg.setNegativeButton(R.string.nobutton, (dialog, which) -> {
            dismissConfirmDialog(dialog, which);
        });
        dlg.show();
    }

    private static void showLoadingFromList(AlertDialog progress) {
        progress.show();
    }

    /**
     * Hands the reply to resultListener with the filter fields that ListRequest.call stored for
     * this request.
     */
    private void finishWithResult(AlertDialog progress, JSONObject output) {
        progress.dismiss();
        resultListener.onResult(output, filterTarget, filterCategory, filterDate);
    }

    private void openProduct11640(View view) {
        this.productLauncher.openMenu("11640");
    }

    private void openProduct396437(View view) {
        this.productLauncher.openMenu("396437");
    }

    /**
     * Same store-opening steps as openStoreFromAlert, used by the list reply's update dialog.
     */
    private void openStoreFromUpdate(DialogInterface dialog, int which) {
        dialog.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void openProduct398607(View view) {
        this.productLauncher.openMenu("398607");
    }

    /**
     * Shown when a list reply carries "0101" to "0103" without a balance; the button label also
     * comes from the reply.
     */
    private void showUpdateDialog(AlertDialog progress, String title, String message, String updlabel) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(updlabel, (dialog, which) -> openStoreFromUpdate(dialog, which)).show();
    }

    private void openProduct397212(View view) {
        productLauncher.openMenu("397212");
    }

    private void openProduct108061(View view) {
        this.productLauncher.openMenu("108061");
    }

    /**
     * Starts MainActivity with a "logout" extra set to true; this activity is not finished here.
     */
    private void logoutAfterNotice(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    private void openProduct398608(View view) {
        this.productLauncher.openMenu("398608");
    }

    /**
     * Shown when a list reply carries code "04" with a title and message.
     */
    private void showLogoutNoticeDialog(AlertDialog progress, String title, String message) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.okbutton, (dialog, which) -> logoutAfterNotice(dialog, which)).show();
    }


    /**
     * Unlike the notice handlers, this sets the global logged-out flag and starts MainActivity
     * without the "logout" extra.
     */
    private void logoutToMain(DialogInterface dialog, int which) {
        dialog.cancel();
        globals.setLoggedOut(Boolean.TRUE);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private void openProduct398609(View view) {
        this.productLauncher.openMenu("398609");
    }

    private void openProduct398610(View view) {
        this.productLauncher.openMenu("398610");
    }

    /**
     * Fallback for a list reply that matches no other branch, null included; its button goes
     * through logoutToMain.
     */
    private void showSessionExpiredDialog(AlertDialog progress) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.logoutqtitle).setMessage(R.string.sessionexpired).setPositiveButton(R.string.refreshbutton, (dialog, which) -> logoutToMain(dialog, which)).show();
    }

    /**
     * Doubles each single quote so the value can sit inside '...' in the assignment list, for
     * example it's becomes it''s; null becomes "".
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Runs in ApiRequest's callback and posts each UI step with runOnUiThread. A reply with "0001"
     * and a non-null "saldo" saves the account fields and goes on to onResult. Otherwise it tries,
     * in order, the update dialog, the code "04" logout notice and finally the session-expired
     * dialog.
     */
    private void handleListResponse(AlertDialog progress, JSONObject output) {

        MessageDecoder crypt = new MessageDecoder();

        try {
            // getString throws JSONException when "0001" is absent; the catch below then only
            // closes the loading dialog.
            if (output != null && output.getString("0001") != null && !output.isNull("saldo")) {
                // Builds one comma-separated assignment list for the "user" record with six reply
                // values, each passed through sqlText; any absent key throws before the save runs.
                viewModel.save("user",
                        "level='" + sqlText(output.getString("level")) + "'," +
                                " saldo='" + sqlText(output.getString("saldo")) + "'," +
                                " komisi='" + sqlText(output.getString("komisi")) + "'," +
                                " poin='" + sqlText(output.getString("poin")) + "'," +
                                " nama='" + sqlText(output.getString("nama")) + "'," +
                                " flashnews='" + sqlText(output.getString("flashnews")) + "'", "1");
                this.runOnUiThread(() -> finishWithResult(progress, output));

            } else {
                // All three of "0101", "0102" and "0103" present means a dialog whose button opens
                // the store listing.
                if (output != null && !output.isNull("0101") && !output.isNull("0102") && !output.isNull("0103")) {
                    String title = new String(crypt.decrypt(output.getString("0101"), ""));
                    String message = new String(crypt.decrypt(output.getString("0102"), ""));
                    String label = new String(crypt.decrypt(output.getString("0103"), ""));
                    this.runOnUiThread(() -> showUpdateDialog(progress, title, message, label));
                } else if (output != null && !output.isNull("0001") && !output.isNull("0101") && !output.isNull("0102")) {

                    // Only "04" shows a message; any other code with a title and message just
                    // closes the loading dialog without telling the user anything.
                    if (output.getString("0001").equals("04")) {
                        String message = "";
                        String title = "";
                        title = new String(crypt.decrypt(output.getString("0101"), ""));
                        message = new String(crypt.decrypt(output.getString("0102"), ""));
                        String finalMessage = message;
                        String finalTitle = title;
                        this.runOnUiThread(() -> showLogoutNoticeDialog(progress, finalTitle, finalMessage));
                    } else {
                        this.runOnUiThread(progress::dismiss);
                    }

                } else {
                    // Reached for a null reply too, since every check above tests output for null
                    // first.
                    this.runOnUiThread(() -> showSessionExpiredDialog(progress));
                }
            }
        } catch (JSONException e) {
            // A failed decrypt or a bad key ends here as well; the user sees only the loading
            // dialog closing.
            e.printStackTrace();
            this.runOnUiThread(progress::dismiss);
        } catch (Exception e) {
            e.printStackTrace();
            this.runOnUiThread(progress::dismiss);
        }
    }

    /**
     * Any touch on the main container collapses an expanded filter sheet and hides the keyboard.
     * Returning false leaves the event to other handlers.
     */
    private boolean onRootTouch(View view, MotionEvent event) {
        if (sheetExpanded) bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        return false;
    }

    private static void showLoadingFromSubmit(AlertDialog progress) {
        progress.show();
    }

    /**
     * Attached to showFindBtn; collapses the filter sheet whatever its state.
     */
    private void collapseSheet(View view) {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Follows a successful submit: closes the result dialog and the form, then reloads the first
     * page without filters. formDialog is set here, because a submit can only start from a built
     * form.
     */
    private void reloadAfterDismiss(DialogInterface dialog, int which) {
        dialog.cancel();
        formDialog.dismiss();
        this.loadTransactions("0", "", "", "");
    }

    /**
     * The title is the decrypted transaction id and the message the decrypted "0101" text from the
     * submit reply.
     */
    private void showSuccessDialog(AlertDialog progress, String title, String message) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", (dialog, which) -> reloadAfterDismiss(dialog, which)).show();
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shown for submit replies with code "01"; the list and form stay as they are.
     */
    private void showWarningDialog(AlertDialog progress, String message) {
        progress.dismiss();
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.errortitle);
        dlg.setMessage(message);
        dlg.setPositiveButton("OK", (dialog, which) -> {
            dismissErrorDialog(dialog, which);
        });
        dlg.show();
    }

    private void openProduct389911(View view) {
        this.productLauncher.openMenu("389911");
    }

    /**
     * Positive button of the delete confirmation; stores the row id in editId and sends action "D"
     * for it.
     */
    private void deleteItem(HashMap message, DialogInterface dialog, int which) {
        String idJadwal = (String) message.get("iddata");
        this.editId = idJadwal;
        this.sendActionRequest("D", idJadwal);
    }

    /**
     * Builds and shows the schedule form. It copies the product values into the activity fields
     * SubmitRequest reads, chooses new or edit mode, fills every view, picks default weekday, day
     * and start time when the row gives none, and wires the pickers and buttons. Empty strings
     * stand for absent values throughout; onCreate passes "" for all schedule fields to start a
     * new schedule.
     */
    private void showTransactionForm(String id, String code, String cp, String produk, String tujuan, String qty, String enduser, String descnotujuan, String textqty, String textenduser, String jenis, String frekuensi, String tanggal, String tgl, String hari) {
        this.productCode = code;
        this.destinationNumber = tujuan;
        this.quantity = qty;
        this.endUser = enduser;
        this.descriptionText = descnotujuan;
        this.titleQty = textqty;
        this.titleNoEndUser = textenduser;

        // An empty "jenis" starts a new schedule: mode "B", type "1" and no edit id. Otherwise the
        // form edits row id with mode "E" and the row's type.
        if (jenis.equals("")) {
            this.editMode = "B";
            this.scheduleType = "1";
            this.editId = "";
        } else {
            this.editMode = "E";
            this.scheduleType = jenis;
            this.editId = id;
        }

        // A new dialog is built on every call and replaces formDialog, so older forms are no
        // longer reachable through the field.
        formDialog = new AlertDialog.Builder(JadwalTrxActivity.this).create();
        View dlgView = this.getLayoutInflater().inflate(R.layout.oto_trx_form, null);
        TextView title = dlgView.findViewById(R.id.providerText);
        TextView codeText = dlgView.findViewById(R.id.code);
        TextView name = dlgView.findViewById(R.id.productText);
        TextView submit = dlgView.findViewById(R.id.submitText);
        TextView descNoTujuan = dlgView.findViewById(R.id.descNoTujuan);
        TextView destination = dlgView.findViewById(R.id.destination);
        TextView noQty = dlgView.findViewById(R.id.noQty);
        TextView qtyText = dlgView.findViewById(R.id.qtyText);
        TextView noEU = dlgView.findViewById(R.id.noEndUser);
        TextView endUserText = dlgView.findViewById(R.id.endUserText);

        LinearLayout qtyRow = dlgView.findViewById(R.id.qtyRow);
        LinearLayout endUserRow = dlgView.findViewById(R.id.endUserRow);



        descNoTujuan.setText(descriptionText);
        destination.setText(destinationNumber);

        // Quantity "" or "0" hides the row, while any other value shows it with its label.
        if (quantity.equals("") || quantity.equals("0")) qtyRow.setVisibility(View.GONE);
        else {
            qtyRow.setVisibility(View.VISIBLE);
            noQty.setText(titleQty); qtyText.setText(quantity);
        }
        // An empty end-user value hides its row; otherwise the row shows the label and value.
        if (endUser.equals("")) endUserRow.setVisibility(View.GONE);
        else {
            endUserRow.setVisibility(View.VISIBLE);
            noEU.setText(titleNoEndUser); endUserText.setText(endUser);
        }


        title.setText(cp);
        codeText.setText(productCode);
        name.setText(produk);

        LinearLayout dailyMode = dlgView.findViewById(R.id.dailyMode);
        LinearLayout weeklyMode = dlgView.findViewById(R.id.weeklyMode);
        LinearLayout dailyModeTab = dlgView.findViewById(R.id.dailyModeTab);
        LinearLayout weeklyModeTab = dlgView.findViewById(R.id.weeklyModeTab);
        LinearLayout monthlyModeTab = dlgView.findViewById(R.id.monthlyModeTab);
        RecyclerView tabFrequency = dlgView.findViewById(R.id.tabFrequency);

        // Tab callback wired to the three tab panels; a tap updates frequencyType and panel
        // visibility through onTabSelected.
        tabAdapter = new TabAdapter(this.tabTitles, (pos, label, view) -> onTabSelected(dailyModeTab, weeklyModeTab, monthlyModeTab, pos, label, view));

        // Default to today's weekday, Monday = 1 ... Sunday = 7
        if(hari.equals("")) {
            // Calendar counts Sunday as 1 and Saturday as 7. Sunday gives 1-2=-1, mapped to 6,
            // plus 1 gives "7"; Monday gives 0+1 = "1"; Saturday gives 5+1 = "6".
            hari = Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 2);
            if (Integer.parseInt(hari) == -1) hari = "6";
            hari = Integer.toString(Integer.parseInt(hari) + 1);
        }
        weekday = hari;
        Spinner dayOfWeekDropdown = dlgView.findViewById(R.id.dayOfWeekDropdown);
        Spinner dateDropdown = dlgView.findViewById(R.id.monthDropdown);
        dayOfWeekDropdown.setAdapter(dayAdapter);
        // weekday must be "1" to "7", since the spinner holds seven entries starting at index 0.
        dayOfWeekDropdown.setSelection(Integer.parseInt(weekday)-1);
        dayOfWeekDropdown.setOnItemSelectedListener(this);

        // Default to today's date, falling back to the 1st after the 28th
        if(tgl.equals("")) {
            // Day 15 gives 14 and then "15"; day 28 gives 27 and then "28"; days 29 to 31 give 28
            // or more, reset to 0, so "1".
            tgl = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            if (Integer.parseInt(tgl) >= 28) tgl = "0";
            tgl = Integer.toString(Integer.parseInt(tgl) + 1);
        }
        dayOfMonth = tgl;
        dateDropdown.setAdapter(dateAdapter);
        // The date list holds 28 entries, so dayOfMonth must be "1" to "28"; a larger value from a
        // row would select past the end.
        dateDropdown.setSelection(Integer.parseInt(dayOfMonth)-1);
        dateDropdown.setOnItemSelectedListener(this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tabFrequency.setLayoutManager(layoutManager);
        tabFrequency.setItemAnimator(new DefaultItemAnimator());
        tabFrequency.setAdapter(tabAdapter);

        RadioGroup scheduleTypeMode = dlgView.findViewById(R.id.scheduleTypeMode);
        RadioButton dailyModeRadio = dlgView.findViewById(R.id.dailyModeRadio);
        RadioButton periodicRadio = dlgView.findViewById(R.id.periodicRadio);

        // Type "1" hides all three frequency panels and passes 100 to setSelected, which lies
        // outside the three tab positions.
        if (this.scheduleType.equals("1")) {
            dailyModeRadio.setChecked(true);
            periodicRadio.setChecked(false);
            dailyMode.setVisibility(View.VISIBLE);
            weeklyMode.setVisibility(View.GONE);
            tabAdapter.setSelected(100);
            tabAdapter.refresh();
            dailyModeTab.setVisibility(View.GONE);
            weeklyModeTab.setVisibility(View.GONE);
            monthlyModeTab.setVisibility(View.GONE);
        } else {
            periodicRadio.setChecked(true);
            dailyModeRadio.setChecked(false);
            dailyMode.setVisibility(View.GONE);
            weeklyMode.setVisibility(View.VISIBLE);
            // A periodic schedule without a frequency defaults to weekly; otherwise the frequency
            // picks the tab, for example "3" selects position 2 and shows the monthly panel.
            if (frekuensi.equals("")) {
                this.frequencyType = "2";
                tabAdapter.setSelected(1);
                dailyModeTab.setVisibility(View.GONE); weeklyModeTab.setVisibility(View.VISIBLE); monthlyModeTab.setVisibility(View.GONE);
            } else {
                this.frequencyType = frekuensi;
                tabAdapter.setSelected(Integer.parseInt(frekuensi) - 1);
                if (frekuensi.equals("1")) {
                    dailyModeTab.setVisibility(View.VISIBLE); weeklyModeTab.setVisibility(View.GONE); monthlyModeTab.setVisibility(View.GONE);
                }
                if (frekuensi.equals("2")) {
                    dailyModeTab.setVisibility(View.GONE); weeklyModeTab.setVisibility(View.VISIBLE); monthlyModeTab.setVisibility(View.GONE);
                }
                if (frekuensi.equals("3")) {
                    dailyModeTab.setVisibility(View.GONE); weeklyModeTab.setVisibility(View.GONE); monthlyModeTab.setVisibility(View.VISIBLE);
                }
            }
            tabAdapter.refresh();
        }
        // Switching type rewrites scheduleType. Choosing periodic also resets frequencyType to
        // weekly, so a frequency picked before the switch is lost.
        scheduleTypeMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.dailyModeRadio) {
                    scheduleType = "1";
                    dailyMode.setVisibility(View.VISIBLE);
                    weeklyMode.setVisibility(View.GONE);
                    tabAdapter.setSelected(100);
                    tabAdapter.refresh();
                    dailyModeTab.setVisibility(View.GONE);
                    weeklyModeTab.setVisibility(View.GONE);
                } else {
                    scheduleType = "2";
                    frequencyType = "2"; // weekly, the tab selected below
                    dailyMode.setVisibility(View.GONE);
                    weeklyMode.setVisibility(View.VISIBLE);
                    tabAdapter.setSelected(1);
                    tabAdapter.refresh();
                    dailyModeTab.setVisibility(View.GONE);
                    weeklyModeTab.setVisibility(View.VISIBLE);
                }
                monthlyModeTab.setVisibility(View.GONE);
            }
        });

        EditText startDateTxt = dlgView.findViewById(R.id.startDateTxt);
        EditText startTimeTxt = dlgView.findViewById(R.id.startTimeTxt);
        EditText startTimeTxt2 = dlgView.findViewById(R.id.startTimeTxtPeriodik);
        EditText startTimeTxt3 = dlgView.findViewById(R.id.startTimeWeekly);
        EditText startTimeTxt4 = dlgView.findViewById(R.id.startTimeMonthly);
        // Without a stored date both fields default to five minutes after the shared calendar's
        // time; at 23:58 this gives 00:03 and the next day's date.
        if(tanggal.equals("")) {
            startDate = displayDateFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5L));
            startTime = timeFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5L));
        } else {
            // An existing row's "tanggal" must match "yyyy-MM-dd HH:mm:ss"; if it does not, the
            // form is not shown and the exception leaves the method as a RuntimeException.
            Date date1;
            try {
                date1=serverDateFormat.parse(tanggal);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            startDate = displayDateFormat.format(date1);
            startTime = timeFormat.format(date1);
        }
        // The same start time goes into all four time fields, so each mode's picker opens at it.
        startDateTxt.setText(startDate);
        startTimeTxt.setText(startTime);
        startTimeTxt2.setText(startTime);
        startTimeTxt3.setText(startTime);
        startTimeTxt4.setText(startTime);

        // Bound to this form's date field, so the date picker writes into the form just built.
        dateSetListener = (view, year, month, day) -> onDateSet(startDateTxt, view, year, month, day);
        startDateTxt.setOnClickListener(this::showDatePicker);
        startTimeTxt.setOnClickListener(view -> showTimePickerFirst(startTimeTxt, view));
        startTimeTxt2.setOnClickListener(view -> showTimePickerSecond(startTimeTxt2, view));
        startTimeTxt3.setOnClickListener(view -> showTimePickerThird(startTimeTxt3, view));
        startTimeTxt4.setOnClickListener(view -> showTimePickerFourth(startTimeTxt4, view));
        Button cancelBtn = dlgView.findViewById(R.id.cancelBtn);
        Button submitBtn = dlgView.findViewById(R.id.submitBtn);
        // The label depends on whether a row id was passed, not on editMode.
        submit.setText((id.equals("")) ? R.string.submittrxnew : R.string.submittrxstg);
        cancelBtn.setOnClickListener(this::dismissForm);
        submitBtn.setOnClickListener(view -> showSubmitConfirm(id, view));
        formDialog.setView(dlgView);
        formDialog.show();
    }

    /**
     * Copies the text of the row's listatastext view. Returning true consumes the long press, so
     * the normal click handler does not also run.
     */
    private boolean copyItemOnLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        String idTransaksi = ((TextView) view.findViewById(R.id.listatastext)).getText().toString();
        ClipboardManager myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("dikopi", idTransaksi);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(this.getApplicationContext(), idTransaksi + " " + this.getApplicationContext().getString(R.string.copied), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Sends the form's schedule to the server. It reads the activity's form fields and the session
     * when call() runs, encrypts them with MessageDecoder, adds fixed keys and values, and posts
     * the map through ApiSigner.
     */
    class SubmitRequest implements Callable<JSONObject> {
        public SubmitRequest() {
        }


        /**
         * Gathers the session id, user data, PIN and "regID" preference at call time, so a session
         * update between submit and run is picked up.
         */
        @Override
        public JSONObject call() {
            ApiSigner api = new ApiSigner();
            String sessionId = session.getSessionId();
            String userData = session.getUserData();
            String pin = session.getPin();
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);
            String cellIdStr = "", lacStr = "",
                    mccStr = "", mncStr = "";
            int cellId = 0, lac = 0;
            // Same cell lookup as ListRequest: only with both permissions and a GSM phone;
            // otherwise 0 and empty strings.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            ) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int phonetype = telephonyManager.getPhoneType();
                switch (phonetype) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        String networkOperator = telephonyManager.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                            if(location!=null) {
                                cellId = location.getCid();
                                lac = location.getLac() & 0xffff;
                                if (networkOperator.length() >= 3) {
                                    mccStr = networkOperator.substring(0, 3);
                                    mncStr = networkOperator.substring(3);
                                }
                            }
                        }
                        break;
                }
            }
            cellIdStr = Integer.toString(cellId);
            lacStr = Integer.toString(lac);

            HashMap data = new HashMap();
            MessageDecoder crypt = new MessageDecoder();
            String sessId = "", kPIN = "", devId = "", kodeproduk = "", tujuan = "", enduser = "", qty = "", description = "", labEndUser = "", labQty = "", startFreq = "", frekuensi = "", harijadwal = "", tggljadwal = "", jamjadwal = "", idjadwal = "";
            // Values that are sent unencrypted if encryption fails before reaching them
            String carrier = userData, cid = cellIdStr, lac2 = lacStr, network = mccStr, operator = mncStr;

            // Session id, registration id and cell values are encrypted with "" as the second
            // argument, while the session id again (for "1011"), the user data and every form
            // field use the PIN. A null or empty form field is sent as "" rather than encrypted.
            try {
                sessId = MessageDecoder.toText(crypt.encrypt(sessionId, ""));
                kPIN = MessageDecoder.toText(crypt.encrypt(sessionId, pin));
                devId = MessageDecoder.toText(crypt.encrypt(regId, ""));

                if (userData != null && !userData.equals("")) carrier = MessageDecoder.toText(crypt.encrypt(userData, pin));
                idjadwal = (editId != null && !editId.equals("")) ? MessageDecoder.toText(crypt.encrypt(editId, pin)) : "";
                kodeproduk = (productCode != null && !productCode.equals("")) ? MessageDecoder.toText(crypt.encrypt(productCode, pin)) : "";
                tujuan = (destinationNumber != null && !destinationNumber.equals("")) ? MessageDecoder.toText(crypt.encrypt(destinationNumber, pin)) : "";
                enduser = (endUser != null && !endUser.equals("")) ? MessageDecoder.toText(crypt.encrypt(endUser, pin)) : "";
                qty = (quantity != null && !quantity.equals("")) ? MessageDecoder.toText(crypt.encrypt(quantity, pin)) : "";
                description = (descriptionText != null && !descriptionText.equals("")) ? MessageDecoder.toText(crypt.encrypt(descriptionText, pin)) : "";
                labEndUser = (titleNoEndUser != null && !titleNoEndUser.equals("")) ? MessageDecoder.toText(crypt.encrypt(titleNoEndUser, pin)) : "";
                labQty = (titleQty != null && !titleQty.equals("")) ? MessageDecoder.toText(crypt.encrypt(titleQty, pin)) : "";

                startFreq = (startDate != null && !startDate.equals("")) ? MessageDecoder.toText(crypt.encrypt(startDate, pin)) : "";
                frekuensi = (frequencyType != null && !frequencyType.equals("")) ? MessageDecoder.toText(crypt.encrypt(frequencyType, pin)) : "";
                jamjadwal = (startTime != null && !startTime.equals("")) ? MessageDecoder.toText(crypt.encrypt(startTime, pin)) : "";
                harijadwal = (weekday != null && !weekday.equals("")) ? MessageDecoder.toText(crypt.encrypt(weekday, pin)) : "";
                tggljadwal = (dayOfMonth != null && !dayOfMonth.equals("")) ? MessageDecoder.toText(crypt.encrypt(dayOfMonth, pin)) : "";

                if (cellIdStr != null && !cellIdStr.equals("")) cid = MessageDecoder.toText(crypt.encrypt(cellIdStr, ""));
                if (lacStr != null && !lacStr.equals("")) lac2 = MessageDecoder.toText(crypt.encrypt(lacStr, ""));
                if (mccStr != null && !mccStr.equals("")) network = MessageDecoder.toText(crypt.encrypt(mccStr, ""));
                if (mncStr != null && !mncStr.equals("")) operator = MessageDecoder.toText(crypt.encrypt(mncStr, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // scheduleType and editMode go into the map as plain values, while every other form
            // field is sent in its encrypted form.
            data.put("D0001", "1001j");
            data.put("1001", sessId);
            data.put("1011", kPIN);
            data.put("1110", carrier);
            data.put("j101", editMode);
            data.put("1101", kodeproduk);
            data.put("0101", tujuan);
            data.put("1010", enduser);
            data.put("0100", qty);
            data.put("k001", idjadwal);
            data.put("3010", scheduleType);
            data.put("3110", startFreq);
            data.put("3101", frekuensi);
            data.put("3011", jamjadwal);
            data.put("3001", harijadwal);
            data.put("3111", tggljadwal);
            data.put("4001", description);
            data.put("4010", labEndUser);
            data.put("4110", labQty);
            data.put("1111", devId);
            data.put("2020", cid);
            data.put("2121", lac2);
            data.put("2222", network);
            data.put("1212", operator);


            // Three key values are taken from static fields of setting on each request.
            data.put("K0101", setting.keyK0101);
            data.put("N0101", setting.keyN0101);
            data.put("N0111", setting.keyN0111);

            // Fixed values sent with every request from this activity.
            data.put("V1001", "11");
            data.put("V1002", "35");
            data.put("V1003", "1");

            // The reply also goes into the shared static lastResponse before ApiRequest passes it
            // to handleSubmitResponse.
            JadwalTrxActivity.lastResponse = api.send(setting.baseUrl, data);
            return JadwalTrxActivity.lastResponse;
        }
    }


    /**
     * Sends an action code ("D", "N" or "A" from this activity) for one schedule id. Cell data and
     * session values are gathered the same way as in SubmitRequest, but the map carries only the
     * action, the id and device values.
     */
    class ActionRequest implements Callable<JSONObject> {

        /**
         * Both are fixed when the request is built, so a later change to editId does not affect a
         * request already created.
         */
        private String action, scheduleId;

        public ActionRequest(String action, String scheduleId) {
            this.action = action;
            this.scheduleId = scheduleId;
        }

        /**
         * The ApiClient built here is not part of the request; the reply comes from
         * ApiSigner.send.
         */
        @Override
        public JSONObject call() {
            ApiSigner api = new ApiSigner();
            String sessionId = session.getSessionId();
            String userData = session.getUserData();
            String pin = session.getPin();
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);
            ApiClient client = new ApiClient();
            String cellIdStr = "", lacStr = "",
                    mccStr = "", mncStr = "";
            int cellId = 0, lac = 0;
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            ) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int phonetype = telephonyManager.getPhoneType();
                switch (phonetype) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        String networkOperator = telephonyManager.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                            if(location!=null) {
                                cellId = location.getCid();
                                lac = location.getLac() & 0xffff;
                                if (networkOperator.length() >= 3) {
                                    mccStr = networkOperator.substring(0, 3);
                                    mncStr = networkOperator.substring(3);
                                }
                            }
                        }
                        break;
                }
            }
            cellIdStr = Integer.toString(cellId);
            lacStr = Integer.toString(lac);

            HashMap data = new HashMap();
            MessageDecoder crypt = new MessageDecoder();
            String sessId = "", kPIN = "", devId = "", kode = "", idjadwal = "";
            // Values that are sent unencrypted if encryption fails before reaching them
            String carrier = userData, cid = cellIdStr, lac2 = lacStr, network = mccStr, operator = mncStr;

            try {
                sessId = MessageDecoder.toText(crypt.encrypt(sessionId, ""));
                kPIN = MessageDecoder.toText(crypt.encrypt(sessionId, pin));
                devId = MessageDecoder.toText(crypt.encrypt(regId, ""));
                if (userData != null && !userData.equals("")) carrier = MessageDecoder.toText(crypt.encrypt(userData, pin));

                // The id and the action code are encrypted with the PIN; a null or empty value is
                // sent as "".
                idjadwal = (scheduleId != null && !scheduleId.equals("")) ? MessageDecoder.toText(crypt.encrypt(scheduleId, pin)) : "";
                kode = (action != null && !action.equals("")) ? MessageDecoder.toText(crypt.encrypt(action, pin)) : "";

                if (cellIdStr != null && !cellIdStr.equals("")) cid = MessageDecoder.toText(crypt.encrypt(cellIdStr, ""));
                if (lacStr != null && !lacStr.equals("")) lac2 = MessageDecoder.toText(crypt.encrypt(lacStr, ""));
                if (mccStr != null && !mccStr.equals("")) network = MessageDecoder.toText(crypt.encrypt(mccStr, ""));
                if (mncStr != null && !mncStr.equals("")) operator = MessageDecoder.toText(crypt.encrypt(mncStr, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The action code goes under "0101" and the schedule id under "k001".
            data.put("D0001", "1001s");
            data.put("1001", sessId);
            data.put("1011", kPIN);
            data.put("1110", carrier);
            data.put("0101", kode);
            data.put("k001", idjadwal);
            data.put("1111", devId);
            data.put("2020", cid);
            data.put("2121", lac2);
            data.put("2222", network);
            data.put("1212", operator);


            data.put("K0101", setting.keyK0101);
            data.put("N0101", setting.keyN0101);
            data.put("N0111", setting.keyN0111);

            data.put("V1001", "11");
            data.put("V1002", "35");
            data.put("V1003", "1");

            JadwalTrxActivity.lastResponse = api.send(setting.baseUrl, data);
            return JadwalTrxActivity.lastResponse;
        }
    }


    /**
     * Packs the arguments in the order ListRequest.call reads them. Index "0" asks for the first
     * page; onItemClick passes totalCount to ask for more.
     */
    public void loadTransactions(String index, String filterTarget, String filterCategory, String filterDate) {
        ArrayList todoArgs = new ArrayList<>();

        todoArgs.add(index);
        todoArgs.add(filterTarget);
        todoArgs.add(filterCategory);
        todoArgs.add(filterDate);

        this.fetchList(todoArgs);
    }

    /**
     * An empty query loads nothing; any other query becomes a target filter of the form "tujuan="
     * followed by the query, starting from the first page.
     */
    private void searchByDestination(String query) {
        if (!query.equals("")) loadTransactions("0", "tujuan=" + query, "", "");
    }

    /**
     * An expanded filter sheet is collapsed first. Only a screen opened from "main" marks the user
     * logged out and starts MainActivity; any other origin falls back to the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (sheetExpanded) bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            if (origin.equals("main")) {
                globals.setLoggedOut(Boolean.TRUE);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The toolbar's up button always sets the logged-out flag and starts MainActivity, whatever
     * the origin.
     */
    private void returnToMainMenu(View view) {
        this.globals.setLoggedOut(Boolean.TRUE);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Shows a non-cancelable loading dialog, then runs SubmitRequest; handleSubmitResponse
     * dismisses the dialog on every path it takes.
     */
    private void submitTransaction() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setView(R.layout.dialog_loading);
        AlertDialog progress = alert.create();

        this.runOnUiThread(() -> JadwalTrxActivity.showLoadingFromSubmit(progress));

        new ApiRequest().execute(new JadwalTrxActivity.SubmitRequest(), output -> handleSubmitResponse(progress, (JSONObject) output));
    }

    /**
     * Runs in ApiRequest's callback. A reply with a balance is saved and then split by code: "00"
     * success, "01" warning, anything else just closes the loading dialog. A reply without a
     * balance goes through the update dialog, the "04" logout notice, or the error dialog with the
     * decrypted "0101" text or the session-expired string.
     */
    private void handleSubmitResponse(AlertDialog progress, JSONObject output) {
        try {
            MessageDecoder crypt = new MessageDecoder();
            if (output != null && output.getString("0001") != null && !output.isNull("saldo")) {
                String code = output.getString("0001");
                viewModel.save("user",
                        "level='" + sqlText(output.getString("level")) + "'," +
                                " saldo='" + sqlText(output.getString("saldo")) + "'," +
                                " komisi='" + sqlText(output.getString("komisi")) + "'," +
                                " poin='" + sqlText(output.getString("poin")) + "'," +
                                " nama='" + sqlText(output.getString("nama")) + "'," +
                                " flashnews='" + sqlText(output.getString("flashnews")) + "'", "1");

                if (code.equals("00")) {
                    try {
                        // The raw "0101" value is decrypted into the message text; the decrypted
                        // "1001" becomes the dialog title.
                        String title = output.getString("0101");
                        String message = new String(crypt.decrypt(title, ""));
                        String trxId = output.getString("1001"); // transaction ID
                        trxId = new String(crypt.decrypt(trxId, ""));
                        String finalTrxId = trxId;
                        this.runOnUiThread(() -> showSuccessDialog(progress, finalTrxId, message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.runOnUiThread(progress::dismiss);
                    }
                } else if (code.equals("01")) {
                    try {
                        String message = "";
                        if (!output.isNull("0101")) { // status message
                            message = new String(crypt.decrypt(output.getString("0101"), ""));
                        } else message = getApplicationContext().getString(R.string.sessionexpired);
                        String finalMessage = message;
                        this.runOnUiThread(() -> showWarningDialog(progress, finalMessage));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.runOnUiThread(progress::dismiss);
                    }
                } else {
                    this.runOnUiThread(progress::dismiss);
                }
            } else {

                if (output != null && !output.isNull("0101") && !output.isNull("0102") && !output.isNull("0103")) {
                    String title = new String(crypt.decrypt(output.getString("0101"), ""));
                    String message = new String(crypt.decrypt(output.getString("0102"), ""));
                    String label = new String(crypt.decrypt(output.getString("0103"), ""));
                    this.runOnUiThread(() -> showNoticeDialog(progress, title, message, label));
                } else if (output != null && !output.isNull("0001") && !output.isNull("0101") && !output.isNull("0102")) {

                    if (output.getString("0001").equals("04")) {
                        String message = "";
                        String title = "";
                        title = new String(crypt.decrypt(output.getString("0101"), ""));
                        message = new String(crypt.decrypt(output.getString("0102"), ""));
                        String finalMessage = message;
                        String finalTitle = title;
                        this.runOnUiThread(() -> showLogoutWarningDialog(progress, finalTitle, finalMessage));
                    } else {
                        this.runOnUiThread(progress::dismiss);
                    }

                } else {
                    // This fallback also covers a null reply, which shows the session-expired
                    // text.
                    String message = "";
                    if (output != null && !output.isNull("0101"))
                        message = new String(crypt.decrypt(output.getString("0101"), ""));
                    else
                        message = getApplicationContext().getString(R.string.sessionexpired);

                    String finalMessage = message;
                    this.runOnUiThread(() -> showFailureDialog(progress, finalMessage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.runOnUiThread(progress::dismiss);
        }
    }

    /**
     * Shown for submit replies carrying "0101" to "0103"; the button opens the store listing.
     */
    private void showNoticeDialog(AlertDialog progress, String title, String message, String updlabel) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(updlabel, (dialog, which) -> openStoreFromNotice(dialog, which)).show();
    }

    /**
     * Same store-opening steps as openStoreFromAlert, for the submit reply's notice dialog.
     */
    private void openStoreFromNotice(DialogInterface dialog, int which) {
        dialog.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Starts MainActivity with "logout" set to true after a code "04" submit reply.
     */
    private void logoutAfterWarning(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    private void showLogoutWarningDialog(AlertDialog progress, String title, String message) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.okbutton, (dialog, which) -> logoutAfterWarning(dialog, which)).show();
    }


    /**
     * Shows a loading dialog and runs ActionRequest; the action is passed on so the result dialog
     * knows whether a delete has to close the form.
     */
    private void sendActionRequest(String action, String idJadwal) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setView(R.layout.dialog_loading);
        AlertDialog progress = alert.create();

        this.runOnUiThread(() -> JadwalTrxActivity.showLoadingFromAction(progress));
        new ApiRequest().execute(new JadwalTrxActivity.ActionRequest(action, idJadwal), output -> handleActionResponse(progress, action, (JSONObject) output));
    }

    /**
     * Same branching as handleSubmitResponse, except that success goes to showResultDialog with
     * the action code, "01" goes to showInfoDialog, and the fallback uses showErrorDialog.
     */
    private void handleActionResponse(AlertDialog progress, String action, JSONObject output) {
        try {
            MessageDecoder crypt = new MessageDecoder();
            if (output != null && output.getString("0001") != null && !output.isNull("saldo")) {
                String code = output.getString("0001");
                viewModel.save("user",
                        "level='" + sqlText(output.getString("level")) + "'," +
                                " saldo='" + sqlText(output.getString("saldo")) + "'," +
                                " komisi='" + sqlText(output.getString("komisi")) + "'," +
                                " poin='" + sqlText(output.getString("poin")) + "'," +
                                " nama='" + sqlText(output.getString("nama")) + "'," +
                                " flashnews='" + sqlText(output.getString("flashnews")) + "'", "1");

                if (code.equals("00")) {
                    try {
                        String title = output.getString("0101");
                        title = new String(crypt.decrypt(title, ""));
                        String trxId = output.getString("1001");
                        trxId = new String(crypt.decrypt(trxId, ""));
                        String finalTitle = title;
                        String finalTrxId = trxId;
                        this.runOnUiThread(() -> showResultDialog(progress, finalTrxId, finalTitle, action));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.runOnUiThread(progress::dismiss);
                    }
                } else if (code.equals("01")) {
                    try {
                        String message = "";
                        if (!output.isNull("0101")) { // status message
                            message = new String(crypt.decrypt(output.getString("0101"), ""));
                        } else message = getApplicationContext().getString(R.string.sessionexpired);
                        String finalMessage = message;
                        this.runOnUiThread(() -> showInfoDialog(progress, finalMessage));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.runOnUiThread(progress::dismiss);
                    }
                } else {
                    this.runOnUiThread(progress::dismiss);
                }
            } else {

                if (output != null && !output.isNull("0101") && !output.isNull("0102") && !output.isNull("0103")) {
                    String title = new String(crypt.decrypt(output.getString("0101"), ""));
                    String message = new String(crypt.decrypt(output.getString("0102"), ""));
                    String label = new String(crypt.decrypt(output.getString("0103"), ""));
                    this.runOnUiThread(() -> showAlertDialog(progress, title, message, label));
                } else if (output != null && !output.isNull("0001") && !output.isNull("0101") && !output.isNull("0102")) {

                    if (output.getString("0001").equals("04")) {
                        String message = "";
                        String title = "";
                        title = new String(crypt.decrypt(output.getString("0101"), ""));
                        message = new String(crypt.decrypt(output.getString("0102"), ""));
                        String finalMessage = message;
                        String finalTitle = title;
                        this.runOnUiThread(() -> showLogoutErrorDialog(progress, finalTitle, finalMessage));
                    } else {
                        this.runOnUiThread(progress::dismiss);
                    }

                } else {
                    String message = "";
                    if (output != null && !output.isNull("0101"))
                        message = new String(crypt.decrypt(output.getString("0101"), ""));
                    else
                        message = getApplicationContext().getString(R.string.sessionexpired);

                    String finalMessage = message;
                    this.runOnUiThread(() -> showErrorDialog(progress, finalMessage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.runOnUiThread(progress::dismiss);
        }
    }

    /**
     * Fallback for action replies without a balance or a known code; closing it changes nothing
     * else.
     */
    private void showErrorDialog(AlertDialog progress, String message) {
        progress.dismiss();
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.errortitle);
        dlg.setMessage(message);
        dlg.setPositiveButton("OK", (dialog, which) -> {
            dismissMessageDialog(dialog, which);
        });
        dlg.show();
    }

    private static void dismissMessageDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shown for action replies with code "04"; OK leads to a logout through MainActivity.
     */
    private void showLogoutErrorDialog(AlertDialog progress, String title, String message) {
        progress.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.okbutton, (dialog, which) -> logoutAfterError(dialog, which)).show();
    }

    /**
     * Starts MainActivity with "logout" set to true.
     */
    private void logoutAfterError(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Shows a loading dialog and runs ListRequest; handleListResponse dismisses the dialog on
     * every path.
     */
    private void fetchList(ArrayList args) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setView(R.layout.dialog_loading);
        AlertDialog progress = alert.create();

        this.runOnUiThread(() -> JadwalTrxActivity.showLoadingFromList(progress));
        new ApiRequest().execute(new JadwalTrxActivity.ListRequest(args), output -> this.handleListResponse(progress, (JSONObject) output));
    }


    @Override
    public void onResult(JSONObject output, String target, String category, String date) {
        int limitRow = 0;

        try {
            String msg = "";

            // A missing "0101" or "1001" throws JSONException; the catch below then skips straight
            // to the listener setup, leaving the list as it was.
            if (!(new ApiClient()).isJsonValid(output.getString("0101")) || output.getInt("1001") <= 0) {
                // Empty or error response from server
                TextView declaration = this.findViewById(R.id.welcomemsg);
                this.transactionItems = new ArrayList();
                this.listAdapter = new TransactionAdapter(this, this.transactionItems);
                this.totalCount = 0;
                msg = getString(R.string.noresult);
                declaration.setText(msg);
            } else {
                msg = output.getString("0111");
                limitRow = output.getInt("1001");
                this.totalCount = output.getInt("0110");
                TextView declaration = this.findViewById(R.id.welcomemsg);
                declaration.setText(msg);
                // Larger pages are appended to the existing list
                if (this.totalCount <= 20) {
                    // At 20 or fewer the list and adapter are replaced and shownCount reset; above
                    // 20 the new rows go onto the existing list.
                    this.transactionItems = new ArrayList();
                    this.listAdapter = new TransactionAdapter(this, this.transactionItems);
                    this.shownCount = 0;
                }


                // A key missing from any row throws and leaves earlier rows of this reply in the
                // list.
                JSONArray arr = output.getJSONArray("0101");
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        HashMap item = new HashMap();
                        // "keterangan" and "pesancp" both take the "infotujuan" value.
                        item.put("iddata", row.getString("id"));
                        item.put("kodereseller", row.getString("kode_reseller"));
                        item.put("keterangan", row.getString("infotujuan"));
                        item.put("pesancp", row.getString("infotujuan"));
                        item.put("jenisjadwal", row.getString("jenistxt"));
                        item.put("waktujadwal", row.getString("infowaktu"));
                        item.put("jenis", row.getString("jenis"));
                        item.put("frekuensi", row.getString("frekuensi"));
                        item.put("tanggal", row.getString("tanggal"));
                        item.put("tgl", row.getString("tgl"));
                        item.put("hari", row.getString("hari"));
                        item.put("status", row.getString("status"));
                        item.put("kodeproduk", row.getString("kodeproduk"));
                        item.put("tujuan", row.getString("tujuan"));
                        item.put("qty", row.getString("qty"));
                        item.put("enduser", row.getString("enduser"));
                        item.put("namaproduk", row.getString("namaproduk"));
                        item.put("namaprovider", row.getString("namaprovider"));
                        item.put("descnotujuan", row.getString("descnotujuan"));
                        item.put("textnoenduser", row.getString("textnoenduser"));
                        item.put("textqty", row.getString("textqty"));
                        transactionItems.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Looked up again on every reply, so the view need not exist before the first list
        // arrives.
        listView = this.findViewById(R.id.listoto);
        // With totalCount 20 and limitRow 50 the show-more row is appended; totalCount 0, or
        // totalCount at least limitRow, adds none.
        if (totalCount > 0 && (totalCount < limitRow)) {
            // Every key of a real row is present, filled with "", so code reading rows by key
            // finds a value; only "jenisjadwal" carries the show-more label.
            HashMap showmore = new HashMap();
            showmore.put("iddata", "showmore");
            showmore.put("kodereseller", "");
            showmore.put("keterangan", "");
            showmore.put("keterangan2", "");
            showmore.put("pesancp", "");
            showmore.put("jenisjadwal", this.getString(R.string.showmoretrx));
            showmore.put("waktujadwal", "");
            showmore.put("jenis", "");
            showmore.put("frekuensi", "");
            showmore.put("tanggal", "");
            showmore.put("tgl", "");
            showmore.put("hari", "");
            showmore.put("status", "");
            showmore.put("kodeproduk", "");
            showmore.put("tujuan", "");
            showmore.put("qty", "");
            showmore.put("enduser", "");
            showmore.put("namaproduk", "");
            showmore.put("namaprovider", "");
            showmore.put("descnotujuan", "");
            showmore.put("textnoenduser", "");
            showmore.put("textqty", "");
            this.transactionItems.add(showmore);
        }
        // Redraws through the adapter in use. The listeners are replaced on each reply, so a
        // show-more tap uses the filters of the latest request.
        listAdapter.notifyDataSetChanged();
        listView.setOnItemLongClickListener((adapterView, view, i, l) -> copyItemOnLongClick(adapterView, view, i, l));
        listView.setOnItemClickListener((adapterView, view, i, l) -> onItemClick(target, category, date, adapterView, view, i, l));
        // The adapter is attached only when the list was replaced; above 20, the adapter already
        // attached sees the appended rows.
        if (this.totalCount <= 20) listView.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_trx02);
        Toolbar toolbar = this.findViewById(R.id.trx02_toolbar);
        this.setSupportActionBar(toolbar);

        // The application must be a GlobalVariables instance, or this cast throws.
        this.globals = (GlobalVariables) getApplicationContext();
        this.globals.register(this);

        this.settings = new setting(this);


        // Set home as action up button
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(view -> returnToMainMenu(view));
        Intent intent = getIntent();

        // Only the exact value "main" changes back behaviour; any other value or none leaves
        // origin empty.
        if ((intent.getStringExtra("back")) != null && intent.getStringExtra("back").equals("main")) {
            origin = "main";
        }

        // Any search intent starts with searchHandled false, so the observer below runs that
        // search once.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchHandled = false;
        }

        // Observe session data from the ViewModel
        viewModel = new ViewModelProvider(this).get(SessionViewModel.class);
        // Each emission replaces session and accessCodes. Only the first emission with a non-empty
        // session id starts a load: a search query for a search intent, otherwise the unfiltered
        // first page.
        viewModel.sessionData().observe(this, sessionData -> {
            this.session = sessionData;
            if (!session.getSessionId().isEmpty()) {
                this.accessCodes = session.getAccessCodes();

                // Load transactions on the first session received
                if (!searchHandled) {
                    searchHandled = true;

                    // Check if activity was launched via SEARCH action (search query)
                    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                        String query = intent.getStringExtra(SearchManager.QUERY);
                        searchByDestination(query);
                    } else {
                        // Load all transactions without filter
                        this.loadTransactions("0", "", "", "");
                    }
                }
            }
        });
        // Built before the observer has run, so it gets the initial session object.
        this.productLauncher = new MenuRouter(this, this.session, "1");

        this.menuItems = new ArrayList<>();

        // Each tile gets its icon scaled to 144 by 144 pixels, a click handler that opens its
        // product code, and a CategoryItem entry so the access-code loop below can hide it.
        Glide.with(this).load(R.mipmap.ic_menu_294350).override(144, 144).into((ImageView) findViewById(R.id.img_menu_294350));
        LinearLayout menu294350 = (LinearLayout) findViewById(R.id.lay_menu_294350);
        menu294350.setOnClickListener(view -> openProduct294350(view));
        menuItems.add(new CategoryItem("294350", "", menu294350));

        Glide.with(this).load(R.mipmap.ic_menu_294361).override(144, 144).into((ImageView) findViewById(R.id.img_menu_294361));
        LinearLayout menu294361 = (LinearLayout) findViewById(R.id.lay_menu_294361);
        menu294361.setOnClickListener(view -> openProduct294361(view));
        menuItems.add(new CategoryItem("294361", "", menu294361));

        Glide.with(this).load(R.mipmap.ic_menu_294362).override(144, 144).into((ImageView) findViewById(R.id.img_menu_294362));
        LinearLayout menu294362 = (LinearLayout) findViewById(R.id.lay_menu_294362);
        menu294362.setOnClickListener(view -> openProduct294362(view));
        menuItems.add(new CategoryItem("294362", "", menu294362));

        Glide.with(this).load(R.mipmap.ic_menu_294389).override(144, 144).into((ImageView) findViewById(R.id.img_menu_294389));
        LinearLayout menu294389 = (LinearLayout) findViewById(R.id.lay_menu_294389);
        menu294389.setOnClickListener(view -> openProduct294389(view));
        menuItems.add(new CategoryItem("294389", "", menu294389));

        Glide.with(this).load(R.mipmap.ic_menu_11598).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11598));
        LinearLayout menu11598 = (LinearLayout) findViewById(R.id.lay_menu_11598);
        menu11598.setOnClickListener(view -> openProduct11598(view));
        menuItems.add(new CategoryItem("11598", "", menu11598));

        Glide.with(this).load(R.mipmap.ic_menu_11599).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11599));
        LinearLayout menu11599 = (LinearLayout) findViewById(R.id.lay_menu_11599);
        menu11599.setOnClickListener(view -> openProduct11599(view));
        menuItems.add(new CategoryItem("11599", "", menu11599));

        Glide.with(this).load(R.mipmap.ic_menu_11600).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11600));
        LinearLayout menu11600 = (LinearLayout) findViewById(R.id.lay_menu_11600);
        menu11600.setOnClickListener(view -> openProduct11600(view));
        menuItems.add(new CategoryItem("11600", "", menu11600));

        Glide.with(this).load(R.mipmap.ic_menu_107809).override(144, 144).into((ImageView) findViewById(R.id.img_menu_107809));
        LinearLayout menu107809 = (LinearLayout) findViewById(R.id.lay_menu_107809);
        menu107809.setOnClickListener(view -> openProduct107809(view));
        menuItems.add(new CategoryItem("107809", "", menu107809));

        Glide.with(this).load(R.mipmap.ic_menu_29152).override(144, 144).into((ImageView) findViewById(R.id.img_menu_29152));
        LinearLayout menu29152 = (LinearLayout) findViewById(R.id.lay_menu_29152);
        menu29152.setOnClickListener(view -> openProduct29152(view));
        menuItems.add(new CategoryItem("29152", "", menu29152));

        Glide.with(this).load(R.mipmap.ic_menu_107801).override(144, 144).into((ImageView) findViewById(R.id.img_menu_107801));
        LinearLayout menu107801 = (LinearLayout) findViewById(R.id.lay_menu_107801);
        menu107801.setOnClickListener(view -> openProduct107801(view));
        menuItems.add(new CategoryItem("107801", "", menu107801));

        Glide.with(this).load(R.mipmap.ic_menu_117863).override(144, 144).into((ImageView) findViewById(R.id.img_menu_117863));
        LinearLayout menu117863 = (LinearLayout) findViewById(R.id.lay_menu_117863);
        menu117863.setOnClickListener(view -> openProduct117863(view));
        menuItems.add(new CategoryItem("117863", "", menu117863));

        Glide.with(this).load(R.mipmap.ic_menu_108367).override(144, 144).into((ImageView) findViewById(R.id.img_menu_108367));
        LinearLayout menu108367 = (LinearLayout) findViewById(R.id.lay_menu_108367);
        menu108367.setOnClickListener(view -> openProduct108367(view));
        menuItems.add(new CategoryItem("108367", "", menu108367));

        Glide.with(this).load(R.mipmap.ic_menu_397212).override(144, 144).into((ImageView) findViewById(R.id.img_menu_397212));
        LinearLayout menu397212 = (LinearLayout) findViewById(R.id.lay_menu_397212);
        menu397212.setOnClickListener(view -> openProduct397212(view));
        menuItems.add(new CategoryItem("397212", "", menu397212));

        Glide.with(this).load(R.mipmap.ic_menu_146040).override(144, 144).into((ImageView) findViewById(R.id.img_menu_146040));
        LinearLayout menu146040 = (LinearLayout) findViewById(R.id.lay_menu_146040);
        menu146040.setOnClickListener(view -> openProduct146040(view));
        menuItems.add(new CategoryItem("146040", "", menu146040));

        Glide.with(this).load(R.mipmap.ic_menu_108061).override(144, 144).into((ImageView) findViewById(R.id.img_menu_108061));
        LinearLayout menu108061 = (LinearLayout) findViewById(R.id.lay_menu_108061);
        menu108061.setOnClickListener(view -> openProduct108061(view));
        menuItems.add(new CategoryItem("108061", "", menu108061));

        Glide.with(this).load(R.mipmap.ic_menu_294643).override(144, 144).into((ImageView) findViewById(R.id.img_menu_294643));
        LinearLayout menu294643 = (LinearLayout) findViewById(R.id.lay_menu_294643);
        menu294643.setOnClickListener(view -> openProduct294643(view));
        menuItems.add(new CategoryItem("294643", "", menu294643));

        Glide.with(this).load(R.mipmap.ic_menu_108368).override(144, 144).into((ImageView) findViewById(R.id.img_menu_108368));
        LinearLayout menu108368 = (LinearLayout) findViewById(R.id.lay_menu_108368);
        menu108368.setOnClickListener(view -> openProduct108368(view));
        menuItems.add(new CategoryItem("108368", "", menu108368));

        Glide.with(this).load(R.mipmap.ic_menu_11601).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11601));
        LinearLayout menu11601 = (LinearLayout) findViewById(R.id.lay_menu_11601);
        menu11601.setOnClickListener(view -> openProduct11601(view));
        menuItems.add(new CategoryItem("11601", "", menu11601));

        Glide.with(this).load(R.mipmap.ic_menu_11605).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11605));
        LinearLayout menu11605 = (LinearLayout) findViewById(R.id.lay_menu_11605);
        menu11605.setOnClickListener(view -> openProduct11605(view));
        menuItems.add(new CategoryItem("11605", "", menu11605));

        Glide.with(this).load(R.mipmap.ic_menu_11604).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11604));
        LinearLayout menu11604 = (LinearLayout) findViewById(R.id.lay_menu_11604);
        menu11604.setOnClickListener(view -> openProduct11604(view));
        menuItems.add(new CategoryItem("11604", "", menu11604));

        Glide.with(this).load(R.mipmap.ic_menu_67003).override(144, 144).into((ImageView) findViewById(R.id.img_menu_67003));
        LinearLayout menu67003 = (LinearLayout) findViewById(R.id.lay_menu_67003);
        menu67003.setOnClickListener(view -> openProduct67003(view));
        menuItems.add(new CategoryItem("67003", "", menu67003));

        Glide.with(this).load(R.mipmap.ic_menu_66379).override(144, 144).into((ImageView) findViewById(R.id.img_menu_66379));
        LinearLayout menu66379 = (LinearLayout) findViewById(R.id.lay_menu_66379);
        menu66379.setOnClickListener(view -> openProduct66379(view));
        menuItems.add(new CategoryItem("66379", "", menu66379));

        Glide.with(this).load(R.mipmap.ic_menu_11638).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11638));
        LinearLayout menu11638 = (LinearLayout) findViewById(R.id.lay_menu_11638);
        menu11638.setOnClickListener(view -> openProduct11638(view));
        menuItems.add(new CategoryItem("11638", "", menu11638));

        Glide.with(this).load(R.mipmap.ic_menu_11639).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11639));
        LinearLayout menu11639 = (LinearLayout) findViewById(R.id.lay_menu_11639);
        menu11639.setOnClickListener(view -> openProduct11639(view));
        menuItems.add(new CategoryItem("11639", "", menu11639));

        Glide.with(this).load(R.mipmap.ic_menu_11640).override(144, 144).into((ImageView) findViewById(R.id.img_menu_11640));
        LinearLayout menu11640 = (LinearLayout) findViewById(R.id.lay_menu_11640);
        menu11640.setOnClickListener(view -> openProduct11640(view));
        menuItems.add(new CategoryItem("11640", "", menu11640));

        Glide.with(this).load(R.mipmap.ic_menu_396437).override(144, 144).into((ImageView) findViewById(R.id.img_menu_396437));
        LinearLayout menu396437 = (LinearLayout) findViewById(R.id.lay_menu_396437);
        menu396437.setOnClickListener(view -> openProduct396437(view));
        menuItems.add(new CategoryItem("396437", "", menu396437));

        Glide.with(this).load(R.mipmap.ic_menu_398607).override(144, 144).into((ImageView) findViewById(R.id.img_menu_398607));
        LinearLayout menu398607 = (LinearLayout) findViewById(R.id.lay_menu_398607);
        menu398607.setOnClickListener(view -> openProduct398607(view));
        menuItems.add(new CategoryItem("398607", "", menu398607));

        Glide.with(this).load(R.mipmap.ic_menu_398608).override(144, 144).into((ImageView) findViewById(R.id.img_menu_398608));
        LinearLayout menu398608 = (LinearLayout) findViewById(R.id.lay_menu_398608);
        menu398608.setOnClickListener(view -> openProduct398608(view));
        menuItems.add(new CategoryItem("398608", "", menu398608));

        Glide.with(this).load(R.mipmap.ic_menu_398609).override(144, 144).into((ImageView) findViewById(R.id.img_menu_398609));
        LinearLayout menu398609 = (LinearLayout) findViewById(R.id.lay_menu_398609);
        menu398609.setOnClickListener(view -> openProduct398609(view));
        menuItems.add(new CategoryItem("398609", "", menu398609));

        Glide.with(this).load(R.mipmap.ic_menu_398610).override(144, 144).into((ImageView) findViewById(R.id.img_menu_398610));
        LinearLayout menu398610 = (LinearLayout) findViewById(R.id.lay_menu_398610);
        menu398610.setOnClickListener(view -> openProduct398610(view));
        menuItems.add(new CategoryItem("398610", "", menu398610));

        Glide.with(this).load(R.mipmap.ic_menu_389911).override(144, 144).into((ImageView) findViewById(R.id.img_menu_389911));
        LinearLayout menu389911 = (LinearLayout) findViewById(R.id.lay_menu_389911);
        menu389911.setOnClickListener(view -> openProduct389911(view));
        menuItems.add(new CategoryItem("389911", "", menu389911));

        // Hide the menu entries listed in the access codes. The stored session is loaded already,
        // while the observer above runs only once this screen starts.
        this.accessCodes = viewModel.sessionData().getValue().getAccessCodes();
        // Checks every tile once. ApiClient.containsCode decides whether a tile's code is among
        // the access codes, and a matching tile is hidden.
        for (int j = 0; j < this.menuItems.size(); j++) {
            CategoryItem itemData = (CategoryItem) this.menuItems.get(j);
            boolean ishidden = ApiClient.containsCode(itemData.getCode(), ("|" + this.accessCodes + "|"));

            View menuButton = itemData.getView();
            if (ishidden) menuButton.setVisibility(View.GONE);
            else menuButton.setVisibility(View.VISIBLE);
        }

        // Whether incoming alerts are shown as dialogs
        this.alertEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pesanalertaktif", true);

        // Touching the background collapses the filter sheet and hides the keyboard.
        findViewById(R.id.main_container).setOnTouchListener((view, event) -> onRootTouch(view, event));

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.oto_find_filter));
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {

            }

            @Override
            public void onStateChanged(View view, int i) {
                // While expanded the sheet cannot be dragged, so it closes only through
                // showFindBtn, a background touch or back. Any other state re-enables dragging and
                // clears sheetExpanded.
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setDraggable(false);
                    sheetExpanded = true;
                } else {
                    bottomSheet.setDraggable(true);
                    sheetExpanded = false;
                }
            }
        });

        findViewById(R.id.showFindBtn).setOnClickListener(view -> collapseSheet(view));

        // Starts with an empty list so onResult and the click handlers have a list before the
        // first reply.
        this.transactionItems = new ArrayList();
        this.listAdapter = new TransactionAdapter(this, this.transactionItems);

        // Order must stay daily, weekly, monthly, since tab position p maps to frequencyType p+1.
        this.tabTitles.add(getApplicationContext().getString(R.string.daily));
        this.tabTitles.add(getApplicationContext().getString(R.string.weekly));
        this.tabTitles.add(getApplicationContext().getString(R.string.monthly));

        // Order must stay Monday to Sunday, since weekday "1" selects index 0.
        List dayOfWeek = new ArrayList();
        dayOfWeek.add(getApplicationContext().getString(R.string.monday));
        dayOfWeek.add(getApplicationContext().getString(R.string.tuesday));
        dayOfWeek.add(getApplicationContext().getString(R.string.wednesday));
        dayOfWeek.add(getApplicationContext().getString(R.string.thursday));
        dayOfWeek.add(getApplicationContext().getString(R.string.friday));
        dayOfWeek.add(getApplicationContext().getString(R.string.saturday));
        dayOfWeek.add(getApplicationContext().getString(R.string.sunday));

        this.dayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, dayOfWeek);
        this.dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Twenty-eight entries, so spinner position p gives dayOfMonth p+1 between 1 and 28; the
        // default day-of-month logic never goes above 28.
        List date = new ArrayList();
        date.add("   1 ");
        date.add("   2 ");
        date.add("   3 ");
        date.add("   4 ");
        date.add("   5 ");
        date.add("   6 ");
        date.add("   7 ");
        date.add("   8 ");
        date.add("   9 ");
        date.add("  10  ");
        date.add("  11  ");
        date.add("  12  ");
        date.add("  13  ");
        date.add("  14  ");
        date.add("  15  ");
        date.add("  16  ");
        date.add("  17  ");
        date.add("  18  ");
        date.add("  19  ");
        date.add("  20  ");
        date.add("  21  ");
        date.add("  22  ");
        date.add("  23  ");
        date.add("  24  ");
        date.add("  25  ");
        date.add("  26  ");
        date.add("  27  ");
        date.add("  28  ");

        this.dateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, date);
        this.dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // displayDateFormat matches the pattern onDateSet uses, so startDate looks the same
        // whichever path set it.
        this.displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        this.serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // The first reply then starts from a fresh count.
        this.shownCount = 0;
        // List replies reach onResult only once this is set.
        this.resultListener = this;

        // Prefill the form from the launching intent
        if (intent.hasExtra("id")) this.productCode = intent.getStringExtra("id");
        else this.productCode = "";

        // Absent extras become "", and empty strings count as absent throughout the form and the
        // submit.
        if (intent.hasExtra("namaproduk")) this.productName = intent.getStringExtra("namaproduk");
        else this.productName = "";

        if (intent.hasExtra("namaprovider"))
            this.providerName = intent.getStringExtra("namaprovider");
        else this.providerName = "";

        if (intent.hasExtra("tujuan")) this.destinationNumber = intent.getStringExtra("tujuan");
        else this.destinationNumber = "";

        if (intent.hasExtra("qty")) this.quantity = intent.getStringExtra("qty");
        else this.quantity = "";

        if (intent.hasExtra("enduser")) this.endUser = intent.getStringExtra("enduser");
        else this.endUser = "";

        if (intent.hasExtra("descnotujuan"))
            this.descriptionText = intent.getStringExtra("descnotujuan");
        else this.descriptionText = "";

        if (intent.hasExtra("titleqty")) this.titleQty = intent.getStringExtra("titleqty");
        else this.titleQty = "";

        if (intent.hasExtra("titlenoenduser"))
            this.titleNoEndUser = intent.getStringExtra("titlenoenduser");
        else this.titleNoEndUser = "";

        // A non-empty "output" extra is parsed and searched for rows whose "kode" equals the
        // product code; each match opens a new-schedule form with the row's provider and product
        // names. A JSON error skips this prefill.
        if (intent.hasExtra("output") && !intent.getStringExtra("output").equals("")) {

            try {
                this.outputJson = new JSONObject(intent.getStringExtra("output"));
                this.resultArray = this.outputJson.getJSONArray("0101");
                if (this.resultArray.length() > 0) {
                    for (int i = 0; i < this.resultArray.length(); i++) {
                        JSONObject row = this.resultArray.getJSONObject(i);
                        // Every matching row opens its own form, and each later one replaces
                        // formDialog.
                        if (this.productCode.equals(row.getString("kode"))) {
                            this.showTransactionForm("", row.getString("kode"), row.getString("bnama"), row.getString("nama"), this.destinationNumber, this.quantity, this.endUser, this.descriptionText, this.titleQty, this.titleNoEndUser, "", "", "", "", "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.hasExtra("id") && intent.hasExtra("tujuan") && !intent.getStringExtra("id").equals("") && !intent.getStringExtra("tujuan").equals("")) {
            // Without "output", a form opens only when both "id" and "tujuan" are present and
            // non-empty.
            showTransactionForm("", this.productCode, this.providerName, this.productName, this.destinationNumber, this.quantity, this.endUser, this.descriptionText, this.titleQty, this.titleNoEndUser, "", "", "", "", "");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource to the action bar
        this.getMenuInflater().inflate(R.menu.home, menu);

        // Get the SearchManager system service
        SearchManager sm = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        // Get the search view from the search menu item
        MenuItem searchItem = menu.findItem(R.id.searchbtn);
        // The search item must use a SearchView as its action view, or this cast throws.
        SearchView searchview = (SearchView) searchItem.getActionView();
        searchview.setMaxWidth(Integer.MAX_VALUE);

        // Set the text color and hint color of the SearchView to the toolbar text color
        EditText txtSearch = searchview.findViewById(R.id.search_src_text);
        txtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.toolbar_text));
        txtSearch.setTextColor(ContextCompat.getColor(this, R.color.toolbar_text));
        // Set the SearchableInfo of the SearchView for this activity
        searchview.setSearchableInfo(sm.getSearchableInfo(this.getComponentName()));

        // Set the hint text of the SearchView
        searchview.setQueryHint(this.getString(R.string.prompttarget));

        // Both callbacks return false, leaving submission to SearchView's default handling through
        // the searchable configuration; nothing here reacts to typing.
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Return true to indicate that the menu should be displayed
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get the ID of the selected menu item
        int itemId = item.getItemId();

        // Handle the selected menu item based on its ID
        switch (itemId) {
            case R.id.refreshbtn:
                // Load transactions in the first page
                this.loadTransactions("0", "", "", "");
                return true;
            case R.id.filterbtn:
                // Expand the bottom sheet
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.dayOfWeekDropdown) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
            weekday = Integer.toString(position + 1);
        } else if (spinner.getId() == R.id.monthDropdown) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

            dayOfMonth = Integer.toString(position + 1);
        }
    }

    /**
     * Nothing is cleared when the selection goes away, so the last picked values stay.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.updateReceiver != null) {
            this.unregisterReceiver(this.updateReceiver);
            this.updateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.globals.register(this);
        this.updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only on this package's ".updsts" action with act "alert", both a title and
                // a message, and alerts enabled. An intent without "act" would throw here, since
                // equals is called on its value.
                if (intent.getAction().equals(getPackageName() + ".updsts") && intent.getStringExtra("act").equals("alert") && intent.getStringExtra("judul") != null && intent.getStringExtra("pesan") != null && alertEnabled) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification with id 0 before showing the dialog.
                    notificationManager.cancel(0);
                    String msg = intent.getStringExtra("pesan");

                    AlertDialog.Builder builder = null;
                    // A numeric, non-zero "idtrx" and a message containing one of three success
                    // words gets a second button that opens the transaction detail.
                    if (intent.getStringExtra("idtrx") != null && StringUtils.isNumeric(intent.getStringExtra("idtrx")) && !intent.getStringExtra("idtrx").equals("0") && (msg.toLowerCase().contains("sukses") || msg.toLowerCase().contains("berhasil") || msg.toLowerCase().contains("success"))) {

                        builder = new AlertDialog.Builder(JadwalTrxActivity.this).setTitle(intent.getStringExtra("judul"))
                                .setMessage(msg)
                                .setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which))
                                .setNegativeButton(getApplicationContext().getString(R.string.showtrxsuccess), (dialog, which) -> openTransactionDetail(intent, dialog, which));

                    } else {
                        // A non-empty "gbc" value switches to the image dialog; every other extra
                        // it needs defaults to "" when missing, and the link target to "2".
                        if (intent.getStringExtra("gbc") != null && !intent.getStringExtra("gbc").equals("")) {
                            String imgUrl = intent.getStringExtra("gbc")!=null ? intent.getStringExtra("gbc") : "";
                            String linkTo = intent.getStringExtra("lbc")!=null ? intent.getStringExtra("lbc") : "";
                            String buttonLabel = intent.getStringExtra("tb1")!=null ? intent.getStringExtra("tb1") : "";
                            String closeLabel = intent.getStringExtra("tb2")!=null ? intent.getStringExtra("tb2") : "";
                            String linkTarget = intent.getStringExtra("trgbc")!=null ? intent.getStringExtra("trgbc") : "2";

                            Dialog dialog = new Dialog(JadwalTrxActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_message_img);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);

                            Button button = dialog.findViewById(R.id.okButton);
                            Button button2 = dialog.findViewById(R.id.okButton2);
                            ImageView imageView = dialog.findViewById(R.id.image);
                            TextView title = dialog.findViewById(R.id.dialog_text);
                            TextView messageText = dialog.findViewById(R.id.dialog_message);
                            title.setText(intent.getStringExtra("judul"));
                            messageText.setText(msg);

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(JadwalTrxActivity.this).load(imgUrl).into(imageView);

                            // The image is tappable only when a link is present.
                            if (!linkTo.equals("")) imageView.setOnClickListener(view -> openPromoLink(linkTarget, linkTo, view));
                            // The action button appears only when both its label and a link are
                            // present.
                            if (!buttonLabel.equals("") && !linkTo.equals("")) {
                                button.setText(buttonLabel);
                                button.setVisibility(View.VISIBLE);
                                button.setOnClickListener(view -> openPromoButtonLink(linkTarget, linkTo, view));
                            } else button.setVisibility(View.GONE);
                            // An empty close label leaves the layout's own text on the second
                            // button.
                            if (!closeLabel.equals("")) button2.setText(closeLabel);
                            button2.setOnClickListener(view -> dismissDialogView(dialog, view));
                            dialog.show();

                            // Returns because the image dialog was already shown and builder is
                            // still null.
                            return;
                        } else {
                            builder = new AlertDialog.Builder(JadwalTrxActivity.this).setTitle(intent.getStringExtra("judul"))
                                    .setMessage(msg)
                                    .setPositiveButton("OK", (dialog, which) -> dismissAlert(dialog, which));
                        }
                    }
                    // builder is set on both remaining paths, so it is non-null here.
                    builder.show();
                }
            }
        };

        // Register the receiver to listen for broadcasts with our package name + '.updsts' action
        try {
            // On API level O and above the receiver is registered with RECEIVER_NOT_EXPORTED; any
            // failure is only printed, leaving the screen without alert dialogs until the next
            // resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Register the receiver as not exported
                registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".updsts"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Use regular registration for older versions
                registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".updsts"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens StrukTransaksi with the broadcast's "idtrx" value as "kodedata", then closes the
     * alert.
     */
    private void openTransactionDetail(Intent intent, DialogInterface dialog, int which) {
        Intent detail = new Intent(getApplicationContext(), StrukTransaksi.class);
        detail.putExtra("kodedata", intent.getStringExtra("idtrx"));
        startActivity(detail);
        dialog.cancel();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();

    }

    /**
     * Target "1" opens the link inside WebViewActivity; any other value hands it to the system as
     * an ACTION_VIEW intent.
     */
    private void openPromoLink(String target, String to, View view) {
        Intent intent;
        if (target.equals("1")) {
            intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("target", to);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(to));
        }
        startActivity(intent);
    }

    /**
     * Same routing as openPromoLink, used by the image dialog's action button.
     */
    private void openPromoButtonLink(String target, String to, View view) {
        Intent intent;
        if (target.equals("1")) {
            intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("target", to);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(to));
        }
        startActivity(intent);
    }

    /**
     * Closes the image dialog from its close button.
     */
    private static void dismissDialogView(Dialog dialog, View view) {
        dialog.cancel();

    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.cancel();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // when the activity is not in the foreground
        if (this.updateReceiver != null) {
            this.unregisterReceiver(this.updateReceiver);
            this.updateReceiver = null;
        }
    }
}
