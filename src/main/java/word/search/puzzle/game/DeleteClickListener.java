/*
 * Handles a tap on a row's delete icon by reading the id and title at the position captured at
 * bind time and showing a confirmation dialog: OK runs a DeleteWorker for that id, and the other
 * button runs a NoOpTask.
 */
package word.search.puzzle.game;

import android.view.View;

import app.dialogs.CommonAlertDialog;

class DeleteClickListener implements View.OnClickListener {
    final FriendThemeAdapter adapter;
    final int position;

    DeleteClickListener(FriendThemeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            final int id = adapter.items.get(position).id;
            String title = adapter.items.get(position).title;

            Runnable okRunnable = new DeleteWorker(this, id);
            Runnable noRunnable = new NoOpTask(this);

            CommonAlertDialog dialog = new CommonAlertDialog(adapter.activity, okRunnable,
                    noRunnable, false,
                    adapter.activity.getString(R.string.delete, title), null,
                    adapter.activity.getResources().getString(R.string.ok));
            dialog.show();
        } catch (Exception e) {
            // Failures, such as a position past the list end, are logged, not thrown.
            GameActivity.logException(e);
        }
    }
}
