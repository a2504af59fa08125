/*
 * Drives the app inside Robolectric as a scripted device. run starts the main activity, then reads
 * commands one by one. After each command, settle drains the main looper, started services,
 * started activities and finished activities until four rounds in a row are quiet, and print dumps
 * the top screen, menu, dialog, new toasts, notifications and new Analytics log lines. Commands
 * reach the app in two ways: as clicks and text found by walking the view tree, or as system
 * broadcasts, alarms and location updates. Between commands they share the activity stack, the
 * pending outside picker with its asker, the picked slider and the map of disabled receivers.
 */
package com.syvonor.fences.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.location.LocationClient;
import com.syvonor.fences.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric hosts the app, and this loop plays the device and its user. It reads one
 * command a line from standard input, runs the services and activities that the app started,
 * and prints the screen. Not a test (no assertions); device/run starts it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	/**
	 * Activity controllers in start order. The last one is the top that print, menu and back work
	 * on, and the loop ends once settle has removed every finishing activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	/**
	 * How many toasts have already been printed, so that print reports a toast only when the
	 * shadow's total grows past this count.
	 */
	private int toasts;
	/**
	 * A SeekBar picked by tapping a list row that holds one. The type command sets it, and any
	 * other command clears it.
	 */
	private SeekBar slider;
	private Intent picker; // the last outside picker that an activity opened for a result
	/**
	 * The paused controller that opened picker. pick delivers the result to it and resumes it.
	 */
	private ActivityController<? extends Activity> asker;
	/**
	 * Receivers that were unregistered because their component is disabled, each kept with the
	 * filter needed to register it again once it is enabled.
	 */
	private final Map<BroadcastReceiver, IntentFilter> disabled = new HashMap<>();
	/**
	 * Index of the next Analytics log entry to print; entries before it have been shown.
	 */
	private int analytics;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Moves the shadow clock to the host's wall time, so times the app stores and reads match
		// real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// setup drives MainActivity through create, start and resume, so it becomes the only entry
		// and the top.
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Stops at end of input, or when settle has emptied the stack because every activity
		// finished.
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			// Echoes each command so the output reads as a transcript.
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			// A failing command, such as a number that does not parse or a missing argument,
			// prints as a "!" line; the loop still settles, prints and goes on.
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			settle();
			print();
		}
	}

	private void command(String line) throws Exception {
		// Splits the line into the verb and the rest: "type hello world" gives the argument "hello
		// world", and a bare verb gives an empty argument.
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		// A picked slider lasts only for the type command that follows the tap that picked it.
		if (!w[0].equals("type")) {
			slider = null;
		}
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock is the real one
		// Receivers are brought in line with their enabled state before each command, so a
		// component the app disabled or enabled since the last command gets broadcasts as it would
		// on a device.
		receivers();
		switch (w[0]) {
		case "tap": case "longpress":
			// An exact match is tried over the whole screen before a substring match, so "tap
			// Save" prefers a "Save" button over "Save as".
			if (!click(root(), arg, w[0].equals("longpress"), true) && !click(root(), arg, w[0].equals("longpress"), false)) {
				System.out.println("? no \"" + arg + "\" on the screen");
			}
			break;
		case "type": type(arg); break;
		case "menu": menu(arg); break;
		case "pick": pick(arg); break;
		case "back":
			// Back first cancels an open picker, then closes the top showing dialog, and only then
			// reaches the activity.
			if (picker != null) pick(""); else if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed();
			break;
		case "wifi": wifi(arg); break;
		case "bt": bluetooth(arg); break;
		case "power":
			if (arg.equals("on") || arg.equals("off")) {
				app.sendBroadcast(new Intent(arg.equals("on") ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
			} else {
				System.out.println("? power on|off");
			}
			break;
		case "battery": app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW)); break;
		case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
		// Expects "LAT LON"; with fewer than two numbers the parse throws and prints as an error.
		case "location": location(arg.split("\\s+")); break;
		case "alarm": alarm(); break;
		case "dismiss": dismiss(); break;
		case "shot": shot(arg); break;
		default: System.out.println("? commands: tap, longpress, type, pick, menu, back, wifi, bt, power, battery, boot, location, alarm, dismiss, shot, quit");
		}
	}

	// ---- the app's side: services, started activities, the main looper ----

	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Rounds repeat until four in a row find nothing to do, capped at 500 so an app that keeps
		// posting work cannot hang the loop. Each quiet round sleeps 50 ms, so settling takes at
		// least 200 ms.
		for (int quiet = 0, round = 0; quiet < 4 && round < 500; round++) {
			// A round counts as busy when the looper had queued work before idling, or when a
			// service, an activity start or a finish is handled below.
			boolean busy = !looper.isIdle();
			looper.idle();
			// The for's update clause marks the round busy only after a service was actually taken
			// and run.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
				runService(i);
			}
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
				startActivity(i);
			}
			// Walks from the top down so that removing an entry keeps the lower indexes valid. A
			// finished activity is paused, stopped and destroyed.
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					stack.remove(k).pause().stop().destroy();
					// k equals the new size only when the removed entry was the top, so only then
					// is the activity beneath it resumed; a finished middle activity leaves the
					// top alone.
					if (k == stack.size() && k > 0) {
						stack.get(k - 1).resume();
					}
					busy = true;
				}
			}
			if (busy) {
				quiet = 0;
			} else {
				quiet++;
				Thread.sleep(50); // loaders run on real background threads
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			// The class is loaded by name from the intent's component. An implicit intent has no
			// component, so it throws here and is reported.
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			IntentServiceController<IntentService> service = Robolectric.buildIntentService((Class<IntentService>) cls, intent).create();
			// onHandleIntent is protected, so it is called by reflection, synchronously on this
			// thread, on the created service.
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service.get(), intent);
			service.destroy();
		} catch (Exception e) {
			// invoke wraps what the service throws, so the cause is printed when there is one.
			System.out.println("! service " + intent + ": " + (e.getCause() != null ? e.getCause() : e));
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) throws Exception {
		// An intent with no component, or one for another package, is not hosted. Only a request
		// for a result turns it into a pending picker.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			System.out.println("(opens outside the app: " + intent + ")");
			ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
			// startActivity records a request code of -1, so a plain start only prints the
			// message.
			if (forResult != null && forResult.requestCode >= 0) {
				picker = forResult.intent;
				asker = stack.get(stack.size() - 1).pause(); // the picker covers it until answered
				System.out.println("(pick VALUE answers it, pick alone or back cancels)");
			}
			return;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The current top is paused before the new activity is set up above it, as on a device.
		stack.get(stack.size() - 1).pause();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	// ---- the screen ----

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		// Robolectric keeps every dialog ever shown, so the list is searched from the end for the
		// latest one still showing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		Dialog d = dialog();
		// Taps and typing go to the dialog when one is showing, since it covers the activity.
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("(the app has closed)");
			return;
		}
		// The activity's views are printed even under a dialog, and the dialog follows as its own
		// section.
		System.out.println("== " + top().getClass().getSimpleName());
		walk(top().getWindow().getDecorView(), "  ");
		StringBuilder items = new StringBuilder();
		for (MenuItem item : menuItems()) {
			items.append(items.length() > 0 ? " | " : "").append(item.getTitle());
		}
		if (items.length() > 0) {
			System.out.println("  menu: " + items);
		}
		if (dialog() != null) {
			System.out.println("-- dialog");
			walk(dialog().getWindow().getDecorView(), "  ");
		}
		// The shadow counts every toast so far. A count above toasts means new ones arrived, but
		// only the latest text is printed, even when several came at once.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Every posted notification is printed after each command until it is canceled. A sound
		// URI wins over the default-sound flag, and a vibrate pattern or the default-vibrate flag
		// each mark vibration.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("-- notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).trim().replace("\n", ", ")
					+ (n.sound != null ? " (sound " + n.sound + ")" : (n.defaults & Notification.DEFAULT_SOUND) != 0 ? " (default sound)" : "")
					+ ((n.defaults & Notification.DEFAULT_VIBRATE) != 0 || n.vibrate != null ? " (vibrate)" : "")
					+ ((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0 ? " (lights)" : ""));
			// Inbox-style lines are printed indented under their notification.
			CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			for (int i = 0; lines != null && i < lines.length; i++) {
				System.out.println("  " + lines[i]);
			}
		}
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Analytics");
		// Advancing the analytics index means only entries logged since the last print appear.
		for (; analytics < logged.size(); analytics++) {
			System.out.println("-- analytics: " + logged.get(analytics).msg);
		}
	}

	private void walk(View v, String indent) {
		// Hidden or gone views are skipped together with everything under them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of checks matters: spinners are AdapterViews and ViewGroups, and fields and
		// buttons are TextViews, so the narrower types are tested first.
		if (v instanceof AbsSpinner) {
			System.out.println(indent + choices((AbsSpinner) v));
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			// A list prints one line per adapter item, including items not on screen. "*" marks a
			// checked item of a ListView, and a row's texts are joined with " | ".
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				boolean checked = list instanceof ListView && ((ListView) list).isItemChecked(i);
				System.out.println(indent + (checked ? "* " : "- ") + String.join(" | ", texts(row(list, i), new ArrayList<>())));
			}
		} else if (v instanceof ProgressBar) {
			System.out.println(indent + progress((ProgressBar) v));
		} else if (v instanceof TextView) {
			String label = label((TextView) v);
			if (!label.isEmpty()) {
				System.out.println(indent + label);
			}
		} else if (v instanceof ViewGroup) {
			// Other groups add no line of their own, and their children print at the same indent,
			// so the output stays flat.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	/**
	 * Collects the labels under v in tree order into out and returns it. Unlike walk, it has no
	 * list case, so a nested list adds only its current child views.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof AbsSpinner) {
				out.add(choices((AbsSpinner) v));
			} else if (v instanceof ProgressBar) {
				out.add(progress((ProgressBar) v));
			} else if (v instanceof TextView && !label((TextView) v).isEmpty()) {
				out.add(label((TextView) v));
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/**
	 * Lists every item, starring the selected one; for example, items Low and High with High
	 * selected give "{Low / *High}".
	 */
	private static String choices(AbsSpinner spinner) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < spinner.getCount(); i++) {
			sb.append(i > 0 ? " / " : "").append(i == spinner.getSelectedItemPosition() ? "*" : "").append(spinner.getItemAtPosition(i));
		}
		return sb.append("}").toString();
	}

	private static String progress(ProgressBar bar) {
		// Gives "[busy]" for an indeterminate bar; otherwise, for example, progress 3 of max 10
		// gives "[3/10]".
		return "[" + (bar.isIndeterminate() ? "busy" : bar.getProgress() + "/" + bar.getMax()) + "]";
	}

	private static String label(TextView v) {
		String text = v.getText().toString();
		if (v instanceof EditText) {
			// Fields print in brackets. An empty field with the hint Name gives "[(Name)]", and a
			// filled one gives "[Bob]".
			return "[" + (text.isEmpty() && v.getHint() != null ? "(" + v.getHint() + ")" : text) + "]";
		}
		if (v instanceof CompoundButton) {
			// Checkboxes and switches are prefixed "[x] " or "[ ] "; trim drops the trailing space
			// when the button has no text.
			return ((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text).trim();
		}
		return text;
	}

	private static View row(AdapterView<?> list, int i) {
		// Uses the row on screen when position i is among the list's current children. getChildAt
		// gives null for an index out of range, and the adapter then builds a new row view that is
		// not attached to the list.
		View child = list.getChildAt(i - list.getFirstVisiblePosition());
		return child != null && i >= list.getFirstVisiblePosition() ? child : list.getAdapter().getView(i, null, list);
	}

	// ---- the user ----

	private static boolean matches(String label, String text, boolean exact) {
		// compares without the decoration that label() adds: "[x] ", "[ ] ", "[text]", "[(hint)]"
		String s = label.replaceFirst("^\\[[x ]\\] ", "").replaceFirst("^\\[\\(?(.*?)\\)?\\]$", "$1").toLowerCase();
		// Case is ignored on both sides. Exact needs the whole stripped label, otherwise a
		// substring is enough: "[x] Wi-Fi" becomes "wi-fi", which "wi" matches only when not
		// exact.
		return exact ? s.equals(text.toLowerCase()) : s.contains(text.toLowerCase());
	}

	private boolean click(View v, String text, boolean longPress, boolean exact) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// A spinner counts as tapped when one of its items matches, and that item is selected
		// directly without opening a dropdown.
		if (v instanceof AbsSpinner) {
			AbsSpinner spinner = (AbsSpinner) v;
			for (int i = 0; i < spinner.getCount(); i++) {
				if (matches(String.valueOf(spinner.getItemAtPosition(i)), text, exact)) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// Rows are searched in adapter order. On a plain tap, a spinner inside a row is tried
			// first so that its items can be chosen; otherwise the first row with a matching label
			// is clicked as a whole.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = row(list, i);
				AbsSpinner spinner = find(row, AbsSpinner.class);
				if (spinner != null && !longPress && click(spinner, text, false, exact)) {
					return true;
				}
				for (String label : texts(row, new ArrayList<>())) {
					if (matches(label, text, exact)) {
						clickRow(list, row, i, longPress);
						return true;
					}
				}
			}
			return false;
		}
		if (v instanceof TextView && matches(label((TextView) v), text, exact)) {
			if (v instanceof EditText) {
				// Tapping a field only focuses it, so the next type fills this field rather than
				// the first one on screen.
				v.requestFocus();
				return true;
			}
			View target = v;
			// Climbs from the matching text to the nearest clickable ancestor, so a label inside a
			// clickable layout clicks the layout; when none is clickable, the text view itself
			// gets the click.
			for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
				if (longPress ? t.isLongClickable() : t.isClickable()) {
					target = t;
					break;
				}
			}
			if (longPress) {
				target.performLongClick();
			} else {
				target.performClick();
			}
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text, longPress, exact)) {
				return true;
			}
		}
		return false;
	}

	/** A row of a list without an item listener is worked through its own widget. */
	private void clickRow(AdapterView<?> list, View row, int position, boolean longPress) {
		// An item listener takes precedence. Without one, the row itself is used if clickable,
		// then a button inside it, then a slider inside it, and performItemClick is the fallback.
		long id = list.getAdapter().getItemId(position);
		boolean itemListener = list.getOnItemClickListener() != null;
		if (longPress) {
			if (list.getOnItemLongClickListener() != null) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
			} else {
				row.performLongClick();
			}
		} else if (!itemListener && row.isClickable()) {
			row.performClick();
		} else if (!itemListener && find(row, CompoundButton.class) != null) {
			find(row, CompoundButton.class).performClick();
		} else if (!itemListener && find(row, SeekBar.class) != null) {
			// The slider is only remembered here; the next type command sets its value.
			slider = find(row, SeekBar.class);
			System.out.println("(slider picked: type a number from 0 to " + slider.getMax() + ")");
		} else {
			list.performItemClick(row, position, id);
		}
	}

	/**
	 * Depth-first search that returns the first visible view of the type, possibly v itself, and
	 * null when there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void type(String text) {
		if (slider != null) {
			// The tracking callbacks wrap setProgress as a drag would, so code that acts when
			// tracking stops also runs.
			SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
			listener.onStartTrackingTouch(slider);
			slider.setProgress(Integer.parseInt(text));
			listener.onStopTrackingTouch(slider);
			return;
		}
		// A field focused by an earlier tap wins; otherwise the first visible field in the tree is
		// used.
		View focus = root().findFocus();
		EditText field = focus instanceof EditText ? (EditText) focus : find(root(), EditText.class);
		if (field == null) {
			System.out.println("? no text field on the screen");
		} else {
			field.setText(text);
			field.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done (a number picker takes the value then)
		}
	}

	/** Answers the last picker as the system would: the ringtone picker with a URI, the shortcut chooser with a shortcut. */
	private void pick(String value) {
		if (picker == null) {
			System.out.println("? no picker is open");
			return;
		}
		Intent data = null;
		// An empty value sends RESULT_CANCELED with no data.
		if (!value.isEmpty() && RingtoneManager.ACTION_RINGTONE_PICKER.equals(picker.getAction())) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(value)), new ShadowMediaPlayer.MediaInfo()); // a sound the device holds
			data = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(value));
		} else if (!value.isEmpty()) {
			// Any other picker gets a shortcut result whose intent views the value as a URI and
			// whose name is the value itself.
			data = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(value)))
					.putExtra(Intent.EXTRA_SHORTCUT_NAME, value);
		}
		// The result goes to the paused asker, which is then resumed. Clearing picker lets back
		// reach dialogs and activities again.
		shadowOf(asker.get()).receiveResult(picker, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		asker.resume();
		picker = null;
	}

	private List<MenuItem> menuItems() {
		// The options menu is built anew on each call by asking the top activity to create and
		// prepare it, so items it shows or hides right now are reflected. Only visible items are
		// kept.
		MenuBuilder menu = new MenuBuilder(top());
		List<MenuItem> items = new ArrayList<>();
		if (top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					items.add(menu.getItem(i));
				}
			}
		}
		return items;
	}

	private void menu(String title) {
		for (MenuItem item : menuItems()) {
			// Titles must match whole, ignoring case, unlike taps, which also accept part of a
			// label.
			if (item.getTitle().toString().equalsIgnoreCase(title)) {
				top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		System.out.println("? no menu item \"" + title + "\"");
	}

	private void shot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size, and createBitmap throws when that size is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			// A dialog has its own window, so it is drawn centered over a dimmed copy of the
			// activity.
			canvas.drawColor(0x99000000);
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---- the device: system events go out as broadcasts to the app's receivers ----

	/**
	 * Robolectric registers every receiver of the manifest and hands each broadcast to all of them;
	 * on a device a disabled receiver gets nothing, so only the enabled ones stay registered.
	 */
	private void receivers() {
		PackageManager pm = app.getPackageManager();
		// The list is copied because unregistering changes the shadow's list while the loop runs.
		for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
			if (!enabled(pm, w.getBroadcastReceiver())) {
				disabled.put(w.getBroadcastReceiver(), w.getIntentFilter());
				app.unregisterReceiver(w.getBroadcastReceiver());
			}
		}
		// A receiver that is enabled again is registered with its saved filter. The key set is
		// copied because remove changes the map.
		for (BroadcastReceiver receiver : new ArrayList<>(disabled.keySet())) {
			if (enabled(pm, receiver)) {
				app.registerReceiver(receiver, disabled.remove(receiver));
			}
		}
	}

	private boolean enabled(PackageManager pm, BroadcastReceiver receiver) {
		ComponentName component = new ComponentName(app, receiver.getClass());
		int setting = pm.getComponentEnabledSetting(component);
		try {
			// A receiver counts as enabled if it is set enabled explicitly, or left at default
			// while the manifest declares it enabled. Since && binds tighter than ||,
			// getReceiverInfo is consulted only in the default case.
			return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					&& pm.getReceiverInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return true; // registered by the app itself, not in the manifest
		}
	}

	private void wifi(String ssid) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Any argument other than "off" is a network name to join; for example, "wifi Home"
		// connects to Home.
		boolean on = !ssid.equals("off");
		WifiInfo info = on ? new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build() : new WifiInfo.Builder().build();
		// WifiConfiguration keeps names in double quotes, so both the lookup and the saved entry
		// use "\"Home\"".
		if (on && wifi.getConfiguredNetworks().stream().noneMatch(c -> c.SSID.equals("\"" + ssid + "\""))) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			wifi.addNetwork(config); // a network once joined stays saved
		}
		shadowOf(wifi).setConnectionInfo(info);
		// The broadcast carries a NetworkInfo for a connected or disconnected wifi network, and it
		// carries the WifiInfo only when connected.
		NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
		app.sendBroadcast(on ? intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info) : intent);
	}

	private void bluetooth(String arg) {
		// Takes "connect NAME" to connect, and any other first word with NAME to disconnect. The
		// upper-cased NAME serves as both the device's address and its name.
		String[] w = arg.split("\\s+");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(w[1].toUpperCase());
		shadowOf(device).setName(w[1].toUpperCase());
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device); // a device once connected stays paired
		shadowOf(adapter).setBondedDevices(bonded);
		boolean connect = w[0].equals("connect");
		app.sendBroadcast(new Intent(connect ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private void location(String[] latLon) {
		// An accuracy of 10 m and the current time make the location look fresh.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(latLon[0]));
		location.setLongitude(Double.parseDouble(latLon[1]));
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		// The location goes both to the platform LocationManager and through
		// LocationClient.sendLocation; a false return from the latter prints a notice.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		if (!LocationClient.sendLocation(app, location)) {
			System.out.println("(no location updates are requested)");
		}
	}

	/** Fires the next alarm at its time, waiting for it when it is due within two minutes. */
	private void alarm() throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only the earliest scheduled alarm is considered.
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		if (next == null) {
			System.out.println("(no alarm is set)");
			return;
		}
		boolean wall = next.getType() == AlarmManager.RTC || next.getType() == AlarmManager.RTC_WAKEUP;
		// RTC alarms are measured against wall time and the others against elapsed realtime. For
		// example, an alarm 30500 ms away prints "in 30 s", and the wait rounds up to 31 s.
		long wait = next.getTriggerAtMs() - (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
		String due = wall ? "for " + new Date(next.getTriggerAtMs()) : "in " + wait / 1000 + " s";
		if (wait > 120000) {
			System.out.println("(alarm set " + due + ", not within two minutes: nothing fired)");
			return;
		}
		System.out.println("(alarm set " + due + (wait > 0 ? ", waiting " + (wait + 999) / 1000 + " s" : "") + ")");
		// A past-due alarm has a negative wait and fires at once.
		Thread.sleep(Math.max(0, wait));
		// The clock is moved again after the sleep, so the app reads the time at which the alarm
		// fired.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		alarms.fireAlarm(next);
	}

	private void dismiss() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Each notification's delete intent is sent first, as swiping it away would, and then
			// all notifications are canceled.
			if (n.deleteIntent != null) {
				n.deleteIntent.send();
			}
		}
		manager.cancelAll();
	}
}
