/*
 * Binds the activity's story entries to RecyclerView rows, each with a title, a progress or type
 * badge, an optional expiry countdown, three rating stars and a delete icon. items holds the
 * Vector returned by storage.getStoryEntries(), and the delete tasks in this package remove from
 * it by position. Taps on the name or star area follow the same rules: open an unlocked theme,
 * show an unlock dialog for a locked 'p' entry when achievements are off, or download when a
 * network is present. parseItemType and hasExpiry leave their results in the itemType and
 * expireTime fields, which onBindViewHolder reads right after each call.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.GameConfig;
import app.core.StoryGameLoader;
import app.core.StoryEntry;
import app.dialogs.CommonAlertDialog;

import java.util.Vector;

public class FriendThemeAdapter extends RecyclerView.Adapter<FriendThemeAdapter.ThemeViewHolder> {

    /**
     * Set from the constructor's Activity by a cast, so the adapter requires a GameActivity; the
     * unlock path casts it again to UserThemeListActivity.
     */
    GameActivity activity = null;
    Context context;
    private LayoutInflater inflater = null;
    /**
     * Shared by reference with DeleteClickListener and RemoveItemTask, which read and remove
     * entries by index; getItemCount reads its size live.
     */
    Vector<StoryEntry> items;
    /**
     * Written by parseItemType (1 for 'p', 2 for 't', 0 otherwise) and read by onBindViewHolder
     * just after that call to pick the badge of a locked row.
     */
    private int itemType = 0;
    /**
     * Written by hasExpiry as a side effect; null means the entry has no expiry.
     */
    private String expireTime = null;

    public FriendThemeAdapter(Activity a) {
        this.context = a;
        this.activity = (GameActivity) a;
        // Cached once and used by onCreateViewHolder for every row.
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Dereferences activity.storage, so storage must be set before the adapter is built.
        items = this.activity.storage.getStoryEntries();
    }

    // Time left until the given expiry (epoch seconds), or null once it has passed
    private String formatRemaining(String epochSecondsStr) {
        // A non-numeric stored value throws NumberFormatException out of the bind.
        long expiry  = Long.parseLong(epochSecondsStr);
        long millis  = (expiry * 1000) - System.currentTimeMillis();
        // If the expiry is past or exactly now, the caller's setText(null) leaves the label empty.
        if (millis <= 0) return null;

        // The largest non-zero unit is used, and its truncated count is raised by one: 36 hours
        // left gives 1 + 1 = '2d remaining', 90 minutes gives '2h remaining', and 30 seconds gives
        // 30 + 1 = '31s remaining'.
        long days = millis / (24 * 60 * 60 * 1000);
        if (days > 0) return (days+1) + "d remaining";

        long hours = millis / (60 * 60 * 1000);
        if (hours > 0) return (hours+1) + "h remaining";

        long minutes = millis / (60 * 1000);
        if (minutes > 0) return (minutes+1) + "m remaining";

        return (millis/1000+1) + "s remaining";
    }

    /**
     * Scans the entry's comma-separated types for the first 'p' or 't', ignoring case, sets
     * itemType to 1 or 2 and returns that token. If neither occurs, itemType ends at 0 and the
     * last token is returned; for example 'x,T,p' gives 2 and 'T', and 'a,b' gives 0 and 'b'.
     */
    private String parseItemType(int position)
    {

        String type = null;
        String types[] = items.get(position).types.split(",");
        for (String it : types)
        {
            type = it;
            if (it.equalsIgnoreCase("p"))
            {
                itemType = 1;
                break;
            }
            else if (it.equalsIgnoreCase("t"))
            {
                itemType = 2;
                break;
            }
            else
                itemType = 0;
        }

        return type;
    }

    /**
     * Fetches the expiry string into expireTime and reports whether one exists;
     * formatRemaining(expireTime) is only meaningful right after a true result.
     */
    private boolean hasExpiry(int id){
        expireTime = activity.storage.getItemStore().getExpiresAt(id);
        if (expireTime == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Lower average times earn more filled stars. The thresholds are 120/240/360, or 60/120/180 when
     * the board tooltip has been shown. Zero or less draws three blank stars.
     */
    private void drawStars(LinearLayout starContainer, int averageElapsed)
    {
        // Rows are recycled, so stars from an earlier bind are removed before three new ones are
        // added.
        starContainer.removeAllViews();

        for (int i = 0; i < 3; i++)
        {
            ImageView starImage = new ImageView(activity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    activity.scaleWidth(20), activity.scaleWidth(20));
            // Only the middle star gets 3-unit side margins, spacing the three 20-unit stars.
            if (i == 1)
                params.setMargins(activity.scaleWidth(3), 0, activity.scaleWidth(3), 0);
            starImage.setLayoutParams(params);

            starImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Example in normal mode: an average of 200 lands in the 121–240 band, so stars 0 and
            // 1 are filled with star2_fill and star 2 is blank; with GameConfig.expertMode set,
            // 200 is above 180 and all three are blank.
            if (averageElapsed > 0)
            {
                if (!GameConfig.expertMode)
                {
                    // Only the best band uses star3_fill; the one- and two-star bands use
                    // star2_fill.
                    if (averageElapsed <= 120)
                    {
                        starImage.setImageResource(R.drawable.star);
                        starImage.setColorFilter(activity.getResources().getColor(R.color.star3_fill));
                    }
                    else if (averageElapsed <= 240)
                    {
                        if (i < 2)
                        {
                            starImage.setImageResource(R.drawable.star);
                            starImage.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
                        }
                        else
                            starImage.setImageResource(R.drawable.blank_star);
                    }
                    else if (averageElapsed <= 360)
                    {
                        if (i == 0)
                        {
                            starImage.setImageResource(R.drawable.star);
                            starImage.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
                        }
                        else
                            starImage.setBackgroundResource(R.drawable.blank_star);
                    }
                    else
                        starImage.setBackgroundResource(R.drawable.blank_star);
                }
                else
                {
                    if (averageElapsed <= 60)
                    {
                        starImage.setImageResource(R.drawable.star);
                        starImage.setColorFilter(activity.getResources().getColor(R.color.star3_fill));
                    }
                    else if (averageElapsed <= 120)
                    {
                        if (i < 2)
                        {
                            starImage.setImageResource(R.drawable.star);
                            starImage.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
                        }
                        else
                            starImage.setImageResource(R.drawable.blank_star);
                    }
                    else if (averageElapsed <= 180)
                    {
                        if (i == 0)
                        {
                            starImage.setImageResource(R.drawable.star);
                            starImage.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
                        }
                        else
                            starImage.setBackgroundResource(R.drawable.blank_star);
                    }
                    else
                        starImage.setBackgroundResource(R.drawable.blank_star);
                }
            }
            else
            {
                starImage.setBackgroundResource(R.drawable.blank_star);
            }

            starContainer.addView(starImage);
        }
    }

    /**
     * Runs StoryGameLoader for the theme with the row's progress layout and name label. On
     * completion, whatever downloadStatus is, every row is rebound, which replaces the downloading
     * label, and the theme opens through onStringEvent only if isThemeUnlocked now holds.
     */
    public void startDownload(int themeId, RelativeLayout progressLayout, TextView nameText)
    {
        StoryGameLoader.StoryListener listener = new StoryGameLoader.StoryListener() {
            @Override
            public void onCompleted(boolean downloadStatus) {
                notifyDataSetChanged();
                if (activity.isThemeUnlocked(themeId)){
                    activity.onStringEvent(String.valueOf(themeId));
                }
            }
        };
        new StoryGameLoader(activity, themeId, progressLayout, nameText, listener).fetchStoryGames();
    }

    /**
     * Holds each sub-view of story_puzzle_room_new, looked up once per inflated row so that binds
     * only change properties.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout themeContainer = null;
        private RelativeLayout typeContainer = null;
        private RelativeLayout starTypeContainer = null;

        private LinearLayout nameContainer = null;
        private LinearLayout starContainer = null;
        private LinearLayout deleteContainer = null;

        public TextView nameText = null;
        public TextView expireText = null;
        private ImageView typeIcon = null;
        private ImageView deleteIcon = null;

        public RelativeLayout downloadProgress = null;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            themeContainer = itemView.findViewById(R.id.rlThemeContainer);
            starTypeContainer = itemView.findViewById(R.id.rl_type_star);
            typeContainer = itemView.findViewById(R.id.rlThemeType);
            downloadProgress = itemView.findViewById(R.id.rlDownloadProgress);

            nameContainer = itemView.findViewById(R.id.llThemeName);
            starContainer = itemView.findViewById(R.id.llThemeStar);
            deleteContainer = itemView.findViewById(R.id.llThemeDelete);

            nameText = itemView.findViewById(R.id.tvThemeName);
            expireText = itemView.findViewById(R.id.tvThemeExpireTime);
            typeIcon = itemView.findViewById(R.id.ivThemeType);
            deleteIcon = itemView.findViewById(R.id.iv_ThemeDelete);
        }
    }

    @Override
    public FriendThemeAdapter.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View root = inflater.inflate(R.layout.story_puzzle_room_new, parent, false);
        return new FriendThemeAdapter.ThemeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final FriendThemeAdapter.ThemeViewHolder holder, final int position) {


        // Holders are recycled, so each bind sets every size, visibility, image and listener
        // again; anything skipped would carry over from the row this holder showed before.
        holder.nameText.setText(items.get(position).id + " - " + items.get(position).title);
        holder.nameText.setTypeface(activity.storage.getThemeFonts().typeface);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
        // Row height and badge margin use activity.scaleWidth, like the star sizes.
        holder.themeContainer.getLayoutParams().height = activity.scaleWidth(40);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.typeContainer.getLayoutParams();
        params.setMargins(0, 0, activity.scaleWidth(20), 0);
        holder.typeContainer.setLayoutParams(params);

        // Hidden first; the expiry label is shown again below only when hasExpiry finds a value.
        holder.expireText.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);

        // Called only for its side effect on itemType, which the locked branch below reads.
        parseItemType(position);
        holder.deleteContainer.getLayoutParams().width = activity.scaleWidth(19);
        holder.deleteContainer.getLayoutParams().height = activity.scaleWidth(19);

        LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams) holder.deleteContainer.getLayoutParams();
        deleteParams.setMargins(activity.scaleWidth(15), 0, 0, 0);
        holder.deleteContainer.setLayoutParams(deleteParams);
        holder.deleteContainer.setVisibility(View.VISIBLE);
        holder.deleteIcon.setVisibility(View.VISIBLE);

        final int id = this.items.get(position).id;
        // The completion percent chooses the badge of an unlocked row.
        int progress = activity.storage.getItemStore().getCompletionPercent(id);

        holder.typeIcon.getLayoutParams().width = activity.scaleWidth(20);
        holder.typeIcon.getLayoutParams().height = activity.scaleWidth(20);

        holder.typeContainer.setVisibility(View.VISIBLE);
        // Unlocked bands: 0 draws blank_00, 1–35 one_third_01, 36–70 half_02, 71–99 one_third_01,
        // and anything else (100 or more, or negative) hides the badge; 50, for example, draws
        // half_02.
        if (activity.isThemeUnlocked(id))
        {
            // Not clickable, so a listener set when this recycled holder showed a locked row does
            // not respond to taps.
            holder.typeContainer.setClickable(false);
            if (progress == 0)
            {
                holder.typeIcon.setImageResource(R.drawable.blank_00);
            }
            else if (progress > 0 && progress <= 35)
            {
                holder.typeIcon.setImageResource(R.drawable.one_third_01);
            }
            else if (progress > 35 && progress <= 70)
            {
                holder.typeIcon.setImageResource(R.drawable.half_02);
            }
            else if (progress > 70 && progress < 100)
            {
                holder.typeIcon.setImageResource(R.drawable.one_third_01);
            }
            else
                holder.typeContainer.setVisibility(View.GONE);
        }
        else
        {
            // Locked rows: 'p' shows a dollar badge and 't' a clock badge; tapping either plays
            // the click sound and shows an information dialog whose buttons do nothing. Other
            // types hide the badge.
            if (itemType == 1)
            {
                holder.typeContainer.setClickable(true);
                holder.typeIcon.setImageResource(R.drawable.ic_dollar_16bit);
                holder.typeContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.soundManager.playSound(GameConfig.clickSound);

                        Runnable okRunnable = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        Runnable noRunnable = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        CommonAlertDialog dialog = new CommonAlertDialog(activity, okRunnable, noRunnable, false, null, activity.getResources().getString(R.string.premium_type_details), activity.getResources().getString(R.string.ok));
                        dialog.show();
                    }
                });
            }
            else if (itemType == 2)
            {
                holder.typeContainer.setClickable(true);
                holder.typeIcon.setImageResource(R.drawable.home_clock);
                holder.typeContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.soundManager.playSound(GameConfig.clickSound);

                        Runnable okRunnable = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        Runnable noRunnable = new Runnable() {
                            @Override
                            public void run() {

                            }
                        };

                        CommonAlertDialog dialog = new CommonAlertDialog(activity, okRunnable, noRunnable, false, null, activity.getResources().getString(R.string.time_type_details), activity.getResources().getString(R.string.ok));
                        dialog.show();
                    }
                });
            }
            else
                holder.typeContainer.setVisibility(View.GONE);
        }

        // hasExpiry must run before formatRemaining because it fills expireTime.
        if (hasExpiry(id)){
            holder.expireText.setText(formatRemaining(expireTime));
            holder.expireText.setVisibility(View.VISIBLE);
        }else{
            holder.expireText.setVisibility(View.GONE);
        }

        // Locked rows pass 0, so drawStars draws three blank stars.
        if (activity.isThemeUnlocked(id))
        {
            holder.starContainer.setVisibility(View.VISIBLE);
            int averageElapsed = activity.storage.getItemStore().getAverageElapsed(id);
            drawStars(holder.starContainer, averageElapsed);
        }
        else
        {
            drawStars(holder.starContainer, 0);
        }

        // The position travels as a view tag and is re-read on tap; when it is no longer below the
        // list size, as after removals, the tap opens the splash screen.
        holder.nameContainer.setTag(position);
        holder.nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int roomPosition = Integer.parseInt(v.getTag().toString());
                if (items.size() > roomPosition) {
                    final int id = items.get(roomPosition).id;
                    // With achievements off, a 'p' entry absent from the unlocked map opens the
                    // unlock dialog, and the activity must then be a UserThemeListActivity.
                    // Otherwise, and always with achievements on, an unlocked theme opens, a
                    // locked one downloads if a network is present, and a network error is shown
                    // if not.
                    if(!GameConfig.achievementsEnabled) {
                        if (parseItemType(roomPosition).equalsIgnoreCase("p") && !activity.storage.getUnlocked().containsKey(id)){
                            ((UserThemeListActivity) activity).showUnlockDialog(id, position, items.get(position).title);
                        }else{
                            if (activity.isThemeUnlocked(id)) {
                                activity.onStringEvent(String.valueOf(id));
                            }else if (activity.hasWifiOrMobile()){
                                // The downloading label stays until the loader's completion
                                // rebinds all rows.
                                holder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
                                startDownload(id, holder.downloadProgress, holder.nameText);
                            }else{
                                activity.showNetworkError();
                            }
                        }
                    }else{
                        if (activity.isThemeUnlocked(id)) {
                            activity.onStringEvent(String.valueOf(id));
                        }else if (activity.hasWifiOrMobile()){
                            holder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
                            startDownload(id, holder.downloadProgress, holder.nameText);
                        }else{
                            activity.showNetworkError();
                        }
                    }

                }else{
                    activity.openSplash();
                }
            }
        });

        // Uses the same tag scheme and routing as the name container.
        holder.starTypeContainer.setTag(position);
        holder.starTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int roomPosition = Integer.parseInt(v.getTag().toString());
                // As on the name click, a stale tag past the end of the list opens the splash.
                if (items.size() <= roomPosition) { activity.openSplash(); return; }
                final int id = items.get(roomPosition).id;
                // Unlike the name tap, this one plays the click sound before routing.
                activity.soundManager.playSound(GameConfig.clickSound);

                if(!GameConfig.achievementsEnabled) {
                    if (parseItemType(roomPosition).equalsIgnoreCase("p") && !activity.storage.getUnlocked().containsKey(id)){
                        ((UserThemeListActivity) activity).showUnlockDialog(id, position, items.get(position).title);
                    }else{
                        if (activity.isThemeUnlocked(id)) {
                            activity.onStringEvent(String.valueOf(id));
                        }else if (activity.hasWifiOrMobile()){
                            holder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
                            startDownload(id, holder.downloadProgress, holder.nameText);
                        }else{
                            activity.showNetworkError();
                        }
                    }
                }else{
                    if (activity.isThemeUnlocked(id)) {
                        activity.onStringEvent(String.valueOf(id));
                    }else if (activity.hasWifiOrMobile()){
                        holder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
                        startDownload(id, holder.downloadProgress, holder.nameText);
                    }else{
                        activity.showNetworkError();
                    }
                }

            }
        });

        // DeleteClickListener reads the id, the title and, after confirmation, the removal index
        // from this bind's position.
        holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, position));
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so an entry's id shifts when rows above it are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so RemoveItemTask's removals count at once.
        return items.size();
    }
}
