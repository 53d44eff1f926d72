/*
 * Re-arms the app's alarms from stored data when its job runs. It covers event and deadline
 * reminders, note reminders and birthday reminders, each as an exact RTC_WAKEUP broadcast to one
 * of three receivers, and then sets two daily summary alarms and refreshes the widgets. onStartJob
 * builds the receiver intents and calls rescheduleAlarms, which runs scheduleAlarms and then
 * scheduleEventAlarm twice; updateWidgets follows, and finally the setting job is cancelled.
 * scheduleAlarms opens the database field that scheduleEventAlarm later reads, and
 * scheduleEventAlarm sets use12HourFormat and the dateFormat pattern before convertTimeFormat and
 * formatTimestamp use them, so this call order matters. Event reminders whose time has passed are,
 * depending on their stored state, set anyway, moved to a fallback time or marked inactive in the
 * database.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.memo.core.license.LicenseHelper;
import app.storage.DatabaseHelper;
import app.model.birthday.BirthdayNotification;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.note.AppuntoReminder;
import app.model.purchase.Purchase;
import app.model.settings.DisplayPreference;
import app.model.settings.Config;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs as a FirebaseJobDispatcher job whose whole work happens synchronously inside onStartJob, so
 * the job is finished as soon as that method returns.
 */
public class JobServiceReScheduleAlarm extends JobService {

    /**
     * Opened in scheduleAlarms; scheduleEventAlarm reads it without opening its own, so it stays
     * null until scheduleAlarms has run.
     */
    DatabaseHelper database;
    /**
     * Counts event notifications whose time space type is 0, 1 or 2, including ones that end up
     * inactive or have a usage outside 1 to 3; it is only logged.
     */
    int rescheduledCount;
    /**
     * Date pattern chosen in scheduleEventAlarm from the stored setting, dd-MM-yyyy for 0 and
     * yyyy-MM-dd otherwise; a local int of the same name shadows it there, hence the this. prefix.
     */
    String dateFormat;
    /**
     * 1 when the stored hour format is nonzero, else 0; convertTimeFormat reads it to pick the
     * clock style it returns, so scheduleEventAlarm must set it before calling that method.
     */
    int use12HourFormat;

    @Override
    public boolean onStartJob(JobParameters params) {

//        Questa classe riprende tutte le informazioni salvate nel database
//        e per ogni risultato riprogramma le notifiche con l'intervallo opportuno.
        @SuppressLint("ShowToast") Intent myIntent;
        // Each of the three receiver intents is built once and reused for every item; the loops
        // overwrite its index extra before wrapping it in a PendingIntent.
        myIntent = new Intent(JobServiceReScheduleAlarm.this, NotificationBarAlarm.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        @SuppressLint("ShowToast") Intent myIntentNote;
        myIntentNote = new Intent(JobServiceReScheduleAlarm.this, NotificationNoteBroadcastReceiver.class);
        myIntentNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        @SuppressLint("ShowToast") Intent myIntentCompleanno;
        myIntentCompleanno = new Intent(JobServiceReScheduleAlarm.this, NotificationCompleannoBroadcastReceiver.class);
        myIntentCompleanno.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("JOB_RE_SCHEDULE", "ok");
        // Rescheduling and the widget refresh run to completion here, on the thread that called
        // onStartJob.
        rescheduleAlarms(myIntent, myIntentNote, myIntentCompleanno);
        updateWidgets();
        // Cancels the job with this tag once the alarms are back in place.
        new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext())).cancel("JOB_RE_SCHEDULE_SETTING");
        // false tells the dispatcher that no work is still running, so the job counts as finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("STOP_JOB", "Stop service");
        // Returning false asks the dispatcher not to run the job again after it has been stopped.
        return false;
    }

    /**
     * Re-arms stored event, note and birthday alarms. For each event it picks a lead-time table by
     * time space type, subtracts the entry at the item's reminder index from the stored time, and
     * then chooses an alarm time or a deactivation from usage, keepNotify, reminder index and the
     * current time. Each event alarm uses the item id as request code, so setting it again
     * replaces the earlier alarm for that id.
     */
    public void scheduleAlarms(Intent myIntent, Intent myIntentNote, Intent myIntentCompleanno) {

        database = new DatabaseHelper(this);
        // Lead times in milliseconds, indexed by an item's reminder index; entry 3 of this table
        // also serves as the retry step for overdue items in both branches below.
        int[] timestampAppuntamento = this.getResources().getIntArray(R.array.timestamp_appuntamento);
        int[] timestampDeadline = this.getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);
        // Indexed by the item's postpone index; read only for usage 2 with a nonzero reminder
        // index.
        int[] posponiTimestamp = this.getResources().getIntArray(R.array.posponi_integer);

        int notifY = 0;
        int keepNotify = 0;
        long tempo = 0;
        int utilizzoEvento;
        int timespacetype = 0;
        int counter = 0;
        rescheduledCount = 0;
        // Each item's timestamp is a string parsed as epoch milliseconds; a non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        List<EventNotification> listaScadenze = database.listEventNotifications("reboot", 0);

        for (EventNotification item : listaScadenze) {

            tempo = Long.parseLong(item.getTimestamp());
            timespacetype = item.getTimeSpaceType();
            utilizzoEvento = item.getUsage();
            counter = item.getPostponeIndex();

            long[] Conta = new long[1];
            Conta[0] = 0;

            // Deadline rows linked to this event id, read only for keepNotify and the notification
            // count.
            List<EventRecord> scadenze = database.listDeadlinesByMode("with index", Conta, item.getId());
            // If several deadlines match, the last one wins for keepNotify and notifY. These two
            // variables are reset for each item, so an item with no deadline uses 0 for both.
            keepNotify = 0;
            notifY = 0;
            for (EventRecord scadenza : scadenze) {
                keepNotify = scadenza.getKeepNotify();
                scadenza.getTimeCount();
                scadenza.getNotifyState();
                notifY = scadenza.getNotifyCount();
            }
            Log.d("priority_id", "count notifY=" + notifY + " id=" + item.getId());
            // The index extra lets the receiver find the item; because the request code is the
            // item id and FLAG_UPDATE_CURRENT is set, a pending alarm for the same id takes these
            // extras rather than a second alarm being added.
            myIntent.putExtra("index", item.getId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(JobServiceReScheduleAlarm.this, item.getId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(JobServiceReScheduleAlarm.ALARM_SERVICE);


            // Type 2 takes its lead time from the appointment table; types 0 and 1 fall to the
            // deadline branch below, and any other type gets no alarm and is not counted.
            if (timespacetype == 2) {

                // Lead-adjusted alarm moment: for example, a stored 1,000,000 and a table entry of
                // 300,000 give tempo 700,000.
                tempo = (tempo - timestampAppuntamento[item.getReminderIndex()]);

                // Usage 1 works from the lead-adjusted tempo, usage 2 first tries the postponed
                // timestamp, and usage 3 uses the stored timestamp alone; any other usage sets
                // nothing but is still counted below.
                switch (utilizzoEvento) {
                    case 1:
                        // keepNotify below 2 allows at most one fallback to the event time and no
                        // repeats after it is due.
                        if (keepNotify < 2) {

                            // With reminder index 0 the alarm is set even when tempo has already
                            // passed, and AlarmManager then fires it at once.
                            if (item.getReminderIndex() == 0) {

                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                Log.d("reboot_alarm-1", "count notifY=" + notifY + " id=" + item.getId());

                            } else {
                                // If the lead time is still ahead the alarm goes there; otherwise
                                // it falls back to the event time itself, and if that has passed
                                // too the event is marked inactive with state 0.
                                if (tempo >= System.currentTimeMillis()) {

                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                    Log.d("reboot_alarm0", "count notifY=" + notifY + " id=" + item.getId());

                                } else {

                                    if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        Log.d("reboot_alarm1", "count notifY=" + notifY + " id=" + item.getId());

                                    } else {

                                        // State 0 marks the event inactive; no alarm remains for
                                        // it.
                                        database.setEventActive(item.getId(), 0);

                                    }

                                }
                            }

                        } else {

                            // keepNotify of 2 or more keeps notifying after the due time, but only
                            // within a bounded window.
                            if (tempo >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                Log.d("reboot_alarm2", "count notifY=" + notifY + " id=" + item.getId());


                            } else {
                                if (item.getReminderIndex() == 0) {

                                    // Retry window: if entry 3 of the appointment table is d, an
                                    // event at T gets an alarm at now + d while now <= T + 8d and
                                    // fewer than 8 notifications are counted; outside that,
                                    // setDeadlineCategoryName gets "0" and the event is
                                    // deactivated.
                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                        if (notifY < 8) {

                                            // The retry is one step d from now, not from the event
                                            // time, so each run of this job pushes it forward
                                            // again.
                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            Log.d("reboot_alarm3", "count notifY=" + notifY + " id=" + item.getId());


                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);


                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);


                                    }

                                } else {

                                    // With a nonzero reminder index, the alarm goes at the event
                                    // time itself with state 3 when that time is still ahead;
                                    // otherwise the same 8-step retry window applies, also
                                    // recording state 3.
                                    if ((Long.parseLong(item.getTimestamp())) >= System.currentTimeMillis()) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        Log.d("reboot_alarm4", "count notifY=" + notifY + " id=" + item.getId());
                                        database.setEventActive(item.getId(), 3);

                                    } else {


                                        if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                            if (notifY < 8) {
                                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                                database.setEventActive(item.getId(), 3);
                                                Log.d("reboot_alarm5", "count notifY=" + notifY + " id=" + item.getId());

                                            } else {

                                                database.setDeadlineCategoryName(item.getId(), "0");
                                                database.setEventActive(item.getId(), 0);


                                            }

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);
                                        }

                                    }
                                }

                            }
                        }

                        break;

                    // For usage 2, a postponed timestamp still in the future wins and leaves the
                    // stored state as it is; otherwise the rules depend on reminder index and
                    // keepNotify.
                    case 2:

                        // Reminder index 0 records state 1 for each alarm it sets after the
                        // postponed check, while the nonzero branch records state 3.
                        if (item.getReminderIndex() == 0) {
                            if (Long.parseLong(item.getPostponedTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getPostponedTimestamp()), pendingIntent);
                            } else {

                                if (keepNotify < 2) {
                                    if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        database.setEventActive(item.getId(), 1);
                                    } else {
                                        database.setEventActive(item.getId(), 0);
                                    }
                                } else if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                    database.setEventActive(item.getId(), 1);
                                } else {

                                    // The same 8-step retry window as for usage 1, keyed on the
                                    // unadjusted event time.
                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                        if (notifY < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            database.setEventActive(item.getId(), 1);

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);

                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);
                                    }

                                }

                            }

                        } else {

                            if (Long.parseLong(item.getPostponedTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getPostponedTimestamp()), pendingIntent);
                            } else {

                                if (keepNotify < 2) {
                                    // The test subtracts the postpone step at the item's postpone
                                    // index from the event time, while the alarm is set at the
                                    // unadjusted event time; for example, an event at 10,000,000
                                    // with a step of 600,000 needs now <= 9,400,000.
                                    if ((Long.parseLong(item.getTimestamp()) - posponiTimestamp[counter]) >= System.currentTimeMillis()) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        database.setEventActive(item.getId(), 3);
                                    } else {
                                        database.setEventActive(item.getId(), 0);
                                    }
                                } else if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                    database.setEventActive(item.getId(), 3);
                                } else {

                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {
                                        if (notifY < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            database.setEventActive(item.getId(), 3);

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);

                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);
                                    }

                                }
                            }
                        }

                        break;

                    // Usage 3 ignores tempo and uses the stored timestamp only; overdue items with
                    // keepNotify of 2 or more get the 8-step retry without a state change when an
                    // alarm is set.
                    case 3:

                        if (keepNotify < 2) {

                            if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                            } else {
                                database.setEventActive(item.getId(), 0);
                            }

                        } else {

                            if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                            } else {

                                if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {
                                    if (notifY < 8) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);

                                        Log.d("reboot_alarm6", "count notifY=" + notifY + " id=" + item.getId());
                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);

                                    }
                                } else {

                                    database.setDeadlineCategoryName(item.getId(), "0");
                                    database.setEventActive(item.getId(), 0);

                                }
                            }
                        }

                        break;

                }
                // The event is logged and counted whatever the switch decided, including
                // deactivations.
                Log.d(this.getResources().getString(R.string.servizio_rebooting_attivo), this.getResources().getString(R.string.servizio_rebooting_id, item.getId() + "  " + utilizzoEvento));
                rescheduledCount = rescheduledCount + 1;

            } else if (timespacetype == 0 || timespacetype == 1) {

                // The branching here matches type 2 case for case, but tempo comes from the
                // deadline table at the reminder index; the retry step still reads the appointment
                // table's entry 3.
                tempo = (tempo - timestampDeadline[item.getReminderIndex()]);

                switch (utilizzoEvento) {
                    case 1:
                        if (keepNotify < 2) {

                            if (item.getReminderIndex() == 0) {

                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                Log.d("reboot_alarm-1", "count notifY=" + notifY + " id=" + item.getId());

                            } else {
                                if (tempo >= System.currentTimeMillis()) {

                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                    Log.d("reboot_alarm0", "count notifY=" + notifY + " id=" + item.getId());

                                } else {

                                    if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        Log.d("reboot_alarm1", "count notifY=" + notifY + " id=" + item.getId());

                                    } else {

                                        database.setEventActive(item.getId(), 0);

                                    }

                                }
                            }

                        } else {

                            if (tempo >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);
                                Log.d("reboot_alarm2", "count notifY=" + notifY + " id=" + item.getId());


                            } else {
                                if (item.getReminderIndex() == 0) {

                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                        if (notifY < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            Log.d("reboot_alarm3", "count notifY=" + notifY + " id=" + item.getId());


                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);


                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);


                                    }

                                } else {

                                    if ((Long.parseLong(item.getTimestamp())) >= System.currentTimeMillis()) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        Log.d("reboot_alarm4", "count notifY=" + notifY + " id=" + item.getId());
                                        database.setEventActive(item.getId(), 3);

                                    } else {


                                        if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                            if (notifY < 8) {
                                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                                database.setEventActive(item.getId(), 3);
                                                Log.d("reboot_alarm5", "count notifY=" + notifY + " id=" + item.getId());

                                            } else {

                                                database.setDeadlineCategoryName(item.getId(), "0");
                                                database.setEventActive(item.getId(), 0);


                                            }

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);
                                        }

                                    }
                                }

                            }
                        }

                        break;

                    case 2:

                        if (item.getReminderIndex() == 0) {
                            if (Long.parseLong(item.getPostponedTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getPostponedTimestamp()), pendingIntent);
                            } else {

                                if (keepNotify < 2) {
                                    if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        database.setEventActive(item.getId(), 1);
                                    } else {
                                        database.setEventActive(item.getId(), 0);
                                    }
                                } else if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                    database.setEventActive(item.getId(), 1);
                                } else {

                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {

                                        if (notifY < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            database.setEventActive(item.getId(), 1);

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);

                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);
                                    }

                                }

                            }

                        } else {

                            if (Long.parseLong(item.getPostponedTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getPostponedTimestamp()), pendingIntent);
                            } else {

                                if (keepNotify < 2) {
                                    if ((Long.parseLong(item.getTimestamp()) - posponiTimestamp[counter]) >= System.currentTimeMillis()) {
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                        database.setEventActive(item.getId(), 3);
                                    } else {
                                        database.setEventActive(item.getId(), 0);
                                    }
                                } else if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                                    database.setEventActive(item.getId(), 3);
                                } else {

                                    if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {
                                        if (notifY < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);
                                            database.setEventActive(item.getId(), 3);

                                        } else {

                                            database.setDeadlineCategoryName(item.getId(), "0");
                                            database.setEventActive(item.getId(), 0);

                                        }

                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);
                                    }

                                }
                            }
                        }

                        break;

                    case 3:

                        if (keepNotify < 2) {

                            if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                            } else {
                                database.setEventActive(item.getId(), 0);
                            }

                        } else {

                            if (Long.parseLong(item.getTimestamp()) >= System.currentTimeMillis()) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item.getTimestamp()), pendingIntent);
                            } else {

                                if ((Long.parseLong(item.getTimestamp()) + timestampAppuntamento[3] * 8) >= System.currentTimeMillis()) {
                                    if (notifY < 8) {

                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timestampAppuntamento[3], pendingIntent);

                                        Log.d("reboot_alarm6", "count notifY=" + notifY + " id=" + item.getId());
                                    } else {

                                        database.setDeadlineCategoryName(item.getId(), "0");
                                        database.setEventActive(item.getId(), 0);

                                    }
                                } else {

                                    database.setDeadlineCategoryName(item.getId(), "0");
                                    database.setEventActive(item.getId(), 0);

                                }
                            }
                        }

                        break;

                }
                Log.d(this.getResources().getString(R.string.servizio_rebooting_attivo), this.getResources().getString(R.string.servizio_rebooting_id, item.getId() + " "));
                rescheduledCount = rescheduledCount + 1;
            }
        }
        //avvio anche la ri-programmazione degli allarmi delle note

        int acquisto = 0;
        // The last purchase row's flag decides; with no rows acquisto stays 0.
        List<Purchase> listaAcquisti = database.listPurchases();
        for (Purchase item : listaAcquisti) {

            acquisto = item.getPurchased();
        }


        LicenseHelper licensedNotesHelper = new LicenseHelper();

        // Note alarms are restored only when that flag is 1 or LicenseHelper reports notes
        // unlocked; otherwise no note alarm is touched.
        if (acquisto == 1 || licensedNotesHelper.getNotesUnlocked() == 1) {

            List<AppuntoReminder> listaAppuntamenti = database.listAppuntoNotifications(0, "all");
            for (AppuntoReminder item2 : listaAppuntamenti) {
                AlarmManager alarmManagerNote = (AlarmManager) getSystemService(JobServiceReScheduleAlarm.ALARM_SERVICE);


                // Only notes with status 0 and a non-empty alarm time are re-armed; the time is
                // parsed as epoch milliseconds, and a time already past is set as well, so it
                // fires at once.
                if (item2.getStatus() == 0) {
                    if (!item2.getAlarmTime().equals("")) {

                        myIntentNote.putExtra("index", item2.getId());

                        // Negative request codes keep note alarms apart from event alarms keyed by
                        // a positive id: note 5 gets -15 and note 0 gets -10.
                        int requestCode = (-item2.getId()) - 10;
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(JobServiceReScheduleAlarm.this, requestCode, myIntentNote, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManagerNote.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(item2.getAlarmTime()), pendingIntent);
                        Log.d("reboot_note", requestCode + " " + item2.getId());

                    }
                }
            }
        }
        // Birthday alarms: the receiver, request code and one-week lead that BirthdayEditFragment sets.
        for (BirthdayNotification item3 : database.listBirthdayNotifications(0, 0)) {
            // Inactive birthdays are skipped; for active ones the stored date is multiplied by
            // 1000, so it is kept in seconds and converted to milliseconds before nextAnniversary.
            if (item3.getActive() == 1) {
                myIntentCompleanno.putExtra("index", item3.getBirthdayId());
                // Birthday request codes are offset by 1000000, so birthday 42 uses 1000042.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(JobServiceReScheduleAlarm.this, 1000000 + item3.getBirthdayId(), myIntentCompleanno, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManagerBirthday = (AlarmManager) getSystemService(JobServiceReScheduleAlarm.ALARM_SERVICE);
                // The stored date is the birth date; the alarm goes one week before its next anniversary.
                alarmManagerBirthday.setExact(AlarmManager.RTC_WAKEUP, ServiceSendNotificationCompleanno.nextAnniversary(Long.parseLong(item3.getBirthdayDate()) * 1000) - 604800000, pendingIntent);
            }
        }
        // rescheduledCount here counts processed events, not alarms actually set.
        Log.d(this.getResources().getString(R.string.servizio_rebooting_disattivato), this.getResources().getString(R.string.servizio_rebooting_completo, rescheduledCount + " "));
        Log.d(this.getResources().getString(R.string.servizio_rebooting_disattivato), this.getResources().getString(R.string.servizio_rebooting));
    }

    /**
     * Asks every placed WidgetProvider instance to redraw, then marks the data of its
     * listViewWidget collection as changed so that the list reloads; with zero widgets nothing is
     * sent.
     */
    public void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        ComponentName componentName = new ComponentName(this.getApplicationContext(), WidgetProvider.class);
        int[] widgetIDs = appWidgetManager.getAppWidgetIds(componentName);

        Log.d("WIDGET_ACTIVE", "Number of widgets: " + widgetIDs.length);
        if (widgetIDs.length != 0) {
            Intent wvm = new Intent(this, WidgetProvider.class);
            wvm.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            wvm.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);
            sendBroadcast(wvm);
            AppWidgetManager appWidgetManagers = AppWidgetManager.getInstance(this.getApplicationContext());
            if (appWidgetManagers != null) {

                // The widget ids are fetched again here rather than reusing widgetIDs; both
                // lookups use the same provider component.
                appWidgetManagers.notifyAppWidgetViewDataChanged(appWidgetManagers.getAppWidgetIds(new ComponentName(this.getApplicationContext(), WidgetProvider.class)), R.id.listViewWidget);

            }

        }

    }

    /**
     * Restores the stored alarms, pauses this thread for 500 ms, then sets the two daily summary
     * alarms; scheduleEventAlarm relies on the database field that scheduleAlarms has just opened.
     */
    public void rescheduleAlarms(Intent myIntent, Intent myIntentNote, Intent myIntentCompleanno) {
        scheduleAlarms(myIntent, myIntentNote, myIntentCompleanno);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupt only prints the stack trace; the summary alarms are still set.
            e.printStackTrace();
        }

        // Request code 0 carries eventi 0 and the start time; request code 1 carries eventi 1 and
        // the tomorrow start time.
        scheduleEventAlarm(0, 0);
        scheduleEventAlarm(1, 1);


    }

    /**
     * Sets one exact alarm to ReceiverEventDayOreo at today's date combined with the configured
     * start time (eventi 0) or tomorrow start time (eventi 1). The time text is brought to the
     * user's hour style by convertTimeFormat, joined to today's date in the user's date pattern,
     * and parsed back to epoch milliseconds.
     */
    public void scheduleEventAlarm(int index, int eventi) {
        Intent intent = new Intent(this, ReceiverEventDayOreo.class);

        int dateFormat = 0;
        List<DisplayPreference> data;
        // With several settings rows the last one wins; with none the pattern defaults to
        // dd-MM-yyyy.
        data = database.listGeneralSettings();
        for (DisplayPreference item : data) {
            dateFormat = item.getDateFormat();
        }


        if (dateFormat == 0) {

            this.dateFormat = "dd-MM-yyyy";
        } else {
            this.dateFormat = "yyyy-MM-dd";
        }

        // Today's local midnight in seconds, which formatTimestamp turns back into a date string.
        long renameorrimuovividepType = getTimestampForDays(0, this.dateFormat);

        String startTime = "";
        String startTimeTomorrow = "";
        // The last notification settings row supplies both start times; with no rows they stay
        // empty.
        for (Config item : database.listNotificationSettings()) {
            startTime = item.getStartTime();
            startTimeTomorrow = item.getStartTimeTomorrow();
        }

        int preferenceHourType = 0;
        for (DisplayPreference item : database.listGeneralSettings()) {
            preferenceHourType = item.getHourFormat();
        }

        String format;

        // Sets the field that convertTimeFormat reads, so the start time ends up in the same clock
        // style as the parse pattern: 0 gives HH:mm and any other value gives hh:mm a.
        if (preferenceHourType == 0) {
            use12HourFormat = 0;
            format = "HH:mm";

        } else {
            use12HourFormat = 1;
            format = "hh:mm a";

        }

        long clockTime = 0;
        // Any eventi other than 0 or 1 leaves clockTime at 0.
        if (eventi == 0) {

            // For example, with pattern dd-MM-yyyy, 24-hour style and start time 08:30, today's
            // date as dd-MM-yyyy followed by 08:30 is parsed with dd-MM-yyyy HH:mm; if
            // convertTimeFormat returns null the text ends in null, parsing fails and clockTime is
            // 0.
            clockTime = parseTimestamp(formatTimestamp(renameorrimuovividepType, this.dateFormat) + " " + convertTimeFormat(startTime), this.dateFormat + " " + format);
        } else if (eventi == 1) {

            clockTime = parseTimestamp(formatTimestamp(renameorrimuovividepType, this.dateFormat) + " " + convertTimeFormat(startTimeTomorrow), this.dateFormat + " " + format);
        }

        intent.putExtra("eventi", eventi);
        // rimanda records whether the chosen time is still ahead of now; a time already past is
        // still set below, so that alarm fires at once with rimanda false.
        if (clockTime > System.currentTimeMillis()) {
            intent.putExtra("rimanda", true);
        } else {
            intent.putExtra("rimanda", false);
        }

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code before
        // creating a new one, so the extras put above are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, index, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, clockTime, pendingIntent);

    }

    /**
     * Converts an hour string to match use12HourFormat: with 1, 14:30 becomes 02:30 PM in an
     * English locale, and with 0, 02:30 PM becomes 14:30; text already in the wanted style is
     * returned unchanged. Any parse failure is logged and gives null.
     */
    public String convertTimeFormat(String fh) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        String f;

        try {
            // The 12-hour form is recognised by the app's localized am and pm strings, while both
            // SimpleDateFormat instances use the default locale's markers.
            if (fh.contains(this.getResources().getString(R.string.am)) || fh.contains(this.getResources().getString(R.string.pm))) {

                Date date = sdf1.parse(fh);
                if (this.use12HourFormat == 0) { // viene identificato il formato da salvare utilizzando la trasformazione opposta
                    f = sdf.format(date);
                } else {

                    f = fh;
                }


            } else {

                // Text without an am or pm marker is read as 24-hour HH:mm.
                Date date = sdf.parse(fh);
                if (this.use12HourFormat == 0) {
                    f = fh;
                } else {
                    f = sdf1.format(date);
                }

            }


            return f;
        } catch (Exception e) {
            Log.d("exception:", "eccezione conversione ora format" + e.getStackTrace());
        }
        return null;

    }

    /**
     * Takes seconds since the epoch, as getTimestampForDays returns them, and formats them in the
     * default time zone.
     */
    public String formatTimestamp(long timestamp, String dateFormat) {


        Date timestampCurrentDate = new Date(timestamp * 1000);
        SimpleDateFormat formatoData = new SimpleDateFormat(dateFormat);

        return formatoData.format(timestampCurrentDate);


    }

    /**
     * Returns the start of the day that lies the given number of days from now, in seconds.
     * Formatting and reparsing with a date-only pattern zeroes the time of day, and the division
     * by 1000 drops to seconds, which Timestamp.getTime hands back unchanged. A parse failure
     * gives 0.
     */
    public long getTimestampForDays(int days, String dateFormat) {

        try {
            SimpleDateFormat idf = new SimpleDateFormat(dateFormat);

            Calendar cal = Calendar.getInstance();

            cal.add(Calendar.DATE, days);
            Date date = idf.parse(idf.format(cal.getTime()));
            Timestamp ts = new Timestamp(date.getTime() / 1000);

            return ts.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Parses ts with the given pattern into epoch milliseconds, or returns 0 when parsing fails.
     */
    public static long parseTimestamp(String ts, String dataFormat) {
        Date date;
        Timestamp timestamp = null;
        try {
            date = new SimpleDateFormat(dataFormat).parse(ts);
            timestamp = new Timestamp(date.getTime());
        } catch (ParseException e) {
            Log.d("Exception :", e.getMessage());
            return 0;
        }
        return timestamp.getTime();
    }


}
