/*
 * Base activity that sets up state shared by the app's screens. In onCreate it copies two URLs
 * from string resources into static fields, takes the analytics tracker from the application
 * object, and opens the Tray preference store. It then creates a random unique key on first run
 * and pushes user, theme and setup details to Crashlytics. The typed persist and read helpers all
 * go through that one store, so they only work once onCreate has run. The string constants are
 * preference keys and Crashlytics custom key names used by subclasses.
 */
package com.bridator.lockscreen.activities.core;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.BridatorLockerScreen;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.utils.NetworkConnectivity;

import java.util.UUID;

import net.grandcentrix.tray.TrayAppPreferences;

public class BridatorActivity extends AppCompatActivity {

    protected static final String APP_TAG = "Locker Application";
    public static String API_BASE_URL = "https://api.app.example/instagram-v1/api/";
    /**
     * Static and reassigned from resources on every onCreate, so it stays null until a
     * BridatorActivity has been created; themesLocation works the same way.
     */
    public static String clientApiBaseUrl;
    public static String LICENSE_KEY;
    public static String MERCHANT_ID;
    public static String themesLocation;
    public static final String SAVED_VERSION_CODE = "locker.main.SavedVersionCode";
    public static final String ENABLE_DEFAULT_KEYGUARD = "locker.settings.defaultKeyGuardEnable";
    public static final String DISABLE_DEFAULT_KEYGUARD = "locker.settings.defaultKeyGuardDisable";
    public static final String NEW_FREE_THEMES_COUNT = "locker.themes.NewFreeThemesCount";
    public static final String TOTAL_FREE_THEMES_COUNT = "locker.themes.TotalFreeThemesCount";
    public static final String TOTAL_PAID_THEMES_COUNT = "locker.themes.TotalPaidThemesCount";
    public static final String SHOULD_UPDATE_DEFAULT_KEYPAD = "locker.themes.ShouldUpdateDefaultKeypad";
    public static final String DEFAULT_THEME_1 = "default1";
    public static final String INTERESTED_THEME_ID = "locker.themes.interestedThemeId";
    public static final String NEW_THEMES_COUNT = "locker.themes.Count";
    public static final String THEME_ID = "locker.main.themeID";
    public static final String USER_EMAIL = "locker.main.userEmail";
    public static final String USER_EMAIL_TMP = "locker.main.userEmailTmp";
    public static final String USER_CODE_TMP = "locker.main.userCodeTmp";
    public static final String PHOTOS = "locker.main.photos";
    public static final String LOCKER_TC_ACCEPTED = "locker.TermsAndConditions.Accepted";
    public static final String LOCKER_SETUP_COMPLETED = "locker.Setup.Complete";
    public static final String LOCKER_EMAIL_CONFIRMED = "locker.Setup.Email.Confirmed";
    public static final String LOCKER_ENABLED = "locker.Active";
    public static final String LOCKER_WAS_ENABLED = "locker.WasEnabled";
    public static final String LOCKER_THEME_CHANGED = "locker.setUp.Theme.ChangedEvent";
    public static final String CONFIRMED_CONFIRMATION_CODE = "locker.EmailConfirmationCode.Accepted";
    public static final String FORCE_RESTART_SERVICE = "bridator.locker.forceStartService";
    public static final String RESTART_SERVICE = "bridator.locker.startNonUiService";
    public static final String UNIQUE_KEY = "locker.security.key";
    public static final String KEY_COMBINATION = "locker.reset.keyCombination";
    public static final String MASTER_PASSWORD = "locker.reset.masterPassword";
    public static final String CONTROL_QUESTIONS = "locker.reset.controlQuestions";
    public static final String PATTERN_ID = "locker.main.patternID";
    public static final String DESCRIPTION_TEXT = "locker.main.descriptionText";
    public static final String FROM_MENU = "locker.main.directFromMenu";
    public static final String FROM_MENU_KEYPADS = "locker.main.fromMyKeypads";
    public static final String RESET_METHOD = "locker.reset.resetMethod";
    public static final String CONTROL_QUESTIONS_1 = "locker.reset.controlQuestion1";
    public static final String CONTROL_QUESTIONS_2 = "locker.reset.controlQuestion2";
    public static final String CONTROL_QUESTIONS_3 = "locker.reset.controlQuestion3";
    /**
     * The FABRIC_* values are Crashlytics custom key names written by setCrashlyticsProperties,
     * not preference keys.
     */
    public static final String FABRIC_LOCKER_ENABLED = "lockscreen_enabled";
    public static final String FABRIC_LOCKER_SETUP_COMPLETED = "lockscreen_setup_completed";
    public static final String FABRIC_RESET_METHOD = "reset_method";
    public static final String FABRIC_USED_KEYPAD = "used_keypad";
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Created in onCreate; every read and persist helper below throws a NullPointerException if it
     * is called before that.
     */
    protected TrayAppPreferences sharedPreferences;
    protected Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientApiBaseUrl = getString(R.string.client_api_base_url);
        themesLocation = getString(R.string.themes_url);
        BridatorLockerScreen application = (BridatorLockerScreen) getApplication();
        tracker = application.getDefaultTracker();

        sharedPreferences = new TrayAppPreferences(getApplicationContext());
        // In this class checkConnection returns false, so the offline toast appears only in a
        // subclass that overrides it to return true.
        if (!NetworkConnectivity.isConnected(this) && checkConnection()) {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
        // readString returns null for an absent key, so the UUID is stored once and kept on later
        // launches.
        if(readString(UNIQUE_KEY) == null){
            sharedPreferences.put(UNIQUE_KEY,  UUID.randomUUID().toString());
        }
        // This runs last because it reads the preference store, which must already be open.
        setCrashlyticsProperties();
    }

    /**
     * Returns false here; as a public non-final method, subclasses may override it.
     */
    public boolean onHomeScreen() {
        return false;
    }

    public boolean checkConnection() {
        return false;
    }

    public void persistString(String key, String value){
        sharedPreferences.put(key, value);
    }

    public void removeString(String key){
        sharedPreferences.remove(key);
    }

    public String readString(String key){
        // A missing key yields null; readBoolean and readInt likewise fall back to false and 0.
        return sharedPreferences.getString(key, null);
    }

    public void persistBoolean(String key, boolean value){
        sharedPreferences.put(key, value);
    }

    public boolean readBoolean(String key){
        return sharedPreferences.getBoolean(key, false);
    }

    public void persistInt(String key, int value){
        sharedPreferences.put(key, value);
    }

    public int readInt(String key){
        return sharedPreferences.getInt(key, 0);
    }

    public boolean lockerSetupCompleted(){
        return readBoolean(LOCKER_SETUP_COMPLETED);
    }

    public boolean lockerInUse(){
        return readBoolean(LOCKER_ENABLED);
    }

    protected boolean emailConfirmed(){
        return readBoolean(LOCKER_EMAIL_CONFIRMED);
    }

    /**
     * The value is unboxed, so passing null throws a NullPointerException.
     */
    public  void persistLong(String key, Long value){
        sharedPreferences.put(key, value.longValue());
    }

    public  Long readLong(String key){
        // The primitive result is boxed; an absent key yields 0, never null.
        return sharedPreferences.getLong(key, 0);
    }

    protected String getUniqueKey() {
        return sharedPreferences.getString(BridatorActivity.UNIQUE_KEY, null);
    }

    // Device id (or Android id as fallback) with the application id appended
    protected String getUniqueDeviceId(){
        // getDeviceId is called twice, once for the check and once for the value; when it returns
        // null the secure Android id is used instead.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if(telephonyManager.getDeviceId() != null){
            deviceId = telephonyManager.getDeviceId();
        } else {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The application_id string is appended directly, with no separator.
        deviceId += getString(R.string.application_id);
        return deviceId;
    }

    public void setCrashlyticsProperties(){
        Crashlytics.setUserEmail(readString(BridatorActivity.USER_EMAIL));
        // An unset THEME_ID reads as 0, and this id is passed to the lookup unchanged.
        Theme theme = Theme.findById(Theme.class, readLong(BridatorActivity.THEME_ID));
        // This placeholder is reported when the lookup returns null.
        String usedKeypad = "Theme not found";
        if(theme != null){
            usedKeypad = theme.getProductId();
        }
        Crashlytics.setString(BridatorActivity.FABRIC_USED_KEYPAD, usedKeypad);
        Crashlytics.setBool(BridatorActivity.FABRIC_LOCKER_SETUP_COMPLETED, lockerSetupCompleted());
        Crashlytics.setBool(BridatorActivity.FABRIC_LOCKER_ENABLED, readBoolean(BridatorActivity.LOCKER_ENABLED));
        // If no reset method has been saved, readString passes null here.
        Crashlytics.setString(BridatorActivity.FABRIC_RESET_METHOD, readString(BridatorActivity.RESET_METHOD));
    }

    public String getDeviceResolution(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        double density = displayMetrics.densityDpi;
        // DENSITY_DEFAULT is 160, so 640 dpi gives 4.0 and maps to xxxhdpi. 480 dpi gives 3.0 and
        // exactly 560 dpi gives 3.5, which is not above 3.5, so both map to xxhdpi. So does every
        // lower density.
        if(density / DisplayMetrics.DENSITY_DEFAULT > 3.5){
           return "xxxhdpi";
        } else {
           return  "xxhdpi";
        }
    }

    public void crashlyticsLog(int priority, String tag, String message){
        // The tag passed on already ends with ": ", so TAG "AboutUs" becomes "AboutUs: ".
        Crashlytics.log(priority, tag + ": " , message);
    }
}
