/*
 * Shows a full-screen screen for leaving the app, with an icon and two message lines. Tapping
 * anywhere on the main layout or pressing back both go through exitApp, which sets the app-exiting
 * flag in storage and then finishes the activity. onCreate binds every view from the app_exit
 * layout before it calls setupViews, which sizes those views through the base class scaling
 * helpers, so the fields must be set before setupViews runs.
 */
package word.search.puzzle.game;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppExit extends GameActivity
{
    RelativeLayout titleLayout      = null;
    RelativeLayout iconLayout      = null;
    RelativeLayout titleLayout2      = null;

    RelativeLayout mainLayout       = null;
    TextView titleText              = null;
    TextView titleText2              = null;

    ImageView iconImage             = null;

    /**
     * Sizes are base units passed through scaleWidth or scaleHeight. The icon stays square because
     * both of its sides use scaleWidth(140). Text sizes are set in raw pixels, so the already
     * scaled value is not scaled again by screen density.
     */
    private void setupViews()
    {
        mainLayout.setPadding     (0, scaleWidth(20), 0, scaleWidth(20));

        iconImage.getLayoutParams().height      = scaleWidth(140);
        iconImage.getLayoutParams().width       = scaleWidth(140);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iconImage.getLayoutParams();
        lp.setMargins(0, 0, 0, scaleHeight(25));
        iconImage.setLayoutParams(lp);

        titleText.setTextSize           (TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(22));
        titleText.setText               (getResources().getString(R.string.leave_app_msg1));

        titleText2.setTextSize           (TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(22));
        titleText2.setText               (getResources().getString(R.string.leave_app_msg2));
    }

    /**
     * The exiting flag is written before finish() so that it is already set by the time the
     * activity closes.
     */
    private void exitApp()
    {
        storage.setAppExiting(true);

        finish();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView              (R.layout.app_exit);

        titleLayout                 = findViewById(R.id.rlTitle);
        iconLayout                  = findViewById(R.id.rlIcon);
        titleLayout2                 = findViewById(R.id.rlTitle2);

        titleText                   = findViewById(R.id.titleText);
        titleText2                   = findViewById(R.id.titleText2);
        iconImage                   = findViewById(R.id.imageIcon);

        mainLayout                  = findViewById(R.id.rlMain);
        mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });

        setupViews();
    }
}
