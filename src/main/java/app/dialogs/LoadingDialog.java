/*
 * Shows a non-cancelable loading panel whose icon text steps through the characters of title every
 * 500 ms. A java.util.Timer fires on its own thread and advanceLetter posts each change to the UI
 * thread; dismiss cancels and drops the timer, and show starts a fresh one when it is missing, so
 * the dialog can be shown again after dismissal.
 */
package app.dialogs;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.common.GameConfig;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class LoadingDialog extends Dialog {

	private String title = "\u0057\u004F\u0052\u0044\u0053\u0045\u0041\u0052\u0043\u0048";
	private GameActivity activity;
	private TextView iconView = null;
	/**
	 * Index of the character on screen; it is not reset by dismiss or show, so a reshown dialog
	 * continues from where it stopped.
	 */
	private int charIndex = 0;
	private Timer timer = null;

	public LoadingDialog(GameActivity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		getWindow().setBackgroundDrawableResource(R.xml.loadingroundedcorners);
		setCancelable(false);

		final LinearLayout llLoadingContainer = findViewById(R.id.llLoadingContainer);
		llLoadingContainer.setPadding(activity.scaleWidth(10), activity.scaleHeight(10), activity.scaleWidth(10), activity.scaleHeight(10));

		iconView = findViewById(R.id.ivLoadingIcon);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.scaleWidth(50), activity.scaleWidth(50));
        layoutParams.setMargins(0, 0, activity.scaleWidth(10), 0);
		iconView.setLayoutParams(layoutParams);
		iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(34));
		iconView.setText(String.valueOf(title.charAt(charIndex)));

		timer = new Timer();

		final TextView tvLoadingTxt1 = findViewById(R.id.tvLoadingTxt1);
		tvLoadingTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(17));
		tvLoadingTxt1.setText(R.string.loading);

		final TextView tvLoadingTxt2 = findViewById(R.id.tvLoadingTxt2);
		final LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subTextParams.setMargins(0, activity.scaleWidth(5), 0, 0);
		tvLoadingTxt2.setLayoutParams(subTextParams);
		tvLoadingTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(12));

		startTimer();
    }

    private void advanceLetter() {
		activity.runOnUiThread(new Thread() {
			@Override
			public void run() {
				// Pre-increment moves to the next character before reading it; after index 9 is
				// shown the index becomes -1 so the next tick shows index 0.
				iconView.setText(String.valueOf(title.charAt(++charIndex)));
				if (charIndex == 9)
					charIndex = -1;
			}
		});
	}

	private void startTimer() {
		// The first tick comes 500 ms after scheduling, then every 500 ms at a fixed rate.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				advanceLetter();
			}
		}, 500, 500);
	}

	@Override
	public void dismiss() {
		// A cancelled Timer cannot accept new tasks, so the field is cleared and show builds a new
		// one.
		if (timer != null) timer.cancel();
		timer = null;
		super.dismiss();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	public void show() {
		try {
			if (timer == null) {
				timer = new Timer();
				startTimer();
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		catch(Exception e) {  GameActivity.logException(e);	 }
	}

}
