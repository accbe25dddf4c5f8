/*
 * Schedules local reminder notifications through AlarmManager, shows them when their alarms fire,
 * and re-creates them after a reboot. setupAllNotifications asks native code whether notifications
 * are on and how many seconds remain on the reward countdown. It then arms one alarm per reminder
 * id through SetNotification or SetNotificationDelayMs, and each of those calls also saves the
 * title, message, fire time and a ready flag under that id in the preferences file. When an alarm
 * fires, onReceive clears the ready flag and posts the notification; on BOOT_COMPLETED it instead
 * re-arms every saved entry that is still ready and in the future. The static
 * numberOfNotifications, saved as noti_count, bounds both that reload and CancelAllNotifications.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import athena.studio.woody.battle.block.puzzle.multiplayer.R;

import java.util.Calendar;
import java.util.Random;

/**
 * One receiver handles both the alarm broadcasts this class arms for itself and the boot
 * broadcast; every other member is static and is called without an instance.
 */
public class PushNotification extends BroadcastReceiver
{
    public static void SetupAllNotifications()
    {
        // Uses the running activity as context, so AppActivity.me must already be set before this
        // is called.
        setupAllNotifications(AppActivity.me, true);
    }

    public static void CancelAllNotifications()
    {
        // Cancels request codes 0 through numberOfNotifications - 1, so before any setup or boot
        // reload it reaches ids 0 to 14 from the field default of 15.
        for (int i = 0; i < numberOfNotifications; ++i) {
            CancelPendingNotification(i);
        }
    }

    public static void setNotificationMessageData(String strFullLive, String strRemind2Days, String strRemind3Days, String strRemind7Days, String strRemind14Days, String strChallengeYou) {
        // These fields live only as long as the process, and an empty string stands for a format
        // that has not been set.
        messageFormatFullLive = strFullLive;
        messageFormatRemind2Days = strRemind2Days;
        messageFormatRemind3Days = strRemind3Days;
        messageFormatRemind7Days = strRemind7Days;
        messageFormatRemind14Days = strRemind14Days;
        messageFormatChallengeYou = strChallengeYou;
    }

    public static String getMessageFormatChallengeYou(Context context) {
        // An empty format falls back to the packaged string resource; a null passed to
        // setNotificationMessageData makes isEmpty throw here.
        if (messageFormatChallengeYou.isEmpty()) {
            return context.getResources().getString(R.string.strChangedYou);
        }
        return messageFormatChallengeYou;
    }

    public static void CancelPendingNotification(int id)
    {
        Context context = AppActivity.me;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, PushNotification.class);
        // A PendingIntent matches only on the same request code and an equal intent, with extras
        // ignored, so this bare intent with request code id finds the alarm SetNotification armed
        // for that id.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(broadcast);
    }

    /**
     * Arms a one-shot alarm for day-of-month day at h:m:00 in the current month and returns id +
     * 1, or returns id unchanged when that moment has passed. Calendar is lenient by default, so
     * out-of-range fields roll over: minute 62 at hour 10 becomes 11:02, and day 33 in a 30-day
     * month becomes the 3rd of the next month.
     */
    public static int SetNotification(Context context, int id, String title, String message, int day, int h, int m)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.DATE, day);

        Calendar calNow = Calendar.getInstance();
        // Past times return before preferences are touched, so an entry saved earlier for this id
        // stays as it was.
        if (cal.before(calNow)) {
            return id;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, PushNotification.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("id", id);

        Log.d("dev.one", "(" + id + ")" + title + ", " + message + ": " + cal.getTime());

        // AlarmManager alarms do not survive a reboot, so the saved title, message, time and ready
        // flag under keys such as noti_time_3 are what setupAllNotificationsFromSave reads
        // afterwards.
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String titleKey = String.format("%s%d", NOTIFICATION_TITLE_KEY, id);
        editor.putString(titleKey, title);
        String messageKey = String.format("%s%d", NOTIFICATION_MESSAGE_KEY, id);
        editor.putString(messageKey, message);
        String timeKey = String.format("%s%d", NOTIFICATION_TIME_KEY, id);
        editor.putLong(timeKey, cal.getTimeInMillis());
        String readyKey = String.format("%s%d", NOTIFICATION_READY_KEY, id);
        editor.putBoolean(readyKey, true);
        editor.apply();

        final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // FLAG_UPDATE_CURRENT with the same request code reuses one PendingIntent per id and
        // replaces its extras, and am.set replaces any alarm already set for it, so calling again
        // for an id reschedules instead of adding a second alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, FLAGS);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);

        return id + 1;
    }

    /**
     * Relative form of SetNotification. This one also puts an icon extra on the intent. It
     * does nothing when AlarmManager is null, and it never skips because of time.
     */
    public static void SetNotificationDelayMs(Context context, int id, long delayMs, String title, String message)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent notificationIntent = new Intent(context, PushNotification.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("id", id);
            notificationIntent.putExtra("icon", context.getResources().getIdentifier("ic_action_name", "drawable", context.getPackageName()));

            SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            String titleKey = String.format("%s%d", NOTIFICATION_TITLE_KEY, id);
            editor.putString(titleKey, title);
            String messageKey = String.format("%s%d", NOTIFICATION_MESSAGE_KEY, id);
            editor.putString(messageKey, message);
            String timeKey = String.format("%s%d", NOTIFICATION_TIME_KEY, id);
            // The saved time is absolute, now plus delayMs, so a reload after a reboot can work
            // out the remaining delay; for example, delayMs of 3,600,000 saves a time one hour
            // ahead.
            editor.putLong(timeKey, System.currentTimeMillis() + delayMs);
            String readyKey = String.format("%s%d", NOTIFICATION_READY_KEY, id);
            editor.putBoolean(readyKey, true);
            editor.apply();

            final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, FLAGS);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, broadcast);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only BOOT_COMPLETED takes this branch, which re-arms saved alarms and posts nothing; any
        // other action falls through and posts as an alarm would.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                setupAllNotificationsFromSave(context);
                return;
            }
        }

        // A missing id extra reads as 0, and a missing title or message is null.
        final int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("message");
        String packageName = context.getPackageName();

        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String readyKey = String.format("%s%d", NOTIFICATION_READY_KEY, id);
        // Clearing the ready flag marks this entry as delivered, so setupAllNotificationsFromSave
        // skips it.
        editor.putBoolean(readyKey, false);
        editor.apply();

        final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tap opens the app's launch activity, with the reminder id passed along as an extra.
        launchIntent.putExtra("id", id);

        // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across all reminders,
        // so its id extra is whatever the latest posting set.
        PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, FLAGS);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        int SmallIconId = R.drawable.ic_action_name;
        mBuilder.setSmallIcon(SmallIconId);
        mBuilder
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setAutoCancel(true)
                .setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, and re-creating an existing channel id keeps the
        // settings it already has, so the lights and vibration here take effect only when the
        // channel is first made, whether here or in NotifyMessage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            final String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.CYAN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setCategory(NOTIFICATION_CHANNEL_NAME);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed notification id 900, also used by NotifyMessage, makes each new post replace
        // the one already shown instead of stacking.
        mNotificationManager.notify(900, mBuilder.build());
    }

    /**
     * Posts a notification at once with the given text through the same channel and notification
     * id as onReceive; no alarm or preferences are involved.
     */
    public static void NotifyMessage(Context context, String content)
    {
        final String title = "Woody Battle";
        String packageName = context.getPackageName();

        final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, FLAGS);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        int SmallIconId = R.drawable.ic_action_name;
        mBuilder.setSmallIcon(SmallIconId);
        mBuilder
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.d("noti", " android.os.Build.VERSION_CODES.O");
            final String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.CYAN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setCategory(NOTIFICATION_CHANNEL_NAME);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(900, mBuilder.build());
    }

    /**
     * Implemented in native code. isEnabledNotification gates setupAllNotifications, and the sign
     * of getTimeCountDownGetReward picks which gift reminders are set, while a positive value
     * times 1000 becomes the gift alarm delay.
     */
    public static native boolean isEnabledNotification();
    public static native long getTimeCountDownGetReward();
    public static native int getValuePush(int pushId);

    public static int getIntegerForKey(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // getInt throws ClassCastException when the key holds another type, and the catch then
            // converts the raw stored value.
            return sharedPreferences.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object val = sharedPreferences.getAll().get(key);

            if (val instanceof String) {
                // A non-numeric string makes parseInt throw NumberFormatException out of this
                // method.
                return Integer.parseInt(val.toString());
            } else if (val instanceof Float) {
                // A Float is truncated toward zero, so 2.9f gives 2; true gives 1, while false, a
                // Long or a missing key give defaultValue.
                return ((Float) val).intValue();
            } else if (val instanceof Boolean && (Boolean) val) {
                return 1;
            } else {
                return defaultValue;
            }
        }
    }

    public static boolean getBoolForKey(Context context, String key, boolean defaultValue) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            final Object val = sharedPreferences.getAll().get(key);

            if (val instanceof String) {
                // parseBoolean gives true only for the word true, in any letter case.
                return Boolean.parseBoolean(val.toString());
            } else if (val instanceof Float) {
                // Only values of 2 or more count as true, so 1.0f gives false and 2.5f gives true;
                // any other stored type gives false, not defaultValue.
                return ((Float) val).intValue() > 1;
            } else {
                return false;
            }
        }
    }

    /**
     * Rebuilds the reminder schedule from the current time, the reward countdown, launch_session
     * and KEY_LANGUAGE, then saves the id count. Alarms are armed by id, so a repeated call
     * replaces the alarms for ids it sets again, while ids it skips keep whatever was armed
     * before.
     */
    public static void setupAllNotifications(Context context, boolean isInitial)
    {
        // With notifications off, nothing is armed or cancelled and noti_count is left as it was.
        if (!isEnabledNotification()) {
            return;
        }

        final Calendar cal = Calendar.getInstance();
        final int curDay = cal.get(Calendar.DAY_OF_MONTH);
        final int curHour = cal.get(Calendar.HOUR_OF_DAY);
        final int curMinute = cal.get(Calendar.MINUTE);

        // These values are passed to SetNotification as fields of the current month, relying on
        // Calendar rollover for sums such as day + 14 or minute + 5.
        final int day = curDay;
        final int hour = curHour;
        final int minute = curMinute;

        final int curDOW = cal.get(Calendar.DAY_OF_WEEK);
        final long timeLeftFreeCoin = getTimeCountDownGetReward();

        // Noti tặng FC lần launch đầu tiên
        if (getIntegerForKey(context, "launch_session",1) <= 1) {
            // A missing launch_session reads as 1, so a fresh install counts as the first session.
            if (timeLeftFreeCoin > 0 ) {
                Resources res = context.getResources();
                // minute + 5 rolls into the next hour when needed, so 10:58 gives 11:03.
                SetNotification(context, NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_ON_FIRST_DAY_CLAIM_GIFT, "Woody Battle", res.getString(R.string.str_activity_first_session_received_coin),
                        day, hour, minute + 5);
            }

        } else {
            // Noti tặng FC quên ko claim
            if (timeLeftFreeCoin < 0) {
                // A countdown of exactly 0 sets neither of the two 5-minute reminders.
                Resources res = context.getResources();
                SetNotification(context, NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_WITHOUT_CLAIM_GIFT, "Woody Battle", res.getString(R.string.str_activity_forget_received_coin),
                        day, hour, minute + 5);
            }

        }
        // Noti nhận quà
        if (timeLeftFreeCoin > 0) {
            Resources res = context.getResources();
            // The countdown is in seconds, so 3600 becomes 3,600,000 ms, and this reminder uses a
            // relative delay instead of a clock time.
            long ms = timeLeftFreeCoin * 1000L;
            SetNotificationDelayMs(context, NOTIFICATION_ID_ACTIVITY_RECEIVE_DAILY_GIFT, ms, "Woody Battle",
                    res.getString(R.string.std_activity_gift_arrived));
        }

        // Noti bỏ quên game trong ngày đi làm

        int dayAfterTomorrow = ((curDOW + 1 )% 7) + 1;
        // lastID ends as the highest id used and sets the saved count; the 14-day loop below
        // always overwrites this starting value.
        int lastID = NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION;
        // `dayAfterTomorrow` is the weekday two days ahead (Sunday = 1): Monday (2) gives 4 (Wednesday),
        // Friday (6) gives 1, Saturday (7) gives 2. The 2-day recall is set only when that day
        // falls Monday to Friday.
        if (dayAfterTomorrow >= Calendar.MONDAY && dayAfterTomorrow <= Calendar.FRIDAY) {
            String[] listMsgs = {
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_0),
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_1),
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_2),
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_3),
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_4),
                    context.getResources().getString(R.string.str_recall_2day_igrone_weekend_5),
            };
            // Noti tự động lúc 8 giờ sáng sau 2 ngày
            int idx = Math.abs(new Random().nextInt()) % listMsgs.length;

            // Fires at 08:00 on day + 2, so Monday the 30th of a 30-day month gives Wednesday the
            // 2nd of the next month; idx picks one of the six messages at random.
            SetNotification(context, NOTIFICATION_ID_RECALL_AFTER_2DAYS_SINCE_LAST_SESSION, "Woody Battle", listMsgs[idx], day + 2, 8, 0);
        }

        // Each pass arms the next 08:00 on one weekend day, and each day has its own id, so the
        // order of the array does not matter.
        int arrDays[] = {Calendar.SUNDAY, Calendar.SATURDAY};
        for (int i = 0; i < arrDays.length; ++i) {
            // Noti tự động lúc 8 giờ sáng T7 và CN
            String[] listMsgs = {
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_0),
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_1),
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_2),
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_3),
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_4),
                    context.getResources().getString(R.string.str_recall_2day_at_weekend_5),
            };
            Random random = new Random();

            int weekendDay = arrDays[i];

            int next = 0;
            if (curDOW == weekendDay) {
                // On the weekend day itself, 08:00 or later moves it to next week.
                if (hour >= 8) {
                    // thì tuần sau hiện
                    next = curDay + 7;
                } else {
                    next = curDay;
                }

            } else {
                if (weekendDay == Calendar.SUNDAY) {
                    // For Sunday the gap wraps past the end of the week: Wednesday (4) gives 1 - 4
                    // + 7 = 4 days, and Saturday (7) gives 1 day.
                    next = curDay + (weekendDay - curDOW + 7);
                } else {
                    // Saturday has the highest weekday number, so 7 - curDOW is never negative:
                    // Wednesday gives 3 days and Sunday gives 6.
                    next = curDay + (weekendDay - curDOW);
                }
            }

            int idx = Math.abs(random.nextInt()) % listMsgs.length;
            int notiID = weekendDay == Calendar.SUNDAY ? NOTIFICATION_ID_RECALL_AT_8AM_ON_SUNDAY : NOTIFICATION_ID_RECALL_AT_8AM_ON_SATURDAY;
            SetNotification(context, notiID, "Woody Battle", listMsgs[idx], next, 8, 0);
        }

        // Noti nhắc giờ chơi, ngôn ngữ 1 không có noti
        if (timeLeftFreeCoin < 0) {
            // KEY_LANGUAGE picks the slot: 1 gets no reminder, 2 gets 20:30, and every other value
            // gets 17:30.
            int curLanguage = getIntegerForKey(context, "KEY_LANGUAGE", 0);
            if (curLanguage != 1) {
                if (curLanguage == 2) {
                    int next = ((hour > 20) || (hour == 20 && minute >= 30)) ? day + 1 : day;
                    SetNotification(context, NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION, "Woody Battle",
                            context.getResources().getString(R.string.str_playing_time), next, 20, 30);
                } else {
                    // If today's slot has passed, the reminder moves to tomorrow: at 18:10 the
                    // 17:30 slot becomes day + 1, while at 17:29 it stays today.
                    int next = ((hour > 17) || (hour == 17 && minute >= 30)) ? day + 1 : day;
                    SetNotification(context, NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION, "Woody Battle",
                            context.getResources().getString(R.string.str_playing_time), next, 17, 30);
                }
            }
        }

        // Noti nhắc giờ chơi mỗi ngày trong 14 ngày tới
        for (int i = 1; i <= 14; ++i) {
            Random random = new Random();
            int remindDay = day + i;
            // Language is re-read on each pass; for language 1 this loop arms nothing, but lastID
            // still advances.
            int curLanguage = getIntegerForKey(context, "KEY_LANGUAGE", 0);
            // Two of the messages are formatted with a fresh random count on each pass; a draw of
            // 37, for example, gives 37 % 16 + 5 = 10 for the first and 37 % 151 + 50 = 87 for the
            // second.
            String[] listMsgs = {
                    context.getResources().getString(R.string.str_playing_time_after_2_days_0),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_1),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_2),
                    String.format(context.getResources().getString(R.string.str_playing_time_after_2_days_3), Math.abs(random.nextInt()) % 16 + 5),
                    String.format(context.getResources().getString(R.string.str_playing_time_after_2_days_4), Math.abs(random.nextInt()) % 151 + 50),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_6),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_7),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_8),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_9),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_10),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_11),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_12),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_13),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_14),
                    context.getResources().getString(R.string.str_playing_time_after_2_days_15),
            };
            // Ids run from 9 to 22, one per day ahead, each at the same clock slot as the
            // playing-time reminder.
            int notiID = NOTIFICATION_ID_PLAYING_TIME_AFTER_2DAYS + i;
            if (curLanguage != 1) {
                int idx = Math.abs(random.nextInt()) % listMsgs.length;
                if (curLanguage == 2) {
                    SetNotification(context, notiID, "Woody Battle", listMsgs[idx], remindDay, 20, 30);
                } else {
                    SetNotification(context, notiID, "Woody Battle", listMsgs[idx], remindDay, 17, 30);
                }
            }
            lastID = notiID;
        }

        // The loop always ends at id 22, so the count saved here is 23, which bounds
        // CancelAllNotifications and the boot reload.
        numberOfNotifications = lastID + 1;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(NOTIFICATION_COUNT_KEY, numberOfNotifications);
        editor.apply();
    }

    /**
     * Re-arms saved reminders after a reboot with their remaining delay. A missing noti_count
     * reads as 0, so nothing is armed before the first full setup, and entries that are not ready
     * or whose time has passed are skipped rather than shown late.
     */
    public static void setupAllNotificationsFromSave(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        numberOfNotifications = sharedPrefs.getInt(NOTIFICATION_COUNT_KEY, 0);

        for (int i=0; i<numberOfNotifications; ++i) {
            final String readyKey = String.format("%s%d", NOTIFICATION_READY_KEY, i);
            boolean ready = sharedPrefs.getBoolean(readyKey, false);
            if (ready) {
                String timeKey = String.format("%s%d", NOTIFICATION_TIME_KEY, i);
                long msTime = sharedPrefs.getLong(timeKey, 0);
                long msNow = System.currentTimeMillis();
                if (msTime > msNow) {
                    String titleKey = String.format("%s%d", NOTIFICATION_TITLE_KEY, i);
                    String messageKey = String.format("%s%d", NOTIFICATION_MESSAGE_KEY, i);
                    String title = sharedPrefs.getString(titleKey, "");
                    String message = sharedPrefs.getString(messageKey, "");
                    // Goes through the relative form, so a saved time 90,000 ms ahead gives a
                    // delay of 90,000, and that call saves the time and ready flag again.
                    SetNotificationDelayMs(context, i, msTime - msNow, title, message);
                }
            }
        }
    }

    /**
     * Starts at 15 and is replaced by setupAllNotifications or the boot reload; it limits which
     * ids CancelAllNotifications reaches.
     */
    public static int numberOfNotifications = 15;
    /**
     * Each prefix gets the id appended, as in noti_message_3, so every reminder has its own set of
     * four keys.
     */
    public static final String NOTIFICATION_MESSAGE_KEY = "noti_message_";
    public static final String NOTIFICATION_TITLE_KEY = "noti_title_";
    public static final String NOTIFICATION_READY_KEY = "noti_ready_";
    public static final String NOTIFICATION_TIME_KEY = "noti_time_";
    public static final String NOTIFICATION_COUNT_KEY = "noti_count";
    /**
     * Channel id shared by onReceive and NotifyMessage.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Woody Puzzle";

    /**
     * The same file that launch_session and KEY_LANGUAGE are read from and where
     * RemoteNotification stores FCM_TOKEN.
     */
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    /**
     * Set together by setNotificationMessageData; only messageFormatChallengeYou is read in this
     * class.
     */
    public static String messageFormatFullLive = "";
    public static String messageFormatRemind2Days = "";
    public static String messageFormatRemind3Days = "";
    public static String messageFormatRemind7Days = "";
    public static String messageFormatRemind14Days = "";
    public static String messageFormatChallengeYou = "";

    /**
     * Each id is both the PendingIntent request code and the preference key suffix, so two
     * reminders sharing an id would overwrite each other. Ids 9 to 22 are
     * NOTIFICATION_ID_PLAYING_TIME_AFTER_2DAYS plus 1 to 14.
     */
    public static final int NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_WITHOUT_CLAIM_GIFT = 0;
    public static final int NOTIFICATION_ID_ACTIVITY_AFTER_5MINS_ON_FIRST_DAY_CLAIM_GIFT = 1;
    public static final int NOTIFICATION_ID_ACTIVITY_RECEIVE_DAILY_GIFT = 2;
    public static final int NOTIFICATION_ID_RECALL_AFTER_2DAYS_SINCE_LAST_SESSION = 3;
    public static final int NOTIFICATION_ID_RECALL_AT_8AM_ON_SATURDAY = 4;
    public static final int NOTIFICATION_ID_RECALL_AT_8AM_ON_SUNDAY = 5;
    public static final int NOTIFICATION_ID_PLAYING_TIME_AFTER_LATEST_SESSION = 6;
    public static final int NOTIFICATION_ID_PLAYING_TIME_AFTER_2DAYS = 8;
}
