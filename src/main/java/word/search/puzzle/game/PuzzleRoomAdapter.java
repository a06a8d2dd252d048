/*
 * Fills a RecyclerView with one row per stored theme, showing its name, a type or progress icon,
 * an expiry label and a three-star rating, and routes taps to unlock, download or open actions.
 * Binding a row calls parseThemeType and loadExpireTime, which write the shared themeType and
 * expireTime fields that the rest of the bind reads, so those calls must stay ahead of their
 * readers. downloadTheme refreshes the list when it finishes, and unlockTheme either records an
 * unlock at once or first asks for a Facebook login.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.GameConfig;
import app.core.CoinEntry;
import app.core.StoryEntry;
import app.core.StoryGameDownloader;
import app.dialogs.CommonAlertDialog;
import app.facebook.FacebookManager;

import prefs.Prefs;

import java.util.Arrays;
import java.util.Vector;

public class PuzzleRoomAdapter extends RecyclerView.Adapter<PuzzleRoomAdapter.RoomViewHolder>
{
	private LayoutInflater inflater = null;
	Context context;
    /**
     * Taken from storage once in the constructor; item count, names and ids for binding and clicks
     * come from this vector.
     */
    Vector<StoryEntry> themes;
    GameActivity activity = null;
    /**
     * Scratch value written by parseThemeType and read right after it during a bind; a click
     * handler's call to parseThemeType also overwrites it.
     */
    private int themeType = 0;
    /**
     * Scratch value written by loadExpireTime and read by the following formatRemaining call;
     * holds epoch seconds as text, or null when the theme has no expiry.
     */
    private String expireTime = null;
    /**
     * Set true when the login dialog's OK starts a Facebook login; this class clears it only on a
     * successful login result, so a failed login leaves it true.
     */
    public boolean loginPending = false;
	
	public PuzzleRoomAdapter (Activity a)
	{
        context = a;
        activity = (GameActivity) a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themes =  activity.storage.getThemes();
    }
	
	/**
	 * Converts an expiry in epoch seconds to a label in the largest unit with at least one whole
	 * unit left, adding one to the floored count; returns null when the expiry is now or past.
	 * Example: 90,000,000 ms left is 1 whole day, giving "2d remaining"; 3,700,000 ms is 0 days
	 * and 1 hour, giving "2h remaining". A non-numeric string makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private String formatRemaining(String dateStrSeconds) 
	{
        String timeFormatted = null;
        long remainMilis = (Long.parseLong(dateStrSeconds) * 1000) - System.currentTimeMillis();
        
        if (remainMilis > 0)
        {
	        if (remainMilis / (24 * 60 * 60 * 1000) > 0)
	        {
	        	timeFormatted = (remainMilis / (24 * 60 * 60 * 1000) + 1) + "d remaining";
	        }
	        else if (remainMilis / (60 * 60 * 1000) > 0)
	        	timeFormatted = (remainMilis / (60 * 60 * 1000) + 1) + "h remaining";
	        else if (remainMilis / (60 * 1000) > 0)
	        	timeFormatted = (remainMilis / (60 * 1000) + 1) + "m remaining";
	        else
	        	timeFormatted = remainMilis / 1000 + 1 + "s remaining";
        }
        
        return timeFormatted;
    }
	
	// "p": premium (1), "t": timed (2), "f": Facebook (3), anything else is free (0)
	private String parseThemeType(int position) 
	{
		String typeStr = null;
		// Scans the comma-separated type letters, stopping at the first p, t or f in any case;
		// unmatched tokens set themeType to 0. Returns the last token examined, so "x,F,p" sets
		// themeType to 3 and returns "F", and a list with no match returns its final token.
		String [] typeArray = themes.get(position).types.split(",");
		
		for (String type : typeArray)
		{
			typeStr = type;
			
			if (type.equalsIgnoreCase("p"))
			{
				themeType = 1;
				break;
			}
			else if (type.equalsIgnoreCase("t"))
			{
				themeType = 2;
				break;
			}
			else if (type.equalsIgnoreCase("f"))
			{
				themeType = 3;
				break;
			}
			else
			{
				themeType = 0;
			}
		}
		
		return typeStr;
	}
	
	/**
	 * Stores the provider's expiry for the theme id in expireTime and reports whether one exists;
	 * the caller must use the field before another call replaces it.
	 */
	private boolean loadExpireTime(int key)
	{
		expireTime = activity.storage.getProvider().getExpiresAt(key);
		
		if (expireTime != null)
			return true;
		else 
			return false;
	}
	
	/**
	 * Rebuilds the three stars from scratch so a recycled row keeps no old views; an
	 * averageElapsed of zero or below, as passed for locked themes, leaves all three blank.
	 */
	private void drawStars(LinearLayout starLayout, int storyId, int averageElapsed)
	{
		starLayout.removeAllViews();
		
		for (int cnt = 0; cnt < 3; cnt++)
		{
			boolean isBoardPlayedBefore = false;
			ImageView star = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.scaleWidth(20), activity.scaleWidth(20));
			
			if (cnt == 1)
			{
				params.setMargins(activity.scaleWidth(3), 0, activity.scaleWidth(3), 0);
			}
			
			star.setLayoutParams(params);
			star.setScaleType(ScaleType.CENTER_INSIDE);
			
			if (averageElapsed > 0)
			{
				// A comma-separated list of theme ids kept in preferences; a listed id uses the
				// looser ranges even in expert mode. Example: storyId 7 with the list "3,7" counts
				// as played before.
				String boardListPlayedBefore = Prefs.getString(activity, "theme_played_before_expert", "");
				
				if (boardListPlayedBefore.length() > 0)
				{
					String[] playedBoardIdList = boardListPlayedBefore.split(",");
					
					if (Arrays.asList(playedBoardIdList).contains(String.valueOf(storyId)))
						isBoardPlayedBefore = true;
				}
				
				int hardStarEndOfRange = 0;
				int mediumStarEndOfRange = 0;
				int easyStarEndOfRange = 0;
				
				// Lower averages earn more stars. Example: an average of 100 gets two stars with the
				// tighter 60/120/180 ranges and three with 120/240/360.
				if (GameConfig.expertMode && !isBoardPlayedBefore)
				{
					hardStarEndOfRange = 60;
					mediumStarEndOfRange = 120;
					easyStarEndOfRange = 180;
				}
				else
				{
					hardStarEndOfRange = 120;
					mediumStarEndOfRange = 240;
					easyStarEndOfRange = 360;
				}
				
				// The first range reached fixes the count: all three filled at or under the hard
				// limit, the first two up to the medium limit, only the first up to the easy
				// limit, none above it. Example: 200 with 120/240/360 passes the medium test and
				// fills two stars.
				if (averageElapsed <= hardStarEndOfRange)
				{
					star.setImageResource(R.drawable.star);
					star.setColorFilter(activity.getResources().getColor(R.color.star3_fill));
				}
				else if (averageElapsed <= mediumStarEndOfRange)
				{
					if (cnt < 2)
					{
						star.setImageResource(R.drawable.star);
						star.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
					}
					else
					{
						star.setImageResource(R.drawable.blank_star);
					}
				}
				else if (averageElapsed <= easyStarEndOfRange)
				{
					if (cnt == 0)
					{
						star.setImageResource(R.drawable.star);
						star.setColorFilter(activity.getResources().getColor(R.color.star2_fill));
					}
					else
					{
						star.setBackgroundResource(R.drawable.blank_star);
					}
				}
				else
				{
					star.setBackgroundResource(R.drawable.blank_star);
				}
			}
			else
			{
				star.setBackgroundResource(R.drawable.blank_star);
			}
			
			starLayout.addView(star);
		}
	}
    
    /**
     * The listener refreshes the list on completion, whether or not it succeeded, and on a failed
     * request, and opens the theme only if it is now unlocked.
     */
    public void downloadTheme(final int position, final int storyId, final RelativeLayout rlProgress, final TextView tvThemeName)
    {
    	StoryGameDownloader.GameLoadListener mGameLoadListener = new StoryGameDownloader.GameLoadListener() 
    	{
			@Override
			public void onFailure() 
			{
				notifyDataSetChanged();
			}
			
			@Override
			public void onCompleted(boolean success)
			{
				notifyDataSetChanged();
				
				if (activity.isLevelUnlocked(storyId))
				{
					// Opens the theme by passing the position and the id as text, the same call a
					// tap on an already unlocked row makes.
					activity.onNamedEvent(position, String.valueOf(storyId));
					
					GameActivity.logEvent("Puzzle_List_Screen", "Puzzle_Game_Download_End");
				}
			}
		};

    	// The downloader receives this row's progress layout and name view; the start event is
    	// logged once loadGames returns, and outcomes arrive only through the listener.
    	new StoryGameDownloader(activity, storyId, rlProgress, tvThemeName, mGameLoadListener).loadGames();
    	
    	GameActivity.logEvent("Puzzle_List_Screen", "Puzzle_Game_Download_Start");
    }
    	
    /**
     * Stores the theme in the GameConfig pending fields, then, if Facebook is already logged in,
     * unlocks it at once and starts its download; otherwise it shows a connect dialog whose OK
     * starts a login. Any exception thrown here goes to GameActivity.logException instead of
     * propagating.
     */
    public void unlockTheme(final int storyId, final int position, final RelativeLayout rlProgress, final TextView tvThemeName)
    {
    	try
    	{
    		GameConfig.pendingThemePosition = position;
        	GameConfig.pendingThemeId = storyId;
        	
        	final FacebookManager instance = FacebookManager.getInstance(activity);

			if (instance.isLoggedIn())
			{
				Long timeStamp = System.currentTimeMillis() / 1000;
				// Any earlier unlock for this id is deleted before the new one is inserted,
				// stamped with the current time in epoch seconds.
				activity.storage.getProvider().deleteUnlock(GameConfig.pendingThemeId);
				activity.storage.getProvider().insertUnlockTheme(GameConfig.pendingThemeId, timeStamp.toString(), GameConfig.RewardSource.VIDEO.ordinal());
				// Putting the id in the in-memory unlocked map makes later taps on this row skip
				// the Facebook branch, whose test is that the map lacks the id.
				activity.storage.getUnlockedThemes().put(GameConfig.pendingThemeId, new CoinEntry(GameConfig.pendingThemeId, timeStamp.toString(), GameConfig.RewardSource.COINS.ordinal()));
				
				downloadTheme(position, storyId, rlProgress, tvThemeName);
				activity.resetTouchPosition();
				
				// Refreshes all rows now so the unlock shows at once; the download listener
				// refreshes again when it finishes.
				notifyDataSetChanged();
			}
			else
			{
				Runnable okTask = new Runnable() {
					
					@Override
					public void run() {
						
						loginPending = true;
						FacebookManager.getInstance(activity).setShowLoading(false);
						FacebookManager.getInstance(activity).setLoginListener(new FacebookManager.LoginListener() {
							
							@Override
							public void onLoginResult(boolean isLoggedIn) {
								
								if (isLoggedIn)
								{
									loginPending = false;
									Prefs.putBoolean(activity, "is_facebook_connected", isLoggedIn);
									
									// The Thread object serves only as a Runnable: runOnUiThread
									// calls its run method on the UI thread and no new thread is
									// started. Exceptions from onFacebookLoggedIn are printed and
									// swallowed.
									activity.runOnUiThread(new Thread() {
										public void run() 
										{
											try
											{
												activity.onFacebookLoggedIn();
											}
											catch (Exception e) 
											{
												e.printStackTrace();
											}
										}
									});
								}
							}
							
						});
						FacebookManager.getInstance(activity).login();
					}
				};
				
				Runnable cancelTask = new Runnable() 
				{
				
					@Override
					public void run()
					{
					}
				};
				
				CommonAlertDialog dialog = new CommonAlertDialog(activity, okTask, cancelTask, false, null, 
						activity.getResources().getString(R.string.fb_login_msg), 
						activity.getResources().getString(R.string.fb_btn_connect));
				
				dialog.show();
			}
			
    	}
    	catch(Exception e)
    	{
    		GameActivity.logException(e);
    	}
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
	public void onBindViewHolder(RoomViewHolder viewHolder, final int position)
	{
		// Sizes and visibility are set on every bind because RecyclerView reuses row views that
		// may still show another theme's state.
		viewHolder.nameText.setText(themes.get(position).name);
		viewHolder.nameText.setTypeface(activity.storage.getFonts().themeFont);
	    viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(14));
	    
	    viewHolder.containerLayout.getLayoutParams().height = activity.scaleWidth(40);
	    
	    viewHolder.expertText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(12));
	    viewHolder.expertText.setShadowLayer((float) 0.05, 2, 2, Color.rgb(0,0,0));
	    RelativeLayout.LayoutParams expertParams = (RelativeLayout.LayoutParams) viewHolder.expertText.getLayoutParams();
	    expertParams.setMargins(0, 0, activity.scaleWidth(5), 0);
	    
	    viewHolder.expertText.setLayoutParams(expertParams);
	    
	    if (activity.storage.getFonts() != null) 
        {
	    	viewHolder.expertText.setTypeface(activity.storage.getFonts().expertFont);
        }
	    
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.typeLayout.getLayoutParams();
	    params.setMargins(0, 0, activity.scaleWidth(20), 0);
	    
	    viewHolder.typeLayout.setLayoutParams(params);
	    
	    viewHolder.expireText.setVisibility(View.GONE);
	    viewHolder.downloadLayout.setVisibility(View.GONE);
	    
	    // Must run before the themeType checks below, which read the field it sets.
	    parseThemeType(position);
	    
	    int key = themes.get(position).id;
    	int progress = activity.storage.getProvider().getCompletionPercent(key);
    	
    	viewHolder.typeIcon.getLayoutParams().width = activity.scaleWidth(20);
    	viewHolder.typeIcon.getLayoutParams().height = activity.scaleWidth(20);
    	
    	viewHolder.typeLayout.setVisibility(View.VISIBLE);
    	viewHolder.expertText.setVisibility(View.GONE);
    	
    	if (activity.isLevelUnlocked(key))
    	{
    		viewHolder.typeLayout.setClickable(false);
    		
    		// Completion percent picks an unlocked row's icon: 0 shows the expert label for expert
    		// themes or else a blank icon, 1 to 35 and 71 to 99 the one-third icon, 36 to 70 the
    		// half icon, and 100 or any value outside these ranges hides the icon. Example: 50
    		// shows the half icon.
    		if (progress == 0)
            {
            	if (activity.storage.getThemes().get(position).expert == 1)
            	{
            		viewHolder.typeLayout.setVisibility(View.GONE);
            		viewHolder.expertText.setVisibility(View.VISIBLE);
            	}
            	else
            		viewHolder.typeIcon.setImageResource(R.drawable.blank_00);
            }
            else if (progress > 0 && progress <= 35)
            {
            	viewHolder.typeIcon.setImageResource(R.drawable.one_third_01);
            }
            else if (progress > 35 && progress <= 70)
            {
            	viewHolder.typeIcon.setImageResource(R.drawable.half_02);
            }
            else if (progress > 70 && progress < 100)
            {
            	viewHolder.typeIcon.setImageResource(R.drawable.one_third_01);
            }
            else
            {
            	viewHolder.typeLayout.setVisibility(View.GONE);
            }
    	}
    	else
    	{
    		// A locked theme's icon follows themeType: a dollar icon opening the premium dialog, a
    		// clock opening an information dialog, a Facebook icon that starts unlockTheme while
    		// logged out, and otherwise no icon, with the expert label for expert themes.
    		if (themeType == 1)
    		{
    			viewHolder.typeLayout.setClickable(true);
    			viewHolder.typeIcon.setImageResource(R.drawable.ic_dollar_16bit);
    			viewHolder.typeLayout.setOnClickListener(new PremiumClickListener(this, position));
    		}
    		else if (themeType == 2)
    		{
    			viewHolder.typeLayout.setClickable(true);
    			viewHolder.typeIcon.setImageResource(R.drawable.home_clock);
    			viewHolder.typeLayout.setOnClickListener(new OnClickListener() 
    			{
    				@Override
    				public void onClick(View v) 
    				{
    					activity.soundManager.playSound(GameConfig.clickSound);
    					
    					// Both actions are empty, so the dialog only shows the timed-type details.
    					Runnable okTask = new Runnable() {
    						
    						@Override
    						public void run() 
    						{
    						}
    					};
    					
    					Runnable cancelTask = new Runnable() 
    					{
    					
    						@Override
    						public void run()
    						{
    						}
    					};
    					
    					CommonAlertDialog dialog = new CommonAlertDialog(activity, okTask, cancelTask, false, null, 
    							activity.getResources().getString(R.string.time_type_details), 
    							activity.getResources().getString(R.string.ok));
    					
    					dialog.show();
    				}
    			});
    		}
    		else if (themeType == 3)
    		{
    			final FacebookManager instance = FacebookManager.getInstance(activity);
    			
    			// Once logged in, a Facebook theme shows no icon; a tap on the name or star area
    			// then reaches unlockTheme, which unlocks it directly.
    			if (!instance.isLoggedIn())
    			{
	    			viewHolder.typeLayout.setClickable(true);
	    			viewHolder.typeIcon.setImageResource(R.drawable.fb_theme);
	    			viewHolder.typeLayout.setOnClickListener(new OnClickListener() 
	    			{
						@Override
						public void onClick(View v) 
						{
							activity.soundManager.playSound(GameConfig.clickSound);
							
							if (activity.hasWifiOrMobile())
			    			{
								// Passes this row's download layout and name view so a download
								// started by unlockTheme works on this row's views.
								unlockTheme(themes.get(position).id, position, viewHolder.downloadLayout, viewHolder.nameText);
			    			}
			    			else
			    			{
			    				activity.showNetworkError();
			    			}
						}
	    			});
    			}
    			else
    			{
    				if (activity.storage.getThemes().get(position).expert == 1)
                	{
                		viewHolder.typeLayout.setVisibility(View.GONE);
                		viewHolder.expertText.setVisibility(View.VISIBLE);
                	}
    				else
    				{
            	    	viewHolder.typeLayout.setVisibility(View.GONE);
    				}
	
    			}
    		}
    		else
    		{
    			if (activity.storage.getThemes().get(position).expert == 1)
            	{
            		viewHolder.typeLayout.setVisibility(View.GONE);
            		viewHolder.expertText.setVisibility(View.VISIBLE);
            	}
				else
				{
		    	    viewHolder.typeLayout.setVisibility(View.GONE);
				}
    		}
    	}
    	
    	// A theme with a stored expiry keeps the label visible even after that time passes;
    	// formatRemaining then yields null.
    	if (loadExpireTime(key))
		{
			viewHolder.expireText.setText(formatRemaining(expireTime));
			viewHolder.expireText.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.expireText.setVisibility(View.GONE);
		}
    	
    	// Only unlocked themes get a real rating; locked ones pass 0, which draws three blank
    	// stars.
    	if (activity.isLevelUnlocked(key))
    	{
    		viewHolder.starsLayout.setVisibility(View.VISIBLE);
			int averageElapsed = activity.storage.getProvider().getAverageElapsed(key);
			drawStars(viewHolder.starsLayout, key, averageElapsed);
    	}
    	else
    	{
    		drawStars(viewHolder.starsLayout, key, 0);
    	}
	    
		// The bind position is stored as the tag and parsed back on click; the handlers also
		// capture position, and the two are equal at bind time.
		viewHolder.nameLayout.setTag(position);
		
		viewHolder.nameLayout.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				int roomPosition = Integer.parseInt(v.getTag().toString()); 
				
				if (themes.size() > roomPosition)
				{
					int storyId = themes.get(roomPosition).id;
					
					// Branch order matters: with achievements off, an unowned premium theme opens
					// the unlock dialog and an unowned Facebook theme starts unlockTheme;
					// otherwise an unlocked theme opens and a locked one downloads. parseThemeType
					// returns the last token it examined, so "x,p" yields "p", and each call also
					// rewrites themeType.
					if (!GameConfig.achievementsEnabled && parseThemeType(roomPosition).equalsIgnoreCase("p") && 
							!activity.storage.getUnlockedThemes().containsKey(storyId))
					{
		    			// The cast needs the hosting activity to be a MainActivity; any other
		    			// GameActivity makes it throw ClassCastException.
		    			if (activity.hasWifiOrMobile())
		    			{
		    				((MainActivity) activity).showUnlockDialog(storyId, position, themes.get(position).name);
		    			}
		    			else
		    			{
		    				activity.showNetworkError();
		    			}
					}
					else if (!GameConfig.achievementsEnabled && parseThemeType(roomPosition).equalsIgnoreCase("f") && 
							!activity.storage.getUnlockedThemes().containsKey(storyId))
					{
		    			if (activity.hasWifiOrMobile())
		    			{
		    				unlockTheme(themes.get(position).id, position, viewHolder.downloadLayout, viewHolder.nameText);
		    			}
		    			else
		    			{
		    				activity.showNetworkError();
		    			}
					}
					else if (activity.isLevelUnlocked(storyId))
					{
						activity.onNamedEvent(roomPosition, String.valueOf(storyId));
					}
					else
					{
						if (activity.hasWifiOrMobile())
						{
							// The name shows a downloading label until the listener's
							// notifyDataSetChanged rebinds the row with its real name.
							viewHolder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
							downloadTheme(roomPosition, storyId, viewHolder.downloadLayout, viewHolder.nameText);
						}
						else
						{
							activity.showNetworkError();
						}
					}
				}
				else
					activity.openSplash();
			}
		});
		
		viewHolder.starLayout.setTag(position);
		
		viewHolder.starLayout.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				int roomPosition = Integer.parseInt(v.getTag().toString()); 
				
				int storyId = themes.get(roomPosition).id;
				
				activity.soundManager.playSound(GameConfig.clickSound);
				
				// Same routing as the name area, with the click sound played first.
				if (!GameConfig.achievementsEnabled && parseThemeType(roomPosition).equalsIgnoreCase("p") && 
						!activity.storage.getUnlockedThemes().containsKey(storyId))
				{
	    			if (activity.hasWifiOrMobile())
	    			{
	    				((MainActivity) activity).showUnlockDialog(storyId, position, themes.get(position).name);
	    			}
	    			else
	    			{
	    				activity.showNetworkError();
	    			}
				}
				else if (!GameConfig.achievementsEnabled && parseThemeType(roomPosition).equalsIgnoreCase("f") && 
						!activity.storage.getUnlockedThemes().containsKey(storyId))
				{
	    			if (activity.hasWifiOrMobile())
	    			{
	    				unlockTheme(themes.get(position).id, position, viewHolder.downloadLayout, viewHolder.nameText);
	    			}
	    			else
	    			{
	    				activity.showNetworkError();
	    			}
				}
				else if (activity.isLevelUnlocked(storyId))
				{
					activity.onNamedEvent(roomPosition, String.valueOf(storyId));
				}
				else
				{
					if (activity.hasWifiOrMobile())
					{
						viewHolder.nameText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
						downloadTheme(roomPosition, storyId, viewHolder.downloadLayout, viewHolder.nameText);
					}
					else
					{
						activity.showNetworkError();
					}
				}
				
			}
		});
	}
	
	@Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        // Inflates without attaching, since RecyclerView adds the row view to the parent itself.
        View itemView = inflater.inflate(R.layout.story_puzzle_room_new, parent, false); 
        return new RoomViewHolder(itemView);
    }
	
	public class RoomViewHolder extends RecyclerView.ViewHolder
	{
		private RelativeLayout containerLayout = null, typeLayout = null, spareLayout = null, starLayout = null;
		private LinearLayout nameLayout = null, starsLayout = null;
		public TextView nameText = null;
		public TextView expireText = null;
		public TextView expertText = null;
		private ImageView typeIcon = null;
		public RelativeLayout downloadLayout = null;
		
		public RoomViewHolder(View v) 
	    {
	         super(v);
	         
	         containerLayout = v.findViewById(R.id.rlThemeContainer);
	         starLayout = v.findViewById(R.id.rl_type_star);
	         typeLayout = v.findViewById(R.id.rlThemeType);
	         downloadLayout = v.findViewById(R.id.rlDownloadProgress);
	         nameLayout = v.findViewById(R.id.llThemeName);
	         starsLayout = v.findViewById(R.id.llThemeStar);
	         nameText = v.findViewById(R.id.tvThemeName);
	         expireText = v.findViewById(R.id.tvThemeExpireTime);
	         expertText = v.findViewById(R.id.tvExpert);
	         typeIcon = v.findViewById(R.id.ivThemeType);
	    }
	}
}
