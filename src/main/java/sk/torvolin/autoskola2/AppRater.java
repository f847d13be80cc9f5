/*
 * Decides on each call whether to offer a rating prompt, and builds that prompt.
 * maybeShowRatingDialog keeps a launch counter and a first-launch time in the "apprater"
 * preferences. Once both thresholds are met, it hands its open editor to showRatingDialog. That
 * dialog's three buttons open the store page, just dismiss, or store "dontshowagain", and once
 * that flag is set every later call returns at once.
 */
package sk.torvolin.autoskola2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class AppRater{
    static public void maybeShowRatingDialog(Context mContext){
        final SharedPreferences prefs=mContext.getSharedPreferences("apprater", 0);
        // Only the third dialog button sets this flag, and once it is true the counter and
        // first-launch time stop changing.
        if(prefs.getBoolean("dontshowagain", false)){
            return;
        }
        SharedPreferences.Editor editor=prefs.edit();
        // Increment launch counter
        long launch_count=prefs.getLong("launch_count", 0)+1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        long date_firstLaunch=prefs.getLong("date_firstlaunch", 0L);
        // Zero means no first launch has been recorded yet, so the first call stores the current
        // time.
        if(date_firstLaunch==0L){
            date_firstLaunch=System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        boolean needToShow=false;
        // Both conditions must hold: the counter reaches 3 on the third call, and 1000*3600*24 =
        // 86,400,000 ms, one day, must have passed since the first launch. After that the dialog
        // shows on every call until the user opts out.
        needToShow=launch_count>=3 && (System.currentTimeMillis()>=date_firstLaunch+(1000L *3600*24));
        // Show dialog after 3 launches and 1 day since the first launch
        if(needToShow)
            showRatingDialog(mContext, editor);

        // Applied after the dialog is built, so the new counter and first-launch time are written
        // even when no dialog shows. The same editor stays captured by the opt-out button's
        // listener.
        editor.apply();

    }
	private static void openStorePage(Context context, Dialog dialog, View v){
	    Uri uri=Uri.parse("market://details?id=sk.torvolin.autoskola2");
	    Intent myAppLinkToMarket=new Intent(Intent.ACTION_VIEW, uri);
	    // Starts the store activity only if some installed app can handle the market URI;
	    // otherwise nothing happens and the dialog stays open.
	    if(context.getPackageManager().queryIntentActivities(myAppLinkToMarket, 0).size() > 0) {
	        context.startActivity(new Intent(myAppLinkToMarket));
	        dialog.dismiss();
	    }
	}
	private static void closeDialog(Dialog dialog, View v){
		dialog.dismiss();
	}
	private static void disableRatingPrompt(SharedPreferences.Editor editor, Dialog dialog, View v){
		if(editor!=null){
			editor.putBoolean("dontshowagain", true);
			// commit writes synchronously, so the opt-out flag is stored before the dialog closes.
			editor.commit();
		}
		dialog.dismiss();
	}

	private static void showRatingDialog(Context context, SharedPreferences.Editor editor){
		final Dialog dialog=new Dialog(context);
		dialog.setTitle(context.getString(R.string.ohodnotit));
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv=new TextView(context);
		tv.setText(R.string.ak_sa_vam_paci_app);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		Button b1=new Button(context);
		b1.setText(context.getString(R.string.ohodnotit));
		b1.setOnClickListener(v -> openStorePage(context, dialog, v));
		ll.addView(b1);
		
		Button b2=new Button(context);
		b2.setText(context.getString(R.string.pripomenut_neskor));
		b2.setOnClickListener(v -> closeDialog(dialog, v));
		ll.addView(b2);
		
		Button b3=new Button(context);
		b3.setText(context.getString(R.string.nie_dakujem));
		b3.setOnClickListener(v -> disableRatingPrompt(editor, dialog, v));
		ll.addView(b3);
		
		dialog.setContentView(ll);
		dialog.show();
	}
}
