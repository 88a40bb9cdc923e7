/*
 * Robolectric tests for CustomizeControls. They install fake apps and save a
 * "favorite_action_choose" list, then wait for the background load and read the chosen and
 * available RecyclerViews. Entries are added and removed by clicking row icons or by calling the
 * touch helper callback directly. The activity is then paused to save, and the test checks both
 * the joined string and the panel the service builds from it. Other tests check that a failed
 * package scan shows a toast and leaves both lists empty, and that the chosen list stops at eight.
 */
package com.dornerio.centrolcenterios;

import static com.dornerio.centrolcenterios.PanelWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerio.centrolcenterios.customviews.CameraActionView;
import com.dornerio.centrolcenterios.customviews.ControlSwipeListener;
import com.dornerio.centrolcenterios.customviews.CustomActionView;
import com.dornerio.centrolcenterios.customviews.ItemAddAdapter;
import com.dornerio.centrolcenterios.customviews.ItemRemoveAdapter;
import com.dornerio.centrolcenterios.customviews.SimpleItemTouchHelperCallback;
import com.dornerio.centrolcenterios.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The screen that chooses the panel's slots, from opening it to the panel it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeControlsTest {

    /**
     * Joins the entries of "favorite_action_choose"; it must match what the activity splits on.
     */
    private static final String SEPARATOR = "\u201a\u2017\u201a";

    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    // The lists load on a background task
    private static void waitForLists(CustomizeControls activity) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, or about 2 s. The real background thread runs
        // meanwhile, and idle() drains the main looper so its result is delivered.
        for (int i = 0; i < 200 && activity.mCustomProgressDialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(activity.mCustomProgressDialog.isShowing());
    }

    private static RecyclerView list(CustomizeControls activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Laid out on a large area so every row gets a holder; findViewHolderForAdapterPosition
        // gives null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Chosen rows use ItemRemoveAdapter holders and available rows use ItemAddAdapter holders.
        return holder instanceof ItemRemoveAdapter.ItemViewHolder ? ((ItemRemoveAdapter.ItemViewHolder) holder).itemName.getText().toString()
                : ((ItemAddAdapter.ItemViewHolder) holder).itemName.getText().toString();
    }

    private static void add(CustomizeControls activity, int position) {
        ((ItemAddAdapter.ItemViewHolder) list(activity, R.id.list_apps).findViewHolderForAdapterPosition(position)).addIcon.performClick();
        // Lets the posted list updates run before the lists are read again.
        idle();
    }

    @Test
    public void chosenControlsAreSavedInOrderAndThePanelFollowsThem() throws Exception {
        installApp("com.example.notes");
        installApp("com.example.maps");
        // Clock and camera start chosen.
        mPrefs.edit().putString("favorite_action_choose", String.join(SEPARATOR, "control_clock", "control_camera")).commit();
        ActivityController<CustomizeControls> controller = Robolectric.buildActivity(CustomizeControls.class).setup();
        CustomizeControls activity = controller.get();
        waitForLists(activity);

        RecyclerView chosen = list(activity, R.id.list_choose);
        RecyclerView more = list(activity, R.id.list_apps);
        assertEquals(2, chosen.getAdapter().getItemCount());
        // Installed apps by name, then the other built-in actions
        assertEquals("com.example.maps", name(more, 0));
        assertEquals("com.example.notes", name(more, 1));
        // The available list puts apps sorted by name first and then four built-ins, so count
        // minus 4 is the first built-in, which is expected to be calculator.
        int apps = more.getAdapter().getItemCount() - 4;
        assertEquals(activity.getString(R.string.calculator), name(more, apps));

        // The saved entries show in their saved order; an app goes to the end
        assertEquals(activity.getString(R.string.clock), name(chosen, 0));
        // Row 1 is notes, which should join after clock and camera at index 2.
        add(activity, 1);
        assertEquals("com.example.notes", name(list(activity, R.id.list_choose), 2));
        // A built-in goes to the front
        add(activity, more.getAdapter().getItemCount() - 1);
        chosen = list(activity, R.id.list_choose);
        assertEquals(activity.getString(R.string.screenshot), name(chosen, 0));

        ((ItemRemoveAdapter.ItemViewHolder) chosen.findViewHolderForAdapterPosition(0)).removeIcon.performClick();
        idle();
        // The removed built-in is expected back at the top of the available list.
        assertEquals(activity.getString(R.string.screenshot), name(list(activity, R.id.list_apps), 0));

        // A swipe removes, a drag on the handle reorders, as the screen's touch helper reports them
        chosen = list(activity, R.id.list_choose);
        // Built on the chosen list's adapter so swipe and move can be called without a real drag.
        SimpleItemTouchHelperCallback touch = new SimpleItemTouchHelperCallback((ItemRemoveAdapter) chosen.getAdapter());
        // Row 0 is clock again, so the chosen list drops to [camera, notes].
        touch.onSwiped(chosen.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertEquals(activity.getString(R.string.clock), name(list(activity, R.id.list_apps), 0));
        chosen = list(activity, R.id.list_choose);
        // Moving row 0 onto row 1 gives [notes, camera], the order checked after saving.
        touch.onMove(chosen, chosen.findViewHolderForAdapterPosition(0), chosen.findViewHolderForAdapterPosition(1));

        // Pausing saves the list and asks the service to rebuild with ACTION_CONTROL_APP.
        controller.pause();
        idle();
        String[] saved = mPrefs.getString("favorite_action_choose", "").split(SEPARATOR);
        assertEquals(Arrays.asList("com.example.notes", "control_camera"), Arrays.asList(saved));
        assertEquals("ACTION_CONTROL_APP", shadowOf(activity).getNextStartedService().getAction());

        ControlCenterService service = startService();
        // A new service rebuilds the panel from the saved string.
        command(service, "ACTION_CONTROL_APP");
        ControlSwipeListener panel = openPanel();
        // Slot 1 holds notes as an app shortcut, and slot 2 the camera action.
        assertEquals("com.example.notes", ((CustomActionView) panel.mActionClick1).mPackageApp);
        assertTrue(panel.mActionClick2 instanceof CameraActionView);
    }

    @Test
    public void aFailedScanSaysSoAndLeavesTheListsEmpty() throws Exception {
        // A package with no application info makes the scan throw
        PackageInfo broken = new PackageInfo();
        broken.packageName = "com.example.broken";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(broken);
        broken.applicationInfo = null;
        installApp("com.example.broken");
        CustomizeControls activity = Robolectric.buildActivity(CustomizeControls.class).setup().get();
        waitForLists(activity);
        // The failure shows the not-found toast and fills neither list.
        assertEquals(activity.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, R.id.list_apps).getAdapter().getItemCount());
        assertEquals(0, list(activity, R.id.list_choose).getAdapter().getItemCount());
    }

    @Test
    public void theChosenListHoldsAtMostEight() throws Exception {
        // Eight entries, all of them built-ins or installed apps, so the chosen list starts full.
        List<String> eight = Arrays.asList("control_flashlight", "control_clock", "control_calculator",
                "control_camera", "control_record", "control_screenshot", "com.example.notes", "com.example.maps");
        installApp("com.example.notes");
        installApp("com.example.maps");
        // Mail is the only app not already chosen, so it alone makes up row 0 of the available
        // list.
        installApp("com.example.mail");
        mPrefs.edit().putString("favorite_action_choose", String.join(SEPARATOR, eight)).commit();
        CustomizeControls activity = Robolectric.buildActivity(CustomizeControls.class).setup().get();
        waitForLists(activity);
        assertEquals(8, list(activity, R.id.list_choose).getAdapter().getItemCount());

        add(activity, 0);
        // The add is refused: the count stays at eight and the limit message is shown.
        assertEquals(8, list(activity, R.id.list_choose).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.customize_control_center_message), ShadowToast.getTextOfLatestToast());
    }
}
