/*
 * Runs a foreground-less started service that draws a full-screen photo-grid lock screen over
 * other apps and unlocks it when the user taps photos matching the stored theme pattern. onCreate
 * registers screen and call receivers, builds the Retrofit client, loads the stored Theme, builds
 * a Guard and inflates the lock view once; onStartCommand then reacts to intent actions by calling
 * lock or swapping the theme. Grid taps feed the Guard's input list, and the Guard calls back into
 * onValidationOk, onValidationFailed or onKeypadBlocked. Repeated failures lead to one of three
 * reset methods (control questions, key combination, master password), and after two failed resets
 * to an email request. Phone-call callbacks unlock during a call and relock afterwards only if the
 * device was locked before it.
 */
package com.bridator.lockscreen.services;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;
import com.bridator.lockscreen.BuildConfig;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.BridatorLockerScreen;
import com.bridator.lockscreen.activities.SelectPattern;
import com.bridator.lockscreen.activities.core.BridatorActivity;
import com.bridator.lockscreen.adapters.GridAdapter;
import com.bridator.lockscreen.interfaces.EmailAPI;
import com.bridator.lockscreen.interfaces.GuardListener;
import com.bridator.lockscreen.interfaces.TCallStateListener;
import com.bridator.lockscreen.listeners.PhoneCallStateListener;
import com.bridator.lockscreen.locker.Guard;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.receivers.CallReceiver;
import com.bridator.lockscreen.receivers.ScreenOffReceiver;
import com.bridator.lockscreen.receivers.ScreenOnReceiver;
import com.bridator.lockscreen.receivers.SwitchAccountReceiver;
import com.bridator.lockscreen.receivers.events.DefaultKeyGuardState;
import com.bridator.lockscreen.receivers.events.DeviceLockState;
import com.bridator.lockscreen.utils.Constants;
import com.bridator.lockscreen.utils.PatternUtils;
import com.bridator.lockscreen.views.DigitalClock;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Service that owns the overlay view and every piece of lock state; all UI work is expected on the
 * Handler created in onCreate, which is the service's main thread.
 */
public class ScreenLocker extends BridatorService
        implements AdapterView.OnItemClickListener, GuardListener, View.OnClickListener, DialogInterface.OnKeyListener,
        TCallStateListener {

    private final String TAG = getClass().getSimpleName();
    private LayoutInflater layoutInflater;
    private WindowManager windowManager;
    private GridView lockGrid;
    private ScreenOnReceiver screenOnReceiver;
    private ScreenOffReceiver screenOffReceiver;
    private CallReceiver callReceiver;
    private SwitchAccountReceiver switchAccountReceiver;
    private FirebaseAnalytics firebaseTracker;
    private Tracker tracker;
    /**
     * Created in onCreate; the delayed unlock, failure reset, popups and UI resets are all posted
     * through it.
     */
    Handler handler;
    private FrameLayout lockScreen;
    private GridAdapter gridAdapter;
    /**
     * Photos shown in the grid, in the order the adapter uses; onItemClick maps a grid position to
     * a photo here, so this list and the adapter must always come from the same Theme.
     */
    private List<Photo> patternPhotos;
    private Guard guard;
    private Theme lockTheme;
    private EmailAPI bridatorApi;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private Retrofit retrofit;
    /**
     * What the lock state was when a call started ringing; onLockRequest relocks only for LOCKED
     * and then resets it to UNDEFINED.
     */
    private PhoneStatesBeforeCall beforeCallState;
    /**
     * True between a call callback and onLockRequest; while set, lock() does nothing.
     */
    private boolean isActiveCall;
    /**
     * Counts wrong reset answers or master passwords; the second failure in a row opens the final
     * email-reset popup and resets this to zero.
     */
    private int resetMethodAttempts;
    private KeyguardManager km;
    /**
     * Obtained from the KeyguardManager in onCreate; onStartCommand only checks it is non-null
     * before logging keyguard actions.
     */
    private KeyguardManager.KeyguardLock kl;
    /**
     * Counts taps on the logo button in key-combination reset; lock() and showResetPasswordDialog
     * reset it to zero.
     */
    private int keyCombinationAttempts;
    /**
     * Set while the "forgot" popup or a reset method is in progress so that lock() leaves the
     * reset screen in place; cleared only by unlock.
     */
    private boolean keepResetMethod;
    /**
     * Set once two resets have failed; it switches the yes/no popup buttons to the email-request
     * behaviour and stops lock() from resetting the UI.
     */
    private boolean isLastResetMethod;

    /**
     * Before-call lock state; UNDEFINED means no ringing call has been recorded since the last
     * relock decision.
     */
    public enum PhoneStatesBeforeCall {
        UNDEFINED, LOCKED, UNLOCKED
    }

    /**
     * Starts with an empty photo list and an UNDEFINED call state so that both are non-null before
     * onCreate runs.
     */
    public ScreenLocker() {
        this.patternPhotos = new ArrayList<>();
        this.beforeCallState = PhoneStatesBeforeCall.UNDEFINED;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Bridator","Service onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase analytics is created only when the resource flag is set; later Firebase calls
        // all check firebaseTracker for null.
        if (getResources().getBoolean(R.bool.firebase_impl)) {
            this.firebaseTracker = FirebaseAnalytics.getInstance(this);
        }

        tracker = ((BridatorLockerScreen) getApplication()).getDefaultTracker();


        crashlyticsLog(Log.INFO, TAG, "OnCreate");
        // When the locker is not active nothing else is set up: lockScreen, guard and the
        // receivers stay null, which is why onStartCommand checks lockScreen before touching the
        // view.
        if (!lockerIsActive()) {
            return;
        }
        km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        kl = km.newKeyguardLock(KEYGUARD_SERVICE);

        screenOnReceiver = new ScreenOnReceiver();
        screenOffReceiver = new ScreenOffReceiver();
        callReceiver = new CallReceiver();

        IntentFilter intentFilter;

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Each receiver gets priority 998 so it is ordered ahead of lower-priority receivers for
        // the same broadcast.
        intentFilter.setPriority(998);
        registerReceiver(screenOnReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.setPriority(998);
        registerReceiver(screenOffReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(Intent.ACTION_CALL);
        intentFilter.setPriority(998);
        // Outgoing-call broadcasts go to CallReceiver; incoming call state is tracked separately
        // through the PhoneStateListener registered below.
        registerReceiver(callReceiver, intentFilter);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies through OkHttp, and the Stetho
        // interceptor also exposes the traffic to a debugging bridge.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                                                  .addInterceptor(logging)
                                                  .addInterceptor(new StethoInterceptor())
                                                  .build();

        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl((BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString()) ? BridatorActivity.API_BASE_URL : getString(R.string.client_api_base_url)))
                .addConverterFactory(GsonConverterFactory.create()).build();

        bridatorApi = retrofit.create(EmailAPI.class);


        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        handler = new Handler();
        // The active theme is looked up by the id stored under THEME_ID; a missing row leads to
        // stopSelf below instead of a lock screen.
        lockTheme = Theme.findById(Theme.class, readLong(BridatorActivity.THEME_ID));
        if (lockTheme != null) {
            // Shuffles the theme before its photo list is read below, so the grid order comes from
            // the shuffled theme.
            lockTheme.shuffle();
            // from this position we can assume that the bridator locker is active ... let's configure everything
            crashlyticsLog(Log.INFO, TAG, "OnCreate. Lock Theme: " + lockTheme.getProductId());
            // The Guard starts with an empty, mutable input list that onItemClick edits directly,
            // and with the pattern of the loaded theme that validation compares against.
            guard = Guard.builder()
                    .withListener(ScreenLocker.this)
                    .withInput(new ArrayList<String>())
                    .withPattern(lockTheme.getPattern())
                    .build();
            phoneStateListener = new PhoneCallStateListener(this);
            // Call-state changes reach this service through PhoneCallStateListener, which calls
            // the TCallStateListener methods further down.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Inflated once with no parent; lock() attaches it to the WindowManager and unlock()
            // removes it, so the same view and its state are reused on every lock.
            lockScreen = (FrameLayout) layoutInflater.inflate(R.layout.screen_locker, null);
            if (BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                lockScreen.setBackgroundResource(R.drawable.ls_bg);
            } else {
                customizeBrandedTheme();
            }
            lockGrid = (GridView) lockScreen.findViewById(R.id.locker_grid);
            if (lockGrid.getSelector() != null) {
                // Setting the selector alpha to 0 hides the grid's built-in press highlight;
                // selection is shown by cell borders in onItemClick instead.
                lockGrid.getSelector().setAlpha(0);
            }

            ((TextView) lockScreen.findViewById(R.id.date)).setText(today());

            patternPhotos = lockTheme.getPhotos();
            gridAdapter = new GridAdapter(getApplication(), patternPhotos,false, lockTheme, false, getDeviceResolution());
            lockGrid.setAdapter(gridAdapter);
            lockGrid.setOnItemClickListener(this);
            // Starts the grid with no cell marked, before any input is collected.
            gridAdapter.resetLock();
            switchAccountReceiver = new SwitchAccountReceiver();
            IntentFilter filter = new IntentFilter();
            // ACTION_USER_FOREGROUND exists only from API 17, so on older versions
            // switchAccountReceiver is created but never registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                filter.addAction(Intent.ACTION_USER_FOREGROUND);
                registerReceiver(switchAccountReceiver, filter);
            }
        } else {
            crashlyticsLog(Log.ERROR, TAG, "Keypad not found. ID: " + readLong(BridatorActivity.THEME_ID));
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        // A view with a window token is attached; removing an unattached view would throw, hence
        // the check.
        if (lockScreen != null && lockScreen.getWindowToken() != null) {
            windowManager.removeView(lockScreen);
            Log.i("Bridator","Removed lock screen view.");
        }
        try {
            // The unregister calls run in sequence inside one try, so an exception from any of
            // them ends the sequence at that point and is only logged.
            crashlyticsLog(Log.INFO, TAG, "OnDestroy. Unregister Receivers...");
            unregisterReceiver(screenOffReceiver);
            unregisterReceiver(screenOnReceiver);
            unregisterReceiver(callReceiver);
            unregisterReceiver(switchAccountReceiver);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {
            crashlyticsLog(Log.ERROR, TAG, "OnDestroy. Unable to unregister receiver");
            Log.w("Bridator", "Unable to unregister receiver");
        }
        Log.i("Bridator","Destroy service...");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        crashlyticsLog(Log.INFO, TAG, "OnStartCommand...");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Every action comparison below is guarded by this flag, since a sticky restart delivers a
        // null intent and an intent may carry no action.
        boolean checkIntent = intent != null && intent.getAction() != null;
        // lockScreen is null when onCreate ran while the locker was inactive.
        if (checkIntent && intent.getAction().equals("ACCOUNT_CHANGED") && lockScreen != null) {
            ((TextView) lockScreen.findViewById(R.id.date)).setText(today());
            // Account change and date update both refresh the date label and relock; only
            // UPDATE_DATE passes true, so only it logs the Firebase wake-up event.
            if (lockerIsEnabled()) {
                lock(false);
            }
            crashlyticsLog(Log.INFO, TAG, "OnStartCommand. ACCOUNT_CHANGED");
        }
        if (checkIntent && intent.getAction().equals("UPDATE_DATE") && lockScreen != null) {
            ((TextView) lockScreen.findViewById(R.id.date)).setText(today());
            if (lockerIsEnabled()) {
                lock(true);
            }
            crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Update Date");
        }
        if (checkIntent && intent.getAction().equals("DENY_DB_ASO")) {
            // Marks the phone as unlocked before the call so that onLockRequest will not relock
            // when the call ends.
            beforeCallState = PhoneStatesBeforeCall.UNLOCKED;
            crashlyticsLog(Log.INFO, TAG, "OnStartCommand. DENY_DB_ASO");
        }
        if (lockerIsEnabled() && lockerIsActive()) {
            // FORCE_RESTART_SERVICE locks only while the screen is off, so a restart with the
            // screen on leaves the device usable.
            if (checkIntent && intent.getAction().equals(BridatorActivity.FORCE_RESTART_SERVICE) && !powerManager.isScreenOn()) {
                Log.i("Bridator","onStartCommand. Force Second Start...");
                crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Force Second Start...");
                lock(false);
            }
        }

        // A start intent with no action is the plain "lock now" request; the else branches below
        // run only when this does not apply.
        if (lockerIsEnabled() && lockerIsActive() && intent != null && intent.getAction() == null) {
            Log.i("Bridator","onStartCommand. Locking..");
            crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Locking...");
            lock(false);
        } else if (checkIntent && intent.getAction().equals(BridatorActivity.LOCKER_THEME_CHANGED) && lockScreen != null) {
                // Theme change rebuilds the adapter and photo list from the newly stored theme and
                // gives the Guard its new pattern so grid positions and validation match again.
                lockTheme = Theme.findById(Theme.class, readLong(BridatorActivity.THEME_ID));
                guard.setPattern(lockTheme.getPattern());
                patternPhotos = lockTheme.getPhotos();
                gridAdapter = new GridAdapter(getApplication(), patternPhotos,false, lockTheme, false, getDeviceResolution());
                lockGrid.setAdapter(gridAdapter);
                lockGrid.setOnItemClickListener(this);
                gridAdapter.resetLock();
                lockGrid.invalidate();
                // Both invalidate calls force the grid to redraw its cells with the new adapter's
                // images.
                lockGrid.invalidateViews();
                crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Locker Theme Changed...");
            if (!BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                customizeBrandedTheme();
            }
        } else {
            // The enable and disable keyguard actions are recognised here but only logged.
            boolean intentCheck = intent != null &&
                           intent.getAction() != null &&
                           (intent.getAction().equals(BridatorActivity.ENABLE_DEFAULT_KEYGUARD) ||
                            intent.getAction().equals(BridatorActivity.DISABLE_DEFAULT_KEYGUARD));
            if (kl != null && intentCheck) {
                if (intent.getAction().equals(BridatorActivity.ENABLE_DEFAULT_KEYGUARD)) {
                    crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Enable default keyguard");
                    Log.i("app", "intent.getAction().equals(BridatorActivity.ENABLE_DEFAULT_KEYGUARD");
                } else if (intent.getAction().equals(BridatorActivity.DISABLE_DEFAULT_KEYGUARD)){
                    crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Disable default keyguard");
                    Log.i("app", "intent.getAction().equals(BridatorActivity.DISABLE_DEFAULT_KEYGUARD");
                }
            }
            Log.i("Bridator", "Did not added view because locker is disabled or deactivated or no action has been provided...");
        }

        if (lockerIsEnabled() && lockerIsActive()) {
            if (checkIntent && intent.getAction().equals(BridatorActivity.RESTART_SERVICE) && !powerManager.isScreenOn()) {
                Log.i("Bridator","onStartCommand. Second Start...");
                crashlyticsLog(Log.INFO, TAG, "OnStartCommand. Second service restart...");
                lock(false);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // arrives with a null intent, which the checks above ignore.
        return START_STICKY;
    }

    @Subscribe
    public void onEvent(DefaultKeyGuardState defaultKeyGuardState) {
        // The DefaultKeyGuardState event is only logged here.
        Log.i("Bridator", "Got event." + defaultKeyGuardState.toString());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoundedImageView cellImageView = (RoundedImageView) view.findViewById(R.id.cell_imageView);
        // A tap toggles the photo: an unselected source id is added to the Guard input and its
        // cell gets a border, a selected one is removed and its border cleared.
        if (!guard.getInput().contains(patternPhotos.get(position).getSourceId())) {
            if (BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                cellImageView.setBorderColor(getResources().getColor(R.color.colorPrimary));
            } else {
                // Border colour for non-INSTAGRAM flavours comes from the theme's surround colour,
                // else its text colour, else the color_surround_image string; each must parse as a
                // colour string.
                if (lockTheme.getSurroundColor() != null && !lockTheme.getSurroundColor().isEmpty()) {
                    cellImageView.setBorderColor(Color.parseColor(lockTheme.getSurroundColor()));
                } else {
                    cellImageView.setBorderColor(Color.parseColor(lockTheme.getTextColor() != null ? lockTheme.getTextColor() :
                            getString(R.string.color_surround_image)));
                }
            }
            guard.getInput().add(patternPhotos.get(position).getSourceId());

        } else {
            cellImageView.setBorderColor(Color.TRANSPARENT);
            // Removes by index so that only the first matching source id is taken out of the list.
            guard.getInput().remove(guard.getInput().indexOf(patternPhotos.get(position).getSourceId()));
        }
        // Called after both adding and removing, so the Guard sees every change to its input list.
        guard.notifyElementAdded();
    }

    @Override
    public void onValidationReady() {
        // Validates the collected input against the current theme's pattern; the Guard answers
        // through onValidationOk or onValidationFailed.
        guard.validate(lockTheme.getPattern());
    }

    @Override
    public void onValidationOk() {
        // Runs 500 ms later on the main handler: the overlay is removed first and then the input
        // list is emptied for the next lock.
        handler.postDelayed(() -> {
            unlock(true);
            guard.getInput().clear();
        }, 500);
    }

    @Override
    public void onValidationFailed() {
        // After 500 ms the input and grid borders are cleared; if the Guard says this was the last
        // try, the configured reset method is shown.
        handler.postDelayed(() -> {
            guard.getInput().clear();
            gridAdapter.resetLock();
            if (guard.isLastTry()) {
                onResetOptionShowRequest();
            }
        }, 500);
    }

    @Override
    public void onKeypadBlocked() {
        guard.getInput().clear();
        gridAdapter.resetLock();

        // Posted so that the popup is set up on the main handler after the input and grid have
        // been cleared.
        handler.post(this::showResetPasswordDialog);

        // Resets the Guard's counter directly so that a fresh set of tries starts once the popup
        // is handled.
        guard.unlockAttempts = 0;
    }

    @Override
    public void onClick(View v) {
        // Buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.sButton :
            case R.id.fButton :
            case R.id.tButton :
               // All three question buttons go through the same check; the ViewFlipper's displayed
               // child, not the button, decides which question is checked.
               tryUnlockViaControlQuestion(((ViewFlipper) lockScreen.findViewById(R.id.viewflipper)).getDisplayedChild());
                break;
            case R.id.logo_button_for_tapping :
                // Each tap on the logo counts towards the key combination.
                tryUnlockViaKeyCombination();
                break;
            case R.id.noButton :
                ((EditText) lockScreen.findViewById(R.id.fq)).getText().clear();
                ((EditText) lockScreen.findViewById(R.id.sq)).getText().clear();
                ((EditText) lockScreen.findViewById(R.id.tq)).getText().clear();
                // Answering no on the first popup gives the grid one more try by marking it as the
                // Guard's last try; a failure there leads straight to the reset method. On the
                // final popup no just hides it.
                if (!isLastResetMethod) {
                    guard.setLastTry(true);
                    lockScreen.findViewById(R.id.locker_grid).setEnabled(true);
                    lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
                } else {
                    lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
                }
                break;
            case R.id.submit_master_pass_btn :
                tryUnlockViaMasterPassword();
                break;
            case R.id.yesButton :
                // On the first popup yes opens the stored reset method; on the final popup it
                // sends the reset email, disabling the button for 5000 ms so one tap sends one
                // request.
                if (!isLastResetMethod) {
                    lockScreen.findViewById(R.id.locker_grid).setEnabled(true);
                    onResetOptionShowRequest();
                } else {
                    Button yesButton = (Button) v;
                    yesButton.setEnabled(false);
                    handler.postDelayed(() -> yesButton.setEnabled(true), 5000);
                    sendFinalResetEmail();
                    Log.i("Bridator", "Sending request to send an email with reset method solution");
                }
                break;
        }
    }

    /**
     * Sends the reset-help request through the Retrofit API and hides the popup at once, without
     * waiting for the reply.
     */
    private void sendFinalResetEmail() {
        Call<JsonElement> call;

        // INSTAGRAM sends the device key, device id, stored email and reset method; other flavours
        // send only the application id and stored email.
        if (BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
            call = bridatorApi.sendResetSolution(getUniqueKey(), getUniqueDeviceId(), readString(BridatorActivity.USER_EMAIL),
                    readString(BridatorActivity.RESET_METHOD));
        } else {
            call = bridatorApi.sendResetSolutionBranded(getString(R.string.application_id),
                    readString(BridatorActivity.USER_EMAIL));
        }

        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call,
                                   Response<JsonElement> response) {

                // Only HTTP 200 counts as success; any other code or a transport failure shows the
                // same retry message.
                if (response.code() == 200) {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Email sent. Please check it from a different device.", Toast.LENGTH_SHORT).show());
                } else {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

                handler.post(() -> Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show());

            }
        });
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
    }

    /**
     * The first failure only increments the counter; the second (counter already 1) marks the
     * final reset method, shows the email popup and restarts counting at zero.
     */
    public void countResetAttempts() {
        if (resetMethodAttempts == 1) {
            isLastResetMethod = true;
            showFinalResetDialog();
            resetMethodAttempts = 0;
        } else {
            resetMethodAttempts++;
        }
    }

    /**
     * Disables the grid and reuses the shared popup with the email question; yes and no then
     * follow the isLastResetMethod branch in onClick.
     */
    private void showFinalResetDialog() {
        lockScreen.findViewById(R.id.locker_grid).setEnabled(false);
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.VISIBLE);
        TextView popupText = (TextView) lockScreen.findViewById(R.id.lsLabelPopupTextView);
        popupText.setText("Do you want us to send an email in order to help you?");
    }

    /**
     * Opens the "forgot" popup with all reset views hidden, wires yes and no to this service, and
     * sets keepResetMethod so a relock will not tear down the popup.
     */
    private void showResetPasswordDialog() {
        crashlyticsLog(Log.INFO, TAG, "Show Reset Password Dialog");
        lockScreen.findViewById(R.id.locker_grid).setEnabled(false);
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.VISIBLE);
        TextView popupText = (TextView) lockScreen.findViewById(R.id.lsLabelPopupTextView);
        popupText.setText(getResources().getString(R.string.forgot_label));
        lockScreen.findViewById(R.id.control_question_reset_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.master_password_reset_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.key_combination_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.noButton).setOnClickListener(this);
        lockScreen.findViewById(R.id.yesButton).setOnClickListener(this);
        keepResetMethod = true;
        keyCombinationAttempts = 0;
    }

    /**
     * KURIO_APP also hides the screen logo here; resetLockScreenUi shows it again.
     */
    private void showKeyCombinationOption() {
        crashlyticsLog(Log.INFO, TAG, "Show Key Combination option");

        if (BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString())) {
            lockScreen.findViewById(R.id.screen_lock_logo).setVisibility(View.GONE);
        }

        // The grid and popup are hidden and the key-combination view is shown, with taps on the
        // logo counted by tryUnlockViaKeyCombination.
        lockScreen.findViewById(R.id.locker_grid).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.key_combination_view).setVisibility(View.VISIBLE);
        lockScreen.findViewById(R.id.logo_button_for_tapping).setOnClickListener(this);
    }

    /**
     * Shows the three control questions with their fields cleared; the ViewFlipper position is not
     * reset here, only after a full correct run.
     */
    private void showControlQuestionsOption() {
        crashlyticsLog(Log.INFO, TAG, "Show Control Questions option");

        if (BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString())) {
            lockScreen.findViewById(R.id.screen_lock_logo).setVisibility(View.GONE);
        }

        lockScreen.findViewById(R.id.locker_grid).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.control_question_reset_view).setVisibility(View.VISIBLE);
        ((EditText) lockScreen.findViewById(R.id.fq)).getText().clear();
        ((EditText) lockScreen.findViewById(R.id.sq)).getText().clear();
        ((EditText) lockScreen.findViewById(R.id.tq)).getText().clear();
        lockScreen.findViewById(R.id.fButton).setOnClickListener(this);
        lockScreen.findViewById(R.id.sButton).setOnClickListener(this);
        lockScreen.findViewById(R.id.tButton).setOnClickListener(this);
    }

    /**
     * Shows the master-password field empty and routes its submit button to
     * tryUnlockViaMasterPassword.
     */
    private void showMasterPasswordResetOption() {
        crashlyticsLog(Log.INFO, TAG, "Show Master Password Reset Option option");
        lockScreen.findViewById(R.id.locker_grid).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
        lockScreen.findViewById(R.id.master_password_reset_view).setVisibility(View.VISIBLE);
        ((EditText) lockScreen.findViewById(R.id.master_password_edit_text)).getText().clear();
        lockScreen.findViewById(R.id.submit_master_pass_btn).setOnClickListener(this);
    }


    /**
     * Removes the overlay, logs analytics, and clears every lock and reset flag so the next lock
     * starts from the normal grid.
     */
    public void unlock(Boolean trackFirebase) {
        crashlyticsLog(Log.INFO, TAG, "Unlock");
        Log.i("Bridator", "Before call state = " + beforeCallState);
        try {
            // Removal throws if the view is not attached, for example when unlock runs for a call
            // while already unlocked, so the error is only logged.
            windowManager.removeView(lockScreen);
            crashlyticsLog(Log.INFO, TAG, "Unlock. Remove lockscreen");
        } catch (Exception ex) {
            Log.i("Bridator", "Error" + ex.getMessage());
            crashlyticsLog(Log.ERROR, TAG, "Unlock. Failed to remove lockscreen");
        }
        try {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Lock screen events")
                    .setAction("unlock")
                    .build());
            Log.i("tracker ===", "unlock");
            // The theme-specific event and the Firebase event are sent only for non-INSTAGRAM
            // flavours, and Firebase only when trackFirebase is true.
            if (!BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Lock screen events")
                        .setAction(lockTheme.getTitle() + " theme screen unlock")
                        .build());
                Log.i("tracker ===", lockTheme.getTitle() + " theme screen unlock");
                if (getResources().getBoolean(R.bool.firebase_impl) && firebaseTracker != null && trackFirebase) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lockTheme.getProductId());
                    bundle.putString(FirebaseAnalytics.Param.GROUP_ID, "Lock screen events");
                    firebaseTracker.logEvent("Unlock", bundle);
                    Log.i("firebase_tracker ===", lockTheme.getTitle() + " Unlock");
                }
            }
        } catch (Exception ex) {
            Log.i("Bridator", "Error" + ex.getMessage());
        }
        // Marking the Guard inactive is what onUnlockRequest(int) later reads to record the
        // before-call state as UNLOCKED.
        guard.setActive(false);
        guard.setLastTry(false);
        isLastResetMethod = false;
        resetMethodAttempts = 0;
        guard.unlockAttempts = 0;
        lockScreen.findViewById(R.id.locker_grid).setEnabled(true);
        // Posts the unlocked state on the default EventBus for other subscribers.
        EventBus.getDefault().post(new DeviceLockState(false));
        keepResetMethod = false;
    }

    /**
     * On API 23 and above it acquires a proximity screen-off wake lock with a 500 ms timeout, so
     * it releases itself.
     */
    private void turnOffScreenOnLock() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
            wakeLock.acquire(500);
        }
    }



    /**
     * Without the overlay permission on API 23 and above the view cannot be added, so the user
     * gets a toast and nothing is locked.
     */
    public void lock(Boolean trackFirebase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ScreenLocker.this)){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_name) + "   does not have permissions to lock device", Toast.LENGTH_LONG).show();
                crashlyticsLog(Log.INFO, TAG, "App does not have permissions to lock device");
                return;
            }
        }
        crashlyticsLog(Log.INFO, TAG, "Lock...");
        // Skipped during a call, when the locker is disabled, or while a reset flow is showing, so
        // that relocking does not clear the reset screen.
        if (!isActiveCall && lockerIsEnabled() && !keepResetMethod) {
            if (gridAdapter != null) {
                gridAdapter.resetLock();
            }
            keyCombinationAttempts = 0;
            guard.getInput().clear();
            turnOffScreenOnLock();
            // A view with no parent is added with full-screen params; an attached one only gets
            // its layout updated, since adding it twice would throw.
            if (lockScreen.getParent() == null) {
                windowManager.addView(lockScreen, params());
                Log.i("Bridator","Added lock screen...");
                crashlyticsLog(Log.INFO, TAG, "LockScreen Added");
            } else {
                windowManager.updateViewLayout(lockScreen, params());
                Log.i("Bridator","lockScreen.isAttachedToWindow(). Updated...");
                crashlyticsLog(Log.INFO, TAG, "LockScreen Updated");
            }
            // After two failed resets the UI is left as it is so the final email popup stays
            // visible.
            if (!isLastResetMethod) {
                resetLockScreenUi();
            }
            // Marks the Guard active and broadcasts the locked state on the EventBus.
            guard.setActive(true);
            EventBus.getDefault().post(new DeviceLockState(true));
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Lock screen events")
                    .setAction("wake up")
                    .build());
            Log.i("tracker ===", "wake up");
            crashlyticsLog(Log.INFO, TAG, "LockScreen Wake Up");
            if (!BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Lock screen events")
                        .setAction(lockTheme.getTitle() + " theme screen wake up")
                        .build());
                Log.i("tracker ===", lockTheme.getTitle() + " theme screen wake up");
                if (getResources().getBoolean(R.bool.firebase_impl) && firebaseTracker != null && trackFirebase) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lockTheme.getProductId());
                    bundle.putString(FirebaseAnalytics.Param.GROUP_ID, "Lock screen events");
                    firebaseTracker.logEvent("Wake_Up", bundle);
                    Log.i("firebase_tracker ===", lockTheme.getTitle() + " Wake_Up");
                }
            }
        }
    }

    /**
     * Counts logo taps: taps one to five raise the counter to 5 and the sixth tap unlocks and
     * opens SelectPattern, then restarts at zero.
     */
    private void tryUnlockViaKeyCombination() {
        if (keyCombinationAttempts == 5) {
            unlock(false);
            onChangeKeypadActivityOpenRequest();
            keyCombinationAttempts = 0;
        } else {
            keyCombinationAttempts++;
        }
    }

    private void tryUnlockViaMasterPassword() {
        String masterPass = ((EditText) lockScreen.findViewById(R.id.master_password_edit_text)).getText().toString();
        // An empty entry is refused; otherwise the salt plus entry is passed to PatternUtils.md5
        // and compared with the stored MASTER_PASSWORD value.
        if (!masterPass.isEmpty() && PatternUtils.md5(PatternUtils.salt + masterPass).equals(readString(BridatorActivity.MASTER_PASSWORD))) {
            unlock(false);
            onChangeKeypadActivityOpenRequest();
        } else {
            handler.post(() -> Toast.makeText(getApplicationContext(), "Wrong master password.", Toast.LENGTH_SHORT).show());
            // A wrong password counts as a reset failure, so two in a row lead to the email popup.
            countResetAttempts();
        }
    }

    private void onChangeKeypadActivityOpenRequest() {
        Intent i = new Intent(ScreenLocker.this, SelectPattern.class);
        // NEW_TASK is needed because the activity is started from a service, which has no task of
        // its own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Method that implements logic for reset method.
     * If the answer to the displayed question is correct it displays the next question;
     * after the last question is answered correctly the device is unlocked and
     * the pattern selection activity is opened.
     *
     * @param questionIndex index of the displayed question
     */
    private void tryUnlockViaControlQuestion(final int questionIndex) {
        // Builds the salted answer and picks the stored key for the displayed question: index 0
        // uses fq and CONTROL_QUESTIONS_1, 1 uses sq and question 2, 2 uses tq and question 3; any
        // other index does nothing.
        String saltedAnswer = "";

        ((ViewFlipper) lockScreen.findViewById(R.id.viewflipper)).setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        ((ViewFlipper) lockScreen.findViewById(R.id.viewflipper)).setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        switch (questionIndex) {
            case 0:
                saltedAnswer = PatternUtils.salt + ((EditText) lockScreen.findViewById(R.id.fq)).getText();
                checkControlQuestion(((EditText) lockScreen.findViewById(R.id.fq)).getText().toString(), saltedAnswer, questionIndex,
                        BridatorActivity.CONTROL_QUESTIONS_1);
                break;
            case 1:
                saltedAnswer = PatternUtils.salt + ((EditText) lockScreen.findViewById(R.id.sq)).getText();
                checkControlQuestion(((EditText) lockScreen.findViewById(R.id.sq)).getText().toString(), saltedAnswer, questionIndex,
                        BridatorActivity.CONTROL_QUESTIONS_2);
                break;
            case 2:
                saltedAnswer = PatternUtils.salt + ((EditText) lockScreen.findViewById(R.id.tq)).getText();
                checkControlQuestion(((EditText) lockScreen.findViewById(R.id.tq)).getText().toString(), saltedAnswer, questionIndex,
                        BridatorActivity.CONTROL_QUESTIONS_3);
                break;
        }

    }

    /**
     * Method that is called to check if the input is correct.
     * Based on the answer it shows the next question accompanied by an animation,
     * or, after the last question, unlocks and opens the pattern selection activity.
     *
     * @param answer                 the input
     * @param saltedAnswer  the input which is salted
     * @param questionIndex index of the question being answered
     * @param keyString              the key string of the control question
     */
    public void checkControlQuestion( String answer, String saltedAnswer, int questionIndex, String keyString) {
        ((EditText) lockScreen.findViewById(R.id.fq)).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ((EditText) lockScreen.findViewById(R.id.sq)).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ((EditText) lockScreen.findViewById(R.id.tq)).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // An empty answer only shows a toast and does not count as a failed attempt.
        if (answer.isEmpty()) {
            Toast.makeText(getApplicationContext(), "The answer cannot be empty. Please try again.", Toast.LENGTH_SHORT).show();
        } else if (PatternUtils.md5(saltedAnswer).equals(readString(keyString)) && questionIndex != 2) {
            ((ViewFlipper) lockScreen.findViewById(R.id.viewflipper)).showNext();
            // A correct answer to question 0 or 1 advances the flipper and clears the reset
            // failure count.
            resetMethodAttempts = 0;
        } else if (PatternUtils.md5(saltedAnswer).equals(readString(keyString)) && questionIndex == 2) {
            ((ViewFlipper) lockScreen.findViewById(R.id.viewflipper)).setDisplayedChild(0);
            // After the third correct answer the flipper is returned to the first question for
            // next time, then the device unlocks and SelectPattern opens.
            unlock(false);
            onChangeKeypadActivityOpenRequest();
        } else {
            Toast.makeText(getApplicationContext(), "You have entered the wrong answer, please try again.", Toast.LENGTH_SHORT).show();
            // A wrong answer counts as a reset failure; the flipper stays on the same question.
            countResetAttempts();
            ((EditText) lockScreen.findViewById(R.id.fq)).clearComposingText();
            ((EditText) lockScreen.findViewById(R.id.sq)).clearComposingText();
            ((EditText) lockScreen.findViewById(R.id.tq)).clearComposingText();
        }
    }

    /**
     * Full-screen overlay params: TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE before, dimming
     * and fullscreen flags, and keyguard dismissal.
     */
    public WindowManager.LayoutParams params() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                                                 WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                4096);
        // Portrait for every flavour except KURIO_APP, which is forced to landscape.
        params.screenOrientation =  !BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString()) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return params;
    }

    public String today() {
        Date dateToday = Calendar.getInstance().getTime();
        // Abbreviated weekday, abbreviated month and two-digit day, formatted in the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE, MMM dd",
                Locale.getDefault());
        return dateFormat.format(dateToday);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Catch back button
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Posted to the handler; restores the normal grid and hides every reset view and the popup,
     * re-enabling the grid that reset dialogs disable.
     */
    public void resetLockScreenUi() {
        handler.post(() -> {
            if (BuildConfig.FLAVOR.equals(Constants.Flavour.KURIO_APP.toString())) {
                lockScreen.findViewById(R.id.screen_lock_logo).setVisibility(View.VISIBLE);
            }
            lockScreen.findViewById(R.id.locker_grid).setVisibility(View.VISIBLE);
            lockScreen.findViewById(R.id.locker_grid).setEnabled(true);
            lockScreen.findViewById(R.id.key_combination_view).setVisibility(View.GONE);
            lockScreen.findViewById(R.id.control_question_reset_view).setVisibility(View.GONE);
            lockScreen.findViewById(R.id.master_password_reset_view).setVisibility(View.GONE);
            lockScreen.findViewById(R.id.popup_view).setVisibility(View.GONE);
        });

    }

    public void onResetOptionShowRequest() {
        // Chooses the reset screen from the stored RESET_METHOD; a value that matches no case
        // leaves the current screen unchanged.
        switch (readString(BridatorActivity.RESET_METHOD)) {
            case BridatorActivity.CONTROL_QUESTIONS :
                showControlQuestionsOption();
                break;
            case BridatorActivity.KEY_COMBINATION :
                showKeyCombinationOption();
                break;
            case BridatorActivity.MASTER_PASSWORD :
                showMasterPasswordResetOption();
                break;
        }
    }


    @Override
    public void onUnlockRequest() {
        // This variant records no before-call state, so whatever beforeCallState already holds
        // decides whether the call's end relocks.
        isActiveCall = true;
        unlock(false);
    }

    @Override
    public void onUnlockRequest(int callState) {
        // Only a ringing call records whether the Guard was active; an active Guard means the
        // overlay was showing, so the phone counts as LOCKED.
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            beforeCallState = guard.isActive() ? PhoneStatesBeforeCall.LOCKED : PhoneStatesBeforeCall.UNLOCKED;
        }
        isActiveCall = true;
        unlock(false);
    }

    @Override
    public void onLockRequest() {
        // Clearing isActiveCall first is required, since lock() does nothing while it is set.
        isActiveCall = false;
        if (beforeCallState == PhoneStatesBeforeCall.LOCKED) {
            lock(true);
        } else {
            Log.i("Bridator","I won't lock the phone because it was not locked before the call");
        }
        // The state belongs to this call only; the next one records its own.
        beforeCallState = PhoneStatesBeforeCall.UNDEFINED;
    }

    private void addBrandedImages(int sourceImage) {
        String filePath = "branded_images/" + getDeviceResolution() + "/" + lockTheme.getProductId()
                + "/" + ((R.id.bgImageView == sourceImage) ? lockTheme.getBackground() : lockTheme.getLogoUrl());

        try {
            // try to load the dpi specific image
            InputStream iStr = getAssets().open(filePath);
            // The stream is closed only after a successful decode; an IOException skips the close
            // and falls back to the xxhdpi folder.
            Drawable drawable = Drawable.createFromStream(iStr, null);
            ((ImageView) lockScreen.findViewById(sourceImage)).setImageDrawable(drawable);
            iStr.close();
        } catch (IOException ex1) {
            // The fallback uses the same product folder under xxhdpi; if that also fails the view
            // keeps its current image and both stack traces are printed.
            filePath = "branded_images/xxhdpi/" + lockTheme.getProductId()
                    + "/" + ((R.id.bgImageView == sourceImage) ? lockTheme.getBackground() : lockTheme.getLogoUrl());

            // load the fallback image
            try {
                InputStream iStr = getAssets().open(filePath);
                Drawable drawable = Drawable.createFromStream(iStr, null);
                ((ImageView) lockScreen.findViewById(sourceImage)).setImageDrawable(drawable);
                iStr.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            ex1.printStackTrace();
        }
    }

    private void customizeBrandedTheme() {

        // Branding applies only when the theme has both a non-empty background and a non-empty
        // logo; otherwise the layout's defaults stay.
        if (lockTheme.getBackground() != null && lockTheme.getLogoUrl() != null && !lockTheme.getBackground().isEmpty() && !lockTheme.getLogoUrl().isEmpty()) { // is branded theme

            // Purchased themes load the background and logo through Picasso from the stored
            // values; other themes read them from bundled assets.
            boolean purchasedTheme = lockTheme.getType() == Theme.PURCHASED_THEME;

            if (purchasedTheme) {
                Picasso.with(this).load(lockTheme.getBackground()).into((ImageView) lockScreen.findViewById(R.id.bgImageView));
                Picasso.with(this).load(lockTheme.getLogoUrl()).into((ImageView)lockScreen.findViewById(R.id.logoImageView));
            } else {
                // add the branded images
                addBrandedImages(R.id.bgImageView);
                addBrandedImages(R.id.logoImageView);
            }

            final TextView copyrightLabel = (TextView) lockScreen.findViewById(R.id.textVied433);
            final TextView appNameLabel = (TextView) lockScreen.findViewById(R.id.textVied4);

            // A non-empty theme text colour is applied to the date, clock, labels and, outside
            // INSTAGRAM, the logo button; otherwise the color_surround_image string colour is
            // used.
            if ( (lockTheme.getTextColor() != null && !lockTheme.getTextColor().isEmpty()) ) {
                ((TextView)lockScreen.findViewById(R.id.date)).setTextColor(Color.parseColor(lockTheme.getTextColor()));
                ((DigitalClock)lockScreen.findViewById(R.id.clock)).setTextColor(Color.parseColor(lockTheme.getTextColor()));
                ((TextView)lockScreen.findViewById(R.id.textView18)).setTextColor(Color.parseColor(lockTheme.getTextColor()));
                ((TextView)lockScreen.findViewById(R.id.textView4)).setTextColor(Color.parseColor(lockTheme.getTextColor()));
                copyrightLabel.setTextColor(Color.parseColor(lockTheme.getTextColor()));
                appNameLabel.setTextColor(Color.parseColor(lockTheme.getTextColor()));

                if (!BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                    ((TextView) lockScreen.findViewById(R.id.logo_button_for_tapping)).setTextColor(Color.parseColor(lockTheme.getTextColor()));
                }
            } else {
                ((TextView)lockScreen.findViewById(R.id.date)).setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                ((DigitalClock)lockScreen.findViewById(R.id.clock)).setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                ((TextView)lockScreen.findViewById(R.id.textView18)).setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                ((TextView)lockScreen.findViewById(R.id.textView4)).setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                if (!BuildConfig.FLAVOR.equals(Constants.Flavour.INSTAGRAM.toString())) {
                    ((TextView) lockScreen.findViewById(R.id.logo_button_for_tapping)).setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                }
                if (copyrightLabel != null && appNameLabel != null) {
                    copyrightLabel.setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                    appNameLabel.setTextColor(Color.parseColor(getString(R.string.color_surround_image)));
                }
            }

            // The label text comes from getKeypadLabel, which depends on whether the theme was
            // purchased.
            if (copyrightLabel != null && appNameLabel != null) {
                copyrightLabel.setText(getKeypadLabel(lockTheme));
            }
        }
    }

    /**
     * A purchased theme shows its copy-symbol label only when the flag is set and the label is
     * non-null, else an empty string; other themes show the fc string.
     */
    private String getKeypadLabel(Theme theme) {
        if (theme.getType() == Theme.PURCHASED_THEME) {
            return (theme.isWithCopySymbol() && theme.getCopySymbolLabel() != null ? theme.getCopySymbolLabel() : "");
        }
        return getString(R.string.fc);
    }

    public String getDeviceResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Density is densityDpi divided by the 160-dpi baseline: 640 dpi gives 4.0 and returns
        // xxxhdpi, while 480 gives 3.0 and 560 gives exactly 3.5, both returning xxhdpi.
        double density  = (double) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (density > 3.5 ? "xxxhdpi" : "xxhdpi");
    }
}
