/*
 * Lays out a ListView backed by ResellerAdapter and checks how each row is drawn: field text,
 * description colour by status, background by row parity, and a row whose iddata is "showmore"
 * turned into a centred load-more line. It then feeds that load-more view back as convertView for
 * an ordinary row, to check that the adapter restores the normal layout on reuse.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quasarix.otoreport.R;
import com.quasarix.otoreport.SubKategoriActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResellerAdapterTest {
    /**
     * Map keys in the order row() assigns its values to them.
     */
    private static final String[] KEYS = {"kodereseller", "iddata", "nama", "saldo", "upline",
            "trxtoday", "trxgagaltoday", "downline", "keterangan", "status"};

    private static HashMap<String, String> row(String... values) {
        HashMap<String, String> map = new HashMap<>();
        // Values pair with KEYS by position, so each call must pass at least ten; extra values are
        // ignored.
        for (int i = 0; i < KEYS.length; i++) map.put(KEYS[i], values[i]);
        return map;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void drawsResellerRowsByStatusAndParityAndTheShowMoreRowCentred() {
        Activity act = Robolectric.buildActivity(SubKategoriActivity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row("R001", "7", "Toko Maju", "150.000", "U01", "12", "1", "3", "Aktif", "1"));
        rows.add(row("R002", "8", "Toko Jaya", "0", "U01", "0", "0", "0", "Nonaktif", "0"));
        rows.add(row("Muat lagi", "showmore", "", "", "", "", "", "", "", "0"));
        ListView list = new ListView(act);
        act.setContentView(list);
        list.setAdapter(new ResellerAdapter(act, rows));
        // Exact specs with a height of 4000 give room for every row, so the list creates a child
        // view for all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(3, list.getChildCount());

        View first = list.getChildAt(0);
        int[] ids = {R.id.resellerCode, R.id.resellerName, R.id.users_balance, R.id.upline,
                R.id.trx, R.id.trxFailed, R.id.downline, R.id.resellerDescription};
        String[] shown = {"R001", "Toko Maju", "150.000", "U01", "12", "1", "3", "Aktif"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(first, ids[i]));
        assertEquals(View.GONE, visibility(first, R.id.loadMore));
        // Status "1" draws the description in the active colour and status "0" in the inactive
        // one.
        assertEquals(ContextCompat.getColor(act, R.color.reseller_status_active),
                ((TextView) first.findViewById(R.id.resellerDescription)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(act, R.color.reseller_status_inactive),
                ((TextView) list.getChildAt(1).findViewById(R.id.resellerDescription)).getCurrentTextColor());
        // getCreatedFromResId names the drawable resource a background was loaded from: even for
        // position 0, odd for position 1.
        assertEquals(R.drawable.bg_row_even, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_row_odd,
                shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());

        View more = list.getChildAt(2);
        for (int id : new int[] {R.id.resellerNameArea, R.id.balanceUpArea, R.id.downLineArea}) {
            assertEquals(View.GONE, visibility(more, id));
        }
        TextView loadMore = more.findViewById(R.id.loadMore);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // The load-more line shows the row's kodereseller value.
        assertEquals("Muat lagi", loadMore.getText().toString());
        assertEquals(Gravity.CENTER, loadMore.getGravity());
        // Without resetting visibility on reuse, the recycled view would still hide the name,
        // balance and downline areas.
        View reused = list.getAdapter().getView(0, more, list);
        assertEquals(View.VISIBLE, visibility(reused, R.id.resellerNameArea));
        assertEquals(View.GONE, visibility(reused, R.id.loadMore));
    }
}
