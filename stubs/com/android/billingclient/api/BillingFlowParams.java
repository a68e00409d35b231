// Stand-in for Play Billing's BillingFlowParams (Play Billing is not served by the registries
// reachable here): a has-package-name flag, b account id, c old SKU, d old purchase token,
// e obfuscated profile id, f proration mode, g the SKU details to buy, h VR flow.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Fields are public and set directly, with no Builder as in Play Billing.
 */
public class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
