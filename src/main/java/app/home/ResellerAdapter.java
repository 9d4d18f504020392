/*
 * Fills a list of reseller rows from string maps, inflating list_row_reseller and writing each map
 * value into its TextView. Normal rows alternate odd and even backgrounds and show the name,
 * balance and downline areas. A row whose "iddata" is "showmore" becomes a centered load-more
 * entry instead. Because getView may reuse a recycled row, each branch sets the background and the
 * visibility of every area the other branch changes.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quasarix.otoreport.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ResellerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static and reassigned by every constructor, so all adapters share the inflater from the most
     * recently constructed adapter's activity.
     */
    private static LayoutInflater inflater=null;
    private ArrayList items;

    /**
     * Tests the lowest bit: 3 gives true and 4 gives false, so row 0 uses the even background.
     */
    boolean isOdd(int i) {
        return ((i & 0x1) != 0 );
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflated without a parent, so the layout's root params are not resolved against the
        // list.
        if (convertView == null) vi = inflater.inflate(R.layout.list_row_reseller, null);
        View row = vi.findViewById(R.id.resellerRow);
        row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());

        TextView code = vi.findViewById(R.id.resellerCode);
        TextView showmore = vi.findViewById(R.id.loadMore),
                 name = vi.findViewById(R.id.resellerName);

        TextView balance = vi.findViewById(R.id.users_balance);
        TextView description = vi.findViewById(R.id.resellerDescription);
        TextView upline = vi.findViewById(R.id.upline);
        TextView trxtoday = vi.findViewById(R.id.trx);

        TextView trxgagaltoday = vi.findViewById(R.id.trxFailed);
        TextView downline = vi.findViewById(R.id.downline);
        TextView iddata = vi.findViewById(R.id.iddata);

        // Each element is cast to a map of strings keyed as read below.
        HashMap<String, String> data = (HashMap<String, String>) items.get(position);
        code.setText(data.get("kodereseller"));
        showmore.setText(data.get("kodereseller"));
        iddata.setText(data.get("iddata"));
        name.setText(data.get("nama"));
        balance.setText(data.get("saldo"));
        upline.setText(data.get("upline"));
        trxtoday.setText(data.get("trxtoday"));
        trxgagaltoday.setText(data.get("trxgagaltoday"));
        downline.setText(data.get("downline"));
        description.setText(data.get("keterangan"));

        // A status of "1" picks the active colour; any other value picks the inactive one.
        description.setTextColor(data.get("status").equals("1") ? ContextCompat.getColor(activity, R.color.reseller_status_active) : ContextCompat.getColor(activity, R.color.reseller_status_inactive));

        if (data.get("iddata").equals("showmore")) { // When Load More justify to the center
            row.setBackgroundResource(0); // no stripe, as on a newly inflated row
            vi.findViewById(R.id.resellerNameArea).setVisibility(View.GONE);
            vi.findViewById(R.id.balanceUpArea).setVisibility(View.GONE);
            vi.findViewById(R.id.downLineArea).setVisibility(View.GONE);
            // The load-more text is the row's "kodereseller" value, set above.
            showmore.setVisibility(View.VISIBLE);
            showmore.setGravity(Gravity.CENTER);

            showmore.setTextColor(ContextCompat.getColor(activity, R.color.reseller_load_more));
            showmore.setTypeface(null, Typeface.NORMAL);
        } else {
            row.setBackgroundResource(isOdd(position) ? R.drawable.bg_row_odd : R.drawable.bg_row_even);
            vi.findViewById(R.id.resellerNameArea).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.balanceUpArea).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.downLineArea).setVisibility(View.VISIBLE);
            showmore.setVisibility(View.GONE);

            code.setTextColor(ContextCompat.getColor(activity, R.color.reseller_code));
            code.setTypeface(null, Typeface.BOLD);

            // The cast assumes the code view's parent is a RelativeLayout. A subject of 0 clears
            // any centring rules, so a recycled row lays the code out normally.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)code.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            code.setLayoutParams(layoutParams);

        }

        return vi;
    }

    /**
     * Needs an Activity for the inflater service and the ContextCompat colours.
     */
    public ResellerAdapter(Activity a, ArrayList d) {
        this.activity = a;
        this.items = d;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
