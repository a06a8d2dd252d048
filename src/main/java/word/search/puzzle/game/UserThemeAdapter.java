/*
 * Lists the user's own themes in a RecyclerView, one row per entry in the vector passed to the
 * constructor, showing id and name, a played count and a share button. Tapping the name passes the
 * theme id as text to the activity's onStringEvent, or opens the splash screen when the tagged
 * position is at or past the list size. The share button opens a ThemeShareDialog for that row's
 * theme. Each row's position is stored as a view tag and parsed back in the click handlers.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.StoryEntry;

import app.dialogs.ThemeShareDialog;

import java.util.Vector;

public class UserThemeAdapter extends RecyclerView.Adapter<UserThemeAdapter.OwnThemeViewHolder> 
{
	private LayoutInflater inflater = null;
	Context context;
    Vector<StoryEntry> themes;
    GameActivity activity = null;
	
	public UserThemeAdapter (Activity a, Vector<StoryEntry> list)
	{
        context = a;
        activity = (GameActivity) a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themes = list;
    }
	
	/**
	 * The id reaches the dialog as a decimal string.
	 */
	private void showThemeDialog(int id, String name)
	{
		ThemeShareDialog shareDialog = new ThemeShareDialog(context, id+"", name);
		shareDialog.show();
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
    public int getItemCount() 
    {
        return themes.size();
    }
	
	@Override
	public void onBindViewHolder(OwnThemeViewHolder viewHolder, final int position)
	{
	    // Sizes are applied on every bind; the share button takes its width from scaleWidth and
	    // its height from scaleHeight, so it is square only when both scales agree.
	    viewHolder.rowContainer.getLayoutParams().height = activity.scaleWidth(40);
	    
		// Example: id 12 named "Animals" shows as "12 - Animals".
		viewHolder.ownThemeName.setText(themes.get(position).id + " - " + themes.get(position).name);
		viewHolder.ownThemeName.setTypeface(activity.storage.getFonts().themeFont);
		viewHolder.ownThemeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
		
		viewHolder.playedByCount.setText(themes.get(position).playedCount + "");
		viewHolder.playedByCount.setTypeface(activity.storage.getFonts().themeFont);
		viewHolder.playedByCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
		viewHolder.playedByCount.setWidth(activity.scaleWidth(75));
		
		viewHolder.shareButton.getLayoutParams().width = activity.scaleWidth(25);
		viewHolder.shareButton.getLayoutParams().height = activity.scaleHeight(25);
		
		viewHolder.ownThemeName.setTag(position);
			
		viewHolder.ownThemeName.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				int roomPosition = Integer.parseInt(v.getTag().toString()); 
				
				if (themes.size() > roomPosition)
				{
					int storyId = themes.get(roomPosition).id;
					activity.onStringEvent(String.valueOf(storyId));
				}
				else
					activity.openSplash();
			}
		});
		
		viewHolder.shareButton.setTag(position);
		
		viewHolder.shareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				int roomPosition = Integer.parseInt(v.getTag().toString());
				
				showThemeDialog(themes.get(roomPosition).id, themes.get(roomPosition).name);
			}
		});
	}
	
	@Override
    public OwnThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        // Inflates without attaching; RecyclerView adds the row view to the parent itself.
        View itemView = inflater.inflate(R.layout.user_theme_own_list_row, parent, false); 
        return new OwnThemeViewHolder(itemView);
    }
	
	/**
	 * Looks up the row's views once per inflated row so each bind can reuse them.
	 */
	public class OwnThemeViewHolder extends RecyclerView.ViewHolder
	{
		private RelativeLayout rowContainer = null;
		public TextView ownThemeName = null;
		public TextView playedByCount = null;
		private Button shareButton = null;
		
		public OwnThemeViewHolder(View v) 
	    {
	         super(v);
	         
	         rowContainer = v.findViewById(R.id.row_container);
	         ownThemeName = v.findViewById(R.id.tvOwnThemeName);
	         playedByCount = v.findViewById(R.id.tvPlayedByCount);
	         shareButton = v.findViewById(R.id.btnShareTheme);
	    }
	}
}
