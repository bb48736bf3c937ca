/*
 * Shows the rate dialog with the app font on its text and three buttons, and stores the choice
 * under "rated" in the "privovo.battery.com" preferences. The method never reads "rated" itself,
 * so each call shows the dialog and the caller decides when to call it.
 */
package privovo.battery.com;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The rate dialog. Battery_Info_Activity shows it on each launch after the first until "rated"
 * is set: Rate and No thanks set it, Remind me later leaves it.
 */
public class AppRater {

	public static void app_launched(final Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences(
				"privovo.battery.com", Context.MODE_PRIVATE);

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.battery_rate);

		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/xolonium_bold.otf");

		TextView text = (TextView) dialog.findViewById(R.id.rate_text);
		text.setTypeface(tf);
		Button b1 = (Button) dialog.findViewById(R.id.button1);
		b1.setTypeface(tf);
		Button b2 = (Button) dialog.findViewById(R.id.button2);
		b2.setTypeface(tf);
		Button b3 = (Button) dialog.findViewById(R.id.button3);
		b3.setTypeface(tf);

		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before the store is opened, so it is stored even when no
				// app can handle the market link.
				prefs.edit().putBoolean("rated", true).commit();
				// If no activity takes the market link, the exception is caught and the dialog
				// still closes, with "rated" already true.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ mContext.getString(R.string.app_pname))));
				} catch (ActivityNotFoundException e) {
				}
				dialog.dismiss();
			}
		});

		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog: "rated" stays unset, so the caller shows it again on a
				// later launch.
				dialog.dismiss();
			}
		});

		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putBoolean("rated", true).commit();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
