/*
 * Feeds a ListView from a list of HashMap rows. getView reuses a recycled row or inflates
 * oto_trx_row, fills its four texts from keterangan, jenisjadwal, waktujadwal and iddata, and then
 * decides which of them show.
 */
package home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasarix.otoreport.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws schedule rows from string maps. The row whose "iddata" is "showmore" shows only its
 * "jenisjadwal" text, the load-more label.
 */
public class TransactionAdapter extends BaseAdapter {
    private final ArrayList items;
    private final LayoutInflater inflater;

    public TransactionAdapter(Activity activity, ArrayList items) {
        // The caller's list is kept, not copied, so changes to it show once the ListView is told
        // the data changed.
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.oto_trx_row, parent, false);
        // Every element must be a HashMap of strings, or this cast throws. A missing key gives
        // null, which setText shows as empty text.
        HashMap<String, String> data = (HashMap<String, String>) items.get(position);
        TextView description = row.findViewById(R.id.listatastext);
        TextView kind = row.findViewById(R.id.jenisjadwal);
        TextView time = row.findViewById(R.id.waktujadwal);
        TextView options = row.findViewById(R.id.tvOptions);

        description.setText(data.get("keterangan"));
        kind.setText(data.get("jenisjadwal"));
        time.setText(data.get("waktujadwal"));
        ((TextView) row.findViewById(R.id.listbawahtext)).setText(data.get("iddata"));

        // A recycled row keeps the last row's visibility, so both forms set all three.
        int detail = "showmore".equals(data.get("iddata")) ? View.GONE : View.VISIBLE;
        description.setVisibility(detail);
        time.setVisibility(detail);
        options.setVisibility(detail);
        return row;
    }
}
