/*
 * Drives bedtime reminders from the system clock broadcasts, plus static helpers that format
 * dates, time spans and durations as Chinese text. onCreate registers a receiver for minute ticks
 * and clock changes, and onDestroy releases it. On each tick the receiver refreshes the stored
 * countdown, pushes it to the static Callback if one is set and, once the saved bedtime has passed
 * and reminders are on, sends at most one reminder per tick, up to the stored daily count and
 * spaced by the stored interval. On O and later a reminder restarts the service in the foreground,
 * and onStartCommand picks the text from the stored reminder index; earlier versions post a
 * notification directly.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.time.to.sleep.tool.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotifyService extends Service {

    private boolean started = true;
    private Thread thread;
    /**
     * Static so that a screen can register through setCallback without binding to the service; one
     * callback is held at a time and it stays set across service instances until replaced.
     */
    private static Callback callback;
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    private Notification notification;
    /**
     * These four settings are reloaded from preferences on every tick before they are used;
     * soundEnabled is also read later by sendNotification, so it reflects the latest tick.
     */
    private int reminderCount;
    private int intervalMinutes;
    private boolean notifyEnabled;
    private boolean soundEnabled;

    public interface Callback {
        void onUpdate(String key, String value);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerTimeReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK is sent once a minute and only reaches receivers registered in code, which is
        // why the service registers the receiver itself.
        filter.addAction("android.intent.action.TIME_TICK");
        // This string is the value of Intent.ACTION_TIME_CHANGED, the constant the receiver
        // compares against, so a manual clock change is handled like a tick.
        filter.addAction("android.intent.action.TIME_SET");
        registerReceiver(timeReceiver, filter);
    }

    public static String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern yields a day key in the default time zone that changes at local midnight;
        // comparing it with the stored date is how the daily reminder counter gets reset.
        String result = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return result;
    }

    BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {

                int currentHour = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY);
                int currentMinute = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MINUTE);
                // Bedtime is stored as separate hour and minute values; the checks below turn both
                // it and the current time into minutes since midnight.
                int savedHour = SleepTimeUtils.getSavedTime(context, "hour");
                int savedMinute = SleepTimeUtils.getSavedTime(context, "minute");
                Log.e("tag", "======================:hour:" + currentHour + ":min:" + currentMinute);

                // The countdown is refreshed on every tick, even before bedtime. A service that the
                // system restarted may tick before any screen has set the callback.
                SleepTimeUtils.saveSleepCountdown(context, savedHour, savedMinute, 0);
                if (callback != null) {
                    callback.onUpdate("notify_minute", SleepTimeUtils.getSavedString(context, "notify_minute", ""));
                }

                // Because these are re-read each tick, a setting saved elsewhere takes effect
                // within a minute without restarting the service.
                reminderCount = SleepTimeUtils.getSavedInt(context, "reminder");
                intervalMinutes = SleepTimeUtils.getSavedMinute(context, "interver_time");
                notifyEnabled = SleepTimeUtils.getSavedBoolean(context, "is_notify");
                soundEnabled = SleepTimeUtils.getSavedBoolean(context, "is_sound");

                // Example: bedtime 22:30 is 1350, and at 22:45 the current value 1365 passes.
                // After midnight the current value restarts from 0, so the condition stays false
                // until the clock reaches bedtime again.
                if (savedHour * 60 + savedMinute <= currentHour * 60 + currentMinute && notifyEnabled) {
                    String today = getTodayDate();
                    String savedDate = SleepTimeUtils.getSavedString(context, "date", "");
                    // The first qualifying tick on a new date zeroes the counter and stores the
                    // date, so reminderCount caps reminders per calendar day.
                    if (!today.equals(savedDate)) {
                        SleepTimeUtils.saveMinute(context, "notify_count", 0);
                        SleepTimeUtils.saveString(context, "date", today);
                    }
                    int notifyCount = SleepTimeUtils.getSavedInt(context, "notify_count");
                    Log.e("tag", "notify_count:::" + notifyCount);
                    if (notifyCount < reminderCount) {
                        // Reminder n falls intervalMinutes times n after bedtime, carried into
                        // hours. Example: bedtime 22:50, interval 15 and count 2 give minutes 80,
                        // so addHour 1, dueMinute 20 and dueHour 23, a due time of 23:20.
                        int minutes = savedMinute + intervalMinutes * notifyCount;

                        int addHour = minutes / 60;
                        int dueMinute = minutes % 60;
                        int dueHour = addHour + savedHour;
                        Log.e("tag", "-------====-----------=hour1:" + dueHour + ":hour:" + currentHour + ":min:" + currentMinute + ":mins:" + dueMinute);

                        // Due and current times are compared as minutes since midnight; a due hour
                        // of 24 or more is never reached because the current value stops at 1439.
                        if (currentHour * 60 + currentMinute >= dueHour * 60 + dueMinute) {
                            // The index of the reminder being sent is stored so that
                            // onStartCommand, which reads it back, can choose the message text.
                            SleepTimeUtils.saveMinute(context, "notifys", notifyCount);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On O and later the service starts itself in the foreground; that
                                // delivers onStartCommand, which posts the notification and calls
                                // startForeground. The extra holds the one-based reminder number
                                // as a string.
                                Intent reminderIntent = new Intent(NotifyService.this, NotifyService.class);
                                reminderIntent.putExtra("i", notifyCount + 1 + "");
                                startForegroundService(reminderIntent);

                            } else {
                                // Below O the notification is posted directly, and
                                // sendNotification swaps in the first-reminder message when the
                                // count is 0.
                                sendNotification(getResources().getString(R.string.mian_notify2), notifyCount);
                            }
                            // The counter advances only after a reminder goes out, so a tick
                            // before the due time leaves it unchanged and the next tick checks
                            // again.
                            notifyCount++;
                            SleepTimeUtils.saveMinute(context, "notify_count", notifyCount);
                        }
                    }
                }
            }
        }
    };


    /**
     * Replaces any earlier callback; passing null stops updates because the receiver checks for
     * null before calling it.
     */
    public static void setCallback(Callback callbacks) {
        callback = callbacks;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start, including the self-starts from the receiver, rebuilds the foreground
        // notification with id 1, so the text follows the latest stored index: -1 gives the title
        // text, 0 the first-reminder text and any other value the follow-up text.
        String content = getResources().getString(R.string.notify_title);
        int reminderIndex=SleepTimeUtils.getSavedInt(this, "notifys");

        Log.e("tag", "iiiiiiii:" + reminderIndex);
        if (reminderIndex==-1){
            content = getResources().getString(R.string.notify_title);

        } else if (reminderIndex==0){
            content = getResources().getString(R.string.notify_content);
        }else {
            content = getResources().getString(R.string.mian_notify2);
        }
        Log.e("tag", "content:" + content);
        showForegroundNotification(content);
        return super.onStartCommand(intent, flags, startId);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    private void showForegroundNotification(String s) {
        Intent intentNotification = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        // The custom layout shows the app name above the message; sendNotification also overwrites
        // this field, so it holds whichever view was built last.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
        remoteViews.setTextViewText(R.id.notify_event, getResources().getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.notify_day, s);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps its importance, so repeated calls
            // reuse channel 1; on O and later that importance, not setPriority, decides how the
            // notification is shown.
            NotificationChannel channel = new NotificationChannel("1", "event", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "1");
            notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(s)
                    .setContentText(s)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews).build();

            // After startForegroundService the service has to call startForeground within the
            // system's time limit; calling it on every start meets that for each self-start.
            startForeground(1, notification);
            Log.d("Tag", "开启前台服务");
        } else {

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.notify_title))
                    .setContentText(getResources().getString(R.string.notify_title))
                    .setTicker(getResources().getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(1, notification);
            startForeground(1, notification);
        }
    }


    private void sendNotification(String tickerText, int count) {
        // The first reminder of the day, count 0, uses the dedicated first-reminder text instead
        // of the one passed in.
        if (count == 0) {
            tickerText = getResources().getString(R.string.notify_content);
        }
        Notification notification = new Notification();
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
        remoteViews.setTextViewText(R.id.notify_event, getResources().getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.notify_day, tickerText);

        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = tickerText;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        notification.when = System.currentTimeMillis();

        // DEFAULT_ALL adds the default sound, vibration and lights, and only when the sound
        // setting from the latest tick is on.
        if (soundEnabled) {
            notification.defaults |= Notification.DEFAULT_ALL;
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 2 keeps this apart from the foreground notification with id 1, and each reminder
        // replaces the previous one.
        notificationManager.notify(2, notification);
        Log.e("tag", "通知发送完毕");
    }


    public static String formatRelativeDate(Date theDate) {
        return formatRelativeDateWithWeeks(theDate, true);
    }

    /**
     * deltaInt is the number of days from the date to the start of today, rounded up, so any time
     * today gives 0 and any time yesterday 1. For example, 30 hours before 00:10 is 1.24 days
     * before midnight, which becomes 2 and gives "前天". Values from 3 to 7 show only the clock.
     */
    public static String formatRelativeDateWithWeeks(Date theDate, boolean useWeeks) {
        long delta = theDate.getTime();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String clock = format.format(delta);
        StringBuffer ret = new StringBuffer();
        Calendar cal_delta = Calendar.getInstance();
        cal_delta.setTimeInMillis(delta);
        // Hour of the given date, used only to pick the time-of-day word when deltaInt is 0.
        long deltaIntH = cal_delta.get(Calendar.HOUR_OF_DAY);
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Any time from today's midnight to the next gives a fraction that rounds up to 0, while a
        // date a full day or more beyond that gives a negative value and shows just the clock.
        long deltaInt = (long) Math.ceil((today.getTimeInMillis() - delta) / 24L / 60L / 60L / 1000.0F); // 天

        if (deltaInt <= 7) {
            if (deltaInt == 0) {
                // Hour bands: 0 to 4, 5 to 6, 7 to 11, 12 to 13, 14 to 18, 19, and 20 to 23.
                if (deltaIntH <= 4) {
                    ret.append("凌晨 ");
                } else if (deltaIntH > 4 && deltaIntH <= 6) {
                    ret.append("早上 ");
                } else if (deltaIntH > 6 && deltaIntH <= 11) {
                    ret.append("上午 ");
                } else if (deltaIntH > 11 && deltaIntH <= 13) {
                    ret.append("中午 ");
                } else if (deltaIntH > 13 && deltaIntH <= 18) {
                    ret.append("下午 ");
                } else if (deltaIntH > 18 && deltaIntH <= 19) {
                    ret.append("傍晚 ");
                } else if (deltaIntH > 19 && deltaIntH <= 24) {
                    ret.append("晚上 ");
                } else {
                    ret.append("今天 ");
                }
            } else if (deltaInt == 1) {
                ret.append("昨天 ");
            } else if (deltaInt == 2) {
                ret.append("前天 ");
            }
            ret.append(clock);
        } else {
            if (deltaInt <= 30 && useWeeks) {
                // Weeks round up: 8 days gives 2, 14 gives 2 and 15 gives 3.
                ret.append(deltaInt % 7 == 0 ? deltaInt / 7 : deltaInt / 7 + 1).append("周前");
            } else {
                // Past 30 days, or with weeks turned off, the month and day are shown before the
                // clock.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 ", Locale.getDefault());
                ret.append(dateFormat.format(theDate));
                ret.append(clock);
            }
        }
        return ret.toString();
    }


    public static String formatTimeSpanFromNow(Date date, boolean getAll) {
        String ret = "";

        // Splits the distance from now using 30-day months and 360-day years. Example: 90 minutes
        // ago gives 1时前, or 1时30分前 with getAll; a span under one minute gives only the suffix, and
        // equal times get the future suffix.
        Date now = new Date();

        Long milliSeconds;
        String suffix;

        if (now.getTime() > date.getTime()) {
            milliSeconds = now.getTime() - date.getTime();
            suffix = "前";
        } else {
            milliSeconds = date.getTime() - now.getTime();
            suffix = "后";
        }

        Long minutes = milliSeconds / 1000 / 60;
        Long minutes_y = minutes / (60 * 24 * 30 * 12);
        Long minutes__y = minutes % (60 * 24 * 30 * 12);

        Long minutes_m = minutes__y / (60 * 24 * 30);
        Long minutes__m = minutes__y % (60 * 24 * 30);

        Long minutes_d = minutes__m / 60 / 24;
        Long minutes__d = minutes__m % (60 * 24);

        Long minutes_h = minutes__d / 60;
        Long minutes__h = minutes__d % 60;

        if (minutes_y > 0) {
            ret = minutes_y + "年";
            if (!getAll) {
                return ret + suffix;
            }
        }
        if (minutes_m > 0) {
            ret += minutes_m + "月";
            if (!getAll) {
                return ret + suffix;
            }
        }
        if (minutes_d > 0) {
            ret += minutes_d + "天";
            if (!getAll) {
                return ret + suffix;
            }
        }
        if (minutes_h > 0) {
            ret += minutes_h + "时";
            if (!getAll) {
                return ret + suffix;
            }
        }
        if (minutes__h > 0) {
            ret += minutes__h + "分";
            if (!getAll) {
                return ret + suffix;
            }
        }
        return ret + suffix;
    }


    public static String formatDuration(long durationInMilli) {
        return formatDurationFull(durationInMilli, true, 0);
    }

    public static String formatDurationWithUnits(final long durationInMilli, boolean accuracy) {
        return formatDurationFull(durationInMilli, accuracy, 0);
    }

    /**
     * @param minUnit largest unit always shown: 2:m,3:h,4:d,5:m,6:y
     */
    public static String formatDurationMinUnit(final long durationInMilli, int minUnit) {
        return formatDurationFull(durationInMilli, true, minUnit);
    }

    public static String formatDurationFull(final long durationInMilli, boolean accuracy, int minUnit) {
        // Works in whole seconds, dropping any remainder under 1000 ms, with 30-day months and
        // 360-day years. Example: 3,725,000 ms is 3725 s, giving 01时02分05秒, or only 01时 when
        // accuracy is false.
        StringBuilder oBuilder = new StringBuilder();

        long secondBase = 1;
        long minuteBase = 60 * secondBase;
        long hourBase = 60 * minuteBase;
        long dayBase = 24 * hourBase;
        long monthBase = 30 * dayBase;
        long yearBase = 12 * monthBase;

        long end = durationInMilli / 1000;
        Long year = end / yearBase;
        end = end % yearBase;
        if (year > 0 || minUnit >= 6) {
            oBuilder = oBuilder.append(year).append("年");
            if (!accuracy) {
                return oBuilder.toString();
            }
        }

        Long month = end / monthBase;
        end = end % monthBase;
        // A unit is printed once it is non-zero, once a larger unit was printed, or once minUnit
        // reaches its level; only the year gets no leading zero.
        if (month > 0 || oBuilder.length() != 0 || minUnit >= 5) {
            if (month < 10) {
                oBuilder.append("0");
            }
            oBuilder = oBuilder.append(month).append("月");

            if (!accuracy) {
                return oBuilder.toString();
            }
        }
        Long day = end / dayBase;
        end = end % dayBase;
        if (day > 0 || oBuilder.length() != 0 || minUnit >= 4) {
            if (day < 10) {
                oBuilder.append("0");
            }
            oBuilder = oBuilder.append(day).append("天");
            if (!accuracy) {
                return oBuilder.toString();
            }
        }

        Long hour = end / hourBase;
        end = end % hourBase;
        if (hour > 0 || oBuilder.length() != 0 || minUnit >= 3) {
            if (hour < 10) {
                oBuilder.append("0");
            }
            oBuilder = oBuilder.append(hour).append("时");
            if (!accuracy) {
                return oBuilder.toString();
            }
        }

        Long minute = end / minuteBase;
        end = end % minuteBase;
        if (minute > 0 || oBuilder.length() != 0 || minUnit >= 2) {
            if (minute < 10) {
                oBuilder.append("0");
            }
            oBuilder = oBuilder.append(minute).append("分");
            if (!accuracy) {
                return oBuilder.toString();
            }
        }

        // Seconds are always printed, so a duration under one second gives 00秒.
        Long second = end / secondBase;
        if (second < 10) {
            oBuilder.append("0");
        }
        oBuilder.append(second);
        oBuilder.append("秒");
        if (!accuracy) {
            return oBuilder.toString();
        }


        return oBuilder.toString();
    }

    /**
     * 格式化时钟显示
     */
    public static String formatClock(long durationInMilli) {
        StringBuilder oBuilder = new StringBuilder();
        long hourBase = 3600;
        long minuteBase = 60;
        long secondBase = 1;
        long dayBase = hourBase * 24;

        // Only the time within one day is kept, so 25 hours shows 01:00:00, and the hour part is
        // left out when zero: 125,000 ms gives 02:05.
        long end = (durationInMilli / 1000) % dayBase;
        Long hour = end / hourBase;
        end = end % hourBase;
        if (hour > 0) {
            if (hour < 10) {
                oBuilder.append("0");
            }
            oBuilder.append(hour);
            oBuilder.append(":");
        }

        Long minute = end / minuteBase;
        end = end % minuteBase;
        if (minute < 10) {
            oBuilder.append("0");
        }
        oBuilder.append(minute);
        oBuilder.append(":");


        Long second = end / secondBase;
        if (second < 10) {
            oBuilder.append("0");
        }
        oBuilder.append(second);

        return oBuilder.toString();
    }


    public static String currentThreadName() {
        return Thread.currentThread().getName();
    }


    /**
     * Returns null, so the service can be started but not bound; screens get updates through the
     * static callback instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
