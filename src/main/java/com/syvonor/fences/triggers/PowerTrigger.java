/*
 * A trigger that fires when the "power" value in the params equals a stored index. `edit` shows
 * the `power_entries` choices, and `PowerStateClickListener` handles the pick with the profile id.
 * The same index selects the display text from `power_entries` in the view and the title.
 */
package com.syvonor.fences.triggers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonor.fences.R;

public class PowerTrigger extends Trigger {

	/**
	 * Index into the `power_entries` array; the view and title index that array with it, so it
	 * must be within its bounds.
	 */
	private int mInt;

	public void setPower(int power) {
		this.mInt = power;
	}

	@Override
	public void edit(Context context, final long profileId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.add_trigger_title);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.cancel, new PowerCancelListener(this));
		builder.setItems(R.array.power_entries, new PowerStateClickListener(this, context, profileId));

		builder.create().show();
	}

	@Override
	public boolean matches(Context context, Bundle params) {
		// `getInt` yields 0 when "power" is absent, so such params match a trigger stored with
		// index 0.
		return params.getInt("power") == getPower();
	}

	@Override
	public int getTitleRes() {
		return R.string.power;
	}

	@Override
	public int getSubtitleRes() {
		return R.drawable.battery;
	}

	public int getPower() {
		return this.mInt;
	}

	@Override
	public View createView(Context context) {
		final View item = View.inflate(context, R.layout.list_item, null);

		final TextView text = (TextView) item.findViewById(R.id.text);
		final ImageView icon = (ImageView) item.findViewById(R.id.icon);

		icon.setImageResource(getSubtitleRes());
		// For example, a power value of 1 shows the second entry of `power_entries`.
		text.setText(context.getResources().getStringArray(R.array.power_entries)[getPower()]);

		return item;
	}

	@Override
	public String getTitle(Context context) {
		final Resources res = getResources(context);

		return String.format("%s: %s",
					res.getString(getTitleRes()),
					res.getStringArray(R.array.power_entries)[getPower()]);
	}

}
