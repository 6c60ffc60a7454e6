package com.selmeno.lingoscroll.billing;

/**
 * Told once the billing service is connected, so purchases can be queried.
 */
public interface AppPurchaseInterface {
    void onConnect();
}
