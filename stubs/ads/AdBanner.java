/*
 * Stand-in for an ad network's banner: the ad network is not rebuilt here. It shows a plain grey
 * strip marked "Ad" where the lite edition's banner goes, and loads nothing.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
