package com.syvonor.fences.actions;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.syvonor.fences.R;

public class Bluetooth extends SwitchAction
{
    @Override
    public Action getUndoAction(final Context context)
    {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The old Bluetooth state is captured before it is changed, so the returned action
        // restores it.
        final boolean enabled = adapter.isEnabled();
        if (isEnabled()) adapter.enable();
        else adapter.disable();
        final Bluetooth value = new Bluetooth();
        value.setChecked(enabled);
        return value;
    }

    @Override
    public int getTitleRes() { return R.string.bluetooth; }

    @Override
    public int getIconRes() { return R.drawable.bluetooth; }
}
