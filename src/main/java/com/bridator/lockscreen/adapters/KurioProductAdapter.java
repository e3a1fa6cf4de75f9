/*
 * Lists themes as cards in a RecyclerView, each marked free, with preview and download buttons
 * whose clicks pass the position to a ProductsAdapterListener. A card's state comes from lookups
 * by product id. If Theme.getThemeByProduct finds a stored theme, the download button is hidden
 * and the card shows a downloaded state. If AvailableTheme marks the product as new, the card
 * shows a "New!" label, then clears and saves that flag. Holders are marked non-recyclable after
 * each bind.
 */
package com.bridator.lockscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.interfaces.ProductsAdapterListener;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.utils.Constants;

import java.util.List;

public class KurioProductAdapter extends RecyclerView.Adapter<KurioProductAdapter.KurioViewHolder> {

    Context ctx;
    ProductsAdapterListener onclickListener;
    List<Theme> availableThemes;

    public KurioProductAdapter(Context ctx, List<Theme> availableThemes, ProductsAdapterListener onclickListener) {
        this.ctx = ctx;
        this.availableThemes = availableThemes;
        this.onclickListener = onclickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the list size whatever the position, e.g. every card in a list of 5 themes
        // gets id 5.
        return availableThemes.size();
    }

    @Override
    public void setHasStableIds(boolean value) {
        // The argument is ignored; stable ids are switched on whenever this is called.
        super.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return availableThemes.size();
    }


    @Override
    public KurioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.buy_themes_cardview, viewGroup, false);
        return new KurioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KurioViewHolder viewHolder, int i) {
        viewHolder.title.setText(availableThemes.get(i).getTitle());
        // The description is the fixed text FREE; no price is looked up here.
        viewHolder.description.setText("FREE");
        viewHolder.downloadButton.setText(ctx.getString(R.string.download_btn));

        Log.i("KurioProductAdapter", "Product name: " + availableThemes.get(i).getTitle() + " Product id: " + availableThemes.get(i).getProductId());

        // A non-null theme means the product is already stored locally as a theme.
        Theme theme = Theme.getThemeByProduct(availableThemes.get(i).getProductId());
        AvailableTheme availableTheme = AvailableTheme.getThemeByProduct(availableThemes.get(i).getProductId());

        if (theme != null) {
            viewHolder.downloadButton.setVisibility(View.GONE);
            // The Kurio flavour hides preview and shows the download status icon; other flavours
            // turn preview into a disabled, transparent, centred "Downloaded" label that fills the
            // row.
            if (Constants.Flavour.KURIO_APP.toString().equals(BuildConfig.FLAVOR)) {
                viewHolder.previewButton.setVisibility(View.GONE);
                viewHolder.downloadStatus.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100f);
                params.gravity = Gravity.CENTER;
                viewHolder.previewButton.setLayoutParams(params);
                viewHolder.previewButton.setText("Downloaded");
                viewHolder.previewButton.setEnabled(false);
                viewHolder.previewButton.setTextColor(Color.parseColor("#333333"));
                viewHolder.previewButton.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
        }

        if (availableTheme != null && availableTheme.isNew()) {
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText("New!");
            // Clearing and saving the flag limits the label to the first bind; later binds,
            // including after scrolling back, show none.
            availableTheme.setIsNew(false);
            availableTheme.save();
        } else {
            viewHolder.label.setVisibility(View.GONE);
        }

        // The logo loads for each list entry with the same product id, including the entry at i
        // itself.
        Stream.of(availableThemes)
                .filter(matchingTheme -> matchingTheme.getProductId().equals(availableThemes.get(i).getProductId()))
                .forEach(matchingTheme -> {
                    Picasso.with(ctx).load(matchingTheme.getSpecificLogo()).into(viewHolder.icon);
                });

        // Both listeners capture i, so the callback receives this card's index into
        // availableThemes.
        viewHolder.previewButton.setOnClickListener(view -> {
            onclickListener.onItemPreview(i);
        });

        viewHolder.downloadButton.setOnClickListener(view -> {
            onclickListener.onItemBuy(i, view);
        });

        // The holder is not returned to the pool for another position, so buttons hidden or
        // restyled in this bind do not carry over to other cards.
        viewHolder.setIsRecyclable(false);
    }

    /**
     * Caches the views of the card layout; downloadStatus is shown only on the Kurio flavour path.
     */
    public static class KurioViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView title;
        TextView description;
        TextView label;
        ImageView icon;
        Button previewButton;
        Button downloadButton;
        ImageView downloadStatus;

        KurioViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            title = itemView.findViewById(R.id.titleTextView);
            description = itemView.findViewById(R.id.descriptionTextView);
            label = itemView.findViewById(R.id.labelNewTextView);
            icon = itemView.findViewById(R.id.imageView);
            previewButton = itemView.findViewById(R.id.previewButton);
            downloadButton = itemView.findViewById(R.id.buyButton);
            downloadStatus = itemView.findViewById(R.id.download_status);
        }
    }

}
