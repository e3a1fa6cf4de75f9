package com.bridator.lockscreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.annimon.stream.Stream;
import com.koushikdutta.ion.Ion;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.MessageEventDownload;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.activities.core.BridatorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * Downloads every photo not yet marked downloaded and posts a MessageEventDownload after each
 * file, a final one when done, or a failure event.
 */
public class ImageDownloadService extends Service {

    ArrayList<Photo> photosToSend;
    EventBus eventBus = EventBus.getDefault();
    ArrayList<Photo> mPhotos;
    ArrayList<File> downloadedPhotos;
    /**
     * One retry budget shared by the whole batch: after 3 failed downloads in total, the batch is
     * abandoned.
     */
    int retries = 0;
    int maxRetries = 3;
    /**
     * The number of photos not yet marked downloaded when the service starts: the batch is done
     * once that many have arrived.
     */
    int maxPhotos;
    /**
     * List positions whose download is running, so a retry pass requests only the failed ones.
     */
    HashSet<Integer> inFlight = new HashSet<>();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("==SERVICE", "onStartCommand");
        // The extras must carry the photo list under this key; a missing list fails on the next
        // line.
        mPhotos = intent.getExtras().getParcelableArrayList(BridatorActivity.PHOTOS);
        maxPhotos = (int) Stream.of(mPhotos).filter(photo -> !photo.isDownloaded()).count();
        downloadPhotos();
        // START_NOT_STICKY: the system never restarts this service with a null intent, which the
        // line reading the extras could not handle.
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadedPhotos = new ArrayList<>();
        photosToSend = new ArrayList<>();
        Log.d("==SERVICE", "onCreate");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void downloadPhotos() {
        // Re-run on retry, so it only requests photos not yet flagged as downloaded and not still
        // being downloaded.
        for(int i =0; i < mPhotos.size(); i++){
            if(!mPhotos.get(i).isDownloaded() && inFlight.add(i)){
                final String url = mPhotos.get(i).getSource();
                // file may has the same name, avoid to generate another with different namespace
                // generate distinc sourceId to avoid that
                final String sourceId = UUID.randomUUID().toString();
                String photoName= sourceId +".jpg";

                // Copy of the loop index, because the lambda needs an effectively final value.
                final int position = i;

                Ion.with(getApplicationContext())
                    .load(url)
                    .write(new File(getExternalFilesDir(null),photoName))
                    .withResponse()
                    .setCallback((e, response) -> {
                        // Ion writes an HTTP error's body to the file too: only a 200 is the photo.
                        File file = response == null ? null : response.getResult();
                        if (file != null && (response.getHeaders() == null || response.getHeaders().code() != 200)) {
                            file.delete();
                            file = null;
                        }
                        if(file != null && file.exists()) {
                            Photo p = new Photo(getString(R.string.file_path) +file.getAbsolutePath());
                            p.setSourceId(sourceId);
                            photosToSend.add(p);
                            downloadedPhotos.add(file);
                            mPhotos.get(position).setDownloaded(true);
                            if(photosToSend.size() == maxPhotos) {
                                //all photos downloaded
                                eventBus.post(new MessageEventDownload(photosToSend, downloadedPhotos.size(), true));
                                stopSelf();
                            }else {
                                eventBus.post(new MessageEventDownload(photosToSend, downloadedPhotos.size(), false));
                            }

                        } else {
                            // A retry re-walks the whole list, which requests again only the
                            // photo that failed.
                            inFlight.remove(position);
                            if(retries < maxRetries) {
                                retries++;
                                downloadPhotos();
                            }else {
                                // Giving up deletes every file this run already wrote before
                                // reporting failure.
                                for (File downloaded : downloadedPhotos) {
                                    if (downloaded != null && downloaded.exists()) {
                                        downloaded.delete();
                                    }
                                }
                                eventBus.post(new MessageEventDownload(true));
                                stopSelf();
                            }

                        }

                    });
            }
        }
    }
}
