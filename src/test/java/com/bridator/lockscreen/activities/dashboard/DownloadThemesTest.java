/*
 * Tests the free keypad list that the themes API fills. rows() waits for a bound list with enough
 * laid-out children, and titles() reads each child's title; the category tests reuse both. One
 * test makes a download fail by stopping the server, restarts it, then previews, downloads and
 * lists a keypad whose image files exist locally. The other tests cover a failed logo download and
 * a keypad the server refuses. In the refused case the server's message is toasted, the buttons
 * come back and no download service starts.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ImageDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Free keypads from the themes API, preview, integrity check, download, my keypads. */
public class DownloadThemesTest extends AppTestBase {

    static RecyclerView rows(android.app.Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Math.min(2, count) keeps the wait finite for short lists. With 3 items it needs 2
        // children, with 1 item it needs 1, and with 0 items only the adapter.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= Math.min(2, list.getAdapter().getItemCount()));
        return list;
    }

    /**
     * Only laid-out children are read, so rows scrolled off screen are left out. Each row must
     * have a titleTextView with at least one text.
     */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i).findViewById(R.id.titleTextView)).get(0));
        }
        return out;
    }

    @Test
    public void freeKeypadIsPreviewedDownloadedAndListed() {
        DownloadThemes screen = Robolectric.buildActivity(DownloadThemes.class).setup().get();
        RecyclerView list = rows(screen, R.id.listView);
        assertEquals(java.util.Arrays.asList("Stadium Lights", "Training Ground", "Retro Kit"), titles(list));

        // A download that fails (server gone) leaves none of its photos to the next one.
        list.getChildAt(1).findViewById(R.id.buyButton).performClick();
        // A one-element array is used because the lambda cannot assign to a local variable. It
        // captures the intent of the download service that the click started.
        android.content.Intent[] failing = {null};
        waitFor(() -> (failing[0] = startedService(ImageDownloadService.class)) != null);
        // The server stops before the service is run by hand, so its fetches fail. It is then
        // restarted on the same port and stored back in api so the later download reaches it.
        api.stop();
        Robolectric.buildService(ImageDownloadService.class, failing[0]).create().startCommand(0, 1);
        waitFor(() -> screen.getString(R.string.instagram_download_images_fail).equals(ShadowToast.getTextOfLatestToast()));
        api = standin.api.ApiStandIn.start(18080);

        list.getChildAt(0).findViewById(R.id.previewButton).performClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stadium Lights", org.robolectric.Shadows.shadowOf(preview).getTitle().toString());
        // The preview's positive button starts the download just like the row's own button.
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyThemes myThemes = runDownload(screen, MyThemes.class);

        Theme theme = Theme.getThemeByProduct("supastrikas_free_stadium");
        assertEquals(12, theme.getPhotos().size());
        for (String local : new String[]{theme.getLogoUrl(), theme.getBackground(), theme.getPreviewUrl(), theme.getSpecificLogo()}) {
            assertTrue(local, local.startsWith("file://") && new java.io.File(local.substring(7)).length() > 0);
        }
        assertTrue(titles(rows(myThemes, R.id.listView)).contains("Stadium Lights"));
    }

    @Test
    public void failedLogoDownloadIsToldAndTheButtonsComeBack() {
        org.robolectric.android.controller.ActivityController<DownloadThemes> controller = Robolectric.buildActivity(DownloadThemes.class).setup();
        DownloadThemes screen = controller.get();
        View download = rows(screen, R.id.listView).getChildAt(1).findViewById(R.id.buyButton);
        download.performClick();
        failLogoDownload(download);
        assertTrue(download.isEnabled());
        assertEquals(screen.getString(R.string.instagram_download_images_fail), ShadowToast.getTextOfLatestToast());
        assertNull(Theme.getThemeByProduct("supastrikas_free_training"));
        // A failed download leaves the list screen open for another try.
        assertFalse(screen.isFinishing());
        controller.destroy();
    }

    @Test
    public void refusedKeypadShowsTheServersMessageAndReenablesTheButtons() {
        DownloadThemes screen = Robolectric.buildActivity(DownloadThemes.class).setup().get();
        RecyclerView list = rows(screen, R.id.listView);
        View download = list.getChildAt(2).findViewById(R.id.buyButton);
        download.performClick();
        // The button is disabled right after the click and stays so until the server's answer
        // arrives. The answer both re-enables it and is shown as the toast.
        assertFalse(download.isEnabled());
        waitFor(download::isEnabled);
        assertTrue(download.isEnabled());
        assertEquals("The keypad Retro Kit is not available for your screen (xxhdpi).", ShadowToast.getTextOfLatestToast());
        assertNull(startedService(ImageDownloadService.class));
    }
}
