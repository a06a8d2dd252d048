/*
 * Lets the player build a custom word-search theme from a name and then 4 to 12 words, sends them
 * to a server, and stores the board the server returns. Submitting a non-empty name by button or
 * keyboard Done/Next reveals the word entry area. Each batch of typed words is split, checked,
 * appended to themeWords and shown three per row inside wordsLayout. The submit button first adds
 * any text still typed, then posts the list from a background thread. A successful reply saves the
 * theme, board and word count to storage and opens a share dialog whose dismissal closes the
 * activity.
 */
package word.search.puzzle.game;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.BannerAd;
import app.common.GameConfig;
import app.dialogs.AdPurchaseGate;
import app.dialogs.ShareInviteDialog;
import app.dialogs.ThemeShareDialog;
import network.ApiClient;
import prefs.Prefs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserThemeActivity extends GameActivity
{
	EditText themeNameInput;
	Button enterNameButton;
	EditText wordsInput;
	Button enterWordsButton;
	ImageButton submitWordsButton;

	private TextView headingText = null;
	private ImageView likeButton = null;
	private ImageView logoImage = null;

	LinearLayout adLayout = null;
	LinearLayout wordsLayout = null;
	RelativeLayout headingLayout = null;

	RelativeLayout enterWordsLayout = null;

	Context context;

	/**
	 * minWordCount is checked only at submit, while maxWordCount is checked as words are added, so
	 * any word past the twelfth is dropped without an error.
	 */
	final int minWordCount = 4;
	final int maxWordCount = 12;

	/**
	 * Accepted words in entry order; the same order is kept in the request sent at submit.
	 */
	List<String> themeWords = new ArrayList<String>();

	/**
	 * Cleared in onRestart so init sizes the layout, loads the banner and adds the layout listener
	 * only on the first start, not after returning to the activity.
	 */
	private boolean initPending = true;
	/**
	 * Row being filled with word labels; null means the next accepted word opens a new row, and
	 * wordsInRow counts the labels already in it.
	 */
	LinearLayout currentRow = null;
	int wordsInRow = 0;

	private BannerAd adController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_theme);

		headingLayout = findViewById(R.id.rlHeading);
		logoImage = findViewById(R.id.ivwordsearch);
		likeButton = findViewById(R.id.ivLike);
		likeButton.setOnClickListener(this);

		adLayout = findViewById(R.id.lladView);

		wordsLayout = findViewById(R.id.llThemeWords);

		themeNameInput = findViewById(R.id.etEnterThemeName);
		themeNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					submitThemeName();
					return true;
				}

				return false;
			}
		});

		enterNameButton = findViewById(R.id.btnEnterThemeName);
		enterNameButton.setOnClickListener(this);

		enterWordsLayout = findViewById(R.id.rlEnterThemeWords);

		wordsInput = findViewById(R.id.etEnterThemeWords);
		wordsInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					addThemeWords();
					return true;
				}

				return false;
			}
		});

		enterWordsButton = findViewById(R.id.btnEnterThemeWords);
		enterWordsButton.setOnClickListener(this);

		submitWordsButton = findViewById(R.id.ibSubmitThemeWords);
		submitWordsButton.setOnClickListener(this);

		context = this;
	}

	private void submitThemeName()
	{
		// Only emptiness is checked, so a name made only of spaces is accepted.
		if (themeNameInput.getText().toString().length() > 0)
		{
			// The button is hidden, but the keyboard action listener stays attached and can still
			// call this method.
			enterNameButton.setVisibility(View.GONE);

			themeNameInput.setLongClickable(false);
			themeNameInput.setClickable(false);

			wordsInput.requestFocus();
			enterWordsLayout.setVisibility(View.VISIBLE);

			updateWordsHint();
		}
		else
		{
			themeNameInput.setError(getResources().getString(R.string.err_theme_name));
		}

		// Logged whether or not the name was accepted.
		logEvent("User_Create_Theme_Screen", "Create_Theme_Name");
	}

	private void addThemeWords()
	{
		String words = wordsInput.getText().toString();
		// Hyphens are removed from the whole input before splitting, so "ice-cream" becomes the
		// single word "icecream".
		words = words.replaceAll("-", "");
		words = words.trim();

		// The length test covers the whole trimmed input, not each piece; each piece is tested
		// again below.
		if (words.length() >= 2)
		{
			String[] wordDump = new String[0];

			// Only one separator is used, chosen in the order newline, comma, space: "cat, dog"
			// splits on the comma into "cat" and " dog" (trimmed to "dog"), while "cat dog,fox"
			// yields "cat dog", which the letter check rejects, and "fox".
			if (words.contains("\n"))
			{
				wordDump = words.split("\n");
			}
			else if (words.contains(","))
			{
				wordDump = words.split(",");
			}
			else if (words.contains(" "))
			{
				wordDump = words.split(" ");
			}

			// Empty when no separator was found, or when the input is only separators
			// (",,".split(",") returns no elements); the whole text then becomes one piece, which
			// the letter check rejects if it holds separators.
			if (wordDump.length == 0)
			{
				wordDump = new String[] { words };
			}

			// Cleared before validation, so rejected pieces vanish without any error shown.
			wordsInput.setText("");

			for (int i = 0; i < wordDump.length; i++)
			{
				wordDump[i] = wordDump[i].trim();
				// Duplicate check ignores case: "Cat" and "cat" are one word once upper-cased at
				// submit.
				boolean known = false;
				for (String word : themeWords)
					known |= word.equalsIgnoreCase(wordDump[i]);
				if (!known)
				{
					// Pieces, without the spaces around them, must be at least 2 ASCII letters.
					if (wordDump[i].length() >= 2 && wordDump[i].matches("^[a-zA-Z]*$"))
					{
						if (themeWords.size() < maxWordCount)
						{
							themeWords.add(wordDump[i]);

							updateWordsHint();

							if (currentRow == null)
							{
								currentRow = new LinearLayout(this);
								currentRow.setOrientation(LinearLayout.HORIZONTAL);
								wordsLayout.addView(currentRow, wordsLayout.getChildCount());
							}

							TextView wordText = new TextView(this);
							wordText.setText(wordDump[i]);
							// Every label gets the same scaled width, so the three words in a row
							// line up as columns.
							wordText.setWidth(scaleWidth(100));
							wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(16));
							wordText.setTypeface(storage.getThemeFonts().typeface);
							currentRow.addView(wordText, currentRow.getChildCount());

							wordsInRow++;

							// Three words per row; start a new row afterwards
							if (wordsInRow == 3)
							{
								wordsInRow = 0;
								currentRow = null;
							}
						}
					}
				}
			}
		}
		else
		{
			// Reached when the trimmed, hyphen-free input is shorter than 2 characters.
			wordsInput.requestFocus();
			wordsInput.setError(getResources().getString(R.string.err_word_length));
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		initPending = false;
	}

	@Override
	public void init()
	{
		if (initPending)
		{
			adjustLayoutSizes();

			loadAdsIfAllowed();
			addLayoutListener();
		}
	}

	private void loadAdsIfAllowed()
	{
		// With no network, premium unlocked, or the message flag set, no banner is loaded.
		if (Prefs.isNetworkAvailable(getBaseContext()))
		{
			if (!GameConfig.premiumUnlocked && !GameConfig.messageShown)
			{
				// Load the banner unless the stored expiry time is still in the future
				if (AdTimer.getExpiry() > 0)
				{
					// For example, an expiry 5000 ms ahead gives diff 5000, so the banner is
					// skipped; once that time has passed, diff is at most 0 and the banner loads.
					long diff = AdTimer.getExpiry() - System.currentTimeMillis();

					if (diff <= 0)
					{
						loadAd();
					}
				}
				else
				{
					loadAd();
				}
			}
			else
			{
				postNoOp();
			}
		}
		else
		{
			postNoOp();
		}
	}

	private void postNoOp()
	{
		runOnUiThread(new Thread()
		{
			public void run()
			{
			}
		});
	}

	private void adjustLayoutSizes()
	{
		runOnUiThread(new Thread()
		{
			public void run()
			{
				headingLayout.getLayoutParams().height = scaleHeight(65);

				BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_main);
				int logoImageHeight = bd.getBitmap().getHeight();
				int logoImageWidth = bd.getBitmap().getWidth();

				int height = scaleHeight(35);
				logoImage.getLayoutParams().height = height;
				// Keeps the bitmap's aspect ratio: a 400x100 bitmap with a scaled height of 70 px
				// gets a width of 70*400/100 = 280 px.
				logoImage.getLayoutParams().width = (height * logoImageWidth) / logoImageHeight;

				likeButton.getLayoutParams().height = scaleHeight(25);
				likeButton.getLayoutParams().width = scaleHeight(25);
			}
		});
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Set before leaving; the activity then slides out to the right.
			GameConfig.rateDialogShown = true;

			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Plays for every click handled here, including the like button.
		AdTimer.playClick(GameConfig.clickSound);

		switch (v.getId())
		{
			case R.id.btnEnterThemeName:
			{
				submitThemeName();
			}
			break;

			case R.id.btnEnterThemeWords:
			{
				logEvent("User_Create_Theme_Screen", "Create_Theme_Word");
				addThemeWords();
			}
			break;

			case R.id.ibSubmitThemeWords:
			{
				logEvent("User_Create_Theme_Screen", "Create_Theme_Submit");

				// Adding first lets text still in the box count toward the minimum: with three
				// words listed and "fox" typed, the list reaches four and submission proceeds.
				addThemeWords();
				submitThemeToServer();
			}
			break;

			case R.id.ivLike:
			{
				// The dialog is not shown while the activity is finishing.
				if (!isFinishing())
				{
					showLikeDialog();
				}
			}
			break;
		}
	}

	private void showLikeDialog()
	{
		ShareInviteDialog dialog = new ShareInviteDialog(this, 0);
		dialog.show();
	}

	private void updateWordsHint()
	{
		// The hint changes only while no word has been added, which is the case right after the
		// name step.
		if (themeWords.size() == 0)
		{
			wordsInput.setHint(getResources().getString(R.string.enter_twelve_words));
		}
	}

	private void showResultDialog(final int themeId, final String themeName)
	{
		// Captured because inside the Runnable, this refers to the Runnable, not the activity.
		final Context activity = this;

		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				final ThemeShareDialog dialog = new ThemeShareDialog(activity, String.valueOf(themeId), themeName);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Dismissing the share dialog in any way closes this screen.
						finish();
					}
				});

				dialog.show();
			}
		});
	}

	private void submitThemeToServer()
	{
		if (themeWords.size() >= minWordCount)
		{
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Called from the background thread; every path below ends in
						// hideLoadingDialogOnUi.
						showLoadingDialog();

						String wordStr = "";

						for (String word : themeWords)
						{
							// For ["cat","dog"] this builds "CAT,DOG,"; the substring below drops
							// the final comma to give "CAT,DOG". The minimum count guarantees the
							// string is never empty there.
							wordStr = (wordStr + word.toUpperCase() + ",");
						}

						final JSONObject request = new JSONObject();
						request.put("action", "sperwrdsrch_manualgameinsert");
						request.put("deviceid", getAndroidId());
						// The name and the word list are URL-encoded before they go into the JSON
						// body.
						request.put("name", URLEncoder.encode(themeNameInput.getText().toString(), "UTF-8"));
						request.put("type", "r");
						// The remaining fields are fixed values sent the same way for every theme.
						request.put("expat", "0");
						request.put("isscrambled", "0");
						request.put("boardSize", "12");
						request.put("lang", "en");
						request.put("val_word", URLEncoder.encode(wordStr.substring(0, wordStr.length() - 1), "Utf-8"));

						final ApiClient client = ApiClient.getInstance();

						// The callback is set on the shared ApiClient instance, replacing any
						// earlier one, before post is called.
						client.setResponseCallback(new ApiClient.ResponseCallback()
						{
							@Override
							public void onResponse(boolean success, JSONObject result)
							{
								if (success)
								{
									try
									{
										// Both the transport success flag and a "check" value of
										// "success" are required; anything else shows the network
										// error.
										if (result != null && result.optString("check").equalsIgnoreCase("success"))
										{
											String themeName = "";
											int themeId = 0;

											final JSONArray themes = result.optJSONArray("themes");

											// Only the first theme and its first game are used;
											// with no themes the dialog still opens with id 0 and
											// an empty name.
											if (themes != null && themes.length() > 0)
											{
												JSONObject theme = themes.getJSONObject(0);
												themeId = theme.optInt("themeid");
												themeName = theme.optString("themename");

												final JSONArray games = theme.optJSONArray("games");

												if (games != null && games.length() > 0)
												{
													JSONObject game = games.optJSONObject(0);
													int gameId = game.optInt("gid");
													// The arrays arrive wrapped in quotes; strip them before parsing
													String board = game.optString("board").replace("\"[", "[").replace("]\"", "]");
													String words = game.optString("valword").replace("\"[", "[").replace("]\"", "]");

													JSONObject wordObject = new JSONObject(words);
													// The number of entries in the parsed val_word array
													// is stored as the total, with 0 words found.
													int totalWords = wordObject.optJSONArray("val_word").length();

													if (words != null && words.length() > 0)
													{
														storage.getStorage().saveTheme(themeId, 0, themeName, "", "r", 0);
														storage.getStorage().insertBoard(gameId, themeId, board, words);
														storage.getStorage().insertWordsFound(gameId, themeId, totalWords, 0);
													}
												}
											}

											// showResultDialog posts to the UI thread itself, so
											// calling it from the callback is fine.
											showResultDialog(themeId, themeName);
										}
										else
										{
											if (!isFinishing())
											{
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														showNetworkError();
													}
												});
											}
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
										logException(e);
									}
									finally
									{
										// Runs after both successful parsing and caught
										// exceptions, so the loading dialog never stays up on a
										// reply.
										hideLoadingDialogOnUi();
									}
								}
								else
								{
									// On transport failure, the error and the hiding of the
									// loading dialog are posted only while the activity is not
									// finishing.
									if (!isFinishing())
									{
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												showNetworkError();

												hideLoadingDialogOnUi();
											}
										});
									}
								}
							}
						});

						// Uses the context field set in onCreate.
						client.post("https://api.puzzles.example/super/engine/en/index.php", request, context);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						logException(e);

						// Covers failures while building the request, such as encoding or JSON
						// errors, before any callback can run.
						hideLoadingDialogOnUi();
					}
				}
			});
			thread.start();
		}
		else
		{
			wordsInput.requestFocus();
			wordsInput.setError(getResources().getString(R.string.err_word_count));
		}
	}

	@Override
	public void onPreDestroy()
	{
		// Removes the listener that init adds on first start.
		removeLayoutListener();

		if (adController != null)
		{
			adController = null;
		}
	}

	public void loadAd()
	{
		runOnUiThread(new Thread()
		{
			public void run()
			{
				try
				{
					// Runs on the UI thread because attaching the banner adds a view to adLayout.
					adController = BannerAd.getInstance(UserThemeActivity.this);
					adController.attachToContainer(adLayout);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, unlike the work in init, which happens only on the first start.
		if (!GameConfig.premiumUnlocked)
		{
			new AdPurchaseGate(this);
		}
	}
}
