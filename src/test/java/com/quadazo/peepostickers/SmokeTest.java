package com.quadazo.peepostickers;

import static org.junit.Assert.assertNotNull;

import com.quadazo.peepostickers.activities.MainActivity;
import com.quadazo.peepostickers.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void createsActivities() {
        assertNotNull(CenterApplication.getInstance());
        assertNotNull(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
