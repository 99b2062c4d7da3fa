/*
 * Shows an array of MenuListModel entries in a RecyclerView as menu buttons, each with a title and
 * an icon. onBindViewHolder copies an entry's data into a ViewHolder and marks disabled entries as
 * dimmed and not clickable. The ViewHolder is its own click listener and passes each click, with
 * the row position, to the adapter's OnItemClickListener, so that listener must be set before any
 * click reaches code.
 */
package pl.calsator.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.MenuListModel;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * Backing array, kept by reference; its length is the item count and each adapter position
     * indexes it directly.
     */
    private MenuListModel[] mNav;
    /**
     * Null until setOnItemClickListener is called; while it is null, clicks on rows are dropped.
     */
    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public RecyclerViewAdapter(MenuListModel[] nav) {
        this.mNav = nav;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_menu_button, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, final int position) {
        holder.title.setText(mNav[position].getTitle());
        holder.icon.setImageResource(mNav[position].getIcoId());
        // Both cases are written, so a recycled holder drops the 0.3 alpha and clickable false it
        // got from an earlier disabled row.
        if (!mNav[position].getEnabled()) {
            holder.title.setAlpha(0.3f);
            holder.icon.setAlpha(0.3f);
            holder.clickable = false;
        } else {
            holder.title.setAlpha(1f);
            holder.icon.setAlpha(1f);
            holder.clickable = true;
        }
    }

    @Override
    public int getItemCount() {
        return mNav.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;
        /**
         * Set true in the constructor and set again by onBindViewHolder from the row's model;
         * onClick reads it to decide whether to forward the click.
         */
        Boolean clickable;


        public ViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mainText);
            icon = itemView.findViewById(R.id.ico);
            clickable = true;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // A click goes through only when a listener is set and the bound row is enabled;
            // otherwise it does nothing.
            if (mItemClickListener != null) {
                if (clickable)
                    mItemClickListener.onItemClick(v, this.getPosition());
            }
        }
    }
}
