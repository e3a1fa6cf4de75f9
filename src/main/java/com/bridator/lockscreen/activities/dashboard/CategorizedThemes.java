/*
 * Lets the user browse keypad themes on three levels (super-categories, categories, themes) and
 * then download, use or buy one. onCreate fetches the categorized catalogue with Retrofit.
 * processData turns it into Category and Theme trees, shows the top list, and only then starts the
 * billing processor, which gathers owned and available SKU details. Item selections and the
 * show-all buttons switch which of three containers is visible and replace themesList, which every
 * position-based handler indexes into. Buy and download both pass a server integrity check first.
 * A download sends twelve photo URLs to ImageDownloadService, follows its EventBus progress
 * events, then fetches the logo, background, preview and specific logo one by one before saving
 * the theme and opening MyThemes.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.CategorizedKeypadsModel;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.categories.SuperCategoryAdapter;
import com.bridator.lockscreen.adapters.categories.ThemesAdapter;
import com.bridator.lockscreen.interfaces.ProductsAPI;
import com.bridator.lockscreen.interfaces.categories.SuperCategoryAdapterListener;
import com.bridator.lockscreen.interfaces.categories.ThemesAdapterListener;
import com.bridator.lockscreen.models.Category;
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

public class CategorizedThemes extends DrawerActivity implements SuperCategoryAdapterListener, ThemesAdapterListener {

    final String TAG = getClass().getSimpleName();

    @Bind(R.id.tool_bar)
    Toolbar toolbar;
    @Bind(R.id.containerSuperCategories)
    RelativeLayout containerSuperCategories;
    @Bind(R.id.containerCategories)
    RelativeLayout containerCategories;
    @Bind(R.id.containerThemes)
    RelativeLayout containerThemes;
    @Bind(R.id.listSuperCategoriesView)
    RecyclerView listSuperCategoriesView;
    @Bind(R.id.listCategoriesView)
    RecyclerView listCategoriesView;
    @Bind(R.id.listThemesView)
    RecyclerView listThemesView;

    @Bind(R.id.categoryFromLabel)
    TextView categoryFromLabel;

    /**
     * Tree built by processData: each entry holds its categories as children, and each category
     * holds its themes. Positions reported by both category-level adapters index into it.
     */
    ArrayList<Category> superCategories = new ArrayList<Category>();
    /**
     * Themes of the list currently shown. renderThemes replaces it, and preview, buy, download and
     * the purchase callback read it by position or product id. It starts empty, so a purchase
     * callback that comes before any list is shown finds no match.
     */
    ArrayList<Theme> themesList = new ArrayList<Theme>();

    /**
     * Indices into superCategories and its children. They are reset to 0 when the user steps back
     * up a level.
     */
    int selectedSuperCategory = 0;
    int selectedCategory = 0;
    /**
     * Record which show-all button opened the theme list, so that onBackPressed returns to the
     * screen it came from.
     */
    boolean isShowAllFromSuperCategoryScreen = false;
    boolean isShowAllFromCategoryScreen = false;

    /**
     * First NUMBER_OF_PHOTOS_REMOTE item URLs of the theme being downloaded, passed to
     * ImageDownloadService as an intent extra.
     */
    private ArrayList<Photo> photosToDownload = new ArrayList<Photo>();
    /**
     * Theme whose download is running. Its fields supply the extra image URLs and metadata once
     * the photo service reports it has finished.
     */
    private Theme downloadedTheme;
    int purchasedPosition = 0;

    Context ctx;
    //in-app billing
    BillingProcessor bp;
    public static String LOG_TAG = "===iabv3";
    /**
     * Filled in onBillingInitialized. renderThemes replaces null with empty lists, so the adapter
     * and onItemPreview can always iterate them.
     */
    List<SkuDetails> productsOwned;
    List<SkuDetails> products;

    ProductsAPI productsAPI;
    /**
     * Number of photos a theme needs. Themes with fewer items are refused, only this many are
     * downloaded, and it is shown as the total in the progress title.
     */
    public static int NUMBER_OF_PHOTOS_REMOTE = 12;

    /**
     * Local paths of the four extra images, filled in the order logo, background, preview,
     * specific logo. The first null field marks the image downloadThemeDescription fetches next.
     * Each value is the file_path string followed by the file's absolute path.
     */
    String purchasedLogoUrl;
    String purchasedBgUrl;
    String purchasedPreviewUrl;
    String purchasedSpecLogo;
    /**
     * Set by the purchase callback to the shown theme whose product id matches the bought one, or
     * to null when none matches.
     */
    Theme currentTheme = new Theme();

    @Override
    public int getLayout() {
        return R.layout.activity_categorized_themes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what routes MessageEventDownload to onEvent. onDestroy unregisters.
        EventBus.getDefault().register(this);
        toolbar.setTitle("Select Category");
        ctx = this;

        // The call is asynchronous: the list appears and billing starts only when the response
        // arrives.
        getAvailableThemes();
    }

    /**
     * Replaces the back arrow with the drawer toggle. The navigation listener is cleared first so
     * the handler set by showBackButton no longer fires. This is reached only from
     * setVisibleSuperCategories, after the locker setup is completed.
     */
    private void showDrawerMenu() {

        toolbar.setNavigationOnClickListener(null);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar
                , R.string.app_name, R.string.app_name) {

            public void onDrawerOpened(View drawerView) {
                // Code here will execute once drawer is opened
                super.onDrawerOpened(drawerView);

            }

            public void onDrawerClosed(View drawerView) {
                // Code here will execute once drawer is closed
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * The arrow acts only while the top-level list is hidden, so on the first level a tap does
     * nothing. Otherwise it runs the same step-back logic as the system Back key.
     */
    private void showBackButton() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(t -> {
            if (containerSuperCategories.getVisibility() == View.GONE) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a Retrofit client for client_api_base_url with Gson conversion and requests the
     * active categorized products for application_id. A null body, which Retrofit gives for a
     * non-success response, and a network failure both end in a toast only. In those cases every
     * list stays empty and billing is never started.
     */
    private void getAvailableThemes() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.client_api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        productsAPI = retrofit.create(ProductsAPI.class);

        productsAPI.getActiveCategorizedProducts(getString(R.string.application_id))
                .enqueue(new retrofit2.Callback<ArrayList<CategorizedKeypadsModel>>() {
                    @Override
                    public void onResponse(Call<ArrayList<CategorizedKeypadsModel>> call, Response<ArrayList<CategorizedKeypadsModel>> response) {
                        if (response.body() != null) {
                            processData(response.body());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                            Log.e("CategorizedThemes", "Download themes OnResponse exception");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<CategorizedKeypadsModel>> call, Throwable t) {
                        Log.e("DownloadThemes", "Download themes OnFailure excetion" + t.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Copies the server model into the local tree. Each top-level model becomes a super-category,
     * each of its sub-categories becomes a child Category, and each theme becomes a Theme with its
     * fields mapped one to one. Entries are appended to superCategories. Billing is set up only
     * after the tree is complete, because onBillingInitialized walks it to collect product ids.
     */
    private void processData(ArrayList<CategorizedKeypadsModel> categorizedKeypadsModel) {
        Stream.of(categorizedKeypadsModel)
                .forEach(superCat -> {
                    Category sc = new Category();
                    sc.setName(superCat.getName());
                    ArrayList<Category> categories = new ArrayList<Category>();
                    Stream.of(superCat.getSubCategories())
                            .forEach(cat -> {
                                Category ct = new Category();
                                ct.setName(cat.getName());

                                List<Theme> themes = Stream.of(cat.getThemes())
                                        .map(theme -> {
                                            Theme th = new Theme();
                                            th.setTitle(theme.getName());
                                            th.setBackground(theme.getBackground());
                                            th.setLogoUrl(theme.getLogo());
                                            th.setPreviewUrl(theme.getPreview());
                                            th.setTextColor(theme.getTextColor());
                                            th.setSpecificLogo(theme.getThumbnail());
                                            th.setSurroundColor(theme.getSelectorColor());
                                            // The server id becomes the product id. It serves as
                                            // the billing SKU, as the key for the integrity check,
                                            // and as the key for finding an already saved theme.
                                            th.setProductId(theme.getId());
                                            th.setWithCopySymbol(theme.isWithCopySymbol());
                                            th.setCopySymbolLabel(theme.getCopySymbolLabel());
                                            // isFree decides the type: true gives FREE_THEME, and
                                            // anything else is treated as a paid theme.
                                            th.setType(theme.isFree() ? Theme.FREE_THEME : Theme.PURCHASED_THEME);
                                            th.setItems(theme.getItems());

                                            return th;
                                        }).collect(Collectors.toList());
                                ct.setThemes(new ArrayList<>(themes));

                                categories.add(ct);
                            });
                    sc.setChildren(categories);
                    superCategories.add(sc);
                });

        populateMainList();
        setupService();
    }

    /**
     * The top-level list uses the adapter in SCOPE_SUPER_CATEGORY and becomes visible only here,
     * once the data is ready.
     */
    private void populateMainList() {

        listSuperCategoriesView.setHasFixedSize(true);
        listSuperCategoriesView.setLayoutManager(new LinearLayoutManager(this));
        listSuperCategoriesView.setAdapter(
                new SuperCategoryAdapter(SuperCategoryAdapter.SCOPE_SUPER_CATEGORY,
                        this, superCategories, this));

        containerSuperCategories.setVisibility(View.VISIBLE);
    }

    private void setupService() {
        // When billing is unavailable, only a toast is shown; the processor is still created
        // below.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(getApplicationContext(), "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT).show();
        }
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.d(LOG_TAG, "onProductPurchased " + productId);
                crashlyticsLog(Log.INFO, TAG, "onProductPurchased: " + productId);

                // currentTheme is reset to null first, so a theme left over from an earlier
                // purchase is not downloaded when nothing matches. When several themes share the
                // id, the last match wins.
                currentTheme = null;
                Stream.of(themesList).filter(x -> x.getProductId().equals(productId)).forEach(t -> {
                    currentTheme = t;
                });
                if (currentTheme != null) {
                    // indexOf turns the theme back into a position, because onItemDownload works
                    // by position in themesList. The download flow repeats the integrity check.
                    onItemDownload(themesList.indexOf(currentTheme));
                } else {
                    crashlyticsLog(Log.ERROR, TAG, "onProductPurchased not found: " + productId);
                    Toast.makeText(ctx, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d(LOG_TAG, "onBillingError");
                Log.d(LOG_TAG, "errorCode " + errorCode);
                crashlyticsLog(Log.INFO, TAG, "onBillingError: " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                Log.d(LOG_TAG, "onBillingInitialized");
                crashlyticsLog(Log.INFO, TAG, "onBillingInitialized");

                // Fetches details for the owned SKUs and for every theme's product id across all
                // categories. ThemesAdapter receives these only when a theme list is rendered, so
                // lists shown before this runs get the empty fallbacks from renderThemes.
                List<String> owned = bp.listOwnedProducts();
                productsOwned = bp.getPurchaseListingDetails((ArrayList<String>) owned);
                ArrayList<String> productsList = new ArrayList<>();
                // Every keypad of every category: themesList is only set once keypads are shown.
                for (Category superCategory : superCategories) {
                    Stream.of(getThemesInCategories(superCategory.getChildren()))
                            .forEach(theme -> {
                                productsList.add(theme.getProductId());
                            });
                }
                products = bp.getPurchaseListingDetails(productsList);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Only logs the owned SKUs; nothing on screen changes.
                for (String sku : bp.listOwnedProducts()) {
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                    crashlyticsLog(Log.INFO, TAG, "Owned Managed Product: " + sku);
                }
            }

        });
    }

    /**
     * Fills the second list with the children of the chosen super-category. It reuses
     * SuperCategoryAdapter in SCOPE_CATEGORY, with this activity again as the listener.
     */
    @Override
    public void onSuperCategoryItemSelected(int position) {
        selectedSuperCategory = position;

        toolbar.setTitle("Select Category");
        categoryFromLabel.setText("Select your category from " + superCategories.get(position).getName());

        listCategoriesView.setHasFixedSize(true);
        listCategoriesView.setLayoutManager(new LinearLayoutManager(this));
        listCategoriesView.setAdapter(
                new SuperCategoryAdapter(SuperCategoryAdapter.SCOPE_CATEGORY,
                        this, superCategories.get(position).getChildren(), this));
        setVisibleCategories();
    }

    /**
     * The position indexes the children of selectedSuperCategory, so this relies on
     * onSuperCategoryItemSelected having run first. The local list shadows the field; renderThemes
     * is what stores it into themesList.
     */
    @Override
    public void onCategoryItemSelected(int position) {
        selectedCategory = position;
        ArrayList<Theme> themesList =
                superCategories.get(selectedSuperCategory).getChildren()
                        .get(selectedCategory).getThemes();

        renderThemes(themesList);
    }

    @OnClick(R.id.showAllKeypads1)
    void onShowAll1BtnTap() {
        // The flag is set before rendering so that showAllThemes knows the scope and onBackPressed
        // knows where to return.
        isShowAllFromSuperCategoryScreen = true;
        showAllThemes();
    }

    @OnClick(R.id.showAllKeypads2)
    void onShowAll2BtnTap() {
        isShowAllFromCategoryScreen = true;
        showAllThemes();
    }

    /**
     * Coming from the category screen, this shows every theme of the selected super-category;
     * otherwise it shows every theme of every category. Example: super-category A has categories
     * with 2 and 3 themes and B has one with 4. The first button lists 9 themes, and the second
     * button, after A is chosen, lists 5.
     */
    private void showAllThemes() {
        ArrayList<Theme> themesList;
        if (isShowAllFromCategoryScreen) {
            themesList = getThemesInCategories(superCategories.get(selectedSuperCategory).getChildren());
        } else {
            ArrayList<Category> categories = new ArrayList<>();
            for (Category catItem : superCategories) {
                categories.addAll(catItem.getChildren());
            }
            themesList = getThemesInCategories(categories);
        }

        renderThemes(themesList);
    }

    /**
     * Concatenates themes in category order. Duplicates across categories are kept, and an empty
     * list gives an empty result.
     */
    private ArrayList<Theme> getThemesInCategories(ArrayList<Category> categories) {
        ArrayList<Theme> themesReturn = new ArrayList<Theme>();

        for (Category item : categories) {
            themesReturn.addAll(item.getThemes());
        }
        return themesReturn;
    }

    /**
     * themesList is replaced before the adapter is built, so the positions the adapter reports
     * index the same list. The billing lists default to empty because billing may not be
     * initialised yet.
     */
    private void renderThemes(ArrayList<Theme> themesList) {
        if (products == null) {
            products = new ArrayList<>();
        }
        if (productsOwned == null) {
            productsOwned = new ArrayList<>();
        }

        this.themesList = themesList;

        listThemesView.setHasFixedSize(true);
        listThemesView.setLayoutManager(new LinearLayoutManager(this));
        listThemesView.setAdapter(
                new ThemesAdapter(this,
                        themesList, products, productsOwned, this));
        setVisibleThemes();
    }

    /**
     * Steps back one level. The show-all flags decide whether the theme list returns to categories
     * or to super-categories; a plain theme list returns to categories, and categories return to
     * super-categories. Only on the top level is billing released before the screen is left.
     */
    @Override
    public void onBackPressed() {
        if (containerThemes.getVisibility() == View.VISIBLE && isShowAllFromCategoryScreen) {
            setVisibleCategories();
            isShowAllFromSuperCategoryScreen = false;
            isShowAllFromCategoryScreen = false;
        } else if (containerThemes.getVisibility() == View.VISIBLE && isShowAllFromSuperCategoryScreen) {
            setVisibleSuperCategories();
            isShowAllFromSuperCategoryScreen = false;
            isShowAllFromCategoryScreen = false;
        } else if (containerThemes.getVisibility() == View.VISIBLE) {
            setVisibleCategories();
        } else if (containerCategories.getVisibility() == View.VISIBLE) {
            setVisibleSuperCategories();
        } else {
            if (bp != null)
                bp.release();

            super.onBackPressed();
        }
    }

    /**
     * Going back to the top resets both selections. Before the locker setup is completed, the
     * drawer toggle is not installed; the back arrow then stays but does nothing, because its
     * listener requires this container to be hidden.
     */
    private void setVisibleSuperCategories() {
        selectedCategory = 0;
        selectedSuperCategory = 0;
        toolbar.setTitle("Select Category");
        containerSuperCategories.setVisibility(View.VISIBLE);
        containerCategories.setVisibility(View.GONE);
        containerThemes.setVisibility(View.GONE);
        if (readBoolean(LOCKER_SETUP_COMPLETED)) {
            showDrawerMenu();
        }
    }

    /**
     * selectedCategory resets but selectedSuperCategory is kept, because the category list still
     * shows that super-category's children.
     */
    private void setVisibleCategories() {
        selectedCategory = 0;
        toolbar.setTitle("Select Brand");
        containerSuperCategories.setVisibility(View.GONE);
        containerCategories.setVisibility(View.VISIBLE);
        containerThemes.setVisibility(View.GONE);
        showBackButton();
    }

    private void setVisibleThemes() {
        toolbar.setTitle("Keypads");
        containerSuperCategories.setVisibility(View.GONE);
        containerCategories.setVisibility(View.GONE);
        containerThemes.setVisibility(View.VISIBLE);
        showBackButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the billing processor first; the parent sees only those the
        // processor does not handle.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the theme's preview image in a dialog and chooses the positive button. A theme already
     * in the local store gets a disabled Downloaded button. Otherwise a free theme gets Download,
     * an owned one gets Use, and any other gets Buy; Download and Use both lead to onItemDownload.
     */
    @Override
    public void onItemPreview(int position) {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Theme theme = themesList.get(position);

        SkuDetails owned = Stream.of(productsOwned).filter(x -> x.productId.equals(theme.getProductId())).findFirst().orElse(null);

        dialog.setTitle(theme.getTitle());
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        Picasso.with(this).load(theme.getPreviewUrl()).into(image);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int px = (int) Metrics.dpToPx(this, 15);
        layout.setPadding(px, px, px, px);

        layout.addView(image);
        dialog.setView(layout);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Matching is by product id only, so a theme saved from another category still counts as
        // downloaded.
        Theme existingTheme = Stream.of(Theme.listAll(Theme.class))
                .filter(x -> x.getProductId().equals(theme.getProductId()))
                .findFirst().orElse(null);

        if (existingTheme == null) {
            if (theme.getType() == Theme.FREE_THEME) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download_btn),
                        (d, which) -> {
                            onItemDownload(position);
                        });
            } else if (owned != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Use",
                        (d, which) -> {
                            onItemDownload(position);
                        });
            } else {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Buy",
                        (d, which) -> {
                            onItemBuy(position);
                        });
            }

        } else {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Downloaded",
                    (d, which) -> {
                    });
        }

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close_back),
                (d, which) -> {
                });
        dialog.show();

        // The button is disabled only after show(), because AlertDialog creates its buttons then
        // and getButton returns null before.
        if (existingTheme != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Buying starts only after the integrity check passes. The billing result comes back later
     * through onActivityResult and reaches onProductPurchased.
     */
    @Override
    public void onItemBuy(int position) {
        Runnable runnable = () -> {
            bp.purchase(this, themesList.get(position).getProductId());
        };
        doIfIsKeypadOk(themesList.get(position), runnable);
    }

    @Override
    public void onItemDownload(int position) {
        // Buttons are disabled before the check so repeated taps cannot start parallel downloads.
        // The failure paths of the check, initDownload and the download callbacks re-enable them.
        setButtonsEnabled(false);
        Runnable runnable = () -> {
            initDownload(themesList.get(position));
        };
        doIfIsKeypadOk(themesList.get(position), runnable);
    }

    /**
     * Asks the server whether this user email, device resolution and product may be used. Only a
     * 404 counts as a refusal: its error body's message is shown, or a generic toast if the body
     * cannot be read. Any other response, including other error codes, runs the action.
     */
    private void doIfIsKeypadOk(Theme theme, Runnable noErrorAction) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.client_api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        productsAPI = retrofit.create(ProductsAPI.class);

        productsAPI.integrityCheck(getString(R.string.application_id),
                readString(USER_EMAIL),
                getDeviceResolution(),
                theme.getProductId()
        ).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.code() == 404) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(getApplicationContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    }
                    setButtonsEnabled(true);
                    return;
                }
                noErrorAction.run();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.i("= = fail", String.valueOf(t.getLocalizedMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                setButtonsEnabled(true);
            }
        });
    }

    private void initDownload(Theme theme) {
        // Requires at least NUMBER_OF_PHOTOS_REMOTE item URLs and takes only the first that many.
        // With 15 items, items 12 to 14 are not fetched by the service, though all 15 are saved
        // with the theme.
        if (theme.getItems().size() < NUMBER_OF_PHOTOS_REMOTE) {
            Toast.makeText(this, "This theme has not setting up yet.", Toast.LENGTH_LONG).show();
            setButtonsEnabled(true);
            return;
        }

        photosToDownload = new ArrayList<>();
        for (int i = 0; i < NUMBER_OF_PHOTOS_REMOTE; i++) {
            photosToDownload.add(new Photo(theme.getItems().get(i)));
        }

        // The list is disabled and downloadedTheme is recorded before the service starts, because
        // onEvent needs the theme once the service reports completion.
        listThemesView.setEnabled(false);
        downloadedTheme = theme;

        Intent intent = new Intent(getApplicationContext(), ImageDownloadService.class);
        intent.putExtra(PHOTOS, photosToDownload);
        startService(intent);
        setButtonsEnabled(false);
    }

    /**
     * Receives progress from ImageDownloadService through EventBus. A failure re-enables the list
     * and buttons. Otherwise the toolbar shows the count, for example the progress text followed
     * by "5 from 12", and on the finish event the extra images for downloadedTheme are fetched.
     */
    public void onEvent(MessageEventDownload messageEventDownload) {
        if (messageEventDownload.isFail()) {
            listThemesView.setEnabled(true);
            setButtonsEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
        } else {
            toolbar.setTitle(
                    getString(R.string.instagram_download_images_progress) + " "
                            + messageEventDownload.getPhotoCount()
                            + " from " + NUMBER_OF_PHOTOS_REMOTE
            );
            if (messageEventDownload.isFinish()) {
                if (downloadedTheme != null) {
                    downloadThemeDescription(messageEventDownload.getPhotos(),
                            downloadedTheme.getLogoUrl(),
                            downloadedTheme.getBackground(),
                            downloadedTheme.getPreviewUrl(),
                            downloadedTheme.getTextColor(),
                            downloadedTheme.getSpecificLogo(),
                            downloadedTheme.getSurroundColor(),
                            downloadedTheme.getItems());
                }

                if (listThemesView != null && listThemesView.getChildAt(purchasedPosition) != null) {
                    listThemesView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Toggles the buy and preview buttons only on the row views currently attached to the list,
     * and expects each row to contain both buttons.
     */
    private void setButtonsEnabled(boolean status) {
        for (int i = 0; i < listThemesView.getChildCount(); i++) {
            Button buyBtn = (Button) listThemesView.getChildAt(i).findViewById(R.id.buyButton);
            Button btnPreview = (Button) listThemesView.getChildAt(i).findViewById(R.id.previewButton);

            buyBtn.setEnabled(status);
            btnPreview.setEnabled(status);
        }
    }

    // Downloads the logo, background, preview and specific logo one at a time, then saves the theme
    private void downloadThemeDescription(
            ArrayList<Photo> photos,
            String logoUrl,
            String backgroundUrl,
            String previewUrl,
            String textColor,
            String specLogoUrl,
            String surroundColor,
            ArrayList<String> items) {

        // Each call picks the first of the four images whose path field is still null and writes
        // it to a random .jpg in the app's external files directory. The callback stores the path
        // and calls this method again. With all four fields null, the calls fetch logo,
        // background, preview and specific logo in that order, and the fourth callback saves the
        // theme.
        String currentDownloadPath = null;
        boolean urlPicked = false;

        if (purchasedLogoUrl == null) {
            currentDownloadPath = logoUrl;
            urlPicked = true;
        }
        if (purchasedBgUrl == null && !urlPicked) {
            currentDownloadPath = backgroundUrl;
            urlPicked = true;
        }
        if (purchasedPreviewUrl == null && !urlPicked) {
            currentDownloadPath = previewUrl;
            urlPicked = true;
        }
        if (purchasedSpecLogo == null && !urlPicked) {
            currentDownloadPath = specLogoUrl;
        }

        Ion.with(getApplicationContext())
                .load(currentDownloadPath)
                .write(new File(getExternalFilesDir(null), UUID.randomUUID() + ".jpg"))
                .setCallback((e, result) -> {
                    // A missing result file counts as a failure. All four paths are then cleared
                    // so that a later attempt starts again from the logo.
                    if (result != null && result.exists()) {
                        if (purchasedLogoUrl == null) {
                            purchasedLogoUrl = getString(R.string.file_path) + result.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogoUrl, surroundColor, items);
                            return;
                        }
                        if (purchasedBgUrl == null) {
                            purchasedBgUrl = getString(R.string.file_path) + result.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogoUrl, surroundColor, items);
                            return;
                        }
                        if (purchasedPreviewUrl == null) {
                            purchasedPreviewUrl = getString(R.string.file_path) + result.getAbsolutePath();
                            downloadThemeDescription(photos, logoUrl, backgroundUrl, previewUrl, textColor, specLogoUrl, surroundColor, items);
                            return;
                        }
                        if (purchasedSpecLogo == null) {
                            purchasedSpecLogo = getString(R.string.file_path) + result.getAbsolutePath();
                        }

                        // Reached with all four set only on the fourth image, because the earlier
                        // branches return after recursing.
                        if (purchasedLogoUrl != null &&
                                purchasedBgUrl != null &&
                                purchasedPreviewUrl != null &&
                                purchasedSpecLogo != null) {
                            // Before the locker setup is completed, all saved photos and themes
                            // are deleted, so this theme becomes the only one stored.
                            if (!lockerSetupCompleted()) {
                                Photo.deleteAll(Photo.class);
                                Theme.deleteAll(Theme.class);
                            }

                            // The saved copy always gets PURCHASED_THEME as its type and local
                            // file paths in place of the remote image URLs. Title, description,
                            // product id and the copy-symbol settings come from downloadedTheme.
                            Theme theme = new Theme(
                                    downloadedTheme.getTitle(),
                                    downloadedTheme.getDescription(),
                                    purchasedLogoUrl,
                                    purchasedBgUrl,
                                    purchasedPreviewUrl,
                                    downloadedTheme.getProductId(),
                                    Theme.PURCHASED_THEME,
                                    textColor,
                                    purchasedSpecLogo,
                                    surroundColor,
                                    items,
                                    downloadedTheme.isWithCopySymbol(),
                                    downloadedTheme.getCopySymbolLabel());
                            theme.save();

                            // Each photo returned by the service is linked to the newly saved
                            // theme and stored with it.
                            Stream.of(photos)
                                    .forEach(photo -> {
                                        photo.setTheme(theme);
                                        photo.save();
                                    });

                            // Logged only when the firebase_impl flag is on and analytics exists.
                            // The group and content type are fixed strings whatever the theme's
                            // type.
                            if (getResources().getBoolean(R.bool.firebase_impl) && firebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, theme.getProductId());
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, theme.getTitle());
                                bundle.putString("group_id", "FREE_KEYPAD_DOWNLOAD");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Free-Keypad");
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            }

                            Toast.makeText(getApplicationContext(), "Keypad has been saved", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(this, MyThemes.class);
                            startActivity(intent);

                            setButtonsEnabled(true);
                            // The activity finishes after opening MyThemes, so the stored path
                            // fields are not carried into another download on this screen.
                            finish();
                        }
                    } else {
                        purchasedLogoUrl = purchasedBgUrl = purchasedPreviewUrl = purchasedSpecLogo = null;
                        listThemesView.setEnabled(true);
                        setButtonsEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.instagram_download_images_fail), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering download events to the destroyed activity.
        // Billing is released only if it was started.
        EventBus.getDefault().unregister(this);
        if (bp != null)
            bp.release();

        super.onDestroy();
    }


}
