/*
 * Holds an activity and a message until run is called, so the toast can be handed to anything that
 * runs a Runnable; the activity serves as the toast's Context.
 */
package app.astro;

import android.widget.Toast;

import online.dalvalor.ages2.MainActivity;

// shows the message as a long toast on the activity
    public final class ShowToastRunnable implements Runnable {
        public final MainActivity activity;
        public final String message;
        public ShowToastRunnable(MainActivity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
