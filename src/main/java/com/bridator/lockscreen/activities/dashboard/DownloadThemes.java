/*
 * Shows the free keypads offered by a remote service and saves the one the user picks on the
 * device. onCreate fetches the product list, processData keeps only free entries as Theme objects,
 * and renderList shows them in a RecyclerView whose adapter reports taps to onItemPreview and
 * onItemBuy. A download must first pass doIfIsKeypadOk; initDownload then hands twelve item URLs
 * to ImageDownloadService, and progress arrives as MessageEventDownload events in onEvent. On
 * finish, downloadThemeDescription fetches four theme images one at a time and, once all four are
 * stored, saves the theme and opens MyThemes.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.annimon.stream.Stream;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.KeypadsModel;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.KurioProductAdapter;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the free keypads available for download and saves the chosen one locally.
 */
public class DownloadThemes extends DrawerActivity implements ProductsAdapterListener {

    /**
     * Prefix for the tag of the log line written in renderList.
     */
    public static String LOG_TAG = "===iabv3";
    private BillingProcessor bp;

    @Bind(R.id.listView) RecyclerView listView;
    private List<SkuDetails> products;
    private SkuDetails currentPurchasedProduct;
    /**
     * How many item URLs initDownload takes from a theme, and the total shown in the progress
     * title; a chosen theme's items list needs at least this many entries, since indices 0 to 11
     * are read.
     */
    private static int NUMBER_OF_PHOTOS_REMOTE = 12;
    /**
     * Set by initDownload and read when the photo download finishes, so the image chain and the
     * saved Theme describe the same keypad.
     */
    private Theme downloadedTheme;
    private ArrayList<Photo> photosToDownload = new ArrayList<>();
    /**
     * Filled by processData in response order; adapter positions passed to onItemPreview and
     * onItemBuy index into this list.
     */
    private ArrayList<Theme> availableThemes = new ArrayList<>();
    private List<AvailableTheme> apiAvailableThemes = new ArrayList<>();
    private List<Theme> themesOwned;
    int purchasedPosition = 0;

    /**
     * Local paths of the four theme images, each the file_path string followed by the file's
     * absolute path; null means not downloaded yet. downloadThemeDescription fills them in the
     * order logo, background, preview, specific logo, and a failed download resets all four so the
     * next try starts from the logo.
     */
    String purchasedLogoUrl;
    String purchasedBgUrl;
    String purchasedPreviewUrl;
    String purchasedSpecLogo;

    /**
     * Returned by onPrepareOptionsMenu, so the badge menu stays hidden until renderList finds new
     * themes.
     */
    boolean visibleCount = false;

    /**
     * Count of new free themes read at startup and shown in the badge.
     */
    int countNew;
    ProductsAPI productsAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive download progress; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // The stored count is read before it is reset to 0, so the badge shows these new themes on
        // this visit only.
        countNew = readInt(NEW_FREE_THEMES_COUNT);
        persistInt(NEW_FREE_THEMES_COUNT, 0);
        getAvailableThemes();
    }

    /**
     * Builds a Retrofit client on the themes_url base and asks for the active products for this
     * app, the stored user email and the device resolution. The call runs asynchronously and
     * Retrofit delivers its callbacks on the main thread, so the toasts and list updates in them
     * are allowed. A response without a parsed body, as Retrofit gives for a non-success status,
     * only shows an error toast and leaves the list empty.
     */
    private void getAvailableThemes() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.themes_url)).addConverterFactory(GsonConverterFactory.create()).build();
        productsAPI = retrofit.create(ProductsAPI.class);
        Call<ArrayList<KeypadsModel>> call = productsAPI.getActiveProducts(getString(R.string.application_id), readString(USER_EMAIL), getDeviceResolution());
        call.enqueue(new Callback<ArrayList<KeypadsModel>>() {
            @Override
            public void onResponse(Call<ArrayList<KeypadsModel>> call, Response<ArrayList<KeypadsModel>> response) {
                if (response.body() == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    Log.e("DownloadThemes", "Download themes OnResponse exception");
                } else {
                    processData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<KeypadsModel>> call, Throwable t) {
                Log.e("DownloadThemes", "Download themes OnFailure exception" + t.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Keeps only models whose isFree is true, copies each into a Theme and appends it, so the list
     * keeps the response's order; for example, five models of which two are free give a two-row
     * list.
     */
    private void processData(ArrayList<KeypadsModel> models) {
        Stream.of(models)
            .filter(KeypadsModel::isFree)
                .forEach(model -> {
                    Theme availableTheme = new Theme(model.getName(), model.getBackground(), model.getLogo(), model.getPreview(), model.getTextColor(), model.getThumbnail(), model.getSelectorColor(), model.getItems(), model.getId(), model.isWithCopySymbol(), model.getCopySymbolLabel());
                    Log.i("FAA", "");
                    availableThemes.add(availableTheme);
                    apiAvailableThemes.add(new AvailableTheme(model.getName()));
                });
        renderList();
    }

    /**
     * The adapter gets this activity as its listener, so row buttons call back into onItemPreview
     * and onItemBuy with the row position.
     */
    private void renderList() {
        if (availableThemes != null) {
            Log.d(LOG_TAG + " all", availableThemes.toString());
            listView.setHasFixedSize(true);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            listView.setLayoutManager(linearLayoutManager);
            final KurioProductAdapter productAdapter = new KurioProductAdapter(this, availableThemes, this);
            productAdapter.setHasStableIds(true);
            listView.setAdapter(productAdapter);
        } else {
            Toast.makeText(getApplicationContext(), "Product list is empty", Toast.LENGTH_SHORT).show();
        }
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which now
        // returns true and shows the badge.
        if(countNew > 0){
            visibleCount = true;
            invalidateOptionsMenu();
        }
    }

    @Override public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        if (bp != null) {
            bp.release();
        }
        super.onBackPressed();
    }

    /**
     * Results go to the superclass unless a billing processor exists and consumes them.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A fresh list replaces any earlier one, so photos from a previous attempt are not sent again;
     * the list view is disabled until the download reports back.
     */
    private void initDownload(Theme theme) {
        photosToDownload = new ArrayList<>();
        for (int i = 0; i < NUMBER_OF_PHOTOS_REMOTE; i++) {
            String photoUrl = theme.getItems().get(i);
            photosToDownload.add(new Photo(photoUrl));
        }

        listView.setEnabled(false);

        downloadedTheme = theme;
        Intent intent = new Intent(getApplicationContext(), ImageDownloadService.class);
        intent.putExtra(PHOTOS, photosToDownload);
        // The service receives the photo list as the PHOTOS extra; results come back only through
        // onEvent.
        startService(intent);
    }

    /**
     * A failed event re-enables the list and buttons. Otherwise the title shows progress, for
     * example "<progress text> 5 from 12" when five photos are done. On the finishing event the
     * four theme images are fetched next, using the remembered theme.
     */
    public void onEvent(MessageEventDownload event) {
        if (event.isFail()) {
            listView.setEnabled(true);
            setButtonsEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
        } else {
            setTitle(getString(R.string.instagram_download_images_progress) + " " + event.getPhotoCount() + " from " + NUMBER_OF_PHOTOS_REMOTE);
            if (event.isFinish()) {
                if (downloadedTheme != null) {
                    downloadThemeDescription(event.getPhotos(), downloadedTheme.getLogoUrl(), downloadedTheme.getBackground(),
                            downloadedTheme.getPreviewUrl(), downloadedTheme.getTextColor(), downloadedTheme.getSpecificLogo(),
                            downloadedTheme.getSurroundColor(), downloadedTheme.getItems());
                }

                if(listView != null && listView.getChildAt(purchasedPosition) != null) {
                    listView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Opens a dialog with the theme's title and its preview image. Every theme sharing the product
     * id at this position loads its preview into the same ImageView. Download runs the same path
     * as the row's buy button, passing a null view; Close only dismisses.
     */
    @Override public void onItemPreview(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(availableThemes.get(position).getTitle());
        final ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);

        Stream.of(availableThemes)
                .filter(theme -> theme.getProductId().equals(availableThemes.get(position).getProductId()))
                .forEach(theme -> Picasso.with(DownloadThemes.this).load(theme.getPreviewUrl()).into(imageView));

        LinearLayout alertLayout = new LinearLayout(this);
        alertLayout.setOrientation(LinearLayout.VERTICAL);
        // 15 dp converted to pixels, so the padding looks the same across screen densities.
        int padding = (int) Metrics.dpToPx(this, 15);
        alertLayout.setPadding(padding, padding, padding, padding);
        alertLayout.addView(imageView);

        alertDialog.setView(alertLayout);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_btn), (dialog, which) -> {
            onItemBuy(position, null);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close_back), (dialog, which) -> {

        });
        alertDialog.show();
    }


    /**
     * Buttons are disabled before the asynchronous check so a second tap cannot start another
     * download; every failure path re-enables them.
     */
    @Override
    public void onItemBuy(int position, View view) {
        Log.d("=== download", availableThemes.get(position).getTitle());
        setButtonsEnabled(false);

        doIfIsKeypadOk(availableThemes.get(position), () -> initDownload(availableThemes.get(position)));

    }

    /**
     * getChildCount covers only the rows currently attached to the RecyclerView, so rows scrolled
     * out of view are not changed; each attached row must contain both buyButton and
     * previewButton.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            Button buyBtn = (Button) listView.getChildAt(i).findViewById(R.id.buyButton);
            Button previewBtn = (Button) listView.getChildAt(i).findViewById(R.id.previewButton);

            buyBtn.setEnabled(isEnabled);
            previewBtn.setEnabled(isEnabled);
        }
    }

    // Downloads the logo, background, preview and specific logo one after another, then saves the theme.
    private void downloadThemeDescription(ArrayList<Photo> photos, String mLogoURL, String mBGURL, String mPreviewURL, String mColorText, String mSpecificLogo, String mColorSurround, ArrayList<String> items) {
        // Picks the URL for the first image whose path field is still null, checked in the order
        // logo, background, preview, specific logo; urlPicked stops later checks from overriding
        // it. For example, with the logo and background stored, the preview URL is chosen.
        String downloadUrl = null;
        boolean urlPicked = false;
        if (purchasedLogoUrl == null) {
            downloadUrl = mLogoURL;
            urlPicked = true;
        }

        if (purchasedBgUrl == null && !urlPicked) {
            downloadUrl = mBGURL;
            urlPicked = true;
        }

        if (purchasedPreviewUrl == null && !urlPicked) {
            downloadUrl = mPreviewURL;
            urlPicked = true;
        }

        if (purchasedSpecLogo == null && !urlPicked) {
            downloadUrl = mSpecificLogo;
            urlPicked = true;
        }

        // Each image is written under the app's external files directory with a random UUID name,
        // so files never overwrite one another.
        Ion.with(getApplicationContext())
                .load(downloadUrl)
                .write(new File(getExternalFilesDir(null), UUID.randomUUID() + ".jpg"))
                .setCallback((e, file) -> {
                    // A missing file ends the chain: nothing is saved, the user is told, and the
                    // list and buttons are enabled again for another try.
                    if (file != null && file.exists()) {

                        // The path goes into the first empty field, in the same order used to pick
                        // the URL, and the method calls itself for the next image; return keeps
                        // this callback from reaching the save step before all four are stored.
                        if (purchasedLogoUrl == null) {
                            purchasedLogoUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, mLogoURL, mBGURL, mPreviewURL, mColorText, mSpecificLogo, mColorSurround, items);
                            return;
                        } else if (purchasedBgUrl == null) {
                            purchasedBgUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, mLogoURL, mBGURL, mPreviewURL, mColorText, mSpecificLogo, mColorSurround, items);
                            return;
                        } else if (purchasedPreviewUrl == null) {
                            purchasedPreviewUrl = getString(R.string.file_path) + file.getAbsolutePath();
                            downloadThemeDescription(photos, mLogoURL, mBGURL, mPreviewURL, mColorText, mSpecificLogo, mColorSurround, items);
                            return;
                        } else if (purchasedSpecLogo == null) {
                            purchasedSpecLogo = getString(R.string.file_path) + file.getAbsolutePath();
                        }

                        // Only after the fourth image is the theme saved as PURCHASED_THEME with
                        // the local paths, plus the colours and items passed in.
                        if (purchasedLogoUrl != null && purchasedBgUrl != null && purchasedPreviewUrl != null && purchasedSpecLogo != null) {
                            Theme curTheme = new Theme(downloadedTheme.getTitle(), downloadedTheme.getDescription(), purchasedLogoUrl, purchasedBgUrl, purchasedPreviewUrl, downloadedTheme.getProductId(), Theme.PURCHASED_THEME, mColorText, purchasedSpecLogo, mColorSurround, items, downloadedTheme.isWithCopySymbol(), downloadedTheme.getCopySymbolLabel());
                            curTheme.save();

                            // The downloaded photos are linked to the saved theme one by one and
                            // each is saved.
                            Stream.of(photos).forEach(photo -> {
                                photo.setTheme(curTheme);
                                photo.save();
                            });

                            // The analytics event is sent only when the firebase_impl flag is true
                            // and firebaseAnalytics exists.
                            if(getResources().getBoolean(R.bool.firebase_impl) && firebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, curTheme.getProductId());
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, curTheme.getTitle());
                                bundle.putString("group_id", "FREE_KEYPAD_DOWNLOAD");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Free-Keypad");
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            }

                            setButtonsEnabled(true);
                            Toast.makeText(getApplicationContext(), "Keypad has been saved", Toast.LENGTH_LONG).show();
                            // Finishing here means Back does not return to this list after a
                            // successful save.
                            startActivity(new Intent(DownloadThemes.this, MyThemes.class));
                            finish();
                        }
                    } else {
                        // Resetting all four paths makes the next attempt start again with the
                        // logo.
                        purchasedLogoUrl = purchasedBgUrl = purchasedPreviewUrl = purchasedSpecLogo = null;
                        listView.setEnabled(true);
                        setButtonsEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Asks the client API whether this theme may be downloaded before runnable runs, replacing
     * productsAPI with a client on a different base URL. Only a 404 counts as a refusal: its error
     * body must be JSON with a message field, which is shown, or a generic toast appears if
     * parsing fails. Any other status, including other errors, runs runnable, for example
     * initDownload after a 200. A network failure shows a toast and re-enables the buttons.
     */
    private void doIfIsKeypadOk(Theme theme, Runnable runnable){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.client_api_base_url)).addConverterFactory(GsonConverterFactory.create()).build();
        productsAPI = retrofit.create(ProductsAPI.class);
        Call<JsonElement> call = productsAPI.integrityCheck(getString(R.string.application_id), readString(USER_EMAIL), getDeviceResolution(), theme.getProductId());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(response.code() == 404) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(getApplicationContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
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

    /**
     * Returning false keeps the options menu hidden until renderList sets visibleCount.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return visibleCount;
    }


    /**
     * The badge item's action view must contain notif_count, which shows countNew.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instagram_badge, menu);

        MenuItem badgeItem = menu.findItem(R.id.badge);
        View view = badgeItem.getActionView();
        TextView tv = (TextView)view.findViewById(R.id.notif_count);
        tv.setText(String.valueOf(countNew));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This layout must contain the listView bound by this screen's view binder.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_buy;
    }

    /**
     * Setting a theme is not offered on this screen.
     */
    @Override public void onItemSet(int position) {

    }

}
