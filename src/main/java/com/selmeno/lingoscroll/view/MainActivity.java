/*
 * The BillingService lives as long as the activity. isServiceInisiated, appPurchaseQuery and
 * inAppPurchase all delegate to it with the single product id remove_ads, and callers can poll
 * isServiceInisiated to wait for the connection.
 */
package com.selmeno.lingoscroll.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.billing.AppPurchaseInterface;
import com.selmeno.lingoscroll.billing.BillingService;

/**
 * Hosts the display and the settings screen in R.id.container. It connects to billing and then
 * tells the shown fragment through AppPurchaseInterface, and hands activity results on to it.
 */
public class MainActivity extends AppCompatActivity {

    private static final String PRODUCT_ID = "remove_ads";
    private final BillingService billing = new BillingService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a restore, such as after a rotation, the framework brings back the earlier fragment,
        // and showing the display again would replace it.
        if (savedInstanceState == null) {
            showDisplay();
        }
        billing.startConnection(() -> {
            // The fragment is looked up when the connection answers, not in onCreate, so the call
            // reaches whatever screen is shown by then.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof AppPurchaseInterface) {
                ((AppPurchaseInterface) fragment).onConnect();
            }
        });
    }

    /**
     * Shows the display with the saved settings.
     */
    protected void showDisplay() {
        showFragment(new MainFragment());
    }

    protected void showFragment(Fragment fragment) {
        // replace drops the current fragment, and with no back stack entry Back leaves the
        // activity instead of returning to it.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public boolean isServiceInisiated() {
        return billing.isConnected();
    }

    public boolean appPurchaseQuery() {
        return billing.isPurchased(PRODUCT_ID);
    }

    public void inAppPurchase() {
        billing.purchase(this, PRODUCT_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back to the activity, so they are handed to the fragment in the container,
        // as when the settings screen picks a picture.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
