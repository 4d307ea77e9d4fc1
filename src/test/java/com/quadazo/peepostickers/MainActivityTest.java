/*
 * Runs MainActivity under Robolectric to check its navigation, drawer links, version label and the
 * two store prompts. The first test clicks bottom-nav tabs and then walks Back through them, which
 * shows the activity keeps a history of visited tabs. It then opens the drawer and checks that
 * each link sheet starts a VIEW intent. The recreation test checks that the tab fragments survive
 * a rebuild. The last two tests watch the launch counter in the "prefs" SharedPreferences file and
 * the update listener. Conditions that settle on background work are awaited through
 * TestApi.waitFor with a time limit.
 */
package com.quadazo.peepostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.quadazo.peepostickers.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/** The main screen (tabs, Back, drawer and its links, version) and the store prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Indexed by tab position 0 to 3; the matching fragment tag is the position plus one, as
     * assertTab uses.
     */
    private static final int[] TITLES = {R.string.main_toolbar_title_home, R.string.main_toolbar_title_discover,
            R.string.main_toolbar_title_mypacks, R.string.main_toolbar_title_favs};

    @Test
    public void tabsBackDrawerLinksAndVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottomNav)).getChildAt(0);
        // Tab 0 is where the screen starts, so clicks begin at 1; each click adds a step that the
        // Back loop below unwinds.
        for (int tab = 1; tab < 4; tab++) {
            items.getChildAt(tab).performClick();
            assertTab(main, tab);
            float density = main.getResources().getDisplayMetrics().density;
            for (int i = 0; i < 4; i++) {
                int size = items.getChildAt(i).findViewById(R.id.navigation_bar_item_icon_view).getLayoutParams().width;
                // The selected icon is 30 dp wide and the others 24 dp; at density 1.5 that is 45
                // px and 36 px, and the int cast truncates any fraction.
                assertEquals((int) ((i == tab ? 30 : 24) * density), size);
            }
        }
        // Back returns to 2, 1, then 0 in turn rather than jumping straight home.
        for (int tab = 2; tab >= 0; tab--) {
            main.onBackPressed();
            assertTab(main, tab);
        }

        DrawerLayout drawer = main.findViewById(R.id.main_layout);
        main.findViewById(R.id.menu_top).performClick();
        // The drawer slides in through computeScroll, which each drawn frame runs.
        TestApi.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 5000);
        // Ordered to match ids index by index; the store link is built from the package name at
        // run time.
        String[] links = {main.getString(R.string.privicy_policy),
                "https://play.google.com/store/apps/details?id=" + main.getPackageName(), "https://social.example/profile/"};
        int[] ids = {R.id.policiesandterms, R.id.gplaystore, R.id.menu_ig};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // Each drawer link opens its own sheet; getLatestDialog picks the one just shown, and
            // its open button fires the intent.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(R.id.btn_open).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the one its own
            // click started.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("860.0", versionName);
        // The drawer label must show the package versionName verbatim.
        assertEquals(versionName, ((TextView) main.findViewById(R.id.version_menu)).getText().toString());

        // With no history left, Back leaves the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreationKeepsOneFragmentPerTabAndTheSelectedTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.bottomNav)).getChildAt(0)).getChildAt(1).performClick();
        // recreate destroys the activity and rebuilds it from saved state; exactly four fragments
        // means the restored ones are reused rather than added again next to the old ones.
        MainActivity main = controller.recreate().get();
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertTab(main, 1);
    }

    private static void assertTab(MainActivity main, int tab) {
        // Runs pending fragment transactions and posted title updates before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(TITLES[tab]), ((TextView) main.findViewById(R.id.main_title_activity)).getText().toString());
        for (int i = 0; i < 4; i++) {
            // Exactly one fragment, the selected tab's, is visible; a missing tag would throw
            // here.
            assertEquals(i != tab, main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i + 1)).isHidden());
        }
    }

    @Test
    public void reviewIsRequestedFromTheThirdLaunchAndAFailureStartsTheCountOver() throws Exception {
        // The same preferences file the activity writes its launch counter to.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Two launches leave the counter at 2, so no rating request has fired yet.
        assertEquals(2, prefs.getInt("launch_count", -1));
        // The third launch requests a review; with no Play Store the request fails and the count starts over.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The request fails asynchronously, so the reset to 0 is awaited instead of asserted at
        // once.
        TestApi.waitFor(() -> prefs.getInt("launch_count", -1) == 0, 10000);
        // Once the review was shown, launches are no longer counted.
        prefs.edit().putBoolean("has_shown_review", true).putInt("launch_count", 5).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The counter stays at 5, showing that the flag stops counting.
        assertEquals(5, prefs.getInt("launch_count", -1));
    }

    @Test
    public void updateIsCheckedOnEachStartAndADownloadedUpdateShowsTheRestartSnackbar() throws Exception {
        // With no Play Store each check ends in the failure listener, which prints the InstallException.
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The autoflushing stream sends each printed stack trace straight into the buffer the wait
        // loop reads.
        System.setErr(new PrintStream(err, true));
        MainActivity main;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Split pieces minus one counts the occurrences; two means one failed check per
            // started activity.
            TestApi.waitFor(() -> err.toString().split("InstallException: -9").length - 1 == 2, 10000);
        } finally {
            // Restores stderr even if the wait times out, so later tests print normally.
            System.setErr(stderr);
        }

        // The Play Store reports a finished flexible download to the listener the activity registered.
        Field registered = MainActivity.class.getDeclaredField("updateListener");
        registered.setAccessible(true);
        ((InstallStateUpdatedListener) registered.get(main)).onStateUpdate(new InstallState() {
            public int installErrorCode() { return 0; }
            public int installStatus() { return InstallStatus.DOWNLOADED; }
            public long bytesDownloaded() { return 1; }
            public long totalBytesToDownload() { return 1; }
            public String packageName() { return main.getPackageName(); }
        });
        // The snackbar is added to the view tree after the state is handled, so its text view is
        // awaited.
        TestApi.waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null, 5000);
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.update_downloaded), text.getText().toString());
        TextView action = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        assertEquals(main.getString(R.string.update_restart), action.getText().toString());
    }
}
