package com.dornerio.centrolcenterios.customviews;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's reorder handle is touched, so the drag can start.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
