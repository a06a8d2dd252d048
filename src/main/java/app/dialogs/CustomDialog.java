/*
 * Builds a small titleless message dialog whose width, padding, text sizes and close icon size are
 * scaled through the owning GameActivity, and whose body shows the given message. Tapping the
 * close icon plays the click sound and dismisses it; show wraps the platform show so the window is
 * briefly non-focusable while it appears and then gets the game's system UI flags.
 */
package app.dialogs;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConfig;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private GameActivity activity;
    public CustomDialog(GameActivity spActivity, String msg) {
        super(spActivity);
        activity = spActivity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        getWindow().setBackgroundDrawableResource(R.xml.tooltip_black_rounded);
        setCancelable(true);

        RelativeLayout rlCustomDialogContainer = findViewById(R.id.rlCustomDialogContainer);
        rlCustomDialogContainer.getLayoutParams().width = spActivity.scaleWidth(256);
        rlCustomDialogContainer.setPadding(spActivity.scaleWidth(8), spActivity.scaleHeight(8), spActivity.scaleWidth(8), spActivity.scaleHeight(8));

        TextView tvCustomDialogHeaderTxt = findViewById(R.id.tvCustomDialogHeaderTxt);
        tvCustomDialogHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, spActivity.scaleWidthFloat(15));

        // Fonts come from the storage manager only when both storage and its manager exist;
        // otherwise the layout's default typeface stays.
        if (spActivity.storage != null && spActivity.storage.getManager() != null)
        	tvCustomDialogHeaderTxt.setTypeface(spActivity.storage.getManager().headerFont);

        TextView tvBodySubTxt = findViewById(R.id.tvBodySubTxt);
        tvBodySubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, spActivity.scaleWidthFloat(12));

        if (spActivity.storage != null && spActivity.storage.getManager() != null)
        	tvBodySubTxt.setTypeface(spActivity.storage.getManager().bodyFont);

        tvBodySubTxt.setText(msg);

        ImageView ivCancelBtn = findViewById(R.id.ivCancelBtn);
        ivCancelBtn.getLayoutParams().width = spActivity.scaleWidth(25);
        ivCancelBtn.getLayoutParams().height = spActivity.scaleWidth(25);
        ivCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        activity.soundManager.playSound(GameConfig.clickSound);
        dismiss();
    }

    @Override
  	public void show() {
	   	 try {
	   		 // Marking the window non-focusable before super.show keeps it from taking focus as it
	   		 // appears; the decor view then receives GameConfig.buildFlags, and the flag is
	   		 // cleared afterwards so the dialog can take focus and key input again.
	   		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	   	     super.show();
	   	     getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
	   	     getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	   	 }
	   	 catch(Exception e) {  GameActivity.logException(e);	 }
	   }
}
