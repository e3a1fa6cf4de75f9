/*
 * Shows categories as a list of titled cards and reports taps to a SuperCategoryAdapterListener.
 * The scope given at construction decides which listener method gets the tapped position, so the
 * same adapter serves both the super-category level and the category level.
 */
package com.bridator.lockscreen.adapters.categories;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.interfaces.categories.SuperCategoryAdapterListener;
import com.bridator.lockscreen.models.Category;

import java.util.List;

public class SuperCategoryAdapter extends RecyclerView.Adapter<SuperCategoryAdapter.viewHolder> {
    /**
     * These values are checked against the scope field on each tap. Any value other than
     * SCOPE_SUPER_CATEGORY, not just SCOPE_CATEGORY, sends taps to onCategoryItemSelected.
     */
    public static int SCOPE_CATEGORY = 1;
    public static int SCOPE_SUPER_CATEGORY = 0;
    int scope;
    Context ctx;
    List<Category> categories;
    SuperCategoryAdapterListener listener;

    public SuperCategoryAdapter(int scope, Context ctx, List<Category> categories, SuperCategoryAdapterListener listener) {
        this.scope = scope;
        this.ctx = ctx;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_cardview, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        // Only the first row shows the top separator. Every other row sets it to GONE, so it takes
        // no space there.
        holder.topSeparator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.title.setText(categories.get(position).getName());

        // The listener sits on the card's first child and reports the position captured when the
        // row was bound.
        holder.cv.getChildAt(0).setOnClickListener((View v) -> {
            if (scope == SCOPE_SUPER_CATEGORY)
                listener.onSuperCategoryItemSelected(position);
            else
                listener.onCategoryItemSelected(position);
        });
        // Keeps this holder out of the recycling pool, so it is not rebound to another position.
        holder.setIsRecyclable(false);
    }

    /**
     * Ignores the argument and always enables stable ids.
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
        CardView cv;
        TextView title;
        View topSeparator;

        viewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
            topSeparator = itemView.findViewById(R.id.topSeparator);
        }

    }

}
