/*
 * Runs the app the way a launcher would. It resolves the launcher activity from the manifest
 * through PackageManager, launches it with the local API running, waits until it starts
 * MainActivity, and checks the stored config and the six list files. It then builds MainActivity
 * from the captured intent, taps each bottom-navigation tab in turn, checks the toolbar title and
 * saves a PNG of the screen. The native graphics mode and the fixed 360x740dp xhdpi screen let the
 * saved images hold real pixels at a known size. settle pumps the looper for a fixed time so the
 * screen can finish drawing before each shot.
 */
package com.quadazo.peepostickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.peepostickers.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command of the README: the stand-in API, the manifest's launcher activity run until
 * the main screen shows the downloaded lists; screenshots of the splash and of each tab go to
 * target/. It is also the test of the start-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsFromTheLauncherToTheMainScreenWithTheApiLists() throws Exception {
        TestApi.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the MAIN/LAUNCHER intent within this package, rather than naming
        // SplashActivity, checks that the manifest's launcher entry leads to the main screen.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        // The resolved class name is loaded by reflection and narrowed to Activity. The launch
        // intent is passed in so the activity sees the same intent a launcher sends.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        settle(300);
        shot(splash, "start-0-splash.png");

        Intent[] next = new Intent[1];
        // Pumps the looper for up to 30 s while the splash checks the API and downloads the lists.
        // The intent is kept because this call consumes it.
        TestApi.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The config is kept and, none being stored, every listed file was downloaded.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "config_apps.json").toPath())).contains("\"version\":1"));
        for (String f : new String[]{"packs", "packs_popular", "packs_new", "stickers", "stickers_popular", "stickers_new"}) {
            // Each list file must hold more than 2 bytes, which is more than an empty "[]".
            assertTrue(f, new File(app.getFilesDir(), f + ".json").length() > 2);
        }

        // Building MainActivity from the splash's own intent gives it whatever extras the splash
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The navigation view's first child is the menu view, holding one item view per tab in the
        // order of tabs and titles.
        ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottomNav)).getChildAt(0);
        String[] tabs = {"home", "discover", "mypacks", "favourites"};
        int[] titles = {R.string.main_toolbar_title_home, R.string.main_toolbar_title_discover, R.string.main_toolbar_title_mypacks, R.string.main_toolbar_title_favs};
        for (int i = 0; i < tabs.length; i++) {
            menu.getChildAt(i).performClick();
            // Only the first two tabs are checked for a list. Their fragments are looked up by the
            // tags "1" and "2", and the test waits until the list has items and is visible, so the
            // shot shows the downloaded packs.
            if (i < 2) {
                RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i + 1)).requireView().findViewById(R.id.sticker_pack_list);
                TestApi.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE, 15000);
            }
            settle(2000);
            // Each tap must switch the toolbar title to the string at the same index in titles.
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.main_title_activity)).getText().toString());
            shot(main, "start-" + (i + 1) + "-" + tabs[i] + ".png");
        }
    }

    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition is only elapsed time. The timeout is 5 s longer than the wait, so the
        // timeout does not fail the test.
        TestApi.waitFor(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    private static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the laid-out decor view receives the whole window, drawn through a
        // Canvas.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream fails if target/ does
        // not exist.
        File out = new File("target", name);
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The file must be non-empty, which shows the PNG encoder wrote something.
        assertTrue(out.length() > 0);
    }
}
