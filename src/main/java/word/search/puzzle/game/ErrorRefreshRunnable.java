/*
 * Posted to the UI thread when the theme-details request fails: it hides the loading dialog, then
 * shows the network error.
 */
package word.search.puzzle.game;

class ErrorRefreshRunnable implements Runnable {

  final ThemeResponseHandler handler;

  ErrorRefreshRunnable(ThemeResponseHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    this.handler.task.activity.hideLoadingDialogOnUi();
    this.handler.task.activity.showNetworkError();
  }
}
