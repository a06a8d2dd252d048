/*
 * Handles a tap on a locked premium theme's icon by playing the click sound, then showing an alert
 * with the premium-type details when a network is available, or the activity's network error when
 * none is. The alert's OK task opens the unlock dialog for this listener's adapter position, and
 * its cancel task does nothing.
 */
package word.search.puzzle.game;

import android.view.View;

import app.common.GameConfig;
import app.dialogs.CommonAlertDialog;

class PremiumClickListener implements View.OnClickListener
{
    final PuzzleRoomAdapter adapter;
    final int position;

    PremiumClickListener(PuzzleRoomAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view)
    {
        adapter.activity.soundManager.playSound(GameConfig.clickSound);
        if (adapter.activity.hasWifiOrMobile())
        {
            // Both tasks hold this listener, so the OK task can still read the adapter and
            // position after the dialog closes.
            Runnable okTask = new OpenPuzzleRunnable(this);
            Runnable cancelTask = new NoOpRunnable(this);
            CommonAlertDialog dialog = new CommonAlertDialog(adapter.activity, okTask, cancelTask, false, null, adapter.activity.getResources().getString(R.string.premium_type_details), adapter.activity.getResources().getString(R.string.ok));
            dialog.show();
        } else
        {
            adapter.activity.showNetworkError();
        }
    }
}
