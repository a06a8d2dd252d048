/*
 * Serves as the cancel action of the premium-theme dialog; running it does nothing.
 */
package word.search.puzzle.game;

class NoOpRunnable
    implements Runnable
{

    final PremiumClickListener owner;

    NoOpRunnable(PremiumClickListener listener)
    {
        owner = listener;
    }

    public void run()
    {
    }
}
