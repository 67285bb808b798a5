/*
 * Music control page that shows the song, artist and album art, with play/pause, next and previous
 * buttons and a seek bar that both mirrors and sets the media volume. onCreate finds the views,
 * then loads the media helper, default art and main handler, then attaches listeners, whose
 * callbacks read the helper set up in the middle step. MusicUpdateHandler callbacks update the
 * play state directly and send metadata through asyncUpdateMusicInfo. There a pool job compares
 * the track with the last one under mLock and stores the new art, and its UI-thread half sets the
 * texts and calls setAlbumArt. onResume resyncs everything from the handler's current MusicInfo,
 * and onDestroyView detaches every listener and releases the bitmaps.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveno.common.listener.HeadsetPlugListener;
import com.lanveno.common.threadpool.UiJob;
import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.BitmapUtils;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.handler.MusicUpdateHandler;
import com.lanveno.vservice.manager.MediaKeyHelper;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.MusicInfo;
import com.lanveno.vservice.ui.widget.BlurredView;
import com.lanveno.vservice.ui.widget.CircleImageView;
import com.lanveno.vservice.utils.AnimUtils;

@SuppressLint("InflateParams")
public class MusicPage extends SpecificPage
        implements View.OnClickListener, MusicUpdateHandler.OnMusicInfoUpdateListener {

    private static final String TAG = "UWinMusic";

    /**
     * Action of the system volume-change broadcast that mMediaVolumeReceiver is registered for.
     */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private ImageButton mBtnReturn;
    private ImageButton mBtnPrevious;
    private ImageButton mBtnNext;

    private ImageView mBtnPlayPause;
    private ImageButton mBtnCoverReturn;

    private RelativeLayout mLayoutCover;
    private TextView mTxSong;
    private TextView mTxArtist;
    private SeekBar mSeekBar;
    private CircleImageView mIvAlbumArt;
    private ImageView mIvOriginal;
    private BlurredView mIvBlur;

    private BroadcastReceiver mMediaVolumeReceiver;

    private MediaKeyHelper mMusicRemotePlayer;

    private Animation mMusicContentAlphaAnim;

    /**
     * Last reported playing state; mConfirmStateChangeTask copies it into mIsPlaying and the
     * button when the two differ.
     */
    private boolean mCurrentState;
    private boolean mIsPlaying;
    /**
     * Set by getAlbumArt when the fetched art differs from mBmpAlbumArt; setAlbumArt changes the
     * views only while it is true.
     */
    private boolean mAlbumArtUpdateEnable;

    /**
     * Whether the most recently changed art is the default bitmap, so setAlbumArt shows the
     * default set instead of mBmpAlbumArt.
     */
    private boolean mIsDefaultAlbumArt;

    /**
     * Whether the next art change fades in. setAlbumArt clears it after every change, and the
     * background job can set it again.
     */
    private boolean mIsAnim;

    /**
     * Set by the play, next and previous clicks so the resulting art change is shown without the
     * fade; setAlbumArt clears it.
     */
    private boolean mIsPlayFromClick;
    /**
     * True once metadata has been shown, so a later PLAYING update does not load the track info
     * again.
     */
    private boolean mInit = false;

    /**
     * Track seen by the last background job; a null mLastSong marks the first update since the
     * page was built.
     */
    private boolean mLastBmpNull;
    private String mLastSong;
    private String mLastArtist;

    /**
     * Static lock, so it is shared by every MusicPage instance; it guards the art fields and flags
     * between pool jobs and the UI thread.
     */
    private final static byte[] mLock = new byte[0];

    private Bitmap mBmpDefaultAlbumArt;
    /**
     * Art currently shown; it starts as the default bitmap, and getAlbumArt compares each new
     * bitmap against it.
     */
    private Bitmap mBmpAlbumArt;

    private Handler mHandler;
    private Runnable mConfirmStateChangeTask;
    private Runnable mConfirmAlbumChangeTask;

    private Context mContext;

    private HeadsetPlugListener.HeadsetPlugCallback mHeadsetPlugCallback;

    public MusicPage(Context context, Bundle bundle) {
        super(context, bundle);

        // These flags must be in place before onCreate. The first art change is animated unless it
        // is the default art or follows a click.
        mAlbumArtUpdateEnable = false;
        mInit = false;
        mIsDefaultAlbumArt = true;
        mIsAnim = true;
        mIsPlayFromClick = false;
    }

    @Override
    public void onCreate() {
        LogUtils.debug2(TAG, "MusicPage::onCreateView");

        setContentView(R.layout.page_music);

        mContext = getContext();

        setupView();
        setupData();
        setupListener();
    }

    private void setupView() {
        mIvOriginal = (ImageView) findViewById(R.id.iv_original_music);

        mIvBlur = (BlurredView) findViewById(R.id.biv_music);
        mIvBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIvBlur.setBlurredLevel(100);
        mIvBlur.setBlurredScale(0.4f);

        mIvAlbumArt = (CircleImageView) findViewById(R.id.iv_music_album_art);
        mBtnPlayPause = (ImageView) findViewById(R.id.cb_music_playpause);
        mBtnNext = (ImageButton) findViewById(R.id.ibtn_music_next);
        mBtnPrevious = (ImageButton) findViewById(R.id.ibtn_music_previous);
        mBtnReturn = (ImageButton) findViewById(R.id.ibtn_music_return);
        mBtnCoverReturn = (ImageButton) findViewById(R.id.ibtn_music_other_return);

        mLayoutCover = (RelativeLayout) findViewById(R.id.layout_music_cover);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar_music_progress);
        mTxSong = (TextView) findViewById(R.id.tv_music_song);
        mTxArtist = (TextView) findViewById(R.id.tv_music_artist);

        mTxSong.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff535353);
        mTxArtist.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff535353);
    }

    private void setupListener() {
        // Registers this page as the handler's listener; onDestroyView sets it back to null.
        MusicUpdateHandler.getInstance().setOnMusicInfoUpdateListener(this);

        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnReturn.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);
        mBtnCoverReturn.setOnClickListener(this);

        mMediaVolumeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug2(TAG, "onReceive ::" + intent.getAction());
                int progress = mMusicRemotePlayer.getVolume();
                if (progress != mSeekBar.getProgress())
                    mSeekBar.setProgress(progress);
            }

        };
        // Refreshes the seek bar from the media volume whenever a volume change is broadcast;
        // skips the set when the value already matches.
        mContext.registerReceiver(mMediaVolumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the media volume. Programmatic setProgress calls from the
                // receivers and key handler therefore never loop back into setVolume.
                if (fromUser)
                    MediaKeyHelper.getInstance().setVolume(progress);
            }
        });

        mSeekBar.setOnKeyListener(new View.OnKeyListener() {

            // Only key-down events are handled. Volume keys change the level through the helper,
            // and the bar is then set from the helper's reported volume; returning true consumes
            // the key, while every other key is passed on.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            MediaKeyHelper.getInstance().volumeUp();
                            mSeekBar.setProgress(mMusicRemotePlayer.getVolume());
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            MediaKeyHelper.getInstance().volumeDown();
                            mSeekBar.setProgress(mMusicRemotePlayer.getVolume());
                            return true;
                    }
                }
                return false;
            }
        });

        mHeadsetPlugCallback = new HeadsetPlugListener.HeadsetPlugCallback() {
            @Override
            public void onHeadsetPlugChanged(boolean isHeadsetPlug) {
                // The maximum is set before the progress, so the level is clamped against the
                // range read at plug time.
                mSeekBar.setMax(mMusicRemotePlayer.getMaxVolume());
                mSeekBar.setProgress(mMusicRemotePlayer.getVolume());
            }
        };
        HeadsetPlugListener.getInstance(mContext).addCallback(mHeadsetPlugCallback);
    }

    private void setupData() {
        mMusicRemotePlayer = MediaKeyHelper.getInstance();
        // Decoded once; it serves as the fallback passed to info.getAlbumArt and as the reference
        // that marks art as default.
        mBmpDefaultAlbumArt = BitmapUtils.decodeResource(
                mContext.getResources(), R.drawable.bg_music);

        mBmpAlbumArt = mBmpDefaultAlbumArt;

        mHandler = VAppImpl.getApp().getMainHandler();

        mConfirmStateChangeTask = new Runnable() {
            @Override
            public void run() {
                // Acts only when the reported state differs from the shown one, so a repeated
                // state does not touch the button.
                if (mCurrentState != mIsPlaying) {
                    mIsPlaying = mCurrentState;
                    mBtnPlayPause.setSelected(mCurrentState);
                }
            }
        };

        mConfirmAlbumChangeTask = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsDestroy) {
            // Focusing the seek bar lets the volume keys reach its key listener while the page is
            // showing.
            if (mSeekBar != null) {
                mSeekBar.setFocusableInTouchMode(true);
                mSeekBar.requestFocus();
            }
            initUIState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The local flag is flipped at once instead of waiting for a playback callback.
            // Starting play, next or previous also marks the next art change as click-driven so it
            // skips the fade.
            case R.id.cb_music_playpause: {
                if (mIsPlaying) {
                    mMusicRemotePlayer.pause();
                    mIsPlaying = false;
                } else {
                    mMusicRemotePlayer.play();
                    mIsPlaying = true;
                    mIsPlayFromClick = true;
                }
                break;
            }
            case R.id.ibtn_music_next:
                mIsPlayFromClick = true;
                mMusicRemotePlayer.next();
                break;
            case R.id.ibtn_music_previous:
                mIsPlayFromClick = true;
                mMusicRemotePlayer.previous();
                break;
            case R.id.ibtn_music_return:
            case R.id.ibtn_music_other_return:
                PageManager.getInstance().popPage(this);
                break;
        }
    }

    private boolean isMediaControllerNull() {
        return MusicUpdateHandler.getInstance().getActiveController() == null;
    }

    private void initUIState() {
        // When the helper reports itself unavailable, the cover layout is shown and the track
        // state is left as it was; the volume bar is still refreshed below.
        if (!mMusicRemotePlayer.isAvailable()) {
            mLayoutCover.setVisibility(View.VISIBLE);
        } else {
            mLayoutCover.setVisibility(View.GONE);
            MusicInfo info = MusicUpdateHandler.getInstance().getMusicInfo();
            // STATE_STOPPED, or no remote client, falls through to the default song, artist and
            // art.
            if (info.mHasRemoteClient && info.mState != PlaybackState.STATE_STOPPED) {

                // Only STATE_PLAYING counts as playing here; every other state clears both flags.
                switch (info.mState) {
                    case PlaybackState.STATE_PLAYING: {
                        mIsPlaying = true;
                        mCurrentState = true;
                    }
                    break;
                    default:
                        mIsPlaying = false;
                        mCurrentState = false;
                        break;
                }

                // Without metadata the texts and art stay as they are and mInit stays false, so
                // the first PLAYING callback that carries metadata loads them.
                if (info.mMetadata != null) {
                    mInit = true;
                    updateMusicInfo(info);
                }
            }
            else {
                mIsPlaying = false;

                String song = mContext.getString(R.string.music_default_song);
                String artist = mContext.getString(R.string.music_default_artist);

                mTxSong.setText(song);
                mTxArtist.setText(artist);

                setDefaultAlbumArt();
            }

            mBtnPlayPause.setSelected(mIsPlaying);
        }

        // Runs in both branches, so the bar tracks the current range and volume on every resume.
        mSeekBar.setMax(mMusicRemotePlayer.getMaxVolume());
        mSeekBar.setProgress(mMusicRemotePlayer.getVolume());
    }

    @Override
    public void onClientChange(MusicInfo musicInfo) {
    }

    @Override
    public void onClientPlaybackStateUpdate(MusicInfo musicInfo) {
        // STATE_STOPPED and STATE_PAUSED stop, STATE_PLAYING plays, and any other value leaves the
        // flags and button unchanged.
        switch (musicInfo.mState) {
            case PlaybackState.STATE_STOPPED:
            case PlaybackState.STATE_PAUSED: {
                mIsPlaying = false;
                mCurrentState = false;
                mBtnPlayPause.setSelected(false);
            }
            break;
            case PlaybackState.STATE_PLAYING: {
                mIsPlaying = true;
                mCurrentState = true;
                mBtnPlayPause.setSelected(true);
                // Only the first PLAYING callback that carries metadata loads the track, and it
                // reads the handler's current MusicInfo rather than the passed one.
                if (!mInit && musicInfo.mMetadata != null) {
                    mInit = true;
                    updateMusicInfo(MusicUpdateHandler.getInstance().getMusicInfo());
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClientMetadataUpdate(MusicInfo musicInfo) {
        // Runs on every metadata update, whatever mInit holds.
        updateMusicInfo(musicInfo);
    }

    @Override
    public void onClientTimeTick(MusicInfo musicInfo) {

    }

    public void updateMusicInfo(final MusicInfo info) {
        asyncUpdateMusicInfo(info);
    }

    /**
     * The first half runs on a pool thread and the second on the UI thread. Under mLock the job
     * fetches the art and then sorts the update into one of three cases. The first update ever
     * records the track and forces an art change, with no fade when the art is the default. A
     * different song or artist, or default art last time, records the new track. Otherwise mIsAnim
     * is set back to true. Example: a second update for the same song and artist with real art
     * sets mIsAnim; getAlbumArt still reports no change because the bitmap is unchanged.
     */
    private void asyncUpdateMusicInfo(final MusicInfo info) {
        UiJob<String[]> job = new UiJob<String[]>() {

            @Override
            protected String[] doInBackground() {
                synchronized (mLock) {
                    Bitmap bitmap = getAlbumArt(info);

                    if (mLastSong == null) {
                        mLastSong = info.getSongName();
                        mLastArtist = info.getArtistName();
                        // True only when the fetched bitmap is the default instance itself.
                        mLastBmpNull = bitmap == mBmpDefaultAlbumArt;
                        mAlbumArtUpdateEnable = true;

                        if (mLastBmpNull) {
                            mIsAnim = false;
                        }
                    } else if (!mLastSong.equals(info.getSongName())
                            || !mLastArtist.equals(info.getArtistName()) || mLastBmpNull) {
                        mLastSong = info.getSongName();
                        mLastArtist = info.getArtistName();
                        mLastBmpNull = bitmap == mBmpDefaultAlbumArt;
                    } else {
                        mIsAnim = true;
                    }

                    // Storing the bitmap makes it the reference for the next getAlbumArt
                    // comparison.
                    resetBmpAlbumArt(bitmap);
                }

                // The texts are read here and applied in onPostExecute, where view changes are
                // allowed.
                return new String[]{info.getSongName(), info.getArtistName()};
            }

            @Override
            protected void onPostExecute(String[] result) {
                mTxSong.setText(result[0]);
                mTxArtist.setText(result[1]);

                // Runs after the texts are set; it changes the art views only if getAlbumArt
                // flagged a change.
                setAlbumArt();
            }

        };
        VAppImpl.getApp().getThreadPool().submit(job);
    }

    /**
     * Called while doInBackground already holds mLock; Java monitors are reentrant, so the nested
     * lock does not block. When the fetched bitmap equals the current art the update is switched
     * off; otherwise it is switched on and its default status recorded.
     */
    private Bitmap getAlbumArt(MusicInfo info) {
        synchronized (mLock) {
            Bitmap tmp = info.getAlbumArt(mBmpDefaultAlbumArt);
            if (tmp.equals(mBmpAlbumArt)) {
                mAlbumArtUpdateEnable = false;
            } else {
                mAlbumArtUpdateEnable = true;
                mIsDefaultAlbumArt = tmp.equals(mBmpDefaultAlbumArt);
            }
            return tmp;
        }
    }

    private void resetBmpAlbumArt(Bitmap bmp) {
        mBmpAlbumArt = bmp;
    }

    /**
     * The animation is built on the first call and reused afterwards, so later startAlpha values
     * are ignored; both callers pass 0.0. It fades to full opacity over 500 ms, and clearAnimation
     * first stops any fade still running on the view.
     */
    private void startAnimation(View view, float startAlpha) {
        if (mMusicContentAlphaAnim == null) {
            mMusicContentAlphaAnim = AnimUtils.createAlphaAnimation(startAlpha, 1.0f, 500L,
                    new DecelerateInterpolator());
        }

        view.clearAnimation();
        view.startAnimation(mMusicContentAlphaAnim);
    }

    private void setAlbumArt() {
        // Runs on the UI thread under the same lock, so the flags cannot change between the check
        // and the reset. Both one-shot flags are cleared after any art change, animated or not.
        synchronized (mLock) {
            if (mAlbumArtUpdateEnable) {
                if (mIsDefaultAlbumArt) {
                    setDefaultAlbumArt();
                } else {
                    setAlbumArtBitmap(mBmpAlbumArt);
                    setOriginalBitmap(mBmpAlbumArt);
                    setBlurBitmap(mBmpAlbumArt);
                }
                if (mIsAnim && !mIsPlayFromClick) {
                    startAnimation(mIvBlur, 0.0f);
                    startAnimation(mIvAlbumArt, 0.0f);
                }
                mIsPlayFromClick = false;
                mIsAnim = false;
            }
        }
    }

    /**
     * Shown when there is no track or the art is the default; it sets all three image views.
     */
    private void setDefaultAlbumArt() {
        setAlbumArtBitmap(mBmpDefaultAlbumArt);
        setOriginalBitmap(mBmpDefaultAlbumArt);
        setBlurBitmap(mBmpDefaultAlbumArt);
    }

    private void setAlbumArtBitmap(Bitmap bitmap) {
        // mIvAlbumArt and mIvBlur are nulled by onDestroyView, so a job finishing after teardown
        // skips them.
        if (mIvAlbumArt != null) {
            mIvAlbumArt.setImageBitmap(bitmap);
        }
    }

    private void setBlurBitmap(Bitmap bitmap) {
        if (mIvBlur != null) {
            mIvBlur.setBlurredImg(bitmap);
        }
    }

    private void setOriginalBitmap(Bitmap bitmap) {
        if (mIvOriginal != null) {
            mIvOriginal.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getThemeColor() {
        return 0xffea3232;
    }

    /**
     * The music listener is unhooked first so no callback runs on the fields cleared below. Then
     * the volume receiver and headset callback are released, pending handler tasks are removed,
     * and the views drop their bitmaps before the default bitmap is recycled.
     */
    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "MusicPage::onDestroyView");
        super.onDestroyView();

        MusicUpdateHandler.getInstance().setOnMusicInfoUpdateListener(null);
        mMusicRemotePlayer = null;

        if (mMediaVolumeReceiver != null) {
            mContext.unregisterReceiver(mMediaVolumeReceiver);
            mMediaVolumeReceiver = null;
        }

        if (mHeadsetPlugCallback != null) {
            HeadsetPlugListener.getInstance(mContext).removeCallback(mHeadsetPlugCallback);
            mHeadsetPlugCallback = null;
        }

        if (mHandler != null) {
            if (mConfirmStateChangeTask != null) {
                mHandler.removeCallbacks(mConfirmStateChangeTask);
                mConfirmStateChangeTask = null;
            }

            if (mConfirmAlbumChangeTask != null) {
                mHandler.removeCallbacks(mConfirmAlbumChangeTask);
                mConfirmAlbumChangeTask = null;
            }

            mHandler = null;
        }

        if (mIvBlur != null) {
            mIvBlur.recycle();
            mIvBlur = null;
        }

        if (mIvAlbumArt != null) {
            mIvAlbumArt.setImageDrawable(null);
            mIvAlbumArt = null;
        }

        if (mBmpDefaultAlbumArt != null) {
            mBmpDefaultAlbumArt.recycle();
            mBmpDefaultAlbumArt = null;
        }

        mMusicContentAlphaAnim = null;

        mBmpAlbumArt = null;
        mContext = null;
    }
}
