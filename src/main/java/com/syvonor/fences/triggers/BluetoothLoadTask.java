/*
 * Shows a progress dialog, builds the Bluetooth device dialog in the background, then replaces the
 * progress dialog with the built one. AsyncTask runs onPreExecute, doInBackground and
 * onPostExecute in that order, so loadDevices always sets builder before showResult reads it.
 */
package com.syvonor.fences.triggers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syvonor.fences.R;

public class BluetoothLoadTask extends AsyncTask {
    final BluetoothTrigger trigger;
    private Context context;
    private ProgressDialog progressDialog;
    private long profileId;
    private AlertDialog.Builder builder;

    public BluetoothLoadTask(BluetoothTrigger trigger, Context context, long profileId) {
        this.trigger = trigger;
        this.context = context;
        this.profileId = profileId;

        progressDialog = new ProgressDialog(context);
    }

    /**
     * Always returns true, and showResult does not look at the value.
     */
    protected Boolean loadDevices(Void... params) {

        builder = trigger.createDeviceDialog(context, profileId, true);

        return true;
    }

    protected void showResult(Boolean result) {
        // Dismissed only while it is still showing, since it may already have been closed during
        // loading.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        builder.create().show();
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        // The task is started without arguments, so params is a plain Object[], not a Void[].
        return loadDevices();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();
    }
}
