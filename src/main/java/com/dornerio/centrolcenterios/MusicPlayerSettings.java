/*
 * Lets the user choose which installed app gets media-button events. onCreate starts an AsyncTask
 * that lists every broadcast receiver for ACTION_MEDIA_BUTTON off the main thread and sorts the
 * list. On completion the list goes into a RecyclerView adapter along with the previously chosen
 * package. Tapping a row stores that app's receiver class, package and label as a JSON string
 * under "music_player" in "MyPref".
 */
package com.dornerio.centrolcenterios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.customviews.AdapterCustomView;
import com.dornerio.centrolcenterios.customviews.CustomProgressDialog;
import com.dornerio.centrolcenterios.view.AppInfor;
import com.dornerio.centrolcenterios.view.AppInforSort;
import com.dornerio.centrolcenterios.view.ErrorRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerSettings extends AppCompatActivity implements AdapterCustomView.OnClickItemViewListener {
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private AdapterCustomView mAdapterCustomView;
    /**
     * Filled by getMusicAppList and handed to the adapter as the same list, so a clicked position
     * indexes the entry that row shows.
     */
    private ArrayList<AppInfor> mListData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_application_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mContext = this.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences("MyPref", MODE_PRIVATE);
        mRecyclerView = findViewById(R.id.list_player);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        new GetListMusicAppAsyncTask(null).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Runs the receiver query on a background thread and builds the adapter back on the main
     * thread; a null list leaves the view empty, and exceptions while building the adapter are
     * ignored.
     */
    public class GetListMusicAppAsyncTask extends AsyncTask<Void, Void, ArrayList<AppInfor>> {
        public CustomProgressDialog progressDialog;

        public GetListMusicAppAsyncTask(AppInforSort sort) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppInfor> doInBackground(Void... params) {
            return getMusicAppList();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfor> listData) {
            super.onPostExecute(listData);
            if (listData != null) {
                try {
                    String musicApp = getSelectedMusicApp(listData);
                    mAdapterCustomView = new AdapterCustomView(mContext, listData, musicApp);
                    if (mRecyclerView != null) {
                        mRecyclerView.setAdapter(mAdapterCustomView);
                        mAdapterCustomView.setOnClickListener(MusicPlayerSettings.this);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Each receiver becomes one AppInfor holding its label, package and receiver class name, so a
     * package that declares several receivers appears once per receiver. On any failure an
     * ErrorRunnable is posted to the UI thread and an empty list is returned.
     */
    public ArrayList<AppInfor> getMusicAppList() {
        try {
            mListData.clear();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            List<ResolveInfo> appList = mContext.getPackageManager().queryBroadcastReceivers(intent, 0);
            int len = appList.size();
            for (int i = 0; i < len; i++) {
                ResolveInfo item = appList.get(i);
                AppInfor appInfo = new AppInfor();
                appInfo.mAppName = item.loadLabel(mContext.getPackageManager()).toString();
                appInfo.mPackage = item.activityInfo.packageName;
                appInfo.mApp = item.activityInfo.name;
                mListData.add(appInfo);
            }
            Collections.sort(mListData, new AppInforSort(mContext));
            return mListData;
        } catch (Exception exception) {
            runOnUiThread(new ErrorRunnable(mContext));
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored "pkg" only if that package is still in the list; a missing, unparsable or
     * no longer listed choice gives an empty string.
     */
    public String getSelectedMusicApp(ArrayList<AppInfor> appList) {
        String selectedPlayerApp = mSharedPreferences.getString("music_player", "");
        if (!"".equals(selectedPlayerApp)) {
            try {
                JSONObject appInfoJson = new JSONObject(selectedPlayerApp);
                String pckPlayer = appInfoJson.getString("pkg");
                for (int i = 0; i < appList.size(); i++) {
                    AppInfor item = appList.get(i);
                    if (item.mPackage.equals(pckPlayer)) {
                        return item.mPackage;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Builds the JSON for the tapped row and saves it after refreshing the adapter; a position
     * that does not index the list returns without saving.
     */
    @Override
    public void onClickListener(int position, View view) {
        JSONObject appInfoJson = new JSONObject();
        try {
            AppInfor appInfor = mListData.get(position);
            appInfoJson.put("app", appInfor.mApp);
            appInfoJson.put("pkg", appInfor.mPackage);
            appInfoJson.put("name", appInfor.mAppName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            return;
        }
        mAdapterCustomView.notifyDataSetChanged();
        mSharedPreferences.edit().putString("music_player", appInfoJson.toString()).apply();
    }
}
