/*
 * Builds an undimmed alert without a title bar near the top of the screen from the shared
 * common_alert_layout, in three forms chosen by constructor: a confirm/cancel prompt whose close
 * icon can act as confirm, a titled message with a separate cancel link, and a prompt with an
 * optional opt-in checkbox. Each button plays the click sound, then posts its Runnable to a
 * Handler on the current thread's looper and in most cases dismisses, so the action runs on a
 * later message-loop turn after dismiss has been called. The overridden show applies the game's
 * system UI flags while the window is briefly unfocusable.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.GameConfig;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

/**
 * Keeps the host activity for scaling, fonts and the click sound, plus the two actions the buttons
 * post; the fields are set in each constructor before any listener can fire.
 */
public class CommonAlertDialog extends Dialog {
    GameActivity activity = null;
    Runnable confirmAction = null;
    Runnable cancelAction = null;

    /**
     * Confirm/cancel prompt: alertMessage replaces the top text, while confirm and cancel label
     * the button and the text link. With closeConfirm true the close icon posts confirmAction, so
     * closing counts as agreeing; with it false the close icon posts cancelAction and the info
     * line shows the review_popup_like_msg string.
     */
    public CommonAlertDialog(final GameActivity act, Runnable confirmAction,
                             Runnable cancelAction, String alertMessage, String confirm, String cancel, boolean closeConfirm) {
        super(act);
        activity = act;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                R.layout.common_alert_layout, null);
        TextView turnOffText = view.findViewById(R.id.turn_off);
        TextView titleText = view.findViewById(R.id.unlockText);
        View cancelButton = view.findViewById(R.id.closeButton);
        Button confirmButton = view
                .findViewById(R.id.confirm_button);
        // Sizes are given in raw pixels from scaleWidthFloat, so the text follows the activity's
        // width scaling rather than the user's font scale setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        turnOffText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        // Fonts come from the storage manager only when both exist; otherwise the layout's default
        // typeface stays.
        if (activity.storage != null && activity.storage.getManager() != null) {
            titleText.setTypeface(activity.storage.getManager().regularTypeface);
            confirmButton.setTypeface(activity.storage.getManager().regularTypeface);
            turnOffText.setTypeface(activity.storage.getManager().regularTypeface);
        }
        if (alertMessage != null)
            titleText.setText(alertMessage);
        // The info line is filled only in the cancel-on-close form; with closeConfirm true it
        // keeps whatever the layout holds.
        if (!closeConfirm) {
            TextView alertInfoText = view.findViewById(R.id.availCoinsText);
            alertInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.scaleWidthFloat(15));
            if (activity.storage != null && activity.storage.getManager() != null) {
                alertInfoText.setTypeface(activity.storage.getManager().regularTypeface);
            }
            alertInfoText.setText(R.string.review_popup_like_msg);
        }
        // The text link is forced visible because this form wires it as the cancel choice.
        turnOffText.setVisibility(View.VISIBLE);
        turnOffText.setText(cancel);
        confirmButton.setText(confirm);
        setContentView(view);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                // Checked so that a tap arriving after the dialog is gone posts no action.
                if (isShowing()) {
                    if (closeConfirm) {
                        if (CommonAlertDialog.this.confirmAction != null) {
                            // Posting instead of calling lets dismiss run first within this click,
                            // so the action starts on a later turn of the message loop with the
                            // dialog already closing.
                            new Handler().post(CommonAlertDialog.this.confirmAction);
                        }
                    } else {
                        if (CommonAlertDialog.this.cancelAction != null)
                            new Handler().post(CommonAlertDialog.this.cancelAction);
                    }
                    CommonAlertDialog.this.dismiss();
                }
            }
        });
        // Posts confirmAction and dismisses, whatever closeConfirm is.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                new Handler().post(CommonAlertDialog.this.confirmAction);
                CommonAlertDialog.this.dismiss();
            }
        });
        // The text link always takes the cancel path and dismisses.
        turnOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                new Handler().post(CommonAlertDialog.this.cancelAction);
                CommonAlertDialog.this.dismiss();
            }
        });
        // Window placement is skipped when the activity is finishing, and the dialog then keeps
        // its default attributes. Otherwise it is undimmed, pinned to the top centre 20 scaled
        // units down, and 280 scaled units wide.
        if (!activity.isFinishing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.0f;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = activity.scaleHeight(20);
            params.width = activity.scaleWidth(280);
        }
    }
    /**
     * Titled message form: alertMessage fills the info line and title fills the top text, and each
     * is left as in the layout when null. Here the close icon only dismisses and runs no action.
     */
    public CommonAlertDialog(final GameActivity act, Runnable confirmAction,
                             Runnable cancelAction, String alertMessage, String title,
                             String confirm, String cancel) {
        super(act);
        activity = act;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                R.layout.common_alert_layout, null);
        TextView turnOffText = view.findViewById(R.id.turn_off);
        TextView titleText = view.findViewById(R.id.unlockText);
        TextView alertInfoText = view.findViewById(R.id.availCoinsText);
        View cancelButton = view.findViewById(R.id.closeButton);
        Button confirmButton = view
                .findViewById(R.id.confirm_button);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        turnOffText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(13));
        alertInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleWidthFloat(15));
        if (activity.storage != null && activity.storage.getManager() != null) {
            titleText.setTypeface(activity.storage.getManager().regularTypeface);
            confirmButton.setTypeface(activity.storage.getManager().regularTypeface);
            turnOffText.setTypeface(activity.storage.getManager().regularTypeface);
            alertInfoText.setTypeface(activity.storage.getManager().regularTypeface);
        }
        if (alertMessage != null)
            alertInfoText.setText(alertMessage);
        if (title != null)
            titleText.setText(title);
        turnOffText.setVisibility(View.VISIBLE);
        turnOffText.setText(cancel);
        confirmButton.setText(confirm);
        setContentView(view);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                if (isShowing()) {
                    CommonAlertDialog.this.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                new Handler().post(CommonAlertDialog.this.confirmAction);
                CommonAlertDialog.this.dismiss();
            }
        });
        // The cancel link posts cancelAction but leaves the dialog open; only the close icon or
        // the confirm button dismisses it.
        turnOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.soundManager.playSound(GameConfig.clickSound);
                new Handler().post(CommonAlertDialog.this.cancelAction);
            }
        });
        if (!act.isFinishing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.0f;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = act.scaleHeight(20);
            params.width = act.scaleWidth(280);
        }
    }

    /**
     * Checkbox form: titleMessage goes to the info line and infoText to the top text, as assigned
     * below. The text link gets no listener here, and the checkbox row appears only when
     * isCheckboxvisible is true.
     */
    public CommonAlertDialog(GameActivity activity, final Runnable confirmationAction,
                             Runnable cancelAction, boolean isCheckboxvisible,
                             String titleMessage, String infoText, String confirm) {
        super(activity);
        this.activity = activity;
        this.confirmAction = confirmationAction;
        this.cancelAction = cancelAction;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mAlertView = getLayoutInflater().inflate(R.layout.common_alert_layout, null);
        CheckBox mCheckBox = mAlertView.findViewById(R.id.chkbox_pause);
        TextView gameRunningInfo = mAlertView.findViewById(R.id.tv_chekbox_info);
        LinearLayout notifyMsgBox = mAlertView.findViewById(R.id.ll_check_box_txt);
        TextView titleText = mAlertView.findViewById(R.id.unlockText);
        TextView infoMessage = mAlertView.findViewById(R.id.availCoinsText);
        View cancelButton = mAlertView.findViewById(R.id.closeButton);
        Button confirmButton = mAlertView.findViewById(R.id.confirm_button);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        gameRunningInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        infoMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(15));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        if (activity.storage != null && activity.storage.getManager() != null) {
            titleText.setTypeface(activity.storage.getManager().regularTypeface);
            infoMessage.setTypeface(activity.storage.getManager().regularTypeface);
            confirmButton.setTypeface(activity.storage.getManager().regularTypeface);
            gameRunningInfo.setTypeface(activity.storage.getManager().regularTypeface);
        }
        if (titleMessage != null) infoMessage.setText(titleMessage);
        if (infoText != null) titleText.setText(infoText);
        // When false, the row keeps the layout's own visibility, and confirm then always posts
        // confirmAction.
        if (isCheckboxvisible)
            notifyMsgBox.setVisibility(View.VISIBLE);
        confirmButton.setText(confirm);
        setContentView(mAlertView);
        // Closing posts cancelAction only when one was given, then dismisses.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog.this.activity.soundManager.playSound(GameConfig.clickSound);
                if (isShowing()) {
                    if (cancelAction != null)
                        new Handler().post(CommonAlertDialog.this.cancelAction);
                    CommonAlertDialog.this.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog.this.activity.soundManager.playSound(GameConfig.clickSound);
                // With the checkbox shown, confirming only runs the action when it is ticked
                if (isCheckboxvisible) {
                    if (mCheckBox.isChecked()) {
                        new Handler().post(CommonAlertDialog.this.confirmAction);
                    } else if (cancelAction != null) {
                        new Handler().post(CommonAlertDialog.this.cancelAction);
                    }
                } else {
                    new Handler().post(CommonAlertDialog.this.confirmAction);
                }
                CommonAlertDialog.this.dismiss();
            }
        });
        if (!this.activity.isFinishing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.0f;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = this.activity.scaleHeight(20);
            params.width = this.activity.scaleWidth(280);
        }
    }

    /**
     * Any exception while showing is logged through GameActivity.logException and not thrown to
     * the caller.
     */
    @Override
    public void show() {
        try {
            // Show unfocusable first so the system UI flags are applied before focus is taken
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // Applies the shared GameConfig.buildFlags system UI visibility to this dialog's own
            // window.
            getWindow().getDecorView().setSystemUiVisibility(
                    GameConfig.buildFlags);
            // Clearing the flag afterwards lets the dialog take focus and key input again.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
