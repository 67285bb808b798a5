/*
 * Shows a floating volume panel that picks one audio target when it is created and keeps a seek
 * bar in step with it. During any non-idle call state that target is the voice-call stream, while
 * music is active it is the media-key helper, and otherwise it is the ring stream. Volume keys
 * passed in the page arguments or through onNewPage step the target up or down, dragging the bar
 * sets it directly, and a headset plug change reloads the bar. A handler message removes the page
 * three seconds after the last key, touch or drag, and each of these restarts that timer.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveno.common.listener.HeadsetPlugListener;
import com.lanveno.common.ui.page.FloatPage;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.MediaKeyHelper;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;

@SuppressLint("InflateParams")
public class VolumePage extends FloatPage {
	private static final String TAG = "UWin";

	/**
	 * Bundle key that carries the volume key code; when it is absent, onUpdateView reads -1 and
	 * ignores the bundle.
	 */
	public static final String KEY_KEYCODE = "key.KEYCODE";

	/**
	 * The mode is chosen once in setupMode from onCreate and is never chosen again. A call that
	 * starts while the page is shown therefore keeps the earlier target.
	 */
	private static final int MODE_SYSTEM = 0;
	private static final int MODE_MEDIA = 1;
	private static final int MODE_CALL = 2;

	private static final int MSG_DELAY_REMOVE = 0;
	/**
	 * Idle time in milliseconds before the page removes itself.
	 */
	private static final long TIME_DELAY = 3 * 1000;

	private Handler mHandler;

	private String mTips;
	private TextView mTvTips;
	private RelativeLayout mLayoutEmpty;
	private LinearLayout mLayoutContent;
	private SeekBar mSeekBar;

	private int mMode = MODE_SYSTEM;

	private Context mContext;
	private AudioManager mAudioManager;
	private MediaKeyHelper mMusicRemotePlayer;

	public VolumePage(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public void onCreate() {
		LogUtils.debug2(TAG, "VolumePage::onCreateView");
		setContentView(R.layout.page_volume);
		mContext = getContext();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// This order is required. setupSeekBar inside setupData reads mMode to get the max and
		// current volume, and setupData creates mHandler, which postDelayMsg and the touch
		// listener use.
		setupMode();
		setupView();
		setupData(getArguments());
		setupListener();
		postDelayMsg();
	}

	@Override
	protected void updateStatusRegion() {
	}

	private void setupMode() {
		mMusicRemotePlayer = MediaKeyHelper.getInstance();
		// The call check comes first, so during a call with music playing the call stream is
		// adjusted.
		if (isPhoneCalling()) {
			// 来电
			mMode = MODE_CALL;
			mTips = mContext.getString(R.string.media_call);
		} else if (mMusicRemotePlayer.isMusicActive()) {
			// 播放中
			mMode = MODE_MEDIA;
			mTips = mContext.getString(R.string.media_volume);
		} else {
			// 进入系统
			mMode = MODE_SYSTEM;
			mTips = mContext.getString(R.string.system_volume);
		}
	}

	private void setupView() {
		mTvTips = (TextView) findViewById(R.id.tv_volume_tips);
		mLayoutEmpty = (RelativeLayout) findViewById(R.id.layout_volume_empty);
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_volume_content);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
	}

	@SuppressLint("HandlerLeak")
	private void setupData(Bundle args) {
		// The no-argument Handler runs on the looper of the thread that calls onCreate, so
		// removePage is called on that same thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == MSG_DELAY_REMOVE) {
					PageManager.getInstance().removePage(VolumePage.this);
				}
			}
		};
		// 显示区域
		mTvTips.setText(mTips);
		// The bar is filled before the key in args is applied, and a key step then sets the
		// progress again from the stream.
		setupSeekBar();
		// 按音量键调整音量
		onUpdateView(args);
	}

	private void setupSeekBar() {
		mSeekBar.setMax(getMaxVolume());
		mSeekBar.setProgress(getCurrentVolume());
	}

	private void setupListener() {
		// A tap on the empty area outside the content closes the page at once, without waiting for
		// the timer.
		mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PageManager.getInstance().popPage(VolumePage.this);
			}
		});
		mLayoutContent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				postDelayMsg();
				// Returning false lets the layout's normal touch handling go on; this listener
				// only restarts the removal timer.
				return false;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are handled, because the setProgress calls in raiseVolume,
				// lowerVolume and setupSeekBar would otherwise write the volume back and restart
				// the timer.
				if (fromUser) {
					setVolume(progress);
					postDelayMsg();
				}
			}
		});
		mHeadsetPlugCallback = new HeadsetPlugListener.HeadsetPlugCallback() {
			@Override
			public void onHeadsetPlugChanged(boolean isPlug) {
				// Reloads the max and the progress for the existing mode; the mode itself is not
				// chosen again.
				setupSeekBar();
			}
		};
		HeadsetPlugListener.getInstance(mContext).addCallback(
				mHeadsetPlugCallback);
	}

	/**
	 * Kept so that onDestroyView can unregister the same instance from the shared listener.
	 */
	private HeadsetPlugListener.HeadsetPlugCallback mHeadsetPlugCallback;

	public void onUpdateView(Bundle args) {
		if (args != null) {
			// For example, KEYCODE_VOLUME_UP raises the volume one step, while any other code that
			// is not -1 changes nothing but still restarts the timer.
			int keycode = args.getInt(KEY_KEYCODE, -1);
			if (-1 != keycode) {
				if (KeyEvent.KEYCODE_VOLUME_DOWN == keycode) {
					lowerVolume();
				} else if (KeyEvent.KEYCODE_VOLUME_UP == keycode) {
					raiseVolume();
				}
				postDelayMsg();
			}
		}
	}

	private void postDelayMsg() {
		// The pending removal is cleared first so that only one is ever queued. For example, keys
		// at 0 s and 2 s remove the page at 5 s.
		mHandler.removeMessages(MSG_DELAY_REMOVE);
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_REMOVE, TIME_DELAY);
	}

	@Override
	public void onDestroyView() {
		// Both blocks set their fields to null, so a second call skips them.
		if (mHeadsetPlugCallback != null) {
			HeadsetPlugListener.getInstance(mContext).removeCallback(
					mHeadsetPlugCallback);
			mHeadsetPlugCallback = null;
		}
		if (mHandler != null) {
			// Clearing the queued message keeps removePage from running for a page that is already
			// destroyed.
			mHandler.removeMessages(MSG_DELAY_REMOVE);
			mHandler = null;
		}
		mAudioManager = null;
		LogUtils.debug2(TAG, "VolumePage::onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onNewPage(Bundle args) {
		super.onNewPage(args);
		// A volume key pressed while the page is shown arrives here and steps the volume in the
		// mode fixed at creation.
		onUpdateView(args);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	private boolean isPhoneCalling() {
		// Both ringing and off-hook count as a call, since any state other than idle returns true.
		return (PhoneStateHandler.getInstance().getPrimaryPhoneInfo().mState != TelephonyManager.CALL_STATE_IDLE);
	}

	private int getCurrentVolume() {
		// Stays 0 if mMode matches none of the three modes.
		int volume = 0;
		if (mMode == MODE_SYSTEM) {
			volume = getSystemVolume();
		} else if (MODE_MEDIA == mMode) {
			volume = mMusicRemotePlayer.getVolume();
		} else if (MODE_CALL == mMode) {
			volume = getCallVolume();
		}
		return volume;
	}

	private int getMaxVolume() {
		int volume = 0;
		if (mMode == MODE_SYSTEM) {
			volume = getSystemMaxVolume();
		} else if (MODE_MEDIA == mMode) {
			volume = mMusicRemotePlayer.getMaxVolume();
		} else if (MODE_CALL == mMode) {
			volume = getCallMaxVolume();
		}
		return volume;
	}

	private void raiseVolume() {
		if (mMode == MODE_SYSTEM) {
			raiseSystemVolume();
		} else if (MODE_MEDIA == mMode) {
			mMusicRemotePlayer.volumeUp();
		} else if (MODE_CALL == mMode) {
			raiseCallVolume();
		}
		// The progress is read back from the stream after the step, because the step size comes
		// from the audio system and not from this class.
		mSeekBar.setProgress(getCurrentVolume());
	}

	private void lowerVolume() {
		if (mMode == MODE_SYSTEM) {
			lowerSystemVolume();
		} else if (MODE_MEDIA == mMode) {
			mMusicRemotePlayer.volumeDown();
		} else if (MODE_CALL == mMode) {
			lowerCallVolume();
		}
		mSeekBar.setProgress(getCurrentVolume());
	}

	private void setVolume(int volume) {
		if (mMode == MODE_SYSTEM) {
			setSystemVolume(volume);
		} else if (MODE_MEDIA == mMode) {
			mMusicRemotePlayer.setVolume(volume);
		} else if (MODE_CALL == mMode) {
			setCallVolume(volume);
		}
	}

	/**
	 * System mode works on the ring stream, not the system stream.
	 */
	private int getSystemVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
	}

	private int getSystemMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	private void setSystemVolume(int volume) {
		// Flag 0 means the platform's own volume UI is not shown, so this panel is the only one
		// visible.
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
	}

	private void raiseSystemVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
				AudioManager.ADJUST_RAISE, 0);
	}

	private void lowerSystemVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
				AudioManager.ADJUST_LOWER, 0);
	}

	private int getCallVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	private int getCallMaxVolume() {
		return mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	private void setCallVolume(int volume) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
	}

	private void raiseCallVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				AudioManager.ADJUST_RAISE, 0);
	}

	private void lowerCallVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				AudioManager.ADJUST_LOWER, 0);
	}
}
