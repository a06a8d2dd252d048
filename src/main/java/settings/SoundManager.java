package settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.common.GameConfig.OrientationMode;
import app.common.GameConfig.PrefKey;
import prefs.Prefs;

/**
 * The game's settings (in the one Prefs store) and its sounds. Effects are tones that the
 * platform's ToneGenerator makes; the background music is a short tune generated once into a
 * WAV file in the cache folder and looped.
 */
public class SoundManager {
	public static final int DATA_VERSION = 12;
	/** Tone type and length in ms for each sound id of GameConfig; other ids beep. */
	private static final int[][] TONES = {
		{ToneGenerator.TONE_PROP_BEEP, 40}, {ToneGenerator.TONE_PROP_ACK, 150},
		{ToneGenerator.TONE_PROP_PROMPT, 300}, {ToneGenerator.TONE_PROP_NACK, 150},
		{ToneGenerator.TONE_SUP_ERROR, 200}, {ToneGenerator.TONE_DTMF_1, 120},
		{ToneGenerator.TONE_DTMF_2, 120}, {ToneGenerator.TONE_DTMF_3, 120}, {ToneGenerator.TONE_DTMF_4, 120}};

	private final Context context;
	private ToneGenerator toneGenerator;
	public MediaPlayer backgroundPlayer;

	public SoundManager(Context context) {
		this.context = context.getApplicationContext();
	}

	// settings

	public void putBoolean(String key, boolean value) {
		Prefs.putBoolean(context, key, value);
	}

	public void setEnabled(String key, boolean value) {
		putBoolean(key, value);
	}

	public void putString(String key, String value) {
		Prefs.putString(context, key, value);
	}

	private boolean get(PrefKey key, boolean def) {
		return Prefs.getBoolean(context, key.name(), def);
	}

	public boolean isGameSoundOn() { return get(PrefKey.GAME_SOUND, true); }
	public boolean isBackgroundSoundOn() { return get(PrefKey.BACKGROUND_SOUND, true); }
	public boolean isMusicEnabled() { return isBackgroundSoundOn(); }
	public boolean isBlackBoardOn() { return get(PrefKey.BLACK_BOARD, false); }
	public boolean isDarkTheme() { return isBlackBoardOn(); }
	public boolean isMonochromeOn() { return get(PrefKey.MONOCHROME, false); }
	public boolean isMonochrome() { return isMonochromeOn(); }
	public boolean isGreyedOut() { return isMonochromeOn(); }
	/** Found words are traced in the one highlight colour when the board is monochrome. */
	public boolean isHighlightEnabled() { return isMonochromeOn(); }
	public boolean isGridLinesOn() { return get(PrefKey.GRID_LINES, true); }
	public boolean isGridEnabled() { return isGridLinesOn(); }
	/** With grid lines on, the board's divider keeps its own colour as a line on a black board. */
	public boolean isDividerThemed() { return isGridLinesOn(); }
	public boolean isPlainBoard() { return isDividerThemed(); }
	public boolean isNotificationOn() { return get(PrefKey.NOTIFICATION, true); }
	public boolean isTimerDisabled() { return get(PrefKey.DISABLE_TIMER, false); }
	public boolean isTimerHidden() { return isTimerDisabled(); }

	public String getDisplayMode() {
		return Prefs.getString(context, PrefKey.DISPLAYMODE.name(), OrientationMode.AUTO.name());
	}

	public String getOrientation() { return getDisplayMode(); }

	public String getLanguage() {
		return Prefs.getString(context, LocaleHelper.LANGUAGE_KEY, "en");
	}

	public String getLanguageCode() { return getLanguage(); }

	/** The /engine/<path>/index.php segment: the game language. */
	public String getEnginePath() { return getLanguage(); }

	public String getRegisteredLanguage() {
		return Prefs.getString(context, "registered_language", "");
	}

	public void setRegisteredLanguage(String language) {
		Prefs.putString(context, "registered_language", language);
	}

	public void setUserName(String name) {
		Prefs.putString(context, "user_name", name);
	}

	/** Wall-clock ms before which no banner loads; 0 = none. */
	public long getNextAdTime() {
		return Prefs.getLong(context, "next_ad_time", 0L);
	}

	public long getAdFreeUntil() { return getNextAdTime(); }

	public int getDataVersion() {
		return Prefs.getInt(context, "data_version", 0);
	}

	/** Brings stored data to the current version; no older format needs converting. */
	public void upgradeData() {
		Prefs.putInt(context, "data_version", DATA_VERSION);
	}

	// sounds

	public void playSound(int soundId) {
		if (!isGameSoundOn()) return;
		try {
			if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
			int[] tone = soundId >= 0 && soundId < TONES.length ? TONES[soundId] : TONES[0];
			toneGenerator.startTone(tone[0], tone[1]);
		} catch (RuntimeException e) {
			toneGenerator = null; // no audio device
		}
	}

	public void play(int soundId) { playSound(soundId); }

	public void playMusic() {
		try {
			if (backgroundPlayer == null) {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(musicFile().getPath());
				player.setLooping(true);
				player.setVolume(0.3f, 0.3f);
				player.prepare();
				backgroundPlayer = player;
			}
			backgroundPlayer.start();
		} catch (Exception e) {
			stopMusic();
		}
	}

	public void playBackgroundMusic() { playMusic(); }

	public boolean isMusicPlaying() {
		return backgroundPlayer != null && backgroundPlayer.isPlaying();
	}

	public void pause() {
		if (isMusicPlaying()) backgroundPlayer.pause();
	}

	public void stopMusic() {
		if (backgroundPlayer != null) {
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	public void stopBackgroundMusic() { stopMusic(); }

	public void release() {
		stopMusic();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/** A quiet four-note tune (16-bit mono WAV), written once. */
	private File musicFile() throws Exception {
		File file = new File(context.getCacheDir(), "music.wav");
		if (file.length() > 0) return file;
		int rate = 22050, noteLength = rate / 2;
		double[] notes = {261.63, 329.63, 392.0, 329.63};
		int dataBytes = notes.length * noteLength * 2;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + dataBytes));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(rate));
			out.writeInt(Integer.reverseBytes(rate * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(dataBytes));
			for (double freq : notes) {
				for (int i = 0; i < noteLength; i++) {
					double fade = Math.min(1, Math.min(i, noteLength - i) / 2000.0);
					short sample = (short) (Math.sin(2 * Math.PI * freq * i / rate) * 6000 * fade);
					out.writeShort(Short.reverseBytes(sample));
				}
			}
		}
		return file;
	}
}
