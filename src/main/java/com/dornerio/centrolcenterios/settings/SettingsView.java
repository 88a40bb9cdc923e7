/*
 * A settings screen embedded in MainActivity: construction calls init, which loads the
 * content_main layout, restores three switches from the private "MyPref" preferences and attaches
 * listeners. Each switch change is saved through PreferencesUtils and passed to
 * ControlCenterService, either as an action intent or through the activity's start and stop
 * methods. Taps on the rows all reach the single onClick, which picks by view id between opening
 * app activities, a background picker dialog, another app, a store page or a share chooser. After
 * every click a slide transition is applied to the activity.
 */
package com.dornerio.centrolcenterios.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.CustomizeControls;
import com.dornerio.centrolcenterios.HandleSettingsActivity;
import com.dornerio.centrolcenterios.MainActivity;
import com.dornerio.centrolcenterios.MusicPlayerSettings;
import com.dornerio.centrolcenterios.R;
import com.dornerio.centrolcenterios.ProjectionActivity;
import com.dornerio.centrolcenterios.service.ControlCenterService;
import com.dornerio.centrolcenterios.utils.PreferencesUtils;
import com.suke.widget.SwitchButton;

public class SettingsView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Rows found in content_main; onClick tells them apart by view id, not by field, so two fields
     * bound to the same id act as one row.
     */
    private SettingsItem mMusicItem, mRecorderItem, mAssistiveTouch, mLauncherApp, mCustomControls, mVideoEditor,
            mSettingWallPaperItem, mSettingChangeSize, mSettingChangePosition, mSettingChangeColor, mLayoutUpdate,
            mLayoutRate, mLayoutShare, mLayoutDownload;
    /**
     * Toggles restored from the preferences when the view is built and written back whenever they
     * change.
     */
    private SwitchButton mSwitchEnable, mSwitchNotification, mSwitchVibrate;
    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * The same object as mContext, cast so that its service start/stop and transition methods can
     * be called.
     */
    private MainActivity mActivity;
    private Dialog mDialog;
    private SharedPreferences mSharedPrefs;


    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        // The cast throws ClassCastException in any other context, so this view can only be
        // inflated inside MainActivity.
        mActivity = (MainActivity) context;
        initAdmobSetting();
        mPackageManager = context.getPackageManager();
        mSharedPrefs = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With attachToRoot true the layout's children are added to this view and the returned
        // root is this view, so lookups through mRootView and findViewById search the same tree.
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.content_main, this, true);

        mVideoEditor = mRootView.findViewById(R.id.launcher);
        mRecorderItem = mRootView.findViewById(R.id.record);
        mMusicItem = mRootView.findViewById(R.id.music);
        mAssistiveTouch = mRootView.findViewById(R.id.assistive_touch);
        mLauncherApp = mRootView.findViewById(R.id.launcher);
        mCustomControls = mRootView.findViewById(R.id.custom_control);
        mSettingWallPaperItem = mRootView.findViewById(R.id.wallpaper);
        mSettingChangeSize = mRootView.findViewById(R.id.size);
        mSettingChangeColor = mRootView.findViewById(R.id.color);
        mSettingChangePosition = mRootView.findViewById(R.id.position);

        mSwitchEnable = findViewById(R.id.switchEnable);
        mSwitchNotification = findViewById(R.id.switch_notification);
        mSwitchVibrate = findViewById(R.id.switch_vibration);

        // Checked states are restored before any listener is attached, so restoring them fires no
        // callbacks and sends nothing to the service.
        mSwitchEnable.setChecked(PreferencesUtils.getSharedPrefAppEnable(mSharedPrefs));
        mSwitchNotification.setChecked(PreferencesUtils.getSharedPrefNotification(mSharedPrefs));
        mSwitchVibrate.setChecked(PreferencesUtils.getSharedPrefVibrate(mSharedPrefs));

        mSwitchNotification.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The preference is written before the intent is sent, so the new value is already
                // stored when the service receives the action.
                PreferencesUtils.setSharedPrefNotification(mSharedPrefs, isChecked);
                Intent intent = new Intent(mActivity, ControlCenterService.class);
                intent.setAction("ACTION_SETTING_NOTIFICATION");
                // From API 26 the service is started with startForegroundService; below that a
                // plain startService is used.
                if (Build.VERSION.SDK_INT >= 26) {
                    mActivity.startForegroundService(intent);
                } else {
                    mActivity.startService(intent);
                }
            }
        });

        mSwitchVibrate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PreferencesUtils.setSharedPrefVibrate(mSharedPrefs, isChecked);
                Intent intent = new Intent(mActivity, ControlCenterService.class);
                intent.setAction("ACTION_SETTING_VIBRATE");
                if (Build.VERSION.SDK_INT >= 26) {
                    mActivity.startForegroundService(intent);
                } else {
                    mActivity.startService(intent);
                }
            }
        });

        // The service is started or stopped through the activity first, and the enabled flag is
        // saved afterwards.
        mSwitchEnable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (mSwitchEnable.isChecked()) {
                    mActivity.startControlCenterService();
                } else {
                    mActivity.stopControlCenterService();
                }
                PreferencesUtils.setSharedPrefAppEnable(mSharedPrefs, isChecked);
            }
        });

        mRecorderItem = mRootView.findViewById(R.id.record);
        mMusicItem = mRootView.findViewById(R.id.music);
        mLayoutRate = mRootView.findViewById(R.id.rate);
        mLayoutShare = mRootView.findViewById(R.id.share_action);
        mLayoutDownload = mRootView.findViewById(R.id.download);
        mLayoutUpdate = mRootView.findViewById(R.id.update);
        mAssistiveTouch.setOnClickListener(this);
        mLauncherApp.setOnClickListener(this);
        mRecorderItem.setOnClickListener(this);
        mMusicItem.setOnClickListener(this);
        mCustomControls.setOnClickListener(this);
        mSettingWallPaperItem.setOnClickListener(this);
        mSettingChangeSize.setOnClickListener(this);
        mSettingChangeColor.setOnClickListener(this);
        mSettingChangePosition.setOnClickListener(this);
        mLayoutUpdate.setOnClickListener(this);
        mLayoutRate.setOnClickListener(this);
        mLayoutShare.setOnClickListener(this);
        mLayoutDownload.setOnClickListener(this);
        mVideoEditor.setOnClickListener(this);
    }


    /**
     * Returns true only when the package manager resolves the name; a lookup failure for an
     * unknown package is caught and yields false.
     */
    public boolean isInstalledPackage(String packageName) {
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(packageName, 0);
            return mPackageInfo.packageName.equals(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens another app through its launcher entry; any exception from getting or starting the
     * intent becomes a "not found" toast instead of a crash.
     */
    public void startActivityPackage(String packageName) {
        try {
            Intent mIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            if (mIntent != null) {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so rows sharing an id, or listed in stacked cases, run the same
        // branch.
        switch (v.getId()) {
            case R.id.custom_control:
                Intent customControl = new Intent(mContext, CustomizeControls.class);
                mContext.startActivity(customControl);
                showInterstitialAd();
                break;
            case R.id.wallpaper:
                String[] backgroundListEntryItem = getResources().getStringArray(R.array.backgroundListEntry);
                // From Lollipop the blur-variant labels are shown; below it the plain list is
                // reused, and in both cases the stored value is a position in the list shown.
                String[] backgroundListEntryBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? getResources().getStringArray(R.array.backgroundListEntryBlur) : backgroundListEntryItem;
                // The saved index preselects a row; for example a stored 2 checks the third entry.
                backgroundItem = PreferencesUtils.getSharedPrefBackground(mSharedPrefs);

                AlertDialog.Builder changeBackgroundPos = new AlertDialog.Builder(mActivity);
                changeBackgroundPos.setIcon(R.drawable.ic_image);
                changeBackgroundPos.setTitle(mContext.getString(R.string.background));
                changeBackgroundPos.setSingleChoiceItems(
                        backgroundListEntryBlur,
                        backgroundItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // `which` is the position of the tapped row; it is saved, the
                                // service is told, and the dialog closes at once, so a single tap
                                // both chooses and confirms.
                                backgroundItem = which;
                                PreferencesUtils.setSharedPrefBackground(mSharedPrefs, backgroundItem);

                                Intent mIntent = new Intent(mActivity, ControlCenterService.class);
                                mIntent.setAction("ACTION_WALLPAPER_APP");
                                if (Build.VERSION.SDK_INT >= 26) {
                                    mActivity.startForegroundService(mIntent);
                                } else {
                                    mActivity.startService(mIntent);
                                }
                                dialog.dismiss();
                                showInterstitialAd();
                            }
                        }
                );
                AlertDialog alertPos = changeBackgroundPos.create();
                alertPos.show();
                break;
            // Position, color and size all open the same settings activity.
            case R.id.position:
            case R.id.color:
            case R.id.size:
                Intent settings = new Intent(mContext, HandleSettingsActivity.class);
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settings);
                showInterstitialAd();
                break;
            case R.id.music:
                Intent launchSettings = new Intent(mContext, MusicPlayerSettings.class);
                launchSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launchSettings);
                showInterstitialAd();
                break;
            case R.id.record:
                Intent record = new Intent(mContext, ProjectionActivity.class);
                record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(record);
                showInterstitialAd();
                break;
            case R.id.assistive_touch:
            case R.id.launcher:
                // When the package is installed, its named activity is opened with two extras; if
                // that explicit start throws, the package's own launch intent is tried; when it is
                // not installed, its store page opens instead.
                if (isInstalledPackage(mContext.getString(R.string.launcher_package))) {
                    try {
                        Intent launcher = new Intent();
                        launcher.setComponent(new ComponentName(
                                mContext.getString(R.string.launcher_package),
                                mContext.getString(R.string.launcher_package_activity)));
                        launcher.putExtra("hideLayoutIntro", true);
                        launcher.putExtra("not_show_rating_dialog", true);
                        mContext.startActivity(launcher);
                    } catch (Exception e) {
                        startActivityPackage(mContext.getString(R.string.launcher_package));
                    }
                } else {
                    downloadApp(mContext.getString(R.string.launcher_package));
                }
                break;
            case R.id.share_action:
                shareApp();
                break;
            case R.id.update:
            case R.id.rate:
                rateApp();
                break;
            case R.id.download:
                moreApp();
                break;
        }
        // Runs after every branch, including share, rate and the dialog, and sets the animation
        // for the activity transition just requested.
        mActivity.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
    }

    /**
     * Builds a view intent for the given URL. NO_HISTORY keeps the opened page out of the back
     * stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task from Lollipop; older
     * versions use CLEAR_WHEN_TASK_RESET instead.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url)));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Opens the store details page for the given package; only ActivityNotFoundException is
     * caught, shown as a toast.
     */
    private void downloadApp(String packageName){
        try {
            Intent mIntent = rateIntentForUrl("https://play.google.com/store/apps/details?id=" + packageName);
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as downloadApp, but for this app's own package name.
     */
    private void rateApp(){
        try {
            Intent mIntent = rateIntentForUrl("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The shared text is the share_app_title string followed directly by this app's store link and
     * two newlines; the chooser lets the user pick the target app.
     */
    private void shareApp(){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
            String shareMessage= mContext.getString(R.string.share_app_title);
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() +"\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.choose_app)));
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries the market scheme first; if starting it throws, the same developer page is opened by
     * its web address, and that second start has no catch of its own.
     */
    private void moreApp(){
        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + mContext.getString(R.string.team_id)));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + mContext.getString(R.string.team_id)));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        }
    }

    private void initAdmobSetting() {

    }

    /**
     * Index of the chosen background, shared by onClick and the dialog callback; it is reloaded
     * from the preferences each time the dialog opens.
     */
    private int backgroundItem = 0;

    public void showInterstitialAd() {
    }

}
