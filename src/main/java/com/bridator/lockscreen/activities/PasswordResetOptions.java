/*
 * Shows the password-reset choices as a vertical list. Two fixed ResetOption entries, each pairing
 * the small logo icon with a string resource, go to ResetOptionAdapter on a RecyclerView.
 * getLayout supplies the content layout, and the navigation drawer is offered only once locker
 * setup is complete.
 */
package com.bridator.lockscreen.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.Bind;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.adapters.ResetOptionAdapter;
import com.bridator.lockscreen.models.ResetOption;

import java.util.Arrays;
import java.util.List;

public class PasswordResetOptions extends DrawerActivity {

    @Bind(R.id.listView)
    RecyclerView listView;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        // setHasFixedSize lets RecyclerView skip re-measuring its own size when items change,
        // which suits this fixed two-item list.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        final List<ResetOption> options = Arrays.asList(
                new ResetOption(R.drawable.logo_small_icon, R.string.reset_option_2),
                new ResetOption(R.drawable.logo_small_icon, R.string.reset_option_3)
        );

        final ResetOptionAdapter adapter = new ResetOptionAdapter(this, options);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean withNavDrawer() {
        return lockerSetupCompleted();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pass_reset_options;
    }
}
