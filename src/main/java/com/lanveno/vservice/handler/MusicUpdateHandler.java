/*
 * Keeps one shared MusicInfo snapshot of the current media client, its playback state, position
 * and metadata, and reports changes to a single registered listener. Updates arrive through the
 * public handle and update methods, and on releases newer than KitKat also through
 * MediaControllerCallback, which follows the session that selectActiveController picks. Changes to
 * musicInfo are made while holding the static lock. Notices are posted on this Handler so that
 * bursts collapse: client changes wait 300 ms, playback-state notices run on the next loop pass,
 * and a one-second timeTickTask advances the position while playing.
 */
package com.lanveno.vservice.handler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.lanveno.common.util.AppInfoHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.manager.MediaKeyHelper;
import com.lanveno.vservice.model.MusicInfo;

import java.util.List;

@SuppressLint("InlinedApi")
public class MusicUpdateHandler extends Handler {
	private static final String TAG = "UWinMusic";
	
	private static MusicUpdateHandler instance = null;
	/**
	 * Static monitor used for the double-checked singleton creation and to serialize access to
	 * musicInfo across session callbacks, handler tasks and public calls.
	 */
	public static byte[] lock = new byte[0];
	
	private Context context = null;
	private MusicInfo musicInfo = null;
	private OnMusicInfoUpdateListener listener = null;
	
	// API21
	private MediaSessionManager sessionManager = null;
	/**
	 * Last list returned by the session manager; it is null until registration succeeds, and
	 * getActiveSessions uses that null to register lazily.
	 */
	private List<MediaController> activeSessions = null;
	/**
	 * The controller whose callbacks currently go to sessionCallback; it must be unregistered
	 * before it is replaced or dropped.
	 */
	private MediaController activeController = null;
	
	private MediaControllerCallback sessionCallback = null;
	
	/**
	 * The Handler is built with no explicit Looper, so it binds to the Looper of the thread that
	 * first calls getInstance, and that thread must have one.
	 */
	private MusicUpdateHandler() {
		context = VAppImpl.getApp().getContext();
		musicInfo = MusicInfo.createDefaultMusicInfo(context);
		
		// Below this level sessionManager stays null, which turns registerSessionListener and
		// unregisterSessionListener into no-ops and leaves only the handle and update methods as
		// sources.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // above 4.4
			sessionManager = (MediaSessionManager)context.getSystemService(Context.MEDIA_SESSION_SERVICE);
			sessionCallback = new MediaControllerCallback();
		}
	}
	
	public static MusicUpdateHandler getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MusicUpdateHandler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Once released, this object must not be used again, because musicInfo is null and the handle
	 * methods would dereference it; the next getInstance builds a new handler.
	 */
	public void release() {
		if (instance != null) {
			synchronized (lock) {
				if (instance != null) {
					if (sessionManager != null) {
						if (activeController != null) {
							activeController.unregisterCallback(sessionCallback);
						}

						sessionManager.removeOnActiveSessionsChangedListener(sessionCallback);
						
						sessionCallback = null;
						activeController = null;
						sessionManager = null;
					}
					
					// A pending notify or tick would read musicInfo after it is dropped.
					removeCallbacksAndMessages(null);
					listener = null;
					musicInfo = null;
					
					// last step
					instance = null;
				}
			}
		}
	}
	
	public MusicInfo getMusicInfo() {
		synchronized (lock) {
			return musicInfo;
		}
	}
	
	public void setOnMusicInfoUpdateListener(OnMusicInfoUpdateListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A true clearing means the client went away, so the state is forced to paused; either way a
	 * playback-state notice is posted. For example, if the stored name is "a" and MediaKeyHelper
	 * returns "b", onClientChange fires 300 ms later and the playback notice fires on the next
	 * loop pass.
	 */
	public void handleClientChange(boolean clearing) {
		synchronized (lock) {
			musicInfo.mHasRemoteClient = !clearing;
			String packageName = MediaKeyHelper.getInstance().getClientPackageName();
			// The comparison must come before the assignment below, or a new package would never
			// be detected.
			if (!packageName.equals(musicInfo.mRemotePackageName)) {
				scheduleClientChangeNotify(); 
			}
			musicInfo.mRemotePackageName = packageName;
			LogUtils.debug2(TAG, "onClientChange:mHasRemoteClient="+musicInfo.mHasRemoteClient+"; mRemotePackageName="+musicInfo.mRemotePackageName);
			if (clearing){
				musicInfo.mState = PlaybackState.STATE_PAUSED;
			} 
			schedulePlaybackStateNotify();
		}
	}
	
	public void handlePlaybackStateChange(int state) {
		synchronized (lock) {
			LogUtils.debug2(TAG, "onClientPlaybackStateUpdate:state=" + state);
			musicInfo.mState = state;
			schedulePlaybackStateNotify();
		}
	}
	
	/**
	 * Unlike handlePlaybackStateChange, this notifies at once on the caller's thread and also runs
	 * the position-tick logic with the supplied values.
	 */
	public void updatePlaybackState(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		synchronized (lock) {
			musicInfo.mState = state;
			musicInfo.mStateChangeTimeMs = stateChangeTimeMs;
			musicInfo.mCurrentPosMs = currentPosMs;
			musicInfo.mSpeed = speed;
			notifyPlaybackStateChanged();
		}
	}
	
	public void handleTransportControlUpdate(int transportControlFlags) {
		synchronized (lock) {
			LogUtils.debug2(TAG, "onClientTransportControlUpdate:transportControlFlags=" + transportControlFlags);
		}
	}
	
	/**
	 * Titles are compared before the stored metadata is overwritten; the listener is then called
	 * directly with no debounce.
	 */
	public void handleMetadataUpdate(RemoteController.MetadataEditor meta) {
		synchronized (lock) {
			resetPositionIfTrackChanged((RemoteController.MetadataEditor) musicInfo.mMetadata, meta);
			musicInfo.mMetadata = meta;

			if (listener != null) {
				LogUtils.debug2(TAG, "mOnMusicInfoUpdateListener.onClientMetadataUpdate");
				listener.onClientMetadataUpdate(musicInfo);
			}
		}
	}
	
	/**
	 * A reset needs both the old and the new metadata; a missing title reads as "", so two
	 * untitled tracks count as the same track and keep their position. For example, "A" followed
	 * by "B" sets mCurrentPosMs to 0.
	 */
	private void resetPositionIfTrackChanged(RemoteController.MetadataEditor oldmeta, RemoteController.MetadataEditor newmeta) {
		if (oldmeta != null && newmeta != null) {
			String oldTitle = oldmeta.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
			String title = newmeta.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
			if (!oldTitle.equals(title)) {
				musicInfo.mCurrentPosMs = 0;
			}
		}
	}
	
	private Runnable clientChangeTask = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				notifyClientChange();
			}
		}
	};

	/**
	 * Removing before posting restarts the 300 ms window, so several changes inside that window
	 * yield a single onClientChange; with no listener nothing is queued.
	 */
	private void scheduleClientChangeNotify() {
		if (listener != null) {
			removeCallbacks(clientChangeTask);
			postDelayed(clientChangeTask, 300);
		}
	}
	
	/**
	 * Dropping the queued task matters when this is called directly, so the same change is not
	 * reported twice.
	 */
	private void notifyClientChange() {
		if (listener != null) {
			removeCallbacks(clientChangeTask);
			listener.onClientChange(musicInfo);
		}
	}
	
	private Runnable playbackStateTask = new Runnable() {
	
		@Override
		public void run() {
			synchronized (lock) {
				notifyPlaybackStateChanged();
			}
		}
	};
	
	/**
	 * Posting with no delay merges repeated calls made within one loop pass into one notice.
	 */
	private void schedulePlaybackStateNotify() {
		if (listener != null) {
			removeCallbacks(playbackStateTask);
			post(playbackStateTask);
		}
	}
	
	/**
	 * A position of -1 means unknown and skips the ticking. While playing, the time since the last
	 * tick is added: last tick 10000, now 10400 and position 5000 give 5400, with a new tick
	 * queued at +1000 ms. Otherwise mLastTimeTickMs is set to -1, so time spent paused is never
	 * added after a resume.
	 */
	private void notifyPlaybackStateChanged() {
		//启动倒计时任务
		if (-1 != musicInfo.mCurrentPosMs) {
			if (PlaybackState.STATE_PLAYING == musicInfo.mState) {
				long curTimeMs = SystemClock.elapsedRealtime();
				if (-1 != musicInfo.mLastTimeTickMs) {
					long tickDelta = curTimeMs - musicInfo.mLastTimeTickMs;
					musicInfo.mCurrentPosMs += tickDelta;
				}
				musicInfo.mLastTimeTickMs = curTimeMs;
				
				removeCallbacks(timeTickTask); 
				postDelayed(timeTickTask, 1000);
			} else {
				musicInfo.mLastTimeTickMs = -1;
				
				removeCallbacks(timeTickTask);
			}
		}
		if (listener != null) {
			removeCallbacks(playbackStateTask);
			LogUtils.trace2(TAG, "mOnMusicInfoUpdateListener.onClientPlaybackStateUpdate, mState=" + musicInfo.mState);
			listener.onClientPlaybackStateUpdate(musicInfo);
		}
	}
	
	// 时钟任务
	private Runnable timeTickTask = new Runnable() {
		// Does the same advance as notifyPlaybackStateChanged but reports through
		// onClientTimeTick. It re-queues itself only while playing, so the one-second chain ends
		// on the first pass after the state changes.
		@Override
		public void run() {
			synchronized (lock) {
				//更新播放时间
				if (-1 != musicInfo.mCurrentPosMs) {
					if (PlaybackState.STATE_PLAYING == musicInfo.mState) {
						long curTimeMs = SystemClock.elapsedRealtime();
						if (-1 != musicInfo.mLastTimeTickMs) {
							long tickDelta = curTimeMs - musicInfo.mLastTimeTickMs;
							musicInfo.mCurrentPosMs += tickDelta;
						}
						musicInfo.mLastTimeTickMs = curTimeMs;
						
						removeCallbacks(timeTickTask); 
						postDelayed(timeTickTask, 1000);
					} else {
						musicInfo.mLastTimeTickMs = -1;
						
						removeCallbacks(timeTickTask);
					}
				}
				
				//通知监听器
				LogUtils.debug2(TAG, musicInfo.toString());
				// This also fires on the last, non-playing pass, so the listener sees the final
				// position.
				if (listener != null) {
					listener.onClientTimeTick(musicInfo);
				}
			}
		}
	};
	
	// --- Android lollipop API transition aid ------
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class MediaControllerCallback extends MediaController.Callback implements MediaSessionManager.OnActiveSessionsChangedListener {
		/**
		 * One object serves both as the listener for changes to the active-session list and as the
		 * callback on the single active controller; each handler takes the lock before it touches
		 * musicInfo.
		 */
		@Override
		public void onActiveSessionsChanged(List<MediaController> controllers) {
			LogUtils.debug2(TAG, "MediaControllerCallback::onActiveSessionsChanged");
			synchronized (lock) {
				// The list is stored first because updateActiveController reads it, and the client
				// notice is queued after the swap, so it carries the new package name.
				activeSessions = controllers;
				updateActiveController();
				scheduleClientChangeNotify();
			} // synchronized
		}
		
		@Override
		public void onSessionDestroyed() {
			// Also called by unregisterSessionListener and updateActiveController to signal that
			// no client remains; mCurrentPosMs is left unchanged.
			synchronized (lock) {
				musicInfo.mHasRemoteClient = false;
				musicInfo.mRemotePackageName = "";
				musicInfo.mState = PlaybackState.STATE_STOPPED;
				LogUtils.trace2(TAG, "MediaControllerCallback::onSessionDestroyed, mState=" + musicInfo.mState);
				schedulePlaybackStateNotify();
			}
		}
		
		@Override
		public void onSessionEvent(String event, Bundle extras) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onSessionEvent");
			// nothing todo
		}

		@Override
		public void onPlaybackStateChanged(PlaybackState state) {
			// This reads activeController, so it must only run while a controller is set; a null
			// state still marks a client as present but keeps the previous playback values.
			synchronized (lock) {
				musicInfo.mHasRemoteClient = true;
				musicInfo.mRemotePackageName = activeController.getPackageName();
				if (state != null) {
					musicInfo.mState = state.getState();
					musicInfo.mCurrentPosMs = state.getPosition();
					musicInfo.mBufferedPosition = state.getBufferedPosition();
					musicInfo.mStateChangeTimeMs = state.getLastPositionUpdateTime();
				}
				LogUtils.trace2(TAG, "MediaControllerCallback::onPlaybackStateChanged, mState=" + musicInfo.mState);
				schedulePlaybackStateNotify();
			} // synchronized
		}

		@Override
		public void onMetadataChanged(MediaMetadata metadata) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onMetadataChanged");
			synchronized (lock) {
				// This is the same mMetadata field that handleMetadataUpdate fills with a
				// MetadataEditor, so the field's runtime type depends on which path wrote it last;
				// null is stored as it is.
				musicInfo.mMetadata = metadata;
				if (listener != null) {
					LogUtils.debug2(TAG, "mOnMusicInfoUpdateListener.onClientMetadataUpdate");
					listener.onClientMetadataUpdate(musicInfo);
				}
			} // synchronized
		}

		/**
		 * This and the callbacks below only log; queue, extras and audio changes never reach
		 * MusicInfo.
		 */
		@Override
		public void onQueueChanged(List<MediaSession.QueueItem> queue) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onQueueChanged");
		}

		@Override
		public void onQueueTitleChanged(CharSequence title) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onQueueTitleChanged");
		}

		@Override
		public void onExtrasChanged(Bundle extras) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onExtrasChanged");
		}

		@Override
		public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
			LogUtils.trace2(TAG, "MediaControllerCallback::onAudioInfoChanged");
		}
	}
	
	public boolean registerSessionListener() {
		boolean result = false;
		
		if (sessionManager != null) {
			// The platform only reports sessions to a caller that names an enabled notification
			// listener component, here VService.
			ComponentName notificationListener = new ComponentName(context, VService.class);
			sessionManager.addOnActiveSessionsChangedListener(
					sessionCallback, 
					notificationListener
			);
			activeSessions = sessionManager.getActiveSessions(
					notificationListener
			);
			updateActiveController();
			
			// The result is false when sessionManager is null, either on an older platform or
			// after release.
			result = (activeSessions != null);
		}
		return result;
	}
	
	public void unregisterSessionListener() {
		if (sessionManager != null) {
			if (sessionCallback != null) {
				// The stopped state is reported before the callbacks are detached, so the listener
				// does not keep a stale playing state.
				sessionCallback.onSessionDestroyed(); // fake a session destroy
			}
			if (activeController != null) {
				activeController.unregisterCallback(sessionCallback);
			}
			
			sessionManager.removeOnActiveSessionsChangedListener(sessionCallback);
			
			activeSessions   = null;
			activeController = null;
		}
	}
	
	/**
	 * Returns null if registration cannot produce a list.
	 */
	public List<MediaController> getActiveSessions() {
		if (activeSessions == null) {
			registerSessionListener();
		}
		return activeSessions;
	}
	
	public MediaController getActiveController() {
		synchronized (lock) {
			return activeController;
		}
	}
	
	/**
	 * The first controller in list order that is playing, or that belongs to a package
	 * AppInfoHelper treats as a music player, wins; otherwise the first entry is used. For
	 * example, [A paused, B playing] gives B, and [A paused, C paused] with neither a player gives
	 * A. A null or empty list gives null.
	 */
	private MediaController selectActiveController() {
		MediaController candidate = null;
		if (activeSessions != null && activeSessions.size()>0) {
			int size = activeSessions.size();
			for (int i=0; i<size; i++) {
				MediaController controller = activeSessions.get(i);
				if ((controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)
						|| AppInfoHelper.isMusicPlayer(context, controller.getPackageName())) {
					candidate = controller;
					break;
				}
			}
			if (candidate == null && size>0) {
				candidate = activeSessions.get(0);
			}
		}
		return candidate;
	}
	
	private boolean updateActiveController() {
		boolean result = false;
		if (activeController != null) {
			// The old controller is detached before selection so that its later callbacks cannot
			// overwrite the new client's state.
			activeController.unregisterCallback(sessionCallback);
		}
		activeController = selectActiveController();
		if (activeController != null) {
			activeController.registerCallback(sessionCallback);
			// fake a response of call back with current statuss
			sessionCallback.onPlaybackStateChanged(activeController.getPlaybackState());
			sessionCallback.onMetadataChanged(activeController.getMetadata());
			result = true;
		} else {
			if (sessionCallback != null) {
				sessionCallback.onSessionDestroyed(); // fake a session destroy
			}
		}
		return result;
	}
	
	/**
	 * Each method receives the shared MusicInfo object, not a copy, and runs while lock is held,
	 * either on the handler thread or on the caller's thread for direct notices.
	 */
	public interface OnMusicInfoUpdateListener {
		public void onClientChange(MusicInfo musicInfo);
		public void onClientPlaybackStateUpdate(MusicInfo musicInfo);
		public void onClientMetadataUpdate(MusicInfo musicInfo);
		public void onClientTimeTick(MusicInfo musicInfo);
	}
}
