/*
 * Tests paid keypads as they appear on the category screen, and the count of new paid products.
 * legendsButton waits for the super category list and for billing to log its initialization. It
 * then opens the first super category and its first category, and returns the second keypad row's
 * button after checking its title and price. Billing ownership decides whether that button reads
 * Buy or Use. An unowned purchase ends in a logged billing error with nothing downloaded or saved,
 * while an owned keypad downloads into my keypads. The count test runs the products count service
 * by hand and reads the totals it writes to preferences.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.BillingRegistration;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.AvailableTheme;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ImageDownloadService;
import com.bridator.lockscreen.services.ProductsCountService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paid keypads in categories and the new paid count through the billing stand-in. */
public class PaidKeypadsTest extends AppTestBase {

    static final String LEGENDS = "supastrikas_paid_legends";

    /** Football, Match Day: the Legends row (free Stadium Lights first). */
    Button legendsButton(CategorizedThemes screen) {
        RecyclerView supers = screen.findViewById(R.id.listSuperCategoriesView);
        // The row's price and label are checked right after this, so the wait covers the billing
        // initialization log line as well as the adapter.
        waitFor(() -> supers.getAdapter() != null && BuyThemesTest.logged("CategorizedThemes", "onBillingInitialized"));
        idle(100);
        ((ViewGroup) supers.getChildAt(0).findViewById(R.id.cv)).getChildAt(0).performClick();
        idle(100);
        RecyclerView categories = screen.findViewById(R.id.listCategoriesView);
        ((ViewGroup) categories.getChildAt(0).findViewById(R.id.cv)).getChildAt(0).performClick();
        idle(100);
        RecyclerView themes = screen.findViewById(R.id.listThemesView);
        // Child 1 because the free Stadium Lights row is laid out first in Match Day.
        assertTrue(texts(themes.getChildAt(1)).contains("Legends"));
        assertEquals("$1.99", texts(themes.getChildAt(1).findViewById(R.id.descriptionTextView)).get(0));
        return themes.getChildAt(1).findViewById(R.id.buyButton);
    }

    /**
     * No waiting happens here; legendsButton does it before touching any row.
     */
    CategorizedThemes open() {
        preferences.put("locker.main.userEmail", "owner@example.com");
        return Robolectric.buildActivity(CategorizedThemes.class).setup().get();
    }

    @Test
    public void paidKeypadIsBuyWhileUnpaid() {
        CategorizedThemes screen = open();
        Button buy = legendsButton(screen);
        assertEquals("Buy", buy.getText().toString());
        buy.performClick();
        waitFor(() -> BuyThemesTest.logged("CategorizedThemes", "onBillingError: 101"));
        assertTrue(BuyThemesTest.logged("CategorizedThemes", "onBillingError: 101"));
        assertNull(startedService(ImageDownloadService.class));
        assertNull(Theme.getThemeByProduct(LEGENDS));
    }

    @Test
    public void ownedKeypadIsUseAndDownloads() {
        // Marking ownership before the screen is built makes the row read Use instead of Buy.
        BillingRegistration.billing.markOwned(LEGENDS);
        CategorizedThemes screen = open();
        Button use = legendsButton(screen);
        assertEquals("Use", use.getText().toString());
        use.performClick();
        MyThemes mine = runDownload(screen, MyThemes.class);
        Theme theme = Theme.getThemeByProduct(LEGENDS);
        assertNotNull(theme);
        assertEquals(12, theme.getPhotos().size());
        assertTrue(texts(mine.findViewById(R.id.listView)).contains("Legends"));
    }

    /** New paid products the billing listing knows; one already seen is not new. */
    @Test
    public void countsNewPaidProducts() {
        preferences.put("locker.main.userEmail", "owner@example.com");
        // The saved record marks Legends as already seen, so of the 2 paid products billing lists,
        // only 1 counts as new.
        new AvailableTheme(LEGENDS, false).save();
        // The service is created and given a start command by hand, with start id 1.
        Robolectric.buildService(ProductsCountService.class).create().startCommand(0, 1);
        // Count starts absent, read as -1, so the wait ends once the service has written any value
        // and billing has logged its initialization.
        waitFor(() -> BuyThemesTest.logged("===iabv3", "onBillingInitialized") && preferences.getInt("locker.themes.Count", -1) >= 0);
        assertEquals(2, preferences.getInt("locker.themes.TotalPaidThemesCount", -1));
        assertEquals(1, preferences.getInt("locker.themes.Count", -1));
    }
}
