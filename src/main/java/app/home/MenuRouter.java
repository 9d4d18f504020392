/*
 * Turns a home or side menu id into an Android Intent and starts it from the held Activity.
 * openMenu checks the id against one long if/else chain of exact string matches. The first branch
 * that matches builds an Intent for an app screen, an in-app web view or an external ACTION_VIEW
 * address and fills its string extras; the shared startActivity call at the end then launches it.
 * The modejadwal value fixed at construction is copied into every product-flow branch. Both
 * settings branches read the default SharedPreferences. When an app lock password is stored, they
 * hand off to showPasswordDialog, which opens SettingsActivity only after a matching entry.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.CekSaldoActivity;
import com.quasarix.otoreport.DaftarkanAgenActivity;
import com.quasarix.otoreport.HistoryInboxActivity;
import com.quasarix.otoreport.HistoryMutasiActivity;
import com.quasarix.otoreport.HistoryTrxActivity;
import com.quasarix.otoreport.HistoryTukarPoinActivity;
import com.quasarix.otoreport.IsiPulsaActivity;
import com.quasarix.otoreport.ListDownlineActivity;
import com.quasarix.otoreport.ListPengirim;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.PilihKategoriActivity;
import com.quasarix.otoreport.PriceListActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.RekapPiutangActivity;
import com.quasarix.otoreport.Settings2Activity;
import com.quasarix.otoreport.SettingsActivity;
import com.quasarix.otoreport.StrukActivity;
import com.quasarix.otoreport.SubKategoriActivity;
import com.quasarix.otoreport.TiketDepositActivity;
import com.quasarix.otoreport.TransaksiDownlineActivity;
import com.quasarix.otoreport.TransferSaldoActivity;
import com.quasarix.otoreport.TukarKomisiActivity;
import com.quasarix.otoreport.TukarPoinActivity;
import com.quasarix.otoreport.TukarPoinSaldoActivity;
import com.quasarix.otoreport.VerifikasiAkunActivity;
import com.quasarix.otoreport.WebViewActivity;
import com.quasarix.otoreport.library.HomeData;

/**
 * Holds the Activity that every Intent, preference lookup, inflater and dialog here is built from,
 * plus the mode string sent to purchase screens. openMenu assigns none of the fields, so one
 * instance can route any number of taps with the same result for the same id.
 */
public class MenuRouter {
    /**
     * Serves as the Context for Intents, SharedPreferences and LayoutInflater, and as the launcher
     * through startActivity. Showing the AlertDialogs in showPasswordDialog needs an Activity
     * context, which this field supplies.
     */
    Activity act;
    HomeData homeData;
    /**
     * Sent unchanged as the modejadwal extra in each SubKategoriActivity, PilihKategoriActivity
     * and IsiPulsaActivity branch. The history, settings, web and external-link branches do not
     * carry it.
     */
    String modejadwal;

    /**
     * The two-argument form fixes modejadwal at "0", so purchase screens opened through this
     * instance always receive the string "0" for that extra.
     */
    public MenuRouter(Activity act, HomeData homeData){
        this.act = act;
        this.homeData = homeData;
        this.modejadwal = "0";
    }

    /**
     * Lets the caller choose the modejadwal string. It is stored as given, null included, and then
     * put into each purchase Intent, where getStringExtra on the receiving side would read null in
     * that case.
     */
    public MenuRouter(Activity act, HomeData homeData, String modeJadwal){
        this.act = act;
        this.homeData = homeData;
        this.modejadwal = modeJadwal;
    }

    // Opens the screen that belongs to a home or side menu id; unknown ids are ignored.
    public void openMenu(String id_menu){
        // id_menu must not be null, because isEmpty on null throws NullPointerException. An empty
        // id skips the whole chain, so nothing opens. Matching is exact and case-sensitive:
        // "sidemenu1825" matches, while "SideMenu1825" reaches the final else and returns.
        if (!id_menu.isEmpty()) {
            // Every matching branch either assigns this Intent or returns early, and the trailing
            // else returns for unknown ids. The shared startActivity at the bottom is therefore
            // never reached with null.
            Intent intent = null;
            // Purchase-flow branches all send the same set of string extras and differ only in
            // values. The set is grupkategori (SubKategoriActivity branches only), jenis, title,
            // the destination label descnotujuan, end-user phone prompts (titlenoenduser,
            // textnoenduser), quantity prompts (titleqty, textqty), three styleinput flags set to
            // "0", flowmenu, subkategori "0", an empty tujuan and modejadwal. A new branch for one
            // of these activities needs the full set in the same shape.
            if (id_menu.equals("294350")) {
                intent = new Intent(act, SubKategoriActivity.class);
                // grupkategori and jenis are separate keys and do not always hold the same text.
                // Here they are TAMBAHSALDO and tambahsaldo; elsewhere they are TARIKSALDO and
                // TARIK. Each value has to be copied exactly as written rather than derived from
                // the other.
                intent.putExtra("grupkategori", "TAMBAHSALDO");
                intent.putExtra("jenis", "tambahsaldo");
                intent.putExtra("title", "Tambah Saldo");
                intent.putExtra("descnotujuan","User ID :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                // Within this method, flowmenu follows the target activity. It is "7" for every
                // SubKategoriActivity branch, "4" for the two PilihKategoriActivity branches and
                // "5" for the three IsiPulsaActivity branches. Keeping that pairing when adding a
                // branch keeps it consistent with the rest of the chain.
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                // modejadwal comes from the constructor. The same menu id therefore opens this
                // flow with "0" or with a caller-chosen mode, depending on which MenuRouter
                // instance handled the tap.
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("294359")) {
                // TransferSaldoActivity is also reached from 11613 and sidemenu1826. This entry
                // differs only in its title extra, "Kirim" instead of "Transfer Saldo", and none
                // of the three sends modejadwal.
                intent = new Intent(act, TransferSaldoActivity.class);
                intent.putExtra("title", "Kirim");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("294361")) {
                // Has the same SubKategoriActivity shape as the entry above, but descnotujuan
                // labels the destination field as a bank account number rather than a user ID.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TARIKSALDO");
                intent.putExtra("jenis", "TARIK");
                intent.putExtra("title", "Tarik Saldo ( Transfer Bank )");
                intent.putExtra("descnotujuan","No. Rekening :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("294362")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "REWARD");
                intent.putExtra("jenis", "Reward");
                // The title holds the HTML entity &amp; as literal text. It reads as an ampersand
                // only if the receiving screen renders the title as HTML.
                intent.putExtra("title", "Poin &amp; Komisi");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("294389")) {
                // PilihKategoriActivity and IsiPulsaActivity branches send no grupkategori extra,
                // only jenis. On those screens, getStringExtra for grupkategori returns null.
                intent = new Intent(act, PilihKategoriActivity.class);
                // jenis TOKEN here and jenis VOCTOKEN in 294643 are different values, even though
                // both titles mention tokens. 294389 opens PilihKategoriActivity, while 294643
                // opens SubKategoriActivity.
                intent.putExtra("jenis", "TOKEN");
                intent.putExtra("title", "Listrik Prabayar PLN");
                intent.putExtra("descnotujuan","No. Meter:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "4");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11598")) {
                // The three IsiPulsaActivity entries (11598, 11599, 11600) differ only in jenis,
                // title and a trailing colon in one titlenoenduser label. All three use flowmenu
                // "5".
                intent = new Intent(act, IsiPulsaActivity.class);
                intent.putExtra("jenis", "PREPAID");
                intent.putExtra("title", "Pulsa Reguler");
                intent.putExtra("descnotujuan","No. Handphone:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                // This prompt embeds an HTML <br> line break in textnoenduser. Some branches use
                // it and others use a plain space, so the receiving screens see both forms.
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "5");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11599")) {
                intent = new Intent(act, IsiPulsaActivity.class);
                intent.putExtra("jenis", "INTERNET");
                intent.putExtra("title", "Paket Data Internet");
                intent.putExtra("descnotujuan","No. Handphone:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli :");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "5");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11600")) {
                intent = new Intent(act, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TELPSMS");
                intent.putExtra("title", "Paket Telp/SMS");
                intent.putExtra("descnotujuan","No. Handphone:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "5");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("107809")) {
                // 107809 and 397212 build identical extras, except that 107809 breaks
                // textnoenduser with <br> and 397212 uses a plain space. Both menu ids open the
                // same digital money top-up flow.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "UANGDIGITAL");
                intent.putExtra("jenis", "UANGDIGITAL");
                intent.putExtra("title", "Topup Uang Digital");
                intent.putExtra("descnotujuan","ID Pelanggan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("29152")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "PRODUKCUAN");
                intent.putExtra("jenis", "PRODUKCUAN");
                intent.putExtra("title", "Produk Cuan");
                intent.putExtra("descnotujuan","No. Tujuan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("107801")) {
                // Game top-ups reuse the end-user slot for a second account field. titlenoenduser
                // and textnoenduser ask for a zone or server id instead of a buyer phone number.
                // 396437 sends the same extras.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TOPUPGAME");
                intent.putExtra("jenis", "TOPUPGAME");
                intent.putExtra("title", "Topup Game");
                intent.putExtra("descnotujuan","User ID :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Zone ID/Server");
                intent.putExtra("textnoenduser","Masukkan Zone ID atau Server");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("117863")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "AKTIVASI");
                intent.putExtra("jenis", "AKTIVASI");
                intent.putExtra("title", "Aktivasi Voucher/Perdana");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("108367")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TOPUPLAINNYA");
                intent.putExtra("jenis", "TOPUPLAIN");
                intent.putExtra("title", "Top Up Lain-Lain");
                intent.putExtra("descnotujuan","Nomor Tujuan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("397212")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "UANGDIGITAL");
                intent.putExtra("jenis", "UANGDIGITAL");
                intent.putExtra("title", "Topup Uang Digital");
                intent.putExtra("descnotujuan","ID Pelanggan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("146040")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "VOUCHERDATA");
                intent.putExtra("jenis", "VOUCHERDATA");
                intent.putExtra("title", "Voucher Data");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("396437")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TOPUPGAME");
                intent.putExtra("jenis", "TOPUPGAME");
                intent.putExtra("title", "Topup Game");
                intent.putExtra("descnotujuan","User ID :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Zone ID/Server");
                intent.putExtra("textnoenduser","Masukkan Zone ID atau Server");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("108061")) {
                // This is the second PilihKategoriActivity entry. Like 294389, it pairs with
                // flowmenu "4" and sends no grupkategori.
                intent = new Intent(act, PilihKategoriActivity.class);
                intent.putExtra("jenis", "VOUCHERGAME");
                intent.putExtra("title", "Voucher Game");
                intent.putExtra("descnotujuan","No. Handphone :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "4");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            }else if (id_menu.equals("294643")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "VOCTOKEN");
                intent.putExtra("jenis", "VOCTOKEN");
                intent.putExtra("title", "Token");
                intent.putExtra("descnotujuan","No. Meter/ID Pelanggan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("108368")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "VOUCHERLAINNYA");
                intent.putExtra("jenis", "VOUCHERLAIN");
                intent.putExtra("title", "Voucher Lain - Lain");
                intent.putExtra("descnotujuan","Nomor Tujuan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11601")) {
                // The bill-payment entries from here through 11640 all open SubKategoriActivity
                // with a BAYAR-prefixed grupkategori and an ID Pelanggan label. The one exception
                // is 11639, whose label asks for a phone number.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARLISTRIK");
                intent.putExtra("jenis", "LISTRIK");
                intent.putExtra("title", "Tagihan Listrik");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11605")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARASURANSI");
                intent.putExtra("jenis", "ASURANSI");
                intent.putExtra("title", "Tagihan Asuransi");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11604")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARAIR");
                intent.putExtra("jenis", "AIR");
                intent.putExtra("title", "PDAM");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("67003")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARINTERNET");
                intent.putExtra("jenis", "ISP");
                intent.putExtra("title", "Bayar Tagihan Internet");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("66379")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARGAS");
                intent.putExtra("jenis", "GAS");
                intent.putExtra("title", "Tagihan GAS");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11638")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARCICILAN");
                intent.putExtra("jenis", "CICILAN");
                intent.putExtra("title", "Tagihan Cicilan");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            }    else if (id_menu.equals("11639")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARPASKABAYAR");
                intent.putExtra("jenis", "HPPASKA");
                intent.putExtra("title", "Tagihan Nomor Pascabayar");
                intent.putExtra("descnotujuan","No. Handphone:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11640")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "BAYARLAINNYA");
                intent.putExtra("jenis", "TAGIHANLAINNYA");
                intent.putExtra("title", "Tagihan Lainnya");
                intent.putExtra("descnotujuan","ID Pelanggan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen.<br>SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("398607")) {
                // In the four entries 398607 to 398610, jenis equals the first seven characters of
                // grupkategori (TRANSGRAB gives TRANSGR). Other branches do not follow that
                // pattern (BAYARLISTRIK pairs with LISTRIK), so every pair is listed rather than
                // computed.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TRANSGRAB");
                intent.putExtra("jenis", "TRANSGR");
                intent.putExtra("title", "Isi Saldo Grab");
                intent.putExtra("descnotujuan","ID Pelanggan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("398608")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TRANSGOJEK");
                intent.putExtra("jenis", "TRANSGO");
                intent.putExtra("title", "Saldo Gojek");
                intent.putExtra("descnotujuan","ID Pelanggan :");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("398609")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TRANSMAXIM");
                intent.putExtra("jenis", "TRANSMA");
                intent.putExtra("title", "ID Pelanggan :");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("398610")) {
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "TRANSLAINNYA");
                intent.putExtra("jenis", "TRANSLA");
                intent.putExtra("title", "ID Pelanggan :");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
            } else if (id_menu.equals("11627")) {
                // History and report screens receive only title and jenis, both empty strings
                // here, and no modejadwal.
                intent = new Intent(act, HistoryTrxActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("13056")) {
                intent = new Intent(act, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("295430")) {
                // HistoryMutasiActivity serves four ids, told apart only by jenis: empty for
                // 13056, tambahsaldo here, transfersaldo for 295432 and tukarkomisi for 295433.
                intent = new Intent(act, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "tambahsaldo");
            } else if (id_menu.equals("295432")) {
                intent = new Intent(act, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "transfersaldo");
            } else if (id_menu.equals("295431")) {
                // 295431 sits between 295430 and 295432 numerically but opens
                // RekapPiutangActivity, not HistoryMutasiActivity. Branch order in the chain does
                // not follow id order.
                intent = new Intent(act, RekapPiutangActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("295434")) {
                intent = new Intent(act, HistoryTukarPoinActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("295433")) {
                intent = new Intent(act, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "tukarkomisi");
            } else if (id_menu.equals("389679")) {
                // Reward exchange screens get a visible title in the title extra and an empty
                // jenis.
                intent = new Intent(act, TukarPoinActivity.class);
                intent.putExtra("title", "Tukar Poin Hadiah");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("389680")) {
                intent = new Intent(act, TukarPoinSaldoActivity.class);
                intent.putExtra("title", "Tukar Poin Saldo");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("35708")) {
                intent = new Intent(act, TukarKomisiActivity.class);
                intent.putExtra("title", "Tukar Komisi");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("95148")) {
                intent = new Intent(act, VerifikasiAkunActivity.class);
                intent.putExtra("title", "Verifikasi KTP");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("11610")) {
                intent = new Intent(act, CekSaldoActivity.class);
                intent.putExtra("title", "Info Akun");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("11620")) {
                // ListPengirim is reached from 11620 and sidemenu1828 with different titles only.
                intent = new Intent(act, ListPengirim.class);
                intent.putExtra("title", "List Paralel");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("389905")) {
                // 389905 shares the title Tambah Saldo with 294350, but it opens
                // TiketDepositActivity with no purchase-flow extras. The two ids lead to different
                // screens.
                intent = new Intent(act, TiketDepositActivity.class);
                intent.putExtra("title", "Tambah Saldo");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("11625")) {
                intent = new Intent(act, PriceListActivity.class);
                intent.putExtra("title", "Price List");
                intent.putExtra("jenis", "");
            } else if (id_menu.equals("435090")) {
                // WebViewActivity receives the page address in target and modekhusus "1".
                // sidemenu28480 uses the same pair of keys, and neither branch sends title or
                // jenis.
                intent = new Intent(act, WebViewActivity.class);
                intent.putExtra("target","https://portal.example/kontenapp/?f=c85da2c06a154388a3cfa976ae4815cf2fe68b013fa70dfca21e1b5c3386f23d74fe2f36106a5a177ca4f9c2dfba89e6-14");
                intent.putExtra("modekhusus","1");
            }  else if (id_menu.equals("11614")) {
                intent = new Intent(act, DaftarkanAgenActivity.class);
                intent.putExtra("title","Daftarkan Reseller (R)");
                intent.putExtra("jenis","");
            } else if (id_menu.equals("11613")) {
                intent = new Intent(act, TransferSaldoActivity.class);
                intent.putExtra("title","Transfer Saldo");
                intent.putExtra("jenis","");
            }  else if (id_menu.equals("11617")) {
                intent = new Intent(act, ListDownlineActivity.class);
                intent.putExtra("title","List Downline");
                intent.putExtra("jenis","");
            }  else if (id_menu.equals("11621")) {
                intent = new Intent(act, TransaksiDownlineActivity.class);
                intent.putExtra("title","Transaksi Downline");
                intent.putExtra("jenis","");
            }  else if (id_menu.equals("11615")) {
                intent = new Intent(act, HistoryInboxActivity.class);
                intent.putExtra("title","Kirim Format");
                intent.putExtra("jenis","");
            }  else if (id_menu.equals("11618")) {
                // Settings opens directly unless the gunakanapplock flag is true and setpassword
                // holds a non-empty string. With the flag true and a stored password "abc", the
                // dialog is shown. With the flag true and no stored password, or the flag false
                // and any password, SettingsActivity opens at once.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
                boolean appLockEnabled = prefs.getBoolean("gunakanapplock", false); // false is the default value if the preference is not found
                String savedPassword = prefs.getString("setpassword", null);
                if (appLockEnabled && savedPassword != null && !savedPassword.isEmpty()) {
                    // Returning here skips the shared startActivity below. showPasswordDialog is
                    // then the only path into SettingsActivity for this tap, and it starts that
                    // activity itself after a correct entry.
                    showPasswordDialog();
                    return;
                } else {
                    // SettingsActivity is started without extras, here, in sidemenu1829 and after
                    // a successful password check.
                    intent = new Intent(act, SettingsActivity.class);
                }
            }  else if (id_menu.equals("11616")) {
                intent = new Intent(act, StrukActivity.class);
                intent.putExtra("title","Cetak Struk");
                intent.putExtra("jenis","");
            }  else if (id_menu.equals("296270")) {
                // ACTION_VIEW with an https Uri leaves the choice of app to the system.
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // it, and this method does not catch that exception.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://wa.me/620000000000"));
            }    else if (id_menu.equals("389911")) {
                // The PANDUAN group is opened through SubKategoriActivity with the same full extra
                // set as the purchase flows, flowmenu "7" included.
                intent = new Intent(act, SubKategoriActivity.class);
                intent.putExtra("grupkategori", "PANDUAN");
                intent.putExtra("jenis", "Panduan");
                intent.putExtra("title", "Panduan");
                intent.putExtra("descnotujuan","Nomor Tujuan:");
                intent.putExtra("styleinput","0");
                intent.putExtra("titlenoenduser","Nomor HP Pembeli");
                intent.putExtra("textnoenduser","Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser","0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty","Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty","0");
                intent.putExtra("flowmenu", "7");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", modejadwal);
                // This branch starts its Intent and returns on its own instead of falling through.
                // The effect is the same as reaching the shared startActivity at the end.
                act.startActivity(intent);
                return;
            } else if (id_menu.equals("296271")) {
                // Social profile links, like 296270, are plain ACTION_VIEW Intents with no target
                // component, so which app opens them depends on what is installed.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.instagram.com/example_store/"));
            }   else if (id_menu.equals("296273")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/example.store/"));
            } else if (id_menu.equals("389904")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.tiktok.com/@examplestore"));
            } else if (id_menu.equals("sidemenu1825")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://wa.me/620000000000"));
            } else if (id_menu.equals("sidemenu1827")) {
                // Opens the same activity as 11614, titled Daftarkan Agen instead of Daftarkan
                // Reseller (R).
                intent = new Intent(act, DaftarkanAgenActivity.class);
                intent.putExtra("title","Daftarkan Agen");
                intent.putExtra("jenis","");
            } else if (id_menu.equals("sidemenu1826")) {
                // Opens the same activity with the same title and jenis extras as 11613.
                intent = new Intent(act, TransferSaldoActivity.class);
                intent.putExtra("title","Transfer Saldo");
                intent.putExtra("jenis","");
            } else if (id_menu.equals("sidemenu1828")) {
                intent = new Intent(act, ListPengirim.class);
                intent.putExtra("title","Pengirim Terdaftar");
                intent.putExtra("jenis","");
            } else if (id_menu.equals("sidemenu1829")) {
                // Applies the same app lock gate as 11618. Both read gunakanapplock and
                // setpassword and reach SettingsActivity the same way, so a change to the lock
                // rule has to be made in both places.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
                boolean appLockEnabled = prefs.getBoolean("gunakanapplock", false); // false is the default value if the preference is not found
                String savedPassword = prefs.getString("setpassword", null);
                if (appLockEnabled && savedPassword != null && !savedPassword.isEmpty()) {
                    showPasswordDialog();
                    return;
                } else {
                    intent = new Intent(act, SettingsActivity.class);
                }
            } else if (id_menu.equals("sidemenu1830")) {
                // Settings2Activity opens without consulting the app lock.
                intent = new Intent(act, Settings2Activity.class);
            } else if (id_menu.equals("sidemenu1833")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://store.example"));
            } else if (id_menu.equals("sidemenu28480")) {
                intent = new Intent(act, WebViewActivity.class);
                intent.putExtra("target","https://portal.example/privacypolicy.php");
                intent.putExtra("modekhusus","1");
            } else if (id_menu.equals("sidemenu1831")) {
                // Starts MainActivity with the boolean extra logout set to true and no added
                // flags, unlike sidemenu1832, which relaunches the whole task.
                intent = new Intent(act, MainActivity.class);
                intent.putExtra("logout", true);
            }  else if (id_menu.equals("sidemenu1832")) {
                // makeRestartActivityTask returns an Intent for MainActivity flagged NEW_TASK and
                // CLEAR_TASK, so the current task's activities are cleared and MainActivity
                // becomes its root. CLEAR_TOP and NEW_TASK are then added on top.
                intent = Intent.makeRestartActivityTask(new Intent(act, MainActivity.class).getComponent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY keeps the relaunched MainActivity off the back stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The same relaunch, with keluar set to true, is built again in both Cancel
                // handlers of showPasswordDialog. The three copies have to stay in step.
                intent.putExtra("keluar", true);
            } else {
                // Unknown ids end here with no Intent and no feedback, so openMenu("999") does
                // nothing.
                return;
            }
            // This is the single launch point for every branch that neither returned nor started
            // its own Intent.
            act.startActivity(intent);
        }
    }

    /**
     * Shows the app lock prompt. It is called from the two settings branches and again from the
     * Try again button of its own error dialog. Each call inflates a fresh view, so nothing typed
     * in an earlier attempt carries over.
     */
    public void showPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(act);
        // Passing null as root inflates the layout detached. The builder attaches it through
        // setView.
        View dialogView = inflater.inflate(R.layout.alert_password, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(dialogView);

        // Captured by the OK lambda, which reads the text when OK is pressed rather than when the
        // dialog is built.
        final EditText etPassword = dialogView.findViewById(R.id.et_password);

        // The prompt is not cancelable: back press or touching outside does not dismiss it. The
        // user leaves only through OK or Cancel.
        builder.setCancelable(false)
                .setPositiveButton(act.getString(R.string.ok), (dialog, id) -> {
                    String enteredPassword = etPassword.getText().toString();

                    // The stored password is read again at click time rather than reused from
                    // openMenu, so the value compared is whatever is saved when OK is pressed. The
                    // non-empty check means a cleared password never matches, which leads to the
                    // error dialog.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
                    String savedPassword = prefs.getString("setpassword", null);
                    if (savedPassword != null && !savedPassword.isEmpty() && enteredPassword.equals(savedPassword)) {
                        // Password is correct
                        dialog.dismiss();
                        // On a match the prompt is dismissed and SettingsActivity is started
                        // directly. openMenu has already returned by this point.
                        Intent intent = new Intent(act, SettingsActivity.class);
                        act.startActivity(intent);
                    } else {
                        // Password is incorrect
                        String message = act.getString(R.string.password_is_incorrect);
                        // A second dialog offers two ways out of a wrong entry. Cancel relaunches
                        // MainActivity as a fresh task with keluar set to true, and Try again
                        // calls showPasswordDialog for a new prompt.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder( act );
                        builder2.setTitle("Error");
                        builder2.setMessage(message);

                        // Cancel on the error dialog mirrors the prompt's own Cancel below. It
                        // restarts the main task instead of returning to the previous screen.
                        builder2.setPositiveButton("Cancel", (dialog2, which) -> {
                            dialog2.dismiss();
                            Intent intent = Intent.makeRestartActivityTask(new Intent(act, MainActivity.class).getComponent());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.putExtra("keluar", true);
                            act.startActivity(intent);
                        });
                        // The retry runs from a click callback, not from inside the earlier call.
                        // showPasswordDialog returns right after show, so repeated wrong entries
                        // do not deepen the call stack.
                        builder2.setNegativeButton(act.getString(R.string.try_again), (dialog2, which) -> {
                            // Ask for the password again
                            showPasswordDialog();
                        });

                        // Pressing an AlertDialog button dismisses that dialog by default, so the
                        // first prompt is already gone when this error dialog appears.
                        builder2.create().show();

                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    // Cancel abandons settings entirely. The task is restarted at MainActivity
                    // with keluar set to true, the same Intent that the error dialog's Cancel and
                    // sidemenu1832 build.
                    dialog.dismiss();
                    Intent intent = Intent.makeRestartActivityTask(new Intent(act, MainActivity.class).getComponent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("keluar", true);
                    act.startActivity(intent);
                });

        // show returns at once, and the outcome arrives only through the button callbacks above.
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
