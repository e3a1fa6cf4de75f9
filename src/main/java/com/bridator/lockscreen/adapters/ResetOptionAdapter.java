/*
 * Shows the reset options as cards in a RecyclerView, each with a title from a string resource and
 * an icon resource, and opens a reset setup screen when a card is tapped. The screen is chosen by
 * list position, not by the option, so the order of the list passed in decides which option leads
 * where.
 */
package com.bridator.lockscreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.reset.SetControlQuestions;
import com.bridator.lockscreen.activities.reset.SetKeyCombination;
import com.bridator.lockscreen.models.ResetOption;

import java.util.List;

public class ResetOptionAdapter extends RecyclerView.Adapter<ResetOptionAdapter.viewHolder> {
    Context ctx;
    List<ResetOption> resetOptions;

    public ResetOptionAdapter(Context ctx, List<ResetOption> resetOptions) {
        this.ctx = ctx;
        this.resetOptions = resetOptions;
    }

    @Override
    public int getItemCount() {
        return resetOptions.size();
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reset_option_cardview, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        // getTitle is passed to ctx.getString, so it must return a string resource id rather than
        // text.
        holder.title.setText(ctx.getString(resetOptions.get(position).getTitle()));
        holder.icon.setImageResource(resetOptions.get(position).getIcon());

        // The listener is set on the card's first child view, not on the card itself. Position 0
        // opens SetControlQuestions and position 1 opens SetKeyCombination. Any other position
        // matches no case, so a tap there does nothing.
        holder.cv.getChildAt(0).setOnClickListener((View v) -> {
            switch (position) {
                case 0:
                    ctx.startActivity(new Intent(ctx, SetControlQuestions.class));
                    break;
                case 1:
                    ctx.startActivity(new Intent(ctx, SetKeyCombination.class));
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the card, title and icon views found by id in the inflated reset_option_cardview
     * layout.
     */
    public static class viewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CardView cv;

        viewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }

    }
}
