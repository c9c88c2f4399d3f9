/*
 * Click handler for the fragment's exit button (mode 0) and save button (any other mode). Each
 * button only asks for confirmation and leaves the real work to DialogConfirmListener. SI on exit
 * leads to DialogConfirmListener mode 1, and SI on save leads to mode 0. NO on either just closes
 * the dialog.
 */
package backorder;

import app.almelio.AppUtils;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;


public final class PunchButtonListener implements View.OnClickListener {

    public final PunchFragment fragment;
    public final int mode;

    public PunchButtonListener(PunchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {

            case 0:

                //INFO Esci dal Fragment Melmetro BackOrder

                AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.currentActivity);
                builder.setCancelable( false );
                builder.setMessage("Sicuro di voler uscire?");
                // A null listener makes NO only dismiss the dialog.
                builder.setNegativeButton("NO", null);
                builder.setPositiveButton("SI", new DialogConfirmListener(fragment, 1));
                builder.show();

                break;

            default:

                //INFO Salva Melmetro BackOrder

                AppCompatActivity hostActivity = fragment.getHostActivity();
                ArrayList items = AppUtils.items;
                // A fade-in on the pressed button gives feedback before the prompt appears.
                view.startAnimation(AnimationUtils.loadAnimation(hostActivity, android.R.anim.fade_in));

                AlertDialog.Builder localBuilder = new AlertDialog.Builder(AppUtils.currentActivity);
                localBuilder.setCancelable( false );
                localBuilder.setMessage("Vuoi salvare la melmetro?");
                localBuilder.setNegativeButton("NO", null);
                localBuilder.setPositiveButton("SI", new DialogConfirmListener(fragment, 0));
                localBuilder.show();

                break;
        }
    }
}
