/*
 * Sugar ORM record for one keypad photo that is also Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order: id, source, sourceId, downloaded, selected. The
 * theme is never written, so a photo rebuilt from a parcel has a null theme until setTheme is
 * called.
 */
package com.bridator.lockscreen.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * Sugar ORM record for one keypad photo. The theme is stored by its id in the theme column, which
 * Theme.getPhotos queries. Parcelable so that lists of photos travel to ImageDownloadService;
 * the theme does not travel with it.
 */
public class Photo extends SugarRecord implements Parcelable {

    /**
     * An asset file name for bundled themes, a URL before download, or a file path after it.
     */
    private String source;
    /**
     * Identifies the photo in a pattern.
     */
    private String sourceId;
    private Theme theme;
    /**
     * Whether the file at source has been fetched.
     */
    private boolean downloaded;

    /**
     * Selection state on the pattern grid only; never stored.
     */
    @Ignore
    private boolean selected;

    public Photo() {
    }

    public Photo(String source) {
        this.source = source;
    }

    protected Photo(Parcel in) {
        // -1 stands for a record not yet saved, so it is turned back into a null id.
        long id = in.readLong();
        setId(id == -1 ? null : id);
        source = in.readString();
        sourceId = in.readString();
        // Booleans travel as one byte each: 1 for true, 0 for false.
        downloaded = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the in-memory grid state changes; saving the record does not keep it.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel cannot hold a null long, so -1 marks an unsaved record; the constructor turns
        // it back into a null id.
        dest.writeLong(getId() == null ? -1 : getId());
        dest.writeString(source);
        dest.writeString(sourceId);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        // The selection state travels even though it is never stored in the database.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
