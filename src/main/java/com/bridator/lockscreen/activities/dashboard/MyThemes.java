/*
 * Lists every stored theme and lets the user preview one or start using it. onCreate loads all
 * Theme records into a RecyclerView with ThemesAdapter, which reports taps to onItemPreview and
 * onItemSet. Previews come from a local path for purchased themes, or from bundled assets for free
 * ones, falling back to the xxhdpi folder and then a placeholder image. onItemSet may rebuild the
 * theme's photos from those asset folders, depending on flavour and setup state, then opens
 * SelectPattern and closes this screen.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.annimon.stream.Stream;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.SelectPattern;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.ThemesAdapter;
import com.bridator.lockscreen.interfaces.ProductsAdapterListener;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.utils.Constants;
import com.bridator.lockscreen.utils.Metrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Represents screen where user can select a theme from the list of all themes (not only purchased).
 */
public class MyThemes extends DrawerActivity implements ProductsAdapterListener {
    @Bind(R.id.listView) RecyclerView listView;
    /**
     * Loaded once in onCreate; adapter positions index into it, so themes saved later appear only
     * when the screen is created again.
     */
    private List<Theme> themes;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the flavour named BuildConfig.FLAVOR is locked to landscape.
        if(Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        crashlyticsLog(Log.INFO, TAG, "OnCreate");
        Log.d("===count", readInt(NEW_THEMES_COUNT) + "");

        themes = Theme.listAll(Theme.class);
        crashlyticsLog(Log.INFO, TAG, "Themes count: " + themes.size());
        listView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        // The adapter also receives the stored THEME_ID of the theme currently in use.
        final ThemesAdapter adapter = new ThemesAdapter(this, themes, this, readLong(THEME_ID));
        listView.setAdapter(adapter);
    }

    /**
     * Builds a dialog with the theme title and its preview; the Use button calls onItemSet for the
     * same position and Close only dismisses.
     */
    @Override
    public void onItemPreview(int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);

        crashlyticsLog(Log.INFO, TAG, "Preview theme: " + themes.get(position).getProductId());

        // A purchased theme's preview field holds a local path string, which Picasso loads
        // directly.
        if (!themes.get(position).getPreviewUrl().isEmpty() && themes.get(position).getType() == Theme.PURCHASED_THEME) {
            Picasso.with(this).load(themes.get(position).getPreviewUrl()).into(imageView);
        } else if (!themes.get(position).getPreviewUrl().isEmpty() && themes.get(position).getType() == Theme.FREE_THEME){
            // A free theme's preview is an asset under branded_images, then the resolution folder,
            // product id and file name; if getDeviceResolution returned hdpi, product p1 with
            // preview.png would read branded_images/hdpi/p1/preview.png.
            try (InputStream ims = getAssets().open("branded_images/"+ getDeviceResolution() +"/"+themes.get(position).getProductId()+"/" + themes.get(position).getPreviewUrl())) {
                Drawable d = Drawable.createFromStream(ims, null);
                imageView.setImageDrawable(d);
            } catch(IOException ex) {
                crashlyticsLog(Log.ERROR, TAG, "Can't find " + getDeviceResolution() + " directory!");
                ex.printStackTrace();
                // When the resolution folder cannot be opened, the xxhdpi folder is tried, then
                // the placeholder image.
                try (InputStream ims = getAssets().open("branded_images/xxhdpi/"+themes.get(position).getProductId()+"/" + themes.get(position).getPreviewUrl())) {
                    Drawable d = Drawable.createFromStream(ims, null);
                    imageView.setImageDrawable(d);
                } catch(IOException ex2) {
                    ex2.printStackTrace();
                    crashlyticsLog(Log.ERROR, TAG, "Can't find xxhdpi directory!");
                    Picasso.with(this).load(R.drawable.image_not_found).into(imageView);
                }
            }
        } else {
            // An empty preview name, or a type other than purchased or free, shows the
            // placeholder.
            Picasso.with(this).load(R.drawable.image_not_found).into(imageView);
        }

        LinearLayout alertLayout = new LinearLayout(this);
        final TextView title = new TextView(this);
        title.setText(themes.get(position).getTitle());
        title.setTextSize(16);
        // This padding is 15 raw pixels, unlike the dp-based padding of the layout below.
        title.setPadding(15, 15, 15, 15);
        title.setTextColor(Color.BLACK);
        alertLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Metrics.dpToPx(this, 15);
        alertLayout.setPadding(padding, padding, padding, padding);
        alertLayout.addView(title);
        alertLayout.addView(imageView);
        alertDialog.setView(alertLayout);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.use), (dialog, which) -> {
            this.onItemSet(position);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close), (dialog, which) -> {

        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onItemBuy(int position, View view) {
        //not used here
    }

    /**
     * Opening the theme already in use is refused only after locker setup is done; before that the
     * same theme can be chosen again.
     */
    @Override
    public void onItemSet(int position) {
        Log.d("=== product", themes.get(position).getProductId());
        if(themes.get(position).getId() == readLong(THEME_ID) && lockerSetupCompleted()){
            crashlyticsLog(Log.INFO, TAG, "Selected Theme is already used: " + themes.get(position).getProductId());
            Toast.makeText(this, "Theme is already selected", Toast.LENGTH_SHORT).show();
            return;
        }

        // The record is read again by id so the photo rebuild below works on the stored theme.
        Theme theme = Theme.findById(Theme.class, themes.get(position).getId());
        if(!Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
            // Photos are rebuilt only outside the KURIO_APP flavour, and only when setup is
            // incomplete or the theme is free.
            if (!lockerSetupCompleted() || theme.getType() == Theme.FREE_THEME) {
                try {
                    List<Photo> assetPhotos = theme.getPhotos();
                    if(assetPhotos != null && assetPhotos.size() > 0 ){
                        // Old photos are deleted first so choosing the theme again does not
                        // duplicate its photos.
                        Stream.of(assetPhotos).forEach(photo -> photo.delete());
                    }
                    // An asset folder that does not exist lists as empty, which triggers the
                    // xxhdpi fallback.
                    List<String> assetNames = Arrays.asList(getResources().getAssets().list("branded_images/" + getDeviceResolution() + "/" + themes.get(position).getProductId()));
                    if(assetNames.isEmpty()){
                        assetNames = Arrays.asList(getResources().getAssets().list("branded_images/xxhdpi/" + themes.get(position).getProductId()));
                    }

                    // Keypad photos are every asset except the logo, background, preview and specific logo
                    Stream.of(assetNames)
                            .forEach(photo -> {
                                // For example, btn_3.png becomes a Photo while preview.png is
                                // skipped.
                                if (!photo.contains("logo") && !photo.contains("bg") && !photo.contains("preview") && !photo.contains("spec_logo")) {
                                    Photo p = new Photo(photo);
                                    // Each photo gets a new random source id.
                                    p.setSourceId(UUID.randomUUID().toString());

                                    p.setTheme(theme);
                                    p.save();
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both flags carry whether locker setup is complete, and the product id tells
        // SelectPattern which theme was chosen; finish removes this screen from the back stack.
        Intent i = new Intent(MyThemes.this, SelectPattern.class);
        i.putExtra(FROM_MENU_KEYPADS, lockerSetupCompleted());
        i.putExtra(FROM_MENU, lockerSetupCompleted());
        i.putExtra(INTERESTED_THEME_ID, themes.get(position).getProductId());
        crashlyticsLog(Log.ERROR, TAG, "Intent extras: " + i.getExtras());

        startActivity(i);
        finish();
    }

    /**
     * This layout must contain the listView bound by this screen's view binder.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_my_themes;
    }
}
