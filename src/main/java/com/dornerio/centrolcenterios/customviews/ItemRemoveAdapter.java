/*
 * A RecyclerView adapter for apps already chosen. Each row shows a name and icon and has a remove
 * button and a reorder handle. The remove button and swipe-dismiss both pass the row's AppInfor to
 * the activity's onRemoveActionListener. Pressing the handle asks the activity to start a drag at
 * once. The activity must implement both OnStartDragListener and ItemActionListener, and the list
 * is held by reference, so moves reorder the caller's list.
 */
package com.dornerio.centrolcenterios.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.view.AppInfor;

import java.util.ArrayList;
import java.util.Collections;

public class ItemRemoveAdapter extends RecyclerView.Adapter<ItemRemoveAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter{

    private ArrayList<AppInfor> mItems = new ArrayList<>();
    private Context mContext;

    private Activity mActiviy;
    private OnStartDragListener mDragStartListener;
    private ItemActionListener mItemActionListener;

    public ItemRemoveAdapter(Context context, Activity activity, ArrayList<AppInfor> arrayList) {
        mContext = context;
        mActiviy = activity;
        // Both casts throw ClassCastException if the activity lacks the interface.
        mDragStartListener = (OnStartDragListener) mActiviy;
        mItemActionListener = (ItemActionListener) mActiviy;
        mItems = arrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent passed, the row's root layout parameters are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_delete_adapter, null, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        final AppInfor model = mItems.get(position);
        holder.itemName.setText(model.mAppName);
        holder.appIcon.setImageDrawable(model.mIcon);
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the model captured when this row was bound.
                mItemActionListener.onRemoveActionListener(model);
            }
        });
        // Touching the handle starts a drag on finger down, without waiting for a long press.
        holder.editIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getActionMasked strips the pointer-index bits, so only the action type is
                // compared.
                if (MotionEventCompat.getActionMasked(motionEvent) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed by this listener.
                return false;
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
        public AppCompatImageView removeIcon;
        public ImageView appIcon;
        public AppCompatImageView editIcon;

        public ItemViewHolder(View itemView) {

            super(itemView);
            container = itemView.findViewById(R.id.container);
            itemName = itemView.findViewById(R.id.tvItemName);
            removeIcon = itemView.findViewById(R.id.remove_icon);
            appIcon = itemView.findViewById(R.id.icon_app);
            editIcon = itemView.findViewById(R.id.ivReorder);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        Log.d("TAG", "devlog >> remove action");
        // The items are swapped without touching mId, so each id moves with its item.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return false;
    }

    /**
     * Exchanges only the mId values; for ids 5 and 7, prev ends with 7 and current with 5.
     */
    public void swapItemModel(AppInfor prev, AppInfor current) {
        int temp = prev.mId;
        prev.mId = current.mId;
        current.mId = temp;

    }

    @Override
    public void onItemDismiss(int position) {

        Log.d("TAG", "devlog >> onItemDismiss action");
        // The item is not removed from mItems here; the listener receives it.
        mItemActionListener.onRemoveActionListener(mItems.get(position));
    }
}
