/*
 * Drives the paid keypad list end to end. open() stores a user e-mail, builds the screen and
 * returns once its list is bound. row() reads a laid-out row by child position, and logged()
 * searches the captured log for a tag prefix and a message fragment. The tests check the listed
 * titles and prices and the preview dialog. They also check that an unowned purchase ends in a
 * logged billing error, with no download service, no saved theme and no next screen. Last, an
 * owned product's button downloads it into my keypads, where it is listed.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.BillingRegistration;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ImageDownloadService;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy keypads through the billing stand-in. */
public class BuyThemesTest extends AppTestBase {

    static final String LEGENDS = "supastrikas_paid_legends";

    /**
     * The e-mail is stored before the activity is built so the screen starts with it. The wait
     * ends once the list has an adapter, and the extra idle lets the rows be laid out before row()
     * reads them.
     */
    BuyThemesLib open() {
        preferences.put("locker.main.userEmail", "owner@example.com");
        BuyThemesLib buy = Robolectric.buildActivity(BuyThemesLib.class).setup().get();
        RecyclerView list = buy.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        idle(100);
        return buy;
    }

    /**
     * getChildAt counts laid-out children, not adapter positions, so this returns null for a
     * position that has no child on screen.
     */
    static View row(BuyThemesLib buy, int position) {
        return ((RecyclerView) buy.findViewById(R.id.listView)).getChildAt(position);
    }

    /**
     * Entries with a null tag or message are skipped. The tag matches by prefix, so "BuyThemesLib"
     * also matches a longer tag that starts with it, and the message matches by substring.
     */
    static boolean logged(String tagStart, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag != null && item.tag.startsWith(tagStart) && item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsTitlesAndPrices() {
        BuyThemesLib buy = open();
        assertEquals(2, ((RecyclerView) buy.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertTrue(texts(row(buy, 0)).containsAll(Arrays.asList("Legends", "$1.99", "Preview", "Buy")));
        assertTrue(texts(row(buy, 1)).containsAll(Arrays.asList("Golden Boot", "$0.99")));
        // A second screen is built and destroyed straight away so the test can check that
        // destroying it unregisters it from the default EventBus.
        BuyThemesLib closed = Robolectric.buildActivity(BuyThemesLib.class).setup().destroy().get();
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(closed));
    }

    @Test
    public void previewShowsTheKeypadWithBuy() {
        BuyThemesLib buy = open();
        row(buy, 1).findViewById(R.id.previewButton).performClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals("Golden Boot", shadowOf(preview).getTitle().toString());
        assertEquals("Buy", preview.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void buyIsRefusedWhileUnpaid() {
        BuyThemesLib buy = open();
        row(buy, 0).findViewById(R.id.buyButton).performClick();
        // The billing error arrives after the click returns, so the test waits for its log line
        // before checking that nothing was downloaded, saved or started.
        waitFor(() -> logged("BuyThemesLib", "onBillingError: 101"));
        assertTrue(logged("BuyThemesLib", "onBillingError: 101"));
        assertNull(startedService(ImageDownloadService.class));
        assertNull(Theme.getThemeByProduct(LEGENDS));
        assertNull(nextStarted(buy));
    }

    @Test
    public void ownedKeypadIsDownloadedToMyKeypads() {
        // Ownership is marked before open(), so the first bound list already shows the row as
        // bought with a Download button instead of Buy.
        BillingRegistration.billing.markOwned(LEGENDS);
        BuyThemesLib buy = open();
        assertTrue(texts(row(buy, 0)).containsAll(Arrays.asList("Legends", "bought", "Download")));
        row(buy, 0).findViewById(R.id.buyButton).performClick();
        MyThemes mine = runDownload(buy, MyThemes.class);
        Theme theme = Theme.getThemeByProduct(LEGENDS);
        assertNotNull(theme);
        assertEquals(Theme.PURCHASED_THEME, theme.getType());
        // A downloaded keypad is expected to hold 12 photos.
        assertEquals(12, theme.getPhotos().size());
        assertTrue(theme.getLogoUrl().startsWith("file://") && theme.getPhotos().get(0).getSource().startsWith("file://"));
        RecyclerView list = mine.findViewById(R.id.listView);
        idle(100);
        assertTrue(texts(list).contains("Legends"));
    }
}
