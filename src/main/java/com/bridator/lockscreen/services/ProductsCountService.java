/*
 * Counts paid, free and new lock-screen themes and stores the totals in preferences, then stops
 * itself. Each start issues one or two requests to the same active-products endpoint. The paid
 * path saves unknown paid products as AvailableTheme rows, stores the paid total, and then opens a
 * billing connection once. When billing initializes, it counts the store's listings that are
 * marked new. The free path saves unknown free products and stores the free total. For the
 * KURIO_APP flavor it also deletes Theme rows the API no longer lists, then counts new free
 * themes. Both paths run in Retrofit callbacks and share marketProductsIds. Whichever path
 * finishes first calls stopSelf.
 */
package com.bridator.lockscreen.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.annimon.stream.Stream;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.KeypadsModel;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.BuyThemesLib;
import com.bridator.lockscreen.interfaces.ProductsAPI;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.utils.Constants;
import com.bridator.lockscreen.utils.NetworkConnectivity;
import com.bridator.lockscreen.activities.core.BridatorActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProductsCountService extends BridatorService {
    /**
     * Created at most once per service instance. A non-null value means billing was already
     * requested, so a later paid response opens no second connection.
     */
    private BillingProcessor bp;
    /**
     * A snapshot of every stored AvailableTheme row, paid and free. Both response callbacks assign
     * it before the counting step that reads it.
     */
    private List<AvailableTheme> marketProductsIds;
    private final String TAG = getClass().getSimpleName();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // Paid themes are fetched only for flavors other than KURIO_APP, while free themes are
        // fetched for every flavor.
        if (!Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
            getAvailableThemes();
        }
        getFreeAvailableThemes();
        // START_STICKY can restart the service with a null intent. That is harmless here, because
        // the intent is only logged.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void getAvailableThemes() {
        // Without a connection or a stored email, the method returns without fetching or stopping
        // the service.
        if (!NetworkConnectivity.isConnected(this) || readString(BridatorActivity.USER_EMAIL) == null)
            return;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.themes_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ProductsAPI service = retrofit.create(ProductsAPI.class);
        service.getActiveProducts(
                getString(R.string.application_id),
                readString(BridatorActivity.USER_EMAIL),
                "mdpi"
        ).enqueue(new Callback<ArrayList<KeypadsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<KeypadsModel>> call, Response<ArrayList<KeypadsModel>> response) {
                // Retrofit gives a null body for non-2xx responses or ones it can't parse. The
                // paid count and billing step are then skipped.
                if (response.body() == null) {
                    crashlyticsLog(Log.ERROR, TAG, "Get Available Themes - Error");
                    return;
                }
                Stream.of(response.body())
                        .filter(t -> !t.isFree())
                        .forEach(theme -> {
                            // Only product ids not yet stored are inserted. Existing rows are left
                            // as they are, so repeated runs don't duplicate them.
                            if (AvailableTheme.getThemeByProduct(theme.getId()) == null) {
                                AvailableTheme aTheme = new AvailableTheme(theme.getId(), true);
                                aTheme.save();
                            }
                        });
                marketProductsIds = AvailableTheme.listAll(AvailableTheme.class);
                // Counts non-free rows in the table, not in this response. Paid products saved on
                // earlier runs still count: for example, 2 paid in the response plus 1 older
                // stored row gives 3.
                int countAvailPaidThemes = (int) Stream.of(marketProductsIds)
                        .filter(value -> !value.isFree())
                        .count();
                ProductsCountService.this.persistInt(BridatorActivity.TOTAL_PAID_THEMES_COUNT, countAvailPaidThemes);
                checkNewProducts();
            }

            @Override
            public void onFailure(Call<ArrayList<KeypadsModel>> call, Throwable t) {
                Log.e("===Tricerion", t.toString());
            }
        });
    }

    private void checkNewProducts() {
        if (bp != null)
            return;
        bp = new BillingProcessor(getApplicationContext(), getApplicationContext().getString(R.string.google_dev_key),
                BuyThemesLib.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.d(BuyThemesLib.LOG_TAG, "onProductPurchased " + productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d(BuyThemesLib.LOG_TAG, "onBillingError");
                Log.d(BuyThemesLib.LOG_TAG, "errorCode " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                Log.d(BuyThemesLib.LOG_TAG, "onBillingInitialized");

                ArrayList<String> marketAvailableProducts = new ArrayList<>();
                // marketProductsIds is read when billing initializes. By then the free path may
                // have replaced it with a newer listAll result of the same table.
                Stream.of(marketProductsIds).forEach(value -> {
                    marketAvailableProducts.add(value.getThemeId());
                });
                List<SkuDetails> purchaseListingDetailsList = bp.getPurchaseListingDetails(marketAvailableProducts);
                // When the store returns no listing details, nothing is stored and this path
                // doesn't stop the service.
                if (purchaseListingDetailsList != null) {
                    Log.d(BuyThemesLib.LOG_TAG, purchaseListingDetailsList.toString());
                    int countNewThemes = 0;
                    for (int i = 0; i < purchaseListingDetailsList.size(); i++) {
                        // A theme counts only if the store returned a listing for it and its
                        // stored row is flagged new.
                        AvailableTheme theme = AvailableTheme.getThemeByProduct(purchaseListingDetailsList.get(i).productId);
                        if (theme != null) {
                            if (theme.isNew())
                                countNewThemes++;
                        }
                    }
                    ProductsCountService.this.persistInt(BridatorActivity.NEW_THEMES_COUNT, countNewThemes);
                    stopSelf();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : bp.listOwnedProducts())
                    Log.d(BuyThemesLib.LOG_TAG, "Owned Managed Product: " + sku);
            }
        });


    }

    private void getFreeAvailableThemes() {
        // Unlike the paid path, this runs without a stored email and passes a null email to the
        // request in that case.
        if (!NetworkConnectivity.isConnected(this))
            return;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.themes_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ProductsAPI service = retrofit.create(ProductsAPI.class);
        service.getActiveProducts(
                getString(R.string.application_id),
                readString(BridatorActivity.USER_EMAIL),
                "mdpi"
        ).enqueue(new Callback<ArrayList<KeypadsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<KeypadsModel>> call, Response<ArrayList<KeypadsModel>> response) {
                if (response.body() == null) {
                    crashlyticsLog(Log.ERROR, TAG, "Get Free Available Themes - Error");
                    return;
                }
                Stream.of(response.body())
                        .filter(KeypadsModel::isFree)
                        .forEach(theme -> {
                            if (AvailableTheme.getThemeByProduct(theme.getId()) == null) {
                                AvailableTheme aTheme = new AvailableTheme(theme.getId(), true, true);
                                aTheme.save();
                            }
                        });
                // Counts free items in this response only. For example, 5 products with 2 free
                // stores 2.
                int countFreeThemes = (int) Stream.of(response.body()).filter(KeypadsModel::isFree).count();
                ProductsCountService.this.persistInt(BridatorActivity.TOTAL_FREE_THEMES_COUNT, countFreeThemes);
                marketProductsIds = AvailableTheme.listAll(AvailableTheme.class);
                if (Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
                    // Runs only for KURIO_APP, after marketProductsIds was read, so the list used
                    // for counting can still hold ids of Theme rows deleted here.
                    removeUnavailableThemes(response.body());
                }
                checkNewFreeProducts();
            }

            @Override
            public void onFailure(Call<ArrayList<KeypadsModel>> call, Throwable t) {
                Log.e("===Tricerion", t.toString());
            }
        });
    }

    private void checkNewFreeProducts() {
        Log.d(getClass().getSimpleName(), "Check new products...");
        ArrayList<String> marketAvailableProducts = new ArrayList<>();
        Stream.of(marketProductsIds).forEach(value -> {
            marketAvailableProducts.add(value.getThemeId());
        });
        // With no stored rows it returns before stopSelf, leaving any stop to the paid path.
        if (marketAvailableProducts.isEmpty())
            return;

        Log.d(BuyThemesLib.LOG_TAG, marketAvailableProducts.toString());
        int countNewThemes = 0;
        for (int i = 0; i < marketAvailableProducts.size(); i++) {
            AvailableTheme theme = AvailableTheme.getThemeByProduct(marketAvailableProducts.get(i));
            if (theme != null) {
                // Both flags are required: a new paid theme doesn't count here, since it is
                // counted in onBillingInitialized.
                if (theme.isNew() && theme.isFree())
                    countNewThemes++;
            }
        }
        ProductsCountService.this.persistInt(BridatorActivity.NEW_FREE_THEMES_COUNT, countNewThemes);
        stopSelf();
    }

    private void removeUnavailableThemes(ArrayList<KeypadsModel> apiProducts) {
        List<Theme> savedThemes = Theme.listAll(Theme.class);
        // readLong returns 0 when no theme is stored. A null lookup leaves activeTheme null, and
        // then every saved theme missing from the API is deleted.
        Theme activeTheme = Theme.findById(Theme.class, readLong(BridatorActivity.THEME_ID));
        ArrayList<String> themes = new ArrayList<>();
        Stream.of(apiProducts).forEach(value -> {
            themes.add(value.getId());
        });
        Stream.of(savedThemes).forEach(t -> {
            // keep the active theme even if the API no longer lists it
            if (!themes.contains(t.getProductId())
                    && (activeTheme == null || !t.getProductId().equals(activeTheme.getProductId()))) {
                Log.i(TAG, "Theme " + t.getProductId() + " is not available in API");
                t.delete();
            }
        });
    }
}
