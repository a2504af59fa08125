/*
 * Runs each action type's perform against Robolectric's shadows of system settings, audio,
 * Bluetooth, telephony and activity starts. Each settings, volume and radio check first sets a
 * known old value, then performs an action that carries a new value, and checks both the device
 * state and the returned undo action. setUp refreshes the application and resets the database
 * before every test. The shortcut test saves a profile, feeds a picked-shortcut result into the
 * action, and expects perform to return null while it starts the stored intent.
 */
package com.syvonor.fences.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothPan;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syvonor.fences.data.Profile;
import com.syvonor.fences.db.TestSupport;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothPan;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each action type, performed, changes its device setting and returns the action holding the old
 * value.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPerformTest
{
    /**
     * Robolectric's application, taken again before each test.
     */
    private Application context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // The database singleton would otherwise keep an earlier test's application.
        TestSupport.resetDatabase();
    }

    @Test
    public void systemSettingsActionsSetTheirSettingAndUndo()
    {
        final ContentResolver resolver = context.getContentResolver();
        // The two arrays are parallel: switches[i] writes the system setting names[i].
        final SwitchAction[] switches = { new AutoBrightness(), new AutoRotate(), new HapticFeedback(), new Led() };
        final String[] names = { Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.ACCELEROMETER_ROTATION,
                Settings.System.HAPTIC_FEEDBACK_ENABLED, Settings.System.NOTIFICATION_LIGHT_PULSE };
        for (int i = 0; i < switches.length; i++)
        {
            // Each setting starts at 0, so switching it to 1 is visible, and the undo must record
            // the old off state.
            Settings.System.putInt(resolver, names[i], 0);
            switches[i].setChecked(true);
            final SwitchAction undo = (SwitchAction)switches[i].perform(context);
            assertEquals(names[i], 1, Settings.System.getInt(resolver, names[i], -1));
            assertEquals(switches[i].getClass(), undo.getClass());
            assertFalse(names[i], undo.isEnabled());
        }

        // Brightness 40 is the old value: perform writes 200 and returns an action whose progress
        // is 40.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);
        final BrightnessLevel level = new BrightnessLevel();
        level.setProgress(200);
        assertEquals(40, ((BrightnessLevel)level.perform(context)).getProgress());
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // 60000 ms is entry 2 of screen_timeout_values; entry 4 is 300000 ms.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        final ScreenTimeout timeout = new ScreenTimeout();
        timeout.setSelection(4);
        assertEquals(2, ((ScreenTimeout)timeout.perform(context)).getSelection());
        assertEquals(300000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void volumeActionsSetTheirStreamAndUndo()
    {
        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // volumes[i] drives stream streams[i]. Every stream starts at volume 2 and is set to 5, so
        // each undo must hold 2.
        final SoundAction[] volumes = { new AlarmVolume(), new CallVolume(), new MediaVolume() };
        final int[] streams = { AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC };
        for (int i = 0; i < volumes.length; i++)
        {
            audioManager.setStreamVolume(streams[i], 2, 0);
            volumes[i].setProgress(5);
            final SliderAction undo = (SliderAction)volumes[i].perform(context);
            assertEquals(volumes[i].getClass(), undo.getClass());
            assertEquals(2, undo.getProgress());
            assertEquals(5, audioManager.getStreamVolume(streams[i]));
        }
    }

    @Test
    public void radioActionsSwitchTheirRadioAndUndo()
    {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, so turning Bluetooth on must return a disabled undo; mobile data
        // below follows the same pattern.
        shadowOf(adapter).setEnabled(false);
        final Bluetooth bluetooth = new Bluetooth();
        bluetooth.setChecked(true);
        assertFalse(((Bluetooth)bluetooth.perform(context)).isEnabled());
        assertTrue(adapter.isEnabled());

        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDataEnabled(false);
        final MobileData data = new MobileData();
        data.setChecked(true);
        assertFalse(((MobileData)data.perform(context)).isEnabled());
        assertTrue(telephonyManager.isDataEnabled());

        // The PAN proxy's service records the tethering switch it is asked for.
        final boolean[] tethering = { false };
        // The PAN profile object is built through Robolectric's Shadow helper with the application
        // and the adapter as constructor arguments.
        final BluetoothPan pan = Shadow.newInstance(BluetoothPan.class,
                new Class<?>[] { Context.class, BluetoothAdapter.class }, new Object[] { context, adapter });
        // mService is replaced by a dynamic proxy that implements IBluetoothPan. It records only
        // setBluetoothTethering, reading its third argument as the on/off flag, and returns null
        // for every call.
        ReflectionHelpers.setField(pan, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IBluetoothPan.class }, (proxy, method, args) ->
                {
                    if (method.getName().equals("setBluetoothTethering")) tethering[0] = (Boolean)args[2];
                    return null;
                }));
        ((ShadowBluetoothPan)Shadow.extract(pan)).setBluetoothTetheringOn(false);
        // The PAN object is registered as the adapter's profile proxy, so the action can reach it
        // through the adapter.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.PAN, pan);
        final BluetoothTether tether = new BluetoothTether();
        tether.setChecked(true);
        assertFalse(((BluetoothTether)tether.perform(context)).isEnabled());
        // The proxy received a request to switch tethering on.
        assertTrue(tethering[0]);
    }

    @Test
    public void pickedShortcutIsStartedWhenPerformed()
    {
        final Profile profile = new Profile("Home");
        profile.save(context);
        final LaunchShortcutAction shortcut = new LaunchShortcutAction();
        // The shortcut belongs to a saved profile, and its row view is created before the picked
        // result is delivered.
        shortcut.setProfileId(profile.getRowId());
        shortcut.createView(context);
        final Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        // Request code 101 with RESULT_OK delivers the picked shortcut. The action keeps its
        // intent, and its name becomes the summary.
        shortcut.onActivityResult(101, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"));
        assertEquals("Example", shortcut.getSummary(context));

        // perform returns null, so this action leaves no undo. The started intent needs
        // FLAG_ACTIVITY_NEW_TASK because it is started from the application context rather than
        // from an activity.
        assertNull(shortcut.perform(context));
        final Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(target.getData(), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
