/*
 * Lets the user pick a four-photo pattern from a theme's shuffled grid and enter it twice to
 * confirm. Taps toggle adapter positions in selectedPhotosPositions, number the chosen cells in
 * tap order and enable the next button only at exactly four. The first press of next stores the
 * chosen photos' source ids in firstPattern and reshuffles; the second press compares the repeat
 * and either saves a hashed Pattern or resets both entries. Launch extras decide which theme is
 * loaded and whether a success edits the current pattern, creates or replaces a keypad's pattern,
 * or saves the first pattern of setup.
 */
package com.bridator.lockscreen.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.GridAdapter;
import com.bridator.lockscreen.interfaces.PatternSelector;
import com.bridator.lockscreen.models.Pattern;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.utils.PatternUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SelectPattern extends DrawerActivity implements AdapterView.OnItemClickListener, PatternSelector {

    @Bind(R.id.textView)
    TextView labelTextView;

    @Bind(R.id.gridView)
    GridView gridView;

    @Bind(R.id.nextButton)
    Button nextButton;

    GridAdapter adapter;

    List<Photo> photos = new ArrayList<>();
    ArrayList<String> firstPattern;
    ArrayList<String> secondPattern;

    /**
     * Adapter positions of chosen photos in tap order, never more than four; this order is the
     * pattern's order.
     */
    ArrayList<Integer> selectedPhotosPositions = new ArrayList<>();
    /**
     * These defaults apply when no extras are passed, which makes the screen an edit of the
     * current theme's pattern.
     */
    boolean directFromMenu = true;
    boolean fromMyKeypads = false;
    String interestedThemeId = "";
    Theme theme;
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        // Stays disabled until exactly four photos are chosen; onItemClick turns it back on.
        nextButton.setEnabled(false);

        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        if (getIntent().getExtras() != null) {
            directFromMenu = getIntent().getExtras().getBoolean(FROM_MENU, true);
            fromMyKeypads = getIntent().getExtras().getBoolean(FROM_MENU_KEYPADS, false);
            interestedThemeId = getIntent().getExtras().getString(INTERESTED_THEME_ID, "");
        }

        // Only directFromMenu without fromMyKeypads edits the theme stored under THEME_ID; every
        // other combination loads the theme named by INTERESTED_THEME_ID, an empty string when
        // that extra is absent.
        if (directFromMenu && !fromMyKeypads) {
            //update pattern
            theme = Theme.findById(Theme.class, readLong(THEME_ID));
            Log.d("===Select", "update pattern");
            crashlyticsLog(Log.INFO, TAG, "Update pattern: " + readLong(THEME_ID));
        } else {
            // init new pattern
            theme = Theme.getThemeByProduct(interestedThemeId);
            Log.d("===Select", "new pattern");
            crashlyticsLog(Log.INFO, TAG, "Set new pattern: " + interestedThemeId);
        }

        // With no theme, set-up stops before the adapter is attached, so the grid stays empty and
        // next can never be enabled; the activity stays open.
        if (theme == null) {
            Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        photos = theme.getPhotos();

        // A nanoTime seed gives a new order on each visit, so a pattern is defined by which photos
        // are chosen, not by where they sit.
        Collections.shuffle(photos, new Random(System.nanoTime()));

        adapter = new GridAdapter(this, photos, false, theme, true, getDeviceResolution());

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public boolean withNavDrawer() {
        return lockerSetupCompleted();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With four already chosen, only taps that deselect one of them get through; a fifth new
        // photo is ignored.
        if (selectedPhotosPositions.size() == 4 && !selectedPhotosPositions.contains(position)) {
            return;
        }

        TextView orderNumber = (TextView) view.findViewById(R.id.order_nr);
        RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(R.id.cell_imageView);

        if (selectedPhotosPositions.contains(position)) {
            // indexOf takes the boxed value and returns its index for remove(int); passing
            // position straight to remove would treat it as an index and drop the wrong entry.
            selectedPhotosPositions.remove(selectedPhotosPositions.indexOf(Integer.valueOf(position)));
            orderNumber.setVisibility(View.GONE);
            roundedImageView.setBorderColor(Color.TRANSPARENT);
        } else {
            selectedPhotosPositions.add(position);
            orderNumber.setVisibility(View.VISIBLE);
            roundedImageView.setBorderColor(Color.parseColor(getString(R.string.color_surround_image_edit)));
        }

        // Deselecting shifts later choices down one place, so every badge is renumbered, not just
        // the tapped cell.
        setOrder();

        // The Photo's own selected flag is flipped to match; recreateGrid clears these flags
        // together with the positions.
        photos.get(position).setIsSelected(!photos.get(position).isSelected());

        // Example: taps on positions 7, 2, 5, 0 give [7, 2, 5, 0], badges 1 to 4 and an enabled
        // button; tapping 2 again leaves [7, 5, 0] and disables it.
        nextButton.setEnabled(selectedPhotosPositions.size() == 4);
    }


    public void setOrder() {
        // Badges read 1 to n in tap order. getChildAt counts visible children, so the adapter
        // position is taken relative to the first visible cell. Cells with no view are skipped.
        for (int i = 0; i < selectedPhotosPositions.size(); i++) {
            View v = gridView.getChildAt(selectedPhotosPositions.get(i) - gridView.getFirstVisiblePosition());
            if (v != null) {
                TextView orderNr = (TextView) v.findViewById(R.id.order_nr);
                orderNr.setText(String.valueOf(i + 1));
            }
        }
    }

    @OnClick(R.id.nextButton)
    void onNextBtnTap() {

        // Disabled at once so one selection can't be submitted twice; each following path either
        // clears the selection or leaves the screen, so four new taps are needed to enable it
        // again.
        nextButton.setEnabled(false);

        // firstPattern is null on the first pass and again after a mismatch, which restarts the
        // two-step entry.
        if (firstPattern == null) {
            onCheckoutFirstPattern();
        } else {
            onCheckoutConfirmPattern();
        }
    }

    @Override
    public void onCheckoutFirstPattern() {
        crashlyticsLog(Log.INFO, TAG, "Checkout first pattern");

        // Source ids must be captured before recreateGrid clears the positions and reshuffles,
        // since those positions would then point at other photos.
        firstPattern = populatePatternArray();
        recreateGrid();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_pattern_choose_confirm));
        }
        labelTextView.setText(getString(R.string.select_pattern_choose_confirm));
    }

    @Override
    public void onCheckoutConfirmPattern() {
        secondPattern = populatePatternArray();

        // Each id of the first entry must equal the id at the same index in the second; for
        // example first ids A, B, C, D against second A, B, D, C fail at C and count as a
        // mismatch.
        if (Stream.of(firstPattern).allMatch(item -> item.equals(secondPattern.get(firstPattern.indexOf(item))))) {
            onPatternConfirmed();
        } else {
            onPatternsNotMatch();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.select_pattern_choose_title));
            }
        }
    }

    @Override
    public void onPatternConfirmed() {
        // Three outcomes: from My Keypads the keypad's pattern is created or replaced and it
        // becomes the active theme; from the menu the current theme's pattern is replaced;
        // otherwise this is the first pattern saved during setup.
        if (directFromMenu || fromMyKeypads) {
            // reset pattern

            final String hashedPattern;

            if (fromMyKeypads) {
                // init new pattern
                hashedPattern = PatternUtils.hashPattern(firstPattern);
                Pattern pattern = theme.getPattern();

                // A keypad without a Pattern yet gets a new one linked to it; otherwise the
                // existing row's lock is overwritten and its id kept, and both paths store that id
                // under PATTERN_ID.
                if (pattern == null) {
                    pattern = new Pattern(hashedPattern);
                    pattern.setTheme(theme);
                    pattern.save();
                    persistLong(PATTERN_ID, pattern.getId());
                } else {
                    pattern.setLock(hashedPattern);

                    pattern.save();
                    persistLong(PATTERN_ID, pattern.getId());
                }


                Log.d("===Select", "new keypad " + hashedPattern);
                crashlyticsLog(Log.INFO, TAG, "Pattern confirmed. New Keypad: " + theme.getProductId());


                // THEME_ID changes only on this path; the menu edit path keeps the current theme.
                persistLong(THEME_ID, theme.getId());
                Log.i("===Bridator ID th1", theme.getId() + " ID");
                Log.i("===Bridator ID th1", readLong(THEME_ID) + " ID");

                // The LOCKER_THEME_CHANGED action is what tells ScreenLocker that the active theme
                // and pattern have changed.
                Intent intent = new Intent(this, ScreenLocker.class);
                intent.setAction(LOCKER_THEME_CHANGED);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startService(intent);

                startActivity(new Intent(this, SettingsDone.class));

            } else {
                // pattern update
                hashedPattern = PatternUtils.hashPattern(firstPattern);

                // Used without a null check, so this path requires the current theme to already
                // have a Pattern.
                Pattern pattern = theme.getPattern();
                pattern.setLock(hashedPattern);
                pattern.save();
                persistLong(PATTERN_ID, pattern.getId());

                Log.d("====Select", "update pattern functionality " + hashedPattern);
                crashlyticsLog(Log.INFO, TAG, "Pattern confirmed. Update Pattern");

                Intent intent = new Intent(SelectPattern.this, SettingsDone.class);
                intent.putExtra(DESCRIPTION_TEXT, getString(R.string.reset_all_done_description));
                startActivity(intent);
            }
        } else {
            // new theme select
            crashlyticsLog(Log.INFO, TAG, "Pattern confirmed. First Pattern");
            Log.d("===Select", "first pattern");

            // Each first-pattern save creates a new Pattern row instead of reusing an existing
            // one.
            persistLong(THEME_ID, theme.getId());

            final String hashedPattern = PatternUtils.hashPattern(firstPattern);
            final Pattern pattern = new Pattern(hashedPattern);
            pattern.setTheme(theme);
            pattern.save();
            persistLong(PATTERN_ID, pattern.getId());

            // During setup the flow continues to PasswordResetOptions; once setup is done it ends
            // on SettingsDone.
            if (!lockerSetupCompleted()) {
                startActivity(new Intent(this, PasswordResetOptions.class));
            } else {
                startActivity(new Intent(this, SettingsDone.class));
            }
        }

        // Logged only when the firebase_impl resource flag is true and the inherited
        // firebaseAnalytics is set, recording the theme's product id and title as a select-content
        // event.
        if (getResources().getBoolean(R.bool.firebase_impl)) {

            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, theme.getProductId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, theme.getTitle());
                bundle.putString("group_id", "Used_Keypad");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Keypad");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

        }

        Toast.makeText(this, getString(R.string.select_pattern_ok), Toast.LENGTH_SHORT).show();
        // Every outcome closes this screen after starting the next one, so Back never returns to
        // pattern entry.
        finish();
    }

    @Override
    public void onPatternsNotMatch() {
        crashlyticsLog(Log.INFO, TAG, "Patterns do not match");

        Toast.makeText(this, getString(R.string.select_pattern_not_match), Toast.LENGTH_SHORT).show();
        recreateGrid();

        // Both entries are cleared so the next press of next starts again by capturing
        // firstPattern.
        firstPattern = null;
        secondPattern = null;
        labelTextView.setText(getString(R.string.select_pattern_choose));
    }

    /**
     * The list follows tap order, not grid order, so the same four photos tapped in another order
     * form another pattern; it must run before recreateGrid empties the positions.
     */
    private ArrayList<String> populatePatternArray() {

        ArrayList<String> pattern = new ArrayList<>();

        int size = selectedPhotosPositions.size();

        for (int i = 0; i < size; i++) {
            pattern.add(photos.get(selectedPhotosPositions.get(i)).getSourceId());
        }

        return pattern;
    }

    private void recreateGrid() {
        // Clearing the choices and reshuffling with a fresh seed means the confirm entry cannot be
        // repeated just by tapping the same cells.
        selectedPhotosPositions.clear();
        Collections.shuffle(photos, new Random(System.nanoTime()));
        adapter.notifyDataSetChanged();

        // Resets every Photo's flag so no selection carries over into the next entry.
        Stream.of(photos).forEach(item -> item.setIsSelected(false));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_select_pattern;
    }
}
