/*
 * Lists the user's themes as cards. It picks each card's icon from the theme's type and logo,
 * greys the card of the active theme, and passes taps back to a ProductsAdapterListener by
 * position. The caller supplies the theme list, the listener and the active theme's id in the
 * constructor, and the adapter never reassigns them.
 */
package com.bridator.lockscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.interfaces.ProductsAdapterListener;
import com.bridator.lockscreen.models.Theme;

import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.viewHolder> {
    Context ctx;
    List<Theme> themes;
    ProductsAdapterListener onclickListener;
    /**
     * Compared with each theme's id through equals, so a card is highlighted only when the two
     * Long values match.
     */
    Long activeThemeId;

    public ThemesAdapter(Context ctx, List<Theme> themes, ProductsAdapterListener onclickListener, Long activeThemeId) {
        this.ctx = ctx;
        this.themes = themes;
        this.onclickListener = onclickListener;
        this.activeThemeId = activeThemeId;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_themes_cardview, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        holder.title.setText(themes.get(position).getTitle());

        // The icon depends on type and logo. A purchased theme with a non-empty specific logo
        // loads that logo through Picasso. A free theme with a non-empty logo URL shows the
        // bundled bear drawable, and the URL is not loaded. Anything else, such as a purchased
        // theme with an empty specific logo, shows the not-found image.
        if (!themes.get(position).getSpecificLogo().isEmpty() && themes.get(position).getType() == Theme.PURCHASED_THEME) {
            Log.i("Robin", themes.get(position).getSpecificLogo());
            Picasso.with(ctx).load(themes.get(position).getSpecificLogo()).into(holder.icon);
        } else if (!themes.get(position).getLogoUrl().isEmpty() && themes.get(position).getType() == Theme.FREE_THEME) {
            holder.icon.setImageResource(R.drawable.logo_bear);
        } else
            Picasso.with(ctx).load(R.drawable.image_not_found).into(holder.icon);

        // Only sets the grey background and never sets it back; the holder is marked
        // non-recyclable at the end of the bind.
        if (activeThemeId.equals(themes.get(position).getId())) {
            holder.cv.setCardBackgroundColor(Color.LTGRAY);
        }

        holder.cv.getChildAt(0).setOnClickListener((View v) -> {
            // Reports only the bound position, which the listener must map to a theme in its own
            // data.
            onclickListener.onItemPreview(position);
        });
        holder.setIsRecyclable(false);
    }

    /**
     * Ignores the argument and always turns stable ids on.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class viewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        CardView cv;

        viewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
            description = (TextView) itemView.findViewById(R.id.descriptionTextView);

            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }

    }
}
