/*
 * A RecyclerView adapter listing apps that can be added. Each row shows a name and icon and has an
 * add button that passes the row's AppInfor to the hosting activity. The activity must implement
 * both OnStartDragListener and ItemActionListener, because the constructor casts it to each. The
 * adapter keeps the caller's list by reference, so onItemMove reorders that same list and also
 * swaps the moved items' ids.
 */
package com.dornerio.centrolcenterios.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.view.AppInfor;

import java.util.ArrayList;
import java.util.Collections;

public class ItemAddAdapter extends RecyclerView.Adapter<ItemAddAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    private ArrayList<AppInfor> mItems = new ArrayList<>();
    private Context mContext;
    private OnStartDragListener mDragStartListener;
    private ItemActionListener mItemActionListener;

    public ItemAddAdapter(Context context, Activity activity, ArrayList<AppInfor> arrayList) {
        this.mContext = context;
        // Throws ClassCastException if the activity lacks either listener interface.
        mDragStartListener = (OnStartDragListener) activity;
        mItemActionListener = (ItemActionListener) activity;
        // The caller's list itself is kept, so reorders here are visible to the caller.
        mItems = arrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent passed, the row's root layout parameters are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_adapter, null, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        final AppInfor model = mItems.get(position);
        holder.itemName.setText(model.mAppName);
        holder.appIcon.setImageDrawable(model.mIcon);
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the model captured when this row was bound.
                mItemActionListener.onAddActionListener(model);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public RelativeLayout container;
        public TextViewCustomFont itemName;
        public AppCompatImageView addIcon;
        public ImageView appIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            itemName = itemView.findViewById(R.id.tvItemName);
            // In this layout the add button carries the id remove_icon.
            addIcon = itemView.findViewById(R.id.remove_icon);
            appIcon = itemView.findViewById(R.id.icon_app);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Zero is fully transparent, removing the selection highlight.
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: moving 1 to 2 with ids 5 at position 1 and 7 at position 2 swaps the items,
        // then swapItemModel swaps their ids, so position 1 still holds id 5 and position 2 id 7.
        Collections.swap(mItems, fromPosition, toPosition);
        swapItemModel(mItems.get(fromPosition), mItems.get(toPosition));
        notifyItemMoved(fromPosition, toPosition);

        // Reports the move as performed.
        return true;
    }

    public void swapItemModel(AppInfor prev, AppInfor current) {
        int temp = prev.mId;
        prev.mId = current.mId;
        current.mId = temp;
    }

    /**
     * Swipe-dismiss has no effect in this adapter.
     */
    @Override
    public void onItemDismiss(int position) {
    }

}
