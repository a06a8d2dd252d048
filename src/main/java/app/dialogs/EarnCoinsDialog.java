/*
 * Offers a coin-priced action in a dialog and spends the coins when the player can afford it. One
 * of four modes picks the heading and what a purchase does: modes 0 and 1 use a hint in a
 * word-puzzle host and may highlight a word on the board, mode 2 stores a pending theme and
 * refreshes the board, and mode 3 starts the game. Views are built in onCreate, so
 * updateCoinDisplay and onBalanceChanged work only once the dialog has been shown. The balance is
 * re-read from the host each time rather than kept here.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.GameConfig;
import app.core.BoardView;

import java.text.NumberFormat;
import java.util.Locale;

import word.search.puzzle.game.BoardStoryActivity;
import word.search.puzzle.game.CoinRewardDialog;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.UserThemeBoardActivity;

public class EarnCoinsDialog extends Dialog implements View.OnClickListener {
    GameActivity host = null;
    BoardView boardView = null;
    String title;
    /**
     * mode selects the text and the purchase effect (0 to 3), price is the coin cost, and
     * unlockValue is the word index set on a successful purchase.
     */
    int mode, price, unlockValue;
    public CoinRewardDialog claimDialog = null;
    boolean unlockOnSuccess, flag;
    String wordName;
    int boardIndex, puzzleIndex;
    Button priceButton = null;
    TextView coinsLabel = null, coinsCountText = null;
    ImageView dollarImage = null;

    /**
     * Constructor for modes 2 and 3: in mode 2 the board and puzzle indices become the pending
     * theme. Here wordName stays null and unlockOnSuccess stays false.
     */
    public EarnCoinsDialog(GameActivity act, int dlgMode, int priceGot,
                           String dlgTitle, int boardInd, int puzzleInd) {
        super(act);
        mode = dlgMode;
        price = priceGot;
        title = dlgTitle;
        boardIndex = boardInd;
        puzzleIndex = puzzleInd;
        host = act;
    }

    /**
     * Constructor for modes 0 and 1: wName fills the heading. When showUnlockMessage is true, a
     * purchase sets GameConfig.hintWordIndex to resetVal and redraws wBoardView, so wBoardView must
     * then be non-null. flagStatus is stored but not read in this class.
     */
    public EarnCoinsDialog(GameActivity act, int dlgMode, int priceGot,
                           String dlgTitle, String wName, boolean showUnlockMessage,
                           BoardView wBoardView, int resetVal, boolean flagStatus) {
        super(act);
        mode = dlgMode;
        price = priceGot;
        title = dlgTitle;
        wordName = wName;
        unlockOnSuccess = showUnlockMessage;
        boardView = wBoardView;
        unlockValue = resetVal;
        flag = flagStatus;
        host = act;
    }

    /**
     * The label is singular only when the balance is exactly 1 and below the price. An affordable
     * balance enables the price button; an unaffordable one leaves its enabled state as it was.
     * Example: at price 50, a balance of 1 shows my_coin and 1, while 60 coins enables the button
     * and shows my_coins. Counts use the default locale's number grouping.
     */
    private void updateCoinDisplay() {
        if (host.getHintCount() < price) {
            if (host.getHintCount() == 1) {
                coinsLabel.setText(host.getResources().getString(R.string.my_coin));
                coinsCountText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(host.getHintCount()));

            } else {
                coinsLabel.setText(host.getResources().getString(R.string.my_coins));
                coinsCountText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(host.getHintCount()));
            }
        } else {
            priceButton.setEnabled(true);
            coinsLabel.setText(host.getResources().getString(R.string.my_coins));
            coinsCountText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(host.getHintCount()));
        }
    }

    /**
     * The display re-reads the host's count rather than using hints. This must not run before
     * onCreate, while the label fields are still null.
     */
    public void onBalanceChanged(int hints) {
        updateCoinDisplay();
    }

    @Override
    public void onClick(View v) {
        host.soundManager.playSound(GameConfig.clickSound);
        switch (v.getId()) {
            case R.id.price:
                // Balance is re-checked at click time rather than relying on what
                // updateCoinDisplay last showed.
                if (host.getHintCount() >= price) {
                    switch (mode) {
                        case 0:
                        case 1:
                            // Modes 0 and 1 call the host's own useHint with no price, so those
                            // activities decide the amount spent; any other host type spends
                            // nothing.
                            if (host instanceof BoardStoryActivity)
                                ((BoardStoryActivity) host).useHint();
                            else if (host instanceof UserThemeBoardActivity)
                                ((UserThemeBoardActivity) host).useHint();
                            // Marks the unlocked word in GameConfig and redraws the board so the
                            // hint is drawn.
                            if (unlockOnSuccess) {
                                GameConfig.hintActive = true;
                                GameConfig.hintWordIndex = unlockValue;
                                boardView.invalidate();
                            }
                            break;
                        case 2:
                            // The pending theme is stored before useHint and refreshBoard run.
                            GameConfig.pendingThemePosition = puzzleIndex;
                            GameConfig.pendingThemeId = boardIndex;
                            host.useHint(price);
                            host.refreshBoard();
                            break;
                        case 3:
                            host.useHint(price);
                            host.onGameReady();
                            break;
                    }
                    // Any other mode value spends nothing but still closes the dialog.
                    if (isShowing())
                        dismiss();
                } else {
                    // Not enough coins: play the error sound and shake the coin icon
                    host.soundManager.playSound(GameConfig.errorSound);
                    dollarImage.startAnimation(host.createBounceAnimation());
                }
                break;
            case R.id.closeButton:
                if (isShowing())
                    dismiss();
                break;
            case R.id.claim_layout:
                // The reward dialog is kept in the public field, replacing any earlier one, and
                // opens on top of this one.
                claimDialog = new CoinRewardDialog(host);
                claimDialog.show();
                break;
        }
    }

    /**
     * Views are looked up and sized here on first show; requestWindowFeature comes before
     * setContentView, as Android requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.earn_coins_layout, null);
        dollarImage = view.findViewById(R.id.dollarImg);
        TextView titleText = view.findViewById(R.id.unlockText);
        priceButton = view.findViewById(R.id.price);
        coinsLabel = view.findViewById(R.id.availCoinsText);
        coinsCountText = view.findViewById(R.id.availCoins);
        TextView lowCoinsText = view.findViewById(R.id.LowBalText);
        TextView wordNameText = view.findViewById(R.id.heading);
        LinearLayout headingLayout = view.findViewById(R.id.headingLayout);
        ImageButton closeButton = view.findViewById(R.id.closeButton);
        TextView claimCoins = view.findViewById(R.id.claim_coins_for_free);
        LinearLayout claimLayout = view.findViewById(R.id.claim_layout);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        coinsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        coinsCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        lowCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        claimCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(13));
        wordNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(12));
        if (host.storage != null && host.storage.getManager() != null) {
            titleText.setTypeface(host.storage.getManager().regularTypeface);
            coinsLabel.setTypeface(host.storage.getManager().regularTypeface);
            coinsCountText.setTypeface(host.storage.getManager().regularTypeface);
            lowCoinsText.setTypeface(host.storage.getManager().regularTypeface);
            claimCoins.setTypeface(host.storage.getManager().regularTypeface);
            priceButton.setTypeface(host.storage.getManager().regularTypeface);
            wordNameText.setTypeface(host.storage.getManager().regularTypeface);
        }
        claimCoins.setText(host.getResources().getString(R.string.claim_coins_for_free));
        setContentView(view);
        // Runs after the coin views are assigned, since it reads priceButton, coinsLabel and
        // coinsCountText.
        updateCoinDisplay();
        switch (mode) {
            case 0:
                // The mode 0 heading reads the unscramble01 text, a dash and the word, for example
                // <text> - CAT. followed by a space; mode 1 appends unscramble02. Modes 2 and 3
                // hide the heading row.
                wordNameText.setText(host.getResources().getString(R.string.unscramble01) + " - " + wordName + ". ");
                titleText.setText(title);
                break;
            case 1:
                wordNameText.setText(host.getResources().getString(R.string.unscramble01) + " - " + wordName + ". " + host.getResources().getString(R.string.unscramble02) + ".");
                titleText.setText(title);
                break;
            case 2:
                headingLayout.setVisibility(View.GONE);
                titleText.setText(title);
                break;
            case 3:
                headingLayout.setVisibility(View.GONE);
                titleText.setText(title);
                break;
        }
        // For price 50 the button reads 50 followed by the coins string.
        priceButton.setText(price + " " + host.getResources().getString(R.string.coins));
        priceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        claimLayout.setOnClickListener(this);
        // Undimmed, top-centred, 20 scaled units down and 280 wide, unless the activity is
        // finishing.
        if (!host.isFinishing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.0f;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = host.scaleHeight(20);
            params.width = host.scaleWidth(280);
        }
    }

    /**
     * Same unfocusable show pattern as CommonAlertDialog.show. Since onCreate runs inside
     * super.show, the views exist once this returns without error.
     */
    @Override
    public void show() {
        try {
            // Show unfocusable first so the system UI flags are applied before focus is taken
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
