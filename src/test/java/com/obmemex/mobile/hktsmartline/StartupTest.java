package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher sends a signed-out user to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void signedOutUserLandsOnLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obmemex.mobile.hktsmartline");
        Activity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.login_id));
    }
}
