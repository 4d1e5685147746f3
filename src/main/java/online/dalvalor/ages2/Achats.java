/*
 * Runs the in-app purchase screen. onCreate reads the stored total, builds billingClient and wires
 * four product buttons and an OK button; launchPurchase then starts a buy flow for the matching
 * SkuDetails and hands the returned BUY_INTENT to ProxyBillingActivity. Purchase updates arrive in
 * k, which sends each unacknowledged purchase to an acknowledge or a consume request, and the
 * success callbacks copy pendingPurchases into mAchats, show a message and add mAchats to the
 * persisted total. launching, achat and mLastClickTime gate the back key, repeated consume results
 * and repeated launches, and onCreate must run before anything else.
 */
package online.dalvalor.ages2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.astro.ClickDispatcher;
import app.astro.DialogClickListener;
import app.astro.PurchaseRestorer;

import b1.a0_2;
import b1.b_2;
import b1.f_2;
import b1.h_2;
import b1.l_2;
import b1.n_2;
import b1.p_2;
import b1.t;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import n.g_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both interfaces are met by j and k below; onCreate passes this activity twice to the billing
 * client constructor.
 */
public class Achats extends AppCompatActivity implements h_2, b_2 {

    /**
     * Success value for the field a of every result examined here; any other value takes the
     * failure branch.
     */
    public static final int 		NO_ERROR = 0;

    /**
     * Running total loaded from key "achats" in onCreate, increased by saveTotal and returned by
     * onBackPressed; nothing in this class resets it.
     */
    public int total_achats;
    /**
     * achat turns true after the first successful consume result, after which consumeListener
     * ignores all further results; launching is set by launchPurchase and cleared only by a
     * successful j, and while it is true onBackPressed does nothing.
     */
    public boolean achat, launching;
    /**
     * Filled in onCreate with four ids listed in the same order as buttonIds.
     */
    public final ArrayList<String> productIds = new ArrayList<>();
    /**
     * Each id gets its own ClickDispatcher in onCreate; all four views must exist in the achats
     * layout, or the setOnClickListener call there throws a NullPointerException.
     */
    public final int[] buttonIds = {R.id.the1, R.id.the2, R.id.the3, R.id.the5 };
    /**
     * Created in onCreate and used by k and launchPurchase, so neither may run before onCreate.
     */
    public com.android.billingclient.api.b_2 billingClient;
    /**
     * elapsedRealtime of the last launch that passed the 3000 ms debounce; 0 means none yet.
     */
    public long mLastClickTime = 0;
    /**
     * Count shown in messages and added to total_achats by saveTotal; it starts at 0 and is set
     * only from pendingPurchases when a result succeeds.
     */
    public int mAchats;
    /**
     * Copied into mAchats by each success callback; a value of 1 selects the singular message, any
     * other value the plural one.
     */
    public int pendingPurchases;
    /**
     * Searched by launchPurchase for the entry whose a() equals the requested id; if no entry
     * matches, launchPurchase starts nothing.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Callback for the acknowledge path in k: it is handed to the t task and its n_2 fallback, and
     * k also calls it directly when no request was submitted. Success sets mAchats, shows the
     * message and saves the total; failure shows error_achat and leaves mAchats and total_achats
     * unchanged.
     */
    public final b_2 acknowledgeListener = new b_2() {
        @Override
        public final void j(b1.e_2 billingResult) {
            if (billingResult.a == NO_ERROR) {
                mAchats = pendingPurchases;
                Resources res = getApplication().getResources();
                String message;
                // Exactly one purchase uses the singular text; any other count, for example 3,
                // fills the info_achats format with 3.
                if (mAchats == 1) {
                    message = res.getText(R.string.info_achat).toString();
                } else
                    message = String.format(res.getText(R.string.info_achats).toString(), mAchats);
                showResult(message);
                // Saved after the message is shown; each successful result adds mAchats to the
                // total once more.
                saveTotal();
            } else {
                showResult(getText(R.string.error_achat).toString());
            }
        }
    };

    /**
     * Callback for the consume path in k. Unlike acknowledgeListener it sets achat on success, so
     * within one activity instance only the first successful consume result shows a message and
     * updates the total.
     */
    public final f_2 consumeListener = new f_2() {
        @Override
        public final void a(b1.e_2 billingResult) {
            // Checked before the result code, so once achat is true even failure results are
            // dropped without a message.
            if (achat) {
                return;
            }
            if (billingResult.a == NO_ERROR) {
                mAchats = pendingPurchases;
                achat = true;
                Resources res = getApplication().getResources();
                String message;
                if (mAchats == 1) {
                    message = res.getText(R.string.info_achat).toString();
                } else
                    message = String.format(res.getText(R.string.info_achats).toString(), mAchats);
                showResult(message);
                saveTotal();
            } else {
                // A failure does not set achat, so a later successful result is still counted.
                showResult(getText(R.string.error_achat).toString());
            }
        }
    };

    /**
     * Resets the per-session state, reads the stored total, then builds the client before handing
     * it a PurchaseRestorer and before any button can lead to a launch.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achats);
        achat = false;
        launching = false;
        mAchats = 0;
        // Same preference file and key that saveTotal writes; a missing key reads as 0.
        SharedPreferences sharedPref = getSharedPreferences("online.dalvalor.ages2.prefs", Context.MODE_PRIVATE);
        total_achats = sharedPref.getInt("achats", 0);

        productIds.add("ages_1");
        productIds.add("ages_2");
        productIds.add("ages_3");
        productIds.add("ages_5");

        // Built before client.b is called on the next line and before any button listener can
        // reach launchPurchase.
        billingClient = new com.android.billingclient.api.b_2(this, this);
        PurchaseRestorer purchaseRestorer = new PurchaseRestorer(this);
        billingClient.b(purchaseRestorer);

        // Every purchase button gets its own ClickDispatcher built with this activity and 0.
        for(int i : buttonIds) {
            Button b = findViewById(i);
            b.setOnClickListener(new ClickDispatcher(this, 0));
        }

        // The OK button gets a DialogClickListener built with this activity and 3.
        Button mOk = findViewById(R.id.id_ok);
        mOk.setOnClickListener(new DialogClickListener(this, 3));

    }

    /**
     * Callback of the activity's own b_2 role. Success copies pendingPurchases into mAchats, shows
     * the matching message, clears launching so the back key works again and saves the total; any
     * other result code changes nothing, launching included.
     */
    @Override
    public final void j(b1.e_2 billingResult) {
        if (billingResult.a == NO_ERROR) {
            mAchats = pendingPurchases;
            Resources res = getApplication().getResources();
            String message = "";
            if (mAchats == 1) {
                message = res.getText(R.string.info_achat).toString();
            } else
                message = String.format(res.getText(R.string.info_achats).toString(), mAchats);
            showResult(message);
            // Cleared only here; launchPurchase sets it before its debounce check.
            launching = false;
            saveTotal();
        }

    }

    /**
     * Receives a purchase update. On success with a non-null list each purchase is examined:
     * unacknowledged ones in mapped state 1 are acknowledged when b() is "no_ads" and consumed
     * otherwise, and ones in mapped state 2 show the pb message. A failure code or a null list
     * shows error_achat instead.
     */
    @Override
    public final void k(b1.e_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a == NO_ERROR && purchases != null) {
            int purchaseState;
            boolean isAck;
            for (Purchase purchase : purchases) {
                // Reads purchaseState from the purchase JSON c, defaulting to 1 when absent, then
                // maps it to two cases: 4 becomes 2 and every other value, such as 0 or the
                // default 1, becomes 1.
                purchaseState = purchase.c.optInt("purchaseState", 1);
                purchaseState = purchaseState != 4 ? 1 : 2;
                if (purchaseState == 1) {
                    // A missing acknowledged key counts as true, so such a purchase is neither
                    // acknowledged nor consumed here.
                    isAck = purchase.c.optBoolean("acknowledged", true);
                    if(!isAck) {
                        // Only an item whose b() equals "no_ads" is acknowledged; every other item
                        // goes through the consume path.
                        if (purchase.b().equals("no_ads")) {
                            String purchaseToken = purchase.a();
                            // A null token throws out of k, so purchases later in the list are not
                            // processed.
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            b1.a_2 params = new b1.a_2();
                            params.a = purchaseToken;
                            com.android.billingclient.api.b_2 client = billingClient;
                            b_2 listener = acknowledgeListener;
                            b1.e_2 responseCode;
                            // The checks run in order and the first failing one picks the result:
                            // client.a() false gives p_2.l, an empty token gives p_2.i, client.m
                            // false gives p_2.b.
                            if (!client.a()) {
                                responseCode = p_2.l;
                            } else if (TextUtils.isEmpty(params.a)) {
                                c1.a_2.b("BillingClient", "Please provide a valid purchase token.");
                                responseCode = p_2.i;
                            } else if (!client.m) {
                                responseCode = p_2.b;
                            } else {
                                // Submits a t task built with the params, listener and 1, with a
                                // 30000 ms limit and an n_2 fallback. On a non-null Future the
                                // loop moves to the next purchase without calling the listener
                                // here; only a null Future makes client.d() the result passed
                                // below.
                                Future<?> future = client.f(new t(client, params, listener, 1),
                                        30000L,
                                        new n_2(listener, 2));
                                if(future != null)
                                    continue;
                                else {
                                    responseCode = client.d();
                                }
                            }
                            // Reached only when a check failed or submission returned null, so the
                            // listener gets that code synchronously.
                            listener.j(responseCode);
                        } else {
                            // Consume path: same token rule as above, but only client.a() is
                            // checked before submitting.
                            String purchaseToken = purchase.a();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            b1.a_2 params = new b1.a_2();
                            params.a = purchaseToken;
                            com.android.billingclient.api.b_2 client = billingClient;
                            f_2 listener = consumeListener;
                            b1.e_2 responseCode;
                            if (!client.a()) {
                                responseCode = p_2.l;
                            } else {
                                // Submits a t task built with 0 instead of 1, with the same 30000
                                // ms limit and an l_2 fallback that also receives the client and
                                // params; a non-null Future skips the direct listener call.
                                Future<?> future = client.f(new t(client, params,
                                                listener, 0),
                                        30000L,
                                        new l_2(client, listener, params, 1));
                                if(future != null)
                                    continue;
                                else {
                                    responseCode = client.d();
                                }
                            }
                            listener.a(responseCode);
                        }
                    }
                }
                // Recomputed from the JSON with the same mapping, so a purchase in mapped state 2
                // shows the pb message whatever happened above.
                purchaseState = purchase.c.optInt("purchaseState", 1);
                purchaseState = purchaseState != 4 ? 1 : 2;
                if (purchaseState == 2) {
                    Resources res = getApplication().getResources();
                    String message = "";
                    // Uses the current mAchats, not pendingPurchases; with mAchats still 0 the
                    // plural format is filled with 0.
                    if (mAchats == 1) {
                        message = res.getText(R.string.pb_achat).toString();
                    } else
                        message = String.format(res.getText(R.string.pb_achats).toString(), mAchats);
                    showResult(message);
                }
            }
        } else {
            // Covers both a non-zero code and a null purchase list.
            String strAchat = getText(R.string.error_achat).toString();
            showResult(strAchat);
        }

    }

    /**
     * Starts the buy flow for the product id s. After a 3000 ms debounce it takes the first
     * SkuDetails whose a() equals s, builds d_2 params around it, checks the client's
     * capabilities, builds the request (a Bundle when client.l is true), runs it with a 5000 ms
     * wait and starts ProxyBillingActivity with the returned BUY_INTENT. Every failure is handed
     * to client.e rather than thrown, except the argument checks on the sku list.
     */
    public final void launchPurchase(String s) {
        // Fixed request options: no vr flag, account id, old sku or profile id, so params.a is the
        // only option here that can set fullExtraParams.
        boolean vr = false;
        String accountId = null;
        String oldSkuPurchaseId = null;
        String oldSkuPurchaseToken = null;
        String obfuscatedProfileId = null;
        // Set before the debounce check, so it is true even for a call that returns early.
        launching = true;
        // Example: with the last accepted launch at 10000 ms, a call at 12500 ms (difference 2500)
        // returns, while one at 13000 ms proceeds and records 13000.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // The break after client.e stops at the first match; the success path and some failure
        // paths return directly instead.
        for(SkuDetails sku : skuDetailsList) {
            if(s.equals(sku.a())) {
                // The list always holds exactly the one matched entry.
                ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<>();
                skuDetailsParamsList.add(sku);
                b1.d_2 params = new b1.d_2();
                if (skuDetailsParamsList.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                } else {
                    String subsItemType;
                    int i = skuDetailsParamsList.size();

                    int i2;
                    // Rejects null entries before any of their fields is read.
                    for (i2 = 0; i2 < i; ++i2) {
                        SkuDetails sdp = skuDetailsParamsList.get(i2);
                        if (sdp == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }

                    // For more than one sku, every b() must equal the first entry's b() and every
                    // c() the first entry's c().
                    if (skuDetailsParamsList.size() > 1) {
                        SkuDetails extraParams = (SkuDetails) skuDetailsParamsList.get(0);
                        subsItemType = extraParams.b();
                        i = skuDetailsParamsList.size();

                        for (i2 = 0; i2 < i; ++i2) {
                            SkuDetails prodId = (SkuDetails) skuDetailsParamsList
                                    .get(i2);
                            if (!subsItemType.equals(prodId.b())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }

                        String packageName = extraParams.c();
                        i = skuDetailsParamsList.size();

                        for (i2 = 0; i2 < i; ++i2) {
                            SkuDetails productIdList = (SkuDetails) skuDetailsParamsList
                                    .get(i2);
                            if (!packageName.equals(productIdList.c())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }

                    // True when the first sku's c() is non-empty; this alone also makes
                    // fullExtraParams true below.
                    params.a = !((SkuDetails) skuDetailsParamsList.get(0))
                            .c().isEmpty();
                    params.b = accountId;
                    params.e = obfuscatedProfileId;
                    params.c = oldSkuPurchaseId;
                    params.d = oldSkuPurchaseToken;
                    // A zero f keeps prorationMode out of the bundle.
                    params.f = 0;
                    params.g = skuDetailsParamsList;
                    params.h = vr;

                }
                com.android.billingclient.api.b_2 client = billingClient;
                b1.e_2 result;
                // Each capability check below picks one result code for client.e when it fails:
                // a() false gives p_2.l, "subs" without client.i gives p_2.n, an old sku without
                // client.j gives p_2.o, extra params without client.l give p_2.f, several skus
                // without client.o give p_2.p.
                if (!client.a()) {
                    result = p_2.l;
                } else {
                    // Works on a copy of params.g; its first entry supplies the item type, the
                    // package name and the main sku for the request.
                    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                    skuDetailsList.addAll(params.g);
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    String skuType = skuDetails.b();
                    if (skuType.equals("subs") && !client.i) {
                        c1.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                        result = p_2.n;
                    } else if (params.c != null && !client.j) {
                        c1.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                        result = p_2.o;
                    } else {
                        boolean fullExtraParams = params.h || params.b != null || params.e != null || params.f != 0 || params.a;
                        if (fullExtraParams && !client.l) {
                            c1.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                            result = p_2.f;
                        } else if (skuDetailsList.size() > 1 && !client.o) {
                            c1.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                            result = p_2.p;
                        } else {
                            String extraDataKey = "";

                            // Builds the description used in log lines: g_2.a receives a builder
                            // sized for both parts together with the text so far and the next
                            // sku's string form, its result becomes the new text, and ", " is
                            // added after every entry but the last.
                            for (int callable = 0; callable < skuDetailsList.size(); ++callable) {
                                extraDataKey = String.valueOf(extraDataKey);
                                String skuText = String.valueOf(skuDetailsList.get(callable));
                                extraDataKey = g_2.a(new StringBuilder(extraDataKey.length() + skuText.length()),
                                        extraDataKey, skuText);
                                if (callable < skuDetailsList.size() - 1) {
                                    extraDataKey = String.valueOf(extraDataKey).concat(", ");
                                }
                            }

                            int debugMessage = extraDataKey.length();
                            int accountName = skuType.length();
                            // Initial capacity 41 is the length of the two fixed pieces, 28 plus
                            // 13 characters, added to the two variable parts; the builder still
                            // grows if needed.
                            StringBuilder bundle1 = new StringBuilder(debugMessage + 41 + accountName);
                            bundle1.append("Constructing buy intent for ");
                            bundle1.append(extraDataKey);
                            bundle1.append(", item type: ");
                            bundle1.append(skuType);
                            c1.a_2.a("BillingClient", bundle1.toString());
                            Callable callable1;
                            // With client.l a Bundle of options is built for an a0_2 callable;
                            // without it an i_2 callable is used, built with params and 2 only
                            // when oldSkuPurchaseId is set.
                            if (client.l) {
                                boolean preferUIP = client.m;
                                boolean billingFlowVr = client.q;
                                String billingLibraryVersion = client.b;
                                Bundle bundle2 = new Bundle();
                                // Always present; every later key is added only when its value is
                                // set, so a missing key means the option is absent.
                                bundle2.putString("playBillingLibraryVersion", billingLibraryVersion);
                                if (params.f != 0) {
                                    bundle2.putInt("prorationMode", params.f);
                                }

                                if (!TextUtils.isEmpty(params.b)) {
                                    bundle2.putString("accountId", params.b);
                                }

                                if (!TextUtils.isEmpty(params.e)) {
                                    bundle2.putString("obfuscatedProfileId", params.e);
                                }

                                if (params.h) {
                                    bundle2.putBoolean("vr", true);
                                }

                                if (!TextUtils.isEmpty(params.c)) {
                                    bundle2.putStringArrayList("skusToReplace", new ArrayList(Arrays
                                            .asList(new String[]{params.c})));
                                }

                                if (!TextUtils.isEmpty(params.d)) {
                                    bundle2.putString("oldSkuPurchaseToken", params.d);
                                }

                                if (!TextUtils.isEmpty(oldSkuPurchaseId)) {
                                    bundle2.putString("oldSkuPurchaseId", oldSkuPurchaseId);
                                }

                                if (!TextUtils.isEmpty(null)) {
                                    bundle2.putString("paymentsSessionData", null);
                                }

                                // Added only when both client.m and client.q are true.
                                if (preferUIP && billingFlowVr) {
                                    bundle2.putBoolean("enablePendingPurchases", true);
                                }

                                ArrayList skuDetailsTokens = new ArrayList();
                                ArrayList skuOfferIdTokenList = new ArrayList();
                                ArrayList skuOfferIdList = new ArrayList();
                                ArrayList skuOfferTypeList = new ArrayList();
                                boolean hasSkuOfferIdToken = false;
                                boolean hasSkuOfferId = false;
                                boolean hasSkuOfferType = false;
                                int skuDetailsListSize = skuDetailsList.size();

                                // Per-sku pass: a non-empty skuDetailsToken from b is collected,
                                // offer_id_token is read by parsing the raw string a, and offer_id
                                // and offer_type come from b. The three offer lists get one entry
                                // per sku, empty or 0 included, so their indexes line up with
                                // skuDetailsList, while each has-flag records whether any entry is
                                // non-empty or non-zero.
                                for (int sku1 = 0; sku1 < skuDetailsListSize; ++sku1) {
                                    SkuDetails skuDetails1 = skuDetailsList.get(sku1);
                                    if (!skuDetails1.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(skuDetails1.b.optString("skuDetailsToken"));
                                    }
                                    String product = skuDetails1.a;
                                    String skuOfferIdToken = "";
                                    JSONObject productDetailsJsonObject;
                                    try {
                                        // A parse failure leaves the token as "" for this sku.
                                        productDetailsJsonObject = new JSONObject(product);
                                        skuOfferIdToken = productDetailsJsonObject
                                                .optString("offer_id_token");
                                    } catch (JSONException e) {
                                        // do nothing
                                    }

                                    String skuOfferId = skuDetails1.b.optString("offer_id");
                                    int skuOfferType = skuDetails1.b.optInt("offer_type");
                                    skuOfferIdTokenList.add(skuOfferIdToken);
                                    hasSkuOfferIdToken |= !TextUtils.isEmpty(skuOfferIdToken);
                                    skuOfferIdList.add(skuOfferId);
                                    hasSkuOfferId |= !TextUtils.isEmpty(skuOfferId);
                                    skuOfferTypeList.add(skuOfferType);
                                    hasSkuOfferType |= skuOfferType != 0;
                                }

                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle2.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }

                                // Any non-empty offer id token needs client.o; otherwise p_2.g
                                // goes to client.e and the method returns at once.
                                if (hasSkuOfferIdToken) {
                                    if (!client.o) {
                                        result = p_2.g;
                                        client.e(result);
                                        return;
                                    }

                                    bundle2.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST",
                                            skuOfferIdTokenList);
                                }

                                // Each offer list is sent only when at least one entry carries a
                                // value.
                                if (hasSkuOfferId) {
                                    bundle2.putStringArrayList("SKU_OFFER_ID_LIST", skuOfferIdList);
                                }

                                if (hasSkuOfferType) {
                                    bundle2.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skuOfferTypeList);
                                }

                                boolean skuPackageSupplied;
                                // The first sku's c() is sent as skuPackageName and also feeds the
                                // choice of apiVersion.
                                if (!TextUtils.isEmpty(skuDetails.c())) {
                                    bundle2.putString("skuPackageName", skuDetails.c());
                                    skuPackageSupplied = true;
                                } else {
                                    skuPackageSupplied = false;
                                }

                                if (!TextUtils.isEmpty(null)) {
                                    bundle2.putString("accountName", null);
                                }

                                // The first sku travels separately to a0_2, so only entries from
                                // index 1 on are listed here; with two skus the list holds just
                                // the second one's a().
                                if (skuDetailsList.size() > 1) {
                                    ArrayList additionalSkuList = new ArrayList(skuDetailsList.size() - 1);

                                    for (int isEnableRequestProductDetailsEnabled = 1;
                                         isEnableRequestProductDetailsEnabled < skuDetailsList.size(); ++isEnableRequestProductDetailsEnabled) {
                                        additionalSkuList.add(
                                                skuDetailsList.get(isEnableRequestProductDetailsEnabled).a());
                                    }

                                    bundle2.putStringArrayList("additionalSkus", additionalSkuList);
                                }

                                // Read from the intent that started this activity; the version
                                // comes from client.e's PackageManager, with the literal "package
                                // not found" when the package is not installed.
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                                    bundle2.putString("proxyPackage", proxyPackage);

                                    try {
                                        bundle2.putString("proxyPackageVersion",
                                                client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        bundle2.putString("proxyPackageVersion",
                                                "package not found");
                                    }
                                }

                                boolean useApi15;
                                // apiVersion is picked in priority order: 15 when client.p is true
                                // and a package name was supplied, otherwise 9 when client.m is
                                // true, 7 when the vr option is set, and 6 in all remaining cases.
                                // Example: client.p false and client.m true give 9.
                                if (client.p && skuPackageSupplied) {
                                    useApi15 = true;
                                } else {
                                    useApi15 = false;
                                }

                                boolean isEnableAlternativeBillingOnlyReportingEnabled = useApi15;
                                byte apiVersion;
                                if (isEnableAlternativeBillingOnlyReportingEnabled) {
                                    apiVersion = 15;
                                } else if (preferUIP) {
                                    apiVersion = 9;
                                } else if (params.h) {
                                    apiVersion = 7;
                                } else {
                                    apiVersion = 6;
                                }

                                callable1 = new a0_2(client, apiVersion, skuDetails, skuType,
                                        bundle2);
                            } else {
                                if (oldSkuPurchaseId != null) {
                                    callable1 = new b1.i_2(client, params, skuDetails, 2);
                                } else {
                                    callable1 = new b1.i_2(client, skuDetails, skuType);
                                }
                            }


                            // Submitted with a 5000 ms limit and no fallback, then waited on for
                            // up to 5000 ms before the Bundle is read.
                            Future future = client.f(callable1, 5000L, null);

                            try {
                                Bundle result2 = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                // c1.a_2.d yields the code tested below; a non-zero code is
                                // wrapped in a new e_2 and passed to client.e, ending the method.
                                int responseCode = c1.a_2.d(result2, "BillingClient");
                                c1.a_2.e(result2, "BillingClient");
                                if (responseCode != 0) {
                                    // Capacity 52 is the 41-character prefix plus room for 11
                                    // characters, the longest decimal int with its sign.
                                    StringBuilder errorMessage = new StringBuilder(52);
                                    errorMessage.append("Unable to buy item, Error response code: ");
                                    errorMessage.append(responseCode);
                                    c1.a_2.b("BillingClient", errorMessage.toString());
                                    b1.e_2 errorCode = new b1.e_2();
                                    errorCode.a = responseCode;
                                    client.e(errorCode);
                                    return;
                                }

                                // The PendingIntent stored under BUY_INTENT in the Bundle is
                                // forwarded under the same key to ProxyBillingActivity, started
                                // from this activity.
                                Intent intent = new Intent(this, ProxyBillingActivity.class);
                                PendingIntent pendingIntent = (PendingIntent) result2.getParcelable("BUY_INTENT");
                                intent.putExtra("BUY_INTENT", pendingIntent);
                                startActivity(intent);
                            } catch (CancellationException | TimeoutException e) {
                                int errorMessage1 = extraDataKey.length();
                                // Capacity 68 is the 50 characters of the first literal plus the
                                // 18 of "; try to reconnect", added to the sku text length.
                                StringBuilder errorMessage2 = new StringBuilder(errorMessage1 + 68);
                                errorMessage2.append("Time out while launching billing flow: ; for sku: ");
                                errorMessage2.append(extraDataKey);
                                errorMessage2.append("; try to reconnect");
                                c1.a_2.b("BillingClient", errorMessage2.toString());
                                result = p_2.m;
                                client.e(result);
                                return;
                            } catch (Exception e) {
                                int errorMessage3 = extraDataKey.length();
                                // Capacity 69: the first literal here is one character longer, 51
                                // plus 18.
                                StringBuilder errorMessage4 = new StringBuilder(errorMessage3 + 69);
                                errorMessage4.append("Exception while launching billing flow: ; for sku: ");
                                errorMessage4.append(extraDataKey);
                                errorMessage4.append("; try to reconnect");
                                c1.a_2.b("BillingClient", errorMessage4.toString());
                                result = p_2.l;
                                client.e(result);
                                return;
                            }
                            // A launched flow ends here without calling client.e.
                            return;
                        }
                    }
                }
                // Only results from a failed capability check reach this call.
                client.e(result);

                break;
            }
        }
    }

    /**
     * Returns mAchats, this session's count, rather than total_achats, with returnCode 3 and
     * RESULT_OK. requireNonNull throws on a null activity before any intent is built.
     */
    public static void finishWithResult(Achats achats) {
        Objects.requireNonNull(achats);
        Intent output = new Intent();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            output.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        output.putExtra("returnCode", 3);
        output.putExtra("mAchats", achats.mAchats);
        achats.setResult(RESULT_OK, output);
        achats.finish();
    }

    /**
     * Ignored while launching is true. Otherwise returns total_achats, the stored running total,
     * with returnCode 3 and RESULT_OK.
     */
    @Override
    public final void onBackPressed() {
        if(launching)
            return;
        Intent output = new Intent();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            output.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        output.putExtra("total_achats", total_achats);
        output.putExtra("returnCode", 3);
        setResult(RESULT_OK, output);
        finish();
        super.onBackPressed();
    }

    /**
     * Hides the main screen and shows the result panel with the message; nothing in this class
     * shows the main screen again.
     */
    public final void showResult(String message) {
        findViewById(R.id.screen_main).setVisibility(View.GONE);
        findViewById(R.id.resultat).setVisibility(View.VISIBLE);
        TextView tInfo = findViewById(R.id.info);
        tInfo.setText(message);
    }

    /**
     * Adds mAchats to total_achats and persists it. Each call adds again, so the total grows by
     * mAchats on every successful callback: total 4 with mAchats 2 becomes 6, and a second call
     * makes 8.
     */
    public final void saveTotal() {
        SharedPreferences.Editor editor = getSharedPreferences("online.dalvalor.ages2.prefs", MODE_PRIVATE).edit();
        total_achats += mAchats;
        editor.putInt("achats", total_achats);
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.apply();
    }

}
