package com.syvonor.fences.actions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.syvonor.fences.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Switches Bluetooth PAN tethering through the PAN profile proxy, which PanServiceListener hands
 * over once the profile service connects.
 */
public class BluetoothTether extends SwitchAction
{
    final transient AtomicReference<BluetoothPan> pan = new AtomicReference<BluetoothPan>();
    transient CountDownLatch connectedLatch;

    @Override
    public Action getUndoAction(final Context context)
    {
        try
        {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The latch is made before the proxy is asked for, since the listener may be called
            // at once.
            connectedLatch = new CountDownLatch(1);
            adapter.getProfileProxy(context, new PanServiceListener(this), BluetoothProfile.PAN);
            connectedLatch.await(10, TimeUnit.SECONDS);
            final BluetoothPan bluetoothPan = pan.get();
            // A null proxy (no connection in time) ends in the catch below.
            final boolean enabled = bluetoothPan.isTetheringOn();
            bluetoothPan.setBluetoothTethering(isEnabled());
            adapter.closeProfileProxy(BluetoothProfile.PAN, bluetoothPan);
            final BluetoothTether value = new BluetoothTether();
            value.setChecked(enabled);
            return value;
        }
        catch (Exception e) { Log.w("BluetoothTethering", e); }
        // Returns null when switching fails, so callers must accept having no undo action.
        return null;
    }

    @Override
    public int getTitleRes() { return R.string.bluetooth_tethering; }

    @Override
    public int getIconRes() { return R.drawable.bluetooth; }
}
