package com.bridator.lockscreen.activities.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: super categories, categories, keypads, show all, back steps, a free download. */
public class CategorizedThemesTest extends AppTestBase {

    static void open(RecyclerView list, int position) {
        ((ViewGroup) list.getChildAt(position).findViewById(R.id.cv)).getChildAt(0).performClick();
        idle(100);
    }

    static void assertShown(CategorizedThemes screen, int container) {
        for (int id : new int[]{R.id.containerSuperCategories, R.id.containerCategories, R.id.containerThemes}) {
            assertEquals(id == container ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void browseShowAllStepBackAndDownloadAFreeKeypad() {
        CategorizedThemes screen = Robolectric.buildActivity(CategorizedThemes.class).setup().get();
        RecyclerView supers = DownloadThemesTest.rows(screen, R.id.listSuperCategoriesView);
        assertEquals(Arrays.asList("Football", "Classics"), DownloadThemesTest.titles(supers));

        screen.findViewById(R.id.showAllKeypads1).performClick();
        assertEquals(6, DownloadThemesTest.rows(screen, R.id.listThemesView).getAdapter().getItemCount());
        screen.onBackPressed();
        assertShown(screen, R.id.containerSuperCategories);

        open(supers, 0);
        assertShown(screen, R.id.containerCategories);
        assertEquals("Select your category from Football", ((TextView) screen.findViewById(R.id.categoryFromLabel)).getText().toString());
        RecyclerView categories = DownloadThemesTest.rows(screen, R.id.listCategoriesView);
        assertEquals(Arrays.asList("Match Day", "Practice"), DownloadThemesTest.titles(categories));
        screen.findViewById(R.id.showAllKeypads2).performClick();
        assertEquals(4, DownloadThemesTest.rows(screen, R.id.listThemesView).getAdapter().getItemCount());
        screen.onBackPressed();
        assertShown(screen, R.id.containerCategories);
        screen.onBackPressed();
        assertShown(screen, R.id.containerSuperCategories);

        open(supers, 0);
        open(DownloadThemesTest.rows(screen, R.id.listCategoriesView), 1);
        assertShown(screen, R.id.containerThemes);
        RecyclerView keypads = DownloadThemesTest.rows(screen, R.id.listThemesView);
        assertEquals(Arrays.asList("Training Ground", "Golden Boot"), DownloadThemesTest.titles(keypads));
        assertEquals("FREE", texts(keypads.getChildAt(0).findViewById(R.id.descriptionTextView)).get(0));
        keypads.getChildAt(0).findViewById(R.id.buyButton).performClick();
        MyThemes myThemes = runDownload(screen, MyThemes.class);
        assertEquals(12, Theme.getThemeByProduct("supastrikas_free_training").getPhotos().size());
        assertTrue(DownloadThemesTest.titles(DownloadThemesTest.rows(myThemes, R.id.listView)).contains("Training Ground"));
    }
}
