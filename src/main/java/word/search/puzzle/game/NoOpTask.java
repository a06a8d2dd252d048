/*
 * Cancel action of the delete dialog; running it does nothing.
 */
package word.search.puzzle.game;

class NoOpTask implements Runnable {
    final DeleteClickListener listener;

    NoOpTask(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
