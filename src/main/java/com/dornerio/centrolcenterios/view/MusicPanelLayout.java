/*
 * Builds the panel's music row and routes its three buttons to media key codes, loading the chosen
 * player from the "MyPref" preferences while it is being built. chooseMusicPlayerApps can be
 * called again later to reload the player after that preference changes. Each press sends a down
 * event and then an up event. With a player saved they go as broadcasts aimed at its receiver
 * component; with none they go through the AudioManager. mPackage being null is what selects the
 * AudioManager route.
 */
package com.dornerio.centrolcenterios.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dornerio.centrolcenterios.R;

import org.json.JSONObject;

/**
 * Music controls of the panel. They send the media keys to the player saved under "music_player"
 * (JSON with app, pkg and name) as ACTION_MEDIA_BUTTON broadcasts, or through the AudioManager to
 * whatever plays when no player is saved.
 */
public class MusicPanelLayout extends ConstraintLayout implements View.OnClickListener {

    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private ControlCenterInteface mControlCenterInteface;
    private TextView mMusicName;
    private String mPackage;
    private String mApp;

    public MusicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The same "MyPref" file the service and settings screens read in the tests.
        mSharedPrefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        LayoutInflater.from(context).inflate(R.layout.music_panel_layout, this, true);
        mMusicName = findViewById(R.id.music_name);
        findViewById(R.id.music_previous).setOnClickListener(this);
        findViewById(R.id.music_play).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
        // Must follow the findViewById for mMusicName, since this sets that view's text.
        chooseMusicPlayerApps();
    }

    public void setControlCenterListener(ControlCenterInteface controlCenterInteface) {
        mControlCenterInteface = controlCenterInteface;
    }

    /**
     * Reads the saved player again. A missing or malformed value leaves no player chosen.
     */
    public void chooseMusicPlayerApps() {
        // Cleared before parsing so a failed read falls back to the default label and the
        // AudioManager route rather than a previous player.
        mPackage = null;
        mApp = null;
        mMusicName.setText(R.string.music_player);
        try {
            // An absent value gives "", which the JSONObject constructor rejects, so that case
            // also lands in the catch.
            JSONObject player = new JSONObject(mSharedPrefs.getString("music_player", ""));
            mPackage = player.getString("pkg");
            mApp = player.getString("app");
            mMusicName.setText(player.getString("name"));
        } catch (Exception e) {
            // Keys are read in the order pkg, app, name, so JSON holding pkg and app but no name
            // sets both before throwing; clearing mPackage here is what keeps that half-read
            // player unused, since sendMediaKey checks nothing else.
            mPackage = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_previous:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.music_play:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.music_next:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
        }
    }

    // A key is a press and a release
    private void sendMediaKey(int keyCode) {
        // Players expect a full press, so the down event is sent before the up event.
        KeyEvent[] keyEvents = {new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), new KeyEvent(KeyEvent.ACTION_UP, keyCode)};
        for (KeyEvent keyEvent : keyEvents) {
            // The route is checked for each event, but both events of one press see the same
            // mPackage.
            if (mPackage == null) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.dispatchMediaKeyEvent(keyEvent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                // The explicit component means only the saved player's receiver gets the key, not
                // whichever app holds media focus.
                intent.setComponent(new ComponentName(mPackage, mApp));
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                mContext.sendBroadcast(intent);
            }
        }
    }
}
