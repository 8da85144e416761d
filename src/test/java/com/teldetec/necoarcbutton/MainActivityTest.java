/*
 * Robolectric tests for MainActivity. Each test builds the activity through its setup lifecycle,
 * drives it by clicking views and draining the main looper, and then checks four things: switch
 * alphas, the "pos" value in the "prefs" file, sounds played through the activity's sp pool, and
 * started intents. The helpers share that preferences file, so a mode stored by one tap or start
 * is read by the next start in the same test.
 */
package com.teldetec.necoarcbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stores the mode only when one is given, and uses commit so the write is done before setup()
     * runs onCreate; null leaves whatever the test already stored.
     */
    private static MainActivity start(Integer stored) {
        if (stored != null) {
            prefs().edit().putInt("pos", stored).commit();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Compares alphas exactly because each switch is expected to be fully shown (1) or hidden (0),
     * and the shown one marks the current mode.
     */
    private static void assertShown(MainActivity activity, float a1, float a2, float a3) {
        assertEquals(a1, activity.findViewById(R.id.switch1).getAlpha(), 0f);
        assertEquals(a2, activity.findViewById(R.id.switch2).getAlpha(), 0f);
        assertEquals(a3, activity.findViewById(R.id.switch3).getAlpha(), 0f);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the looper runs any work the click posted, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsNothingStoredAsMode2() {
        MainActivity activity = start(null);
        assertShown(activity, 0, 1, 0);
        assertTrue(activity.findViewById(R.id.necobtn).isShown());
        assertTrue(activity.findViewById(R.id.rateus_btn).isShown());
    }

    @Test
    public void startShowsStoredMode() {
        assertShown(start(1), 1, 0, 0);
        assertShown(start(3), 0, 0, 1);
        assertShown(start(7), 0, 1, 0); // outside 1..3: the layout's alphas
    }

    @Test
    public void tappingSwitchStoresModeAndSwapsVisibleSwitch() {
        MainActivity activity = start(null);
        tap(activity, R.id.switch1);
        assertEquals(1, prefs().getInt("pos", -1));
        assertShown(activity, 1, 0, 0);
        tap(activity, R.id.switch3);
        assertEquals(3, prefs().getInt("pos", -1));
        assertShown(activity, 0, 0, 1);
        // Tapping the switch that is already selected must keep it shown rather than toggle it
        // off.
        tap(activity, R.id.switch3);
        assertShown(activity, 0, 0, 1);
        // A fresh activity reads the last stored mode, 3, from the shared file.
        assertShown(start(null), 0, 0, 1);
    }

    @Test
    public void necoButtonPlaysTheModesSoundAndPoolIsPausedThenReleased() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The shadow records each played resource id, which lets the loop check which raw sound
        // each mode used.
        ShadowSoundPool pool = shadowOf(activity.sp);
        int[][] modes = {
                {R.id.switch1, R.raw.neco_loud}, {R.id.switch2, R.raw.necoarcsound}, {R.id.switch3, R.raw.neco_extraloud}};
        for (int[] mode : modes) {
            tap(activity, mode[0]);
            tap(activity, R.id.necobtn);
            for (int[] other : modes) {
                // Reference equality marks only the row just selected, so after switch1 only
                // neco_loud may count as played; clearPlayed then resets the record for the next
                // mode.
                assertEquals(other == mode, pool.wasResourcePlayed(other[1]));
            }
            pool.clearPlayed();
        }
        controller.pause().stop().destroy();
        // Running through destroy must leave sp null.
        assertNull(activity.sp);
    }

    @Test
    public void rateUsOpensStorePageOrIsIgnoredWithoutStore() {
        MainActivity activity = start(null);
        tap(activity, R.id.rateus_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.teldetec.necoarcbutton",
                intent.getDataString());

        // With activity checking on, starting an intent that nothing resolves fails, which models
        // a device without a store; the tap must then neither finish the activity nor record a
        // started intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, R.id.rateus_btn);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
