/*
 * Builds the home screen's grid of menu shortcuts and ties it to two activity-scoped view models.
 * onCreate reads the "home" and "idmem" arguments, measures the screen and fetches
 * SessionViewModel. onViewCreated then loads each shortcut's icon, gives it a click handler that
 * passes a fixed code to MenuRouter, and records it in menuItems with its hidden-levels string;
 * only after that does it register observers. Session data and onResume hide the shortcuts whose
 * hidden levels name the member type and show the rest. Menu links from MainViewModel are opened
 * through MenuRouter, and auto-slide changes arm or cancel a three-second timer that switches auto
 * slide back on.
 */
package app.home;

import databinding.FragmentHomeBinding;
import home.SessionViewModel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.CategoryItem;
import com.quasarix.otoreport.library.HomeData;
import com.quasarix.otoreport.library.setting;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private FragmentHomeBinding binding;
    private MainViewModel sliderModel;
    /**
     * menuModel supplies session data to onViewCreated; sliderModel carries menu links and the
     * auto-slide flag.
     */
    private SessionViewModel menuModel;
    /**
     * screenWidth is set in onCreate and halved on devices without high memory; itemWidth is half
     * of it.
     */
    int screenWidth, itemWidth, retryCount = 0;
    setting settings;
    HashMap<String,String> extras = new HashMap<>();
    /**
     * resumed is set by the lifecycle methods and also by updatePauseState, where it follows the
     * auto-slide value.
     */
    boolean resumed = false, loadingFlag = false;
    /**
     * applyFilter replaces this when session data carries a member code. MenuRouter keeps the
     * object it received in onViewCreated, because reassigning this field does not change that
     * reference.
     */
    HomeData profile = new HomeData();
    private String selectedFilter;
    String pendingCode = "", pendingTitle = "", pendingPhone = "", pendingName = "", pendingEmail = "", pendingAddress = "";
    private int homeIndex;
    /**
     * Holds one entry per shortcut: its menu code, its pipe-delimited hidden levels and its
     * clickable layout. It is filled in onViewCreated.
     */
    private ArrayList<CategoryItem> menuItems;
    private Handler resumeHandler;
    /**
     * Non-null from an auto-slide false until the next true, so it marks a pending resume timer.
     */
    private Handler autoSlideHandler;

    /**
     * Each openMenu helper passes one fixed code to MenuRouter. The View argument is never read;
     * it only matches the click lambda's shape.
     */
    private static void openMenu389680(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("389680");
    }

    private static void openMenu389911(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("389911");
    }

    private static void openMenu389679(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("389679");
    }

    String memberId = "";

    private static void openMenu296271(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("296271");
    }

    private static void openMenu296273(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("296273");
    }

    // Hides the menu entries whose hidden-level list contains the member type.
    private void applyFilter(HomeData homeData) {
        // Session data without a member code is ignored, leaving profile and shortcut visibility
        // as they were.
        if (!homeData.getMemberCode().isEmpty()) {
            // Refilters only when the member type differs from the stored profile's. Example: type
            // "R" searches for "|R|", which is found in "|R|BV|", so that shortcut becomes GONE;
            // an empty list never contains it, so those shortcuts stay VISIBLE. The pipes keep "B"
            // from matching inside "|BV|".
            if (!profile.getMemberType().equals(homeData.getMemberType()) && !menuItems.isEmpty()) {
                View view;
                CategoryItem menuItem;
                for (int x = 0; x < menuItems.size(); x++) {
                    menuItem = menuItems.get(x);
                    boolean match = ApiClient.contains(menuItem.getHiddenLevels(), "|" + homeData.getMemberType() + "|");
                    view = menuItem.getView();
                    if (match) view.setVisibility(View.GONE);
                    else view.setVisibility(View.VISIBLE);
                }
            }

            // Stored even when the type is unchanged, so the next comparison and onResume both use
            // this data.
            profile = homeData;
            selectedFilter = homeData.getMemberType();
        }
    }

    private static void openMenu389904(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("389904");
    }

    private void handleLink(MenuRouter menuRouter, String link) {
        // Null and empty links are ignored; an empty link is also what the cleared value below
        // looks like.
        if (link != null) {
            if (!link.equals("")) {
                // Clears the stored link before opening it, so a later redelivery of the LiveData
                // value finds "" and does not reopen the same menu.
                sliderModel.setMenuLink("");
                menuRouter.openMenu(link);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated here and freed in onDestroyView; onViewCreated reads the shortcut views from
        // it.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        return root;
    }

    private void onAutoSlideTimeout() {
        sliderModel.setAutoSlide(true);
    }

    // Switching auto slide off schedules it back on after 3 seconds.
    private void updatePauseState(Boolean active) {
        if (active) {
            resumed = true;
            // A true value cancels any pending timer and drops the handler, so the next false can
            // arm a new one.
            if (autoSlideHandler != null) {
                autoSlideHandler.removeCallbacksAndMessages(null);
                autoSlideHandler = null;
            }
        } else {
            resumed = false;
            // Only one timer is armed at a time. Example: a false at 0 s arms it and another false
            // at 1 s is ignored; at 3 s, setAutoSlide(true) reaches this observer and clears the
            // handler.
            if (autoSlideHandler == null) {
                autoSlideHandler = new Handler(Looper.getMainLooper());
                autoSlideHandler.postDelayed(() -> onAutoSlideTimeout(), 3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        // Removes any pending callbacks on resumeHandler so none run after the fragment is
        // destroyed.
        resumeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * onCreate reads these arguments back under the same keys, "home" and "idmem".
     */
    public static HomeFragment newInstance(int index, String idmem) {
        HomeFragment f = new HomeFragment();

        Bundle args = new Bundle();
        args.putInt("home", index);
        args.putString("idmem", idmem);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view, so its fields must not be used after this point.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    /**
     * Returns the usable width in pixels. On API 30 and later it subtracts the left and right
     * system-bar insets from the window bounds; for example, 2400 wide with a 126 px bar on the
     * right gives 2274. Older versions use the display's widthPixels with no insets subtracted.
     */
    public static int screenWidth(Activity activity) {
        int width = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }

        return width;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        if (!profile.getMemberCode().isEmpty()) {

        }

        // Reapplies the stored member type to every shortcut on each resume, without applyFilter's
        // changed-type check. onResume follows onViewCreated, so menuItems is already filled.
        if (!profile.getMemberType().isEmpty()) {
            selectedFilter = profile.getMemberType();

            View view;
            CategoryItem menuItem;
            for (int x = 0; x < menuItems.size(); x++) {
                menuItem = menuItems.get(x);
                boolean match = ApiClient.contains(menuItem.getHiddenLevels(), "|" + selectedFilter + "|");
                view = menuItem.getView();
                if (match) view.setVisibility(View.GONE);
                else view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settings = new setting(getActivity());
        Activity activity = getActivity();

        resumed = true;
        // Activity-scoped, so any code asking this activity's ViewModelProvider for MainViewModel
        // gets this same instance and its slider state.
        sliderModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        resumeHandler = new Handler(Looper.getMainLooper());
        // Every click lambda below captures this one router.
        MenuRouter menuRouter = new MenuRouter(activity, profile);

        menuItems = new ArrayList<>();

        LinearLayout linearLayout;
        // Icons are loaded at 144 by 144 pixels.
        Glide.with(activity).load(R.mipmap.ic_menu_389679).override(144, 144).into(binding.iconMenu389679);
        linearLayout = binding.menu389679;
        linearLayout.setOnClickListener(v -> openMenu389679(menuRouter, v));
        // An empty hidden-levels string can never contain "|type|", so this shortcut is shown for
        // every member type.
        menuItems.add(new CategoryItem("389679", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_389680).override(144, 144).into(binding.iconMenu389680);
        linearLayout = binding.menu389680;
        linearLayout.setOnClickListener(v -> openMenu389680(menuRouter, v));
        menuItems.add(new CategoryItem("389680", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_35708).override(144, 144).into(binding.iconMenu35708);
        linearLayout = binding.menu35708;
        linearLayout.setOnClickListener(v -> openMenu35708(menuRouter, v));
        // Hidden for member types R and BV.
        menuItems.add(new CategoryItem("35708", "|R|BV|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_95148).override(144, 144).into(binding.iconMenu95148);
        linearLayout = binding.menu95148;
        linearLayout.setOnClickListener(v -> openMenu95148(menuRouter, v));
        // Hidden for member types A, D, M and R.
        menuItems.add(new CategoryItem("95148", "|A|D|M|R|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11610).override(144, 144).into(binding.iconMenu11610);
        linearLayout = binding.menu11610;
        linearLayout.setOnClickListener(v -> openMenu11610(menuRouter, v));
        menuItems.add(new CategoryItem("11610", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11620).override(144, 144).into(binding.iconMenu11620);
        linearLayout = binding.menu11620;
        linearLayout.setOnClickListener(v -> openMenu11620(menuRouter, v));
        menuItems.add(new CategoryItem("11620", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_389905).override(144, 144).into(binding.iconMenu389905);
        linearLayout = binding.menu389905;
        linearLayout.setOnClickListener(v -> openMenu389905(menuRouter, v));
        menuItems.add(new CategoryItem("389905", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11625).override(144, 144).into(binding.iconMenu11625);
        linearLayout = binding.menu11625;
        linearLayout.setOnClickListener(v -> openMenu11625(menuRouter, v));
        menuItems.add(new CategoryItem("11625", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_435090).override(144, 144).into(binding.iconMenu435090);
        linearLayout = binding.menu435090;
        linearLayout.setOnClickListener(v -> openMenu435090(menuRouter, v));
        menuItems.add(new CategoryItem("435090", "|R|BV|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11614).override(144, 144).into(binding.iconMenu11614);
        linearLayout = binding.menu11614;
        linearLayout.setOnClickListener(v -> openMenu11614(menuRouter, v));
        menuItems.add(new CategoryItem("11614", "|BV|R|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11613).override(144, 144).into(binding.iconMenu11613);
        linearLayout = binding.menu11613;
        linearLayout.setOnClickListener(v -> openMenu11613(menuRouter, v));
        menuItems.add(new CategoryItem("11613", "|R|BV|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11617).override(144, 144).into(binding.iconMenu11617);
        linearLayout = binding.menu11617;
        linearLayout.setOnClickListener(v -> openMenu11617(menuRouter, v));
        menuItems.add(new CategoryItem("11617", "|R|BV|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11621).override(144, 144).into(binding.iconMenu11621);
        linearLayout = binding.menu11621;
        linearLayout.setOnClickListener(v -> openMenu11621(menuRouter, v));
        menuItems.add(new CategoryItem("11621", "|R|BV|", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11615).override(144, 144).into(binding.iconMenu11615);
        linearLayout = binding.menu11615;
        linearLayout.setOnClickListener(v -> openMenu11615(menuRouter, v));
        menuItems.add(new CategoryItem("11615", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11618).override(144, 144).into(binding.iconMenu11618);
        linearLayout = binding.menu11618;
        linearLayout.setOnClickListener(v -> openMenu11618(menuRouter, v));
        menuItems.add(new CategoryItem("11618", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_11616).override(144, 144).into(binding.iconMenu11616);
        linearLayout = binding.menu11616;
        linearLayout.setOnClickListener(v -> openMenu11616(menuRouter, v));
        menuItems.add(new CategoryItem("11616", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_296270).override(144, 144).into(binding.iconMenu296270);
        linearLayout = binding.menu296270;
        linearLayout.setOnClickListener(v -> openMenu296270(menuRouter, v));
        menuItems.add(new CategoryItem("296270", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_389911).override(144, 144).into(binding.iconMenu389911);
        linearLayout = binding.menu389911;
        linearLayout.setOnClickListener(v -> openMenu389911(menuRouter, v));
        menuItems.add(new CategoryItem("389911", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_296271).override(144, 144).into(binding.iconMenu296271);
        linearLayout = binding.menu296271;
        linearLayout.setOnClickListener(v -> openMenu296271(menuRouter, v));
        menuItems.add(new CategoryItem("296271", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_296273).override(144, 144).into(binding.iconMenu296273);
        linearLayout = binding.menu296273;
        linearLayout.setOnClickListener(v -> openMenu296273(menuRouter, v));
        menuItems.add(new CategoryItem("296273", "", linearLayout));

        Glide.with(activity).load(R.mipmap.ic_menu_389904).override(144, 144).into(binding.iconMenu389904);
        linearLayout = binding.menu389904;
        linearLayout.setOnClickListener(v -> openMenu389904(menuRouter, v));
        menuItems.add(new CategoryItem("389904", "", linearLayout));

        // Observers are registered after menuItems is filled, so applyFilter and onResume always iterate
        // the full list. menuModel comes from onCreate.
        menuModel.sessionData().observe(getViewLifecycleOwner(), data -> applyFilter(data));
        // LiveData delivers a value already set when an observer registers, so these callbacks can
        // run at once with data from before this view existed.
        sliderModel.getMenuLink().observe(getViewLifecycleOwner(), link -> handleLink(menuRouter, link));
        sliderModel.getAutoSlide().observe(getViewLifecycleOwner(), active -> updatePauseState(active));
    }

    private static void openMenu11615(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11615");
    }

    private static void openMenu11618(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11618");
    }

    private static void openMenu11613(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11613");
    }

    private static void openMenu11617(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11617");
    }

    private static void openMenu11616(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11616");
    }

    @Override
    public void onClick(View v) {

    }

    private static void openMenu11620(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11620");
    }

    private static void openMenu296270(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("296270");
    }

    private static void openMenu11621(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11621");
    }

    private static void openMenu389905(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("389905");
    }

    private static void openMenu435090(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("435090");
    }

    private static void openMenu95148(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("95148");
    }

    private static void openMenu11625(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11625");
    }

    private static void openMenu35708(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("35708");
    }

    private static void openMenu11610(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11610");
    }

    private static void openMenu11614(MenuRouter menuRouter, View view) {
        menuRouter.openMenu("11614");
    }

    /**
     * Requires the fragment to be attached, since it reads the system service through getActivity.
     */
    boolean hasHighMemory() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // High memory means the device is not flagged as low-RAM and the per-app heap class is at
        // least 128 MB.
        return !activityManager.isLowRamDevice() && activityManager.getMemoryClass() >= 128;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys match newInstance. A missing "home" reads as 0 and a missing "idmem" as null.
        homeIndex = getArguments().getInt("home");
        memberId = getArguments().getString("idmem");

        screenWidth = screenWidth(getActivity());

        // Example: 1080 px becomes 540 on a low-memory device, giving an itemWidth of 270;
        // otherwise itemWidth is 540.
        if (!hasHighMemory()) screenWidth /= 2;

        itemWidth = screenWidth / 2;
        // Fetched here because onViewCreated, which runs later, registers an observer on it.
        menuModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
    }
}
