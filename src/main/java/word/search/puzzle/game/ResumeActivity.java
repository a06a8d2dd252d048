/*
 * Pause screen shown over a running puzzle, offering a dictionary lookup, a settings button and a
 * resume link. The search icon and the keyboard's Done action both open a browser on a dictionary
 * query built from the sound manager's language code and the encoded input text. Back, resume and
 * settings do not act directly: they ask InterstitialAd to show for an action name, and onNotice
 * handles the matching action name, either finishing with a slide-right animation or starting
 * SettingsActivity for a result. View sizing happens in applyLayout through init, and is skipped
 * after a restart.
 */
package word.search.puzzle.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ads.InterstitialAd;
import app.common.GameConfig;

public class ResumeActivity extends GameActivity {
    private RelativeLayout headingLayout = null;
    private RelativeLayout dictionaryLayout = null;
    private RelativeLayout settingsLayout = null;
    private RelativeLayout exitLayout = null;
    private TextView settingsText = null;
    private TextView exitText = null;
    private TextView levelText =null;
    private TextView dictionaryText =null;
    private EditText dictionaryInput =null;
    private ImageView searchButton;
    private LinearLayout settingsButton =null;
    /**
     * Starts true so the first init lays out the views; onRestart clears it so a return from the
     * stopped state does not resize them again.
     */
    private boolean shouldInit=true;
    private InputMethodManager inputManager =null;
    /**
     * Refetched on each goBack or openSettings call and dropped in onPreDestroy.
     */
    InterstitialAd navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        headingLayout =findViewById(R.id.rlHeading);
        levelText =findViewById(R.id.tvLevel);

        dictionaryLayout =findViewById(R.id.rldictionary);
        dictionaryText =findViewById(R.id.tv_dictionary);
        dictionaryInput =findViewById(R.id.et_dictionary);
        searchButton =findViewById(R.id.ib_search);
        searchButton.setOnClickListener(this);
        dictionaryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action starts a search and consumes the event; any other action
                // returns false so the editor handles it as usual.
                if(actionId== EditorInfo.IME_ACTION_DONE) {
                    ResumeActivity.logEvent("Board_Paused", "Dictionary_Search");
                    // Uri.encode escapes the typed text so spaces or an ampersand in the word
                    // cannot break the query string; an empty input still opens the page, with an
                    // empty word.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.dictionary.example/?lang="+soundManager.getLanguageCode()+"&word.search=" +  Uri.encode(dictionaryInput.getText().toString())));
                    startActivity(browserIntent);
                    return true;
                }
                return false;
            }
        });
        dictionaryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayoutListener();
            }
        });

        settingsLayout =findViewById(R.id.rlsetings);
        settingsButton =findViewById(R.id.llSettingBtn);
        settingsButton.setOnClickListener(this);
        settingsText =findViewById(R.id.setinggs);

        exitLayout =findViewById(R.id.rlexitpuzzle);
        exitLayout.setOnClickListener(this);
        exitText =findViewById(R.id.et_exitpuzzle);
        exitText.setOnClickListener(this);
    }

    /**
     * Wrapped in runOnUiThread because it changes layout params, text and typefaces; the Thread
     * object serves only as a Runnable and is never started. Text sizes are raw pixels built from
     * scaled base units.
     */
    private void applyLayout(){
        runOnUiThread(new Thread() {
            public void run() {
                headingLayout.getLayoutParams().height=scaleHeight(45);

                levelText.setText(getResources().getString(R.string.resume_game));
                levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(20));
                if (storage.getFonts()!=null) levelText.setTypeface(storage.getFonts().typeface);

                dictionaryLayout.setPadding(scaleWidth(16),0, scaleWidth(16), 0);
                // The label gets fresh RelativeLayout params, replacing whatever the XML layout
                // gave it, with a fixed scaled height of 18 and scaled top and bottom margins.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, scaleHeight(18));
                param.setMargins(0,scaleHeight(14),0,scaleHeight(5));
                dictionaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(14));
                dictionaryText.setLayoutParams(param);

                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(scaleHeight(20), scaleHeight(20));
                params.setMargins(scaleWidth(8),0, scaleWidth(8), 0);
                searchButton.setLayoutParams(params);

                LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, scaleHeight(29));
                dictionaryInput.setPadding(scaleWidth(5),0,0,0);
                if (storage.getFonts()!=null) dictionaryInput.setTypeface(storage.getFonts().typeface);
                dictionaryInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(12));

                settingsLayout.setPadding(0,scaleHeight(50),0,0);
                settingsButton.getLayoutParams().height=scaleHeight(48);
                settingsButton.getLayoutParams().width=scaleWidth(192);
                settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(18));
                settingsText.setShadowLayer(0.04f, 2, 2, Color.rgb(00, 00, 00));

                exitLayout.getLayoutParams().height=scaleHeight(28);
                exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(15));
                // Fonts may be absent from storage, so every typeface assignment is guarded by a
                // null check of storage.getFonts().
                if (storage.getFonts()!=null) {
                    levelText.setTypeface(storage.getFonts().typeface);
                    dictionaryText.setTypeface(storage.getFonts().typeface);
                    settingsText.setTypeface(storage.getFonts().typeface);
                    exitText.setTypeface(storage.getFonts().typeface);
                }
            }
        });

    }

    /**
     * Marks the rate dialog as shown, then requests the interstitial under the goBackScreen
     * action; the actual finish is done in onNotice, not here. If getInstance returns null,
     * nothing further happens.
     */
    private void goBack() {
        GameConfig.rateDialogShown = true;
        navigator = InterstitialAd.getInstance(this);
        if (navigator != null) {
            navigator.showForAction("goBackScreen");
        }
    }

    /**
     * Same pattern as goBack, but the action name routes onNotice to open SettingsActivity.
     */
    private void openSettings() {
        GameConfig.rateDialogShown = true;
        navigator = InterstitialAd.getInstance(this);
        if (navigator != null) {
            navigator.showForAction("gosetinggsscreen");
        }
    }
    /**
     * Called from onPreDestroy; after it runs, any handler that reads these fields sees null.
     */
    private void clearViews() {
        headingLayout = null;
        dictionaryLayout = null;
        settingsLayout = null;
        exitLayout = null;
        settingsText = null;
        exitText = null;
        levelText =null;
        dictionaryText =null;
        dictionaryInput =null;
        settingsButton =null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        shouldInit=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMessage("Board_Paused");
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNotice(String action) {
        // The case labels must match, exactly, the strings passed to showForAction in goBack and
        // openSettings, including the spelling gosetinggsscreen.
        switch(action) {
            case  "goBackScreen"      :
                // The keyboard is hidden before finish so the soft input does not stay over the
                // screen being returned to.
                hideKeyboard(dictionaryInput);
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
            case  "gosetinggsscreen"      :
                GameConfig.mainActivityClass = SettingsActivity.class;
                gameIntent = new Intent(this, GameConfig.mainActivityClass);
                // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of stacking
                // a new one; request code 10002 identifies its result.
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(gameIntent, 10002);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
        }
    }



    @Override
    public void onPreDestroy() {
        clearViews();
        removeLayoutListener();
        if (navigator != null) {
            navigator = null;
        }
        inputManager = null;

    }
    /**
     * The InputMethodManager is looked up once and cached in the field. Any exception, for example
     * from a null input, is caught and ignored so that the caller continues.
     */
    public void hideKeyboard(EditText input) {
        try {
            if(inputManager==null){
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if(inputManager != null)
                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        catch(Exception e){

        }
    }



    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
    }

    /**
     * Layout is applied only while shouldInit is true, so after a restart the views keep the sizes
     * set during the first initialization.
     */
    @Override
    public void init() {
        if (shouldInit) {
            applyLayout();
        }
    }
    @Override
    public void onClick(View v) {
        // The click sound plays for every click routed here, before the view id is checked.
        soundManager.playSound(GameConfig.clickSound);
        switch ( v.getId() )
        {
            case R.id.ib_search:
                logEvent("Board_Paused","Dictionary_Search");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.dictionary.example/?lang="+soundManager.getLanguageCode()+"&word.search=" +  Uri.encode(dictionaryInput.getText().toString())));
                startActivity(browserIntent);
                break;
            case R.id.llSettingBtn:
                openSettings();
                break;
            // Both the exit label and the layout around it resume the game; the event is logged
            // after goBack has requested the interstitial.
            case R.id.et_exitpuzzle:
            case R.id.rlexitpuzzle:
                goBack();
                logEvent("Board_Paused","Game_Resume_From_Dictionary");
                break;
        }
    }


}
