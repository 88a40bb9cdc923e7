/*
 * Robolectric tests that register fake media-button receivers with the shadow package manager and
 * open MusicPlayerSettings on them. They check that tapping a row stores the choice as JSON under
 * "music_player" in the "MyPref" preferences, and that a later screen shows that row checked. One
 * test seeds that preference, starts the service through PanelWindows and opens the panel. It then
 * checks that the play key arrives at the saved receiver as a down and up pair of broadcasts, and
 * that keys go through the AudioManager once the choice is removed.
 */
package com.dornerio.centrolcenterios;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Choosing the music player, and the panel's music keys reaching it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The same preferences file the settings screen writes to, so tests can read what a tap
        // saved or seed a choice before a screen opens.
        mPrefs = mApp.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private void installPlayer(String packageName, String name) {
        // The receiver class is always the package plus ".MediaButtonReceiver", which is what the
        // saved "app" value is checked against.
        ComponentName receiver = new ComponentName(packageName, packageName + ".MediaButtonReceiver");
        ActivityInfo info = shadowOf(mApp.getPackageManager()).addReceiverIfNotPresent(receiver);
        // The label becomes the row text and the saved "name"; it is set on the returned info and
        // written back by the update call.
        info.nonLocalizedLabel = name;
        shadowOf(mApp.getPackageManager()).addOrUpdateReceiver(info);
        // Without the MEDIA_BUTTON filter the receiver would not be found by a query for
        // media-button receivers, and no row would appear.
        shadowOf(mApp.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    // The list loads on a background task
    private static RecyclerView players(MusicPlayerSettings activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.list_player);
        // Polls for up to 200 rounds of 10 ms, idling the main looper each time so a result posted
        // back by the background task gets delivered.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // Measuring and laying out creates the view holders that the row helpers look up by
        // adapter position; 1000 by 3000 leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static RadioButton radio(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio);
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Covers the order of rows, what one tap saves and that a new screen restores the check from
     * preferences.
     */
    @Test
    public void choosingAPlayerSavesItAndShowsItChecked() throws Exception {
        installPlayer("com.example.radio", "Radio");
        installPlayer("com.example.beats", "beats");
        RecyclerView list = players(Robolectric.buildActivity(MusicPlayerSettings.class).setup().get());
        assertEquals(2, list.getAdapter().getItemCount());
        // By name, ignoring case
        assertEquals("beats", label(list, 0));
        assertFalse(radio(list, 0).isChecked());

        // Row 1 is Radio after sorting, so the saved JSON must carry its package, full receiver
        // class name and label.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        JSONObject saved = new JSONObject(mPrefs.getString("music_player", ""));
        assertEquals("com.example.radio", saved.getString("pkg"));
        assertEquals("com.example.radio.MediaButtonReceiver", saved.getString("app"));
        assertEquals("Radio", saved.getString("name"));

        // A freshly built activity has no state from the first one, so the checked row can come
        // only from the saved preference.
        list = players(Robolectric.buildActivity(MusicPlayerSettings.class).setup().get());
        assertTrue(radio(list, 1).isChecked());
        assertFalse(radio(list, 0).isChecked());
    }

    @Test
    public void aStaleOrMalformedSavedPlayerLeavesNoneChecked() throws Exception {
        installPlayer("com.example.radio", "Radio");
        // One value names a package that is not installed and the other is not JSON at all; in
        // both cases the one installed player must still be listed with nothing checked.
        for (String saved : new String[]{"{\"pkg\":\"com.example.gone\",\"app\":\"a\",\"name\":\"Gone\"}", "not json"}) {
            mPrefs.edit().putString("music_player", saved).commit();
            RecyclerView list = players(Robolectric.buildActivity(MusicPlayerSettings.class).setup().get());
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(radio(list, 0).isChecked());
        }
    }

    @Test
    public void aFailureWhileListingShowsTheErrorAndAnEmptyList() throws Exception {
        // A receiver entry without its activity info cannot be read
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), new ResolveInfo());
        // The empty ResolveInfo has no activity info, so reading that entry fails while the list
        // is built.
        MusicPlayerSettings activity = Robolectric.buildActivity(MusicPlayerSettings.class).setup().get();
        RecyclerView list = players(activity);
        // players() still returns because an adapter is set even after the failure, here with zero
        // rows, and a toast with the error message is shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(mApp.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelKeysReachTheSavedPlayerAndFollowAChange() throws Exception {
        // Seeds the choice with the same three keys the settings screen writes, so the panel can
        // be tested without going through that screen.
        mPrefs.edit().putString("music_player", new JSONObject().put("app", "com.example.radio.MediaButtonReceiver")
                .put("pkg", "com.example.radio").put("name", "Radio").toString()).commit();
        startService();
        ControlSwipeListener panel = openPanel();
        assertEquals("Radio", ((TextView) panel.findViewById(R.id.music_name)).getText().toString());

        // One tap must yield exactly two broadcasts: index 0 is the key going down and index 1 the
        // key going up, both addressed by component to the saved receiver.
        panel.findViewById(R.id.music_play).performClick();
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals("com.example.radio.MediaButtonReceiver", sent.get(i).getComponent().getClassName());
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }

        // With the choice removed the keys go to whatever plays, through the AudioManager
        mPrefs.edit().remove("music_player").commit();
        // The label falls back to the generic music player text with the panel still open, so the
        // panel picks up the preference change without being reopened.
        assertEquals(mApp.getString(R.string.music_player), ((TextView) panel.findViewById(R.id.music_name)).getText().toString());
        panel.findViewById(R.id.music_next).performClick();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(1).getKeyCode());
        // The broadcast count stays at 2, so after the removal the next key went only to the
        // AudioManager and added no broadcast.
        assertEquals(2, shadowOf(mApp).getBroadcastIntents().size());
    }
}
