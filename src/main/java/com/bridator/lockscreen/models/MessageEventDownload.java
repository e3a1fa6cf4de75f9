/*
 * EventBus message from ImageDownloadService. The first constructor reports progress or completion
 * with the photos so far. The second reports whether the batch failed, with an empty photo list.
 */
package com.bridator.lockscreen.models;

import java.util.ArrayList;

/**
 * EventBus event posted by ImageDownloadService: progress after each photo, the finished batch, or
 * a failure.
 */
public class MessageEventDownload {

    private ArrayList<Photo> photos;
    private int photoCount;
    private boolean finish;
    private boolean fail;

    /**
     * Progress or completion.
     *
     * @param photos     the photos downloaded so far
     * @param photoCount how many files were downloaded so far
     * @param finish     true once every photo has been downloaded
     */
    public MessageEventDownload(ArrayList<Photo> photos, int photoCount, boolean finish) {
        // The list is stored as passed, so the receiver sees the same list object the sender keeps
        // adding to.
        this.photos = photos;
        this.photoCount = photoCount;
        this.finish = finish;
    }

    /**
     * Failure (or not) of the whole batch, without photos.
     */
    public MessageEventDownload(boolean fail) {
        this.fail = fail;
        // The list is empty rather than null, so getPhotos can be iterated on failure events;
        // photoCount stays 0 and finish stays false.
        this.photos = new ArrayList<>();
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isFail() {
        return fail;
    }
}
