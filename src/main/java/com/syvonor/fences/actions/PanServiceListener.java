/*
 * Receives the Bluetooth PAN profile proxy for a BluetoothTether. On connect it stores the proxy
 * in tether.pan and counts down connectedLatch, if one is set, so a thread waiting on it can go
 * on. On disconnect it sets pan back to null.
 */
package com.syvonor.fences.actions;

import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;

class PanServiceListener implements BluetoothProfile.ServiceListener
{
    final BluetoothTether tether;

    PanServiceListener(final BluetoothTether tether) { this.tether = tether; }

    @Override
    public void onServiceConnected(final int profile, final BluetoothProfile proxy)
    {
        tether.pan.set((BluetoothPan)proxy);
        if (tether.connectedLatch != null) tether.connectedLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(final int profile) { tether.pan.set(null); }
}
