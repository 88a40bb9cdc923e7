/*
 * Lets the user choose which shortcuts the control center shows, keeping a chosen list and an
 * available list side by side. On create it reads the saved choice, or the built-in default
 * actions, into mCurrentList. A background task then gathers launchable installed apps plus
 * built-in actions and sorts each entry into one of the two lists, keeping the chosen list in its
 * saved order. Tapping an entry posts a runnable on the main handler that moves it to the other
 * list, with the chosen list capped at eight. Dragging reorders the chosen list, and on pause the
 * chosen packages are saved and ControlCenterService is started with action ACTION_CONTROL_APP.
 */
package com.dornerio.centrolcenterios;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.customviews.CustomProgressDialog;
import com.dornerio.centrolcenterios.customviews.ItemActionListener;
import com.dornerio.centrolcenterios.customviews.ItemAddAdapter;
import com.dornerio.centrolcenterios.customviews.ItemRemoveAdapter;
import com.dornerio.centrolcenterios.customviews.OnStartDragListener;
import com.dornerio.centrolcenterios.customviews.SimpleItemTouchHelperCallback;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;
import com.dornerio.centrolcenterios.utils.Utils;
import com.dornerio.centrolcenterios.view.AppInfor;
import com.dornerio.centrolcenterios.view.AppInforSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomizeControls extends AppCompatActivity implements OnStartDragListener,
        ItemActionListener {
    private final String TAG = CustomizeControls.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private SharedPreferences mSharedPrefs;

    private TextView mBackButton;
    private RecyclerView mListAddView;
    private RecyclerView mListRemoveView;

    private ItemAddAdapter mItemAddAdapter;
    private ItemRemoveAdapter mItemRemoveAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Size of the chosen list at which further adds are refused with a toast; updateListWidgetItem
     * tests it with equality.
     */
    private static final int MAX_APPS_SETTING = 8;
    private ArrayList<AppInfor> mItemAddList;
    private ArrayList<AppInfor> mItemRemoveList;
    private ArrayList<AppInfor> mAppList;
    /**
     * Package keys of the built-in actions: the fallback choice when nothing is saved, and the
     * test isDefaultApp uses to put built-in entries at the front of a list.
     */
    private ArrayList<String> mDefaultActions;
    public CustomProgressDialog mCustomProgressDialog;

    /**
     * Chosen package names in saved order: membership decides which list a fetched entry lands in,
     * and the index decides its place in the chosen list.
     */
    private ArrayList<String> mCurrentList;
    /**
     * Set by the tap callbacks just before mRunnable is posted: true moves mAppInfor into the
     * chosen list, false moves it out.
     */
    private static boolean isAddMode;
    private Handler mHandler;
    /**
     * Entry from the latest tap, read by updateListWidgetItem when mRunnable runs; a later tap
     * overwrites it.
     */
    private AppInfor mAppInfor;
    public Runnable mRunnable;
    public Runnable mFavoriteListRunnable;

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    /**
     * Fields are built before onCreate, so adapters can wrap these list objects. A no-argument
     * Handler binds to the constructing thread's looper, so its posts run on that thread.
     */
    public CustomizeControls() {
        mItemAddList = new ArrayList<>();
        mItemRemoveList = new ArrayList<>();
        mAppList = new ArrayList<>();
        mDefaultActions = Utils.getActionDefault();
        mCurrentList = new ArrayList<>();
        mHandler = new Handler();
        mAppInfor = null;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                updateListWidgetItem();
            }
        };
        mFavoriteListRunnable = new FavoriteListRunnable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custimize_controls);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Application context feeds the adapters, toasts and package manager; mActivity is kept
        // for the dialog and the service intent.
        mContext = getApplicationContext();
        mActivity = this;
        mSharedPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        LinearLayout linearLayout = findViewById(R.id.linear_layout);
        // Relies on the layout declaring a LayoutTransition, since getLayoutTransition returns
        // null otherwise; enabling CHANGING also animates size changes as lists grow or shrink.
        LayoutTransition layoutTransitionAdd = linearLayout.getLayoutTransition();
        layoutTransitionAdd.enableTransitionType(LayoutTransition.CHANGING);
        mListRemoveView = findViewById(R.id.list_choose);
        mListAddView = findViewById(R.id.list_apps);
        mListRemoveView.setNestedScrollingEnabled(false);
        mListAddView.setNestedScrollingEnabled(false);

        LinearLayoutManager mAddRecyclerViewLayoutManager = new LinearLayoutManager(mContext);
        mAddRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager mRemoveRecyclerViewLayoutManager = new LinearLayoutManager(mContext);
        mRemoveRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListAddView.setLayoutManager(mAddRecyclerViewLayoutManager);
        mListAddView.setHasFixedSize(true);
        mListRemoveView.setLayoutManager(mRemoveRecyclerViewLayoutManager);
        mListRemoveView.setHasFixedSize(true);
        mItemAddAdapter  = new ItemAddAdapter(mContext, mActivity, mItemAddList);
        mListAddView.setAdapter(mItemAddAdapter);

        mItemRemoveAdapter = new ItemRemoveAdapter(mContext, mActivity, mItemRemoveList);
        mListRemoveView.setAdapter(mItemRemoveAdapter);
        // Only the chosen list gets the touch helper, so only it can be dragged to reorder; the
        // callback acts on mItemRemoveAdapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mItemRemoveAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mListRemoveView);

        mCustomProgressDialog = new CustomProgressDialog(mActivity);
        // mCurrentList is filled synchronously here, before the task starts, so it is ready when
        // onPostExecute splits the entries by it.
        getCurrentFavoriteList();
        FavoriteAsyncTask mTask = new FavoriteAsyncTask();
        mTask.execute();
    }

    /**
     * The saved value is package names joined with the separator string. Example: a saved value of
     * two names joined by the separator splits into a two-entry list in that order. An empty saved
     * value uses the defaults, joined and split again into a fresh list; any exception makes
     * mCurrentList the default list object itself.
     */
    public void getCurrentFavoriteList() {
        try {
            String jsonString = PreferencesUtils.getSharedPrefFavoriteActionChoose(mSharedPrefs);
            String[] arrayString;
            if ("".equals(jsonString)) {
                arrayString = TextUtils.split(TextUtils.join("‚‗‚", mDefaultActions), "‚‗‚");
            } else {
                arrayString = TextUtils.split(jsonString, "‚‗‚");
            }
            // If the defaults are empty, the join gives an empty string and the split an empty
            // array, so mCurrentList keeps its earlier value.
            if (arrayString != null && arrayString.length > 0) {
                mCurrentList = new ArrayList<>(Arrays.asList(arrayString));
            }
        } catch (Exception e) {
            mCurrentList = mDefaultActions;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Lists only packages that have a launch intent, sorted
     * with AppInforSort, then appends the built-in actions after them. Returns null if anything
     * throws, after posting the not-found toast to the UI thread.
     */
    public ArrayList<AppInfor> fetchAllPackages() {
        ArrayList<AppInfor> appInfors = null;

        try {
            // Cleared first so a second run does not duplicate entries in the shared list.
            mAppList.clear();
            final PackageManager pm = mContext.getPackageManager();
            List<PackageInfo> packageInfors = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfors) {
                // Only packages with a launch intent become entries, so services and libraries
                // without a launcher activity are left out.
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null &&
                        !pm.getLaunchIntentForPackage(packageInfo.packageName).toString().isEmpty()) {
                    AppInfor appInfo = new AppInfor(0, packageInfo.packageName,
                            packageInfo.applicationInfo.loadLabel(pm).toString(),
                            Utils.createDrawableAction(mContext, packageInfo.packageName));
                    mAppList.add(appInfo);
                }
            }
            // Only installed apps are sorted; the built-in actions are appended afterwards and so
            // always follow them.
            Collections.sort(mAppList, new AppInforSort(mContext));

            appInfors = getCurrentApps();
            for (AppInfor appInfor : appInfors) {
                mAppList.add(appInfor);
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_LONG).show();
                }
            });
            // The null reaches onPostExecute, whose catch leaves both lists empty.
            return null;
        }
        // Returns the field itself, so the task's result and mAppList are the same list.
        return mAppList;
    }

    /**
     * Each entry is inserted at index 0, so the result is the reverse of insertion order: camera,
     * calculator, clock, flashlight, then record and screenshot. That gives six entries from
     * Lollipop on and four below it.
     */
    public ArrayList<AppInfor> getCurrentApps() {
        ArrayList<AppInfor> appInfors = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppInfor defaultActionScreenshot = new AppInfor(0, "control_screenshot",
                    getString(R.string.screenshot), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_screenshot));
            appInfors.add(0, defaultActionScreenshot);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppInfor defaultActionRecord = new AppInfor(0, "control_record",
                    getString(R.string.record_setup), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_record));
            appInfors.add(0, defaultActionRecord);
        }
        AppInfor defaultActionFlashLight = new AppInfor(0, "control_flashlight",
                getString(R.string.flash_light), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_flash));
        appInfors.add(0, defaultActionFlashLight);
        AppInfor defaultActionClock = new AppInfor(0, "control_clock",
                getString(R.string.clock), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_clock));
        appInfors.add(0, defaultActionClock);
        AppInfor defaultActionCalculator = new AppInfor(0, "control_calculator",
                getString(R.string.calculator), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_calculator));
        appInfors.add(0, defaultActionCalculator);
        AppInfor defaultActionCamera = new AppInfor(0, "control_camera",
                getString(R.string.camera), Utils.createDrawableActionWithResourceId(mContext, R.drawable.ic_camera));
        appInfors.add(0, defaultActionCamera);

        return appInfors;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the chosen list's adapter when a drag begins, handing the holder to the same
        // helper attached in onCreate.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Moves mAppInfor between the lists. In remove mode it goes to the available list; in add mode
     * it goes to the chosen list unless that list already holds exactly MAX_APPS_SETTING entries.
     * Built-in entries go to the front, installed apps to the end. Example: with 7 chosen, tapping
     * camera inserts it at position 0 and the list becomes 8; a further tap only shows the toast
     * and nothing moves.
     */
    public void updateListWidgetItem() {
        if (!isAddMode) {
            if (isDefaultApp(mAppInfor)) {
                mItemAddList.add(0, mAppInfor);
            } else {
                mItemAddList.add(mAppInfor);
            }
            // ArrayList.remove(Object) drops the first entry equal to mAppInfor.
            mItemRemoveList.remove(mAppInfor);
        } else {
            if (mItemRemoveList.size() == MAX_APPS_SETTING) {
                Toast.makeText(mContext,
                        getString(R.string.customize_control_center_message), Toast.LENGTH_LONG).show();
                return;
            }
            if (isDefaultApp(mAppInfor)) {
                mItemRemoveList.add(0, mAppInfor);
            } else {
                mItemRemoveList.add(mAppInfor);
            }
            mItemAddList.remove(mAppInfor);
        }
        // Both adapters are refreshed because each move changes both lists.
        mItemRemoveAdapter.notifyDataSetChanged();
        mItemAddAdapter.notifyDataSetChanged();
    }

    /**
     * True when the entry's package key is one of the built-in actions; a null entry would throw
     * here.
     */
    public boolean isDefaultApp(AppInfor appInfor) {
        if (mDefaultActions.contains(appInfor.mPackage)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAddActionListener(AppInfor appInfor) {
        isAddMode = true;
        mAppInfor = appInfor;
        // Dropping any pending run before posting means a quick second tap replaces the first, and
        // only the entry in mAppInfor at run time is moved.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    public void onRemoveActionListener(AppInfor appInfor) {
        isAddMode = false;
        mAppInfor = appInfor;
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    public class FavoriteAsyncTask extends AsyncTask<Void, Void, ArrayList<AppInfor>> {
        @Override
        protected ArrayList<AppInfor> doInBackground(Void... params) {
            return fetchAllPackages();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfor> appInfors) {
            super.onPostExecute(appInfors);
            // Splits every fetched entry by whether its package is in mCurrentList. The add list
            // follows the order of appInfors, so built-in actions come after installed apps; the
            // chosen list is then put back in its saved order.
            mItemAddList.clear();
            mItemRemoveList.clear();
            try {
                for (AppInfor appInfor : appInfors) {
                    String currentPackage = appInfor.mPackage;
                    if (mCurrentList.contains(currentPackage)) {
                        mItemRemoveList.add(appInfor);
                    } else {
                        mItemAddList.add(appInfor);
                    }
                }
                Collections.sort(mItemRemoveList, new Comparator<AppInfor>() {
                    @Override
                    public int compare(AppInfor first, AppInfor second) {
                        // Orders by position in the saved list. Example: with mCurrentList holding
                        // clock then camera, clock gets index 0 and camera index 1, so clock sorts
                        // first. Every entry here passed the contains test, so no index is -1.
                        return mCurrentList.indexOf(first.mPackage) - mCurrentList.indexOf(second.mPackage);
                    }
                });
            } catch (Exception e) {
                // Apart from the null case, a failure shows every fetched entry as available and
                // none as chosen.
                mItemRemoveList.clear();
                mItemAddList.clear();
                // A failed fetch gives null and leaves both lists empty
                if (appInfors != null) {
                    mItemAddList.addAll(appInfors);
                }
            }
            mItemRemoveAdapter.notifyDataSetChanged();
            mItemAddAdapter.notifyDataSetChanged();
            // Dismissed only after both adapters are refreshed, so the user sees the finished
            // lists.
            mCustomProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the lists cannot be used before they are loaded.
            mCustomProgressDialog.setCancelable(false);
            mCustomProgressDialog.show();
        }
    }

    /**
     * Saves the chosen list in its shown order, including drag moves, using the separator that
     * getCurrentFavoriteList splits on. An empty chosen list saves an empty string, which the next
     * load reads as the default actions. Any exception is swallowed, so a failed save or service
     * start is silent.
     */
    public class FavoriteListRunnable implements Runnable {
        @Override
        public void run() {
            try {
                ArrayList<String> packageList = new ArrayList<>();
                for (AppInfor appInfor : mItemRemoveList) {
                    packageList.add(appInfor.mPackage);
                }
                String[] arrayPackage = packageList.toArray(new String[packageList.size()]);
                PreferencesUtils.setSharedPrefFavoriteActionChoose(mSharedPrefs,
                        TextUtils.join("‚‗‚", arrayPackage));
                Intent intent = new Intent(mActivity, ControlCenterService.class);
                intent.setAction("ACTION_CONTROL_APP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loading task may still be running; its later dismiss is then a no-op instead of
        // acting on a dialog whose window is gone.
        mCustomProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted rather than run directly, so the save runs on the main thread after onPause
        // returns; removing first keeps only one pending save across quick pauses.
        mHandler.removeCallbacks(mFavoriteListRunnable);
        mHandler.post(mFavoriteListRunnable);
    }
}
