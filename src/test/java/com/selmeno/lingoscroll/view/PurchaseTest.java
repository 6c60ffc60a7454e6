/*
 * Checks the ad banner and the settings buy item against BillingService's purchase state, once
 * with remove_ads marked bought and once without. Each test waits for the billing connection
 * first, so the banner and title are checked only after the connect callback can have run.
 */
package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.Preference;
import android.view.View;

import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.billing.BillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

public class PurchaseTest extends AppTest {

    /**
     * The stand-in's bought products: the store never completes a purchase here, so only a test
     * can add one.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> purchased() throws Exception {
        // The field is static, which is why get receives null; the set is shared by every
        // BillingService instance.
        Field field = BillingService.class.getDeclaredField("purchased");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    private MainActivity connect() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isServiceInisiated);
        return activity;
    }

    private static Preference buyItem(MainActivity activity) {
        Preference buy = SettingsTest.openSettings(activity).findPreference("pref_buyApp");
        // Calling the listener directly runs the item's click handling without laying out the
        // settings list.
        buy.getOnPreferenceClickListener().onPreferenceClick(buy);
        return buy;
    }

    @Test
    public void unboughtAppShowsTheBannerAndStaysUnbought() throws Exception {
        MainActivity activity = connect();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(activity.getString(R.string.pref_buy), buyItem(activity).getTitle());
        assertFalse(activity.appPurchaseQuery());
    }

    @Test
    public void boughtAppHidesTheBanner() throws Exception {
        // The product is marked bought before the activity exists, so the first connection already
        // reports it.
        purchased().add("remove_ads");
        try {
            MainActivity activity = connect();
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
            assertEquals(activity.getString(R.string.txt_subscribed), buyItem(activity).getTitle());
            assertEquals(activity.getString(R.string.tst_subscription), ShadowToast.getTextOfLatestToast());
        } finally {
            // Clearing in finally keeps the purchase in the static set from leaking into later
            // tests of the same run.
            purchased().clear();
        }
    }
}
