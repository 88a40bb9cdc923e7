package com.dornerio.centrolcenterios.customviews;

import com.dornerio.centrolcenterios.view.AppInfor;

/**
 * Told when an entry is added to or removed from the chosen list.
 */
public interface ItemActionListener {
    void onAddActionListener(AppInfor appInfor);

    void onRemoveActionListener(AppInfor appInfor);
}
