/*
 * Keeps a hidden debug console for one player: broadcast player events are turned into text lines
 * and appended to one of three private files (Player, Vast, EStat), and a secret volume-key
 * sequence opens an overlay that shows those files. Each broadcast is handled off the main thread
 * by DealWithPlayerBroadcastTask, which calls the record methods; every recorded line starts an
 * UpdateConsoleTask that appends to the file and, when that console is on screen, reads the whole
 * file back into the TextView. mConsoleTextView is the shared state linking the two sides: it is
 * null while the overlay is closed, so recording then only writes to disk. The constructor clears
 * the three files and writes a configuration header, so it must run before any event is received.
 */
package fr.telrobex.player.tracking.local;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.layout.TrickModeLayout;
import fr.telrobex.player.ui.listener.OnKeyEventListener;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.logger.Log;
import fr.mediametrie.mesure.library.android.Estat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local receiver to manage FtvPlayer trick mode (hidden console ...).
 *
 */
public class TrickModeReceiver extends FtvPlayerBroadcastReceiver
        implements OnKeyEventListener {

	private static final String LOG_TAG = TrickModeReceiver.class.getSimpleName();

	/**
	 * Prefix put in front of timestamped lines, for example "14:03:27.512 - " before the event
	 * text.
	 */
	private static final SimpleDateFormat CONSOLE_DATE_FORMAT = new SimpleDateFormat(
			"HH:mm:ss.SSS - ", Locale.US);

	/**
	 * Eight-key sequence that opens the console; onVolumeKeyDown compares the latest presses
	 * against it from the end backwards.
	 */
	private static final KeyEvent[] ACTIVE_COMBINATION = new KeyEvent[] { KeyEvent.VolUp, KeyEvent.VolDown,
			KeyEvent.VolDown, KeyEvent.VolUp, KeyEvent.VolUp, KeyEvent.VolDown, KeyEvent.VolDown, KeyEvent.VolUp };
	/** Timeout before reinitiate VOL+/VOL- count */
	private static final long ACTIVE_COMBINATION_TIMER_MS = 5000;

	public static final String UTF8 = "UTF-8";

	public static final String SEPARATOR = " - ";

	public static final String COLON = " : ";

	private static final int ESTAT_SERIAL_MAX_LENGTH = 5;

	public static final String NULL = "null";

	/**
	 * Used for file access in the background tasks, and for the clipboard and toasts.
	 */
	private final Context mContext;

	/**
	 * Start time of the current key-entry window; -1 makes the very first volume press start a new
	 * window.
	 */
	private long mBeginCombinationTimeMs = -1;
	/**
	 * Volume presses recorded since the window opened, oldest first; emptied on timeout or once
	 * the sequence matches.
	 */
	private final List<KeyEvent> mRecords;

	private final FtvPlayerAttrs mAttributes;

	private final TrickModeLayout mTrickModeLayout;
	/**
	 * Null while the overlay is closed; UpdateConsoleTask only refreshes the screen when this is
	 * set and its tag equals the task's console type.
	 */
	private TextView mConsoleTextView;
	/**
	 * Only the most recently started update task is kept, so unregister can cancel just that one.
	 */
	private UpdateConsoleTask mUpdateConsoleTask;

	/**
	 * Console shown when the overlay opens; it changes when the console button cycles and stays
	 * the same after the overlay is closed.
	 */
	private ConsoleType mCurrentConsoleType;

	private enum KeyEvent {
		VolUp, VolDown
	}

	private enum ConsoleType {
		Player("ftv_player_console"),
		Vast("ftv_vast_console"),
		EStat("ftv_estat_console");

		/**
		 * Name of the private app file that holds this console's lines, each one ending in
		 * "<br/>".
		 */
		private final String fileName;

		private ConsoleType(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * Constructor.
	 *
	 * @param context
	 *            context.
	 * @param playerLayout
	 *            player layout.
	 * @param attributes
	 *            player attributes, including the player UUID.
	 */
	public TrickModeReceiver(Context context, ViewGroup playerLayout, FtvPlayerAttrs attributes) {
		super(context, attributes.playerUUID);

		mContext = context;

		mTrickModeLayout = new TrickModeLayout(mContext);
		// The overlay starts hidden and fills the player layout; showPlayerTrickMode makes it
		// visible.
		mTrickModeLayout.setVisibility(View.GONE);
		playerLayout.addView(mTrickModeLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The button tag holds the ordinal of the console shown; 0 matches ConsoleType.Player, the
		// default in mCurrentConsoleType.
		mTrickModeLayout.getConsoleDisplayButton().setTag(0);

		mAttributes = attributes;
		mRecords = new ArrayList<>();

		mCurrentConsoleType = ConsoleType.Player;

		// Any failure while building the header is only logged, so the receiver is still created
		// and registered.
		try {
			// Delete logs for each player instance
			mContext.deleteFile(ConsoleType.Player.fileName);
			mContext.deleteFile(ConsoleType.Vast.fileName);
			mContext.deleteFile(ConsoleType.EStat.fileName);

			final FtvPlayerConfiguration config = FtvPlayerConfiguration.getInstance();
			// Header lines pass false so they carry no timestamp and read as a static summary at
			// the top of the Player console.
			recordPlayerConsoleLine(
					"- App : " + mContext.getPackageName() + SEPARATOR
							+ VersionUtil.getApplicationVersionName(mContext), false);
			recordPlayerConsoleLine(
					"- Device detect as : "
							+ (DeviceUtil.isTabletDevice(mContext)
							? "Tablet"
							: "Phone")
							+ " (Android " + Build.VERSION.SDK_INT + " : " + Build.VERSION.RELEASE
							+ ")", false);
			recordPlayerConsoleLine("- Environment : " + config.getEnvironment(), false);
			recordPlayerConsoleLine(
					"- Format Hls v5 enabled : " + config.isVideoFormatHlsV5Enabled(), false);
			recordPlayerConsoleLine(
					"- Format DASH enabled : " + config.isVideoFormatDashEnabled(), false);
			// A serial longer than five characters has its first five replaced by stars: an
			// eight-character value shows as "*****" plus its last three characters; five or fewer
			// are shown whole, and null or empty shows "empty".
			recordPlayerConsoleLine(
					"- Estat serial live : " + (TextUtils.isEmpty(config.getEstatSerialLive())
							? "empty"
							: (config.getEstatSerialLive().length() > ESTAT_SERIAL_MAX_LENGTH
									? "*****" + config.getEstatSerialLive()
											.substring(ESTAT_SERIAL_MAX_LENGTH)
									: config.getEstatSerialLive())), false);
			recordPlayerConsoleLine(
					"- Estat serial vod : " + (TextUtils.isEmpty(config.getEstatSerialVod())
							? "empty"
							: (config.getEstatSerialVod().length() > ESTAT_SERIAL_MAX_LENGTH
									? "*****" + config.getEstatSerialVod()
											.substring(ESTAT_SERIAL_MAX_LENGTH)
									: config.getEstatSerialVod())), false);
			recordPlayerConsoleLine(
					"- Default category : " + config.getDefaultVideoCategory(), false);
			recordPlayerConsoleLine(
					"- Krux UID : " + config.getKruxUid(), false);
			recordPlayerConsoleLine(
					"- Krux segments : " + config.getKruxSegments(), false);
			recordPlayerConsoleLine(
					"- EStat enabled : " + config.isEStatEnabled() + (config.isEStatEnabled()
							? (" (version:" + Estat.getVersion() + ")")
							: ""), false);
			recordPlayerConsoleLine(
					"- AccessibilityEnabled : " + config.isAccessibilityEnabled(), false);
			recordPlayerConsoleLine(
					"- ThumbnailsEnabled : " + config.isThumbnailsEnabled(), false);
			recordPlayerConsoleLine(
					"- DRM Policy : " + config.getDrmPolicy(), false);
			recordPlayerConsoleLine("- --------------------------------", false);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when building TrickModeReceiver.", e);
		}
	}

	/**
	 * Actions handled here; each one needs a matching branch in DealWithPlayerBroadcastTask,
	 * otherwise the broadcast is received but nothing is logged.
	 */
	@Override
	public String[] getActionFilter() {
		return new String[] {
				"fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
				"fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED",
				"fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED",
				"fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL",
				"fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED",
				"fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED",
				"fr.telrobex.player.ACTION_MEDIA_STARTED",
				"fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
				"fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
				"fr.telrobex.player.ACTION_PLAYER_ON_ERROR" };
	}

	@Override
	public void onPlayerReceive(Context context, Intent intent) {
		try {
			// The intent is handed to a background task so the string building and file writes
			// stay off the receiving thread.
			new DealWithPlayerBroadcastTask(this)
					.executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR, intent);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when logging for trick mode console.", e);
		}

	}

	@Override
	public void unregister() {
		try {
			if (mUpdateConsoleTask != null) {
				// false lets a task that is already writing run to completion; only the newest
				// task is cancelled, since mUpdateConsoleTask is overwritten each time a line is
				// recorded.
				mUpdateConsoleTask.cancel(false);
			}
			super.unregister();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when trying unregister TrickModeReceiver.", e);
		}
	}

	@Override
	public boolean onKeyEvent(android.view.KeyEvent event) {
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
			onVolumeKeyDown(event.getKeyCode());
		}
		// Returns false in every case, including after the console opens; volume keys are only
		// watched, not handled.
		return false;
	}

	/*
	 * Internals.
	 */

	/**
	 * Record player attributes on ConsoleType.Player.
	 */
	private void recordPlayerAttributes() {
		recordPlayerConsoleLine("- ---------  Attributes (Loading state)  --------",
				false);
		recordPlayerConsoleLine("- AutoStart : " + mAttributes.autoStart, false);
		recordPlayerConsoleLine("- UseTextureView : " + mAttributes.useTextureView, false);
		recordPlayerConsoleLine("- StartPositionSec : " + mAttributes.startPositionSec, false);
		recordPlayerConsoleLine("- Ads : " + mAttributes.ads, false);
		recordPlayerConsoleLine(
				"- FullscreenInOutEnabled : " + mAttributes.fullscreenInOutEnabled, false);
		recordPlayerConsoleLine("- AutoPlayOnResume : " + mAttributes.autoPlayOnResume, false);
		recordPlayerConsoleLine("- EStatLevel5 : " + mAttributes.eStatLevel5, false);
		recordPlayerConsoleLine(
				"- AdaptiveStartBitrate : " + mAttributes.adaptiveStartBitrate, false);
		recordPlayerConsoleLine(
				"- AdaptiveStartBitrateWifi : " + mAttributes.adaptiveStartBitrateWifi, false);
		recordPlayerConsoleLine("- --------------------------------", false);
	}

	private void recordPlayerConsoleLine(String text, boolean prependTimestamp) {
		recordConsoleLine(text, ConsoleType.Player, prependTimestamp);
	}

	private void recordPlayerConsoleLine(String text) {
		recordConsoleLine(text, ConsoleType.Player, true);
	}

	private void recordVastConsoleLine(String text) {
		recordConsoleLine(text, ConsoleType.Vast, true);
	}

	private void recordEStatConsoleLine(String text) {
		recordConsoleLine(text, ConsoleType.EStat, true);
	}

	/**
	 * Each line gets its own task holding the TextView reference of that moment, so a line
	 * recorded while the overlay is closed goes only to the file.
	 */
	private void recordConsoleLine(
			String text, ConsoleType consoleType, boolean prependTimestamp) {
		mUpdateConsoleTask = new UpdateConsoleTask(mContext, mConsoleTextView, consoleType);
		mUpdateConsoleTask.executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR,
				(prependTimestamp
						? CONSOLE_DATE_FORMAT.format(new Date(System.currentTimeMillis()))
						: "") + text);
	}

	/**
	 * Launched when VOL+ or VOL- is detected.
	 *
	 * @param keyCode
	 *            keyCode of event.
	 */
	private void onVolumeKeyDown(int keyCode) {
		// A press more than 5000 ms after the window opened clears the record and opens a new
		// window, so the whole sequence must be typed within about five seconds of its first key.
		if (System.currentTimeMillis() > mBeginCombinationTimeMs + ACTIVE_COMBINATION_TIMER_MS) {
			// Reset active combination
			mBeginCombinationTimeMs = System.currentTimeMillis();
			mRecords.clear();
		}

		if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP) {
			mRecords.add(KeyEvent.VolUp);
		} else if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
			mRecords.add(KeyEvent.VolDown);
		}

		// Walks back from the newest record and the last pattern key in step; any mismatch stops
		// the check. Only when the match reaches pattern index 0, meaning the last eight presses
		// equal the pattern, is the record cleared and the console shown. Example: after "+ - - +
		// + - -" a final "+" matches all eight and opens it, while a final "-" fails on the first
		// comparison.
		for (int i = 0; i < mRecords.size() && i < ACTIVE_COMBINATION.length; i++) {
			if (mRecords.get(mRecords.size() - 1 - i)
					== ACTIVE_COMBINATION[ACTIVE_COMBINATION.length - 1 - i]) {
				if (ACTIVE_COMBINATION.length - 1 - i == 0) {
					mRecords.clear();
					showPlayerTrickMode();
					break;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Show player trick mode console and associated callbacks.
	 */
	private void showPlayerTrickMode() {
		Log.v(LOG_TAG, "Show player trick mode console.");
		if (mTrickModeLayout != null) {
			// Listeners are attached and the overlay shown only when no view is bound, that is on
			// first opening or after Exit; a repeated sequence while the console is open just
			// reloads the current console.
			if (mConsoleTextView == null) {
				mConsoleTextView = mTrickModeLayout.getConsoleTextView();
				mTrickModeLayout.getConsoleDisplayButton().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Steps the tag ordinal and wraps past the last type: Player(0) ->
								// Vast(1) -> EStat(2) -> Player(0); the button label becomes the
								// enum name.
								int index = ((int) mTrickModeLayout.getConsoleDisplayButton()
										.getTag()) + 1;
								if (index >= ConsoleType.values().length) {
									index = 0;
								}

								mTrickModeLayout.getConsoleDisplayButton().setTag(index);
								mTrickModeLayout.getConsoleDisplayButton()
										.setText(ConsoleType.values()[index].name());

								showConsoleContent(ConsoleType.values()[index]);
							}
						});

				mTrickModeLayout.getExitButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing the view turns off live refresh: tasks built from now on see a
						// null TextView and only append to the file.
						mTrickModeLayout.setVisibility(View.GONE);
						mConsoleTextView = null;
					}
				});

				mTrickModeLayout.getExportButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The view tag, set by showConsoleContent, selects which console file
							// is copied.
							String fileName = ((ConsoleType) mConsoleTextView.getTag()).fileName;

							ClipboardManager clipboard = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(mContext.openFileInput(fileName),
											Charset.forName(UTF8).newDecoder()));
							StringBuilder stringBuilder = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								// The lines are joined with no separator; the file breaks lines
								// only with "<br/>", so the copied text keeps those tags.
								stringBuilder.append(line);
							}
							reader.close();

							ClipData clip = ClipData.newPlainText("FtvPlayer",
									stringBuilder.toString());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(mContext, "Copy log in clipboard done !",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Log.w(LOG_TAG, "Error when trying to export console content", e);
						}
					}
				});

				mTrickModeLayout.setVisibility(View.VISIBLE);
			}

			showConsoleContent(mCurrentConsoleType);
		}
	}

	/**
	 * Tags the view before building the task, because UpdateConsoleTask compares that tag with its
	 * type when it is constructed. With no text passed, the task skips writing and only reloads
	 * the file.
	 */
	private void showConsoleContent(ConsoleType consoleType) {
		mCurrentConsoleType = consoleType;
		mConsoleTextView.setTag(mCurrentConsoleType);
		mUpdateConsoleTask = new UpdateConsoleTask(mContext, mConsoleTextView,
				mCurrentConsoleType);
		mUpdateConsoleTask.executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR);
	}

	/**
	 * Turns one broadcast intent into console lines on the tracking executor; each record call
	 * starts a further UpdateConsoleTask.
	 */
	private static class DealWithPlayerBroadcastTask extends AsyncTask<Intent, Void, Void> {

		private final TrickModeReceiver mTrickModeReceiver;

		DealWithPlayerBroadcastTask(TrickModeReceiver trickModeReceiver) {
			mTrickModeReceiver = trickModeReceiver;
		}

		@Override
		protected Void doInBackground(Intent... params) {
			try {
				Intent intent = params[0];
				String action = intent.getAction();
				if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {

					FtvPlayerState playerState = (FtvPlayerState) intent
							.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
					// A missing state extra throws here and ends in the catch below, so that
					// broadcast logs nothing.
					if (playerState.isLoading()) {
						mTrickModeReceiver.recordPlayerAttributes();
					}

				} else if ("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED".equals(action)) {
					FtvVideo video = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
					// A null video or null info object gives a single "null" line; otherwise the
					// video is logged, then format and URL when a video entry is present.
					if (video == null || video.getInfoOeuvre() == null) {
						mTrickModeReceiver.recordPlayerConsoleLine("ACTION_PLAYER_CONTENT_RETRIEVED : null");
					} else {

						mTrickModeReceiver.recordPlayerConsoleLine(("ACTION_SCHEDULER_CONTENT_RETRIEVED : "
								+ intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO")));
						if (video.getInfoOeuvre().getVideo() != null) {
							mTrickModeReceiver
									.recordPlayerConsoleLine(" - " + video.getInfoOeuvre().getVideo()
											.getFormat()
											+ "|"
											+ video.getInfoOeuvre().getVideo().getUrl());

						} else {
							mTrickModeReceiver.recordPlayerConsoleLine(" - No videos in gio result");
						}
					}
				} else if ("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED".equals(action)) {
					FtvVideo video = (FtvVideo) intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO");
					mTrickModeReceiver.recordPlayerConsoleLine(
							"ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED : " + intent
									.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO")
									+ SEPARATOR
									+ ((video != null && video.getMedia() != null)
											? video.getMedia().getUrl()
											: NULL));

				} else if ("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL".equals(action)) {
					// The ad plan line is written only when both CAID and CSID extras are present;
					// a missing duration shows as 0.
					if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID") && intent
							.hasExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID")) {
						mTrickModeReceiver
								.recordPlayerConsoleLine("EXTRA_AD_PLAN_CALL - CAID  :"
										+ intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID")
										+ " - CSID :"
										+ intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID")
										+ SEPARATOR
										+ "duration" + COLON
										+ intent.getIntExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", 0)
								);
					}
				} else if ("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED".equals(action)) {
					mTrickModeReceiver.recordPlayerConsoleLine("ACTION_SCHEDULER_URL_TOKENIZED"
							+ SEPARATOR + intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO"));

				} else if ("fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED".equals(action)) {
					// EStat tracking data goes to its own console file rather than the Player
					// console.
					mTrickModeReceiver.recordEStatConsoleLine(
							intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA"));

				} else if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {
					mTrickModeReceiver.recordPlayerConsoleLine(
							"ACTION_MEDIA_STARTED : url "
									+ intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH"));

				} else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
					mTrickModeReceiver.recordPlayerConsoleLine("ACTION_MEDIA_PLAYING_STARTED");

				} else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
					mTrickModeReceiver.recordPlayerConsoleLine("ACTION_MEDIA_PLAYING_COMPLETED");

				} else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
					// Error broadcasts give four lines: a heading, code and message (the code
					// shows -1 when absent), details, then stack trace; absent strings print as
					// "null".
					mTrickModeReceiver.recordPlayerConsoleLine("ACTION_PLAYER_ON_ERROR : ");
					mTrickModeReceiver
							.recordPlayerConsoleLine("-- FtvPlayerError "
									+ intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1)
									+ SEPARATOR
									+ intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE"));
					mTrickModeReceiver
							.recordPlayerConsoleLine(
									"-- " + intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS"));
					mTrickModeReceiver
							.recordPlayerConsoleLine(
									"-- " + intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE"));
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error in DealWithPlayerBroadcastTask.", e);
			}

			return null;
		}
	}

	/**
	 * Appends an optional line to one console file and, if that console is on screen, returns the
	 * file's full content for display.
	 */
	private static class UpdateConsoleTask extends AsyncTask<String, Void, String> {

		private final Context mContext;
		private final TextView mTextView;
		private final ConsoleType mConsoleType;
		private final CharsetEncoder mCharsetEncoder;
		private final CharsetDecoder mCharsetDecoder;

		/**
		 * Decided once in the constructor, on the caller's thread, from the view's tag at that
		 * moment; later tab switches do not affect a task already created.
		 */
		private boolean mShouldUpdateCurrentConsole;

		UpdateConsoleTask(Context context, TextView textView, ConsoleType consoleType) {
			mContext = context;
			mTextView = textView;
			mConsoleType = consoleType;
			mCharsetEncoder = Charset.forName(UTF8).newEncoder();
			mCharsetDecoder = Charset.forName(UTF8).newDecoder();
			mShouldUpdateCurrentConsole = mTextView != null
					&& mTextView.getTag() == mConsoleType;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Write line
				if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
					OutputStreamWriter consoleOutputStreamWriter = new OutputStreamWriter(
							mContext.openFileOutput(mConsoleType.fileName, Context.MODE_APPEND),
							mCharsetEncoder);
					// Lines are ended with "<br/>" rather than a newline, so the reader below gets
					// one long string that Html.fromHtml breaks into lines.
					consoleOutputStreamWriter.append(params[0]).append("<br/>");
					consoleOutputStreamWriter.close();
				}

				// Read full console log
				if (mShouldUpdateCurrentConsole && mContext.getFileStreamPath(mConsoleType.fileName)
						.exists()) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(mContext.openFileInput(mConsoleType.fileName),
									mCharsetDecoder));
					StringBuilder stringBuilder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					reader.close();
					return stringBuilder.toString();
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error when updating console line.", e);
				// After a failure the task is cancelled, so onPostExecute does not run and the
				// view keeps its previous text.
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The view is updated only if it still shows this console's type and is visible; after
			// Exit the captured view may already be hidden.
			if (mShouldUpdateCurrentConsole && mTextView != null
					&& mTextView.getVisibility() == View.VISIBLE) {
				mTextView.setText(!TextUtils.isEmpty(result)
						? Html.fromHtml(result)
						: "-- Empty --");
			}
		}

	}

	/**
	 * Builds a plain-text share intent whose body is the console file rendered from HTML, so
	 * "<br/>" becomes a line break; a missing file, or an IOException while reading, leaves the
	 * intent with only a subject.
	 */
	private static Intent obtainMailIntent(Context context, String fileName) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android FTV Player - Console logs");

		try {
			if (context.getFileStreamPath(fileName).exists()) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(context.openFileInput(fileName),
								Charset.forName(UTF8).newDecoder()));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				reader.close();
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(stringBuilder.toString()));
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "Error when trying send console log file by mail.", e);
		}

		return emailIntent;
	}

}
