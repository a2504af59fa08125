/*
 * A trigger that fires when a chosen bonded Bluetooth device, or any device, connects or
 * disconnects. `edit` builds a device picker. When the adapter is off, the list is loaded through
 * `BluetoothLoadTask`. A chosen device leads on through the listeners to the state dialog.
 * `matches` compares the address and connected flag in the broadcast params with the stored
 * address and the last seen state, then saves the new state so the next event is judged against
 * it.
 */
package com.syvonor.fences.triggers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothTrigger extends Trigger {
	private String mDeviceName;

	private String mAddress;

	/**
	 * True means the trigger fires on disconnect; false means it fires on connect.
	 */
	private boolean mOnDisconnected;

	/**
	 * Last connection state seen for the watched address; it is updated and saved on every event
	 * that matches the address.
	 */
	boolean mWasConnected;

	/**
	 * With `disable` true, the adapter is switched on just long enough to read the bonded devices,
	 * then switched off again; `waitForEnable` can block this for up to nine seconds.
	 */
	AlertDialog.Builder createDeviceDialog(Context context, final long profileId, boolean disable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (disable) {
			adapter.enable();
			waitForEnable(adapter);
		}
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		if (disable) {
			adapter.disable();
		}

		List<String> names = new ArrayList<String>();
		// The "any device" label sits at index 0, so `names` is one entry longer than `devs`:
		// `names[i]` names `devs[i - 1]` for i of 1 or more.
		names.add(context.getString(R.string.any_device));
		List<BluetoothDevice> devs = new ArrayList<BluetoothDevice>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName());
			devs.add(device);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.select_bluetooth_device);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.cancel, new BluetoothCancelListener(this));

		if (names.size() > 0) {
			builder.setItems(names.toArray(new String[names.size()]),
						new BluetoothDeviceClickListener(this, context, devs, names, profileId));
		} else {
			builder.setMessage(R.string.empty_bluetooth_list);
		}
		return builder;
	}

	// Polls once a second, giving up after nine tries or when interrupted.
	public static void waitForEnable(BluetoothAdapter adapter) {
		for (int i=1; i<10 && !adapter.isEnabled(); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * Second step after a device is picked: it offers the `connected_items` choices and hands the
	 * chosen address, name and profile id to the click listener.
	 */
	void showStateDialog(Context context, final String address, final String deviceName, final long profileId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.select_state);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.cancel, new BluetoothDismissListener(this));
		builder.setItems(R.array.connected_items,
					new BluetoothStateClickListener(this, address, deviceName, context, profileId));

		builder.create().show();
	}

	@Override
	public void edit(final Context context, final long profileId) {
		// With the adapter off, the device list is loaded through BluetoothLoadTask rather than on
		// the calling thread.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			createDeviceDialog(context, profileId, false).create().show();
		} else {
			new BluetoothLoadTask(this, context, profileId).execute();
		}
	}

	@Override
	public boolean matches(Context context, Bundle params) {
		boolean fire = false;
		boolean connected = params.getBoolean("connected");

		Log.d("BluetoothTrigger", "mOnDisconnected = " + isOnDisconnected());
		Log.d("BluetoothTrigger", "mWasConnected = " + mWasConnected);
		Log.d("BluetoothTrigger", "connected = " + connected);
		Log.d("BluetoothTrigger", "mAddress = " + getAddress());
		Log.d("BluetoothTrigger", "ADDRESS = " + params.getString("address"));

		// A trigger saved for any device stores the localized any-device label as its address, so
		// it matches every address.
		if (TextUtils.equals(getAddress(), params.getString("address"))
				|| TextUtils.equals(context.getString(R.string.any_device), getAddress())) {
			// This fires only on a real change in the chosen direction. An on-connect trigger
			// (false) that was disconnected (false) and now sees connected fires. An on-disconnect
			// trigger (true) that was connected (true) and now sees disconnected fires. A repeated
			// connected event while already connected does not fire.
			fire = isOnDisconnected() == mWasConnected && mWasConnected != connected;
			// The state is stored even when nothing fires, so the next event compares against the
			// latest state.
			mWasConnected = connected;

			save(context);
		}

		return fire;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	@Override
	public int getTitleRes() {
		return R.string.bluetooth;
	}

	@Override
	public int getSubtitleRes() {
		return R.drawable.bluetooth;
	}

	@Override
	public View createView(Context context) {
		final View item = View.inflate(context, R.layout.list_item, null);

		final TextView text = (TextView) item.findViewById(R.id.text);
		final ImageView icon = (ImageView) item.findViewById(R.id.icon);

		icon.setImageResource(getSubtitleRes());
		// Picks the connect or disconnect format string and fills in the device name.
		text.setText(context.getResources().getString(mOnDisconnected ? R.string.disconnect_from : R.string.connect_to, getDeviceName()));

		return item;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public boolean isOnDisconnected() {
		return mOnDisconnected;
	}

	public void setOnDisconnected(boolean onDisconnected) {
		this.mOnDisconnected = onDisconnected;
	}

	@Override
	public String getTitle(Context context) {
		final Resources res = getResources(context);

		// Produces the Bluetooth label, a colon, and the on-connect or on-disconnect label.
		return String.format("%s: %s",
					res.getString(getTitleRes()),
					res.getString(mOnDisconnected ? R.string.on_disconnect : R.string.on_connect));
	}

}
