/*
 * Wraps a context to read and write the default shared preferences, pick the activity theme from
 * the stored theme choice, tell the lite edition by its package name, and show the app's dialogs,
 * tips and toasts. Themes, colours and tips all read through getPreferences, so anything the
 * settings screen stores is seen here on the next call. showTips and showTipHTMLView hand control
 * back through an OnContinueButtonClickListener, either at once or after the dialog's Continue.
 * Dialogs are built on the wrapped context, so that context must be able to show windows, as an
 * activity can.
 */
package com.solsazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import ads.AdBanner;

/**
 * Preferences, theme, edition, dialogs and the keyboard, for the activity or context it is made
 * with.
 */
public class ApplicationUtility
{
	/**
	 * Kept for the object's lifetime; every preference, resource, package and dialog call goes
	 * through it.
	 */
	private Context context;

	public ApplicationUtility(Context context)
	{
		this.context = context;
	}

	/**
	 * The default shared preferences, the ones the settings screen writes.
	 */
	public SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void savePreferences(String key, boolean value)
	{
		// commit writes synchronously, so the value is on disk before this returns, unlike apply.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public void savePreferences(String key, int value)
	{
		getPreferences().edit().putInt(key, value).commit();
	}

	public void savePreferences(String key, String value)
	{
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * The colour chosen under key, as #AARRGGBB, or the given colour resource when none is chosen.
	 */
	public int getColor(String key, int defaultColorId)
	{
		// A stored string such as #FF336699 is parsed by Color.parseColor; null, meaning never
		// chosen, falls back to the resource colour.
		String color = getPreferences().getString(key, null);
		return color == null ? context.getResources().getColor(defaultColorId) : Color.parseColor(color);
	}

	/**
	 * An unset theme counts as the custom theme.
	 */
	public boolean isCustomTheme()
	{
		return getTheme().equalsIgnoreCase(Preferences.CUSTOM_THEME);
	}

	public boolean isLightTheme()
	{
		return getTheme().equalsIgnoreCase(Preferences.LIGHT_THEME);
	}

	private String getTheme()
	{
		return getPreferences().getString(Preferences.APP_THEME, Preferences.CUSTOM_THEME);
	}

	/**
	 * The dark theme gets a dark window; the light and custom themes keep the manifest's light one.
	 */
	public void setActivityTheme(Activity activity)
	{
		// Any stored value other than Custom or Light, compared ignoring case, lands here.
		// setTheme only takes effect before the activity makes its views, which is why
		// Preferences.onCreate calls this before super.onCreate.
		if (!isCustomTheme() && !isLightTheme())
		{
			activity.setTheme(android.R.style.Theme_Holo);
		}
	}

	/**
	 * The lite edition is the one whose app id ends in "lite".
	 */
	public boolean isLiteVersion()
	{
		return context.getPackageName().endsWith("lite");
	}

	public String getText(int id)
	{
		return context.getString(id);
	}

	public int getVersionCode()
	{
		return getPackageInfo().versionCode;
	}

	private PackageInfo getPackageInfo()
	{
		try
		{
			// Flags 0 ask for no extra data; only the version fields and application info are
			// read, here and by showAbout.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is installed while it runs, so a failed lookup is raised
			// unchecked rather than passed to callers.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isAndroidHoneyCombAndAbove()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public void showAlertDialog(int messageId)
	{
		showAlertDialog(getText(messageId));
	}

	public void showAlertDialog(String message)
	{
		// A null listener on OK just closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Asks before deleting; listener runs only on yes.
	 */
	public void showDeleteDialog(String type, String name, DialogInterface.OnClickListener listener)
	{
		// With type "category" and name "Saluti" the message reads Delete category 'Saluti'?; the
		// no button has no listener, so it only closes.
		new AlertDialog.Builder(context).setTitle("Delete " + type).setMessage("Delete " + type + " '" + name + "'?")
				.setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, null).show();
	}

	public void showHTMLView(int rawId)
	{
		TextView textView = new TextView(context);
		textView.setText(readHtml(rawId));
		// setPadding is in pixels; the scroll view lets long text such as a help page scroll
		// inside the dialog.
		textView.setPadding(30, 20, 30, 20);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(textView);
		new AlertDialog.Builder(context).setView(scrollView).setPositiveButton(android.R.string.ok, null).show();
	}

	public void showTipHTMLView(int rawId, String key, OnContinueButtonClickListener listener)
	{
		showTips(readHtml(rawId), key, true, listener);
	}

	/**
	 * Shows a tip unless the user chose not to see it again under key, then continues with the
	 * listener. showDoNotShowAgain offers that choice.
	 */
	public void showTips(CharSequence text, final String key, boolean showDoNotShowAgain, final OnContinueButtonClickListener listener)
	{
		// The default true means a tip shows until its key has been saved false. After that the
		// listener runs at once and no dialog appears, so the caller's continuation runs either
		// way.
		if (!getPreferences().getBoolean(key, true))
		{
			listener.OnButtonClickListener();
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 0);
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(textView);
		// The checkbox is made even when it is not added, so onClick can always read it; left out
		// of the layout it stays unchecked and the key is never cleared.
		final CheckBox doNotShowAgain = new CheckBox(context);
		doNotShowAgain.setText("Don't show again");
		if (showDoNotShowAgain)
		{
			layout.addView(doNotShowAgain);
		}
		// Not cancelable, so Back or a touch outside cannot close the tip without the listener
		// running.
		new AlertDialog.Builder(context).setView(layout).setCancelable(false)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (doNotShowAgain.isChecked())
						{
							savePreferences(key, false);
						}
						listener.OnButtonClickListener();
					}
				}).show();
	}

	private CharSequence readHtml(int rawId)
	{
		try (InputStream in = context.getResources().openRawResource(rawId))
		{
			// The whole resource is read as UTF-8 and parsed into styled text; try-with-resources
			// closes the stream on both paths.
			return Html.fromHtml(new String(in.readAllBytes(), StandardCharsets.UTF_8), Html.FROM_HTML_MODE_LEGACY);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void showToast(View view, String title, String message)
	{
		// Takes the view's context, so a toast can be shown from an activity that is about to be
		// rebuilt, as restoreLists does.
		Toast.makeText(view.getContext(), title + ": " + message, Toast.LENGTH_LONG).show();
	}

	public void showAbout()
	{
		PackageInfo info = getPackageInfo();
		// The title is the app's label and the message is built from the version name.
		new AlertDialog.Builder(context).setTitle(info.applicationInfo.loadLabel(context.getPackageManager()))
				.setMessage("Version " + info.versionName).setPositiveButton(android.R.string.ok, null).show();
	}

	public void hideSoftKeyboard(IBinder windowToken)
	{
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
	}

	public void hideSoftKeyboard(Activity activity)
	{
		// Marking the window's input state hidden keeps the keyboard from coming back when the
		// window regains focus; hiding by window token closes one that is already open.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideSoftKeyboard(activity.getWindow().getDecorView().getWindowToken());
	}

	/**
	 * Makes the action bar show its overflow menu also on devices with a menu key.
	 */
	public void getOverflowMenu()
	{
		try
		{
			// ViewConfiguration.get returns the shared instance for the context's display, so
			// clearing this field makes later menu-key queries report no key and the action bar
			// adds its overflow button.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(ViewConfiguration.get(context), false);
		}
		catch (Exception e)
		{
			// this platform has no such field: its action bar decides on its own
		}
	}

	/**
	 * The lite edition shows an ad banner in the layout's adLayout.
	 */
	public void loadAds(Activity activity)
	{
		if (isLiteVersion())
		{
			// The id is looked up by name in the activity's package, so each app's layout has to
			// supply a view named adLayout.
			ViewGroup adLayout = (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("adLayout", "id", activity.getPackageName()));
			adLayout.addView(new AdBanner(activity));
		}
	}
}
