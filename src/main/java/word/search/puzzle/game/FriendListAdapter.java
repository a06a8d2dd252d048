/*
 * Binds a Vector of FriendEntry to RecyclerView rows. Each row shows a name, a score looked up by
 * friend id in the storage's friend-score map, and an avatar fetched by an ImageLoader that is
 * created on first use. The adapter keeps a reference to the Vector it was given, so getItemCount
 * follows that list's current size.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FriendEntry;
import app.core.ImageLoader;
import app.core.StringPair;

import java.util.Vector;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {
    Context context;
    GameActivity activity = null;
    Vector<FriendEntry> friends = null;
    int avatarSize;
    ImageLoader imageLoader;
    private LayoutInflater inflater = null;
    private int selectedIndex = 0;
    private String searchText = null;

    public FriendListAdapter(Activity a, Vector<FriendEntry> friends) {
        context = a;
        // The caller must pass a GameActivity, otherwise this cast throws ClassCastException.
        activity = (GameActivity) a;
        this.friends = friends;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Avatar size is worked out once here as 25 scaled pixels and applied to every bound row.
        avatarSize = activity.scaleHeight(25);
    }

    public void onBindViewHolder(FriendViewHolder holder, int position) {
        holder.nameView.setText(friends.get(position).getName());
        holder.nameView.setTypeface(activity.storage.getManager().listTypeface);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
        // Friends with no entry in the score map show "0"; otherwise the row shows the first value
        // of their StringPair.
        String score = activity.storage.getFriendScores().containsKey(friends.get(position).getId()) ? ((StringPair) activity.storage.getFriendScores().get(friends.get(position).getId())).first : "0";
        holder.scoreView.setText(score);
        holder.scoreView.setTypeface(activity.storage.getManager().listTypeface);
        holder.scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
        holder.avatarView.getLayoutParams().width = avatarSize;
        holder.avatarView.getLayoutParams().height = avatarSize;
        holder.avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // One ImageLoader is created on the first bind and reused for all later rows. Each image
        // is requested at 44x44 while the view itself is sized to avatarSize.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(activity);
        }
        imageLoader.loadImage(activity, friends.get(position).getImageUrl(), holder.avatarView, 44, 44);
    }

    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = inflater.inflate(R.layout.friend_list_viewer, viewGroup, false);
        return new FriendViewHolder(rowView);
    }

    public int getItemCount() {
        return friends.size();
    }

    /**
     * Ids are plain positions, so an id follows the slot rather than the friend when the list
     * order changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        private RelativeLayout themeContainer = null;
        private RelativeLayout rootContainer = null;
        public TextView nameView = null;
        public TextView scoreView = null;

        public FriendViewHolder(View itemView) {
            super(itemView);
            themeContainer = itemView.findViewById(R.id.rlThemeContainer);
            scoreView = itemView.findViewById(R.id.tvScore);
            nameView = itemView.findViewById(R.id.tvUserName);
            avatarView = itemView.findViewById(R.id.ivFbImageContainer);
        }
    }
}
