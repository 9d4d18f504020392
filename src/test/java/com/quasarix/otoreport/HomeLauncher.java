package com.quasarix.otoreport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import app.home.HomeFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start command, not a test (the normal test run skips it by its name): starts the
 * stand-in server, stores its member's session as the login screen (not part of this code) leaves
 * it, launches MainActivity in its host, Robolectric, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncher {

    @Test
    public void launch() throws Exception {
        StandInServer server = Fixture.startServer();
        Fixture.login(server, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = Fixture.home(activity, HomeFragment2.class).requireView();
        View tools = Fixture.home(activity, HomeFragment.class).requireView();
        RecyclerView slot1 = home.findViewById(R.id.banner_list1), slot3 = home.findViewById(R.id.banner_list2);
        Fixture.await(() -> slot1.getAdapter() != null && slot3.getAdapter() != null);

        System.out.println("== Home (tab 1: HomeFragment2) ==");
        for (int id : new int[]{R.id.text_name, R.id.text_balance, R.id.text_status, R.id.text_code, R.id.text_date}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) home.findViewById(id)).getText());
        }
        for (int id : new int[]{R.id.banner_list1, R.id.banner_list2}) {
            RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(id)).getAdapter();
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (adapter == null ? 0 : adapter.getItemCount() / 1000) + " banners");
        }
        System.out.println("tiles with a click: " + tiles(home, true));

        System.out.println("== Menu (tab 2: HomeFragment) ==");
        System.out.println("tools tiles shown: " + tiles(tools, true));
        System.out.println("tools tiles hidden for level R: " + tiles(tools, false));
        server.stop();
    }

    /** The ids of the clickable tiles (menu_*) that are shown, or of those that are hidden. */
    private static List<String> tiles(View view, boolean shown) {
        List<String> found = new ArrayList<>();
        if (view.getId() != View.NO_ID && view.isClickable()
                && view.getResources().getResourceEntryName(view.getId()).startsWith("menu_")
                && (view.getVisibility() == View.VISIBLE) == shown) {
            found.add(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(tiles(((ViewGroup) view).getChildAt(i), shown));
        }
        return found;
    }
}
