/*
 * Controls music playback and the music stream volume. On releases newer than KITKAT, transport
 * commands go to the active media session controller held by MusicUpdateHandler. On KITKAT, a
 * RemoteController is built and used instead. When neither path takes a command, synthetic media
 * key events are sent. Registration follows the notification-access setting: it is checked once in
 * the constructor and again whenever SettingsContentObserver reports a change to the notification
 * listeners key. Controller lookups are serialized on MusicUpdateHandler.lock, while the singleton
 * uses its own lock.
 */
package com.lanveno.vservice.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.util.AppInfoHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.handler.MusicUpdateHandler;
import com.lanveno.vservice.listener.SettingsContentObserver;
import com.lanveno.vservice.screen.ScreenSizes;
import com.lanveno.vservice.utils.PlatformUtils;

import java.util.HashSet;

@SuppressLint("InlinedApi")
public class MediaKeyHelper implements SettingsContentObserver.Callbacks {
    /**
     * Guards only creation and destruction of the singleton; playback calls synchronize on
     * MusicUpdateHandler.lock instead.
     */
    private static byte[] lock = new byte[0];

    private static MediaKeyHelper instance = null;

    public static MediaKeyHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MediaKeyHelper();
                }
            }
        }
        return instance;
    }

    private Context context = null;
    private VService service = null;
    /**
     * Built only when the release is exactly KITKAT; on other releases it stays null and the
     * session path is used.
     */
    private RemoteController remoteController = null;
    private AudioManager audioManager = null;

    /**
     * Set by a successful registerMediaKeys and cleared by unregisterMediaKeys; it lets
     * registerMediaKeys return early when registration already succeeded.
     */
    private boolean registered = false;
    /**
     * Package names that isMusicClientEnabled accepts even when the installed check fails.
     */
    private HashSet<String> whitelist = null;

    /**
     * The RemoteController is configured before registerMediaKeys runs, because on KITKAT
     * registration passes it to AudioManager. A rejected artwork or sync setting throws
     * IllegalArgumentException, which is only printed, so construction continues with the
     * controller as created.
     */
    private MediaKeyHelper() {
        service = VService.getInstance();
        context = service;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        settingsObserver = SettingsContentObserver.getInstance();
        initPackageWhitelist();

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            remoteController = new RemoteController(service, service);
            try {
                remoteController.setArtworkConfiguration(ScreenSizes.getCircleWidth(),
                        ScreenSizes.getCircleSize());
                remoteController.setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        boolean registered = NotificationAccessHelper.getInstance().isNotificationAccessEnabled(context);
        if (registered) {
            registerMediaKeys();
        }

        if (settingsObserver != null) {
            settingsObserver.registerCallback(this);
        }
    }

    /**
     * Fixed entries; the set is built once per instance and never changed afterwards.
     */
    private void initPackageWhitelist() {
        whitelist = new HashSet<String>();
        whitelist.add("com.coolpad.music");
        whitelist.add("com.sds.android.ttpod");
        whitelist.add("com.tencent.qqmusic");
    }

    private SettingsContentObserver settingsObserver;

    /**
     * Unregisters the KITKAT controller and the settings callback, then drops the singleton so the
     * next getInstance reads the setting and registers again.
     */
    public void destroy() {
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    if (remoteController != null) {
                        audioManager.unregisterRemoteController(remoteController);
                    }

                    if (settingsObserver != null) {
                        settingsObserver.unregisterCallback(this);
                        settingsObserver = null;
                    }
                    audioManager = null;
                    remoteController = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * An empty package name counts as not installed without a package lookup.
     */
    private boolean isClientInstalled() {
        synchronized (MusicUpdateHandler.lock) {
            String clientPackageName = getClientPackageName();
            LogUtils.trace2("UWinMusic", "RemoteControlClientPackageName=" + clientPackageName);
            boolean installed = !TextUtils.isEmpty(clientPackageName);
            if (installed) {
                installed = AppInfoHelper.isPackageInstalled(context, clientPackageName);
            }
            return installed;
        }
    }

    /**
     * whether the current client playing music.
     *
     * @return true if it's enabled and playing music.
     */
    public boolean isMusicClientPlaying() {
        boolean playing = false;
        if (!isMusicClientEnabled()) {
            LogUtils.debug2("UWinMusic", "It's NOT enabled MusicClient");
        } else {
            playing = PlaybackState.STATE_PLAYING == MusicUpdateHandler.getInstance().getMusicInfo().mState;
        }
        return playing;
    }

    /**
     * whether the current client is enabled.
     *
     * @return true if it's enabled.
     */
    public boolean isMusicClientEnabled() {
        synchronized (MusicUpdateHandler.lock) {
            boolean isInstalled = isClientInstalled();
            if (!isInstalled) {
                String clientPN = getClientPackageName();
                isInstalled = whitelist.contains(clientPN);
            }
            return isInstalled;
        }
    }

    /**
     * Already registered returns true at once. On failure the flag stays false, so a later call,
     * such as the next settings change, tries again.
     */
    public boolean registerMediaKeys() {
        if (registered) {
            LogUtils.info2("UWinMusic", "RemoteController is already registered.");
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            registered = MusicUpdateHandler.getInstance().registerSessionListener();
        } else {
            registered = audioManager.registerRemoteController(remoteController);
        }

        if (registered) {
            LogUtils.info2("UWinMusic", "SUCCESS: mAudioManager.registerRemoteController SUCCESS!");
        } else {
            LogUtils.error2("UWinMusic", "ERROR: mAudioManager.registerRemoteController FAILED!");
        }

        return registered;
    }

    /**
     * The flag is cleared whatever the unregister call does, so the next registerMediaKeys always
     * attempts a fresh registration.
     */
    public void unregisterMediaKeys() {
        LogUtils.info2("UWinMusic", "RemoteController is unregistered!");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            MusicUpdateHandler.getInstance().unregisterSessionListener();
        } else {
            audioManager.unregisterRemoteController(remoteController);
        }
        registered = false;
    }

    /**
     * On newer releases, success means the command was handed to the active controller, not that
     * the player acted. On KITKAT or with no active controller, the command falls back to
     * sendMediaKey.
     */
    public boolean previous() {
        synchronized (MusicUpdateHandler.lock) {
            boolean result = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                MediaController controller = MusicUpdateHandler.getInstance().getActiveController();
                if (controller != null) {
                    controller.getTransportControls().skipToPrevious();
                    result = true;
                }
            }
            if (!result) {
                result = sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
            LogUtils.debug2("UWinMusic", "MusicRemotePlayer::previous, result=" + result);

            return result;
        }
    }

    public boolean next() {
        synchronized (MusicUpdateHandler.lock) {
            boolean result = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                MediaController controller = MusicUpdateHandler.getInstance().getActiveController();
                if (controller != null) {
                    controller.getTransportControls().skipToNext();
                    result = true;
                }
            }
            if (!result) {
                result = sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
            LogUtils.debug2("UWinMusic", "MusicRemotePlayer::next, result=" + result);
            return result;
        }
    }

    /**
     * Plays without a media id, which takes the plain play branch.
     */
    public boolean play() {
        return playMedia(null, null);
    }

    /**
     * An empty or null mediaId sends a plain play, and any other value is played by id with the
     * given extras. The key fallback sends KEYCODE_MEDIA_PLAY and drops both mediaId and extras.
     */
    public boolean playMedia(String mediaId, Bundle extras) {
        synchronized (MusicUpdateHandler.lock) {
            boolean result = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                MediaController controller = MusicUpdateHandler.getInstance().getActiveController();
                if (controller != null) {
                    if (TextUtils.isEmpty(mediaId)) {
                        controller.getTransportControls().play();
                    } else {
                        controller.getTransportControls().playFromMediaId(mediaId, extras);
                    }
                    result = true;
                }
            }

            if (!result) {
                result = sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
            }
            LogUtils.debug2("UWinMusic", "MusicRemotePlayer::play, result=" + result);
            return result;
        }
    }

    public boolean pause() {
        synchronized (MusicUpdateHandler.lock) {
            boolean result = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                MediaController controller = MusicUpdateHandler.getInstance().getActiveController();
                if (controller != null) {
                    controller.getTransportControls().pause();
                    result = true;
                }
            }
            if (!result) {
                result = sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
            }
            LogUtils.debug2("UWinMusic", "MusicRemotePlayer::pause, result=" + result);

            return result;
        }
    }

    /**
     * On newer releases it asks the active session controller. On KITKAT it calls
     * getRemoteControlClientPackageName on the RemoteController by reflection. It returns an empty
     * string when neither yields a name.
     */
    public String getClientPackageName() {
        synchronized (MusicUpdateHandler.lock) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                MediaController controller = MusicUpdateHandler.getInstance().getActiveController();
                if (controller != null) {
                    return controller.getPackageName();
                }
            } else {
                if (remoteController != null) {
                    Object invoke = ReflectUtil.invokeMethod(remoteController, "getRemoteControlClientPackageName");
                    if (invoke != null) {
                        return (String) invoke;
                    }
                }
            }
            return "";
        }
    }

    /**
     * Whether the media keys are registered, i.e. the player sessions can be followed.
     */
    public boolean isAvailable() {
        return registered;
    }

    public boolean isMusicActive() {
        return audioManager.isMusicActive();
    }

    /**
     * Flags 0 set the level without the system volume panel or a feedback sound. The stream's
     * range runs from 0 to getMaxVolume().
     */
    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public void volumeUp() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds a press and release pair. For example, with now=5000 the down event has downTime 5000
     * and eventTime 5020, and the up event has 5100 and 5120. The RemoteController path counts
     * only if it accepts both events.
     */
    public boolean sendMediaKey(int keyCode) {
        boolean res = false;
        long now = SystemClock.uptimeMillis();
        KeyEvent keyEventDown = new KeyEvent(now, now + 20, KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent keyEventUp = new KeyEvent(now + 100, now + 120, KeyEvent.ACTION_UP, keyCode, 0);

        if (remoteController != null) {
            boolean down = remoteController.sendMediaKeyEvent(keyEventDown);
            boolean up = remoteController.sendMediaKeyEvent(keyEventUp);
            res = down && up;
            LogUtils.debug2("UWinMusic", "mRemoteController.sendMediaKeyEvent:keyCode=" + keyCode
                    + "; result=" + res);
        }
        // Falls back to AudioManager dispatch and reports true, since dispatchMediaKeyEvent
        // returns no result.
        if (!res) {
            audioManager.dispatchMediaKeyEvent(keyEventDown);
            audioManager.dispatchMediaKeyEvent(keyEventUp);
            res = true;
            LogUtils.debug2("UWinMusic", "mAudioManager.dispatchMediaKeyEvent:keyCode=" + keyCode
                    + "; result=" + res);
        }
        return res;
    }

    /**
     * A null URI becomes an empty key, so getLastPathSegment is never called on null. Only the
     * notification listeners key is acted on, and it registers or unregisters media keys to match
     * the current access state.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String key = uri != null ? uri.getLastPathSegment() : "";

        if (PlatformUtils.notificationListenersKey.equals(key)) {
            boolean enabled = NotificationAccessHelper.getInstance().isNotificationAccessEnabled(context);
            LogUtils.debug2("UWinMusic", "notification setting chenged, notificationEnabled=" + enabled);
            if (enabled) {
                registerMediaKeys();
            } else {
                unregisterMediaKeys();
            }
        }
    }
}
