// Stand-in for the app store's billing service, which can't run here: it connects at once on the
// main thread and answers unpaid. A purchase request is never completed, so nothing is bought.
package com.selmeno.lingoscroll.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    // Products bought; no code of the app adds to it.
    private static final Set<String> purchased = new HashSet<>();
    private boolean connected;

    public void startConnection(Runnable onConnected) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            onConnected.run();
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isPurchased(String productId) {
        return connected && purchased.contains(productId);
    }

    public void purchase(Activity activity, String productId) {
        Log.i("BillingService", "No store here: " + productId + " stays unbought");
    }
}
