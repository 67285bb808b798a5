/*
 * Plain holder for one track's identifiers, tags, file path and duration; toString reports only
 * id, name and artist, leaving out album, path and duration.
 */
package com.lanveno.vservice.model;

public class Music {
    public String mId;
    public String mName;
    public String mArtist;
    public String mAlbum;
    public String mPath;
    public long mDuration;

    public Music() {

    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Music{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mName='").append(mName).append('\'');
        sb.append(", mArtist='").append(mArtist).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
