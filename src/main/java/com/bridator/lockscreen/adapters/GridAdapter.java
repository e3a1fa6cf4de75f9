/*
 * Supplies square photo cells for a grid, sizes each cell from the screen or the parent view, and
 * marks selected photos. Each getView call recomputes the shared width field from the fullList
 * mode, the build flavour and whether the root view contains a nextButton, then makes the cell
 * width by width. Images load through Picasso for the INSTAGRAM flavour or non-free themes;
 * otherwise they come from packaged branded assets. Selection shows as an order label and as a
 * border colour taken from the theme.
 */
package com.bridator.lockscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.utils.Constants;
import com.bridator.lockscreen.utils.Metrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private List<Photo> mPhotos;
    private boolean markOrder;
    private boolean fullList;
    private Theme theme;
    private String deviceResolution;
    /**
     * Last computed cell side in pixels; the padding runnable posted in getView reads it later, so
     * it sees the value from the most recent call.
     */
    int width;

    public GridAdapter(Context context, List<Photo> photos, boolean fullList) {
        mContext = context;
        mPhotos = photos;
        this.fullList = fullList;
    }

    public GridAdapter(Context context, List<Photo> photos, boolean fullList, boolean markOrder) {
        mContext = context;
        mPhotos = photos;
        this.fullList = fullList;
        this.markOrder = markOrder;
    }

    public GridAdapter(Context context, List<Photo> photos, boolean fullList, Theme theme,
                       boolean markOrder, String deviceResolution) {
        mContext = context;
        mPhotos = photos;
        this.fullList = fullList;
        this.theme = theme;
        this.markOrder = markOrder;
        this.deviceResolution = deviceResolution;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Photo getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View cell, final ViewGroup parent) {
        // A recycled cell is reused, and a new one is inflated only when none is given.
        if (cell == null)
            cell = LayoutInflater.from(mContext).inflate(R.layout.cell_item_grid, parent, false);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        if (fullList) {
            //should fit 3 collumns
            width = (int) ((metrics.widthPixels - Metrics.dpToPx(mContext, cell.getResources().getInteger(R.integer.full_width_row_grid_adapter))) / 3f);
        } else {
            // The Kurio flavour divides the parent width, by 7 when a nextButton exists and by 4.2
            // when not, so 840 px gives 120 or 200; other flavours divide the parent height by 5
            // or 4.2.
            if (Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
                if (parent.getRootView().findViewById(R.id.nextButton) != null) {
                    width = parent.getMeasuredWidth() / 7;
                } else {
                    width = (int) (parent.getMeasuredWidth() / 4.2);
                }
            } else {
                if (parent.getRootView().findViewById(R.id.nextButton) != null) {
                    width = parent.getMeasuredHeight() / 5;
                } else {
                    width = (int) (parent.getMeasuredHeight() / 4.2);
                }
            }
        }

        if(!Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
            // The runnable runs after getView returns. It pads both sides to centre three cells
            // plus 12 px, e.g. parent 1080, width 340 leaves 1080 - 1032 = 48, so 24 px each side;
            // no padding is set when a nextButton exists.
            parent.post(() -> {
                int freeSpace = parent.getMeasuredWidth() - (width * 3 + 12);

                if (parent.getRootView().findViewById(R.id.nextButton) == null) {
                    parent.setPadding(freeSpace / 2, 0, freeSpace / 2, 0);
                }
            });
        }

        cell.setLayoutParams(new AbsListView.LayoutParams(width, width));

        TextView orderNumber = cell.findViewById(R.id.order_nr);
        RoundedImageView imageView = cell.findViewById(R.id.cell_imageView);

        if (Constants.Flavour.INSTAGRAM.toString().equals(BuildConfig.FLAVOR) || theme.getType() != Theme.FREE_THEME) {
            Picasso.with(mContext).load(getItem(position).getSource()).into(imageView);
        } else {
            // Reads branded_images/<deviceResolution>/<productId>/<source>; if that fails it tries
            // the xxhdpi folder, and if that also fails it shows image_not_found.
            try (InputStream asset = mContext.getAssets().open("branded_images/" + deviceResolution + "/" + theme.getProductId() + "/" + getItem(position).getSource())) {
                imageView.setImageDrawable(Drawable.createFromStream(asset, null));
            } catch (IOException e) {
                e.printStackTrace();
                try (InputStream asset = mContext.getAssets().open("branded_images/xxhdpi/" + theme.getProductId() + "/" + getItem(position).getSource())) {
                    imageView.setImageDrawable(Drawable.createFromStream(asset, null));
                } catch (IOException e1) {
                    e1.printStackTrace();
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.image_not_found));
                }
            }
        }


        if (markOrder) {
            // Visibility is set only when markOrder is on; otherwise the label keeps whatever
            // state the layout or a recycled cell left.
            orderNumber.setVisibility(getItem(position).isSelected() ? View.VISIBLE : View.GONE);
        }

        // Selected photos get the primary colour in INSTAGRAM, else the theme's surround colour if
        // it is non-empty, else its text colour or white; unselected ones get a transparent
        // border.
        if (Constants.Flavour.INSTAGRAM.toString().equals(BuildConfig.FLAVOR)) {
            imageView.setBorderColor(getItem(position).isSelected() ? ContextCompat.getColor(mContext, R.color.colorPrimary) : Color.TRANSPARENT);
        } else if (theme.getSurroundColor() != null && !theme.getSurroundColor().isEmpty()) {
            imageView.setBorderColor(getItem(position).isSelected() ? Color.parseColor(theme.getSurroundColor()) : Color.TRANSPARENT);
        } else {
            imageView.setBorderColor(getItem(position).isSelected() ?
                    theme.getTextColor() != null ? Color.parseColor(theme.getTextColor()) : Color.WHITE : Color.TRANSPARENT);
        }
        return cell;
    }

    public void resetLock() {
        notifyDataSetChanged();
        // The list given to the constructor is shuffled in place, so its owner sees the new order
        // too; the seed from nanoTime gives a different order on each call.
        Collections.shuffle(mPhotos, new Random(System.nanoTime()));
        Stream.of(mPhotos)
                .forEach(photo -> {
                    // Every photo is deselected, so the next bind hides all order labels and
                    // borders.
                    photo.setIsSelected(false);
                });
    }
}
