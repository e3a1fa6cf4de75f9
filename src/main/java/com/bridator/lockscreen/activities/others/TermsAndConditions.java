/*
 * Shows a legal or terms page in a web view inside the drawer activity, and lets a user who has
 * not finished setup accept it. updateWebView loads the page only when connected; otherwise it
 * disables the accept button and offers Retry. The button is enabled again when a page finishes
 * loading, and accepting stores LOCKER_TC_ACCEPTED and moves to email confirmation.
 */
package com.bridator.lockscreen.activities.others;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.utils.NetworkConnectivity;

public class TermsAndConditions extends DrawerActivity {


    private final String TAG = getClass().getSimpleName();

    @Bind(R.id.termsWebView)
    WebView termsWebView;

    @Bind(R.id.accept_tc)
    Button acceptTermsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        // Once setup is complete the page is read-only: the accept button is hidden and
        // withNavDrawer turns the drawer on.
        if (lockerSetupCompleted())
            acceptTermsBtn.setVisibility(View.GONE);

        updateWebView();
    }


    @OnClick(R.id.accept_tc)
    void onAcceptTCBtnTap() {

        persistBoolean(LOCKER_TC_ACCEPTED, true);
        startActivity(new Intent(this, EmailConfirmationActivity.class));
        finish();
    }


    @Override
    public int getLayout() {
        return R.layout.terms_and_conditions;
    }


    @Override
    public boolean withNavDrawer() {
        return lockerSetupCompleted();
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.internet_not_connected));
        builder.setCancelable(false);
        // Retry runs the connectivity check again, which brings this dialog back if the device is
        // still offline.
        builder.setPositiveButton("Retry", (dialog, which) -> {
            updateWebView();
            dialog.cancel();
        });
        builder.create().show();
    }

    private void updateWebView() {
        if (!NetworkConnectivity.isConnected(this)) {
            acceptTermsBtn.setEnabled(false);
            showAlertDialog();
        } else {
            // terms_url is loaded only after terms were accepted and a confirmation code is
            // stored; any other case loads legal_url.
            termsWebView.loadUrl(getString(readBoolean(LOCKER_TC_ACCEPTED) &&
                    readString(CONFIRMED_CONFIRMATION_CODE) != null ?
                        R.string.terms_url :
                        R.string.legal_url));
            termsWebView.setBackgroundColor(Color.TRANSPARENT);
            termsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // LOAD_NO_CACHE fetches the page from the network on each load.
            termsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            termsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // enum: HIGH, NORMAL, LOW


            termsWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Enabling the button only here keeps the user from accepting before the page
                    // has loaded.
                    acceptTermsBtn.setEnabled(true);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {


                    // Every link tap is sent to an outside app through ACTION_VIEW, and returning
                    // true keeps the web view on the current page even when no app can open the
                    // link.
                    Intent urlIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url));
                    if (urlIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(urlIntent);
                        crashlyticsLog(Log.INFO, TAG + ": ", "Open url: " + url);
                    }
                    return true;
                }
            });
        }
    }
}
