/*
 * Builds a home screen that shows member details, a fixed set of menu entries and two banner lists
 * fetched from the API. onCreate reads the arguments and computes widths. onViewCreated then binds
 * views, registers observers on the activity-scoped view models, wires every menu entry and starts
 * the banner requests. Each request runs through ApiRequestCallable, comes back via
 * onBannersLoaded on the UI thread and is sorted by handleResponse into banner setup, an update
 * dialog or a logout dialog. Auto-scroll shares two pieces of state: the autoScrollActive flag,
 * which lifecycle callbacks and the autoSlide observer toggle, and mainHandler, whose queued steps
 * live until onDestroy removes them.
 */
package app.home;

import databinding.FragmentHomeBinding;
import home.SessionViewModel;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.TiketDepositActivity;
import com.quasarix.otoreport.TukarKomisiActivity;
import com.quasarix.otoreport.TukarPoinActivity;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiRequest;
import com.quasarix.otoreport.library.BannerSnapHelper;
import com.quasarix.otoreport.library.CategoryItem;
import com.quasarix.otoreport.library.CenterZoomLayoutManager;
import com.quasarix.otoreport.library.HomeData;
import com.quasarix.otoreport.library.MessageDecoder;
import com.quasarix.otoreport.library.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are handled by per-view lambdas and anonymous listeners set in onViewCreated, so the
 * interface's onClick below has no work to do.
 */
public class HomeFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Holds the member type last applied, set by applyHomeData and again by onResume from
     * homeData.
     */
    private String selectedTag;
    /**
     * Assigned from the binding in onViewCreated; applyHomeData and onResume write to them and
     * need that to have happened first.
     */
    private TextView tvName, tvBalance, tvStatus, tvCode, tvDate;
    /**
     * Non-null only between onCreateView and onDestroyView; onBannersLoaded checks it to drop
     * responses that arrive after the view is gone.
     */
    private FragmentHomeBinding binding;
    /**
     * Created in onViewCreated; carries the banner nudge and every auto-scroll step, and onDestroy
     * clears all of them at once.
     */
    private Handler mainHandler;
    private MainViewModel mainViewModel;
    private SessionViewModel homeViewModel;
    /**
     * One CategoryItem per menu view, filled in onViewCreated; applyHomeData and onResume walk it
     * to show or hide entries by member type.
     */
    private ArrayList<CategoryItem> categoryItems;
    setting settings;
    private int homeType;
    /**
     * Set in onCreate. For example, a 1080 px window on a device that isHighEndDevice rejects
     * gives screenWidth 540 and itemWidth 270.
     */
    int screenWidth, itemWidth;
    MenuRouter menuRouter;
    /**
     * Non-null only while a 3 second re-enable timer from setAutoScrollEnabled(false) is pending.
     */
    private Handler autoScrollHandler;
    boolean autoScrollActive = false, pendingRefresh = false;
    /**
     * Starts as an empty HomeData, so onResume skips its restore until applyHomeData has stored a
     * value with a non-empty name.
     */
    HomeData homeData = new HomeData();
    String lastPromoId = "", lastBannerId = "", lastCategoryId = "";
    String lastSearchText = "", lastTitle = "", lastSubtitle = "";
    /**
     * Read from the "idmem" argument; an empty value skips both banner requests in onViewCreated.
     */
    String memberId = "";

    /**
     * Each call queues a separate autoScrollStep on mainHandler, and that step queues the next
     * one, so every call starts its own repeating chain.
     */
    private void scheduleAutoScroll(int delayMillis, LinearLayoutManager layoutManager, BannerAdapter adapter, RecyclerView recyclerView) {
        mainHandler.postDelayed(
                () -> autoScrollStep(recyclerView, layoutManager, adapter, delayMillis),
                delayMillis
        );
    }

    /**
     * slot is sent as the request parameter, layout picks the banner layout, autoScroll turns on
     * auto-scroll, waktu is the auto-scroll interval in ms and tinggi is passed to BannerAdapter.
     */
    private void loadBanners(String slot, RecyclerView recyclerView, String layout, Boolean autoScroll, int waktu, int tinggi) {
        // The callback casts the result to JSONObject because ApiRequestCallable is a raw
        // Callable; onBannersLoaded then moves the handling onto the UI thread.
        new ApiRequest().execute(new ApiRequestCallable(slot), response -> onBannersLoaded(layout, tinggi, recyclerView, autoScroll, waktu, (JSONObject) response));
    }

    /**
     * Returns the usable width in pixels. On API 30 and later it comes from window metrics; older
     * releases use the default display's metrics.
     */
    public static int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics maximumWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Insets are taken ignoring visibility, so system bars count even while hidden. For
            // example, bounds 1080 with left and right insets of 0 and 48 yield 1032.
            Insets insets = maximumWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            return maximumWindowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            // Before API 30, widthPixels of the default display is returned as is, with no inset
            // subtraction.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Steps forward one index after the first completely visible one until that is the last of the
     * adapter's positions, then jumps back to 0, so a 4-item list cycles 0,1,2,3,0. While autoScrollActive is false nothing scrolls, but the step
     * still reschedules itself.
     */
    private void autoScrollStep(RecyclerView recyclerView, LinearLayoutManager layoutManager, BannerAdapter adapter, int delayMillis) {
        // If no item is completely visible, findFirstCompletelyVisibleItemPosition returns -1. For
        // any non-empty list that is less than count - 1, so this branch targets position 0.
        if (autoScrollActive && recyclerView != null
                && layoutManager.findFirstCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
            // smoothScrollToPosition on LinearLayoutManager takes a State argument, so a fresh one
            // is passed here. The target is recomputed from the first completely visible item at
            // call time.
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), layoutManager.findFirstCompletelyVisibleItemPosition() + 1);

        } else if (autoScrollActive && recyclerView != null
                && layoutManager.findFirstCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
            // Reached when the last item is the first completely visible one. For 4 items,
            // position 3 wraps to 0.
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        }
        // The loop keeps rescheduling for as long as recyclerView is non-null; it ends only when
        // mainHandler's callbacks are removed, as onDestroy does.
        if (recyclerView != null) {
            scheduleAutoScroll(delayMillis, layoutManager, adapter, recyclerView);
        }
    }

    /**
     * Does one step of the same rule as autoScrollStep, but ignores autoScrollActive and does not
     * reschedule. handleResponse uses it once, 500 ms after a list is set up.
     */
    private static void scrollToNextItem(LinearLayoutManager layoutManager, BannerAdapter adapter, RecyclerView recyclerView) {
        if (layoutManager.findFirstCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), layoutManager.findFirstCompletelyVisibleItemPosition() + 1);

        } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
        }
    }

    /**
     * Opens this app's own store listing through the market scheme. If no activity handles that
     * intent, ActivityNotFoundException triggers the web listing instead.
     */
    private void onUpdateClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        String packageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Starts MainActivity with the boolean extra "logout" set to true after closing the dialog.
     */
    private void onLogoutClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Picks one of three branches by which response keys are non-null. Any JSONException or other
     * exception is printed and the screen is left unchanged.
     */
    private void handleResponse(JSONObject response, String layout, int tinggi, RecyclerView recyclerView, Boolean autoScroll, int waktu) {
        MessageDecoder decoder = new MessageDecoder();
        try {
            // The banner branch needs "0001" present and "0102" absent; "0101" carries the banner
            // list.
            if (response != null && !response.isNull("0001") && response.isNull("0102")) {
                // "0101" is first read as a string so isJsonValid can check it, and is then read
                // again as an array. A "1001" of zero or less returns before any list is built.
                String msg = response.getString("0101");
                ApiClient apiClient = new ApiClient();
                if (!apiClient.isJsonValid(msg) || response.getInt("1001") <= 0) {
                    return;
                }

                // Each banner becomes a map with keys gambar, jenis and link, where link is taken
                // from "linkweb". A missing key in any element throws, so no adapter is set.
                final ArrayList<HashMap<String, String>> listHmBanner = new ArrayList<>();
                JSONArray jsonArrayBanner = response.getJSONArray("0101");
                if (jsonArrayBanner.length() > 0) {
                    for (int i = 0; i < jsonArrayBanner.length(); i++) {
                        JSONObject banner = jsonArrayBanner.getJSONObject(i);
                        HashMap hashMap = new HashMap();
                        hashMap.put("gambar", banner.getString("gambar"));
                        hashMap.put("jenis", banner.getString("jenis"));
                        hashMap.put("link", banner.getString("linkweb"));
                        listHmBanner.add(hashMap);
                    }
                }

                BannerAdapter bannerAdapter;
                LinearLayoutManager linearLayoutManager;

                // Only layout "2" selects banner_youtube with a plain horizontal manager; every
                // other value uses banner_normal with CenterZoomLayoutManager. From onViewCreated,
                // slot "3" gets the former and slot "1" the latter.
                if (layout.equals("2")) {
                    bannerAdapter = new BannerAdapter(getActivity(), listHmBanner, R.layout.banner_youtube, tinggi, mainViewModel);
                    linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                } else {
                    bannerAdapter = new BannerAdapter(getActivity(), listHmBanner, R.layout.banner_normal, tinggi, mainViewModel);
                    linearLayoutManager = new CenterZoomLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                }

                // The manager and adapter are set together so the snap helper and the scroll calls
                // below see the new list.
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(bannerAdapter);

                    new BannerSnapHelper().attachToRecyclerView(recyclerView);

                    // Nudges the list one item forward half a second after setup, whether or not
                    // auto-scroll was requested.
                    mainHandler.postDelayed(() ->
                            scrollToNextItem(linearLayoutManager, bannerAdapter, recyclerView), 500);

                    // Auto-scroll starts only for lists requested with autoScroll true; the first step
                    // runs waktu ms later.
                    if(autoScroll) scheduleAutoScroll(waktu, linearLayoutManager, bannerAdapter, recyclerView);
                }

            } else if (response != null && !response.isNull("0101") && !response.isNull("0102") && !response.isNull("0103")) {
                // Reached only when the banner branch did not match and "0101", "0102" and "0103"
                // are all present; each value is passed through MessageDecoder.decrypt before
                // display.
                AlertDialog.Builder builder;
                String title = new String(decoder.decrypt(response.getString("0101"), ""));
                String message = new String(decoder.decrypt(response.getString("0102"), ""));
                String text = new String(decoder.decrypt(response.getString("0103"), ""));
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(text, (dialogInterface, i) -> onUpdateClick(dialogInterface, i));
                // The single button runs onUpdateClick, which closes the dialog and opens the
                // store listing.
                builder.show();
            } else if (response != null && !response.isNull("0001") && !response.isNull("0101") && !response.isNull("0102")) {
                String status = response.getString("0001");
                // Only status "04" shows the logout dialog; any other status in this shape is
                // ignored without feedback.
                if (status.equals("04")) {
                    AlertDialog.Builder message = new AlertDialog.Builder(getActivity())
                            .setTitle(new String(decoder.decrypt(response.getString("0101"), "")))
                            .setMessage(new String(decoder.decrypt(response.getString("0102"), "")))
                            .setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> onLogoutClick(dialogInterface, i));
                    message.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBannersLoaded(String layout, int tinggi, RecyclerView recyclerView, Boolean autoScroll, int waktu, JSONObject response) {
        // The response is handled on the UI thread because handleResponse sets adapters and shows
        // dialogs. A home that is gone by then, or whose views are torn down, drops it.
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> {
            if (binding != null) handleResponse(response, layout, tinggi, recyclerView, autoScroll, waktu);
        });
    }

    /**
     * An empty name returns at once, so an empty session value changes neither the views nor
     * homeData.
     */
    private void applyHomeData(HomeData data) {
        if (data.getName().isEmpty()) return;
        // The visibility pass runs only when the member type differs from the stored one. For type
        // "2", an item is hidden if its hidden-levels string contains "|2|".
        if (!homeData.getMemberType().equals(data.getMemberType()) && !categoryItems.isEmpty()) {
            for (int i = 0; i < categoryItems.size(); i++) {
                CategoryItem item = categoryItems.get(i);
                boolean menyembunyikan = ApiClient.contains(item.getHiddenLevels(), "|" + data.getMemberType() + "|");
                View view = item.getView();
                if (menyembunyikan) view.setVisibility(View.GONE);
                else view.setVisibility(View.VISIBLE);
            }
        }
        // The new data replaces homeData so onResume can restore these views later.
        homeData = data;
        // selectedTag follows the applied type so onResume and this method work from the same
        // value.
        selectedTag = data.getMemberType();
        tvName.setText(data.getName());
        tvBalance.setText(data.getBalance());
        tvStatus.setText(data.getStatus());
        tvCode.setText(data.getMemberCode());
        tvDate.setText(data.getDate());
    }

    /**
     * Each openMenu method passes one fixed id to MenuRouter.openMenu. The same id is used as that
     * entry's CategoryItem id in onViewCreated.
     */
    private void openMenu294350(View view) {
        menuRouter.openMenu("294350");
    }

    private void openMenu29152(View view) {
        menuRouter.openMenu("29152");
    }

    private void openMenu107801(View view) {
        menuRouter.openMenu("107801");
    }

    private void openMenu117863(View view) {
        menuRouter.openMenu("117863");
    }

    private void openMenu108367(View view) {
        menuRouter.openMenu("108367");
    }

    private void openMenu397212(View view) {
        menuRouter.openMenu("397212");
    }

    private void openMenu146040(View view) {
        menuRouter.openMenu("146040");
    }

    private void openMenu108061(View view) {
        menuRouter.openMenu("108061");
    }

    private void openMenu294643(View view) {
        menuRouter.openMenu("294643");
    }

    private void openMenu108368(View view) {
        menuRouter.openMenu("108368");
    }

    private void openMenu11601(View view) {
        menuRouter.openMenu("11601");
    }

    private void openMenu294359(View view) {
        menuRouter.openMenu("294359");
    }

    private void openMenu11605(View view) {
        menuRouter.openMenu("11605");
    }

    private void openMenu11604(View view) {
        menuRouter.openMenu("11604");
    }

    private void openMenu67003(View view) {
        menuRouter.openMenu("67003");
    }

    private void openMenu66379(View view) {
        menuRouter.openMenu("66379");
    }

    private void openMenu11638(View view) {
        menuRouter.openMenu("11638");
    }

    private void openMenu11639(View view) {
        menuRouter.openMenu("11639");
    }

    private void openMenu11640(View view) {
        menuRouter.openMenu("11640");
    }

    private void openMenu396437(View view) {
        menuRouter.openMenu("396437");
    }

    private void openMenu398607(View view) {
        menuRouter.openMenu("398607");
    }

    private void openMenu398608(View view) {
        menuRouter.openMenu("398608");
    }

    private void openMenu294361(View view) {
        menuRouter.openMenu("294361");
    }

    private void openMenu398609(View view) {
        menuRouter.openMenu("398609");
    }

    private void openMenu398610(View view) {
        menuRouter.openMenu("398610");
    }

    /**
     * Null or empty links are ignored. A real link is first reset to "" in the view model, so a
     * value redelivered to a later observer, such as after the view is recreated, does not reopen
     * the menu.
     */
    private void handleNavigation(String link) {
        if (link != null && !link.isEmpty()) {
            mainViewModel.setMenuLink("");
            menuRouter.openMenu(link);
        }
    }

    /**
     * Setting autoSlide to true reaches setAutoScrollEnabled(true) through the observer registered
     * in onViewCreated, which turns auto-scroll back on.
     */
    private void onAutoScrollTimeout() {
        mainViewModel.setAutoSlide(true);
    }

    // Pausing auto-scroll re-enables it after a 3 second delay
    private void setAutoScrollEnabled(Boolean value) {
        // Enabling cancels any pending re-enable timer and drops the handler, so the next pause
        // starts a new 3 second wait.
        if (value) {
            autoScrollActive = true;
            if (autoScrollHandler != null) {
                autoScrollHandler.removeCallbacksAndMessages(null);
                autoScrollHandler = null;
            }
        } else {
            autoScrollActive = false;
            // A timer is started only when none is pending. Pauses at 0 s and 1 s produce a single
            // re-enable at 3 s, counted from the first pause.
            if (autoScrollHandler == null) {
                autoScrollHandler = new Handler(Looper.getMainLooper());
                autoScrollHandler.postDelayed(() -> onAutoScrollTimeout(), 3000);
            }
        }
    }

    private void openMenu294362(View view) {
        menuRouter.openMenu("294362");
    }

    private void openMenu294389(View view) {
        menuRouter.openMenu("294389");
    }

    private void openMenu11598(View view) {
        menuRouter.openMenu("11598");
    }

    private void openMenu11599(View view) {
        menuRouter.openMenu("11599");
    }

    private void openMenu11600(View view) {
        menuRouter.openMenu("11600");
    }

    private void openMenu107809(View view) {
        menuRouter.openMenu("107809");
    }

    /**
     * The keys "home" and "idmem" are read back in onCreate; memberId there controls whether banners
     * load.
     */
    public static HomeFragment2 newInstance(int home, String memberId) {
        // The values are stored as fragment arguments, which the framework restores when it
        // recreates the fragment.
        HomeFragment2 homeFragment = new HomeFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("home", home);
        bundle.putString("idmem", memberId);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the framework attaches the
        // returned root.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Removing every mainHandler callback stops all auto-scroll chains and any pending 500 ms
        // nudge. Until then the chains keep running but idle while the flag is false.
        super.onDestroy();
        autoScrollActive = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes banner responses that arrive after this point do nothing in
        // onBannersLoaded.
        binding = null;
    }

    /**
     * True only when the device is not flagged low-RAM and its per-app memory class is at least
     * 128 MB; for example, 192 gives true and 96 gives false.
     */
    boolean isHighEndDevice() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLowRam = activityManager.isLowRamDevice();
        int memoryClass = activityManager.getMemoryClass();
        return !isLowRam && memoryClass >= 128;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null here, as newInstance always sets it.
        homeType = getArguments().getInt("home");
        memberId = getArguments().getString("idmem");
        screenWidth = getScreenWidth(getActivity());
        // On devices that are not high-end the width is halved before itemWidth is derived. For
        // example, 1080 becomes 540 and itemWidth becomes 270; otherwise they stay 1080 and 540.
        if (!isHighEndDevice()) {
            screenWidth = screenWidth / 2;
        }
        itemWidth = screenWidth / 2;
        // Scoped to the activity, so the same SessionViewModel instance is shared with other
        // fragments of that activity.
        homeViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag is cleared. Queued steps keep rescheduling but do not scroll until
        // onResume sets it again.
        autoScrollActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text is restored from homeData, and then the visibility pass is rerun whenever the
        // stored type is non-empty, even if it has not changed.
        autoScrollActive = true;
        if (!homeData.getName().isEmpty()) {
            tvName.setText(homeData.getName());
            tvBalance.setText(homeData.getBalance());
            tvStatus.setText(homeData.getStatus());
            tvCode.setText(homeData.getMemberCode());
            tvDate.setText(homeData.getDate());
        }
        if (!homeData.getMemberType().isEmpty()) {
            selectedTag = homeData.getMemberType();
            // The rule matches applyHomeData: hidden when the item's hidden levels contain
            // "|type|", visible otherwise.
            for (int i = 0; i < categoryItems.size(); i++) {
                CategoryItem item = categoryItems.get(i);
                boolean menyembunyikan = ApiClient.contains(item.getHiddenLevels(), "|" + selectedTag + "|");
                View view = item.getView();
                if (menyembunyikan) view.setVisibility(View.GONE);
                else view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        autoScrollActive = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settings = new setting(getActivity());
        // Set before the banners load so the first auto-scroll step can move the list.
        autoScrollActive = true;
        // The activity-scoped MainViewModel carries the menu link and autoSlide values and is also
        // handed to each BannerAdapter.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Must exist before loadBanners, because handleResponse posts the nudge and auto-scroll
        // steps on it.
        mainHandler = new Handler(Looper.getMainLooper());
        // MenuRouter receives the homeData object held at this moment.
        menuRouter = new MenuRouter(getActivity(), homeData);
        categoryItems = new ArrayList<>();
        tvName = binding.textName;
        tvBalance = binding.textBalance;
        tvStatus = binding.textStatus;
        tvCode = binding.textCode;
        tvDate = binding.textDate;
        // Tied to the view lifecycle, so updates stop after onDestroyView. LiveData delivers only
        // once the owner is started, which is after the menu items below are added.
        homeViewModel.sessionData().observe(getViewLifecycleOwner(), this::applyHomeData);
        // Two requests go out: slot "1" fills bannerList1 with auto-scroll every 5000 ms and
        // tinggi 120, and slot "3" fills bannerList2 without auto-scroll and with tinggi 100.
        if (!memberId.isEmpty()) {
            if (binding.bannerList1 != null) {
                loadBanners("1", binding.bannerList1, "3", true, 5000, 120);
            }
            if (binding.bannerList2 != null) {
                loadBanners("3", binding.bannerList2, "2", false, 5000, 100);
            }
        }

        // These three buttons start their activities directly instead of going through MenuRouter.
        binding.btnKomisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TukarKomisiActivity.class);
                startActivity(intent);
            }
        });
        binding.btnTiketDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TiketDepositActivity.class);
                startActivity(intent);
            }
        });
        binding.btnTukarPoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TukarPoinActivity.class);
                startActivity(intent);
            }
        });
        
        // Each entry follows the same pattern: Glide loads its icon at 144x144, the layout opens
        // its menu id on click, and a CategoryItem with an empty hidden-levels string registers it
        // for the visibility passes.
        Glide.with(getActivity()).load(R.drawable.icon_sldr2).override(144, 144).into(binding.icon294350);
        LinearLayout linearLayout294350 = binding.menu294350;
        linearLayout294350.setOnClickListener(v -> openMenu294350(v));
        categoryItems.add(new CategoryItem("294350", "", linearLayout294350));

        Glide.with(getActivity()).load(R.drawable.icon_sldr).override(144, 144).into(binding.icon294359);
        LinearLayout linearLayout294359 = binding.menu294359;
        linearLayout294359.setOnClickListener(v -> openMenu294359(v));
        categoryItems.add(new CategoryItem("294359", "", linearLayout294359));

        Glide.with(getActivity()).load(R.drawable.icon_slot).override(144, 144).into(binding.icon294361);
        LinearLayout linearLayout294361 = binding.menu294361;
        linearLayout294361.setOnClickListener(v -> openMenu294361(v));
        categoryItems.add(new CategoryItem("294361", "", linearLayout294361));

        Glide.with(getActivity()).load(R.drawable.icon_pks).override(144, 144).into(binding.icon294362);
        LinearLayout linearLayout294362 = binding.menu294362;
        linearLayout294362.setOnClickListener(v -> openMenu294362(v));
        categoryItems.add(new CategoryItem("294362", "", linearLayout294362));

        // The banner-shaped entries are loaded at 500x200 instead of 144x144; the rest of the
        // pattern is the same.
        Glide.with(getActivity()).load(R.drawable.banner_togel).override(500, 200).into(binding.icon294389);
        LinearLayout linearLayout294389 = binding.menu294389;
        linearLayout294389.setOnClickListener(v -> openMenu294389(v));
        categoryItems.add(new CategoryItem("294389", "", linearLayout294389));

        Glide.with(getActivity()).load(R.drawable.icon_dfw).override(144, 144).into(binding.icon11598);
        LinearLayout linearLayout11598 = binding.menu11598;
        linearLayout11598.setOnClickListener(v -> openMenu11598(v));
        categoryItems.add(new CategoryItem("11598", "", linearLayout11598));

        Glide.with(getActivity()).load(R.drawable.icon_dwf).override(144, 144).into(binding.icon11599);
        LinearLayout linearLayout11599 = binding.menu11599;
        linearLayout11599.setOnClickListener(v -> openMenu11599(v));
        categoryItems.add(new CategoryItem("11599", "", linearLayout11599));

        Glide.with(getActivity()).load(R.drawable.icon_wd).override(144, 144).into(binding.icon11600);
        LinearLayout linearLayout11600 = binding.menu11600;
        linearLayout11600.setOnClickListener(v -> openMenu11600(v));
        categoryItems.add(new CategoryItem("11600", "", linearLayout11600));

        Glide.with(getActivity()).load(R.drawable.icon_wd2).override(144, 144).into(binding.icon107809);
        LinearLayout linearLayout107809 = binding.menu107809;
        linearLayout107809.setOnClickListener(v -> openMenu107809(v));
        categoryItems.add(new CategoryItem("107809", "", linearLayout107809));

        Glide.with(getActivity()).load(R.drawable.icon_token).override(144, 144).into(binding.icon29152);
        LinearLayout linearLayout29152 = binding.menu29152;
        linearLayout29152.setOnClickListener(v -> openMenu29152(v));
        categoryItems.add(new CategoryItem("29152", "", linearLayout29152));

        Glide.with(getActivity()).load(R.drawable.icon_dfp).override(144, 144).into(binding.icon107801);
        LinearLayout linearLayout107801 = binding.menu107801;
        linearLayout107801.setOnClickListener(v -> openMenu107801(v));
        categoryItems.add(new CategoryItem("107801", "", linearLayout107801));

        Glide.with(getActivity()).load(R.drawable.icon_tcb).override(144, 144).into(binding.icon117863);
        LinearLayout linearLayout117863 = binding.menu117863;
        linearLayout117863.setOnClickListener(v -> openMenu117863(v));
        categoryItems.add(new CategoryItem("117863", "", linearLayout117863));

        Glide.with(getActivity()).load(R.drawable.icon_pulsa).override(144, 144).into(binding.icon108367);
        LinearLayout linearLayout108367 = binding.menu108367;
        linearLayout108367.setOnClickListener(v -> openMenu108367(v));
        categoryItems.add(new CategoryItem("108367", "", linearLayout108367));

        Glide.with(getActivity()).load(R.drawable.banner_pulsa).override(500, 200).into(binding.icon397212);
        LinearLayout linearLayout397212 = binding.menu397212;
        linearLayout397212.setOnClickListener(v -> openMenu397212(v));
        categoryItems.add(new CategoryItem("397212", "", linearLayout397212));

        Glide.with(getActivity()).load(R.drawable.icon_game_online).override(144, 144).into(binding.icon146040);
        LinearLayout linearLayout146040 = binding.menu146040;
        linearLayout146040.setOnClickListener(v -> openMenu146040(v));
        categoryItems.add(new CategoryItem("146040", "", linearLayout146040));

        Glide.with(getActivity()).load(R.drawable.icon_ib1).override(144, 144).into(binding.icon108061);
        LinearLayout linearLayout108061 = binding.menu108061;
        linearLayout108061.setOnClickListener(v -> openMenu108061(v));
        categoryItems.add(new CategoryItem("108061", "", linearLayout108061));

        Glide.with(getActivity()).load(R.drawable.icon_transfer_antar_bank).override(144, 144).into(binding.icon294643);
        LinearLayout linearLayout294643 = binding.menu294643;
        linearLayout294643.setOnClickListener(v -> openMenu294643(v));
        categoryItems.add(new CategoryItem("294643", "", linearLayout294643));

        Glide.with(getActivity()).load(R.drawable.icon_ib2).override(144, 144).into(binding.icon108368);
        LinearLayout linearLayout108368 = binding.menu108368;
        linearLayout108368.setOnClickListener(v -> openMenu108368(v));
        categoryItems.add(new CategoryItem("108368", "", linearLayout108368));

        Glide.with(getActivity()).load(R.drawable.icon_scf).override(144, 144).into(binding.icon11601);
        LinearLayout linearLayout11601 = binding.menu11601;
        linearLayout11601.setOnClickListener(v -> openMenu11601(v));
        categoryItems.add(new CategoryItem("11601", "", linearLayout11601));

        Glide.with(getActivity()).load(R.drawable.icon_ffr).override(144, 144).into(binding.icon11605);
        LinearLayout linearLayout11605 = binding.menu11605;
        linearLayout11605.setOnClickListener(v -> openMenu11605(v));
        categoryItems.add(new CategoryItem("11605", "", linearLayout11605));

        Glide.with(getActivity()).load(R.drawable.icon_huc).override(144, 144).into(binding.icon11604);
        LinearLayout linearLayout11604 = binding.menu11604;
        linearLayout11604.setOnClickListener(v -> openMenu11604(v));
        categoryItems.add(new CategoryItem("11604", "", linearLayout11604));

        Glide.with(getActivity()).load(R.drawable.icon_lap).override(144, 144).into(binding.icon67003);
        LinearLayout linearLayout67003 = binding.menu67003;
        linearLayout67003.setOnClickListener(v -> openMenu67003(v));
        categoryItems.add(new CategoryItem("67003", "", linearLayout67003));

        Glide.with(getActivity()).load(R.drawable.icon_game_online2).override(144, 144).into(binding.icon66379);
        LinearLayout linearLayout66379 = binding.menu66379;
        linearLayout66379.setOnClickListener(v -> openMenu66379(v));
        categoryItems.add(new CategoryItem("66379", "", linearLayout66379));

        Glide.with(getActivity()).load(R.drawable.icon_hkc).override(144, 144).into(binding.icon11638);
        LinearLayout linearLayout11638 = binding.menu11638;
        linearLayout11638.setOnClickListener(v -> openMenu11638(v));
        categoryItems.add(new CategoryItem("11638", "", linearLayout11638));

        Glide.with(getActivity()).load(R.drawable.icon_hkr).override(144, 144).into(binding.icon11639);
        LinearLayout linearLayout11639 = binding.menu11639;
        linearLayout11639.setOnClickListener(v -> openMenu11639(v));
        categoryItems.add(new CategoryItem("11639", "", linearLayout11639));

        Glide.with(getActivity()).load(R.drawable.icon_sc).override(144, 144).into(binding.icon11640);
        LinearLayout linearLayout11640 = binding.menu11640;
        linearLayout11640.setOnClickListener(v -> openMenu11640(v));
        categoryItems.add(new CategoryItem("11640", "", linearLayout11640));

        Glide.with(getActivity()).load(R.drawable.icon_pulsa_harian).override(500, 200).into(binding.icon396437);
        LinearLayout linearLayout396437 = binding.menu396437;
        linearLayout396437.setOnClickListener(v -> openMenu396437(v));
        categoryItems.add(new CategoryItem("396437", "", linearLayout396437));

        Glide.with(getActivity()).load(R.drawable.banner_cashlezz).override(144, 144).into(binding.icon398607);
        LinearLayout linearLayout398607 = binding.menu398607;
        linearLayout398607.setOnClickListener(v -> openMenu398607(v));
        categoryItems.add(new CategoryItem("398607", "", linearLayout398607));

        Glide.with(getActivity()).load(R.drawable.icon_cashless).override(144, 144).into(binding.icon398608);
        LinearLayout linearLayout398608 = binding.menu398608;
        linearLayout398608.setOnClickListener(v -> openMenu398608(v));
        categoryItems.add(new CategoryItem("398608", "", linearLayout398608));

        Glide.with(getActivity()).load(R.drawable.icon_cashmore).override(144, 144).into(binding.icon398609);
        LinearLayout linearLayout398609 = binding.menu398609;
        linearLayout398609.setOnClickListener(v -> openMenu398609(v));
        categoryItems.add(new CategoryItem("398609", "", linearLayout398609));

        Glide.with(getActivity()).load(R.drawable.icon_cashpoint).override(144, 144).into(binding.icon398610);
        LinearLayout linearLayout398610 = binding.menu398610;
        linearLayout398610.setOnClickListener(v -> openMenu398610(v));
        // This is the last entry; categoryItems now holds one item per menu layout, in the order
        // added here.
        categoryItems.add(new CategoryItem("398610", "", linearLayout398610));

        // These observers are registered after all menu views are bound, so a delivered value can
        // reach the menu router and the banner loop.
        mainViewModel.getMenuLink().observe(getViewLifecycleOwner(), this::handleNavigation);
        mainViewModel.getAutoSlide().observe(getViewLifecycleOwner(), this::setAutoScrollEnabled);
    }

    /**
     * Runs one banner request for the slot given to the constructor and returns the raw API result
     * for onBannersLoaded.
     */
    class ApiRequestCallable implements Callable {
        private String requestParam;

        public ApiRequestCallable(String requestParam) {
            this.requestParam = requestParam;
        }

        @Override
        public JSONObject call() {
            ApiClient apiClient = new ApiClient();
            // The stored "regID" preference is used, or null when it has never been saved.
            String regId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("regID", null);
            // These defaults are sent unchanged when a permission is missing, the phone is not GSM
            // or no cell location exists: cell id and lac as "0", mcc and mnc as "".
            String mcc = "";
            String mnc = "";
            int cid = 0;
            int lac = 0;
            // Cell tower data is only read when both permissions are granted on a GSM phone
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Only GSM phones are read, because the location below is cast to GsmCellLocation.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String networkOperator = telephonyManager.getNetworkOperator();
                    if (networkOperator != null && !networkOperator.isEmpty()) {
                        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                        if (location != null) {
                            cid = location.getCid();
                            // Masking keeps the low 16 bits, so a lac of -1 is sent as 65535.
                            lac = location.getLac() & 0xffff;

                            // The operator string splits into its first three characters and the
                            // remainder. For example, "12345" gives mcc "123" and mnc "45"; a
                            // string shorter than three characters leaves both empty.
                            if (networkOperator.length() >= 3) {
                                mcc = networkOperator.substring(0, 3);
                                mnc = networkOperator.substring(3);
                            } else {
                                mcc = "";
                                mnc = "";
                            }
                        }
                    }
                }
            }
            String sCellId = Integer.toString(cid);
            String sLac = Integer.toString(lac);
            // The slot given to the constructor is passed as requestParam together with memberId,
            // regId and the cell values, which are converted to strings above.
            JSONObject apiResult = apiClient.request(memberId, regId, "sldr2", "", "", requestParam, "", sCellId, sLac, mcc, mnc);
            return apiResult;
        }
    }
}
