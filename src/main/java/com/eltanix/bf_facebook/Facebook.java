package com.eltanix.bf_facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_core.utility.BundleToJson;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Facebook SDK for native code. Every asynchronous operation reports through a static
 * native callback with the handle it was started with. enable() must run before any logging method
 * or flushEvents, because m_appEventsLogger is only created there.
 */
@SuppressLint("unused")
public class Facebook extends LifecycleListener {

    /**
     * Constructor for Facebook class.
     *
     * @param appId the Facebook Application ID.
     * @param queryBirthday whether or not to query birthday information from Facebook.
     * This results in the additional permission user_birthday being asked for at login.
     */
    public Facebook(String appId, boolean queryBirthday){
        m_appId = appId;
        m_queryBirthday = queryBirthday;
        // Registering in the constructor means lifecycle events can arrive before enable().
        // onActivityResume checks m_enabled, onActivityStop checks m_appEventsLogger, and
        // onActivityResult checks m_callbackManager to cover that case.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    /**
     * Checks whether a valid Facebook instance can be constructed.
     *
     * Checks the Android manifest to see if the Facebook SDK is configured correctly.
     *
     * @return Returns true if a Facebook instance can be constructed successfully.
     */
    public static boolean canConstructFacebookInstance() throws PackageManager.NameNotFoundException{
        Context context = ApplicationContext.getMainApplicationInstance();
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = ai.metaData;

        // The app ID must come from the constructor through FacebookSdk.setApplicationId, so the
        // manifest must not declare one.
        if(metaData.getString(ManifestAppIdKey) != null) {
            BFSDebug.e(ManifestAppIdKey + " must not be specified in the Android manifest");
            return false;
        }

        // getBoolean defaults to true, so a missing key counts as enabled. The manifest has to set
        // the key to false explicitly.
        if(metaData.getBoolean(ManifestEnableAutoLoggingKey, true)) {
            BFSDebug.e(ManifestEnableAutoLoggingKey + " must be set to false in the Android manifest");
            return false;
        }

        return true;
    }

    /**
     * Public function to initialize Facebook
     */
    public synchronized void enable() {
        // Repeated calls do nothing, and the flag is set before the SDK calls so a failure partway
        // through is not retried.
        if(!m_enabled) {
            m_enabled = true;

            final Activity mainActivity = ApplicationContext.getMainActivityInstance();

            // The app ID is set before sdkInitialize so the SDK starts with the constructor's ID.
            FacebookSdk.setApplicationId(m_appId);
            FacebookSdk.sdkInitialize(mainActivity, new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    // This native callback fires when SDK initialization finishes, which may be
                    // after enable returns.
                    nativeSDKInitializedCallback();
                }
            });

            // The callback manager must exist before any login, share or request dialog, so that
            // onActivityResult can route their results.
            setUpCallbacks();

            m_appEventsLogger = AppEventsLogger.newLogger(mainActivity);
            AppLinkData.fetchDeferredAppLinkData(mainActivity, m_appId, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        try {
                            // The argument bundle is turned into JSON, run through Uri.encode, and
                            // then encoded again by appendQueryParameter, so the reader must
                            // decode twice. Example: {"a":1} becomes %7B%22a%22%3A1%7D, then
                            // %257B%2522a%2522%253A1%257D in the final URI.
                            String launchIndicatorKey = "al_applink_data";
                            String launchIndicator = BundleToJson.parseBundle(appLinkData.getArgumentBundle()).toString();
                            Uri launchUri = appLinkData.getTargetUri().buildUpon().appendQueryParameter(launchIndicatorKey, Uri.encode(launchIndicator)).build();
                            // The deferred link is handed to the lifecycle provider as if the app
                            // had been opened with that URL.
                            ApplicationContext.getLifecycleProvider().onHandleUrl(new Url(launchUri));
                        } catch (Exception e) {
                            BFSDebug.e(e.toString());
                        }
                    }
                }
            });
            // This counts the launch at enable time. onActivityResume counts later activations,
            // except returns from pause.
            AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
            // Each enable turns event and data usage limiting off, overriding an earlier
            // setLimitEventAndDataUsage(true).
            FacebookSdk.setLimitEventAndDataUsage(mainActivity, false);
        }
    }

    /**
     * onActivityResult (Facebook's callback manager)
     */
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(m_callbackManager != null)
            m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onActivityResume (AppEventsLogger.activateApp)
     */
    @Override
    public synchronized void onActivityResume(boolean bFromPause) {
        // Only resumes not coming from pause are counted, and only after enable.
        if(true == m_enabled && !bFromPause) {
            AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
        }
    }

    /**
     * onActivityStop (AppEventsLogger.onContextStop)
     */
    @Override
    public synchronized void onActivityStop() {
        if(m_appEventsLogger != null) {
            AppEventsLogger.onContextStop();
        }
    }

    /**
     * Set up Facebook callbacks manager
     */
    private void setUpCallbacks() {
        // The guard keeps a single callback manager and a single LoginManager registration per
        // instance.
        if (m_callbackManager == null) {
            m_callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // One LoginManager callback serves two flows. When m_permissionAction is null,
                    // this is a plain login and the reply goes to nativeLoginCallback through
                    // m_handle. Otherwise a permission request started by
                    // PermissionAction.getPermissions is waiting, and it is finished through
                    // finishPermissionAction.
                    if (m_permissionAction == null) {

                        // After login the profile is fetched and cached before success is
                        // reported, so getLoggedInPerson is non-null when native code hears of the
                        // login.
                        loadMe(new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                            if (response.getError() != null) {

                                nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), m_handle.swap().get());

                            } else {
                                try {

                                    Person cachedMe = new Person(object);
                                    PersonExtended cachedMeExtended = new PersonExtended(object);

                                    CacheMeData(cachedMe, cachedMeExtended);

                                    nativeLoginCallback(null, m_handle.swap().get());

                                } catch (JSONException e) {
                                    nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()),
                                            m_handle.swap().get());
                                }
                            }
                            }
                        });
                    } else {
                        // Success only reports that the dialog completed. It does not check which
                        // of the requested permissions were actually granted.
                        finishPermissionAction(null);
                    }
                }

                @Override
                public void onCancel() {
                    if (m_permissionAction == null) {
                        nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_UserCancelled), m_handle.swap().get());
                    } else {
                        // Declined permissions are recorded on the token before the action is
                        // finished, because updateAccessToken reads m_permissionAction and
                        // finishPermissionAction clears it. Swapping these two calls would leave
                        // updateAccessToken with a null action.
                        updateAccessToken();
                        finishPermissionAction(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PermissionDeclined));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (m_permissionAction == null) {
                        nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "Failed to log in: " + e.getMessage()), m_handle.swap().get());
                    } else {
                        finishPermissionAction(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "Failed to get permission: " + e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Abstract class PermissionAction
     */
    private abstract class PermissionAction {

        /**
         * Constructor for PermissionAction class
         *
         * @param requestedPermissions permissions for action
         */
        public PermissionAction(Set<String> requestedPermissions) {
            // The set is stored as given, not copied; every caller passes a freshly built HashSet.
            RequestedPermissions = requestedPermissions;
        }

        /**
         * Function to request the set permissions
         */
        public void getPermissions() {
            // All checks run under the Facebook lock, so two actions cannot both claim
            // m_permissionAction. Permissions that are already granted succeed at once without any
            // UI. A missing person gives error 0 and a pending action gives error 6. In these
            // three cases onComplete runs synchronously while the lock is held.
            synchronized (Facebook.this) {
                if (hasPermissions(RequestedPermissions))
                {
                    onComplete(null);
                }
                else if (getLoggedInPerson() == null)
                {
                    onComplete(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn));
                }
                else if (m_permissionAction != null)
                {
                    onComplete(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "PermissionAction already asking for permission."));
                }
                else
                {
                    // This action stays pending until the login callback calls
                    // finishPermissionAction on success, cancel or error.
                    m_permissionAction = this;
                    // A set containing the publish permission goes through the publish login; all
                    // other sets go through the read login.
                    if (RequestedPermissions.contains(PublishPermission))
                    {
                        LoginManager.getInstance().logInWithPublishPermissions(ApplicationContext.getMainActivityInstance(), RequestedPermissions);
                    }
                    else
                    {
                        LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), RequestedPermissions);
                    }
                }
            }
        }

        /**
         * Function to complete the permission action
         *
         * @param error any error associated with the action
         */
        public abstract void onComplete(PlatformError error);

        /**
         * Function to check if permissions already set
         *
         * @param requestedPermissions permissions being requested
         *
         * @return Returns true if the permissions are set
         */
        private boolean hasPermissions(Set<String> requestedPermissions) {
            // With no token, nothing counts as granted.
            if(AccessToken.getCurrentAccessToken() == null) {
                return false;
            }
            return AccessToken.getCurrentAccessToken().getPermissions().containsAll(requestedPermissions);
        }

        public Set<String> RequestedPermissions;
    }

    /**
     * Function to finish the permission action
     *
     * @param error any error associated with the permission action
     */
    private synchronized void finishPermissionAction(PlatformError error) {
        // The pending action is copied to a local and the field is cleared before onComplete runs.
        // This lets onComplete start another PermissionAction without getting the "already asking
        // for permission" error. This method assumes m_permissionAction is non-null, which holds
        // for every caller in the login callback.
        PermissionAction permissionActionToComplete = m_permissionAction;

        // It's important to set this first
        m_permissionAction = null;

        permissionActionToComplete.onComplete(error);
    }

    /**
     * Function to update Facebook access token
     */
    private synchronized void updateAccessToken() {
        // This rebuilds the current token with the same grants and adds every requested permission
        // that was not granted to the declined set. Example: requested {user_friends}, granted
        // {public_profile}, declined {} gives declined {user_friends}. Nothing changes when there
        // is no token or when the declined set already holds every requested permission.
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        Set<String> declined = currentToken != null ? currentToken.getDeclinedPermissions() : null;
        if (currentToken != null && (declined == null || !declined.containsAll(m_permissionAction.RequestedPermissions))) {
            HashSet<String> updatedDeclined;
            // A new set is always built, so the token's own declined set is never modified.
            if (declined == null || declined.size() == 0) {
                updatedDeclined = new HashSet<>();
            } else {
                updatedDeclined = new HashSet<>(declined);
            }

            Set<String> granted = currentToken.getPermissions();
            for (String permission : m_permissionAction.RequestedPermissions) {
                if (!granted.contains(permission)) {
                    updatedDeclined.add(permission);
                }
            }

            // Every field is copied from the current token except the declined set, so expiry and
            // source stay the same.
            AccessToken updatedToken = new AccessToken(
                currentToken.getToken(),
                currentToken.getApplicationId(),
                currentToken.getUserId(),
                granted,
                updatedDeclined,
                currentToken.getSource(),
                currentToken.getExpires(),
                currentToken.getLastRefresh(),
                currentToken.getDataAccessExpirationTime());

            AccessToken.setCurrentAccessToken(updatedToken);
        }
    }

    /**
     * Function to set the value of -LimitEventUsage
     *
     * @param limitEventUsage The value for -LimitEventUsage
     */
    public void setLimitEventAndDataUsage(boolean limitEventUsage) {
        FacebookSdk.setLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance(), limitEventUsage);
    }

    /**
     * Function to get whether -LimitEventUsage is enabled or disabled
     * @return whether -LimitEventUsage is enabled or disabled
     */
    public boolean getLimitEventAndDataUsage() {
        return FacebookSdk.getLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance());
    }

    /**
     * Function to return data about current logged in person
     *
     * @return Returns data about the current logged in person
     */
    public Person getLoggedInPerson() {
        // The cached person is hidden as soon as the token is gone, even if m_cachedMe still holds
        // data. Nearly every method here uses this as its logged-in check.
        return AccessToken.getCurrentAccessToken() != null ? m_cachedMe : null;
    }

    /**
     * Function to load data about current logged in person
     *
     * @param handle the handle to receive the response
     */
    public void refreshLoggedInPerson(final long handle) {
        // The not-logged-in and busy checks reply to the caller's handle directly and leave any
        // pending handle alone. Once m_handle has accepted the handle, every reply goes through
        // m_handle.swap().get().
        if (getLoggedInPerson() == null) {
            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), handle);
        } else if (!m_handle.set(handle)) {
            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_RequestInFlight), handle);
        } else if (!Information.isConnectedToNetwork()) {
            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NoNetwork), m_handle.swap().get());
        } else {
            loadMe(new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (response.getError() != null) {
                        // If the token is gone by the time the request fails, the user counts as
                        // logged out: the cache is cleared and error 0 is returned instead of the
                        // graph error.
                        if (AccessToken.getCurrentAccessToken() == null) {
                            clearCachedMe();
                            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), m_handle.swap().get());
                        } else {
                            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()),
                                    m_handle.swap().get());
                        }
                    } else {
                        try {
                            Person cachedMe = new Person(object);
                            PersonExtended cachedMeExtended = new PersonExtended(object);
                            CacheMeData(cachedMe, cachedMeExtended);
                            nativeRefreshLoggedInPersonCallback(null, m_handle.swap().get());

                        } catch (JSONException e) {
                            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()),
                                    m_handle.swap().get());
                        }
                    }
                }
            });
        }
    }

    /**
     * Function to return data about current logged in person
     *
     * @param silent fails instead of showing the login dialog if user is not logged in
     * @param handle the handle to receive the response
     */
    public void login(final boolean silent, final long handle) {
        // Login flow: claim the handle; with a token, refresh and cache the profile; without one,
        // silent mode fails with error 0 and non-silent mode starts LoginManager on the main
        // thread. The interactive result reaches the callback registered in setUpCallbacks, which
        // replies through m_handle.
        if (!m_handle.set(handle)) {
            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_RequestInFlight), handle);
        } else if (!Information.isConnectedToNetwork()) {
            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NoNetwork), m_handle.swap().get());
        } else {

            final Runnable doLogin = new Runnable() {
                @Override
                public void run() {
                    // Without the birthday option, null is passed as the permission set.
                    Set<String> permissions = null;
                    if (m_queryBirthday) {
                        permissions = new HashSet<String>(Arrays.asList(UserBirthdayPermission));
                    }
                    LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), permissions);
                }
            };

            final GraphRequest.GraphJSONObjectCallback cachePerson = new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (response.getError() != null) {
                        // A failed request with no token left is treated as logged out. Silent
                        // mode clears the cache and replies with error 0. Otherwise interactive
                        // login is started, and the handle stays claimed until the login callback
                        // answers.
                        if (AccessToken.getCurrentAccessToken() == null) {
                            if (silent) {
                                clearCachedMe();
                                nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), m_handle.swap().get());
                            } else {
                                ApplicationContext.getMainHandlerInstance().post(doLogin);
                            }
                        } else {
                            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), m_handle.swap().get());
                        }
                    } else {
                        try {

                            Person cachedMe = new Person(object);
                            PersonExtended cachedMeExtended = new PersonExtended(object);
                            CacheMeData(cachedMe, cachedMeExtended);
                            nativeLoginCallback(null, m_handle.swap().get());

                        } catch (JSONException e) {
                            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()),
                                    m_handle.swap().get());
                        }
                    }
                }
            };

            if (AccessToken.getCurrentAccessToken() != null) {
                loadMe(cachePerson);
            } else {
                if (silent) {
                    clearCachedMe();
                    nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), m_handle.swap().get());
                } else {
                    // Post to UI thread
                    ApplicationContext.getMainHandlerInstance().post(doLogin);
                }
            }
        }

    }

    /**
     * Function to request information about "me" to Facebook
     */
    private void loadMe(GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback) {
        // With m_queryBirthday true, the fields are
        // "first_name,last_name,name,id,gender,token_for_business,birthday".
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), graphJSONObjectCallback);

        Bundle parameters = new Bundle();
        String fields = true == m_queryBirthday ? MeFieldsValue + "," + MeFieldsValueBirthday : MeFieldsValue;
        parameters.putString(FieldsKey, fields);
        request.setParameters(parameters);
        // The callback runs when the request completes, after this method has returned.
        GraphRequest.executeBatchAsync(request);
    }

    /**
     * Function to log out from Facebook
     */
    @SuppressLint("unused")
    public void logout() {
        // Logout runs on the main thread. Once logOut removes the token, getLoggedInPerson returns
        // null whether or not the cache has been cleared yet.
        ApplicationContext.getMainHandlerInstance().post(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                clearCachedMe();
            }
        });
    }

    /**
     * Function to get the Facebook access token
     *
     * @return Returns the Facebook access token
     */
    @SuppressLint("unused")
    public String getAccessToken() {
        // getLoggedInPerson being non-null means a token was present at the moment of the check.
        if (getLoggedInPerson() == null) {
            return null;
        } else {
            return AccessToken.getCurrentAccessToken().getToken();
        }
    }

    /**
     * Function to cache a person instance
     *
     * @param cachedMe data about the person from Facebook
     * @param cachedMeExtended data about the person from Facebook
     */
    private synchronized void CacheMeData(Person cachedMe, PersonExtended cachedMeExtended)
    {
        // A null person leaves the cache unchanged. The extended data is replaced only together
        // with a person, so a null extended value keeps the old one.
        if(cachedMe != null)
        {
            m_cachedMe = cachedMe;

            if (cachedMeExtended != null)
            {
                m_cachedMeExtended = cachedMeExtended;
            }
        }
    }

    /**
     * Function to return extended data about current logged in person
     *
     * @return Returns extended data about the current logged in person
     */
    public synchronized PersonExtended getMeExtended() {
        return AccessToken.getCurrentAccessToken() != null ? m_cachedMeExtended : null;
    }

    /**
     * Function to clear cached person instances
     */
    private synchronized void clearCachedMe() {
        m_cachedMe = null;
        m_cachedMeExtended = null;
    }

    /**
     * Function to query whether a permission has been declined
     *
     * @param permissionId permission to query
     *
     * @return Returns true if the permission requested has been declined
     */
    public synchronized boolean hasPermissionBeenDeclined(String permissionId) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns false when logged out.
        return token != null && token.getDeclinedPermissions().contains(permissionId);
    }

    /**
     * Define the mode priority for the Share Dialog.
     *
     * @param modeStrings a list of ShareDialog.Mode names for communicating with Facebook
     *                    with descending priority.
     */
    @SuppressLint("unused")
    public void setShareDialogModePriorityList(String[] modeStrings) {
        // The list is replaced before parsing. Names must match ShareDialog.Mode constants
        // exactly, such as "AUTOMATIC", "NATIVE", "WEB" or "FEED", or valueOf throws
        // IllegalArgumentException. shareLinkContent in ShareDialog mode iterates this list, so it
        // must be set first.
        m_shareDialogPriorityList = new ArrayList<ShareDialog.Mode>();
        for (String modeString : modeStrings) {
            m_shareDialogPriorityList.add(ShareDialog.Mode.valueOf(modeString));
        }
    }

    /**
     * Function to share content via dialog or silently
     *
     * @param quote optional quote text to be attached to share
     * @param contentUrl required content url for share
     * @param shareMode enum value corresponding to ShareDialogIndex (0: Share Dialog / Native App, 1: Messanger Dialog / Native, 2: Silent Share)
     * @param handle the handle to receive the response
     *
     * NOTE: Messanger sharing is not supported.
     */
    @SuppressLint("unused")
    public void shareLinkContent(final String quote, final String contentUrl, final int shareMode, final long handle) {
        // quote and contentUrl must be non-null, since both are checked with isEmpty. Silent
        // sharing with a quote is rejected before the handle is claimed.
        if (getLoggedInPerson() == null) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), handle);
        } else if(shareMode == ShareLinkContentMode_NoUI && !quote.isEmpty()) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotSupported, "Quote text not supported for silent sharing."), handle);
        } else if (!m_handle.set(handle)) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_RequestInFlight), handle);
        } else {
            // The publish permission is only requested in silent mode; see the dispatch below.
            final PermissionAction action = new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission))) {
                @Override
                public void onComplete(PlatformError error) {
                    if (error != null) {
                        nativeResponseCallback(error, m_handle.swap().get());
                    } else {
                        ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                final Activity mainActivity = ApplicationContext.getMainActivityInstance();

                                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                                // An empty URL leaves the content URL unset.
                                if (!contentUrl.isEmpty()) {
                                    builder.setContentUrl(Uri.parse(contentUrl));
                                }
                                if (!quote.isEmpty()) {
                                    builder.setQuote(quote);
                                }
                                ShareLinkContent shareLinkContent = builder.build();

                                FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        PlatformError error = null;
                                        if(shareMode == ShareLinkContentMode_MessageDialog) {
                                            // A missing post id is treated as cancelled
                                            if(result.getPostId() == null) {
                                                error = FacebookResponse.createPlatformError(FacebookResponse.JavaResult_UserCancelled);
                                            }
                                        }
                                        nativeResponseCallback(error, m_handle.swap().get());
                                    }
                                    @Override
                                    public void onCancel() {
                                        nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_UserCancelled), m_handle.swap().get());
                                    }
                                    @Override
                                    public void onError(FacebookException e) {
                                        nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "Sharing Failed: " + e.getMessage()), m_handle.swap().get());
                                    }
                                };

                                switch(shareMode) {
                                    case ShareLinkContentMode_ShareDialog: {
                                        ShareDialog shareDialog = new ShareDialog(mainActivity);
                                        shareDialog.registerCallback(m_callbackManager, shareCallback);

                                        // AUTOMATIC is only a starting value. If no mode in the
                                        // list can show this content, including when the list is
                                        // empty, error 6 is returned and no dialog appears.
                                        ShareDialog.Mode shareDialogMode = ShareDialog.Mode.AUTOMATIC;
                                        boolean validModeFound = false;

                                        // Find the first valid mode in the priority list
                                        for (ShareDialog.Mode shareDialogModeFromList : m_shareDialogPriorityList) {
                                            if (true == shareDialog.canShow(shareLinkContent, shareDialogModeFromList)) {
                                                shareDialogMode = shareDialogModeFromList;
                                                validModeFound = true;
                                                break;
                                            }
                                        }

                                        if (false == validModeFound) {
                                            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "No valid share modes for Share Dialog could be found."),
                                                    m_handle.swap().get());
                                            break;
                                        }

                                        shareDialog.show(shareLinkContent, shareDialogMode);
                                    } break;

                                    case ShareLinkContentMode_MessageDialog:
                                    {
                                        nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotSupported, "Messanger Sharing not supported."), m_handle.swap().get());
                                    } break;

                                    case ShareLinkContentMode_NoUI: {
                                        ShareApi.share(shareLinkContent, shareCallback);
                                    } break;
                                }
                            }
                        });

                    }
                }
            };

            // The mode decision runs on the main thread. Dialog modes skip the permission request
            // and go straight to building the content.
            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Silent sharing requires publish permission
                    if (shareMode == ShareLinkContentMode_NoUI) {
                        action.getPermissions();
                    } else {
                        action.onComplete(null);
                    }
                }
            });
        }
    }

    /**
     * Function to send an app request
     *
     * @param message message to send to users
     * @param data optional data attached to message
     * @param filters app request filter (AppRequestFilterNone, AppRequestFilterUsers or AppRequestFilterNonUsers)
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void sendAppRequest(final String message, final String data, final int filters, final long handle) {
        // AppRequestFilterNone or any other value adds no filter key, so the dialog gets no
        // filter.
        Bundle parameters = new Bundle();
        if (AppRequestFilterUsers == filters) {
            parameters.putString("filters", "app_users");
        } else if (AppRequestFilterNonUsers == filters) {
            parameters.putString("filters", "app_non_users");
        }

        sendAppRequest(parameters, message, data, handle);
    }

    /**
     * Function to send an app request to a recipient
     *
     * @param recipient recipient Facebook ID
     * @param message message to send to users
     * @param data optional data attached to message
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void sendAppRequestTo(String recipient, final String message, final String data, final long handle) {
        sendAppRequestToMultiple(new String[] { recipient }, message, data, handle);
    }

    /**
     * Function to send an app request to multiple recipients
     *
     * @param recipients array of recipient Facebook IDs
     * @param message message to send to users
     * @param data optional data attached to message
     * @param handle the handle to receive the response
     */
    public void sendAppRequestToMultiple(String[] recipients, String message, String data, long handle) {
        // One recipient goes under "to". Several are joined with "," under "recipients", so
        // {"a","b","c"} becomes "a,b,c". A null or empty array sets neither key.
        Bundle parameters = new Bundle();
        if (recipients != null && recipients.length > 0) {
            if (1 == recipients.length) {
                parameters.putString("to", recipients[0]);
            } else {
                StringBuilder recipientsStringBuilder = new StringBuilder();
                int recipientCount = 0;
                for (String recipient : recipients) {
                    if (recipientCount > 0) {
                        recipientsStringBuilder.append(",");
                    }
                    recipientsStringBuilder.append(recipient);
                    ++recipientCount;
                }
                parameters.putString("recipients", recipientsStringBuilder.toString());
            }
        }

        sendAppRequest(parameters, message, data, handle);
    }

    /**
     * Function to send an app request
     *
     * @param parameters app request content parameters
     * @param message message to send to users
     * @param data optional data attached to message
     * @param handle the handle to receive the response
     */
    private void sendAppRequest(final Bundle parameters, final String message, final String data, final long handle) {
        // The not-logged-in and busy checks reply to the caller's handle; later replies go through
        // m_handle.
        if (getLoggedInPerson() == null) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), handle);
        } else if (!m_handle.set(handle)) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_RequestInFlight), handle);
        } else {
            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {

                    Activity mainActivity = ApplicationContext.getMainActivityInstance();

                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        GameRequestDialog requestDialog = new GameRequestDialog(mainActivity);
                        requestDialog.registerCallback(
                            m_callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                    nativeResponseCallback(null, m_handle.swap().get());
                                }

                                @Override
                                public void onCancel() {
                                    nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_UserCancelled), m_handle.swap().get());
                                }
                                @Override
                                public void onError(FacebookException e) {
                                    nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "App Request Failed: " + e.getMessage()), m_handle.swap().get());
                                }
                            });

                        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setData(data);
                        // Any filter value other than "app_users" maps to APP_NON_USERS. The
                        // public callers only ever store these two strings.
                        if (parameters.containsKey("filters")) {
                            if (true == parameters.getString("filters").equals("app_users")) {
                                builder.setFilters(GameRequestContent.Filters.APP_USERS);
                            } else {
                                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                            }
                        }
                        if (parameters.containsKey("to")) {
                            builder.setTo(parameters.getString("to"));
                        }
                        if (parameters.containsKey("recipients")) {
                            final String recipientsDelimiter = ",";
                            List<String> recipients = new ArrayList<String>(Arrays.asList(parameters.getString("recipients").split(recipientsDelimiter)));
                            builder.setRecipients(recipients);
                        }
                        requestDialog.show(builder.build());
                    } else {
                        nativeResponseCallback(FacebookResponse
                                .createPlatformError(FacebookResponse.JavaResult_NotSupported, "Facebook app needs to be installed for sharing."),
                                m_handle.swap().get());
                    }
                }
            });
        }
    }

    /**
     * Function to get Friend photo data
     *
     * Valid photo sizes are "small", "normal", "large", and "square".
     *
     * @param facebookId facebook ID of the friend to get photo for
     * @param photoSize the size of the friend photo to get
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void loadFriendPhoto(String facebookId, String photoSize, long handle) {
        Bundle params = new Bundle();
        // Matching is case-sensitive, and an unknown size falls back to small; "Large", for
        // example, gives small.
        if(PhotoSizeSquare.equals(photoSize)) {
            params.putString("type", PhotoSizeSquare);
        } else if(PhotoSizeNormal.equals(photoSize)) {
            params.putString("type", PhotoSizeNormal);
        } else if(PhotoSizeLarge.equals(photoSize)) {
            params.putString("type", PhotoSizeLarge);
        } else {
            params.putString("type", PhotoSizeSmall);
        }

        _loadFriendPhotoAuthenticated(facebookId, params, handle);
    }

    /**
     * Function to get Friend photo data
     *
     * @param facebookId facebook ID of the friend to get photo for
     * @param width the width of the friend photo to get
     * @param height the height of the friend photo to get
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void loadFriendPhoto(String facebookId, int width, int height, long handle) {
        Bundle params = new Bundle();
        params.putString("width", Integer.toString(width));
        params.putString("height", Integer.toString(height));

        _loadFriendPhotoAuthenticated(facebookId, params, handle);
    }

    /**
     * Helper function to get Friend photo data
     *
     * @param facebookId facebook ID of the friend to get photo for
     * @param params GraphRequest parameters to filter photo
     * @param handle the handle to receive the response
     */
    private void _loadFriendPhotoAuthenticated(String facebookId, Bundle params, long handle) {
        // Photo requests do not claim m_handle, so several can run at once, each replying to its
        // own handle.
        if (this.getLoggedInPerson() == null) {
            nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), null, handle);
        } else {
            // user_friends is requested even if it was declined before, unlike loadFriends, which
            // checks first.
            final PermissionAction action = new PermissionAction(new HashSet<String>(Arrays.asList(UserFriendsPermission))) {

                @Override
                public void onComplete(PlatformError error) {

                    if (error != null) {
                        nativeLoadFriendPhotoCallback(error, null, handle);
                    } else {

                        // For facebookId "123", the path is "/123/picture".
                        final String photoPath = "/" + facebookId + "/picture";
                        final GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), photoPath, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() == null) {

                                     try {

                                        // With redirect=false the endpoint returns JSON with the
                                        // image URL under data.url instead of the image bytes.
                                        JSONObject body = response.getJSONObject().getJSONObject("data");
                                        if (body != null) {

                                            String url = body.getString("url");

                                            // An empty URL is reported as error 6, and nothing is
                                            // downloaded.
                                            if (url == null || url.length() <= 0) {
                                                nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError), null, handle);
                                                return;
                                            }
                                            // The download reports its own success or failure
                                            // through the same callback.
                                            downloadPhotoData(url, handle);
                                        }

                                    } catch (JSONException e) {
                                        nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()), null, handle);
                                        return;
                                    }
                                } else {
                                    nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError,
                                        "GraphRequest Failed: " + response.getError().getErrorMessage()), null, handle);
                                }
                            }
                        });

                        // The caller's bundle is copied so the added keys do not change it.
                        Bundle requestParams = new Bundle(params);
                        requestParams.putString("redirect", "false");
                        if (requestParams.getString(FieldsKey, null) == null) {
                            requestParams.putString(FieldsKey, "");
                        }

                        request.setParameters(requestParams);
                        GraphRequest.executeBatchAsync(request);
                    }
                }
            };

            // getPermissions runs on the main thread because it may open the login UI.
            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {
                    action.getPermissions();
                }
            });
        }
    }

    /**
     * Helper function to read input stream in
     *
     * @param input input stream to read
     */
    private static byte[] readAll(InputStream input) throws IOException {
        // Reads to end of stream in 1 KB chunks. The stream is always closed, and errors from
        // close are ignored. A null stream gives null, which the caller reports as error 6.
        if (input != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                for(;;) {
                    int read = input.read(buffer);
                    if(-1 == read)
                        break;
                    bytes.write(buffer, 0, read);
                }

                return bytes.toByteArray();

            } finally {
                try {
                    input.close();
                } catch(Exception e) { }
            }
        }

        return null;
    }

    /**
     * Helper function to download photo data used by "loadFriendPhoto"
     *
     * @param urlString the URL where to download data from
     * @param handle the handle to receive the response
     */
    private static void downloadPhotoData(final String urlString, final long handle)
    {
        // The download runs on an AsyncTask thread, so the native callback is called from that
        // background thread. Only HTTP 200 counts as success, and any exception becomes error 6.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params)
            {
                try {
                    HttpURLConnection connection = (HttpURLConnection)new URL(urlString).openConnection();
                    final int response = connection.getResponseCode();
                    if(HttpURLConnection.HTTP_OK == response) {

                        byte[] data = readAll(connection.getInputStream());
                        if (data != null) {
                            nativeLoadFriendPhotoCallback(null, data, handle);
                        }
                        else {
                            nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "Facebook: Download photo data failed -- Unable to download data"), null, handle);
                        }
                    }
                    else {
                        nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "HTTP response code: " + response), null, handle);
                    }
                } catch (Exception e) {
                    nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "URL connection failed: " + e.getMessage()), null, handle);
                }

                return null;
            }

        }.execute();
    }

    /**
     * Function to post user's score to Facebook
     *
     * @param score score to be posted
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void postScore(final long score, final long handle) {
        // Posting needs the publish permission. Score calls reply straight to their handle without
        // using m_handle.
        if (this.getLoggedInPerson() == null) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), handle);
        } else {
            PermissionAction action = new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission))) {

                @Override
                public void onComplete(PlatformError error) {
                    if (error != null) {
                        nativeResponseCallback(error, handle);
                    } else {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("score", (int)score);

                            // POSTs {"score": n} to /me/scores.
                            GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), MeScoresGraphEndpoint, params, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() == null) {
                                        nativeResponseCallback(null, handle);
                                    } else {
                                        nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError,
                                                "GraphRequest failed: " + response.getError().getErrorMessage()), handle);
                                    }
                                }
                            });
                            GraphRequest.executeBatchAsync(request);

                        } catch (JSONException e) {
                            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()),
                                    handle);
                        }
                    }
                }
            };

            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {
                    action.getPermissions();
                }
            });
        }
    }

    /**
     * Function to load user's score from Facebook
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void loadScore(final long handle) {
        // No permission request is made here. The first entry's score is returned, or 0 when the
        // list is empty; {"data":[]} gives 0.
        if (this.getLoggedInPerson() == null) {
            nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), 0, handle);
        } else {
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), MeScoresGraphEndpoint, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() == null) {
                        try {
                            JSONArray jsonScores = response.getJSONObject().getJSONArray("data");
                            nativeLoadScoreCallback(null, jsonScores.length() > 0 ? jsonScores.getJSONObject(0).getInt("score") : 0, handle);
                        } catch (JSONException e) {
                            nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()), 0, handle);
                        }
                    } else {
                        nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), 0, handle);
                    }
                }
            });
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Function to delete user's score from Facebook
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void deleteScore(final long handle) {
        if (this.getLoggedInPerson() == null) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), handle);
        } else {
            final PermissionAction action = new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission))) {

                @Override
                public void onComplete(PlatformError error) {
                    if (error != null) {
                        nativeResponseCallback(error, handle);
                    } else {
                        try {
                            // The request is built as a POST with no body, then switched to DELETE
                            // on the same endpoint.
                            GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), MeScoresGraphEndpoint, null, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() == null) {
                                        nativeResponseCallback(null, handle);
                                    } else {
                                        nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()),
                                                handle);
                                    }
                                }
                            });
                            request.setHttpMethod(HttpMethod.DELETE);
                            GraphRequest.executeBatchAsync(request);
                        } catch (Exception e) {
                            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + e.getMessage()), handle);
                        }
                    }
                }
            };

            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {
                    action.getPermissions();
                }
            });
        }
    }

    /**
     * Function to load user's friend scores from Facebook
     *
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void loadFriendScores(final long handle) {
        if (this.getLoggedInPerson() == null) {
            nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), null, handle);
        } else {
            // Scores are read at the app level; for app ID "123" the path is "/123/scores". Each
            // entry needs user.id, user.name and score, or the whole call fails with error 6.
            // Empty data gives an empty array, not null.
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + m_appId + "/scores", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() == null) {
                        try {

                            JSONArray jsonScores = response.getJSONObject().getJSONArray("data");
                            int size = jsonScores.length();
                            Score[] scores = new Score[size];

                            for (int i = 0; i < size; ++i) {
                                JSONObject scoreResp = jsonScores.getJSONObject(i);
                                JSONObject user = scoreResp.getJSONObject("user");

                                scores[i] = new Score(user.getString("id"), user.getString("name"), scoreResp.getInt("score"));
                            }

                            nativeLoadFriendScoresCallback(null, scores, handle);

                        } catch (JSONException e) {
                            nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()),
                                    null, handle);
                        }
                    } else {
                        nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), null,
                                handle);
                    }
                }
            });

            GraphRequest.executeBatchAsync(request);
        }

    }

    /**
     * Function to load user's friend list
     *
     * @param forceRequest whether to request permission even if it has been declined
     * @param handle the handle to receive the response
     */
    @SuppressLint("unused")
    public void loadFriends(final boolean forceRequest, final long handle) {
        // A previous decline ends the call with error 1 unless forceRequest is set, which asks
        // again.
        if (getLoggedInPerson() == null) {
            nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_NotLoggedIn), null, handle);
        } else if (hasPermissionBeenDeclined(UserFriendsPermission) && !forceRequest) {
            nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PermissionDeclined), null, handle);
        } else {
            final PermissionAction action = new PermissionAction(new HashSet<String>(Arrays.asList(UserFriendsPermission))) {
                @Override
                public void onComplete(PlatformError error) {
                    if (error != null) {
                        nativeLoadFriendsCallback(error, null, handle);
                    } else {

                        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

                            @Override
                            public void onCompleted(JSONArray array, GraphResponse response) {

                                if (response.getError() == null) {
                                    // A fresh list is shared by every page of this request.
                                    List<Person> friends = new ArrayList<Person>();
                                    processLoadFriendsResponse(response, friends, handle);
                                } else {
                                    nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), null,
                                            handle);
                                }
                            }
                        });

                        Bundle requestParams = new Bundle();
                        requestParams.putString(FieldsKey, "first_name,last_name,name,id");
                        request.setParameters(requestParams);

                        GraphRequest.executeBatchAsync(request);
                    }
                }
            };

            ApplicationContext.getMainHandlerInstance().post(new Runnable() {
                @Override
                public void run() {
                    action.getPermissions();
                }
            });
        }
    }

    /**
     * Function to process load friends response from Facebook
     *
     * @param response response to process
     * @param friends list to store friend data
     * @param handle the handle to receive the response
     */
    private void processLoadFriendsResponse(GraphResponse response, final List<Person> friends, final long handle) {
        try {
            JSONArray data = response.getJSONObject().getJSONArray("data");
            for(int i = 0; i < data.length(); i++) {
                JSONObject friendData = data.getJSONObject(i);
                friends.add(new Person(friendData));
            }

        } catch (JSONException e) {
            nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_InternalError, "JSON parsing failed: " + e.getMessage()), null, handle);
            return;
        }

        // The next page is fetched with the same list and handle. The native callback fires once,
        // when no further page exists.
        GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if(nextPage != null) {

            nextPage.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() != null) {
                        nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.JavaResult_PlatformError, "GraphRequest Failed: " + response.getError().getErrorMessage()), null,
                                handle);
                    } else {
                        processLoadFriendsResponse(response, friends, handle);
                    }
                }
            });

            nextPage.executeAsync();
        } else {

            // No friends at all is reported as a null array, not an empty one.
            Person[] friendsArray = null;
            if(friends.size() > 0) {
                friendsArray = new Person[friends.size()];
                friends.toArray(friendsArray);
            }

            nativeLoadFriendsCallback(null, friendsArray, handle);
        }
    }

    /**
     * Function to log purchase with LogPurchase API
     *
     * @param value amount of local currency purchase costs
     * @param currency 3 character ISO-4217 currency code
     * @param parameterKeys keys for extra parameters to be logged around purchase
     * @param parameterValues values for extra parameters to be logged around purchase
     */
    @SuppressLint("unused")
    public void logPurchase(double value, final String currency, String[] parameterKeys, String[] parameterValues) {
        // parameterKeys and parameterValues are parallel, and values must have at least as many
        // entries as keys. currency must be a valid ISO 4217 code or Currency.getInstance throws.
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625.
        if (parameterKeys.length > 0) {
            Bundle params = new Bundle();
            for (int i = 0; i < parameterKeys.length; ++i) {
                params.putString(parameterKeys[i], parameterValues[i]);
            }
            m_appEventsLogger.logPurchase(new BigDecimal(value), Currency.getInstance(currency), params);
        } else {
            m_appEventsLogger.logPurchase(new BigDecimal(value), Currency.getInstance(currency));
        }
    }

    /**
     * Function to log event with LogEvent API
     *
     * @param eventName event name
     * @param parameterKeys keys for extra parameters to be logged around event
     * @param parameterValues values for extra parameters to be logged around event
     */
    @SuppressLint("unused")
    public void logEvent(String eventName, String[] parameterKeys, String[] parameterValues) {
        // Same parallel-array rule as logPurchase; no keys selects the overload without
        // parameters.
        if (parameterKeys.length > 0) {
            Bundle params = new Bundle();
            for (int i = 0; i < parameterKeys.length; ++i) {
                params.putString(parameterKeys[i], parameterValues[i]);
            }
            m_appEventsLogger.logEvent(eventName, params);
        } else {
            m_appEventsLogger.logEvent(eventName);
        }
    }

    /**
     * Function to log event with LogEvent API
     *
     * @param eventName event name
     * @param valueToSum amount associated with event
     * @param parameterKeys keys for extra parameters to be logged around event
     * @param parameterValues values for extra parameters to be logged around event
     */
    @SuppressLint("unused")
    public void logEvent(String eventName, double valueToSum, String[] parameterKeys, String[] parameterValues) {
        // Same parallel-array rule; valueToSum is sent as the event's value.
        if (parameterKeys.length > 0) {
            Bundle params = new Bundle();
            for (int i = 0; i < parameterKeys.length; ++i) {
                params.putString(parameterKeys[i], parameterValues[i]);
            }
            m_appEventsLogger.logEvent(eventName, valueToSum, params);
        } else {
            m_appEventsLogger.logEvent(eventName, valueToSum);
        }
    }

    /**
     * Function to log achieved level event with LogEvent API
     *
     * @param level level achieved
     */
    @SuppressLint("unused")
    public void logAchievedLevelEvent(String level) {
        // The literal event and parameter names in these helpers are the SDK's standard app event
        // names.
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        m_appEventsLogger.logEvent("fb_mobile_level_achieved", params);
    }

    /**
     * Function to log activated app event with LogEvent API
     */
    @SuppressLint("unused")
    public void logActivatedAppEvent() {
        m_appEventsLogger.logEvent("fb_mobile_activate_app");
    }

    /**
     * Function to log added payment info event with LogEvent API
     *
     * @param success whether user successfully added payment info
     */
    @SuppressLint("unused")
    public void logAddedPaymentInfoEvent(boolean success) {
        Bundle params = new Bundle();
        // Booleans are sent as 1 or 0.
        params.putInt("fb_success", success ? 1 : 0);
        m_appEventsLogger.logEvent("fb_mobile_add_payment_info", params);
    }

    /**
     * Function to log added to cart event with LogEvent API
     *
     * @param contentId id of item to be added to cart
     * @param contentType description of content added to cart
     * @param currency currency amount is in
     * @param valueToSum amount of item added to cart
     */
    @SuppressLint("unused")
    public void logAddedToCartEvent(String contentId, String contentType, String currency, double valueToSum) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putString("fb_currency", currency);
        // The amount goes in as the event value, and the currency as a parameter.
        m_appEventsLogger.logEvent("fb_mobile_add_to_cart", valueToSum, params);
    }

    /**
     * Function to log added to wishlist event with LogEvent API
     *
     * @param contentId id of item to be added to wishlist
     * @param contentType description of content added to wishlist
     * @param currency currency amount is in
     * @param valueToSum amount of item added
     */
    @SuppressLint("unused")
    public void logAddedToWishlistEvent(String contentId, String contentType, String currency, double valueToSum) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putString("fb_currency", currency);
        m_appEventsLogger.logEvent("fb_mobile_add_to_wishlist", valueToSum, params);
    }

    /**
     * Function to log completed registration event with LogEvent API
     *
     * @param registrationMethod method of registration
     */
    @SuppressLint("unused")
    public void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", registrationMethod);
        m_appEventsLogger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * Function to log completed tutorial event with LogEvent API
     *
     * @param contentId id of tutorial
     * @param success whether user successfully completed tutorial
     */
    @SuppressLint("unused")
    public void logCompletedTutorialEvent(String contentId, boolean success) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putInt("fb_success", success ? 1 : 0);
        m_appEventsLogger.logEvent("fb_mobile_tutorial_completion", params);
    }

    /**
     * Function to log initiated checkout event with LogEvent API
     *
     * @param contentId id of checkout
     * @param contentType description of content in checkout
     * @param numItems number of items in checkout
     * @param paymentInfoAvailable whether checkout includes payment information
     * @param currency currency amount is in
     * @param totalPrice total price of checkout
     */
    @SuppressLint("unused")
    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable, String currency, double totalPrice) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putInt("fb_num_items", numItems);
        params.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
        params.putString("fb_currency", currency);
        m_appEventsLogger.logEvent("fb_mobile_initiated_checkout", totalPrice, params);
    }

    /**
     * Function to log rated event with LogEvent API
     *
     * @param contentType description of content that was rated
     * @param contentId id of item that was rated
     * @param maxRatingValue maximum rating possible
     * @param ratingValue current rating value
     */
    @SuppressLint("unused")
    public void logRatedEvent(String contentType, String contentId, int maxRatingValue, double ratingValue) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content_id", contentId);
        params.putInt("fb_max_rating_value", maxRatingValue);
        m_appEventsLogger.logEvent("fb_mobile_rate", ratingValue, params);
    }

    /**
     * Function to log searched event with LogEvent API
     *
     * @param contentType description of content type user searched for
     * @param searchString search filter
     * @param success whether user successfully completed search
     */
    @SuppressLint("unused")
    public void logSearchedEvent(String contentType, String searchString, boolean success) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_search_string", searchString);
        params.putInt("fb_success", success ? 1 : 0);
        m_appEventsLogger.logEvent("fb_mobile_search", params);
    }

    /**
     * Function to log spent credits event with LogEvent API
     *
     * @param contentId id of content credits spent on
     * @param contentType description of content credits spent on
     * @param valueToSum amount of credits spent
     */
    @SuppressLint("unused")
    public void logSpentCreditsEvent(String contentId, String contentType, double valueToSum) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        m_appEventsLogger.logEvent("fb_mobile_spent_credits", valueToSum, params);
    }

    /**
     * Function to log unlocked achievement event with LogEvent API
     *
     * @param description description of achievement
     */
    @SuppressLint("unused")
    public void logUnlockedAchievementEvent(String description) {
        Bundle params = new Bundle();
        params.putString("fb_description", description);
        m_appEventsLogger.logEvent("fb_mobile_achievement_unlocked", params);
    }

    /**
     * Function to log viewed content event with LogEvent API
     *
     * @param contentType description of content viewed
     * @param contentId id of content viewed
     * @param currency associated currency
     * @param valueToSum price of content viewed
     */
    @SuppressLint("unused")
    public void logViewedContentEvent(String contentType, String contentId, String currency, double valueToSum) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content_id", contentId);
        params.putString("fb_currency", currency);
        m_appEventsLogger.logEvent("fb_mobile_content_view", valueToSum, params);
    }

    /**
     * Function to flush all events data to back-end.
     */
    public void flushEvents() {
        // Requires enable(), like every other logging call.
        m_appEventsLogger.flush();
    }

    /**
     * Function to handle response callback
     *
     * @param error optional error
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeResponseCallback(PlatformError error, long handle);

    /**
     * Function to handle login callback
     *
     * @param error optional error
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeLoginCallback(PlatformError error, long handle);

    /**
     * Function to handle SDK initialize callback
     */
    private static native void nativeSDKInitializedCallback();

    /**
     * Function to handle logged in person refresh callback
     *
     * @param error optional error
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeRefreshLoggedInPersonCallback(PlatformError error, long handle);

    /**
     * Function to handle execute graph action callback
     *
     * @param error optional error
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeExecuteGraphActionCallback(PlatformError error, long handle);

    /**
     * Function to handle load friend scores callback
     *
     * @param error optional error
     * @param bestScores array containing best scores
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeLoadFriendScoresCallback(PlatformError error, Score[] bestScores, long handle);

    /**
     * Function to handle load score callback
     *
     * @param error optional error
     * @param score best score user has achieved
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeLoadScoreCallback(PlatformError error, long score, long handle);

    /**
     * Function to handle load friends callback
     *
     * @param error optional error
     * @param friends array of friends
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeLoadFriendsCallback(PlatformError error, Person[] friends, long handle);

    /**
     * Function to handle load friend photo callback
     *
     * @param error optional error
     * @param data photo data for friend
     * @param handle the handle to indicate what the response corresponds to
     */
    private static native void nativeLoadFriendPhotoCallback(PlatformError error, byte[] data, long handle);

    //
    /// Private data
    //

    private CallbackManager m_callbackManager = null;
    /**
     * At most one permission request is pending at a time. It is set in getPermissions and cleared
     * in finishPermissionAction.
     */
    protected PermissionAction m_permissionAction = null;
    private String m_appId = "";
    
    /**
     * m_handle is shared by login, refreshLoggedInPerson, shareLinkContent and sendAppRequest, so
     * only one of these can be in flight at a time. The score, friend and photo calls never use it
     * and reply straight to their own handle.
     */
    private NativeHandle m_handle = new NativeHandle();
    private boolean m_queryBirthday = false;

    private static final String FieldsKey = "fields";
    /**
     * Fields requested for the logged-in person; the birthday field is added only when
     * m_queryBirthday is set.
     */
    private static final String MeFieldsValue = "first_name,last_name,name,id,gender,token_for_business";
    private static final String MeFieldsValueBirthday = "birthday";

    private static final String ManifestEnableAutoLoggingKey = "com.facebook.sdk.AutoLogAppEventsEnabled";
    private static final String ManifestAppIdKey = "com.facebook.sdk.ApplicationId";

    private static final String PublishPermission = "publish_actions";
    private static final String UserBirthdayPermission = "user_birthday";

    private static final String MeScoresGraphEndpoint = "/me/scores";

    private AppEventsLogger m_appEventsLogger = null;

    private boolean m_enabled = false;

    /**
     * These values are the shareMode argument of shareLinkContent.
     */
    public static final int ShareLinkContentMode_ShareDialog  = 0;
    public static final int ShareLinkContentMode_MessageDialog = 1;
    public static final int ShareLinkContentMode_NoUI = 2;

    /**
     * These values are the filters argument of the public sendAppRequest.
     */
    public static final int AppRequestFilterNone     = 0;
    public static final int AppRequestFilterUsers    = 1;
    public static final int AppRequestFilterNonUsers = 2;

    public static final String PhotoSizeSmall = "small";
    public static final String PhotoSizeNormal = "normal";
    public static final String PhotoSizeLarge = "large";
    public static final String PhotoSizeSquare = "square";

    public static final String UserFriendsPermission = "user_friends";

    //
    /// State data
    //

    private ArrayList<ShareDialog.Mode> m_shareDialogPriorityList = null;
    /**
     * Set only after a successful profile request and read only through getters that check for a
     * token.
     */
    private Person m_cachedMe = null;
    private PersonExtended m_cachedMeExtended = null;
}
