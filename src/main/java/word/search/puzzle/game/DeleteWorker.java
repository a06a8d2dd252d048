/*
 * OK action of the delete dialog; it starts a new thread running ExpiryCheckTask, which decides
 * whether the row is removed.
 */
package word.search.puzzle.game;

class DeleteWorker implements Runnable {
    final DeleteClickListener listener;
    final int id;

    DeleteWorker(DeleteClickListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void run() {
        new Thread(new ExpiryCheckTask(this)).start();
    }
}
