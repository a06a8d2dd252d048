/*
 * Asks the player to rate the game through a dialog and, on acceptance, starts Google Play's
 * in-app review flow. showRatingPrompt records the answer in a private preferences file and resets
 * a puzzle-completion counter either way; only acceptance then calls openStore. The review flow
 * runs on the UI thread through two chained Task callbacks. The first requests the ReviewInfo, and
 * the next launches the flow with it and sets launched when it finishes. Callers read and reset
 * that flag through getLaunched and setLaunched.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.common.GameConfig;
import app.dialogs.CommonAlertDialog;
import prefs.Prefs;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class ReviewPrompt {
    private GameActivity activity;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private Intent intent = null;
    private SharedPreferences prefs = null;
    /**
     * Becomes true only through the review flow's completion callback or the store-link branch. A
     * failed ReviewInfo request leaves it false.
     */
    private boolean launched = false;
    public ReviewPrompt(GameActivity activity){
        try {
            this.activity = activity;
            // Uses a different preferences file from the Prefs helper. A failure here is logged
            // and leaves prefs null.
            this.prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        }catch (Exception ex){
            GameActivity.logException(ex);
        }
    }
    /**
     * Wraps startActivity so that, when no app handles the intent, it yields false instead of an
     * exception. This lets openStore fall back from the market link to the web link.
     */
    private boolean tryStartActivity(Intent intent) {

        try {
            this.activity.startActivity(intent);
            return true;
        }catch (ActivityNotFoundException ex) {
            return false;
        }
    }
    private void requestReview() { //In-App Review Dialog
        // The ReviewManager is created on the UI thread. The field is read again by the nested
        // callback, so it must be set before launchReviewFlow runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reviewManager = ReviewManagerFactory.create(activity);
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(task -> onReviewInfoReady(task));
                } catch (Exception ex) {
                    GameActivity.logException(ex);
                }
            }
            private void onReviewInfoReady(Task task) {
                // An unsuccessful request ends here silently: no flow is launched and launched
                // stays false.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = (ReviewInfo) task.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> onReviewFlowFinished(flowTask));
                }
            }
            private void onReviewFlowFinished(Task task) {
                // Set whenever the flow task completes, since the task result is not inspected,
                // whether or not a review was submitted.
                launched = true;
            }
        });
    }
    private void openStore() {
        try {
            // The constant name GOOGLE matches "google" ignoring case, so this branch requests the
            // in-app review.
            if(GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google")){
                requestReview();
            }else {
                launched = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google")) {
                    intent.setData(Uri.parse("market://details?id=word.search.puzzle.game"));
                    if (!tryStartActivity(intent)) {
                        // Google Play app is not installed, try the web link
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=word.search.puzzle.game"));
                        if (!tryStartActivity(intent)) {
                            Toast.makeText(this.activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (GameConfig.StoreType.AMAZON.name().equalsIgnoreCase("google")) {
                        intent.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=word.search.puzzle.game"));
                        if (!tryStartActivity(intent)) {
                            Toast.makeText(this.activity, "Could not open Amazon app store.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public boolean getLaunched() {
        return launched;
    }
    public void setLaunched(boolean launched) {
        this.launched = launched;
    }
    public void showRatingPrompt() {

        // One editor serves both button actions and each commits synchronously. Both reset
        // puzzleComplete to 0, so the counter starts again whichever button is pressed.
        final SharedPreferences.Editor editor = prefs.edit();

        // Written to the shared Prefs store, not to the file behind editor.
        Prefs.putBoolean(activity, "appNewStart", false);

        final Runnable acceptAction = new Runnable() {
            @Override
            public void run() {
                GameActivity.logEvent("Puzzle_Board_Screen", "Submit_Rating_Clicked");
                editor.putBoolean("reviewStatus", true);
                editor.putInt("puzzleComplete", 0);
                editor.commit();
                openStore();
            }
        };

        final Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                editor.putBoolean("reviewStatus", false);
                editor.putInt("puzzleComplete", 0);
                editor.commit();
                GameActivity.logEvent("Puzzle_Board_Screen", "Submit_Rating_Canceled");
            }
        };

        CommonAlertDialog alertDialog = new CommonAlertDialog(activity,
                acceptAction,
                cancelAction,
                activity.getResources().getString(R.string.review_popup_share_msg),
                activity.getResources().getString(R.string.review_popup_btn_yes),
                activity.getResources().getString(R.string.cancel),
                false);
        // Back presses and outside touches do not dismiss the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
        GameActivity.logEvent("Puzzle_Board_Screen", "Submit_Rating_Initiated");
    }
}
