/*
 * Binds store themes to cards that show a title, a price or free label, a preview button, an
 * action button and a one-time "New!" badge. Each bind matches the theme by product id against the
 * product details, the owned products, the locally stored themes and the AvailableTheme record.
 * From those it sets the price text and what the action button says and does. Taps go back by
 * position to a ThemesAdapterListener, which carries out the preview, download or purchase.
 */
package com.bridator.lockscreen.adapters.categories;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.annimon.stream.Stream;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.interfaces.categories.ThemesAdapterListener;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.Theme;

import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ViewHolder>{

    private Context ctx;
    /**
     * Product details that carry the price text; matched to themes by productId.
     */
    private List<SkuDetails> products;
    /**
     * Products the user owns; a match makes a paid theme offer "Use" instead of "Buy".
     */
    private List<SkuDetails> productsOwned;
    private List<Theme> themes;
    private ThemesAdapterListener onclickListener;

    public ThemesAdapter(Context ctx, List<Theme> themes, List<SkuDetails> products, List<SkuDetails> productsOwned, ThemesAdapterListener onclickListener) {
        this.ctx = ctx;
        this.productsOwned = productsOwned;
        this.products = products;
        this.themes = themes;
        this.onclickListener = onclickListener;
    }

    /**
     * The id is the theme's hashCode, widened from int to long.
     */
    @Override
    public long getItemId(int position) {
        return themes.get(position).hashCode();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }


    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_themes_cardview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Theme theme = themes.get(position);

        // Each lookup scans the whole list and takes the first entry with the same product id, or
        // null if there is none.
        SkuDetails product = Stream.of(products).filter(e -> e.productId.equals(theme.getProductId())).findFirst().orElse(null);
        SkuDetails productOwned = Stream.of(productsOwned).filter(e -> e.productId.equals(theme.getProductId())).findFirst().orElse(null);

        holder.title.setText(theme.getTitle());

        // A free theme shows "FREE" even if a product matches. A paid theme with matching product
        // details shows their price text. A paid theme with no details shows an empty string.
        if(theme.getType() == Theme.FREE_THEME){
            holder.description.setText("FREE");
        }else if (product != null){
            holder.description.setText(product.priceText);
        }else{
            holder.description.setText("");
        }

        holder.previewButton.setOnClickListener((View v) -> {
            onclickListener.onItemPreview(position);
        });

        // Loads every stored Theme on each bind to check whether this product is already stored
        // locally. A stored copy overrides the free, owned and buy states.
        Theme localTheme = Stream.of(Theme.listAll(Theme.class)).filter(e -> e.getProductId().equals(theme.getProductId())).findFirst().orElse(null);
        if (localTheme == null) {
            // With no stored copy, a free theme gets "Download", an owned one gets "Use" (which
            // also calls onItemDownload), and the rest get "Buy", which calls onItemBuy. For
            // example, an owned paid theme not yet stored shows "Use".
            if(theme.getType() == Theme.FREE_THEME){
                holder.buyButton.setText("Download");
                holder.buyButton.setOnClickListener((View v) -> {
                    onclickListener.onItemDownload(position);
                });
            }else if (productOwned != null){
                holder.buyButton.setText("Use");
                holder.buyButton.setOnClickListener((View v) -> {
                    onclickListener.onItemDownload(position);
                });
            }else{
                holder.buyButton.setText("Buy");
                holder.buyButton.setOnClickListener((View v) -> {
                    onclickListener.onItemBuy(position);
                });
            }
        }else{
            // Disabled, and no listener is set in this branch, so the button of a downloaded theme
            // cannot be tapped.
            holder.buyButton.setText("Downloaded");
            holder.buyButton.setEnabled(false);
        }

        AvailableTheme availableTheme = AvailableTheme.getThemeByProduct(theme.getProductId());
        // The flag is cleared and saved as soon as the badge is shown, so a later lookup finds the
        // theme not new and hides the badge.
        if (availableTheme != null && availableTheme.isNew()){
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText("New!");
            availableTheme.setIsNew(false);
            availableTheme.save();
        }else{
            holder.label.setVisibility(View.GONE);
        }

        // Always loads the specific logo, whatever the theme's type.
        Picasso.with(ctx).load(theme.getSpecificLogo()).into(holder.icon);

        // The buy button is disabled in one branch and never re-enabled here, and this holder is
        // kept from being reused for another position.
        holder.setIsRecyclable(false);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView label;
        CardView cv;

        Button previewButton;
        Button buyButton;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
            description = (TextView) itemView.findViewById(R.id.descriptionTextView);
            label = (TextView) itemView.findViewById(R.id.labelNewTextView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);

            previewButton =  (Button)itemView.findViewById(R.id.previewButton);
            buyButton =  (Button)itemView.findViewById(R.id.buyButton);
        }
    }
}
