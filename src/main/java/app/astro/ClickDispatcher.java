package app.astro;

import android.app.Activity;
import android.view.View;

import online.dalvalor.ages2.Achats;
import online.dalvalor.ages2.Coordonnees;
import online.dalvalor.ages2.MainActivity;
import online.dalvalor.ages2.R;

/**
 * One listener for three screens. action decides how owner is cast, so pairing it with the wrong
 * activity throws ClassCastException.
 */
public final class ClickDispatcher implements View.OnClickListener {

    public final Activity owner;
    public final int action;

    public ClickDispatcher(Activity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Achats achats = (Achats) owner;
                int vid = view.getId();
                String sku;
                if (vid == R.id.the1) {
                    // The pack size is stored before launchPurchase starts. Views other than the
                    // four buttons do nothing.
                    achats.pendingPurchases = 1;
                    sku = "ages_1";
                } else if (vid == R.id.the2) {
                    achats.pendingPurchases = 2;
                    sku = "ages_2";
                } else if (vid == R.id.the3) {
                    achats.pendingPurchases = 3;
                    sku = "ages_3";
                } else if (vid == R.id.the5) {
                    achats.pendingPurchases = 5;
                    sku = "ages_5";
                } else {
                    return;
                }
                achats.launchPurchase(sku);
                break;
            case 1:
                Coordonnees.submitForm((Coordonnees) owner);
                break;
            // Any action other than 0 or 1 dismisses MainActivity's dialog.
            default:
                ((MainActivity) owner).dialog.dismiss();
                break;
        }
    }
}
