/*
 * Runs the CloudManagerDriver login flow without Google Play services, keeping the session in
 * fields and the tokens and settings in default SharedPreferences. setIdSecret and Initialize must
 * come before CloudLogin, which returns at once while a background thread starts the account
 * picker, and only when Play services are unavailable. OnActivityResult stores the picker's tokens
 * and builds the credential and Drive service. GetOAuth then checks the token on another thread
 * and either launches an authorization request or calls SetupAppDataFolder. That step marks the
 * session logged in, flags an account other than the last admitted one, and loads the saved cloud
 * switch.
 */
package net.lorvivik.cloud;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

public class CloudManagerDriverNoGms implements CloudManagerDriver {

    private final boolean RELEASE = true;
    private final String TAG = "Cloud";

    private final boolean veryVerbose = false && !RELEASE;
    private final boolean verbose = false && !RELEASE;
    private final boolean debug = false && !RELEASE;
    private final boolean info = false || debug || verbose;

    /**
     * Set from the picker's result and cleared together by CloudLogoff; CloudManager reaches
     * mGdcService through getGdcService.
     */
    Drive mGdcService;
    GoogleCredential mCredential;
    /**
     * OAuth client id and secret from setIdSecret, used to build the credential and passed to the
     * account picker.
     */
    String mId;
    String mSecret;
    
    private boolean mGdcCloudEnabled = false;
    private boolean mGdcLogined = false;
    /**
     * Set when the token saved at the last admitted login differs from the current one; cleared by
     * AdmitUserChange, CloudLogin and CloudLogoff.
     */
    private boolean mGdcLoginedAnotherUser = false;
    private int mLoginCancelReason = CloudManager.GDCLOGINCANCELREASON_NONE;
    
    Activity activity = null;

    // No GMS
    final void GetCredential() {
        // The credential is built without tokens; callers set the access token right after
        // building it.
        mCredential = new GoogleCredential.Builder()
                .setTransport(AndroidHttp.newCompatibleTransport())
                .setJsonFactory(new GsonFactory())
                .setClientSecrets(mId, mSecret)
                .build();
    }

    // No GMS
    final Drive GetDriveService(GoogleCredential credential) {
        // The root URL can be overridden through the driveRootUrl preference, otherwise the
        // library default is used; activity must already be set by Initialize.
        return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(activity.getPackageName())
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("driveRootUrl", Drive.DEFAULT_ROOT_URL))
                .build();
    }

    // No GMS
    private void GetOAuth() {

        if (mCredential == null) {
            Log.e(TAG, callerLocation() + ": not logined");
            return;
        }

        // getAccessToken runs on a new thread, and any exception there is only printed, leaving
        // the login state unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String accessToken = mCredential.getAccessToken();

                    // Without a token, the activity's own launch intent is started with the
                    // authorization request code, and a successful result in OnActivityResult
                    // calls this method again.
                    if (accessToken == null || accessToken.length() == 0) {

                        activity.startActivityForResult(activity.getIntent(),
                                CloudManager.ACTIVITY_GDC_AUTHORIZATION);

                    } else {

                        SetupAppDataFolder();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Returns "file(line): method()" of the caller, skipping synthetic accessor frames
    protected static String callerLocation() {
        // Index 0 is this method, so frame 1 is its caller; frames whose names contain $ are
        // skipped.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        int layer = 1;
        while (stackTrace[layer].getMethodName().contains("$"))
            layer++;
        String callerLocation = stackTrace[layer].getFileName() + "("
                + stackTrace[layer].getLineNumber() + "): "
                + stackTrace[layer].getMethodName() + "()";
        return callerLocation;
    }

    @Override
    public boolean getGdcCloudEnabled() {
        return mGdcCloudEnabled;
    }

    @Override
    public boolean getGdcLogined() {
        return mGdcLogined;
    }

    @Override
    public boolean getGdcLoginedAnotherUser() {
        return mGdcLoginedAnotherUser;
    }

    @Override
    public Drive getGdcService() {
        return mGdcService;
    }

    final void SetupAppDataFolder() {
        if (mCredential == null) {
            Log.e(TAG, callerLocation() + ": not logined");
            return;
        }

        // The login flag is set before the preference checks, so GetLogined reports 1 even when
        // another user is detected.
        mGdcLogined = true;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        String lastLoginedAccessToken =
                preferences.getString("lastLoginedAccessToken", "");
        String lastAccessToken =
                preferences.getString("lastAccessToken", "");

		// An empty saved login token means no login has been admitted yet, so no change is
		// flagged; example: saved A with current B sets the flag, while saved A with current A
		// does not.
		if (lastLoginedAccessToken.length() > 0) {
			if (lastLoginedAccessToken.equals(lastAccessToken) == false) {
        		Log.w(TAG, callerLocation() + ": Another User Logined");
        		mGdcLoginedAnotherUser = true;
			}
		}

		// The saved cloud switch, off by default, is loaded here after a login, while
		// SetEnableCloud persists later changes.
		mGdcCloudEnabled = preferences.getBoolean("cloudEnabled", false);
    }

    @Override
    public int AdmitUserChange() {

        if (mGdcLogined == false) {
        	Log.e(TAG, callerLocation() + ": failed: not logined");
        	return -1;
        }
        
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // Copying the current token into lastLoginedAccessToken makes the next SetupAppDataFolder
        // treat this account as the known user.
        String lastAccessToken = preferences.getString("lastAccessToken", "");
        editor.putString("lastLoginedAccessToken", lastAccessToken);
        editor.commit();
        
        mGdcLoginedAnotherUser = false;
        
        return 0;
    }

    @Override
    public int CloudLogin() {
        // State is reset synchronously, so GetLogined returns 0 until the picker result completes
        // the login; the method itself always returns 0.
        mGdcLogined = false;
        mGdcLoginedAnotherUser = false;
        mLoginCancelReason = CloudManager.GDCLOGINCANCELREASON_NONE;

        new Thread(new Runnable() {
			
			@Override
			public void run() {
                // When Play services are available, the thread ends without doing anything.
                if (com.google.android.gms.common.GoogleApiAvailability
                		.getInstance().isGooglePlayServicesAvailable(activity)
	                	!= com.google.android.gms.common.ConnectionResult.SUCCESS) {
	
		            // No GMS
		
			        SharedPreferences preferences = PreferenceManager
			                .getDefaultSharedPreferences(activity);
			        String accessToken
			                = preferences.getString("lastAccessToken", "");
			        String refreshToken
			                = preferences.getString("lastRefreshToken", "");
		                
			        Intent intentGdcAccountPicker =
			                new Intent(activity, net.lorvivik.util.AccountPickerActivity.class);
			        // The saved tokens, empty strings when none are stored, go to the picker as
			        // extras together with the client id and secret.
			        intentGdcAccountPicker.putExtra("AccessToken", accessToken);
			        intentGdcAccountPicker.putExtra("RefreshToken", refreshToken);
			        intentGdcAccountPicker.putExtra("ClientId", mId);
			        intentGdcAccountPicker.putExtra("ClientSecret", mSecret);
			        activity.startActivityForResult(intentGdcAccountPicker,
			                CloudManager.ACTIVITY_GDC_ACCOUNT_PICKER);
			
			        return;
	
        		}
        	}
        }).start();

        return 0;
    }

    @Override
    public int CloudLogoff() {
        // Clears only in-memory state; the saved tokens and the cloud switch stay in preferences,
        // which is what separates this from CloudLogout.
        mGdcService = null;
        mCredential = null;
        mGdcLogined = false;
        mGdcLoginedAnotherUser = false;
        mLoginCancelReason = CloudManager.GDCLOGINCANCELREASON_NONE;

        return 0;
    }

    @Override
    public int CloudLogout() {

        CloudLogoff();

        SharedPreferences preferences 
        	= PreferenceManager.getDefaultSharedPreferences(activity);

        SharedPreferences.Editor editor = preferences.edit();
        // Blanking the saved access token means the picker receives an empty token on the next
        // CloudLogin; lastLoginedAccessToken is kept, so a later login with a different token is
        // reported as a user change.
        editor.putString("lastAccessToken", "");
        editor.commit();

        return 0;
    }

    @Override
    public int GetEnableCloud() {
        return mGdcCloudEnabled ? 1 : 0;
    }

    @Override
    public int GetLoginCancelReason() {
        return mLoginCancelReason;
    }

    @Override
    public int GetLogined() {
        // Both conditions are needed: CloudLogoff nulls the credential, and mGdcLogined is set
        // only by SetupAppDataFolder.
        if (mCredential != null && mGdcLogined) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int GetUserChanged() {
        return mGdcLoginedAnotherUser ? 1 : 0;
    }

    @Override
    public void Initialize(Activity activity) {
        this.activity = activity;
        
        // Each new activity binding starts from a logged-off state.
        CloudLogoff();
    }

    @Override
    public boolean OnActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Returns false before Initialize has supplied an activity.
        if (activity == null) {
        	Log.w(TAG, callerLocation() + ": mGdcService is null");
            return false;
        }

        // Set to true for both known request codes whatever the result code, and left false for
        // any other request code, so the caller can tell whether this driver handled the result.
        boolean allowedResult = false;

        switch (requestCode) {
            
        // No GMS
        case CloudManager.ACTIVITY_GDC_ACCOUNT_PICKER:

            if (resultCode == Activity.RESULT_OK) {

                allowedResult = true;
                Log.i(TAG, callerLocation()
                        + ": ACTIVITY_GDC_ACCOUNT_PICKER: " + "RESULT_OK");

                // A successful pick without extras still returns true but leaves the login
                // incomplete.
                if (data == null || data.getExtras() == null) {
                    break;
                }

                String accessToken = data.getStringExtra("AccessToken");
                // The token itself is never logged, only **** when one is present.
                Log.i(TAG, callerLocation()
                        + ": ACTIVITY_GDC_ACCOUNT_PICKER: " + "accessToken=["
                        + (accessToken != null && accessToken.length() > 0 ? "****" : "")
                        + "]");
                if (accessToken != null && accessToken.length() > 0) {
                    SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("lastAccessToken", accessToken);
                    String refreshToken = data.getStringExtra("RefreshToken");
                    editor.putString("lastRefreshToken", refreshToken);
                    editor.commit();

                    // An existing credential is reused, and only its access token is replaced.
                    if (mCredential == null) {
                        GetCredential();
                    }
                    try {
                        mCredential.setAccessToken(accessToken);
                        mGdcService = GetDriveService(mCredential);
                        GetOAuth();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while building the service restarts the login, which
                        // launches the picker again when Play services are unavailable.
                        CloudLogin();
                    }
                }

            } else {

                allowedResult = true;
                Log.i(TAG, callerLocation()
                        + ": ACTIVITY_GDC_ACCOUNT_PICKER: " + "RESULT_CANCEL");
                mLoginCancelReason = CloudManager.GDCLOGINCANCELREASON_NOPICKACCOUNT;
            }

            break;

        // No GMS
        case CloudManager.ACTIVITY_GDC_AUTHORIZATION:

            if (resultCode == Activity.RESULT_OK) {

                allowedResult = true;
                Log.i(TAG, callerLocation() + ": ACTIVITY_GDC_AUTHORIZATION: "
                        + "RESULT_OK");
                // A credential is rebuilt from the saved lastAccessToken only when logoff has
                // cleared it; GetOAuth then checks the token again.
                if (mCredential == null) {
                    GetCredential();
                    try {
                        SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(activity);
                        String accessToken = preferences.getString("lastAccessToken", "");
                        mCredential.setAccessToken(accessToken);
                        mGdcService = GetDriveService(mCredential);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GetOAuth();

            } else {

                allowedResult = true;
                Log.i(TAG, callerLocation() + ": ACTIVITY_GDC_AUTHORIZATION: "
                        + "RESULT_CANCEL");
                
                // CloudLogout resets mLoginCancelReason to NONE through CloudLogoff, so the reason
                // must be set after it.
                CloudLogout();           

                mLoginCancelReason = CloudManager.GDCLOGINCANCELREASON_NOAUTHORIZATION;
            }

            break;

        default:
            break;
        }

        return allowedResult;

    }

    @Override
    public void SetEnableCloud(int sw) {
        // True only when the requested state differs from the current one, so preferences are
        // written only on a change; example: sw 1 while disabled enables and saves, and any value
        // other than 1 means off.
        if ((sw == 1) == !mGdcCloudEnabled) {
            mGdcCloudEnabled = sw == 1;
            SharedPreferences preferences = PreferenceManager.
            		getDefaultSharedPreferences(activity);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("cloudEnabled", mGdcCloudEnabled);
            edit.commit();
        }
    }

    @Override
    public int Synchronize() {

        // Only confirms the login; no data is exchanged here.
        if (mGdcLogined == false) {
        	Log.e(TAG, callerLocation() + ": failed: not logined");
        	return -1;
        }
        
        return 0;
    }

    public void setIdSecret(String id, String secret) {
        mId = id;
        mSecret = secret;
    }

}
