package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.swrve.sdk.ISwrveResourcesListener;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BFSwrve extends LifecycleListener {

    /**
     * Ten seconds, after which refreshResources reports error code 0 to the native side when no
     * update has answered.
     */
    private static long TIMEOUT_MILLISECONDS = 10000;
    private boolean m_pushEnabled = false;
    private boolean m_shouldAutoDownloadCampaignsAndResources = false;
    private String m_pushToken = null;
    private String m_pushTokenType = null;

    private boolean m_instanceCreated = false;

    /**
     * BFSwrve::BFSwrve function.
     * Constructor for BFSwrve.java.
     * Registers this class as a listener with the lifecycle provider.
     */
    public BFSwrve(boolean pushEnabled, boolean shouldAutoDownloadCampaignsAndResources) {
        m_pushEnabled = pushEnabled;
        m_shouldAutoDownloadCampaignsAndResources = shouldAutoDownloadCampaignsAndResources;
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    /**
     * BFSwrve::startSession function.
     * Method to initialise the Swrve SDK, and start a Swrve session.
     * @param applicationId The application id of your application in the Swrve website.
     * @param apiKey The api key value of your application in the Swrve website.
     * @return PlatformError The error encountered when starting the session.
     */
    public PlatformError startSession(int applicationId, String apiKey)  {
        // Error 1 is returned once any instance exists, including one made by startSessionForUser.
        if (m_instanceCreated) {
            String errorMessage = "Swrve session already started without user id. Not valid to start session again.";
            return SwrveResponse.createPlatformError(SwrveResponse.JavaResult_SessionAlreadyStarted, errorMessage);
        }

        return startSessionForUser(applicationId, apiKey, null);
    }

    /**
     * BFSwrve::startSessionForUser function.
     * Method to initialise the Swrve SDK, and start a Swrve session.
     * @param applicationId The application id of your application in the Swrve website.
     * @param apiKey The api key value of your application in the Swrve website.
     * @param userId String to uniquely identify the user of this installation for this game.
     * @return PlatformError The error encountered when starting the session.
     */
    public PlatformError startSessionForUser(
            int applicationId,
            String apiKey,
            String userId)  {
        PlatformError platformError = null;

        if (userId != null && !userId.isEmpty()) {
            try {
                // The URI is built only to test the id: a value such as "a b" throws and yields
                // error 2. Null or empty ids skip this check.
                new URI(userId);

            } catch (URISyntaxException e) {
                String errorMessage = "Swrve user_id contains invalid characters. It must be able to be parsed for a url.";
                platformError = SwrveResponse.createPlatformError(SwrveResponse.JavaResult_InvalidUserId, errorMessage);
            }
        }

        if (platformError == null) {
            Activity activity = ApplicationContext.getMainActivityInstance();

            // An existing instance plus any non-null user id, including an empty one that skipped
            // the URI check, switches users instead of creating a second instance.
            if (userId != null && m_instanceCreated) {
                platformError = changeUserId(applicationId, apiKey, userId, activity);
            } else {
                // First creation uses the shared config; the user id may be null here.
                SwrveSDK.createInstance(activity, applicationId, apiKey, getSwrveConfig(userId));
                SwrveSDK.onCreate(activity);
                m_instanceCreated = true;
            }

            // Replays a token cached by onPushTokenReceived before any instance existed. Skipped
            // when changing the user id failed.
            if (platformError == null && m_pushEnabled) {
                if (m_pushToken != null) {
                    BFSwrveExtended.setPushToken(m_pushToken, m_pushTokenType);
                }

                Intent intent = activity.getIntent();
                if (intent != null) {
                    BFSwrveExtended.processSwrveIntent(activity, intent);
                }
            }
        }

        return platformError;
    }

    /**
     * BFSwrve::changeUserId function.
     * Method to change the user id of an existing session.
     * @param applicationId The application id of your application in the Swrve website.
     * @param apiKey The api key value of your application in the Swrve website.
     * @param userId String to uniquely identify the user of this installation for this game.
     * @param activity Reference to the main activity.
     * @return PlatformError The error encountered when starting the session.
     */
    private PlatformError changeUserId(int applicationId, String apiKey, String userId, Activity activity) {
        // An error from ending the old session is returned, but the new instance is still created
        // below.
        PlatformError platformError = endCurrentSession();

        // The new instance gets the same shared config as the first one, for the new user id.
        SwrveSDK.createInstance(activity, applicationId, apiKey, getSwrveConfig(userId));
        SwrveSDK.onCreate(activity);
        m_instanceCreated = true;
        // The activity is already running, so it is resumed here for the new instance rather than
        // waiting for a lifecycle callback.
        SwrveSDK.onResume(activity);
        SwrveSDK.refreshCampaignsAndResources();

        return platformError;
    }

    /**
     * BFSwrve::endCurrentSession function.
     * Method to end a current Swrve session by clearing the reference to the instance of the
     * SwrveSDK singleton.
     * @return PlatformError The error encountered if there was a problem with clearing the Swrve session.
     */
    private PlatformError endCurrentSession() {
        if (m_instanceCreated) {
            // Use extended method to get access to removeSingleton().
            try {
                BFSwrveExtended.removeSwrveSDKSingletonInstance();

            } catch (Exception e) {
                String errorMessage = "Swrve workaround to remove the singleton instance encountered an exception: " + e.getMessage();
                return SwrveResponse.createPlatformError(SwrveResponse.JavaResult_UserSwitchFailed, errorMessage);
            }

            // Cleared only after the singleton is removed; on failure the flag stays true and
            // error 3 is returned.
            m_instanceCreated = false;
        }

        return null;
    }

    /**
     * BFSwrve::dispose function.
     * Method to clean up BFSwrve.
     */
    public void dispose() {
        // Any error from ending the session is ignored; the listener is removed either way.
        endCurrentSession();
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    public String getResourceAttributeAsString(String attributeName, String defaultValue) {
        return SwrveSDK.getResourceManager().getAttributeAsString(attributeName, defaultValue, null);
    }

    /**
     * BFSwrve::sendEvent function.
     * Method to send a standard metric, identified by the event name.
     * @param eventName The name of the event to send.
     */
    public void sendEvent(String eventName) {
        SwrveSDK.event(eventName);
    }

    /**
     * BFSwrve::sendEvent function.
     * Method to send a standard metric, identified by the event name along with a list of payload pairs.
     * @param eventName The name of the event to send.
     * @param parameterKeys The parameter keys of the event.
     * @param parameterValues The parameter values of the event.
     */
    public void sendEvent(String eventName, String parameterKeys[], String parameterValues[]) {
        HashMap<String, String> parameters = makeHashMap(parameterKeys, parameterValues);
        SwrveSDK.event(eventName, parameters);
    }

    /**
     * BFSwrve::sendPurchasedItemEvent function.
     * Method to report a user purchasing an item.
     * @param itemName The name of the item being sent.
     * @param currency The in game currency spent on the item.
     * @param cost The cost of the item in the in game currency.
     * @param quantity The number of items being sent.
     */
    public void sendPurchasedItemEvent(
            String itemName,
            String currency,
            float cost,
            int quantity) {
        // The cost is truncated toward zero, so 2.9 is sent as 2 and -1.5 as -1.
        SwrveSDK.purchase(itemName, currency, (int)cost, quantity);
    }

    /**
     * BFSwrve::sendCurrencyGivenEvent function.
     * Method to report a user receiving currency.
     * @param currency The currency being sent.
     * @param givenAmount The amount of currency.
     */
    public void sendCurrencyGivenEvent(
            String currency,
            float givenAmount) {
        SwrveSDK.currencyGiven(currency, givenAmount);
    }

    /**
     * BFSwrve::sendUnvalidatedIAPEvent function.
     * Method to report an IAP purchase event without receipt validation.
     * @param rewardNames The keys of the rewards map.
     * @param rewardCurrencies The values of the rewards map.
     * @param costNames The keys of the costs map.
     * @param costs The values of the costs map.
     * @param cost The cost of this IAP transaction.
     * @param currency The real world currency spent on the item, in ISO 4217 format.
     * @param itemName The name of the item being sent.
     * @param quantity The number of items paid for.
     */
    public void sendUnvalidatedIAPEvent(
            String[] rewardNames,
            long[] rewardCurrencies,
            String[] costNames,
            long[] costs,
            double cost,
            String currency,
            String itemName,
            int quantity){
        HashMap<String, Long> rewardsMap = makeHashMap(rewardNames, rewardCurrencies);
        HashMap<String, Long> costMap = makeHashMap(costNames, costs);

        sendUnvalidatedIAPEvent(rewardsMap, costMap, cost, currency, itemName, quantity);
    }

    /**
     * BFSwrve::sendUnvalidatedIAPEvent function.
     * Method to report an IAP purchase event without receipt validation.
     * @param rewards The key/values pairs for the rewards.
     * @param costs the key/values pairs for the costs.
     * @param cost The cost of this IAP transaction.
     * @param currency The real world currency spent on the item, in ISO 4217 format.
     * @param itemName The name of the item being sent.
     * @param quantity The number of items paid for.
     */
    public void sendUnvalidatedIAPEvent(
            HashMap<String, Long> rewards,
            HashMap<String, Long> costs,
            double cost,
            String currency,
            String itemName,
            int quantity){

        SwrveIAPRewards swrveIAPRewards = new SwrveIAPRewards();

        // Rewards and costs go into the same SwrveIAPRewards object. A null map throws
        // NullPointerException.
        for (String key : rewards.keySet()) {
            swrveIAPRewards.addItem(key, rewards.get(key));
        }

        for (String key : costs.keySet()) {
            swrveIAPRewards.addItem(key, costs.get(key));
        }

        SwrveSDK.iap(quantity, itemName, cost, currency, swrveIAPRewards);
    }

    /**
     * BFSwrve::flushEvents function.
     * Method to manually flush any events that have been sent to send them to the Swrve web service now.
     */
    public void flushEvents() {
        SwrveSDK.sendQueuedEvents();
    }

    /**
     * BFSwrve::associateUserInformation function.
     * Method to associate a single piece of information with the user playing this game.
     * @param badgeName The badge key.
     * @param badgeValue The badge value.
     */
    public void associateUserInformation(
            String badgeName,
            String badgeValue) {
        HashMap<String, String> badgeMap = new HashMap<String, String>();
        badgeMap.put(badgeName, badgeValue);

        SwrveSDK.userUpdate(badgeMap);
    }

    /**
     * BFSwrve::associateUserInformation function.
     * Method to associate multiple piece of infomation to the user playing this application.
     * @param badgeNames The badge keys.
     * @param badgeValues The badge values.
     */
    public void associateUserInformation(
            String[] badgeNames,
            String[] badgeValues) {
        HashMap<String, String> badges = makeHashMap(badgeNames, badgeValues);
        SwrveSDK.userUpdate(badges);
    }

    /**
     * BFSwrve::disassociateUserInformation function.
     * Method to remove information from the user playing this application.
     * @param badgeNames The badge keys.
     */
    public void disassociateUserInformation(String[] badgeNames) {
        HashMap<String, String> badges = new HashMap<>();

        for (int i = 0; i < badgeNames.length; i++) {
            // Each listed name is sent with a null value; duplicate names collapse into one entry.
            badges.put(badgeNames[i], null);
        }

        SwrveSDK.userUpdate(badges);
    }

    /**
     * BFSwrve::refreshResources function.
     * Method to refresh the Swrve content, items, virtual currencies etc from the Swrve web services
     * @param responseHandleCode Reference handle to issue the refresh resources callback against.
     */
    public void refreshResources(final long responseHandleCode){
        // Both the listener and the timeout are registered before the refresh starts, so a quick
        // update is still reported. Whichever comes first answers the handle, and only once.
        final AtomicBoolean answered = new AtomicBoolean(false);
        SwrveSDK.setResourcesListener(new ISwrveResourcesListener() {
            public void onResourcesUpdated() {
                if (answered.compareAndSet(false, true))
                    nativeResponseCodeCallback(responseHandleCode, null);
            }
        });

        Handler handler = ApplicationContext.getMainHandlerInstance();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reported as error code 0 once TIMEOUT_MILLISECONDS has passed on the main
                // handler with no update.
                if (answered.compareAndSet(false, true))
                    nativeResponseCodeCallback(responseHandleCode, SwrveResponse.createPlatformError(SwrveResponse.JavaResult_ResourcesTimedOut));
            }
        }, TIMEOUT_MILLISECONDS);

        SwrveSDK.refreshCampaignsAndResources();
    }

    @Override
    public void onActivityCreate() {
        Activity activity = ApplicationContext.getMainActivityInstance();
        // Every lifecycle callback does nothing until an instance exists.
        if (m_instanceCreated) {
            SwrveSDK.onCreate(activity);
        }
    }

    /**
     * BFSwrve::onActivityPause function.
     * Method to inform the Swrve SDK that the Main Activity instance has paused.
     */
    @Override
    public void onActivityPause() {
        if (m_instanceCreated) {
            SwrveSDK.onPause();
        }
    }

    /**
     * BFSwrve::onActivityResume function.
     * Method to inform the Swrve SDK that the Main Activity instance has resumed.
     */
    @Override
    public void onActivityResume(boolean bFromPause) {
        if (m_instanceCreated) {
            Activity activity = ApplicationContext.getMainActivityInstance();
            SwrveSDK.onResume(activity);

            if (m_pushEnabled) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    BFSwrveExtended.processSwrveIntent(activity, intent);
                }
            }
        }
    }

    /**
     * BFSwrve::onActivityDestroy function.
     * Method to inform the Swrve SDK that the Main Activity instance is being destroyed.
     */
    @Override
    public void onActivityDestroy() {
        if (m_instanceCreated) {
            SwrveSDK.onDestroy(ApplicationContext.getMainActivityInstance());
        }
    }

    /**
     * BFSwrve::onPushTokenReceived function.
     * Method to set the push delivery id on the Swrve SDK.
     * @param pushToken Token value for the push notification infrastructure.
     * @param pushTokenType Type that the push token is for (e.g. "google")
     */
    @Override
    public void onPushTokenReceived(String pushToken, String pushTokenType) {
        // Always cached, even before a session exists, so startSessionForUser can apply it later.
        m_pushToken = pushToken;
        m_pushTokenType = pushTokenType;

        // Applied immediately only when an instance exists and push is enabled.
        if (m_instanceCreated && true == m_pushEnabled) {
            BFSwrveExtended.setPushToken(m_pushToken, m_pushTokenType);
        }
    }

    private SwrveConfig getSwrveConfig(String userId) {
        SwrveConfig swrveConfig = new SwrveConfig();

        swrveConfig.setUserId(userId);
        // Sender id stays null; BFSwrveExtended sets it only briefly and then restores null.
        swrveConfig.setSenderId(null);

        swrveConfig.setAutoDownloadCampaignsAndResources(m_shouldAutoDownloadCampaignsAndResources);

        // Push registration is done manually through setPushToken().
        swrveConfig.setPushRegistrationAutomatic(false);

        return swrveConfig;
    }

    /**
     * Helper function to create a map from paired keys and values.
     * @param keys The keys for the map.
     * @param values The values for the map.
     */
    private HashMap<String, String> makeHashMap(String keys[], String values[]) {
        HashMap<String, String> hashMap = new HashMap<>();

        // The values array must be at least as long as the keys array, or an
        // ArrayIndexOutOfBoundsException is thrown. Extra values are ignored, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keys.length; ++i) {
            hashMap.put(keys[i], values[i]);
        }

        return hashMap;
    }

    /**
     * Helper function to create a map from paired keys and values.
     * @param keys The keys for the map.
     * @param values The values for the map.
     */
    private HashMap<String, Long> makeHashMap(String keys[], long values[]) {
        HashMap<String, Long> hashMap = new HashMap<>();

        // Same length rule as the String overload; each long is boxed to Long.
        for (int i = 0; i < keys.length; ++i) {
            hashMap.put(keys[i], values[i]);
        }

        return hashMap;
    }

    // Callback into the native library.
    private native static void nativeResponseCodeCallback(
            long responseHandleCode,
            PlatformError errorCode);
}
