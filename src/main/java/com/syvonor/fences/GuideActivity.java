package com.syvonor.fences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A short guide to profiles, actions and triggers.
 */
public class GuideActivity extends Activity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, GuideActivity.class));
	}

	/**
	 * Opens the guide from a context that may not be an activity, such as the application context
	 * on a fresh install.
	 */
	public static void show(Context context) {
		context.startActivity(new Intent(context, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.guide_title);
		setContentView(R.layout.guide);
	}
}
