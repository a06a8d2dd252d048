/*
 * Runs as the premium dialog's OK action, asking the hosting MainActivity to show its unlock
 * dialog for the listener's theme id, position and name.
 */
package word.search.puzzle.game;

class OpenPuzzleRunnable
    implements Runnable
{
   final PremiumClickListener owner;

   OpenPuzzleRunnable(PremiumClickListener listener)
   {
       owner = listener;
   }

   public void run()
   {
     ((MainActivity)owner.adapter.activity).showUnlockDialog(owner.adapter.themes.get(owner.position).id, owner.position, owner.adapter.themes.get(owner.position).name);
   }
}
