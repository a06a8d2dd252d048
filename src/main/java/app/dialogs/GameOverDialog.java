/*
 * Shows the end-of-puzzle summary: a zero-to-three star rating chosen from the elapsed seconds,
 * the score, the time unless the timer is off, and a count of solved and remaining puzzles with
 * the next puzzle's name. Stars appear one by one through a shared ScaleAnimation whose listener
 * builds each next star, with filledStars counting how many have started. The continue control
 * either finishes at once or, on a BoardStoryActivity whose next theme is not yet downloaded, runs
 * StoryGameDownloader behind the activity's loading dialog. finishDialog is the only place that
 * calls Listener.onContinue, and it does so only while the activity is alive.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConfig;
import app.core.StoryGameDownloader;

import word.search.puzzle.game.BoardStoryActivity;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.UserThemeBoardActivity;

public class GameOverDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Listener listener;
	private int levelId = 0;
	private GameActivity gameActivity;
	private int timeSeconds;
	private int score;
	/**
	 * Number of stars whose animation has started; createStarView reads it to decide whether the
	 * next star is filled, and stopStarAnimation resets it to 0.
	 */
	int filledStars = 0;
	/**
	 * Star view currently animating; stopStarAnimation sets it to null, which makes the pending
	 * onAnimationEnd stop adding stars.
	 */
	ImageView currentStar = null;
	ScaleAnimation starAnimation = null;
	private int downloadId;
	private String nextPuzzleName;

	public GameOverDialog(final GameActivity activity, int score, final Listener listener,
		int id, int seconds, int nextPuzzleId, String puzzleName) {
		super(activity);
		this.context = activity;
		this.listener = listener;
		this.levelId = id;
		this.gameActivity = activity;
		this.timeSeconds = seconds;
		this.score = score;
		this.downloadId = nextPuzzleId;
		this.nextPuzzleName = puzzleName;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = getLayoutInflater().inflate(R.layout.game_over_new_layout, null);
		ImageView dollarImg = view.findViewById(R.id.dollarImg);

		LinearLayout llstars = view.findViewById(R.id.llstars);
		TextView congratsText = view.findViewById(R.id.availCoinsText);
		TextView foundAllText = view.findViewById(R.id.availCoins);
		TextView progressText = view.findViewById(R.id.LowBalText);
		ImageButton closeButton = view.findViewById(R.id.closeButton);
		TextView continueText = view.findViewById(R.id.claim_coins_for_free);
		TextView tvScoretxt = view.findViewById(R.id.tvScoretxt);
		TextView tvScore = view.findViewById(R.id.tvScore);
		LinearLayout continueLayout = view.findViewById(R.id.claim_layout);
		closeButton.setOnClickListener(this);
		continueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A BoardStoryActivity may start a download, so onDismiss fires here before the
				// download's outcome later reaches finishDialog; any other activity type leaves
				// the tap with no effect.
				if (activity instanceof BoardStoryActivity) {
					stopStarAnimation();
					continueOrDownload();
					listener.onDismiss();
				} else if (activity instanceof UserThemeBoardActivity) {
					finishDialog();
					listener.onDismiss();
				}
			}
		});
		// Zero or negative seconds skip the thresholds and show three blank stars.
		if(seconds>0) {
			int numberOfStar = 0;
			// Thresholds depend on GameConfig.expertMode: 120-second steps when false,
			// 60-second steps when true. For example, 150 s earns 2 stars when false and 1 star
			// when true.
			if (!GameConfig.expertMode) {
				if (seconds > 1 * 120) {
					if (seconds <= 2 * 120)
						numberOfStar = 2;
					else if (seconds <= 3 * 120) {
						numberOfStar = 1;
					}
					else
						numberOfStar = 0;
				} else {
					numberOfStar = 3;
				}
			}
			else {

				if (seconds > 60) {
					if (seconds <= 120)
						numberOfStar = 2;
					else if (seconds <= 180) {
						numberOfStar = 1;
					}
					else
						numberOfStar = 0;
				} else {
					numberOfStar = 3;
				}
			}	
			showStars(llstars, numberOfStar);
		}
		else
			showStars(llstars, 0);

		llstars.getLayoutParams().width=activity.scaleWidth(100);

		congratsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		foundAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		continueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		tvScoretxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));

		if (activity.storage != null && activity.storage.getManager() != null) {
			congratsText.setTypeface(activity.storage.getManager().boldFont);
			foundAllText.setTypeface(activity.storage.getManager().boldFont);
			progressText.setTypeface(activity.storage.getManager().boldFont);
			continueText.setTypeface(activity.storage.getManager().boldFont);
			tvScoretxt.setTypeface(activity.storage.getManager().boldFont);
			tvScore.setTypeface(activity.storage.getManager().boldFont);
		}

		continueText.setText(activity.getResources().getString(R.string.play_continue));
		setContentView(view);
		congratsText.setText(activity.getResources().getString(R.string.congratulation));
		// With the timer off, the elapsed time is left out of the message.
		if (activity.soundManager.isTimerDisabled())
			foundAllText.setText(activity.getResources().getString(R.string.found_all_word));
		else
			foundAllText.setText(activity.getResources().getString(R.string.found_all_word) + " " + formatTime(seconds));

		// nextPuzzleName must not be null. When it is empty, progressText keeps its layout text.
		if (!nextPuzzleName.isEmpty()) {
			int solvedCount = 0;
			int totalCount = 0;
			// Counts come from the primary provider and active items for story boards and from the
			// secondary provider and archived items for user theme boards; any other activity
			// leaves both at 0.
			if(activity instanceof BoardStoryActivity){
				solvedCount = activity.storage.getProvider().countFinishedGames();
				totalCount = activity.storage.getActiveItems().size();
			}
			else if(activity instanceof UserThemeBoardActivity){
				solvedCount = activity.storage.getSecondaryProvider().countFinishedGames();
				totalCount = activity.storage.getArchivedItems().size();
			}

			String puzzleText = "";
			// Exactly one solved puzzle picks the singular string; the second argument is what
			// remains, so 1 solved of 10 passes "1" and "9".
			if(solvedCount == 1) {
				puzzleText = activity.getResources().getString(R.string.puzzle_done, String.valueOf(solvedCount), String.valueOf(totalCount - solvedCount));
			} else {
				puzzleText = activity.getResources().getString(R.string.puzzles_done, String.valueOf(solvedCount), String.valueOf(totalCount - solvedCount));
			}
			progressText.setText(puzzleText + "\n" + activity.getResources().getString(R.string.next_puzzle) + " \""+nextPuzzleName+"\"");
		}
		tvScore.setText(score+"");

		// The window is pinned to the top centre, 20 scaled units down, 280 scaled units wide and
		// without dimming the activity behind it; this is skipped when the activity is finishing.
		if (!activity.isFinishing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0;
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			lp.y = activity.scaleHeight(20);
			lp.width = activity.scaleWidth(280);
		}
	}

	/**
	 * Formats seconds as mm:ss, adding a leading hh: only when there is at least one hour, with
	 * each part zero-padded to two digits. For example 3725 gives 1 h, 2 min, 5 s and "01:02:05";
	 * 125 gives "02:05"; zero or negative input gives "00:00".
	 */
	private String formatTime(final int time) {

		int hrs = 0, mins = 0, secs = 0;

		if(time > 0) {
			hrs = time / 3600;
			mins = (time - 3600 * hrs) / 60;
			secs = (time - 3600 * hrs - 60 * mins);
		}

		return (hrs > 0 ? (hrs > 9 ? hrs : "0" + hrs) + ":" : "") + (mins > 9 ? mins : "0" + mins) + ":" + (secs > 9 ? secs : "0" + secs);
	}

	private void downloadPuzzle(int packId) {
		// The container and TextView are passed to StoryGameDownloader and are not added to this
		// dialog's layout.
		final RelativeLayout rlStoryGameLoadingContainer = new RelativeLayout(gameActivity);
		final TextView tvPlay = new TextView(gameActivity);
		startPuzzleDownload(packId, rlStoryGameLoadingContainer, tvPlay);
	}

	private void startPuzzleDownload(int id, RelativeLayout rlStoryGameLoadingContainer, TextView tvPlay) {
		gameActivity.showLoadingDialog();
		// Every outcome hides the loading dialog and closes this one. Success also sets
		// GameConfig.nextThemeDownloaded, so the next continueOrDownload continues without
		// downloading.
		StoryGameDownloader.GameLoadListener listener = new StoryGameDownloader.GameLoadListener() {
			@Override
			public void onFailure() {
				gameActivity.hideLoadingDialogOnUi();
				finishDialog();
			}

			@Override
			public void onCompleted(final boolean success) {
				gameActivity.hideLoadingDialogOnUi();
				if (success) {
					GameConfig.nextThemeDownloaded = success;
					finishDialog();
					gameActivity.logEvent("Puzzle_Board_Screen", "Puzzle_Game_Download_End");
				} else {
					finishDialog();
				}
			}
		};
		new StoryGameDownloader(gameActivity, id, rlStoryGameLoadingContainer, tvPlay, listener).loadGames();
		gameActivity.logEvent("Puzzle_Board_Screen", "Puzzle_Game_Download_Start");
	}

	/**
	 * Picks a filled or blank star for the next position from the total rating and filledStars,
	 * the number of stars already started. With a rating of 2, positions 0 and 1 get star2_fill
	 * and position 2 is blank; a rating of 1 fills only position 0; a rating of 3 fills every
	 * position with star3_fill; any other rating is blank. Each view is 30 by 30 scaled units with
	 * a 3-unit right margin.
	 */
	private ImageView createStarView(int numberOfStar) {
		ImageView starView = new ImageView(gameActivity);
		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(gameActivity.scaleWidth(30), gameActivity.scaleWidth(30));
		starParams.setMargins(0, 0, gameActivity.scaleWidth(3), 0);
		starView.setLayoutParams(starParams);
		if (numberOfStar == 3) {
			starView.setImageResource(R.drawable.star);
			starView.setColorFilter(gameActivity.getResources().getColor(R.color.star3_fill));
		}
		else if (numberOfStar == 2) {
			if(filledStars == 0 || filledStars == 1) {
				starView.setImageResource(R.drawable.star);
				starView.setColorFilter(gameActivity.getResources().getColor(R.color.star2_fill));
			}
			else {
				starView.setImageResource(R.drawable.blank_star);
			}
		}
		else if (numberOfStar == 1) {
			if(filledStars == 0) {
				starView.setImageResource(R.drawable.star);
				starView.setColorFilter(gameActivity.getResources().getColor(R.color.star2_fill));
			} else
				starView.setImageResource(R.drawable.blank_star);
		}
		else
			starView.setImageResource(R.drawable.blank_star);
		return starView;
	}

	/**
	 * Does nothing when the activity is destroyed or finishing, so late download callbacks or a
	 * back press after leaving neither dismiss nor call onContinue.
	 */
	private void finishDialog()	{
		if(!gameActivity.isDestroyed() && !gameActivity.isFinishing()) {
			dismiss();
			listener.onContinue();
		}
	}

	/**
	 * Downloads the puzzle downloadId first unless GameConfig.nextThemeDownloaded is already
	 * set.
	 */
	private void continueOrDownload() {
		if(GameConfig.nextThemeDownloaded) {
			finishDialog();
		} else {
			downloadPuzzle(downloadId);
		}
	}

	/**
	 * Clearing currentStar is what ends the chain in showStars, because onAnimationEnd checks it
	 * for null; starAnimation and filledStars are reset so a later showStars would build a new
	 * animation and count from the first star.
	 */
	private void stopStarAnimation() {
		if(currentStar != null) {
			currentStar.clearAnimation();
			currentStar = null;
		}
		if(starAnimation != null) {
			starAnimation = null;
		}
		filledStars = 0;
	}

	/**
	 * Clears the row, then for a positive rating adds and animates the first star; each
	 * onAnimationStart increments filledStars and each onAnimationEnd builds the next star from
	 * that count. With a rating of 2 the views are built at counts 0, 1 and 2 (filled, filled,
	 * blank); after the third starts the count is 3, so the next end calls stopStarAnimation
	 * instead of adding a fourth. A rating of 0 adds three blank stars at once.
	 */
	private void showStars(final LinearLayout llstars, final int numberOfStar) {
		try {
			llstars.removeAllViews();
			if(numberOfStar > 0) {
				if(starAnimation == null) {
					starAnimation = new ScaleAnimation(
							0.0f, 1.0f,
							0.0f, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f
					);
					starAnimation.setDuration(500);
					llstars.addView(currentStar = createStarView(numberOfStar));
					currentStar.startAnimation(starAnimation);
					starAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							filledStars++;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(currentStar != null) {
								currentStar.clearAnimation();
								currentStar = createStarView(numberOfStar);
								if (filledStars < 3) {
									currentStar.startAnimation(starAnimation);
									llstars.addView(currentStar);
								} else {
									stopStarAnimation();
								}
							}

						}
					});

				}
			}
			else {
				for (int i = 0; i < 3; i++) {
					llstars.addView(createStarView(0));
				}
			}
		}	            
    	catch(Exception e) {  GameActivity.logException(e);	 }
	}

	@Override
	public void onBackPressed() {
		// With the default cancelable setting, super.onBackPressed cancels the dialog first;
		// finishDialog then dismisses again and reports onContinue if the activity is alive.
		super.onBackPressed();
		stopStarAnimation();
		listener.onDismiss();
		finishDialog();
	}

	@Override
	public void onClick(View v) {
		gameActivity.soundManager.playSound(GameConfig.clickSound);
		switch (v.getId()) {
			case R.id.closeButton:
				// The isShowing check keeps a repeated tap after dismissal from calling the
				// listener a second time.
				if (isShowing()) {
					stopStarAnimation();
					listener.onDismiss();
					finishDialog();
				}
				break;
			case R.id.claim_layout:
				continueOrDownload();
				stopStarAnimation();
				listener.onDismiss();
				break;
		}
	}

	/**
	 * onDismiss is called when the user closes, goes back or continues; onContinue only through
	 * finishDialog after this dialog is dismissed.
	 */
	public interface Listener {
		void onContinue();
		void onDismiss();
	}

	/**
	 * Same focus sequence as CustomDialog.show: non-focusable while appearing, then
	 * GameConfig.buildFlags on the decor view, then focusable again; failures are logged rather
	 * than thrown.
	 */
	public void show() {
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		catch(Exception e) {  GameActivity.logException(e);	 }
	}

}
