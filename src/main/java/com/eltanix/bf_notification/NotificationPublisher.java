package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles storing and scheduling notifications as well as how they're displayed to the user. Which
 * kind of notification (local or remote) is handled by the caller. This class simply stores them,
 * displays them, and keep them from displaying twice.
 */
public class NotificationPublisher
{
    public static final String DEFAULT_CHANNEL_ID = "default";
    private static final String CHANNEL_TITLE_SUFFIX = "_title";
    private static final String CHANNEL_DESCRIPTION_SUFFIX = "_description";

    /**
     * Moves notifications stored in the old local notification format into the current storage.
     */
    public static void migrateNotificationDataStorage(Context context)
    {
        NotificationCache.migrateNotificationDataStorage(context);
    }

    /**
     * @fn  private static String resolveNotificationChannelId(Context context, String id, String name)
     *
     * @brief   Resolve notification channel identifier. Conditions for not using the requested
     *          channel identifier is if its null, empty, or creating the channel fails.
     *
     * @param   context The context.
     * @param   id      The identifier.
     * @param   name    The name used for the default channel.
     *
     * @return  A string.
     */
    private static String resolveNotificationChannelId(Context context, String id, String name)
    {
        // A null or empty id falls back to the default channel.
        String channelId = ((id == null) || id.isEmpty()) ? DEFAULT_CHANNEL_ID : id;

        PlatformError err = NotificationPublisher.createNotificationChannel(context, channelId, name, false);

        // Fallback happens only when a non-default channel fails. A failure on the default channel
        // is not retried and its error is dropped, so a channel id is always returned. For
        // example, "promo" with no promo_title resource resolves to "default".
        if(err != null && !channelId.equals(DEFAULT_CHANNEL_ID))
        {
            channelId = DEFAULT_CHANNEL_ID;
            NotificationPublisher.createNotificationChannel(context, channelId, name, false);
        }


        return channelId;
    }

    /**
     * @fn  public static PlatformError createNotificationChannel(Context context, String channelId, String name, boolean overwriteName)
     *
     * @brief   Creates a notification channel. Will attempt to look up the title and description
     *          from resources files in the app. If that fails it will return an error and the channel
     *          will not be created.
     *
     * @param   context         The context.
     *
     * @return  PlatformError on failure or null on success.
     */
    public static PlatformError createNotificationChannel(Context context, String channelId, String name, boolean overwriteName)
    {
        PlatformError err = null;

        // Below API 26 nothing is created and null is returned, so every channel id counts as
        // valid there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null)
            {
                NotificationChannel testChannel = notificationManager.getNotificationChannel(channelId);

                // The default channel is re-created on every call so that a supplied name can
                // replace its title. Existing non-default channels are left untouched unless
                // overwriteName is set.
                if(testChannel == null || channelId.equals(DEFAULT_CHANNEL_ID) || overwriteName)
                {
                    // Name and description are overrideable by the app. By default we use the resource strings
                    // channelId + _title and channelId + _description to set the name and description of the new
                    // channel.
                    String title = "";
                    String description = "";

                    // If this is the default channel and a name was specified then use that name as the
                    // channel title and description.
                    if(channelId.equals(DEFAULT_CHANNEL_ID) && name != null && !name.isEmpty())
                    {
                        title = name;
                        description = name;
                    }
                    else
                    {
                        String titleResourceStr = channelId + CHANNEL_TITLE_SUFFIX;
                        String descripResourceStr = channelId + CHANNEL_DESCRIPTION_SUFFIX;
                        Resources res = context.getResources();
                        int titleResId = res.getIdentifier(titleResourceStr, "string", context.getPackageName());
                        int descripResId = res.getIdentifier(descripResourceStr, "string", context.getPackageName());

                        // getIdentifier returns 0 for an unknown name. Both strings are required,
                        // and if either is missing the channel is not created.
                        if((titleResId == 0) || (descripResId == 0))
                        {
                            String msg = (titleResId == 0) && (descripResId == 0) 
                                ? "Missing channel title and channel description resource strings for channel: " 
                                : titleResId == 0 
                                ? "Missing channel title resource string for channel: "
                                : "Missing channel description resource string for channel: ";

                            // Error code 3 marks missing channel strings. Code 4 below marks a
                            // missing NotificationManager service.
                            err = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InvalidChannel, msg + channelId);
                        }
                        else
                        {
                            title = res.getString(titleResId);
                            description = res.getString(descripResId);
                        }
                    }
        
                    if(err == null)
                    {
                        int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel(channelId, title, importance);
                        channel.setDescription(description);
        
                        // Register the channel with the system. You can't change the importance
                        // or other notification behaviors after this.
                        notificationManager.createNotificationChannel(channel);
                    } // if err == null
                } // if notificationChannel doesn't exist
            }
            else
            {
                err = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, "Unable to get android.app.NotificationManager system service. Unable to create or validate channel.");
            }
        }

        return err;
    }

    /**
     * Creates an Intent that launches the application's main activity, or null if that activity
     * can't be resolved.
     */
    public static Intent createNotificationIntent(Context context)
    {
        Intent notificationIntent = null;

        Class activityClass = getMainActivityClass(context);
        if (activityClass != null) {
            notificationIntent = new Intent(context, activityClass);
        }

        return notificationIntent;
    }

    /**
     * Displays the given notification. Similar notifications are collapsed by Android when the same
     * id is used for calls to notify.
     */
    public static void notify(Context context, List<String> messages, int publishId, String soundFileName, String launchUrl, String channelId, String channelName, Intent intent)
    {
        // Every failure while building or posting is printed as error 5 and swallowed. The caller
        // cannot tell whether anything was shown.
        try
        {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // We have the proper service
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if ((launchUrl != null) && !launchUrl.isEmpty()) {
                    intent.setData(Uri.parse(launchUrl));
                }
                intent.setAction(Intent.ACTION_VIEW);

                // Grouped notifications share publishId. With FLAG_UPDATE_CURRENT, the group's
                // latest intent extras and data replace the earlier ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, // The application's context
                    publishId, // Making the requestCode unique will result in the system honoring
                    // the extras in the intent.
                    intent, // Intent to be launched
                    PendingIntent.FLAG_UPDATE_CURRENT); // Update existing PendingIntent, if necessary

                Uri soundUri = null;
                if((soundFileName != null) && !soundFileName.isEmpty() && !soundFileName.equals("default"))
                {
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundFileName);

                }

                // If no res/raw file was given then use the default sound.
                if(soundUri == null)
                {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                CharSequence contentTitle = getApplciationName(context);

                // The channel is resolved at display time. A stored channel id whose resources
                // have since gone missing is shown on the default channel instead.
                String resolvedChannelId = resolveNotificationChannelId(context, channelId, channelName);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, resolvedChannelId)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // If they're on the lock screen show the full alert.
                    .setContentTitle(contentTitle)
                    .setContentText(messages.get(0))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

                if (soundUri != null) // if a sound was resolved, attach to notification.
                {
                    notificationBuilder.setSound(soundUri);
                }

                int iconId = getSmallIconResourceId(context);
                // getIconResourceId returns -1 when the metadata lookup fails and 0 when the
                // drawable name is unknown. The system rejects a notification without a small
                // icon, and that error lands in the catch below.
                if (iconId > 0) // this should always be greater than 0 but if someone does something weird...
                {
                    notificationBuilder.setSmallIcon(iconId);
                }

                iconId = getLargeIconResourceId(context);
                if (iconId > 0) // this should always be greater than 0 if they already pulled existence of small icon but still...
                {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                    notificationBuilder.setLargeIcon(iconBitmap);
                }

                if (messages.size() > 1) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    int lineCount = 0;
                    // At most five lines are shown, and the number badge counts shown lines, not
                    // the group size. For example, 7 grouped messages give 5 lines and number 5.
                    for (int x = 0; (x < messages.size() && x < 5); ++x) {
                        lineCount += 1;
                        inboxStyle.addLine(messages.get(x));
                    }

                    notificationBuilder.setStyle(inboxStyle);
                    notificationBuilder.setNumber(lineCount);

                } else {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(0)));
                }

                android.app.Notification notification = notificationBuilder.build();

                // Send the notification.
                notificationManager.notify(publishId, notification);
            }
        }
        catch (Exception err)
        {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_PlatformError, err.toString()).printError();
        }
    }

    /**
     * Looks in the cache for the next local notification that should be displayed, then updates the processes
     * alarm state so that it will be woken up when it comes time for this notification to be sent.
     *
     * Note: Remote notifications are NOT taken into consideration here.
     */
    private static void setAlarmForNextNotification(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // Only the earliest pending LOCAL notification is scheduled. Each wake-up publishes
            // everything due and then arms the next alarm.
            Notification pendingNotification = NotificationCache.getNextPendingNotification(context, Notification.Type.LOCAL);
            if (pendingNotification != null)
            {
                // Set an intent for our receiver and send it to the alarm manager. When the pendingNotification's
                // time comes, we get woken up, which will cause all expired notifications to be published, including this one.
                Intent alarmIntent = new Intent(context, PublishNotifications.class);
                alarmIntent.setAction("com.eltanix.bf_notifications.PUBLISH_NOTIFICATIONS");

                // Request code 0 with the same action and flags yields a matching PendingIntent
                // each time. AlarmManager.set with a matching PendingIntent replaces the previous
                // alarm, so at most one alarm is armed.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                // Expiration is wall-clock milliseconds, compared against
                // System.currentTimeMillis() elsewhere. Since API 19, set() is inexact, so
                // delivery can come later than the expiration.
                alarmManager.set(AlarmManager.RTC_WAKEUP, pendingNotification.getExpiration(), pendingIntent);
            }
        }
    }

    /**
     * Retrieves the cache of pending notifications based on the Type search criteria.
     */
    public static List<Notification> getPendingNotifications(Context context, Notification.Type type)
    {
        return NotificationCache.getPendingNotifications(context, type);
    }

    /**
     * Cancels a notification. Can be used for either local or remote notification. Basically it finds it in the cache,
     * cancels it in the notification manager and removes it from the cache.
     */
    public static void cancelScheduledNotification(Context context, String identifier)
    {
        Notification notification = NotificationCache.getNotification(context, identifier);

        // Remove it from the notification manager in case it's being displayed
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if ((notificationManager != null) && (notification != null))
        {
            // Grouped notifications share one publish id, so this clears the whole displayed
            // group. An identifier that is not cached has nothing to cancel.
            notificationManager.cancel(notification.getPublishId());
        }

        NotificationCache.removeNotification(context, notification);
    }

    /**
     * Removes all notifications that have been displayed.
     */
    public static void removeDisplayedNotifications(Context context)
    {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications;

        notifications = NotificationCache.getNotifications(context, Notification.Type.LOCAL);
        // Each removal can reset the publish id counter once nothing published or remote remains.
        for (Notification notification : notifications) {
            if (true == notification.hasBeenPublished()) {
                if (notificationManager != null) {
                    notificationManager.cancel(notification.getPublishId());
                }

                NotificationCache.removeNotification(context, notification);
            }
        }

        notifications = NotificationCache.getNotifications(context, Notification.Type.REMOTE);
        for (Notification notification : notifications) {
            if (true == notification.hasBeenPublished()) {
                if (notificationManager != null) {
                    notificationManager.cancel(notification.getPublishId());
                }

                NotificationCache.removeNotification(context, notification);
            }
        }
    }

    /**
     * Stores the given notification for later display, and then sets an alarm so that we get
     * woken up when it comes time for the notification to be displayed.
     */
    public static PlatformError scheduleNotification(Context context, Notification.Type type, String identifier, String message, String category, String soundfileName, String launchUrl, /* android specific */ String channelId, long expiration)
    {
        // Default all notifications to the default channel unless channel id is provided
        // by native coding. For Android channels, multiple titles/descriptions should be supported
        // by localization.
        String validChannelId = ((channelId == null) || channelId.isEmpty()) ? DEFAULT_CHANNEL_ID : channelId;

        // With a null name, even the default channel requires the default_title and
        // default_description resources. If the channel check fails, nothing is stored, no alarm
        // is set, and the error is returned.
        PlatformError err = NotificationPublisher.createNotificationChannel(context, validChannelId, null, false);
        
        if(err == null)
        {
            NotificationCache.recordNotification(context, type, identifier, message, category, soundfileName, launchUrl, validChannelId, expiration);
            // The alarm is recomputed after every store so it targets the earliest pending local
            // notification.
            setAlarmForNextNotification(context);
        }

        return err;
    }

    /**
     * Updates the cache to reflect the given notification as having been displayed and then
     * displays it. Makes use of Android's notification stacking by using the same publishId
     * (assigned by the NotificationCache) to display it. Immediate/Local notifications use
     * this method of display too.
     */
    public static void publishNotificationNow(Context context, Notification.Type type, String notificationIdentifier, String message, String category, String soundResFilename, String launchUrl, /* android specific */ String channelId, /* android specific */ String channelName, /* android specific */ String bundleKey, /* android specific */ Bundle bundle)
    {
        // Check to see if we have a remote notification that can collapse this one.
        Notification notification = NotificationCache.recordNotification(context, type, notificationIdentifier, message, category, soundResFilename, launchUrl, channelId, System.currentTimeMillis());

        ArrayList<NotificationTimeMessagePair> toDisplay = new ArrayList<NotificationTimeMessagePair>();
        NotificationTimeMessagePair messagePair = new NotificationTimeMessagePair();
        messagePair.m_message = notification.getMessage();
        messagePair.m_expiration = notification.getExpiration();
        toDisplay.add(messagePair);

        List<Notification> publishedNotifications = new ArrayList<Notification>();
        publishedNotifications.add(notification);

        // Group with other remote notifications of the same category and channel
        if (!notification.getCategory().isEmpty()) // If the category is empty then don't worry about looking for duplicates
        {
            // Only REMOTE notifications are searched for grouping, even when type is LOCAL.
            // Members must match both category and channel.
            List<Notification> cachedNotifications = NotificationCache.getNotifications(context, Notification.Type.REMOTE);
            for (int x = 0; x < cachedNotifications.size(); x++)
            {
                Notification cachedNotification = cachedNotifications.get(x);
                // A repeated identifier has already overwritten its stored entry in
                // recordNotification. It is excluded here so its message is not listed twice.
                if (cachedNotification.getCategory().equals(notification.getCategory()) && !cachedNotification.getIdentifier().equals(notification.getIdentifier()) && cachedNotification.getChannelId().equals(notification.getChannelId()))
                {
                    messagePair = new NotificationTimeMessagePair();
                    messagePair.m_message = cachedNotification.getMessage();
                    messagePair.m_expiration = cachedNotification.getExpiration();
                    toDisplay.add(messagePair);

                    publishedNotifications.add(cachedNotification);
                }
            }
        }
        // The group takes the id of the first member that already has one. The new notification is
        // first in the list but has none yet, so it adopts an existing member's id. For example, a
        // cached remote "chat" notification holding 10003 gives the new one 10003, and the notify
        // call below replaces the displayed entry with both messages.
        NotificationCache.setPublishId(context, publishedNotifications); // Share one publish id across the group and cache them.

        // Display it through the notification manager.
        Intent notificationIntent = createNotificationIntent(context);
        // When the main activity can't be resolved, nothing is displayed. The notifications still
        // stay cached with their publish id.
        if(notificationIntent != null)
        {
            // Extras are attached only when both a bundle and a non-empty key are given.
            if ((bundle != null) && (bundleKey != null) && !bundleKey.isEmpty()) {
                notificationIntent.putExtra(bundleKey, bundle);
            }

            // The new notification's expiration is the current time, so it normally sorts first
            // and becomes the content text.
            Collections.sort(toDisplay); // Sort by time, most recent first.

            List<String> messages = new ArrayList<String>();
            for (int x = 0; x < toDisplay.size(); x++)
            {
                messages.add(toDisplay.get(x).m_message);
            }

            // channelName is only passed here. Expired local notifications pass null, so only this
            // path can name the default channel.
            notify(context, messages, notification.getPublishId(), notification.getSoundResourceFileName(), notification.getLaunchUrl(), notification.getChannelId(), channelName, notificationIntent);
        }
    }

    /**
     * Checks the cached notifications for any that have expired and is so then takes care of displaying them and then
     * reseting the alarm state to await the next notification.
     */
    public static void publishExpiredLocalNotifications(Context context)
    {
        // The list is loaded once. setPublishId below sets the publish id on these same objects,
        // so members grouped in an earlier pass carry that id into later passes.
        List<Notification> notifications = NotificationCache.getNotifications(context, Notification.Type.LOCAL);
        long currMilliseconds = System.currentTimeMillis();

        for (Notification notification : notifications)
        {
            // A notification is due when its expiration is at or before the current time.
            if ((notification.getExpiration() <= currMilliseconds) && !notification.hasBeenPublished()) // If it has expired and hasn't been displayed then check grouping and display it
            {
                List<NotificationTimeMessagePair> toDisplay = new ArrayList<NotificationTimeMessagePair>();
                NotificationTimeMessagePair messagePair = new NotificationTimeMessagePair();
                messagePair.m_message = notification.getMessage();
                messagePair.m_expiration = notification.getExpiration();
                toDisplay.add(messagePair);

                List<Notification> publishedNotifications = new ArrayList<Notification>();
                publishedNotifications.add(notification);

                // Group with other local notifications of the same category and channel
                if (!notification.getCategory().isEmpty())
                {
                    for (int x = 0; x < notifications.size(); x++)
                    {
                        Notification cachedNotification = notifications.get(x);
                        if (cachedNotification.getCategory().equals(notification.getCategory()) && (cachedNotification.hasBeenPublished() || (cachedNotification.getExpiration() <= currMilliseconds)) && (cachedNotification != notification) && cachedNotification.getChannelId().equals(notification.getChannelId()))
                        {
                            messagePair = new NotificationTimeMessagePair();
                            messagePair.m_message = cachedNotification.getMessage();
                            messagePair.m_expiration = cachedNotification.getExpiration();
                            toDisplay.add(messagePair);

                            publishedNotifications.add(cachedNotification);
                        }
                    }
                }

                Collections.sort(toDisplay); // Sort by time, most recent first.

                List<String> messages = new ArrayList<String>();
                for(int x = 0; x < toDisplay.size(); x++)
                {
                    messages.add(toDisplay.get(x).m_message);
                }

                // When a member already has a publish id, the whole group reuses it and replaces
                // the notification already on screen. Otherwise a fresh id is issued.
                NotificationCache.setPublishId(context, publishedNotifications); // Share one publish id across the group and cache them.

                // Display it through the notification manager.
                Intent intent = createNotificationIntent(context);
                // When no intent can be built, the group is already marked with a publish id but
                // is not displayed.
                if(intent != null)
                {
                    notify(context, messages, notification.getPublishId(), notification.getSoundResourceFileName(), notification.getLaunchUrl(), notification.getChannelId(), null, intent);
                }
            }
        }

        // The alarm is re-armed after every pass, whether or not anything was due.
        setAlarmForNextNotification(context);
    }

    private static int getIconResourceId(Context context, String key)
    {
        // -1 means the metadata lookup failed and 0 means no drawable by that name. Callers use
        // the id only when it is greater than 0.
        int retVal = -1;

        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String iconName = bundle.getString(key);

            // Always assuming it's a drawable...
            retVal = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
        }

        return retVal;
    }

    private static int  getSmallIconResourceId(Context context) 
    {
        return  getIconResourceId(context, "com.eltanix.bf_notification.notifications.SMALL_ICON");
    }

    private static int getLargeIconResourceId(Context context) 
    {
        return  getIconResourceId(context, "com.eltanix.bf_notification.notifications.LARGE_ICON");
    }

    private static CharSequence getApplciationName(Context context)
    {
        CharSequence appName = "";

        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appNameId = bundle.getString("com.eltanix.bf_notification.notifications.APP_NAME");

            // The meta-data value is the name of a string resource, not the text. Without it the
            // title stays empty.
            int resourceId = context.getResources().getIdentifier(appNameId, "string", context.getPackageName());
            if (resourceId > 0)
            {
                appName = context.getText(resourceId);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
        }

        return appName;
    }

    private static Class getMainActivityClass(Context context)
    {
        Class retVal = null;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String activityString = bundle.getString("com.eltanix.bf_notification.notifications.MAIN_ACTIVITY_CLASS_NAME");

            // The meta-data value must be a fully qualified class name. On failure null is
            // returned and nothing is displayed.
            retVal = Class.forName(activityString);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
        }
        catch (ClassNotFoundException e) {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
        }

        return retVal;
    }

    /**
     * The meta-data value is a JSON array string, e.g. ["a","b"] gives a list of two. A missing,
     * empty or unparsable value returns null rather than an empty list.
     */
    private static ArrayList<String> getKeys(Context context, String metaDataKey)
    {
        ArrayList<String> keyList = null;

        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String keys = bundle.getString(metaDataKey);

            if((keys != null) && !keys.isEmpty()) {
                try {
                    // Deserialize it back into a JSONArray
                    JSONArray keyArray = new JSONArray(keys);
                    keyList = new ArrayList<String>();

                    for (int i = 0; i < keyArray.length(); ++i)
                    {
                        keyList.add(keyArray.getString(i));
                    }

                } catch (JSONException e) {
                    // A partly filled list is discarded when any element fails to parse.
                    keyList = null;
                    NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
                }
            }
            else
            {
                NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, "NotificationPublisher.getKeys: " + metaDataKey + " is missing from the manifest or empty.").printError();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString()).printError();
        }

        return keyList;
    }

    public static ArrayList<String> getSoundKeys(Context context) {
        return getKeys(context, "com.eltanix.bf_notification.notifications.SOUND_KEYS");
    }

    public static ArrayList<String> getMessageKeys(Context context) {
        return getKeys(context, "com.eltanix.bf_notification.notifications.MESSAGE_KEYS");
    }

    /**
     * Basic internal struct used to temporarily hold a pairing of notification's expiration and message.
     */
    private static class NotificationTimeMessagePair implements Comparable<NotificationTimeMessagePair>
    {
        public String m_message;
        public long m_expiration;

        // Orders pairs by expiration in descending order,
        // so the most recent comes first when sorted.
        @Override
        public int compareTo(NotificationTimeMessagePair inOther)
        {
            // Equal expirations compare as 0. Collections.sort is stable, so ties keep their
            // insertion order and the triggering notification stays ahead of its group.
            if (this.m_expiration > inOther.m_expiration)
            {
                return -1;
            }
            else if (this.m_expiration == inOther.m_expiration)
            {
                return 0;
            }

            return 1;
        }
    }

    /**
     * Simple Notification cache that arbitrates access to the (BF) secure data store.
     */
    public static class NotificationCache
	{
		/**
		 * The publish id counter lives in its own SharedPreferences file, apart from the
		 * notification store.
		 */
		private static final String NOTIFICATION_ID_STORE = "com.eltanix.bf_notification.NOTIFICATION_ID_STORE";
		private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
        private static final String TAG = "pending";

        public static void migrateNotificationDataStorage(Context context) {
            List<LocalNotification> oldNotifications = getLocalNotifications(context);
            
            for (LocalNotification localNotification : oldNotifications) {
                cacheNotification(context, Notification.fromLocalNotification(localNotification));
            }

            // Old entries are deleted only after every one has been copied into the new format.
            removeLocalNotifications(context);
        }

        private static synchronized List<LocalNotification> getLocalNotifications(Context context) {
            List<LocalNotification> notifications = new ArrayList<LocalNotification>();

            BFSSimpleSecureDataStore data = getData(context);

            // Get a set of pending notifications
            Object object = data.readObject(TAG);
            if(object != null)
            {
                HashSet<String> keys = (HashSet<String>) object;
                Iterator<String> iter = keys.iterator();
                while(iter.hasNext())
                {
                    String key = iter.next();

                    LocalNotification notification = (LocalNotification) data.readObject(key);
                    if(notification != null)
                    {
                        notifications.add(notification);
                    }
                }
            }

            data.close();

            return notifications;
        }

        private static synchronized void removeLocalNotifications(Context context) {
            List<LocalNotification> oldNotifications = getLocalNotifications(context);
            
            for (LocalNotification localNotification : oldNotifications) {
                removeLocalNotification(context, localNotification);
            }

            BFSSimpleSecureDataStore data = getData(context);
            // Writing null under TAG clears the old index of pending identifiers.
            data.writeObject(TAG, null);

            data.flush();
            data.close();
        }

        private static synchronized void removeLocalNotification(Context context, LocalNotification notification) {
            BFSSimpleSecureDataStore data = getData(context);

            // Get a set of pending notifications
            Object object = data.readObject(TAG);
            if(object != null)
            {
                HashSet<String> keys = (HashSet<String>) object;
                if(keys.contains(notification.getIdentifier()))
                {
                    keys.remove(notification.getIdentifier());

                    data.writeObject(TAG, keys);
                    // A null value removes the old entry along with its index key.
                    data.writeObject(notification.getIdentifier(), null);

                    data.flush();
                }
            }

            data.close();
        }

        /**
         * Gets the next publish id to use for stacking notifications... but before it can be used the
         * notification needs to be properly cached so that the system is aware of it. See setPublishID.
         */
        public static synchronized int getNextPublishId(Context context)
		{
			SharedPreferences sharedPref = context.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);
			// The stored value is the last id issued. The default of 10000 makes the first id
			// 10001. commit() writes synchronously, so the id is persisted before it is used.
			int nextId = sharedPref.getInt(NOTIFICATION_ID, 10000); // Ids start after 10,000.

			++nextId;

			// Store the updated publish id
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(NOTIFICATION_ID, nextId);
			editor.commit();

			return nextId;
        }

        /**
         * Checks the database to see if there are any more notifications pending. If not then the stacking publish id is reset.
         */
        private static synchronized void resetPublishIdIfNoPendingNotfications(Context context)
        {
            // The counter resets to 10000 only when no published local notifications and no remote
            // notifications of any state remain.
            List<Notification> pendingLocalNotifications = getPublishedNotifications(context, Notification.Type.LOCAL); // Notice getPublishedNotifications() and not getPendingNotifications() because we also do cleanup here after expired notifications have been retrieved.
            List<Notification> pendingRemoteNotifications = getNotifications(context, Notification.Type.REMOTE);
            if ((pendingRemoteNotifications.size() == 0) && (pendingLocalNotifications.size() == 0))
            {
                // Here just like we do in the getNextPublishId method.
                SharedPreferences sharedPref = context.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);

                // Store the reset publish id
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(NOTIFICATION_ID, 10000);
                editor.commit();
            }
        }

        public static synchronized void setPublishId(Context context, Notification notification)
        {
            if(!notification.hasBeenPublished())
            {
                notification.setPublishId(getNextPublishId(context));
                cacheNotification(context, notification);
            }
        }

        /**
         * Intended for grouping notifications in Android. Sets all notifications in the list to the same
         * publish id so that the system takes care of stacking them during display.
         */
        public static synchronized void setPublishId(Context context, List<Notification> notifications)
		{
            // INVALID_PUBLISH_ID marks "no member has an id yet". Every member is re-cached, even
            // those whose id did not change.
            int publishId = Notification.INVALID_PUBLISH_ID;

            for (Notification notification : notifications) { // See if any of them has a publish id
                if (notification.hasBeenPublished()) {
                    publishId = notification.getPublishId();
                    break;
                }
            }

            // If we still have not gotten a valid publish id then set that up now.
            if (Notification.INVALID_PUBLISH_ID == publishId)
            {
                publishId = getNextPublishId(context);
            }

            // Now set that publish id for all notifications
            for (Notification notification : notifications) {
                notification.setPublishId(publishId);
                cacheNotification(context, notification);
            }
		}

		private static BFSSimpleSecureDataStore getData(Context context)
		{
			// The store name is derived from the NotificationManager class name, so renaming or
			// moving that class opens a different store and leaves every cached notification
			// behind.
			return new BFSSimpleSecureDataStore(context, "New_" + NotificationManager.class.getName());
        }

        /**
         * A missing or non-HashSet value yields a fresh empty set. Writing it back creates the
         * index for that type.
         */
        private static Set<String> getIdentifiers(BFSSimpleSecureDataStore data, Notification.Type type)
        {
            Object obj = data.readObject(type.toString());

            if((obj != null) && (obj instanceof HashSet))
            {
                return (HashSet<String>)obj;
            }

            return new HashSet<String>();
        }

        private static synchronized void cacheNotification(Context context, Notification notification)
        {
            BFSSimpleSecureDataStore data = getData(context);

            // Update the pointer store...
            Set<String> keys = getIdentifiers(data, notification.getTypeEnum());
            // The set keeps one entry per identifier. Caching the same identifier again only
            // overwrites its JSON below.
            if (!keys.contains(notification.getIdentifier())) // if we already have it in there then JSON string has been updated
            {
                keys.add(notification.getIdentifier());
            }
            // This index key must equal type.toString(), which getIdentifiers reads. Otherwise the
            // index is written under one key and read from another.
            data.writeObject(notification.getType(), keys); // Add to the pointers to this kind of notification

            // Store notification and its identifier in the cache
            data.writeObject(notification.getIdentifier(), notification.toJSONString());

            data.flush();
            data.close();
        }

		/**
		 * Not synchronized itself; the store write inside cacheNotification is.
		 */
		public static Notification recordNotification(Context context, Notification.Type type, String identifier, String message, String category, String soundFilename, String launchUrl, String channelId, long expiration)
		{
			Notification notification = new Notification(type, identifier, message, soundFilename, launchUrl, category, channelId, expiration);
			cacheNotification(context, notification);

			return notification;
		}

		public static synchronized void removeNotification(Context context, Notification notification)
		{
            if(notification != null)
            {
                BFSSimpleSecureDataStore data = getData(context);

                // Update the pointer store...
                Set<String> keys = getIdentifiers(data, notification.getTypeEnum());
                if(keys.contains(notification.getIdentifier()))
                {
                    keys.remove(notification.getIdentifier());
                    data.writeObject(notification.getType(), keys); // Update the pointers to this kind of notification
                    // A null value removes the stored JSON. The identifier was dropped from the
                    // index above.
                    data.writeObject(notification.getIdentifier(), null);

                    data.flush();
                }

                data.close();
            }

			// The reset check runs even when notification is null or was not in the index.
			resetPublishIdIfNoPendingNotfications(context);
		}

		// Returns an array of notifications that have been displayed
		public synchronized static ArrayList<Notification> getPublishedNotifications(Context context, Notification.Type type)
		{
            ArrayList<Notification> notifications = new ArrayList<Notification>();

            BFSSimpleSecureDataStore data = getData(context);

            // Get a set of notification for the specified type
            Set<String> keys = getIdentifiers(data, type);

            // Iterate through all the keys and gather all the notifications for this Type
            Iterator<String> iter = keys.iterator();
            while(iter.hasNext())
            {
                String key = iter.next();

                // Entries for which fromJSONString gives null are skipped rather than returned.
                String jsonString = (String) data.readObject(key);
                Notification notification = Notification.fromJSONString(jsonString);
                if (notification != null) {
                    if (notification.hasBeenPublished()) {
                        notifications.add(notification);
                    }
                }
            }

            data.close();
            return notifications;
        }
		
		public synchronized static ArrayList<Notification> getNotifications(Context context, Notification.Type type)
		{
            ArrayList<Notification> notifications = new ArrayList<Notification>();

            BFSSimpleSecureDataStore data = getData(context);

            // Get a set of notification for the specified type
            Set<String> keys = getIdentifiers(data, type);

            // Iterate through all the keys and gather all the notifications for this Type
            Iterator<String> iter = keys.iterator();
            while(iter.hasNext())
            {
                String key = iter.next();

                String jsonString = (String) data.readObject(key);
                Notification notification = Notification.fromJSONString(jsonString);
                if (notification != null) {
                    notifications.add(notification);
                }
            }

            data.close();
            return notifications;
		}

		public synchronized static Notification getNotification(Context context, String identifier)
		{
            BFSSimpleSecureDataStore data = getData(context);

            // An identifier that is not stored gives null.
            String jsonString = (String) data.readObject(identifier);
            Notification notification = (null != jsonString) ? Notification.fromJSONString(jsonString) : null;

            data.close();
            
            return notification;
        }

        /**
         * Loads all pending notifications and returns the one that has the smallest expiration time.
         */
        public synchronized static Notification getNextPendingNotification(Context context, Notification.Type type)
		{
			// A tie keeps the first one found. HashSet iteration order is unspecified, so which
			// one wins is arbitrary.
			Notification retVal = null;

			List<Notification> pendingNotifications = getPendingNotifications(context, type);
			for (Notification notification : pendingNotifications)
			{
				if (retVal == null)
				{
					retVal = notification;
				}
				else if (notification.getExpiration() < retVal.getExpiration())
				{
					retVal = notification;
				}
			}

			return retVal;
        }

        /**
         * @brief   Gets pending notifications.
         * @returns The notifications of the given type that have not been published yet.
         */
		public synchronized static List<Notification> getPendingNotifications(Context context, Notification.Type type)
		{
            List<Notification> pendingNotifications = new ArrayList<Notification>();

            BFSSimpleSecureDataStore data = getData(context);

            // Get a set of notification for the specified type
            Set<String> keys = getIdentifiers(data, type);

            // Iterate through all the keys and gather all the notifications for this Type
            Iterator<String> iter = keys.iterator();
            while(iter.hasNext())
            {
                String key = iter.next();

                String jsonString = (String) data.readObject(key);
                Notification notification = Notification.fromJSONString(jsonString);

                if((notification != null) && !notification.hasBeenPublished())
                {
                    pendingNotifications.add(notification);
                }
            }

            data.close();

            return pendingNotifications;
        }
    }
}
