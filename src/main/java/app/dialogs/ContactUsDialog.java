/*
 * Runs a contact form dialog that collects an email address and a message and posts them as JSON
 * to a support endpoint. The constructor builds and shows the dialog and prefills an email saved
 * by an earlier successful send. The send button or the keyboard's Done/Next action goes through
 * validateAndSend, which checks the email pattern and requires a non-empty message before
 * sendSupportRequest runs on a background thread. A successful reply swaps the send button for a
 * status line and saves the email for next time, while show and dismiss pair the host's
 * addLayoutListener and removeLayoutListener calls.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.GameConfig;
import app.common.TextCodec;
import network.ApiClient;
import prefs.Prefs;

import org.json.JSONObject;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class ContactUsDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    GameActivity host = null;
    View contentView = null;
    EditText emailInput = null, messageInput = null;
    Button sendButton = null;
    TextView headingText, emailLabel, commentsLabel, sendStatusText = null;
    private InputMethodManager inputMethodManager = null;
    ImageView closeButton = null;

    public ContactUsDialog(final GameActivity host) {
        super(host);
        this.host = host;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = getLayoutInflater().inflate(R.layout.contact_us_dialog,
                null);
        setContentView(contentView);
        headingText = contentView.findViewById(R.id.tvContactUs);
        emailLabel = contentView.findViewById(R.id.tvEmail);
        commentsLabel = contentView.findViewById(R.id.tvComments);
        closeButton = contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        emailInput = contentView.findViewById(R.id.etEmail);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Next both submit; returning true consumes every editor action, so the
                // keyboard does not move focus on its own.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateAndSend();
                }
                return true;
            }
        });
        messageInput = contentView.findViewById(R.id.etComments);
        sendButton = contentView.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // Button height and text size come from the host's scaling, in pixels.
        sendButton.getLayoutParams().height = host.scaleHeight(28);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.scaleWidthFloat(15));
        sendStatusText = contentView.findViewById(R.id.tvSend);
        if (host.storage != null && host.storage.getManager() != null) {
            headingText.setTypeface(host.storage.getManager().regularTypeface);
            emailLabel.setTypeface(host.storage.getManager().regularTypeface);
            commentsLabel.setTypeface(host.storage.getManager().regularTypeface);
            sendButton.setTypeface(host.storage.getManager().boldTypeface);
            sendStatusText.setTypeface(host.storage.getManager().regularTypeface);
        }

        restoreSavedEmail();
        // The constructor shows the dialog itself, but only while the host is not finishing;
        // otherwise no window settings change and nothing is shown.
        if (!host.isFinishing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.0f;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = host.scaleHeight(20);
            params.width = host.scaleWidth(280);
            show();
        }
    }

    public static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void saveEmailAddress() {
        // Writes on a fresh thread so the preference write stays off the UI thread; any failure is
        // ignored and the saved value stays as before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String email = emailInput.getText().toString().trim();
                    // Same key that restoreSavedEmail reads, so the next dialog prefills this
                    // address.
                    Prefs.putString(host, "user_contact_us_email", email);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void sendSupportRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loading indicator is raised before the request and lowered either in the
                // callback's finally block or in the catch below when building or posting throws.
                host.showLoadingDialog();
                try {
                    String msg = messageInput.getText().toString().trim();
                    // Only the message body is passed through TextCodec; the email and subject go
                    // as plain strings.
                    String encoded = TextCodec.encodeToString(msg);
                    JSONObject request = new JSONObject();
                    request.put("useremail", emailInput.getText().toString().trim());
                    request.put("subject", "Super Word Search Android Support Request");
                    request.put("message", encoded);

                    ApiClient client = ApiClient.getInstance();
                    // The callback is registered on the shared ApiClient instance before postJson
                    // so that this request's reply reaches it.
                    client.setResponseCallback(new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(boolean isSuccess, JSONObject response) {
                            try {
                                if (response != null) {
                                    // A reply whose check field is not SUCCESS, ignoring case,
                                    // leaves the form unchanged apart from hiding the loading
                                    // indicator; a null reply shows the host's network error
                                    // instead.
                                    if (response.optString("check").equalsIgnoreCase("SUCCESS")) {
                                        // The Thread is only used as a Runnable: runOnUiThread
                                        // calls its run on the UI thread, and the thread is never
                                        // started.
                                        host.runOnUiThread(new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveEmailAddress();
                                                    sendButton.setVisibility(View.GONE);
                                                    sendStatusText.setVisibility(View.VISIBLE);
                                                    // Hiding the send button stops a second submission
                                                    // of the same message.
                                                    sendStatusText.setText("Expect a reply within 24-48 hours.");
                                                } catch (Exception e) {
                                                    GameActivity.logException(e);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    host.showNetworkError();
                                }
                            } catch (Exception e) {
                                GameActivity.logException(e);
                            } finally {
                                host.hideLoadingDialogOnUi();
                            }
                        }
                    });
                    client.postJson("https://support.example/engine/sendcontactEmail.php", request, host);
                } catch (Exception e) {
                    GameActivity.logException(e);
                    host.hideLoadingDialogOnUi();
                }
            }
        }).start();
    }

    private void validateAndSend() {
        try {
            String email = emailInput.getText().toString().trim();
            String message = messageInput.getText().toString().trim();
            // Email is checked first, so with both fields bad only the email error shows; a
            // message of only spaces counts as empty after trim.
            if (!isValidEmail(email)) {
                messageInput.clearFocus();
                emailInput.requestFocus();
                emailInput.setError("Please enter your email");
            } else if (message.length() == 0) {
                emailInput.clearFocus();
                messageInput.requestFocus();
                messageInput.setError("Please enter your message");
            } else {
                hideKeyboard(null);
                sendSupportRequest();
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    /**
     * When a saved address exists, the message field gets focus and the email field is filled; an
     * empty saved value leaves both fields untouched, and any exception is swallowed.
     */
    private void restoreSavedEmail() {
        try {
            String email = Prefs.getString(host, "user_contact_us_email", "");
            if (email.length() > 0) {
                if (email.equals("")) {
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    emailInput.setSelection(0);
                } else {
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    messageInput.setSelection(0);
                }
                emailInput.setText(email);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hides the keyboard for whichever view in this dialog has focus, doing nothing when none
     * does; the input manager is fetched on first use and cached.
     */
    public void hideKeyboard(EditText editText) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) host
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        View v = getCurrentFocus();

        if (v != null)
            inputMethodManager
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Removes the host's layout listener added in show; an exception from either step is logged,
     * and if super.dismiss throws, the listener is not removed.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
            host.removeLayoutListener();
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Only the send and close ids are handled; other views sharing this listener do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                validateAndSend();
                break;
            case R.id.closeButton:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        try {
            // Show unfocusable first so the system UI flags are applied before focus is taken
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(
                    GameConfig.buildFlags);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Added only after a successful super.show, pairing with the removal in dismiss.
            host.addLayoutListener();
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
