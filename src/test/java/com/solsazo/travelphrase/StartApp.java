/*
 * Runs the launcher activity through Robolectric with native graphics on a 360 by 640 dp xhdpi
 * screen, then prints the text of each list row on screen and draws the window into a PNG. The
 * recursive text helper is also used by the tests to compare a row or a dialog with the text a
 * user would read.
 */
package com.solsazo.travelphrase;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would (the manifest's application, then the launcher
 * activity through its whole start), prints the rows its screen shows and saves a screenshot. Run
 * by the README's start command; it checks nothing and is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		TravelPhraseActivity activity = Robolectric.buildActivity(TravelPhraseActivity.class).setup().get();
		// Idling the main looper runs the work the activity posted while starting, before the rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		ExpandableListView list = activity.getExpandableListView();
		System.out.println("The screen of " + activity.getString(R.string.app_name) + " shows:");
		// Only rows laid out on screen are children, so rows scrolled off are not printed.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			System.out.println("  " + text(list.getChildAt(i)));
		}

		View screen = activity.getWindow().getDecorView();
		// At xhdpi the 360 by 640 dp window is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// for the stream to open.
		File png = new File("target", "screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot saved to " + png.getAbsolutePath());
	}

	/** The shown text of a view and all it holds, each text view's followed by a space. */
	static String text(View view)
	{
		if (view.getVisibility() == View.GONE)
		{
			return "";
		}
		if (view instanceof TextView)
		{
			// An invisible text view still adds its space, so each field keeps its slot: a phrase
			// row with only its English set reads "bare" and three spaces.
			return (view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() : "") + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
