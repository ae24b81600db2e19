/*
 * End-to-end tests that start the app from its launcher intent and drive it by clicks, with
 * Robolectric shadows standing in for the device-policy, keyguard and notification services and
 * for the main looper's clock. Every test begins at launch or launchWithRights, and open turns
 * each intent the app starts into a live activity, so the tests follow the app's own hand-offs.
 * Time-based work only runs when idle advances the looper. Tests then check texts, visibility,
 * toasts, posted notifications and the requests for rights.
 */
package com.example.olsencheung.lockyourphoneproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs each job from the app's start, with Robolectric's shadows standing for the device. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm =
            (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    /**
     * The component every rights request must name; the shadow grants or checks rights for exactly
     * this name.
     */
    private final ComponentName admin = new ComponentName(context, Controller.class);

    /** Starts the activity that the manifest's launcher intent names, as the home screen does. */
    private Activity launch() throws Exception {
        // The manifest's launcher entry decides the first activity, so the tests do not name
        // MainActivity here.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(launcher);
    }

    /** Grants the rights as Android's consent screen does, then starts the app. */
    private Activity launchWithRights() throws Exception {
        // Rights must be active before launch, because MainActivity checks them when created and
        // hands off to the intro screen if they are missing.
        shadowOf(dpm).setActiveAdmin(admin);
        return launch();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component, and callers must pass a non-null intent; an
        // empty started-activity queue yields null and fails here.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and becoming visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs every main-looper task due within the given span while moving the clock forward;
     * Duration.ZERO runs only what is already due.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void assertAsksForRights(Activity activity, String explanation) {
        // Takes the oldest request started for a result, so each call checks the next rights
        // request in order.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(activity, Controller.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(explanation, request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertEquals(1, request.requestCode);
    }

    @Test
    public void withoutRightsTheIntroAsksForThemAndOpensTheTimerOnceGranted() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        // Without rights the launched screen finishes at once, having started the intro.
        assertTrue(main.isFinishing());
        Activity intro = open(shadowOf(main).getNextStartedActivity());
        assertTrue(text(intro, R.id.introExplain).startsWith("Disclosure"));

        intro.findViewById(R.id.introEnableButton).performClick();
        assertAsksForRights(intro, "This app uses the Device Administrator permission to gain access "
                + "to lock your phone with the time you set");
        // A new intent with the same action is passed to receiveResult to deliver the results
        // below.
        Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

        // A cancelled consent screen gives a "Failed" toast and leaves the intro open for another
        // try.
        shadowOf(intro).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        // Rights are set active first, as the real consent screen would have done before returning
        // RESULT_OK.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(intro).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
        Activity timer = open(shadowOf(intro).getNextStartedActivity());
        assertTrue(timer instanceof MainActivity);
        assertFalse(timer.isFinishing());
    }

    @Test
    public void withRightsTheTimerScreenStays() throws Exception {
        Activity main = launchWithRights();
        assertFalse(main.isFinishing());
        // A null queue shows the screen made no hand-off to the intro.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.enableButton).getVisibility());
    }

    @Test
    public void eachPickerWritesTensThenUnitsIntoItsField() throws Exception {
        Activity main = launchWithRights();
        int[] fields = {R.id.hourInput, R.id.minuteInput, R.id.secondInput};
        String[] titles = {"Hour", "Minute", "Second"};
        for (int i = 0; i < fields.length; i++) {
            main.findViewById(fields[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(titles[i], ((TextView) dialog.findViewById(R.id.timeUnitText)).getText());
            // The same dialog layout serves all three fields: the SecondDigit picker holds the
            // tens and the FirstDigit picker holds the units.
            NumberPicker tens = (NumberPicker) dialog.findViewById(R.id.secondRollerSecondDigit);
            NumberPicker units = (NumberPicker) dialog.findViewById(R.id.secondRollerFirstDigit);
            assertEquals(9, tens.getMaxValue());
            assertEquals(0, units.getMinValue());
            // Tens 4 and units 7 must come back as the text "47" in whichever field opened the
            // dialog.
            tens.setValue(4);
            units.setValue(7);
            dialog.findViewById(R.id.acceptButton).performClick();
            assertEquals("47", text(main, fields[i]));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void startLocksThePhoneOnEveryTickUntilTheCountdownEnds() throws Exception {
        Activity main = launchWithRights();
        KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
        NotificationManager notifications =
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        View start = main.findViewById(R.id.startButton);
        ((TextView) main.findViewById(R.id.hourInput)).setText("1");
        ((TextView) main.findViewById(R.id.minuteInput)).setText("02");
        ((TextView) main.findViewById(R.id.secondInput)).setText("3");

        // The fields hold 1 h, 2 min and 3 s, so the total is 1*3600 + 2*60 + 3 = 3723 seconds;
        // unpadded and padded digits are both accepted.
        start.performClick();
        // The first tick runs at once, so the phone locks and the remaining time shows before any
        // second passes.
        idle(Duration.ZERO);
        assertEquals("3723\n more second unite unlock", text(main, R.id.timeLeft));
        assertTrue(keyguard.isKeyguardLocked());
        assertFalse(start.isEnabled());
        assertEquals(R.drawable.rsz_lock_resized, shadowOf(start.getBackground()).getCreatedFromResId());
        Notification ticking = shadowOf(notifications).getNotification(1);
        assertEquals("Time remaining: 3723",
                ticking.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Unlocking through the shadow shows that the next one-second tick locks the phone again.
        shadowOf(keyguard).setKeyguardLocked(false);
        idle(Duration.ofSeconds(1));
        assertTrue(keyguard.isKeyguardLocked());

        // The whole span is advanced in one call, which runs every remaining tick through to the
        // end of the countdown.
        idle(Duration.ofSeconds(3723));
        assertEquals("Lock completed", text(main, R.id.timeLeft));
        assertTrue(start.isEnabled());
        assertEquals(R.drawable.custom_button, shadowOf(start.getBackground()).getCreatedFromResId());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Only one notification remains, so the completion notice replaces the ticking one under
        // the same id instead of adding a second.
        assertEquals(1, posted.size());
        assertEquals("Lock Completed!",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // All three fields are cleared once the lock completes.
        assertEquals("", text(main, R.id.hourInput) + text(main, R.id.minuteInput) + text(main, R.id.secondInput));

        posted.get(0).contentIntent.send();
        // The notification's pending intent starts its activity from the application, so the
        // application's shadow records it.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void recreatingTheScreenStopsItsCountdown() throws Exception {
        Activity main = launchWithRights();
        KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
        ((TextView) main.findViewById(R.id.secondInput)).setText("5");
        main.findViewById(R.id.startButton).performClick();
        idle(Duration.ZERO);
        // Recreating the activity must cancel the ticks of the destroyed instance; otherwise the
        // unlocked phone would be locked again in the two seconds below.
        main.recreate();
        shadowOf(keyguard).setKeyguardLocked(false);
        idle(Duration.ofSeconds(2));
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void startRefusesATotalOfZero() throws Exception {
        Activity main = launchWithRights();
        ((TextView) main.findViewById(R.id.minuteInput)).setText("00");
        main.findViewById(R.id.startButton).performClick();
        idle(Duration.ZERO);
        assertEquals("You have to input time in the minute and second box!", text(main, R.id.timeLeft));
        assertTrue(main.findViewById(R.id.startButton).isEnabled());
        NotificationManager notifications =
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void enableButtonRevokesTheRightsAndAsksForThemAgain() throws Exception {
        Activity main = launchWithRights();
        TextView enable = (TextView) main.findViewById(R.id.enableButton);
        // While rights are active, the first click revokes them and relabels the button "Enable".
        enable.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Enable", enable.getText().toString());

        enable.performClick();
        // The second click asks again, with a shorter explanation than the intro's and the same
        // request code 1.
        assertAsksForRights(main, "To gain access to lock your phone");
        Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // The button is shown again so that hiding it on RESULT_OK can be seen.
        enable.setVisibility(View.VISIBLE);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, enable.getVisibility());
    }

    @Test
    public void helpFadesTheHelpImageInAndATapFadesItOut() throws Exception {
        Activity main = launchWithRights();
        View help = main.findViewById(R.id.helpPage);
        assertEquals(View.INVISIBLE, help.getVisibility());

        main.findViewById(R.id.helpButton).performClick();
        // 300 ms of looper time is enough for the fade to finish; the help image accepts taps only
        // while it is shown, which isEnabled reflects.
        idle(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, help.getVisibility());
        assertTrue(help.isEnabled());

        help.performClick();
        idle(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, help.getVisibility());
        assertFalse(help.isEnabled());
    }
}
