/*
 * Shows stored notification messages one at a time as dialogs. The messages live as a JSON object
 * holding a dataStored array, saved under the key notification in the notification shared
 * preferences. showStoredPopup reads entry n and showPopup builds its dialog; the buttons remove
 * that entry with removeStored, cancel the system notification by its id and move on. The
 * constructor first reports any tracking_id extra of the launch intent, then shows entry 0 only
 * when the activity's simple class name matches activityClass, ignoring case. The listener gets
 * the action string of a positive answer, or onPopupsAnswered when a call ends with no dialog
 * shown.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import word.search.puzzle.game.R;

public class NotificationPopup {
    /**
     * Static, so one dialog is shared across instances; showPopup dismisses a showing one before
     * making the next.
     */
    private static Dialog dialog = null;
    final String prefsKey = "notification";
    final String urlKey = "url";
    final String appKey = "app";
    final String nothingKey = "nothing";
    final String barTextKey = "notification_bar_text";
    final String smallImageKey = "notification_small_image";
    final String largeImageKey = "notification_large_image";
    final String titleKey = "title";
    final String bodyKey = "body";
    final String okButtonKey = "ok_button";
    final String cancelButtonKey = "cancel_button";
    final String popupImageKey = "popup_image";
    final String popupActionKey = "popup_action";
    final String browserUrlKey = "browser_url";
    final String trackingIdKey = "tracking_id";
    Activity activity;
    Context context;
    Class<?> activityClass;
    NotificationActionListener listener;
    JSONObject currentData = null;
    Class<?> popupClass = null;
    /**
     * Reset by each showStoredPopup call and set only after dialog.show() runs.
     */
    public boolean popupShown = false;
    public boolean popupEnabled = false;


    public interface NotificationActionListener {
        void onActionUrl(String action);

        void onTrackingId(String trackingId);

        // No stored popup waits for its answer: each was answered or passed over, or none is stored.
        void onPopupsAnswered();
    }

    public NotificationPopup(Activity activity, Class<?> activityClass, NotificationActionListener listener) {
        this.activity = activity;
        this.context = activity;
        this.activityClass = activityClass;
        this.listener = listener;
        handleTrackingIntent();
        if (this.activity.getClass().getSimpleName().equalsIgnoreCase(this.activityClass.getSimpleName())) {
            showStoredPopup(0);
        }
    }

    /**
     * Shows the entry at popupId; missing fields stay null and notificationId stays -1. No stored
     * text, an index past the end, an empty entry or any exception leaves no dialog shown, and the
     * listener's onPopupsAnswered then runs.
     */
    private void showStoredPopup(int popupId) {
        popupShown = false;
        String storedData = loadStoredData();
        if (storedData != null && storedData.length() > 0) {
            String title;
            try {
                JSONObject dataStored = new JSONObject(storedData);
                JSONArray storedArray = dataStored.optJSONArray("dataStored");
                if (popupId < storedArray.length()) {
                    JSONObject data = storedArray.getJSONObject(popupId);
                    if (data.length() > 0) {
                        String body;
                        String okButton;
                        String cancelButton;
                        title = null;
                        body = null;
                        okButton = null;
                        cancelButton = null;
                        String popupImage = null;
                        String popupAction = null;
                        int notificationId = -1;
                        if (data.has("title"))
                            title = data.getString("title");
                        if (data.has("body"))
                            body = data.getString("body");
                        if (data.has("ok_button"))
                            okButton = data.getString("ok_button");
                        if (data.has("cancel_button"))
                            cancelButton = data.getString("cancel_button");
                        if (data.has("popup_image"))
                            popupImage = data.getString("popup_image");
                        if (data.has("popup_action"))
                            popupAction = data.getString("popup_action");
                        if (data.has("notificationId"))
                            notificationId = data.getInt("notificationId");
                        showPopup(title, body, okButton, cancelButton, popupImage, popupAction, notificationId, popupId);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (!popupShown && listener != null)
            listener.onPopupsAnswered();
    }

    /**
     * Passes the launch intent's tracking_id extra to the listener when it is present and not
     * null.
     */
    private void handleTrackingIntent() {
        Intent launchIntent = this.activity.getIntent();
        if (!launchIntent.hasExtra("tracking_id") || launchIntent.getStringExtra("tracking_id") == null)
            return;
        if (this.listener != null)
            this.listener.onTrackingId(launchIntent.getStringExtra("tracking_id"));
    }

    /**
     * Opens the named file in the app's files directory, creating the directory if it is absent,
     * and decodes it; a null name or a read error yields null.
     */
    private Bitmap loadImage(String fileName) {
        Bitmap bitmap = null;
        try {
            File path = this.context.getFilesDir();
            if (!path.exists())
                path.mkdirs();
            if (fileName != null) {
                File file = new File(path, fileName);
                try (FileInputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    private String loadStoredData() {
        SharedPreferences prefs = this.context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return prefs.getString("notification", null);
    }

    /**
     * Removes the entry at deleteIndex, so later entries shift down by one. When the array becomes
     * empty, null is stored and loadStoredData then finds nothing.
     */
    private void removeStored(int deleteIndex) {
        try {
            String storedData = loadStoredData();
            JSONArray storedArray = new JSONArray();
            if (storedData != null && storedData.length() > 0) {
                JSONObject dataStored = new JSONObject(storedData);
                storedArray = dataStored.optJSONArray("dataStored");
                storedArray.remove(deleteIndex);
                if (storedArray.length() > 0) {
                    JSONObject dataToSave = new JSONObject();
                    dataToSave.put("dataStored", storedArray);
                    saveStored(dataToSave.toString());
                } else {
                    saveStored(null);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * commit writes synchronously, so the showStoredPopup call that follows a removal reads the
     * updated list.
     */
    private void saveStored(String data) {
        SharedPreferences prefs = this.context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        prefs.edit().putString("notification", data).commit();
    }

    private void showPopup(String title, String body, String okButton, String cancelButton, String popupImage, final String popupAction, final int notificationId, final int index) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = new Dialog(this.context);
            // requested before setContentView
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notification_popup);
            WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            wlmp.copyFrom(window.getAttributes());
            // The dialog window fills the screen width and wraps its content height.
            wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlmp);
            LinearLayout llMain = dialog.findViewById(R.id.llMain);
            LinearLayout llIcon = dialog.findViewById(R.id.llIcon);
            ImageView ivIcon = dialog.findViewById(R.id.ivIcon);
            // Only a value containing '/' shows an image, and only its last segment is used as the
            // file name: images/banner.png loads banner.png from the files directory.
            if (popupImage != null && popupImage.contains("/")) {
                String[] imageParts = popupImage.split("/");
                Bitmap image = loadImage(imageParts[imageParts.length - 1]);
                llIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageDrawable(null);
                ivIcon.setImageBitmap(image);
            } else {
                llIcon.setVisibility(View.GONE);
            }
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvBody = dialog.findViewById(R.id.tvBody);
            Button btnPositive = dialog.findViewById(R.id.btnPositive);
            Button btnNegative = dialog.findViewById(R.id.btnNegative);
            tvTitle.setText(title);
            tvBody.setText(body);
            btnNegative.setText(cancelButton);
            btnPositive.setText(okButton);
            final int nextIndex = index + 1;
            // On a positive answer the entry is removed. A non-empty popup_action then goes to the
            // listener and no further popup is shown; otherwise the entry that moved into this
            // index is shown. With entries A, B and C, answering A removes it and shows B, now at
            // index 0.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the system notification by the stored id, which is -1 when the entry
                    // had none.
                    notificationManager.cancel(notificationId);
                    removeStored(index);
                    if (popupAction != null && popupAction.length() > 0) {
                        if (listener != null) {
                            listener.onActionUrl(popupAction);
                        }
                    } else {
                        showStoredPopup(index);
                    }
                }
            });
            // A negative answer removes the entry and shows the one that shifted into its place.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                    removeStored(index);
                    showStoredPopup(index);
                }
            });
            // Back or an outside touch keeps the entry and shows the one after it: cancelling A in
            // A, B, C shows B at index 1.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    showStoredPopup(nextIndex);
                }
            });
            // A finishing activity gets no dialog, so popupShown stays false and the calling
            // showStoredPopup reports onPopupsAnswered.
            if (!activity.isFinishing()) {
                dialog.show();
                popupShown = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
