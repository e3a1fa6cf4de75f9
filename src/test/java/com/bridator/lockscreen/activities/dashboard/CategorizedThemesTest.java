/*
 * Exercises the three-level category screen: super categories, then the categories of one, then
 * the keypads of a category. Each level has its own container, and only one container is visible
 * at a time. open() clicks a row's card content, assertShown checks which container is visible,
 * navigation() finds the tool bar's button, and opened() lets a drawer slide finish. The first
 * test walks down and back through the levels and the show-all shortcuts, and checks that the tool
 * bar button opens the drawer at the top level and steps back below it. It then downloads a free
 * keypad into my keypads. The second test checks that a failed logo download re-enables the button
 * and toasts the failure.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Theme;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Categories: super categories, categories, keypads, show all, back steps, a free download. */
public class CategorizedThemesTest extends AppTestBase {

    /**
     * The click goes to the first child inside the row's cv view, not to the row itself. The idle
     * lets the screen switch containers before the caller checks them.
     */
    static void open(RecyclerView list, int position) {
        ((ViewGroup) list.getChildAt(position).findViewById(R.id.cv)).getChildAt(0).performClick();
        idle(100);
    }

    /**
     * For example, passing R.id.containerCategories expects that container VISIBLE and the super
     * category and keypad containers GONE.
     */
    static void assertShown(CategorizedThemes screen, int container) {
        for (int id : new int[]{R.id.containerSuperCategories, R.id.containerCategories, R.id.containerThemes}) {
            assertEquals(id == container ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    /** The navigation button of the screen's tool_bar: the drawer toggle or the back arrow. */
    static View navigation(CategorizedThemes screen) {
        Toolbar bar = screen.findViewById(R.id.tool_bar);
        // The first ImageButton among the bar's children is taken, so this relies on the
        // navigation button coming before any other image button in the bar.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Lets the drawer's slide run to its end (nothing draws here), then tells whether it is open. */
    static boolean opened(DrawerLayout drawer) {
        idle(1000);
        // computeScroll is normally called while drawing, so here it is called by hand to move the
        // drawer's slide on after the first idle has let its time pass.
        drawer.computeScroll();
        idle(100);
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void browseShowAllStepBackAndDownloadAFreeKeypad() {
        preferences.put("locker.Setup.Complete", true);
        ActivityController<CategorizedThemes> controller = Robolectric.buildActivity(CategorizedThemes.class).setup();
        CategorizedThemes screen = controller.get();
        RecyclerView supers = DownloadThemesTest.rows(screen, R.id.listSuperCategoriesView);
        assertEquals(Arrays.asList("Football", "Classics"), DownloadThemesTest.titles(supers));
        // The screen's own tool_bar is its only bar: its toggle opens the drawer, its arrow steps back.
        assertNull(screen.findViewById(R.id.action_bar));
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // At the top level the navigation button opens the drawer rather than stepping back.
        navigation(screen).performClick();
        assertTrue(opened(drawer));
        // Closing without animation leaves the drawer fully closed at once, so the next step does
        // not depend on another slide.
        drawer.closeDrawer(GravityCompat.START, false);

        // The show-all shortcut on the top level lists 6 keypads. The one inside a category lists
        // 4, so each shortcut is scoped to where it is pressed.
        screen.findViewById(R.id.showAllKeypads1).performClick();
        assertEquals(6, DownloadThemesTest.rows(screen, R.id.listThemesView).getAdapter().getItemCount());
        // Back from the show-all list returns to super categories. The second press then opens the
        // drawer, because the screen is at the top level again.
        navigation(screen).performClick();
        assertShown(screen, R.id.containerSuperCategories);
        navigation(screen).performClick();
        assertTrue(opened(drawer));
        drawer.closeDrawer(GravityCompat.START, false);

        open(supers, 0);
        assertShown(screen, R.id.containerCategories);
        assertEquals("Select your category from Football", ((TextView) screen.findViewById(R.id.categoryFromLabel)).getText().toString());
        RecyclerView categories = DownloadThemesTest.rows(screen, R.id.listCategoriesView);
        assertEquals(Arrays.asList("Match Day", "Practice"), DownloadThemesTest.titles(categories));
        screen.findViewById(R.id.showAllKeypads2).performClick();
        assertEquals(4, DownloadThemesTest.rows(screen, R.id.listThemesView).getAdapter().getItemCount());
        // Back from this show-all list returns to categories, the level it was opened from, and a
        // second press goes up to super categories.
        navigation(screen).performClick();
        assertShown(screen, R.id.containerCategories);
        navigation(screen).performClick();
        assertShown(screen, R.id.containerSuperCategories);

        // supers still refers to the super category list found at the start, so it can be clicked
        // again after stepping back. Position 1 in the categories list picks Practice.
        open(supers, 0);
        open(DownloadThemesTest.rows(screen, R.id.listCategoriesView), 1);
        assertShown(screen, R.id.containerThemes);
        RecyclerView keypads = DownloadThemesTest.rows(screen, R.id.listThemesView);
        assertEquals(Arrays.asList("Training Ground", "Golden Boot"), DownloadThemesTest.titles(keypads));
        // A free keypad's description reads FREE where a paid one would show its price.
        assertEquals("FREE", texts(keypads.getChildAt(0).findViewById(R.id.descriptionTextView)).get(0));
        keypads.getChildAt(0).findViewById(R.id.buyButton).performClick();
        MyThemes myThemes = runDownload(screen, MyThemes.class);
        assertEquals(12, Theme.getThemeByProduct("supastrikas_free_training").getPhotos().size());
        assertTrue(DownloadThemesTest.titles(DownloadThemesTest.rows(myThemes, R.id.listView)).contains("Training Ground"));
        // Destroying through the controller must unregister the screen from the default EventBus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void failedLogoDownloadIsToldAndTheButtonsComeBack() {
        // Unlike the first test, no setup flag is stored before this screen is built.
        ActivityController<CategorizedThemes> controller = Robolectric.buildActivity(CategorizedThemes.class).setup();
        CategorizedThemes screen = controller.get();
        open(DownloadThemesTest.rows(screen, R.id.listSuperCategoriesView), 0);
        open(DownloadThemesTest.rows(screen, R.id.listCategoriesView), 0);
        View download = DownloadThemesTest.rows(screen, R.id.listThemesView).getChildAt(0).findViewById(R.id.buyButton);
        download.performClick();
        // With the download started by the click, the logo fetch is made to fail. The button must
        // then be enabled again, the failure toast shown and no theme saved for that product.
        failLogoDownload(download);
        assertTrue(download.isEnabled());
        assertEquals(screen.getString(R.string.instagram_download_images_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(Theme.getThemeByProduct("supastrikas_free_stadium"));
        controller.destroy();
    }
}
