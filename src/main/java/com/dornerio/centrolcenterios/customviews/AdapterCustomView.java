/*
 * A RecyclerView adapter that lists apps as rows, each with an icon, a name and a single-choice
 * radio button, and tracks the chosen package name in mSelected. A tap on a row or on its radio
 * stores that row's package as selected and passes the position and view to the registered
 * listener. The adapter calls no notify method itself, so radios change only when rows are bound
 * again. Icons come from the package manager, with a bundled drawable used when the package is not
 * installed.
 */
package com.dornerio.centrolcenterios.customviews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.view.AppInfor;

import java.util.ArrayList;

public class AdapterCustomView extends RecyclerView.Adapter<AdapterCustomView.AdapterHolder> {
    private Context mContext;
    private ArrayList<AppInfor> mData;
    private OnClickItemViewListener mOnClickListener;
    /**
     * Package name of the selected app. The constructor replaces it with defaultApp, and binding
     * compares it with equals against each row's package.
     */
    private String mSelected = "";

    public interface OnClickItemViewListener {
        void onClickListener(int position, View view);
    }

    public class AdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mAppName;
        public ImageView mIcon;
        public RadioButton mSelectBox;

        public AdapterHolder(View view) {
            super(view);
            this.mIcon = view.findViewById(R.id.imageView);
            this.mAppName = view.findViewById(R.id.text);
            this.mSelectBox = view.findViewById(R.id.radio);
            view.setOnClickListener(this);
            // The row and its radio share one handler, so a tap on either selects the row.
            this.mSelectBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnClickListener must be called before any tap arrives, because the listener is
            // used here without a null check.
            AdapterCustomView.this.mSelected = AdapterCustomView.this.mData.get(getPosition()).mPackage;
            AdapterCustomView.this.mOnClickListener.onClickListener(getPosition(), v);
        }

        public void getAppSelected(AppInfor appInfor, int position) {
            // Every row whose package equals mSelected is shown checked, and all other rows are
            // unchecked.
            this.mSelectBox.setChecked(AdapterCustomView.this.mSelected.equals(appInfor.mPackage));
            this.mAppName.setText(appInfor.mAppName);
            Drawable icon;
            try {
                icon = AdapterCustomView.this.mContext.getPackageManager().getApplicationIcon(appInfor.mPackage);
            } catch (PackageManager.NameNotFoundException e) {
                // Used when the package manager reports the package as not installed.
                icon = AdapterCustomView.this.mContext.getResources().getDrawable(R.drawable.action_none_round);
            }
            if (icon != null) {
                this.mIcon.setImageDrawable(icon);
            }
        }
    }

    public AdapterCustomView(Context context, ArrayList<AppInfor> data, String defaultApp) {
        this.mContext = context;
        this.mData = data;
        this.mSelected = defaultApp;
    }

    public void setOnClickListener(OnClickItemViewListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public AdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        return new AdapterHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_single_check, parent, false));
    }

    @Override
    public void onBindViewHolder(AdapterHolder holder, int position) {
        holder.getAppSelected(this.mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }
}
