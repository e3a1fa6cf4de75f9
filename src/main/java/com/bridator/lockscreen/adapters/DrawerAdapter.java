/*
 * Feeds a RecyclerView navigation drawer with one header followed by a row for each DrawerItem.
 * Position 0 is always the header, which shows the given title and icon, and position n above 0
 * shows rows[n-1]. Each row holder keeps the activity class of the item last bound to it. On a
 * click it hands that class, with the clicked view, to the shared NavDrawerItemListener.
 */
package com.bridator.lockscreen.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerItem;
import com.bridator.lockscreen.interfaces.NavDrawerItemListener;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * Indexes here trail adapter positions by one because the header takes position 0.
     */
    private List<DrawerItem> rows;
    private String title;
    private int icon;
    private NavDrawerItemListener clickListener;

    public DrawerAdapter(List<DrawerItem> rows, String title, int icon, NavDrawerItemListener clickListener) {
        this.rows = rows;
        this.title = title;
        this.icon = icon;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // viewType comes from getItemViewType; ROW gets the row layout and any other value gets
        // the header layout.
        if (viewType == ViewHolder.ROW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_row, parent, false);
            return new ViewHolder(v, viewType, clickListener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false);
            return new ViewHolder(v, viewType, clickListener);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder.holderId == ViewHolder.HEADER) {
            holder.headerTextView.setText(title);
            holder.headerIconImageView.setImageResource(icon);
        } else if (holder.holderId == ViewHolder.ROW) {
            // Positions are shifted past the header, e.g. position 3 reads rows.get(2).
            holder.rowTitle.setText(rows.get(position - 1).getTitle());
            // The label shows the value only when it is above zero; otherwise it is cleared.
            if (rows.get(position - 1).getLabel() > 0)
                holder.rowLabel.setText(String.valueOf(rows.get(position - 1).getLabel()));
            else
                holder.rowLabel.setText("");
            holder.rowIcon.setImageResource(rows.get(position - 1).getIcon());
            // Stored on the holder so that the click listener set up in the constructor reports
            // this row's activity.
            holder.activityClass = rows.get(position - 1).getActivityClass();
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty list still yields a single item: the header alone.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewHolder.HEADER : ViewHolder.ROW;
    }

    /**
     * Serves both kinds of item; holderId records which kind was built, and only that kind's view
     * fields are looked up, while the others stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These values also serve as the adapter's view types.
         */
        public static final int ROW = 0;
        public static final int HEADER = 1;
        private int holderId;

        //drawer header
        ImageView headerIconImageView;
        TextView headerTextView;

        //drawer item
        ImageView rowIcon;
        TextView rowTitle;
        TextView rowLabel;
        NavDrawerItemListener clickListener;
        Class activityClass;

        public ViewHolder(View itemView, int viewType, NavDrawerItemListener clickListener) {
            super(itemView);

            this.clickListener = clickListener;

            if (viewType == ROW) {
                rowIcon = itemView.findViewById(R.id.rowIcon);
                rowTitle = itemView.findViewById(R.id.rowText);
                rowLabel = itemView.findViewById(R.id.labelText);

                // activityClass is read at click time, so the click reports whatever the latest
                // bind stored.
                itemView.setOnClickListener(view -> ViewHolder.this.clickListener.onItemSelected(view, activityClass));
                holderId = ROW;
            } else {
                // Header holders get no click listener, so tapping the header reports nothing.
                headerIconImageView = itemView.findViewById(R.id.drawerIcon);
                headerTextView = itemView.findViewById(R.id.drawerTitle);
                holderId = HEADER;
            }
        }
    }
}
