/*
 * Runs ProductsCountService against the fake products api and checks the AvailableTheme rows it
 * stores and the counts it writes to preferences. run() first sets the two counts it waits on to
 * -1, so waitFor ends only once the current run has written both. Running twice shows that
 * products already stored are not inserted again: five rows stay five. Three of them are free and
 * counted as new, two are paid, and the stored counts match those numbers.
 */
package com.bridator.lockscreen.services;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.models.AvailableTheme;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Products count: new products stored once, totals and new counts in the preferences the screens read. */
public class ProductsCountServiceTest extends AppTestBase {

    void run() {
        preferences.put("locker.themes.Count", -1);
        preferences.put("locker.themes.NewFreeThemesCount", -1);
        Robolectric.buildService(ProductsCountService.class).create().startCommand(0, 1);
        waitFor(() -> preferences.getInt("locker.themes.Count", -1) >= 0
                && preferences.getInt("locker.themes.NewFreeThemesCount", -1) >= 0);
    }

    @Test
    public void newProductsAreStoredOnceAndCounted() {
        preferences.put("locker.main.userEmail", "fan@example.com");
        run();
        run();
        assertEquals(5, AvailableTheme.count(AvailableTheme.class));
        for (String id : new String[]{"supastrikas_free_stadium", "supastrikas_free_training", "supastrikas_free_retro"}) {
            assertTrue(AvailableTheme.getThemeByProduct(id).isFree());
        }
        assertTrue(AvailableTheme.getThemeByProduct("supastrikas_paid_legends").isNew());
        assertEquals(2, preferences.getInt("locker.themes.TotalPaidThemesCount", -1));
        assertEquals(3, preferences.getInt("locker.themes.NewFreeThemesCount", -1));
        assertEquals(2, preferences.getInt("locker.themes.Count", -1));
        assertEquals(3, preferences.getInt("locker.themes.TotalFreeThemesCount", -1));
    }
}
