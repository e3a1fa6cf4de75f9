/*
 * Lists themes for sale, buys one through Google Play in-app billing and stores it locally once
 * all its images are on disk. onCreate fetches the theme list, and processData turns it into Theme
 * objects and product ids before setupService starts the BillingProcessor, whose
 * onBillingInitialized fills the RecyclerView. A buy passes a server check in doIfIsKeypadOk
 * before bp.purchase. onProductPurchased then starts ImageDownloadService, and EventBus sends its
 * progress to onEvent. When that ends, downloadThemeDescription fetches four more images one after
 * another, saves the theme and its photos, and opens MyThemes.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.annimon.stream.Stream;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.KeypadsModel;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.ProductsAdapter;
import com.bridator.lockscreen.interfaces.ProductsAPI;
import com.bridator.lockscreen.interfaces.ProductsAdapterListener;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.MessageEventDownload;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ImageDownloadService;
import com.bridator.lockscreen.utils.Metrics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Passes itself to ProductsAdapter as the listener, so preview and buy taps come back to
 * onItemPreview and onItemBuy with a row position that indexes products.
 */
public class BuyThemesLib extends DrawerActivity implements ProductsAdapterListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by BuyThemesLib$$ViewBinder.bind and set back to null by its unbind.
     */
    @Bind(R.id.listView)
    RecyclerView listView;

    /**
     * Used only as the total in the download progress title; it is never compared with how many
     * photos were actually requested.
     */
    private static int NUMBER_OF_PHOTOS_REMOTE = 12;
    public static String LOG_TAG = "===iabv3";
    private BillingProcessor bp;
    /**
     * Rebuilt on every purchase from the bought theme's items and sent to ImageDownloadService.
     */
    private ArrayList<Photo> photosToDownload = new ArrayList<>();
    /**
     * Kept in server order and searched by product id, never by list position, because its order
     * can differ from products.
     */
    private ArrayList<Theme> availableThemes = new ArrayList<>();

    /**
     * Holds just the product ids in server order; renderList turns them into the SKU list asked of
     * billing.
     */
    private List<AvailableTheme> marketProductsIds = new ArrayList<>();
    /**
     * SkuDetails as billing returned them; its indexes are the adapter positions used by
     * onItemPreview, onItemBuy and onEvent.
     */
    private List<SkuDetails> products;
    /**
     * Stays null until billing is initialized; onItemPreview checks for null before reading it.
     */
    private List<SkuDetails> productsOwned;
    /**
     * Set in initDownload; gives the saved theme its title, description and product id, and must
     * be non-null for onEvent to start the final image downloads.
     */
    private SkuDetails currentPurchasedProduct;
    /**
     * Holds the last theme matched in initDownload; if nothing matches, the earlier value is kept.
     */
    Theme currentTheme = new Theme();

    /**
     * Local paths of the four images fetched by downloadThemeDescription. Null means not yet
     * downloaded, and the first null in the order logo, background, preview, specific logo decides
     * which URL is fetched next.
     */
    String purchasedLogoUrl, purchasedBgUrl, purchasedPreviewUrl, purchasedSpecLogo;
    /**
     * Set by onItemBuy and read by onEvent to find the bought theme in products.
     */
    int purchasedPosition = 0;

    ProductsAPI productsAPI;
    /**
     * Badge count read once in onCreate; visibleCount decides whether the options menu is shown at
     * all.
     */
    int countNew;
    boolean visibleCount = false;

    @Override
    public int getLayout() {
        return R.layout.activity_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onEvent gets ImageDownloadService's
        // MessageEventDownload only while the activity exists.
        EventBus.getDefault().register(this);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        // Reads the stored count and then resets it, so the badge shows new themes once. For
        // example, a stored 3 gives countNew 3 and stores 0, and the next visit reads 0 and keeps
        // the menu hidden.
        countNew = readInt(NEW_THEMES_COUNT);
        persistInt(NEW_THEMES_COUNT, 0);

        // Billing setup starts only from this request's success path, so on a network failure the
        // list stays empty and bp stays null.
        getAvailableThemes();

    }

    private void getAvailableThemes() {

        // This client uses themesLocation as its base; doIfIsKeypadOk later builds another client
        // on client_api_base_url and overwrites productsAPI.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(themesLocation);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        productsAPI = retrofitBuilder.build().create(ProductsAPI.class);

        Call<ArrayList<KeypadsModel>> call = productsAPI.getActiveProducts(getString(R.string.application_id), readString(USER_EMAIL), getDeviceResolution());

        // Runs asynchronously; on Android, Retrofit delivers the callbacks on the main thread, so
        // they can show toasts and touch views.
        call.enqueue(new retrofit2.Callback<ArrayList<KeypadsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<KeypadsModel>> call, Response<ArrayList<KeypadsModel>> response) {
                // Retrofit leaves the body null for non-2xx responses, so server errors end here
                // as well.
                if (response.body() == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    crashlyticsLog(Log.ERROR, TAG, "Get Available Themes - Error");
                    return;
                }
                processData(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<KeypadsModel>> call, Throwable t) {
                crashlyticsLog(Log.ERROR, TAG, "Get Available Themes - OnFailure");
                Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void processData(ArrayList<KeypadsModel> data) {
        // Each server entry gives a display Theme and an AvailableTheme holding only its id; both
        // lists keep the server order.
        Stream.of(data)
                .forEach(theme -> {
                    availableThemes.add(new Theme(theme.getName(), theme.getBackground(), theme.getLogo(), theme.getPreview(),
                            theme.getTextColor(), theme.getThumbnail(), theme.getSelectorColor(), theme.getItems(), theme.getId(), theme.isWithCopySymbol(), theme.getCopySymbolLabel()));
                    Log.i("FAA", "");
                    marketProductsIds.add(new AvailableTheme(theme.getId()));
                });
        // Called only after both lists are filled, because onBillingInitialized reads
        // marketProductsIds through renderList.
        setupService();
    }

    private void setupService() {
        // Only warns; the BillingProcessor below is still created.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(getApplicationContext(), "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT).show();
        }

        // The library calls this handler back. onBillingInitialized builds the list, and
        // onProductPurchased starts the image download for the bought SKU.
        this.bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
                Log.d(LOG_TAG, "onProductPurchased " + productId);
                crashlyticsLog(Log.INFO, TAG, "onProductPurchased: " + productId);

                initDownload(productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable throwable) {
                Log.d(LOG_TAG, "onBillingError");
                Log.d(LOG_TAG, "errorCode " + errorCode);
                crashlyticsLog(Log.INFO, TAG, "onBillingError: " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                Log.d(LOG_TAG, "onBillingInitialized");
                crashlyticsLog(Log.INFO, TAG, "onBillingInitialized");
                // Owned SKUs are read before renderList so the adapter receives productsOwned.
                setAsOwned();
                renderList();
            }

            @Override
            public void onPurchaseHistoryRestored() {

                // Only logs the restored SKUs; it does not change the list.
                for (String sku : bp.listOwnedProducts()) {
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                    crashlyticsLog(Log.INFO, TAG, "Owned Managed Product: " + sku);
                }
            }
        });
    }

    private void setAsOwned() {
        // The owned details let the adapter and onItemPreview tell owned products from ones still
        // for sale.
        List<String> ownedProductSkus = bp.listOwnedProducts();
        productsOwned = bp.getPurchaseListingDetails((ArrayList<String>) ownedProductSkus);
    }

    private void renderList() {
        ArrayList<String> ids = new ArrayList<>();
        Stream.of(marketProductsIds)
                .forEach(product -> ids.add(product.getThemeId()));
        // Asks billing for details of every server product id. A null result shows a toast and
        // leaves the RecyclerView without an adapter.
        products = bp.getPurchaseListingDetails(ids);

        if (products != null) {
            Log.d(LOG_TAG + " all", products.toString());
            crashlyticsLog(Log.INFO, TAG, "Available products: " + products);

            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(this));
            ProductsAdapter productsAdapter = new ProductsAdapter(this, products, availableThemes, productsOwned, this);
            productsAdapter.setHasStableIds(true);
            listView.setAdapter(productsAdapter);
        } else {
            crashlyticsLog(Log.INFO, TAG, "Product list is empty");
            Toast.makeText(getApplicationContext(), "Product list is empty", Toast.LENGTH_SHORT).show();
        }

        // Sets visibleCount only after the list is handled; invalidateOptionsMenu makes
        // onPrepareOptionsMenu run again and now return true.
        if (countNew > 0) {
            visibleCount = true;
            invalidateOptionsMenu();
        }
    }

    private void buyProduct(final SkuDetails product) {
        // If a theme for this product is already saved locally, the method returns and no purchase
        // starts.
        Theme theme = Theme.getThemeByProduct(product.productId);
        if (theme != null) {
            return;
        }
        // The purchase is deferred; doIfIsKeypadOk runs this only when the integrity check returns
        // a successful response.
        Runnable buyProductRunnable = () -> {
            crashlyticsLog(Log.INFO, TAG, "Buy product: " + product.productId);
            bp.purchase(this, product.productId);
        };
        doIfIsKeypadOk(product.productId, buyProductRunnable);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // bp is null when the theme list never loaded, since setupService then never ran.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
        crashlyticsLog(Log.INFO, TAG, "onDestroy...");
    }

    @Override
    public void onBackPressed() {
        // Releases billing before the back navigation finishes the activity.
        if (bp != null) {
            bp.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initDownload(String productId) {
        crashlyticsLog(Log.INFO, TAG, "Init Download: " + productId);
        // Both lookups keep the last match. If the bought id is not in products,
        // currentPurchasedProduct stays as it was, and onEvent skips the final step while it is
        // null.
        Stream.of(availableThemes)
                .filter(theme -> theme.getProductId().equals(productId))
                .forEach(theme -> currentTheme = theme);
        Stream.of(products)
                .filter(purchasedProduct -> purchasedProduct.productId.equals(productId))
                .forEach(purchasedProduct -> currentPurchasedProduct = purchasedProduct);

        // Makes one Photo for each item string of the bought theme.
        photosToDownload = new ArrayList<>();
        for (String item : currentTheme.getItems()) {
            Photo photo = new Photo(item);
            photosToDownload.add(photo);
            Log.i("DownloadPhotos", item);
            crashlyticsLog(Log.INFO, TAG, "Download Photos: " + item);
        }

        // Disables the list and the visible buttons during the download; they are turned on again
        // on failure or after the theme is saved.
        listView.setEnabled(false);
        setButtonsEnabled(false);
        Intent intent = new Intent(getApplicationContext(), ImageDownloadService.class);
        // The whole photo list goes to the service as one extra under the PHOTOS key.
        intent.putExtra(PHOTOS, photosToDownload);
        startService(intent);
    }

    /**
     * greenrobot EventBus calls this because of its onEvent name and its single event parameter.
     */
    public void onEvent(MessageEventDownload messageEvent) {
        if (messageEvent.isFail()) {
            crashlyticsLog(Log.INFO, TAG, "Download photo is failed");
            listView.setEnabled(true);
            setButtonsEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
        } else {

            // Shows progress against the fixed total, e.g. a photo count of 5 shows "... 5 from
            // 12".
            setTitle(getString(R.string.instagram_download_images_progress) + " " + messageEvent.getPhotoCount() + " from " + NUMBER_OF_PHOTOS_REMOTE);
            if (messageEvent.isFinish() && currentPurchasedProduct != null) {
                // Finds the theme through the position of the last buy tap in products, not
                // through currentTheme, and takes the first match.
                Theme theme = Stream.of(availableThemes)
                        .filter(themeTemp -> themeTemp.getProductId().equals(products.get(purchasedPosition).productId))
                        .findFirst().orElse(null);

                if (theme != null) {
                    // Starts the four-image chain with this theme's URLs; the downloaded photos
                    // are passed along so they can be saved with the theme.
                    downloadThemeDescription(messageEvent.getPhotos(), theme.getLogoUrl(), theme.getBackground(), theme.getPreviewUrl(), theme.getTextColor(),
                            theme.getSpecificLogo(), theme.getSurroundColor(), theme.getItems(), theme.isWithCopySymbol(), theme.getCopySymbolLabel());
                }
                // getChildAt only covers attached rows, so the list is enabled again only when the
                // bought row is on screen; the row buttons stay disabled until the chain ends.
                if (listView != null && listView.getChildAt(purchasedPosition) != null) {
                    listView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Touches only the rows attached to the RecyclerView at call time; rows attached later are not
     * changed here.
     */
    private void setButtonsEnabled(boolean enabled) {
        Button buyButton;
        Button previewButton;
        for (int i = 0; i < listView.getChildCount(); i++) {
            buyButton = (Button) listView.getChildAt(i).findViewById(R.id.buyButton);
            previewButton = (Button) listView.getChildAt(i).findViewById(R.id.previewButton);
            buyButton.setEnabled(enabled);
            previewButton.setEnabled(enabled);
        }
    }

    /**
     * Each call downloads one image. Its callback calls the method again until all four paths are
     * set, and then saves the theme.
     */
    private void downloadThemeDescription(ArrayList<Photo> photos, String logoUrl, String backgroundUrl, String previewUrl, String textColor,
                                          String specLogo, String surroundColor, ArrayList<String> pageItems, final boolean withCopySymbol, final String copySymbolLabel) {
        // Picks the first image that is not downloaded yet: logo, background, preview, specific logo
        String url = null;
        // picked makes only the first null slot win. For example, with the logo set and the
        // background null, url becomes backgroundUrl and the preview check is skipped.
        boolean picked = false;
        if (purchasedLogoUrl == null) {
            url = logoUrl;
            picked = true;
        }
        if (purchasedBgUrl == null && !picked) {
            url = backgroundUrl;
            picked = true;
        }
        if (purchasedPreviewUrl == null && !picked) {
            url = previewUrl;
            picked = true;
        }
        if (purchasedSpecLogo == null && !picked) {
            url = specLogo;
        }

        // Each file gets a random name under the app's external files directory, so the four
        // downloads never overwrite each other.
        Ion.with(getApplicationContext())
                .load(url)
                .write(new File(getExternalFilesDir(null), UUID.randomUUID() + ".jpg"))
                .setCallback((e, file) -> {
                    // The callback checks the slots in the same order as the selection above, so
                    // it fills exactly the slot whose URL was fetched, then calls the method again
                    // for the next slot. The specific logo is last and does not call it again.
                    if (file != null && file.exists()) {
                        if (purchasedLogoUrl == null) {
                            purchasedLogoUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogo, surroundColor, pageItems,
                                    withCopySymbol, copySymbolLabel);
                        } else if (purchasedBgUrl == null) {
                            purchasedBgUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogo, surroundColor, pageItems,
                                    withCopySymbol, copySymbolLabel);
                        } else if (purchasedPreviewUrl == null) {
                            purchasedPreviewUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogo, surroundColor, pageItems,
                                    withCopySymbol, copySymbolLabel);
                        } else {
                            if (purchasedSpecLogo == null) {
                                purchasedSpecLogo = getString(R.string.file_path) + file.getAbsolutePath();
                            }
                        }

                        // True only after the fourth successful callback: logo, background,
                        // preview, then specific logo.
                        if (purchasedLogoUrl != null && purchasedBgUrl != null && purchasedPreviewUrl != null && purchasedSpecLogo != null) {
                            // Combines billing's title and description with the four local file
                            // paths and marks the theme PURCHASED_THEME.
                            Theme theme = new Theme(currentPurchasedProduct.title, currentPurchasedProduct.description, purchasedLogoUrl,
                                    purchasedBgUrl, purchasedPreviewUrl, currentPurchasedProduct.productId, Theme.PURCHASED_THEME,
                                    textColor, purchasedSpecLogo, surroundColor, pageItems, withCopySymbol, copySymbolLabel);
                            theme.save();
                            // The theme is saved first, and then each downloaded photo is linked
                            // to it and saved.
                            Stream.of(photos)
                                    .forEach(photo -> {
                                        photo.setTheme(theme);
                                        photo.save();
                                    });

                            crashlyticsLog(Log.INFO, TAG, "Theme is saved: " + theme.getProductId() + " with ID: " + theme.getId());

                            // Logs analytics only when the firebase_impl resource is true and
                            // firebaseAnalytics exists.
                            if (getResources().getBoolean(R.bool.firebase_impl) && firebaseAnalytics != null) {
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_ID, theme.getProductId());
                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, theme.getTitle());
                                params.putString("group_id", "Downloaded_Keypad");
                                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Keypad");

                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            }
                            setButtonsEnabled(true);
                            Toast.makeText(getApplicationContext(), "Keypad has been saved", Toast.LENGTH_LONG).show();
                            // Opens the saved themes and finishes this screen, so going back does
                            // not return to the store.
                            startActivity(new Intent(this, MyThemes.class));
                            finish();
                        }
                    } else {
                        // Any failed download clears all four paths, so the next try starts again
                        // from the logo; files already written stay on disk.
                        purchasedLogoUrl = purchasedBgUrl = purchasedPreviewUrl = purchasedSpecLogo = null;
                        listView.setEnabled(true);
                        setButtonsEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Does nothing; only preview and buy taps have an effect here.
     */
    @Override
    public void onItemSet(int position) {

    }

    @Override
    public void onItemPreview(int position) {
        Log.d("=== preview", products.get(position).title);
        crashlyticsLog(Log.INFO, TAG, "Preview keypad: " + products.get(position).title);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(products.get(position).title);

        ImageView previewImg = new ImageView(this);
        previewImg.setAdjustViewBounds(true);

        // Picasso loads the preview asynchronously into the dialog's ImageView, so the dialog can
        // show before the image arrives.
        Stream.of(availableThemes)
                .filter(theme -> theme.getProductId().equals(products.get(position).productId))
                .forEach(theme -> Picasso.with(this)
                        .load(theme.getPreviewUrl())
                        .into(previewImg));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Turns 15 dp into pixels for this screen's density, used for the padding on all four
        // sides.
        int padding = (int) Metrics.dpToPx(this, 15);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(previewImg);

        alertDialog.setView(layout);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        // Buy is offered unless the product is both owned in billing and saved locally. An owned
        // but unsaved product still shows Buy, and buyProduct goes ahead because no local theme
        // exists.
        Theme theme = Theme.getThemeByProduct(products.get(position).productId);
        SkuDetails product = null;
        if (productsOwned != null) {
            product = Stream.of(productsOwned)
                    .filter(purchasedProduct -> purchasedProduct.productId.equals(products.get(position).productId))
                    .findFirst().orElse(null);
        }

        if (product == null || theme == null) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.menu_buy), (dialog, which) -> {
                // A null view is passed because onItemBuy only uses the position.
                onItemBuy(position, null);
            });
        }

        // The Close button has no action; clicking it just dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close_back), (dialog, which) -> {
        });

        alertDialog.show();
    }

    @Override
    public void onItemBuy(final int position, View view) {
        Log.d("=== buy", products.get(position).title);
        crashlyticsLog(Log.INFO, TAG, "onItemBuy: " + products.get(position).title);
        // purchasedPosition is set right after the purchase is requested; billing and the later
        // download events complete asynchronously, after this assignment.
        buyProduct(products.get(position));
        purchasedPosition = position;
    }

    /**
     * Asks the server whether this product may be bought and runs the runnable only on a 2xx
     * response; any other result shows a toast and enables the buttons.
     */
    private void doIfIsKeypadOk(String productId, Runnable runnable) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(getString(R.string.client_api_base_url));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        productsAPI = retrofitBuilder.build().create(ProductsAPI.class);

        Call<JsonElement> call = productsAPI.integrityCheck(getString(R.string.application_id), readString(
                USER_EMAIL), getDeviceResolution(), productId);

        call.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JSONObject jObjError;

                // A 404 carries a JSON error body whose message field is shown to the user; if
                // reading or parsing it fails, the generic error is shown.
                if (response.code() == 404) {
                    try {
                        jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(getApplicationContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                    setButtonsEnabled(true);
                } else if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    setButtonsEnabled(true);
                } else {
                    runnable.run();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.i("= = fail", String.valueOf(t.getLocalizedMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                setButtonsEnabled(true);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu; it turns true once renderList finds countNew above 0.
        return visibleCount;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instagram_badge, menu);

        // The count is written into the badge's action view when the menu is created; countNew
        // does not change later in this class.
        final View badgeView = menu.findItem(R.id.badge).getActionView();
        TextView countTxtV = (TextView) badgeView.findViewById(R.id.notif_count);
        countTxtV.setText(String.valueOf(countNew));

        return super.onCreateOptionsMenu(menu);
    }
}
