package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.GoogleDriveCloud.SignInActivity;
import com.melrenix.memospeo.R;

import android.widget.AbsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.QuietSpinner.class)
public class SettingsTest {

    /** Robolectric's spinner reports every setSelection at once; Android reports only a change, at layout. */
    @Implements(AbsSpinner.class)
    public static class QuietSpinner extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            reflector(SpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector {
            @Direct
            void setSelection(int position);
        }
    }

    private MainActivity activity;

    /** Opens a drawer item, as a user does. */
    private Fragment open(int item) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    @Test
    public void aboutShowsVersionHistoryAndLinks() {
        Fragment info = open(R.id.nav_info);
        assertTrue(info instanceof InfoFragment);
        assertTrue(((TextView) info.getView().findViewById(R.id.txt_versione)).getText().toString().startsWith("Versione"));

        info.getView().findViewById(R.id.text_cronologia_versioni).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        info.getView().findViewById(R.id.linear_site).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(activity.getString(R.string.sito_web), site.getDataString());
    }

    @Test
    public void driveSignInEndsWhenGoogleSignInIsRefused() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Intent google = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());

        shadowOf(signIn).receiveResult(google, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(signIn.isFinishing());
    }
    @Test
    public void probeSettings() {
        Fragment settings = open(R.id.nav_settings);
        System.out.println("PROBE " + settings);
    }
}
