// STAND-IN for the Play billing service (the Play Store's in-app billing v3 service that anjlab's
// BillingProcessor binds to; there is no Play Store here). A plain in-process service Binder: it
// lists the paid keypads of the themes API stand-in's catalog, answers every purchase unpaid
// (nothing is ever bought through it), and only a test's own markOwned(productId) call makes a
// product owned.
package standin.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.api.ApiStandIn;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What anjlab's BillingProcessor 1.0.44 calls and what this answers:
 * <ul>
 * <li>{@code isBillingSupported} / {@code isBillingSupportedExtraParams}: 0 (supported).</li>
 * <li>{@code getSkuDetails(type "inapp", ITEM_ID_LIST)}: RESPONSE_CODE 0 and DETAILS_LIST with one
 *     JSON string per requested id that is a paid keypad of the catalog (productId, type, price,
 *     price_amount_micros, price_currency_code, title, description), in request order; free or
 *     unknown ids are left out, as Play leaves out unknown SKUs. Type "subs": an empty list.
 *     Catalog unreadable: RESPONSE_CODE 6 (error), so BillingProcessor reports a billing error.</li>
 * <li>{@code getPurchases} / {@code getPurchaseHistory}: RESPONSE_CODE 0 and the owned lists
 *     (INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST) - empty until
 *     a test calls markOwned. Purchase data JSON: orderId, packageName, productId, purchaseTime,
 *     purchaseState 0, purchaseToken; signature "" (the app passes no license key, so anjlab does
 *     not verify signatures).</li>
 * <li>{@code getBuyIntent} / {@code getBuyIntentExtraParams}: never a buy intent. RESPONSE_CODE 1
 *     (user canceled) for a listed paid keypad, 4 (item unavailable) for anything else; anjlab then
 *     reports onBillingError(101, null) - the purchase is refused cleanly, no activity starts.
 *     For a product a test marked owned: RESPONSE_CODE 7 (already owned); anjlab then reloads the
 *     owned purchases from here and calls onProductPurchased(productId, details).</li>
 * <li>{@code consumePurchase}: 0 and the product is no longer owned when the token is an owned
 *     product's; 8 (not owned) otherwise.</li>
 * </ul>
 *
 * <p>Product source: the themes API stand-in's catalog ({@link ApiStandIn#catalog()}), read on
 * every getSkuDetails/getBuyIntent call: its keypads with {@code "free": false}, with their
 * {@code id}, {@code name} (title), {@code description}, {@code price} and {@code currency}.
 *
 * <p>Registering it (test side; stubs/ has no Robolectric on its class path, so the host does it):
 * BillingProcessor binds with {@code new Intent("com.android.vending.billing.InAppBillingService.BIND")
 * .setPackage("com.android.vending")} (exactly that: action + package, see {@link #bindIntent()}),
 * and {@code BillingProcessor.isIabServiceAvailable} asks
 * {@code PackageManager.queryIntentServices(thatIntent, 0)} for a non-empty list. With Robolectric:
 * <pre>
 *   Application app = RuntimeEnvironment.getApplication();
 *   PlayBillingStandIn billing = new PlayBillingStandIn();
 *   Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
 *           PlayBillingStandIn.bindIntent(), PlayBillingStandIn.COMPONENT, billing);
 *   ResolveInfo ri = new ResolveInfo();
 *   ri.serviceInfo = new ServiceInfo();
 *   ri.serviceInfo.packageName = PlayBillingStandIn.BIND_PACKAGE;
 *   ri.serviceInfo.name = PlayBillingStandIn.COMPONENT.getClassName();
 *   Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(PlayBillingStandIn.bindIntent(), ri);
 *   // later, only in a test that means it: billing.markOwned("supastrikas_paid_legends");
 * </pre>
 * onServiceConnected arrives through the main looper (idle it), and BillingProcessor then loads the
 * owned purchases in an AsyncTask before calling onBillingInitialized. BillingProcessor restores
 * the purchase history from here only once per app data (it caches owned products in its own
 * SharedPreferences), so a product marked owned after that is seen through a purchase attempt
 * (RESPONSE_CODE 7 path above), not through listOwnedProducts.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "PlayBillingStandIn";

    /** Action of the intent BillingProcessor binds with. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /** Package of the intent BillingProcessor binds with. */
    public static final String BIND_PACKAGE = "com.android.vending";
    /** Component name to register the binder under (any name in BIND_PACKAGE does). */
    public static final ComponentName COMPONENT =
            new ComponentName(BIND_PACKAGE, "com.android.vending.billing.InAppBillingService");

    /** System property naming the catalog file (shared with the themes API stand-in). */
    /** Catalog file used when the property is not set, relative to the working directory. */

    private static final String TYPE_INAPP = "inapp";

    // Play billing v3 response codes used here.
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** A product a test marked owned. */
    private static final class Ownership {
        final String productId;
        final long purchaseTime;
        final String orderId;
        final String purchaseToken;

        Ownership(String productId, long purchaseTime, String orderId, String purchaseToken) {
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.orderId = orderId;
            this.purchaseToken = purchaseToken;
        }
    }

    /** A paid keypad as listed to the store's callers. */
    private static final class Product {
        final String id;
        final String title;
        final String description;
        final BigDecimal price;
        final String currency;

        Product(String id, String title, String description, BigDecimal price, String currency) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.price = price;
            this.currency = currency;
        }
    }

    private final Map<String, Ownership> owned = new LinkedHashMap<>();
    private int orderCounter;

    public PlayBillingStandIn() {
    }

    /** The intent BillingProcessor binds with: action {@link #BIND_ACTION}, package {@link #BIND_PACKAGE}. */
    public static Intent bindIntent() {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        return intent;
    }

    /**
     * For tests only: marks the product owned, as if it had been bought. From then on getPurchases
     * lists it and getBuyIntent answers "already owned" for it. Marking it again changes nothing.
     */
    public void markOwned(String productId) {
        if (productId == null || productId.isEmpty()) {
            throw new IllegalArgumentException("productId is empty");
        }
        synchronized (owned) {
            if (owned.containsKey(productId)) return;
            int n = ++orderCounter;
            String orderId = String.format(Locale.US, "GPA.0000-0000-0000-%05d", n);
            String token = "standin-token-" + productId + "-" + n;
            owned.put(productId, new Ownership(productId, System.currentTimeMillis(), orderId, token));
        }
        Log.i(TAG, "markOwned: " + productId);
    }

    // ---- IInAppBillingService ---------------------------------------------------------------------

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> requested = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (requested == null) {
            Log.w(TAG, "getSkuDetails without ITEM_ID_LIST");
            result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        if (TYPE_INAPP.equals(type)) {
            Map<String, Product> products;
            try {
                products = paidProducts();
            } catch (RuntimeException e) {
                Log.e(TAG, "catalog not readable: " + ApiStandIn.catalogPath().toAbsolutePath(), e);
                result.putInt("RESPONSE_CODE", ERROR);
                return result;
            }
            for (String id : requested) {
                Product p = products.get(id);
                if (p != null) details.add(skuJson(p));
            }
        }
        Log.i(TAG, "getSkuDetails(" + type + ") " + requested + " -> " + details.size() + " listed");
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return refusePurchase(sku, type);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return refusePurchase(sku, type);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        // Subscriptions only; the catalog has none.
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return ownedPurchases(packageName, type);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return ownedPurchases(packageName, type);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            for (Ownership o : owned.values()) {
                if (o.purchaseToken.equals(purchaseToken)) {
                    owned.remove(o.productId);
                    Log.i(TAG, "consumePurchase: " + o.productId);
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    // ---- answers ------------------------------------------------------------------------------------

    private Bundle refusePurchase(String sku, String type) {
        Bundle result = new Bundle();
        int code;
        synchronized (owned) {
            code = TYPE_INAPP.equals(type) && owned.containsKey(sku) ? ITEM_ALREADY_OWNED : -1;
        }
        if (code < 0) {
            boolean listed = false;
            if (TYPE_INAPP.equals(type)) {
                try {
                    listed = paidProducts().containsKey(sku);
                } catch (RuntimeException e) {
                    Log.e(TAG, "catalog not readable: " + ApiStandIn.catalogPath().toAbsolutePath(), e);
                }
            }
            code = listed ? USER_CANCELED : ITEM_UNAVAILABLE;
        }
        Log.i(TAG, "getBuyIntent(" + type + ") " + sku + " -> RESPONSE_CODE " + code + " (no payment here)");
        result.putInt("RESPONSE_CODE", code);
        return result;
    }

    private Bundle ownedPurchases(String packageName, String type) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (TYPE_INAPP.equals(type)) {
            synchronized (owned) {
                for (Ownership o : owned.values()) {
                    JsonObject purchase = new JsonObject();
                    purchase.addProperty("orderId", o.orderId);
                    purchase.addProperty("packageName", packageName);
                    purchase.addProperty("productId", o.productId);
                    purchase.addProperty("purchaseTime", o.purchaseTime);
                    purchase.addProperty("purchaseState", 0);
                    purchase.addProperty("purchaseToken", o.purchaseToken);
                    items.add(o.productId);
                    data.add(purchase.toString());
                    signatures.add("");
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static String skuJson(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", p.id);
        o.addProperty("type", TYPE_INAPP);
        o.addProperty("price", priceText(p.price, p.currency));
        o.addProperty("price_amount_micros", p.price.movePointRight(6).longValue());
        o.addProperty("price_currency_code", p.currency);
        o.addProperty("title", p.title);
        o.addProperty("description", p.description);
        return o.toString();
    }

    /** "$1.99" for USD; symbol or code in front of the amount with two decimals otherwise. */
    private static String priceText(BigDecimal price, String currency) {
        String symbol = currency;
        try {
            symbol = Currency.getInstance(currency).getSymbol(Locale.US);
        } catch (IllegalArgumentException ignored) {
            // unknown code: shown as given
        }
        return symbol + price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- catalog ------------------------------------------------------------------------------------

    /** The paid keypads of the API stand-in's catalog by product id, in catalog order. */
    private static Map<String, Product> paidProducts() {
        Map<String, Product> products = new LinkedHashMap<>();
        for (JsonElement e : ApiStandIn.catalog().getAsJsonArray("keypads")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("free").getAsBoolean()) continue;
            String id = k.get("id").getAsString();
            products.put(id, new Product(id, k.get("name").getAsString(), k.get("description").getAsString(),
                    new BigDecimal(k.get("price").getAsString()), k.get("currency").getAsString()));
        }
        return products;
    }
}
