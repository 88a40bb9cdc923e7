/*
 * A custom settings row for a preferences screen: it inflates the settings_item layout into itself
 * and fills the icon, label and divider from attributes set in XML. A row declared with no
 * attributes keeps the layout's defaults. Every row is made clickable and focusable and given a
 * press-state background, so it can serve as a tappable entry that a parent view listens to.
 */
package com.dornerio.centrolcenterios.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.customviews.TextViewCustomFont;

public class SettingsItem extends ConstraintLayout {
    public SettingsItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SettingsItem);
            // With no icon attribute the launcher icon is used.
            int drawable = attributes.getResourceId(R.styleable.SettingsItem_itemIcon, R.mipmap.ic_launcher);
            // A resource id of 0 never names a valid resource, so in that case the icon keeps
            // whatever the inflated layout already shows.
            if(drawable > 0) {
                ((AppCompatImageView)findViewById(R.id.settings_icon)).setImageResource(drawable);
            }
            String text = attributes.getString(R.styleable.SettingsItem_itemText);
            if (text != null) {
                ((TextViewCustomFont)findViewById(R.id.settings_text)).setText(text);
            }

            // Hiding uses GONE rather than INVISIBLE, so the divider also gives up its space,
            // which suits the last row of a group.
            if(attributes.getBoolean(R.styleable.SettingsItem_hideDivider, false)) {
                findViewById(R.id.divider_line).setVisibility(GONE);
            }
            // Recycling returns the TypedArray to the framework, so every attribute read must
            // happen before this line.
            attributes.recycle();
        }
        // These run even when no attributes were given, so each row reacts to taps and shows its
        // pressed state.
        setClickable(true);
        setFocusable(true);
        this.setBackgroundResource(R.drawable.item_press_state);
    }
}
