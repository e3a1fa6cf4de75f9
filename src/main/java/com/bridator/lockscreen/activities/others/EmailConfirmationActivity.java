/*
 * Runs a two-step email check before the app can go on. The first step collects an email and its
 * repeat and sends them to a backend chosen by build flavor. The server's reply carries a code,
 * which is stored and later compared with what the user types. confirmationView holds the email
 * step and validationView the code step; confirmationView being GONE marks the code step for back
 * handling and for saving state. When locker setup is already complete, a successful request
 * switches the locker off and clears the stored confirmed code. A correct code then stores it
 * again and restores the locker, and what opens next depends on setup state and flavor.
 */
package com.bridator.lockscreen.activities.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.Instagram;
import com.bridator.lockscreen.activities.dashboard.DownloadThemes;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.interfaces.EmailAPI;
import com.bridator.lockscreen.services.ProductsCountService;
import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.utils.Constants;
import com.bridator.lockscreen.utils.EmailValidator;
import com.bridator.lockscreen.utils.NetworkConnectivity;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Email confirmation interceptor.
 * This activity intercept all application flow, until user will
 * enter correct confirmation code, that will be sent by email.
 */
public class EmailConfirmationActivity extends DrawerActivity
        implements Callback<JsonElement>
{
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Stays null until a successful response; because String.equals(null) is false, no input is
     * accepted before then.
     */
    private String confirmationCode; // Got from the server, after correct data sent
    private String serverResponseMessage;
    /**
     * These are the values written to the saved bundle; neither may be 0, because getInt returns 0
     * when the key is missing.
     */
    private static final int SCREEN_GET_EMAIL_ACTIVE = 1;
    private static final int SCREEN_VALIDATE_CODE_ACTIVE = 2;
    /**
     * Captured at tap time and written to USER_EMAIL only once the server replies with a body.
     */
    String email;

    @Bind(R.id.validation_view)
    RelativeLayout validationView;

    @Bind(R.id.confirmation_view)
    RelativeLayout confirmationView;

    @Bind(R.id.popup_view)
    RelativeLayout popupView;

    @Bind(R.id.confirmation_code)
    EditText userInputConfirmationCode;

    @Bind(R.id.emailEditText)
    EditText emailEditText;

    @Bind(R.id.emailConfirmEditText)
    EditText emailConfirmEditText;

    @Bind(R.id.confirmation_button)
    Button confirmButton;

    @Bind(R.id.emailContinueButton)
    Button continueButton;

    /**
     * Executed on activity creation.
     * @param savedInstanceState previous saved state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        String confirmationCodeAccepted = readString(CONFIRMED_CONFIRMATION_CODE);
        boolean isLockerSetupCompleted = lockerSetupCompleted();
        // A null confirmed code together with finished setup means an email change is pending, so
        // the drawer is locked closed and its indicator hidden until the code is entered.
        if (confirmationCodeAccepted == null && isLockerSetupCompleted)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            Log.w("Bridator", "Confirmation code was not confirmed");
        }
    }

    @OnClick(R.id.emailContinueButton)
    void onContinueBtnTap()
    {
        // Connectivity is checked before validation, so an offline user sees only the network
        // message.
        if (!NetworkConnectivity.isConnected(this.getApplicationContext()))
        {
            Toast.makeText(this.getApplicationContext(),
                    "Please make sure your device is connected to the internet.",
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        EmailValidator emailValidator = EmailValidator.builder()
                .withEmail(emailEditText.getText().toString())
                .withConfirmation(emailConfirmEditText.getText().toString())
                .build();

        if (!emailValidator.isValid())
        {
            Toast.makeText(this.getApplicationContext(),
                    emailValidator.getErrorMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Re-enabled by onFailure, by a null body in onResponse, or by onBackPressed; a successful
        // reply leaves it disabled while the code step is shown.
        continueButton.setEnabled(false);
        email = emailEditText.getText().toString();
        // The previously saved address, which is null before any email was stored; only the
        // branded endpoint receives it.
        String oldEmail = readString(USER_EMAIL);
        crashlyticsLog(Log.INFO, TAG, "onContinueBtnTap. Email: " + email + "; Old email: " + oldEmail);

        // BASIC logs the request and response lines, not the bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // A new client and Retrofit instance are built on every tap. The Instagram flavor uses
        // API_BASE_URL and every other flavor uses clientApiBaseUrl.
        EmailAPI emailAPIService = new Retrofit.Builder()
                .client(client)
                .baseUrl(BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())
                        ? API_BASE_URL
                        : clientApiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EmailAPI.class);

        // The Instagram call sends the device keys and the typed email. The branded call sends the
        // application id, the new email and the old one.
        Call<JsonElement> call = BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())
                ? emailAPIService.sendEmailConfirmation(getUniqueKey(), getUniqueDeviceId(), emailEditText.getText().toString())
                : emailAPIService.sendBrandedEmailConfirmation(
                            getString(R.string.application_id),
                            email,
                            oldEmail
                    );
        // enqueue returns at once; the result arrives later through onResponse or onFailure on
        // Android's main thread.
        call.enqueue(this);
    }

    @OnClick(R.id.confirmation_button)
    void onConfirmButtonTap()
    {
        crashlyticsLog(Log.INFO, TAG, "onConfirmButtonTap()");

        String userInputCode = userInputConfirmationCode.getText().toString();
        // The match is exact, so a code typed with extra spaces or different letter case is
        // rejected.
        if (!userInputCode.equals(confirmationCode))
        {
            Toast.makeText(this.getApplicationContext(), "Wrong code.", Toast.LENGTH_SHORT).show();
            crashlyticsLog(Log.INFO, TAG, "onConfirmButtonTap(). Wrong code...");
            return;
        }

        // Stays disabled until onBackPressed enables it again.
        confirmButton.setEnabled(false);

        // Finished setup means this was an email change, handled here. Otherwise this is first
        // setup, and onDoneButtonTap stores the code and chooses the next screen.
        if (lockerSetupCompleted())
        {
            persistString(CONFIRMED_CONFIRMATION_CODE, confirmationCode);
            // The locker was switched off when the new code was requested: back as it was.
            if (readBoolean(LOCKER_WAS_ENABLED))
            {
                persistBoolean(LOCKER_ENABLED, true);
                // DISABLE_DEFAULT_KEYGUARD is sent when the locker is switched back on; onResponse
                // sent ENABLE_DEFAULT_KEYGUARD when it switched the locker off.
                startService(new Intent(this, ScreenLocker.class).setAction(DISABLE_DEFAULT_KEYGUARD));
            }

            Toast.makeText(this.getApplicationContext(),
                    getString(R.string.email_reset_successful),
                    Toast.LENGTH_SHORT)
                    .show();
            crashlyticsLog(Log.INFO, TAG, "onConfirmButtonTap(). Email confirmed");
            // finish drops this screen, so back from SettingsDone does not return to the code
            // entry.
            startActivity(new Intent(this, SettingsDone.class));
            finish();
        }
        else
        {
            onDoneButtonTap();
        }
    }

    @OnClick(R.id.doneButton)
    void onDoneButtonTap()
    {
        crashlyticsLog(Log.INFO, TAG, "onDoneButtonTap()");
        // Stores whatever confirmationCode holds at this point, which is null if no reply has
        // arrived yet.
        persistString(CONFIRMED_CONFIRMATION_CODE, confirmationCode);
        // After finished setup the drawer activity opens and this one finishes. In the first-setup
        // branches below, this activity is not finished and stays on the back stack.
        if (readBoolean(LOCKER_SETUP_COMPLETED))
        {
            startActivity(new Intent(this, DrawerActivity.class));
            finish();
        }
        else
        {
            if (BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString()))
            {
                startActivity(new Intent(this, Instagram.class));
            }
            else
            {
                // Every non-Instagram flavor starts ProductsCountService. KURIO_APP then opens
                // DownloadThemes, and the other flavors open MyThemes.
                startService(new Intent(getApplicationContext(), ProductsCountService.class));
                if (!BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString()))
                {
                    startActivity(new Intent(this, MyThemes.class));
                }
                else
                {
                    startActivity(new Intent(this, DownloadThemes.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // GONE means the code step is showing. Back then returns to the email step instead of
        // leaving: both buttons are enabled again and the typed code is cleared.
        if (confirmationView.getVisibility() == View.GONE)
        {
            confirmButton.setEnabled(true);
            continueButton.setEnabled(true);
            userInputConfirmationCode.getText().clear();
            confirmationView.setVisibility(View.VISIBLE);
            validationView.setVisibility(View.GONE);
            popupView.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the active step is saved, not confirmationCode.
        outState.putInt("locker.EmailConfirmation.ActiveScreen",
                (confirmationView.getVisibility() == View.GONE)
                        ? SCREEN_VALIDATE_CODE_ACTIVE
                        : SCREEN_GET_EMAIL_ACTIVE
        );
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        int screenActive = savedInstanceState.getInt("locker.EmailConfirmation.ActiveScreen");
        // The switch happens only for the code step. A saved 2 hides confirmationView and shows
        // validationView. A saved 1, or a missing key read as 0, keeps the layout's default email
        // step.
        if (screenActive != 0 && screenActive == SCREEN_VALIDATE_CODE_ACTIVE)
        {
            confirmationView.setVisibility(View.GONE);
            validationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Returns on success response from remote service.
     * @param call              server call
     * @param response          server response
     */
    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
    {
        // Retrofit gives a null body for a non-success HTTP status, so that case falls through to
        // the retry branch below.
        if (response.body() != null)
        {
            if (lockerSetupCompleted())
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

                // Only the request that starts the change, while a confirmed code is still stored, saves the earlier state.
                if (readString(CONFIRMED_CONFIRMATION_CODE) != null)
                    persistBoolean(LOCKER_WAS_ENABLED, readBoolean(LOCKER_ENABLED));
                // The locker is switched off while the new code is awaited, whatever its earlier
                // state; ENABLE_DEFAULT_KEYGUARD tells ScreenLocker to bring back the default
                // keyguard.
                persistBoolean(LOCKER_ENABLED, false);
                final Intent disableLockerService = new Intent(this, ScreenLocker.class);
                disableLockerService.setAction(ENABLE_DEFAULT_KEYGUARD);
                log("Locker was disabled");
                startService(disableLockerService);

                // With the code cleared, onCreate locks the drawer on the next start. A repeated
                // request also skips saving LOCKER_WAS_ENABLED. For example, with the locker on,
                // the first request saves true and switches it off; a second request sees a null
                // code and keeps that true.
                persistString(CONFIRMED_CONFIRMATION_CODE, null);
                log("Confirmation code after removed: " + readString(CONFIRMED_CONFIRMATION_CODE));
            }

            // The saved address is what the next request sends as oldEmail.
            persistString(USER_EMAIL, email);
            log("Email reset response: " + response.code());
            if (BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString()))
            {
                // The Instagram reply nests the code as data.code, while the branded reply has a
                // top-level confirmation_code.
                confirmationCode = response.body().getAsJsonObject().getAsJsonObject("data").getAsJsonPrimitive("code").getAsString();
            }
            else
            {
                confirmationCode = response.body().getAsJsonObject().getAsJsonPrimitive("confirmation_code").getAsString();
            }

            Toast.makeText(this.getApplicationContext(), "An email with the Validation Code has been sent", Toast.LENGTH_SHORT).show();
            // Switches to the code step; this is the visibility that onBackPressed and
            // onSaveInstanceState check.
            confirmationView.setVisibility(View.GONE);
            validationView.setVisibility(View.VISIBLE);
            crashlyticsLog(Log.INFO, TAG, "onResponse()");
        }
        else
        {
            // Re-enabled so the user can try again or enter another address.
            continueButton.setEnabled(true);
            crashlyticsLog(Log.ERROR, TAG, "onResponse(). Response body is null...");
            Toast.makeText(getApplicationContext(), "Something went wrong. Please, try again later or use another email", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns on error response.
     * @param call         server call
     * @param throwable    server response error
     */
    @Override
    public void onFailure(Call<JsonElement> call, Throwable throwable)
    {
        // Reached when the request could not complete, for example on a network error; the button
        // is enabled again so the request can be retried.
        continueButton.setEnabled(true);
        crashlyticsLog(Log.ERROR, TAG, "onFailure()");
        Toast.makeText(getApplicationContext(), "Something went wrong. Please, try again later", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null until a successful reply has set the code.
     */
    public String getConfirmationCode(){
        return confirmationCode;
    }

    @Override
    public boolean withToolBar(){
        return true;
    }

    @Override
    public int getLayout(){
        return R.layout.email_confirmation;
    }
}
