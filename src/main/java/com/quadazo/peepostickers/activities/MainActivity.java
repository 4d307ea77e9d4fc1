/*
 * Hosts four tab fragments in one container and switches between them by hiding and showing rather
 * than replacing, driven by a bottom navigation bar and a side drawer. onCreate builds the views,
 * creates or recovers the fragments, wires both menus, restores the saved tab, preloads an
 * interstitial ad, counts launches toward a store review prompt and checks for an in-app update.
 * After setup, every change of visible tab goes through showFragment, which pushes the previous
 * tab onto a stack that Back unwinds. The update listener registered in onCreate stays with
 * appUpdateManager until onDestroy unregisters it.
 */
package com.quadazo.peepostickers.activities;

import android.app.Activity;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.quadazo.peepostickers.CenterApplication;
import com.quadazo.peepostickers.R;
import com.quadazo.peepostickers.anim.TweenAnim;
import com.quadazo.peepostickers.fragments.DiscoverFragment;
import com.quadazo.peepostickers.fragments.FavoritesFragment;
import com.quadazo.peepostickers.fragments.HomeFragment;
import com.quadazo.peepostickers.fragments.MyListPacksFragment;
import com.quadazo.peepostickers.utils.DialogsControl;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Stack;

public class MainActivity extends AppCompatActivity {

    // Variables Menu
    private BottomNavigationMenuView menuView;
    private ImageView menu_top, menu_ig;
    private TextView titleActivity, versionInfo, policies, gstore;
    private BottomNavigationView bottomNav;
    // Fragmentos PRINCIPALES
    private Fragment homeFragment, mylistpacksFragment, discoverFragment, favoritesFragment, activeFragment;

    // --- Updates ---
    private static final int UPDATE_REQUEST_CODE = 1001;
    /**
     * Kept as fields so onDestroy can unregister the same listener from the same manager;
     * checkForAppUpdate creates a separate manager of its own to query and start the flow.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener updateListener;

    /**
     * Holds tabs that were active before each user-driven switch and may hold the same fragment
     * more than once, e.g. Home→Discover→Home pushes Home then Discover. Being an instance field,
     * it starts empty again after the activity is recreated.
     */
    private final Stack<Fragment> fragmentHistory = new Stack<>();
    private final String TagActivity = "MainActivity";

    /**
     * Index of the selected tab in menu order: 0 Home, 1 Discover, 2 Packs, 3 Favorites.
     */
    int tab_item_selected = 0;

    /**
     * Passed to MyListPacksFragment.refreshList every time that tab is shown and not reset here.
     * Being public static, it can be set from anywhere in the process and outlives this activity
     * instance.
     */
    public static boolean forceRefreshMyPacks = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Title TOP y menu
        titleActivity = findViewById(R.id.main_title_activity);
        bottomNav = findViewById(R.id.bottomNav);

        // Inicializar fragmentos principales
        initFragments();

        // Menu inferior
        init_MainMenuNav();

        // Menu lateral
        initNavigationMenu();

        // Version
        versionInfo = findViewById(R.id.version_menu);
        versionInfo.setText("860" + ".0");

        // Restauración de estado
        if (savedInstanceState != null) {
            // A missing key gives null and a missing int gives 0, so a bundle without these
            // entries leaves Home active.
            String activeFragmentTag = savedInstanceState.getString("active_fragment_tag");
            int selectedMenuItemId = savedInstanceState.getInt("selected_menu_item");

            Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(activeFragmentTag);
            if (restoredFragment != null) {
                showFragment(restoredFragment, false);
                activeFragment = restoredFragment;
            }
            // The selection listener this triggers finds the restored fragment already active, so
            // showFragment returns without pushing history while the icons and title still update.
            bottomNav.setSelectedItemId(selectedMenuItemId);
        }

        // Precache ad
        if (CenterApplication.getInstance().getAdsManager().getUMP(
                this) && !CenterApplication.getInstance().getAdsManager().isInterstitialSimpleStickerReady()) {
            // Loads only when getUMP returns true and no interstitial is ready yet, so a ready ad
            // is not requested again.
            CenterApplication.getInstance().getAdsManager().loadInterstitialSimpleStickers(this);
        }
        // Runs on every onCreate, so a rotation or other recreation also counts as a launch toward
        // the review prompt.
        checkAndRequestReview(this);

        // --- Verificación de actualizaciones ---
        initUpdateListener(this);
        checkForAppUpdate(this);
    }

    /////////////////////// FRAGMENTOS PRINCIPALES ///////////////////////
    private void initFragments() {
        // After a recreation the fragment manager has already restored the four tabs under their
        // tags, so they are taken back instead of adding new ones beside them.
        if (getSupportFragmentManager().findFragmentByTag("1") != null) {
            // The tabs come back hidden or shown as they were saved, but activeFragment is reset
            // to Home here; the restore step in onCreate then moves it to the saved tab.
            homeFragment = getSupportFragmentManager().findFragmentByTag("1");
            discoverFragment = getSupportFragmentManager().findFragmentByTag("2");
            mylistpacksFragment = getSupportFragmentManager().findFragmentByTag("3");
            favoritesFragment = getSupportFragmentManager().findFragmentByTag("4");
            activeFragment = homeFragment;
            return;
        }
        homeFragment = new HomeFragment();
        discoverFragment = new DiscoverFragment();
        mylistpacksFragment = new MyListPacksFragment();
        favoritesFragment = new FavoritesFragment();

        // Favorites, Packs and Discover are added hidden and Home is added last and left visible.
        // All four exist from the start, so switching keeps each tab's view and state alive, and
        // the tags "1" to "4" are what recreation and restoration look them up by.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, favoritesFragment, "4").hide(favoritesFragment).add(R.id.fragmentContainer, mylistpacksFragment, "3").hide(mylistpacksFragment).add(R.id.fragmentContainer, discoverFragment, "2").hide(discoverFragment).add(R.id.fragmentContainer, homeFragment, "1").commit();

        activeFragment = homeFragment;
    }

    /////////////////////// MENU INFERIOR ///////////////////////
    private void init_MainMenuNav() {
        // The menu view is taken as the bar's first child; its children are the item views in menu
        // order, which the listener pairs with getMenu().getItem(i) by index.
        menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);

        bottomNav.setOnItemSelectedListener((MenuItem item) -> {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                ImageView itemView = menuView.getChildAt(i).findViewById(R.id.navigation_bar_item_icon_view);

                if (bottomNav.getMenu().getItem(i).getItemId() == item.getItemId()) {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // The selected icon grows to 30dp and the others shrink to 24dp; at density
                    // 2.0 that is 60px against 48px.
                    layoutParams.width = dp(30);
                    layoutParams.height = dp(30);
                    itemView.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.width = dp(24);
                    layoutParams.height = dp(24);
                    itemView.setLayoutParams(layoutParams);
                }
            }

            int itemId = item.getItemId();
            if (itemId == R.id.menu_home) {
                tab_item_selected = 0;
                showFragment(homeFragment, true);
                titleActivity.setText(getString(R.string.main_toolbar_title_home));
            } else if (itemId == R.id.menu_discover) {
                tab_item_selected = 1;
                showFragment(discoverFragment, true);
                titleActivity.setText(getString(R.string.main_toolbar_title_discover));

            } else if (itemId == R.id.menu_packs) {
                tab_item_selected = 2;
                showFragment(mylistpacksFragment, true);
                titleActivity.setText(getString(R.string.main_toolbar_title_mypacks));

            } else if (itemId == R.id.menu_fav) {
                tab_item_selected = 3;
                showFragment(favoritesFragment, true);
                titleActivity.setText(getString(R.string.main_toolbar_title_favs));
            }
            // Returning true marks the item selected; an id matching no branch would still be
            // selected without changing the tab or title.
            return true;
        });
    }

    /**
     * Going through the nav bar instead of calling showFragment directly keeps the icons, title
     * and history in step, exactly as a tap would.
     */
    public void menuDiscover() {
        bottomNav.setSelectedItemId(R.id.menu_discover);
    }

    /////////////////////// MENU HAMBURGUESA ///////////////////////
    private void initNavigationMenu() {
        DrawerLayout drawer = findViewById(R.id.main_layout);
        NavigationView navView = findViewById(R.id.nav_view);

        menu_top = findViewById(R.id.menu_top);
        // START is the left edge in left-to-right layouts and the right edge in right-to-left
        // ones.
        menu_top.setOnClickListener(v -> drawer.openDrawer(Gravity.START));

        menu_ig = findViewById(R.id.menu_ig);
        menu_ig.setOnClickListener(v -> {
            TweenAnim.scaleIn(menu_ig, 350);
            // The scale animation and the link start together; the call does not wait for the
            // animation to finish.
            DialogsControl.openLink(this, "https://social.example/profile/");
        });

        policies = findViewById(R.id.policiesandterms);
        gstore = findViewById(R.id.gplaystore);

        policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogsControl.openLink(MainActivity.this, getString(R.string.privicy_policy));
                drawer.close();
            }
        });

        gstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                // The store page is built from this app's own package name, so it follows whatever
                // applicationId the build uses.
                DialogsControl.openLink(MainActivity.this, "https://play.google.com/store/apps/details?id=" + appPackageName);
                drawer.close();
            }
        });
    }

    private int dp(int dp) {
        // The cast truncates: 24dp at density 1.5 gives 36px, but 30dp at density 1.33 gives 39.9,
        // which becomes 39px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /////////////////////// NAVIGATION HISTORY + mostrar fragment ///////////////////////
    private void showFragment(Fragment targetFragment, boolean addToHistory) {
        // A null target or the tab already shown does nothing: no history push, no refresh, no
        // animation, so tapping the current tab again has no effect.
        if (targetFragment == null || targetFragment == activeFragment) return;

        // Back and restoration pass false; if popping pushed the current tab back, two presses of
        // Back would bounce between the same two tabs.
        if (addToHistory && activeFragment != null) {
            fragmentHistory.push(activeFragment);
        }

        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(targetFragment).commit();

        activeFragment = targetFragment;

        // Both list tabs reload their content on every visit, because hidden fragments are not
        // recreated and would otherwise show stale data.
        if (targetFragment instanceof MyListPacksFragment) {
            ((MyListPacksFragment) targetFragment).refreshList(forceRefreshMyPacks);
        }
        if (targetFragment instanceof FavoritesFragment) {
            ((FavoritesFragment) targetFragment).reloadListFav();
        }

        // ---- Animación de entrada ----
        animateFragmentFadeIn(targetFragment);
    }

    /**
     * Sets the view fully transparent at once and posts a 350 ms fade to full opacity onto the
     * view's queue, so the fade starts on a later pass of the main loop rather than inside this
     * call.
     */
    private void animateFragmentFadeIn(Fragment fragment) {
        View v = fragment.getView();
        // The view is null until the fragment has created it; in that case the tab appears without
        // the fade.
        if (v == null) return;

        // Estado inicial invisible
        v.setAlpha(0f);

        // En el siguiente ciclo visual, animar
        v.post(() -> TweenAnim.fadeIn(v, 1f, 350));
    }

    ////////////////////////// Google review /////////////////////////////////////////////
    private void checkAndRequestReview(Activity activity) {
        // Launches are counted in the private "prefs" file, and counting stops for good once
        // has_shown_review is true.
        SharedPreferences prefs = activity.getSharedPreferences("prefs", MODE_PRIVATE);
        int launchCount = prefs.getInt("launch_count", 0);
        boolean hasShownReview = prefs.getBoolean("has_shown_review", false);

        if (hasShownReview) return;

        launchCount++;
        prefs.edit().putInt("launch_count", launchCount).apply();

        // On a fresh install the first two launches do nothing and the third requests the review
        // flow; every later launch requests it again until the flag is set.
        if (launchCount >= 3) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(requestTask -> {
                if (requestTask.isSuccessful()) {
                    ReviewInfo reviewInfo = requestTask.getResult();
                    manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(reviewFlowTask -> {
                        // Set on completion whether or not a dialog was actually shown, so the
                        // flow is launched at most once after a successful request.
                        prefs.edit().putBoolean("has_shown_review", true).apply();
                    });
                } else {
                    // A failed request resets the count, so three more launches are needed before
                    // the next attempt.
                    prefs.edit().putInt("launch_count", 0).apply(); // reinicia contador si falla
                }
            });
        }
    }

    // ///////////////// Updates check ///////////////////////////
    // Verifica si existe una actualización disponible
    private void checkForAppUpdate(Activity activity) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);

        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Only flexible updates are started; an available update that allows only the
            // immediate type is ignored.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    // Results of this flow come back to the activity under request code 1001.
                    manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(Throwable::printStackTrace);
    }

    // Listener para detectar cuando una actualización FLEXIBLE ya está lista
    private void initUpdateListener(Activity activity) {
        appUpdateManager = AppUpdateManagerFactory.create(activity);

        updateListener = state -> {
            // The listener sees every install state change, but only DOWNLOADED shows the
            // snackbar.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showCompleteUpdateSnackbar(activity);
            }
        };

        appUpdateManager.registerListener(updateListener);
    }

    // Snackbar que avisa que la actualización ya se descargó
    private void showCompleteUpdateSnackbar(Activity activity) {
        // The snackbar stays until acted on or dismissed, and its action calls completeUpdate,
        // which installs the downloaded update and restarts the app.
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE).setAction(R.string.update_restart, view -> appUpdateManager.completeUpdate()).show();
    }

    /////////////////////// GUARDAR ESTADO ///////////////////////
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // activeFragment is set to one of the tagged tabs by initFragments, so the stored value is
        // one of "1" to "4".
        outState.putString("active_fragment_tag", activeFragment.getTag());
        outState.putInt("selected_menu_item", bottomNav.getSelectedItemId());
    }

    /////////////////////// BOTON ATRAS ///////////////////////
    @Override
    public void onBackPressed() {
        // Example: Home→Discover→Packs leaves the stack as [Home, Discover]; Back shows Discover
        // and leaves [Home], Back again shows Home and leaves it empty, and a third Back leaves
        // the activity.
        if (!fragmentHistory.isEmpty()) {
            Fragment previousFragment = fragmentHistory.pop();
            showFragment(previousFragment, false);

            // The listener run by setSelectedItemId finds this fragment already active and returns
            // early, so the pop is not undone by a new push, while the icons and title follow the
            // tab.
            if (previousFragment == homeFragment) bottomNav.setSelectedItemId(R.id.menu_home);
            else if (previousFragment == discoverFragment) bottomNav.setSelectedItemId(R.id.menu_discover);
            else if (previousFragment == mylistpacksFragment) bottomNav.setSelectedItemId(R.id.menu_packs);
            else if (previousFragment == favoritesFragment) bottomNav.setSelectedItemId(R.id.menu_fav);
        } else {
            // With no history left, Back leaves the activity as usual.
            super.onBackPressed();
        }
    }

    /////////////////////// CICLOS ///////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TagActivity, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TagActivity, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TagActivity, "onResume");
    }

    @Override
    protected void onDestroy() {
        // The listener lambda captures this activity, so it is removed before the activity is
        // destroyed; clearing the field stops a second unregister.
        if (appUpdateManager != null && updateListener != null) {
            appUpdateManager.unregisterListener(updateListener);
            updateListener = null;
        }
        super.onDestroy();
        Log.d(TagActivity, "onDestroy");
    }
}
