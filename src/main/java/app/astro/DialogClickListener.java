package app.astro;

import android.app.AlertDialog;
import android.view.View;

import online.dalvalor.ages2.Achats;

/** Single click listener shared by several dialogs; {@code caseId} selects the action. */
public final class DialogClickListener implements View.OnClickListener {

    public final Object target;
    public final int caseId;

    public DialogClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    /** Dismisses the dialog, or passes the click on to {@link Achats}, depending on {@code caseId}. */
    @Override
    public final void onClick(View v) {
        // Values 0, 1 and 2 need target to be an AlertDialog; any other value needs an Achats, or
        // the cast throws ClassCastException.
        switch(caseId) {
            case 0:
	        ((AlertDialog) target).dismiss();
	        break;
            case 1:
	        ((AlertDialog) target).dismiss();
	        break;
            case 2:
	        ((AlertDialog) target).dismiss();
	        break;
            default:
	        Achats.finishWithResult((Achats) target);
  	      break;
        }
    }
}
