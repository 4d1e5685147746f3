package app.astro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/** Small click listener used by the "rate the app" prompt dialog. */
public final class RateDialogListener implements View.OnClickListener {

    public final Object context;
    public final AlertDialog dialog;
    public final int action;

    public RateDialogListener(Object context, AlertDialog dialog, int action) {
        this.action = action;
        this.context = context;
        this.dialog = dialog;
    }

    /** Opens the Play Store listing, or stores the "don't ask again" flag, per the action. */
    @Override
    public final void onClick(View v) {
        // Action 0 needs context to be an Activity. Every other action needs a
        // SharedPreferences.Editor, or null to just dismiss.
        switch(action) {
            case 0:
	        ((Activity) context).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=online.dalvalor.ages2")));
	        dialog.dismiss();
	        break;
            default:
	        // commit() stores the flag before the dialog is closed.
	        if(context != null) {
  	      ((SharedPreferences.Editor) context).putBoolean("dontshowagain", true);
  	      ((SharedPreferences.Editor) context).commit();
  	  }
  	  dialog.dismiss();
    	}
    }
}
