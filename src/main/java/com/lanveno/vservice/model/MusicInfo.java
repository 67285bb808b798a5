/*
 * Holds the playback state and metadata of a remote media player and turns that metadata into
 * display values. The metadata is kept as a bare Object because its type depends on the platform
 * level: on SDK levels above 19 the getters cast it to MediaMetadata, and otherwise to
 * RemoteController.MetadataEditor, so whatever is stored must match the running level. Each getter
 * falls back to a string resource, a caller-supplied bitmap or zero when no metadata is set or the
 * value is empty.
 */
package com.lanveno.vservice.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.text.TextUtils;

import com.lanveno.vservice.meizu.R;

@SuppressLint("InlinedApi")
public class MusicInfo {
    public boolean mHasRemoteClient;
    public String mRemotePackageName;
    public int mState;
    public long mLastTimeTickMs;
    public long mStateChangeTimeMs;
    public long mCurrentPosMs;
    public long mBufferedPosition;
    public float mSpeed;
    /**
     * Null means no track is known, and each getter then goes straight to its fallback.
     */
    public Object mMetadata;

    public Context mContext;

    /**
     * The constructor is private, so outside this class this factory is the way to get an
     * instance; it starts in the stopped, no-client state that reset sets.
     */
    public static MusicInfo createDefaultMusicInfo(Context context) {
        MusicInfo info = new MusicInfo(context);
        info.reset();
        return info;
    }

    private MusicInfo(Context context) {
        mContext = context;
    }

    /**
     * Time and position fields use -1 to mean unknown, which is distinct from a real zero
     * position; speed 0 and PLAYSTATE_STOPPED describe an idle player.
     */
    public void reset() {
        mHasRemoteClient = false;
        mRemotePackageName = "";
        mMetadata = null;
        mState = RemoteControlClient.PLAYSTATE_STOPPED;
        mLastTimeTickMs = -1;
        mStateChangeTimeMs = -1;
        mCurrentPosMs = -1;
        mBufferedPosition = -1;
        mSpeed = 0.0f;
    }

    public String getSongName() {
        String songName = "";

        if (mMetadata != null) {
            if (Build.VERSION.SDK_INT > 19) {
                songName = ((MediaMetadata) mMetadata).getString(MediaMetadata.METADATA_KEY_TITLE);
            }
            else {
                songName = ((RemoteController.MetadataEditor)mMetadata)
                        .getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                                mContext.getString(R.string.music_default_song));

            }
        }

        // Catches a null or empty title from either branch, so an empty value stored in the
        // metadata is also replaced by the default resource.
        if (TextUtils.isEmpty(songName)) {
            songName = mContext.getString(R.string.music_default_song);
        }

        return songName;
    }

    public String getArtistName() {
        String artistName = "";

        if (mMetadata != null) {
            // Newer metadata tries the track artist first and then the album artist; the legacy
            // branch reads only the album artist key.
            if (Build.VERSION.SDK_INT > 19) {
                artistName = ((MediaMetadata) mMetadata).getString(MediaMetadata.METADATA_KEY_ARTIST);

                if (TextUtils.isEmpty(artistName)) {
                    artistName = ((MediaMetadata) mMetadata).getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                }
            }
            else {
                artistName = ((RemoteController.MetadataEditor)mMetadata)
                        .getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                                mContext.getString(R.string.music_default_artist));

            }
        }

        if (TextUtils.isEmpty(artistName)) {
            artistName = mContext.getString(R.string.music_default_artist);
        }

        return artistName;
    }

    public Bitmap getAlbumArt(Bitmap defaultArt) {
        Bitmap albumArt = null;

        if (mMetadata != null) {
            if (Build.VERSION.SDK_INT > 19) {
                // Tries album art, then general art, then the display icon, keeping the first
                // non-null bitmap.
                albumArt = ((MediaMetadata) mMetadata).getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);

                if (albumArt == null) {
                    albumArt = ((MediaMetadata) mMetadata).getBitmap(MediaMetadata.METADATA_KEY_ART);
                }

                if (albumArt == null) {
                    albumArt = ((MediaMetadata)mMetadata).getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
                }
            }
            else {
                albumArt = ((RemoteController.MetadataEditor)mMetadata).getBitmap(
                        RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, defaultArt);
            }

        }

        // defaultArt may itself be null, and then null is returned.
        if (albumArt == null) {
            albumArt = defaultArt;
        }

        return albumArt;
    }

    public long getDuration() {
        long duration = 0;

        if (mMetadata != null) {
            if (Build.VERSION.SDK_INT > 19) {
                // MediaMetadata.getLong gives 0 when no long is stored for the key, which matches
                // the legacy branch's explicit 0L, so 0 means the duration is unknown.
                duration = ((MediaMetadata)mMetadata).getLong(MediaMetadata.METADATA_KEY_DURATION);
            }
            else {
                duration = ((RemoteController.MetadataEditor)mMetadata)
                        .getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);
            }
        }

        return duration;
    }

    /**
     * Debug dump of the state; mLastTimeTickMs and mContext are not included.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mHasRemoteClient=").append(mHasRemoteClient).append("; ");
        sb.append("mRemotePackageName=").append(mRemotePackageName).append("; ");
        sb.append("mMetadata=").append(mMetadata).append("; ");
        sb.append("mState=").append(mState).append("; ");
        sb.append("mStateChangeTimeMs=").append(mStateChangeTimeMs).append("; ");
        sb.append("mCurrentPosMs=").append(mCurrentPosMs).append("; ");
        sb.append("mBufferedPosition=").append(mBufferedPosition).append("; ");
        sb.append("mSpeed=").append(mSpeed).append("; ");
        return sb.toString();
    }
}
