/*
 * Shows the page at the privacy_url string resource in a web view inside the drawer activity,
 * forcing landscape only for the KURIO_APP flavor.
 */
package com.bridator.lockscreen.activities.others;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.utils.Constants;

public class PrivacyPolicy extends DrawerActivity
{
    @Bind(R.id.privacyTermsWebView)
    WebView privacyTermsView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        if (BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString()))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        privacyTermsView.loadUrl(getString(R.string.privacy_url));
        privacyTermsView.setBackgroundColor(Color.TRANSPARENT);
        // Draws with a software layer on a transparent background. LOAD_NO_CACHE makes the web
        // view fetch the page from the network instead of its cache.
        privacyTermsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        privacyTermsView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean withNavDrawer(){
        // Returns the locker-setup flag, so before setup finishes this screen reports no
        // navigation drawer.
        return lockerSetupCompleted();
    }

    @Override
    public int getLayout(){
        return R.layout.privacy_policy;
    }
}
