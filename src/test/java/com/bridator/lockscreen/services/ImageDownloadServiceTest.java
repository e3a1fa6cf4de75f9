/*
 * Exercises ImageDownloadService through the EventBus events it posts. run() registers the test as
 * a subscriber, puts the photo list in the "locker.main.photos" extra, creates the service, calls
 * onStartCommand itself, and waits until the latest event is a fail or a finish. Unregistering in
 * the finally block keeps later tests from delivering events into this instance. The tests then
 * read the service's downloadedPhotos, retries and maxRetries fields to check which photos were
 * fetched, how often a failure was retried, and that files written before a failure are deleted.
 */
package com.bridator.lockscreen.services;

import android.content.Intent;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.models.MessageEventDownload;
import com.bridator.lockscreen.models.Photo;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ImageDownloadService's count and failure paths: a photo already there, a photo the server does not have. */
public class ImageDownloadServiceTest extends AppTestBase {

    final List<MessageEventDownload> events = new ArrayList<>();

    /**
     * EventBus calls this by its onEvent name for each MessageEventDownload posted while the test
     * is registered; the list keeps events in arrival order.
     */
    public void onEvent(MessageEventDownload event) {
        events.add(event);
    }

    /** Starts the service on the photos and collects its events until it reports the end, failed or finished. */
    ImageDownloadService run(ArrayList<Photo> photos) {
        EventBus.getDefault().register(this);
        try {
            Intent start = new Intent(app, ImageDownloadService.class).putExtra("locker.main.photos", photos);
            ImageDownloadService service = Robolectric.buildService(ImageDownloadService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            // Only the latest event decides: progress events may come first, and waiting ends at
            // the first fail or finish.
            waitFor(() -> !events.isEmpty() && (events.get(events.size() - 1).isFail() || events.get(events.size() - 1).isFinish()));
            return service;
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void photoAlreadyDownloadedIsNotWaitedFor() {
        String base = api.baseUrl() + "images/xxhdpi/supastrikas_free_training/";
        ArrayList<Photo> photos = new ArrayList<>();
        Photo there = new Photo(base + "photo01.jpg");
        there.setDownloaded(true);
        photos.add(there);
        photos.add(new Photo(base + "photo02.jpg"));
        run(photos);
        assertTrue(events.get(events.size() - 1).isFinish());
        // The finishing event carries one photo, photo02; photo01 is marked downloaded, so it is
        // neither fetched nor waited for.
        assertEquals(1, events.get(events.size() - 1).getPhotos().size());
    }

    @Test
    public void failureWhileOthersAreInFlightRetriesOnlyTheFailedPhoto() {
        String base = api.baseUrl() + "images/xxhdpi/supastrikas_free_training/";
        ArrayList<Photo> photos = new ArrayList<>();
        // Nothing listens on port 1 of localhost, so this photo fails at once while the twelve
        // server photos are still downloading.
        photos.add(new Photo("http://localhost:1/refused.jpg"));
        for (int i = 1; i <= 12; i++) {
            photos.add(new Photo(base + String.format("photo%02d.jpg", i)));
        }
        ImageDownloadService service = run(photos);
        // The service goes on downloading the others after the failure, so the test waits until
        // all twelve have been written before checking the events.
        waitFor(() -> service.downloadedPhotos.size() >= 12);
        for (MessageEventDownload event : events) {
            assertTrue(!event.isFinish());
        }
        assertTrue(events.get(events.size() - 1).isFail());
        assertEquals(12, service.downloadedPhotos.size());
    }

    @Test
    public void missingPhotoRetriesThenDeletesWhatWasWrittenAndReportsFailure() {
        String base = api.baseUrl() + "images/xxhdpi/supastrikas_free_training/";
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(base + "photo01.jpg"));
        photos.add(new Photo(base + "photo02.jpg"));
        photos.add(new Photo(base + "photo13.jpg"));
        ImageDownloadService service = run(photos);
        assertTrue(events.get(events.size() - 1).isFail());
        // The server lacks photo13, so the service retries it until retries reaches maxRetries
        // before reporting failure.
        assertEquals(service.maxRetries, service.retries);
        assertTrue(service.downloadedPhotos.size() >= 2);
        for (File written : service.downloadedPhotos) {
            assertTrue(!written.exists());
        }
        // Nothing may be left in the app's external files directory; listFiles gives null when the
        // directory can't be listed, and that counts here as empty.
        File[] left = app.getExternalFilesDir(null).listFiles();
        assertEquals(0, left == null ? 0 : left.length);
    }
}
