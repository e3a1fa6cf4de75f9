/*
 * Lists purchasable SkuDetails products as cards showing title and price, with preview and buy
 * buttons that report the position to a ProductsAdapterListener. Each bind looks the product id up
 * three ways: a stored Theme, an AvailableTheme carrying the new flag, and the optional
 * owned-products list. A stored theme hides the buy button and shows a disabled "bought" label. An
 * owned product that is not stored keeps the button but relabels it as download; any other product
 * is left ready to buy. Logos come from the availableThemes entry with the same product id.
 */
package com.bridator.lockscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.annimon.stream.Stream;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.interfaces.ProductsAdapterListener;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.Theme;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    Context ctx;
    ProductsAdapterListener onclickListener;
    List<SkuDetails> products;
    /**
     * May be null, in which case no product counts as owned.
     */
    List<SkuDetails> productsOwned;
    List<Theme> availableThemes;

    public ProductsAdapter(Context ctx, List<SkuDetails> products, List<Theme> availableThemes, List<SkuDetails> productsOwned, ProductsAdapterListener onclickListener) {
        this.ctx = ctx;
        this.productsOwned = productsOwned;
        this.products = products;
        this.availableThemes = availableThemes;
        this.onclickListener = onclickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the SkuDetails hash, which becomes the stable id because setHasStableIds
        // always enables them.
        return products.get(position).hashCode();
    }

    @Override
    public void setHasStableIds(boolean value) {
        // The argument is ignored; stable ids are switched on whenever this is called.
        super.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.buy_themes_cardview, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.title.setText(products.get(i).title);
        // String.valueOf turns a null priceText into the text "null" rather than failing.
        viewHolder.description.setText(String.valueOf(products.get(i).priceText));

        Theme theme = Theme.getThemeByProduct(products.get(i).productId);
        AvailableTheme availableTheme = AvailableTheme.getThemeByProduct(products.get(i).productId);
        SkuDetails productOwned = null;

        if (productsOwned != null) {
            // Takes the first owned entry with the same product id, or null when none matches.
            productOwned = Stream.of(productsOwned)
                    .filter(product -> product.productId.equals(products.get(i).productId))
                    .findFirst()
                    .orElse(null);
        }

        // A stored theme is checked before ownership, so a product both stored and owned shows as
        // bought, with no buy button.
        if (theme != null) {
            viewHolder.buyButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100f);
            params.gravity = Gravity.CENTER;
            viewHolder.previewButton.setLayoutParams(params);
            viewHolder.previewButton.setText("bought");
            viewHolder.previewButton.setEnabled(false);
            viewHolder.previewButton.setTextColor(Color.parseColor("#333333"));
            viewHolder.previewButton.setBackgroundColor(Color.TRANSPARENT);
        } else if (productOwned != null) {
            viewHolder.buyButton.setVisibility(View.VISIBLE);
            viewHolder.buyButton.setText(ctx.getString(R.string.download));
            viewHolder.previewButton.setText("bought");
            viewHolder.previewButton.setEnabled(false);
            viewHolder.previewButton.setTextColor(Color.parseColor("#333333"));
            viewHolder.previewButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewHolder.buyButton.setVisibility(View.VISIBLE);
        }

        if (availableTheme != null && availableTheme.isNew()) {
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText("New!");
            // Clearing and saving the flag means "New!" appears only on the first bind of this
            // product.
            availableTheme.setIsNew(false);
            availableTheme.save();
        } else {
            viewHolder.label.setVisibility(View.GONE);
        }

        // A product with no matching availableThemes entry loads no logo, and the icon keeps its
        // layout default.
        Stream.of(availableThemes)
                .filter(matchingTheme -> matchingTheme.getProductId().equals(products.get(i).productId))
                .forEach(matchingTheme -> {
                    Picasso.with(ctx).load(matchingTheme.getSpecificLogo()).into(viewHolder.icon);
                });

        viewHolder.previewButton.setOnClickListener(view -> {
            onclickListener.onItemPreview(i);
        });

        viewHolder.buyButton.setOnClickListener(view -> {
            onclickListener.onItemBuy(i, view);
        });

        // Kept out of the recycle pool so that per-card button changes from this bind do not leak
        // onto other products.
        viewHolder.setIsRecyclable(false);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView title;
        TextView description;
        TextView label;
        ImageView icon;
        Button previewButton;
        Button buyButton;

        ViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            title = itemView.findViewById(R.id.titleTextView);
            description = itemView.findViewById(R.id.descriptionTextView);
            label = itemView.findViewById(R.id.labelNewTextView);
            icon = itemView.findViewById(R.id.imageView);
            previewButton = itemView.findViewById(R.id.previewButton);
            buyButton = itemView.findViewById(R.id.buyButton);
        }
    }

}
