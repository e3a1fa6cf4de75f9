/*
 * Frames every screen: onCreate puts the subclass layout into activity_drawer, binds the views,
 * sets up the toolbar and then the drawer. That order matters, because binding needs the inflated
 * views and the drawer toggle depends on the toolbar chosen before it. Each onResume rebuilds the
 * drawer rows with the current counts and opens the drawer on the home screen. A tapped row
 * reaches onItemSelected, which starts the row's screen and finishes any screen other than home,
 * so home stays at the bottom of the stack.
 */
package com.bridator.lockscreen.activities.navdrawer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.PasswordResetOptions;
import com.bridator.lockscreen.activities.SelectPattern;
import com.bridator.lockscreen.activities.core.BridatorActivity;
import com.bridator.lockscreen.activities.dashboard.AboutUs;
import com.bridator.lockscreen.activities.dashboard.BuyThemesLib;
import com.bridator.lockscreen.activities.dashboard.CategorizedThemes;
import com.bridator.lockscreen.activities.dashboard.DownloadThemes;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.others.EmailConfirmationActivity;
import com.bridator.lockscreen.activities.others.PrivacyPolicy;
import com.bridator.lockscreen.activities.others.TermsAndConditions;
import com.bridator.lockscreen.activities.settings.SettingsActivity;
import com.bridator.lockscreen.adapters.DrawerAdapter;
import com.bridator.lockscreen.interfaces.NavDrawerItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens and, started on its own, the home screen.
 * The layout from getLayout() is shown in the content_frame of activity_drawer, under its toolbar
 * and beside the navigation drawer.
 * The drawer opens only when withNavDrawer() allows it and setup is complete; otherwise it stays
 * locked closed.
 */
public class DrawerActivity extends BridatorActivity implements NavDrawerItemListener {

    /**
     * Taken from the runtime class, so subclasses log under their own names.
     */
    private final String TAG = getClass().getSimpleName();

    @Nullable
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Nullable
    @Bind(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;

    @Nullable
    @Bind(R.id.drawer_list)
    RecyclerView drawerList;

    /**
     * Stays null when the layout has no drawer_layout; every use checks for that.
     */
    protected ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * The toolbar serving as the support action bar, or null when the window has its own.
     */
    private Toolbar actionToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ButterKnife.bind, which only finds views that are already inflated.
        setContentLayout();
        // Binds this class's views and those of the subclass, through the subclass's binder.
        ButterKnife.bind(this);
        // Must precede setUpNavDrawer, which reads the actionToolbar set here.
        setUpToolBar();
        setUpNavDrawer();
    }

    /**
     * Layout of the screen's own content. The home screen has none besides the drawer.
     */
    public int getLayout() {
        return R.layout.activity_drawer;
    }

    public boolean withNavDrawer() {
        return true;
    }

    public boolean withToolBar() {
        return true;
    }

    @Override
    public boolean onHomeScreen() {
        // Compares the exact class, so subclasses are never the home screen even though they
        // inherit all of this code.
        return getClass() == DrawerActivity.class;
    }

    private void setContentLayout() {
        int layout = getLayout();
        // The home screen's layout is the frame itself; inflating it into content_frame would nest
        // a second frame.
        if (layout == R.layout.activity_drawer) {
            setContentView(layout);
            return;
        }
        setContentView(R.layout.activity_drawer);
        getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.content_frame), true);
    }

    private void setUpToolBar() {
        // A screen may bring its own toolbar (tool_bar), which then replaces the frame's one.
        View ownToolbar = findViewById(R.id.tool_bar);
        // instanceof is false when tool_bar is absent (null), so the frame's bound toolbar is
        // used, and that may also be null.
        Toolbar bar = ownToolbar instanceof Toolbar ? (Toolbar) ownToolbar : toolbar;
        if (bar != toolbar && toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        ActionBar windowActionBar = getSupportActionBar();
        // AppCompat's setSupportActionBar throws when the window already has an action bar, so
        // this branch returns before reaching that call.
        if (windowActionBar != null) {
            // The theme gives the window an action bar, which serves as the tool bar.
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (!withToolBar()) {
                windowActionBar.hide();
            }
            return;
        }
        // Neither toolbar exists, so actionToolbar stays null.
        if (bar == null) {
            return;
        }
        if (withToolBar()) {
            setSupportActionBar(bar);
            // Only this branch sets actionToolbar; in every other case the drawer toggle is built
            // without a toolbar.
            actionToolbar = bar;
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    private void setUpNavDrawer() {
        if (drawerLayout == null) {
            Log.w("Bridator", TAG + ": layout without drawer_layout");
            return;
        }
        if (actionToolbar != null) {
            // The toggle takes its navigation icon from this toolbar.
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionToolbar,
                    R.string.app_name, R.string.app_name);
        } else {
            // Without a toolbar, the toggle drives the window action bar's home button instead.
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    R.string.app_name, R.string.app_name);
        }
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        boolean enabled = navDrawerEnabled();
        // When locked closed, a swipe cannot open the drawer and the indicator is hidden. An
        // example is a subclass that returns false from withNavDrawer, or any screen before setup
        // is complete.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        // The window action bar shows the up affordance only when it is enabled explicitly, so the
        // toggle's indicator has somewhere to appear.
        if (actionToolbar == null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }

        // Only the layout manager is set here; the adapter arrives in onResume through
        // refreshDrawerItems.
        if (drawerList != null) {
            drawerList.setLayoutManager(new LinearLayoutManager(this));
        }
        // Matches the indicator to the drawer state; onPostCreate repeats this after any restored
        // state is applied.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Rows open other screens, so the drawer waits until setup is complete.
     */
    private boolean navDrawerEnabled() {
        return withNavDrawer() && lockerSetupCompleted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every visit, so the labels show the latest counts.
        refreshDrawerItems();
        // Opens without animation on every return to the home screen. DrawerLayout throws
        // IllegalArgumentException when it has no drawer at START gravity, and that case is only
        // logged.
        if (onHomeScreen() && drawerLayout != null && navDrawerEnabled()) {
            try {
                drawerLayout.openDrawer(GravityCompat.START, false);
            } catch (IllegalArgumentException ex) {
                Log.w("Bridator", TAG + ": no drawer at start");
            }
        }
    }

    /**
     * The order of the rows is the order in the drawer. Only the free and buy rows carry counts,
     * read again on each call. For example, a NEW_THEMES_COUNT of 3 shows 3 on the buy row, while
     * 0 shows nothing.
     */
    private void refreshDrawerItems() {
        if (drawerList == null) {
            return;
        }
        List<DrawerItem> rows = new ArrayList<>();
        rows.add(new DrawerItem(getString(R.string.drawer_my_keypads), R.drawable.logo_small_icon, 0, MyThemes.class));
        rows.add(new DrawerItem(getString(R.string.drawer_free_keypads), R.drawable.logo_small_icon,
                readInt(NEW_FREE_THEMES_COUNT), DownloadThemes.class));
        rows.add(new DrawerItem(getString(R.string.drawer_buy_keypads), R.drawable.logo_small_icon,
                readInt(NEW_THEMES_COUNT), BuyThemesLib.class));
        rows.add(new DrawerItem(getString(R.string.drawer_categories), R.drawable.logo_small_icon, 0, CategorizedThemes.class));
        rows.add(new DrawerItem(getString(R.string.drawer_change_pattern), R.drawable.logo_small_icon, 0, SelectPattern.class));
        rows.add(new DrawerItem(getString(R.string.drawer_reset_options), R.drawable.logo_small_icon, 0, PasswordResetOptions.class));
        rows.add(new DrawerItem(getString(R.string.drawer_change_email), R.drawable.logo_small_icon, 0, EmailConfirmationActivity.class));
        rows.add(new DrawerItem(getString(R.string.drawer_settings), R.drawable.logo_small_icon, 0, SettingsActivity.class));
        rows.add(new DrawerItem(getString(R.string.drawer_terms), R.drawable.logo_small_icon, 0, TermsAndConditions.class));
        rows.add(new DrawerItem(getString(R.string.drawer_privacy), R.drawable.logo_small_icon, 0, PrivacyPolicy.class));
        rows.add(new DrawerItem(getString(R.string.drawer_about), R.drawable.logo_small_icon, 0, AboutUs.class));

        // A new adapter is created on each resume, with this activity as the listener for row
        // taps.
        drawerList.setAdapter(new DrawerAdapter(rows, getString(R.string.app_name), R.drawable.logo_small_icon, this));
    }

    @Override
    public void onItemSelected(View view, Class activityClass) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        // A row without an activity class only closes the drawer.
        if (activityClass == null) {
            return;
        }
        crashlyticsLog(Log.INFO, TAG, "Drawer item selected: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);
        if (activityClass == SelectPattern.class) {
            // From the menu, SelectPattern changes the pattern of the active keypad.
            intent.putExtra(FROM_MENU, true);
            // FROM_MENU_KEYPADS is false, unlike an entry from the keypad screens, so the pattern
            // of the active keypad is the one changed.
            intent.putExtra(FROM_MENU_KEYPADS, false);
        }
        startActivity(intent);
        // The home screen stays below every screen opened from the drawer.
        if (!onHomeScreen()) {
            // For example, home opens MyThemes and stays open; MyThemes then opens Settings and
            // finishes, so Back from Settings lands on home.
            finish();
        }
    }

    /**
     * Logs an informational message of the current screen.
     */
    protected void log(String message) {
        // Uses the fixed log tag "Bridator" with the screen name as a prefix and does not go
        // through crashlyticsLog.
        Log.i("Bridator", TAG + ": " + message);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionBarDrawerToggle != null) {
            // The toggle has to see configuration changes to redraw its indicator for the new
            // configuration.
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes taps on the home/indicator button and opens or closes the drawer; other
        // items fall through.
        if (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The home screen keeps its drawer open, so Back there skips closing it and leaves the
        // screen through super.
        if (!onHomeScreen() && drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }
}
