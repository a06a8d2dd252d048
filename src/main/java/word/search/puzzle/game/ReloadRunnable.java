/*
 * Posted to the UI thread once theme-details retries run out. It shows only the network error.
 */
package word.search.puzzle.game;

class ReloadRunnable implements Runnable {

  final ThemeResponseHandler handler;

  ReloadRunnable(ThemeResponseHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    this.handler.task.activity.showNetworkError();
  }
}
