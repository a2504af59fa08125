/*
 * Shows the about screen from a preference resource and routes each preference click to one
 * action: a mail app, a web or app link, the guide screen, or a dialog holding a WebView. onCreate
 * must run first, because it stores the activity context and looks up each preference that
 * onPreferenceClick later compares by identity. Both dialogs share the dialogShowing flag, so only
 * one of them opens while it is set.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.webkit.WebView;

import com.syvonor.fences.GuideActivity;
import com.syvonor.fences.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.services.PlayServices;

public class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
	
	/**
	 * Activity stored in onCreate and used by every instance method except the two dialog
	 * builders, which call getActivity() again.
	 */
	private Context context;
	
	private Preference versionPreference,
					   emailPreference,
					   facebookPreference,
					   twitterPreference,
					   gplusPreference,
					   donatePreference,
					   mapPreference,
					   guidePreference,
					   privacyPreference;

	/**
	 * Package-visible so that the OK listeners, which are handed this fragment, can reach it; this
	 * class only ever sets it.
	 */
	boolean dialogShowing;
	
	/**
	 * If the package lookup fails, the title keeps the text from the resource and the stack trace
	 * is printed.
	 */
	private void updateVersion() {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionPreference.setTitle(context.getString(R.string.version_title, pInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ACTION_SENDTO with a mailto URI built from the address resource, so only apps that handle
	 * mail should respond.
	 */
	private Intent createEmailIntent() {
		String recipient = context.getString(R.string.email);
		Uri uri = Uri.fromParts("mailto", recipient, null);
		return new Intent(Intent.ACTION_SENDTO, uri);
	}
	
	/**
	 * Wraps the license text in a pre block with white text and shows it on a transparent WebView,
	 * in a dialog that only the OK button closes.
	 */
	private void showMapDialog() {
		if(!dialogShowing) {
			dialogShowing = true;
			Context context = getActivity();
			String data = "<html><head>" +
						  "<style type=\"text/css\">" +
						  "body{color: #fff;}" +
						  "</style></head>" +
						  "<body><pre>" +
						  PlayServices.getLicenseText(context) +
						  "</pre></body></html>";
			try {
				// URLEncoder turns spaces into plus signs, which loadData would show as they are,
				// so they become %20; for example "a b" encodes to "a+b" and then to "a%20b". If
				// the encoding fails, the raw HTML is loaded.
				data = URLEncoder.encode(data, "UTF-8").replaceAll("\\+", "%20");
			} catch(UnsupportedEncodingException e) {
				// Ignore it
			}
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getString(R.string.map_title));
			final WebView webview = new WebView(context);
			webview.loadData(data, "text/html", "UTF-8");
			// Transparent, so the dialog background shows through behind the white
			// text set in the style.
			webview.setBackgroundColor(Color.TRANSPARENT);
			
			alertDialog.setView(webview);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(R.string.ok, new MapDialogOkListener(this));
			alertDialog.show();
		}
	}
	
	/**
	 * Same dialog layout as the map dialog, but the page comes from the bundled privacy.html asset
	 * instead of built HTML.
	 */
	private void showPrivacyDialog() {
		if(!dialogShowing) {
			dialogShowing = true;
			Context context = getActivity();

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getString(R.string.privacy_policy));
			final WebView webview = new WebView(context);
			webview.loadUrl("file:///android_asset/privacy.html");
			webview.setBackgroundColor(Color.TRANSPARENT);
			
			alertDialog.setView(webview);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(R.string.ok, new PrivacyDialogOkListener(this));
			
			alertDialog.show();
		}
	}	
	
	/**
	 * getPackageInfo throws when that package is not installed, so the catch falls back to the web
	 * page; any other exception takes the same path.
	 */
	public static Intent facebookIntent(Context context) {
		Intent intent;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/PAGE_ID"));
		} catch(Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
		}
		return intent;
	}
	
	/**
	 * NEW_TASK is set because the stored context starts the activity, not the fragment.
	 */
	private void openUri(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be inflated first, or findPreference returns null and the listener
		// calls below throw.
		addPreferencesFromResource(R.xml.about);

		context = getActivity();
		versionPreference = findPreference("version");
		updateVersion();
		
		emailPreference = findPreference("email");
		emailPreference.setOnPreferenceClickListener(this);
		facebookPreference = findPreference("facebook");
		facebookPreference.setOnPreferenceClickListener(this);
		twitterPreference = findPreference("twitter");
		twitterPreference.setOnPreferenceClickListener(this);
		gplusPreference = findPreference("gplus");
		gplusPreference.setOnPreferenceClickListener(this);
		donatePreference = findPreference("donate");
		donatePreference.setOnPreferenceClickListener(this);
		mapPreference = findPreference("map");
		mapPreference.setOnPreferenceClickListener(this);
		guidePreference = findPreference("guide");
		guidePreference.setOnPreferenceClickListener(this);
		privacyPreference = findPreference("privacy_policy");
		privacyPreference.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every preference registered in onCreate is matched below, so false is returned only for
		// an unmatched preference.
		boolean handled = false;
		Intent intent;
		if(preference == emailPreference) {
			intent = createEmailIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			handled = true;
		} else if(preference == gplusPreference) {
			openUri(Uri.parse("https://plus.google.com/communities/COMMUNITY_ID"));
			handled = true;
		} else if(preference == donatePreference) {
			openUri(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=MERCHANT_ID&lc=US&item_name=Example%20Studio&item_number=Fences&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
			handled = true;
		} else if(preference == mapPreference) {
			showMapDialog();
			handled = true;
		} else if(preference == guidePreference) {
			GuideActivity.start(context);
			handled = true;
		} else if(preference == twitterPreference) {
			openUri(Uri.parse("http://twitter.com/#!/ExampleAndroid"));
			handled = true;
		} else if(preference == facebookPreference) {
			intent = facebookIntent(context);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			handled = true;
		} else if(preference == privacyPreference) {
			showPrivacyDialog();
			handled = true;
		}
		return handled;
	}
}
