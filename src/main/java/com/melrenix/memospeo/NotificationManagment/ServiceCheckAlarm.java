/*
 * Re-registers the app's exact alarms from the database and refreshes its home-screen widgets each
 * time the service is started. onStartCommand builds the two broadcast intents and passes them to
 * restoreAlarms. restoreAlarms first runs rescheduleAlarms, which opens the DatabaseHelper and
 * re-arms or deactivates every stored event notification and note reminder. It then schedules the
 * two daily event alarms through scheduleEventAlarm, which reads the same dbHelper and sets the
 * hourFormat field that convertTimeFormat later reads. Timestamps pass between
 * getTimestampAfterDays and formatTimestamp in seconds, while alarm times and stored dates are in
 * milliseconds.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.core.base.helper.ActionHelper;
import app.storage.DatabaseHelper;
import app.model.deadline.EventRecord;
import app.model.notification.EventNotification;
import app.model.purchase.Purchase;
import app.model.note.AppuntoReminder;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;

import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDay;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Service that restores the state of the different alarms set.
 */
public class ServiceCheckAlarm extends Service {

	/**
	 * Created only inside rescheduleAlarms, so scheduleEventAlarm depends on rescheduleAlarms
	 * having run first in the same service instance.
	 */
	DatabaseHelper dbHelper;

	/**
	 * 0 selects 24-hour "HH:mm" output and 1 selects 12-hour "hh:mm a" output in
	 * convertTimeFormat; scheduleEventAlarm sets it before each conversion, and it is 0 until
	 * then.
	 */
	int hourFormat;

	/**
	 * SimpleDateFormat date pattern chosen by scheduleEventAlarm from the general settings; both
	 * patterns give a date with no time part.
	 */
	String dateFormat;

	/**
	 * Reset at the start of each rescheduleAlarms run and incremented once per event notification
	 * of type 0, 1 or 2, whether or not an alarm was actually set; only logged.
	 */
	int rebootedCount;


	/**
	 * Returning null means clients cannot bind, so the service runs only through startService and
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}



	/**
	 * The incoming intent is never read, so a sticky restart that delivers a null intent runs the
	 * same full restore.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {

		// Targets the receiver for deadline alarms; rescheduleAlarms reuses this one Intent object
		// and changes only its "index" extra for each alarm.
		Intent intentNotification = new Intent(this, NotificationBarAlarm.class);
		intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets the receiver for note reminders, used only when the purchase or unlock check in
		// rescheduleAlarms passes.
		Intent intentNoteNofication = new Intent(this, NotificationNoteBroadcastReceiver.class);
		intentNoteNofication.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Restore alarms when the device starts
		restoreAlarms(intentNotification, intentNoteNofication);

		// Runs after the restore so the widgets reflect any events that rescheduleAlarms has just
		// deactivated.
		updateWidgets();

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and repeats the whole restore.
		return Service.START_STICKY;
	}

	/**
	 * Restore alarms - notification bar, event in next days, end day notification - when scheduling them.
	 * @param intentNotification Intent for the alarm for this service's notifications
	 * @param intentNoteNofication Intent for the alarm for this service's note notifications
	 */
	public void restoreAlarms (Intent intentNotification, Intent intentNoteNofication) {


		// Must come before scheduleEventAlarm, because it is what assigns dbHelper.
		rescheduleAlarms(intentNotification, intentNoteNofication);


		// Short pause before scheduling the daily event alarms
		try {
			// Blocks the calling thread for half a second; when called from onStartCommand that is
			// the main thread.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Request code 0 carries the notification-hour alarm and request code 1 carries the
		// postpone-hour alarm, so the two PendingIntents stay distinct and each call replaces only
		// its own.
		scheduleEventAlarm (0, 0);
    	scheduleEventAlarm (1, 1);
	}

	/**
	 * Builds today's date at the configured hour and arms one ReceiverEventDay alarm. eventi 0
	 * uses the notification hour and eventi 1 uses the postpone hour. Any other eventi leaves the
	 * time at 0. requestTime becomes the PendingIntent request code.
	 */
	public void scheduleEventAlarm (int requestTime, int eventi) {
        
		Intent myIntent = new Intent(this, ReceiverEventDay.class);

//Schedule today's event notifications
		int currentHour = 0;

		// When several settings rows exist, the last one wins; with no rows the value stays 0 and
		// the dd-MM-yyyy pattern is used.
		for (DisplayPreference alphabetNumber: dbHelper.listGeneralSettings()) {
			currentHour = alphabetNumber.getDateFormatType();
		}

		if (currentHour == 0) {
			dateFormat = "dd-MM-yyyy";
		} else dateFormat = "yyyy-MM-dd";

		// Returns today's local midnight in seconds, or 0 if the round trip through dateFormat
		// fails to parse.
		long eventSchedule = getTimestampAfterDays(0, dateFormat);
		
		String hour_future = "";
		String postpone_hour_future = "";

		// As with the general settings, the last row supplies both hours; with no rows both stay
		// empty strings.
		for (Config config : dbHelper.listNotificationSettings()) {
			hour_future = config.getNotificationHour();
			postpone_hour_future = config.getPostponeHour();
		}

		int time = 0;
		// Needs the time format type before convertTimeFormat runs, since that method reads
		// hourFormat.
		for (DisplayPreference alphabetNumber : dbHelper.listGeneralSettings()) {
			time = alphabetNumber.getTimeFormatType();
		}


		String sTimeFormat = "HH:mm";

		// Keeps the parse pattern and hourFormat in step, so convertTimeFormat produces exactly
		// the shape sTimeFormat expects. For example, with time 1 and a stored "14:30", the string
		// becomes "02:30 PM" and is parsed with "hh:mm a".
		if (time == 0) {
			hourFormat = 0;

		} else {
			sTimeFormat = "hh:mm a";
			hourFormat = 1;

		}

		// The date and time are rebuilt as one string and parsed in local time. If the stored hour
		// cannot be converted, or parsing fails, parseTimestamp returns 0.
		long millisecond = 0;
		if (eventi == 0) {
			millisecond = parseTimestamp(
					formatTimestamp(eventSchedule, dateFormat) + " " + convertTimeFormat(hour_future), dateFormat + " " + sTimeFormat);

		} else if (eventi == 1) {
			millisecond = parseTimestamp(
					formatTimestamp(eventSchedule, dateFormat) + " " + convertTimeFormat(postpone_hour_future), dateFormat + " " + sTimeFormat);

		}

		// rimanda is true only when the computed time is still ahead of now; a time already passed
		// today (or 0) gives false.
		myIntent.putExtra("eventi", eventi);
		if (millisecond > System.currentTimeMillis()) {
			myIntent.putExtra("rimanda", true);
		} else {
			myIntent.putExtra("rimanda", false);
		}

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
		// new extras always take effect.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestTime, myIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// AlarmManager fires an alarm whose time is already past right away, so a past time here
		// triggers the receiver immediately.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisecond, pendingIntent);
	}


	/**
	 * Reschedule all the alarms.
	 * @param schedule Intent to schedule the alarms.
	 * @param scheduleNote Intent to schedule the note alarms.
	 */
	public void rescheduleAlarms (Intent schedule, Intent scheduleNote) {

		// Every later database call in this class, including those in scheduleEventAlarm, uses
		// this helper.
		dbHelper = new DatabaseHelper(this);

		// whenR supplies the advance offsets for type 2 notifications, and its element 3 is both
		// the retry delay and, times eight, the grace window after a missed date.
		int[] whenR = this.getResources().getIntArray(R.array.timestamp_appuntamento);

		int [] when_event = this.getResources().getIntArray(R.array.inizia_notifica_giorni_scadenza_timestamp);

		int[] when_postpone = this.getResources().getIntArray(R.array.posponi_integer);

		int day = 0;
		int NotificationExpireDayStatus = 0;
		rebootedCount = 0;
		PendingIntent pendingIntent;

		// Each EventNotification carries a date string in epoch milliseconds, a notification type
		// that selects the offset table, an alarm type (1, 2 or 3) that selects the branch below,
		// and indexes into the resource arrays.
		ArrayList<EventNotification> idCategoryDaysList = dbHelper.listEventNotifications("reboot", 0);
		for (EventNotification idAlarmCategoryManager : idCategoryDaysList) {

			// Long.parseLong throws NumberFormatException on an empty or non-numeric date, which
			// would stop the whole restore loop.
			long idAlarmNotificationDate = Long.parseLong(idAlarmCategoryManager.getNotificationDate());
			int notifyExpireDay = idAlarmCategoryManager.getNotificationType();
			int idAlarm = idAlarmCategoryManager.getAlarmType();
			int idInterval = idAlarmCategoryManager.getPostponeIndex();


			// One-element array handed to listDeadlinesByMode; its content is not read here
			// afterwards.
			long index[] = new long[1];

			// If several records come back, the last one sets the repeat status and the notify
			// count. If none come back, both stay 0.
			NotificationExpireDayStatus = 0;
			day = 0;
			ArrayList<EventRecord> deadlineRecord = dbHelper.listDeadlinesByMode("with index", index, idAlarmCategoryManager.getId());
			for (EventRecord eventRecord : deadlineRecord) {
				NotificationExpireDayStatus = eventRecord.getRepeatStatus();
				eventRecord.getCategoryId();
				eventRecord.getExpireStatus();
				day = eventRecord.getNotifyCount();
			}
			Log.d("priority_id", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());


			// The shared Intent gets this row's id. The id is also the request code, so each event
			// keeps its own PendingIntent. FLAG_UPDATE_CURRENT rewrites the extras of a
			// PendingIntent that already exists under that code.
			schedule.putExtra("index", idAlarmCategoryManager.getId());
			pendingIntent = PendingIntent.getBroadcast(this, idAlarmCategoryManager.getId(), schedule, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// Types 0 and 1 take their advance offset from when_event, type 2 (below) from whenR;
			// any other type schedules nothing and is not counted.
			if (notifyExpireDay == 0 || notifyExpireDay == 1) {
				// Example: a date of 1,000,000 ms with an offset of 300,000 ms gives an advance
				// alarm at 700,000 ms.
				long advanceTime = idAlarmNotificationDate - when_event[idAlarmCategoryManager.getAdvanceIndex()];
				if (idAlarm == 1) {

						// Repeat status below 2 is the non-repeating path: the alarm is set at the
						// advance time, then at the event date, else the event is deactivated. No
						// retry window is used.
						if (NotificationExpireDayStatus < 2) {
							// With advance index 0 the advance time is set without a check against
							// now, so a past time fires as soon as the alarm is registered.
							if (idAlarmCategoryManager.getAdvanceIndex() == 0 ) {

								alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);
								Log.d("reboot_alarm-1", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

							} else if (advanceTime >= System.currentTimeMillis()) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);
								Log.d("reboot_alarm0", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

							} else {
								if (idAlarmNotificationDate >= System.currentTimeMillis()) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
									Log.d("reboot_alarm1", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

								} else {
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

								}
							}
						} else {
							if (advanceTime >= System.currentTimeMillis()) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);
								Log.d("reboot_alarm2", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

							} else if (idAlarmCategoryManager.getAdvanceIndex() == 0 ) {

								// Repeating events get a grace window of eight times whenR[3]
								// after the date, and at most eight notifications. Example: with
								// whenR[3] = 1000, a date 5000 ms ago is still within the 8000 ms
								// window, so if day is 3 the alarm is re-armed 1000 ms from now.
								if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
									if (day < 8) {
										alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
												whenR[3], pendingIntent);

										Log.d("reboot_alarm3", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

									} else {
										dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
									}
								} else {
									dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
								}


						} else {
									// Here the advance time has passed and the advance index is
									// not 0, so the event date itself is tried before the retry
									// window. Each outcome that arms an alarm also marks the event
									// active with 3.
									if (idAlarmNotificationDate >= System.currentTimeMillis()) {
										alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

                                        Log.d("reboot_alarm4", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());
                                        dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);
                                            } else {

									    	  // Outside the window, or once eight notifications
									    	  // are reached, the category name is set to "0" and
									    	  // the event is deactivated; the same pair of calls
									    	  // closes each exhausted branch in this method.
									    	  if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
										  			if (day < 8) {

										  				alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);

										  				dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

										  				Log.d("reboot_alarm5", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

										  			} else {
										  				dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										  				dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

										  			}
										  		} else {
										  			dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										  			dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

										  		}
									  }

						}
					}

				}
		   else if (idAlarm == 2) {

					// A postponed date still in the future always takes priority over the original
					// date, and it is set without changing the active flag.
					if (idAlarmCategoryManager.getAdvanceIndex() == 0) {

						if (Long.parseLong(idAlarmCategoryManager.getPostponeDate()) >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(idAlarmCategoryManager.getPostponeDate()), pendingIntent);

						} else {
                            // Non-repeating events are re-armed at their date if it is still
                            // ahead, otherwise deactivated; the repeating branch adds the same
                            // grace-window retry as type 1.
                            if(NotificationExpireDayStatus<2) {
                                if (idAlarmNotificationDate >= System.currentTimeMillis()) {

                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);

                                } else {
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
                                }
                            }
                            else {
                                if (idAlarmNotificationDate >= System.currentTimeMillis()) {

                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);

                                } else {
                                    if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
                                        if (day < 8) {

                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
                                            dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);


                                        } else {
                                            dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
                                            dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

                                        }
                                    } else {
                                        dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
                                        dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

                                    }
                                }
                            }

                        }

					} else {

						if (Long.parseLong(idAlarmCategoryManager.getPostponeDate()) >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(idAlarmCategoryManager.getPostponeDate()), pendingIntent);

						} else {
                            if(NotificationExpireDayStatus<2) {
                                // Unlike the other checks, this one subtracts the postpone
                                // interval before comparing, yet the alarm is still set at the
                                // event date itself. Example: date 10,000 ms ahead with interval
                                // 4000 ms passes (6000 ms ahead), while interval 12,000 ms leads
                                // to deactivation.
                                if (idAlarmNotificationDate - when_postpone[idInterval] >= System.currentTimeMillis()) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

                                } else {
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
                                }
                            }
                            else {
                                if (idAlarmNotificationDate >= System.currentTimeMillis()) {

                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
                                    dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

                                } else {
                                    if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
                                        if (day < 8) {


                                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
                                            dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

                                        } else {
                                            dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
                                            dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

                                        }
                                    } else {
                                        dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
                                        dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

                                    }
                                }
                            }

                        }



					}
				} else if (idAlarm == 3) {

					// Type 3 follows the same date and grace-window rules but never sets the
					// active flag when it re-arms.
					if (NotificationExpireDayStatus < 2) {
						if (idAlarmNotificationDate >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

						} else {
							dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

						}
					} else {
						if (idAlarmNotificationDate >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

						} else {
							if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
								if (day < 8) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
									Log.d("reboot_alarm6", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());


								} else {
									dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

								}
							} else {
								dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
								dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

							}
						}

					}

				}
                // Runs once per type 0 or 1 row, after whichever branch ran, so rows with an
                // unrecognised alarm type are counted too.
                Log.d(getResources().getString(R.string.servizio_rebooting_attivo),
                        getResources().getString(R.string.servizio_rebooting_id, idAlarmCategoryManager.getId()+" ") );

                rebootedCount++;
            }

            else if (notifyExpireDay == 2) { long advanceTime = idAlarmNotificationDate - whenR[idAlarmCategoryManager.getAdvanceIndex()];
			    // Same decision tree as for types 0 and 1; only the advance offset differs, and it
			    // is read from whenR using the advance index.
			    if (idAlarm == 1) {


					if (NotificationExpireDayStatus < 2) {
						if (idAlarmCategoryManager.getAdvanceIndex() == 0) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);
							Log.d("reboot_alarm-1", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

						} else if (advanceTime >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);

							Log.d("reboot_alarm0", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

						} else {
							if (idAlarmNotificationDate >= System.currentTimeMillis()) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
								Log.d("reboot_alarm1", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

							} else {
								dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

							}
						}
					} else {
						if (advanceTime >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceTime, pendingIntent);
							Log.d("reboot_alarm2", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

						} else if (idAlarmCategoryManager.getAdvanceIndex() == 0) {

							if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
								if (day < 8) {

									alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);

									Log.d("reboot_alarm3", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

								} else {
									dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
								}
							} else {
								dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
								dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

							}


						} else {
							if (idAlarmNotificationDate >= System.currentTimeMillis()) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

								Log.d("reboot_alarm4", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());
								dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

							} else {

								if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
										if (day < 8) {

											alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);
											Log.d("reboot_alarm5", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());

										} else {
											dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

										}
									} else {
										dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

									}
							}
						}

					}

				} else if (idAlarm == 2) {

					if (idAlarmCategoryManager.getAdvanceIndex() == 0) {

						if (Long.parseLong(idAlarmCategoryManager.getPostponeDate()) >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(idAlarmCategoryManager.getPostponeDate()), pendingIntent);

						} else {
							if (NotificationExpireDayStatus < 2) {
								if (idAlarmNotificationDate >= System.currentTimeMillis()) {

									alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);

								} else {
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
								}
							} else {
								if (idAlarmNotificationDate >= System.currentTimeMillis()) {

									alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);

								} else {
									if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
										if (day < 8) {


											alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 1);


										} else {
											dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

										}
									} else {
										dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

									}
								}
							}


						}

					} else {

						if (Long.parseLong(idAlarmCategoryManager.getPostponeDate()) >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(idAlarmCategoryManager.getPostponeDate()), pendingIntent);

						} else {
							if (NotificationExpireDayStatus < 2) {
								if (idAlarmNotificationDate - when_postpone[idInterval] >= System.currentTimeMillis()) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

								} else {
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);
								}
							} else {
								if (idAlarmNotificationDate >= System.currentTimeMillis()) {

									alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

								} else {
									if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
										if (day < 8) {


											alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 3);

										} else {
											dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
											dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

										}
									} else {
										dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
										dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

									}
								}
							}

						}


					}
				} else if (idAlarm == 3) {

					if (NotificationExpireDayStatus < 2) {
						if (idAlarmNotificationDate >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

						} else {
							dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

						}
					} else {
						if (idAlarmNotificationDate >= System.currentTimeMillis()) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP, idAlarmNotificationDate, pendingIntent);

						} else {
							if (idAlarmNotificationDate + whenR[3] * 8 >= System.currentTimeMillis()) {
								if (day < 8) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + whenR[3], pendingIntent);
									Log.d("reboot_alarm6", "count notifY=" + day + " id=" + idAlarmCategoryManager.getId());


								} else {
									dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
									dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

								}
							} else {
								dbHelper.setDeadlineCategoryName(idAlarmCategoryManager.getId(), "0");
								dbHelper.setEventActive(idAlarmCategoryManager.getId(), 0);

							}
						}

					}

				}
            // The type 2 log also appends the alarm type after the id.
            Log.d(getResources().getString(R.string.servizio_rebooting_attivo),
                    getResources().getString(R.string.servizio_rebooting_id, idAlarmCategoryManager.getId()+"  "+idAlarm) );

            rebootedCount++;


			}
		}

		// The last purchase row's status is used; with no rows it stays 0, so only the unlock
		// status can enable note reminders.
		int currentPurchase = 0;

		for (Purchase alphabetNumber : dbHelper.listPurchases()) {
			currentPurchase = alphabetNumber.getStatus();
		}


		ActionHelper actionHelper = new ActionHelper();

		
		// Note reminders are restored only when either check returns 1; otherwise they are
		// skipped.
		if (currentPurchase == 1 || actionHelper.getUnlockStatus () == 1) {
			
			ArrayList<AppuntoReminder> dbReminderNotification = dbHelper.listAppuntoNotifications (0, "all");

			for (AppuntoReminder alphabetR: dbReminderNotification) {

				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				if (alphabetR.getState() == 0) {
					// An empty reminder date means no reminder is set, and it is skipped before
					// Long.parseLong would throw on it.
					if (alphabetR.getReminderDate().equals("")) {
						continue;
					} else {
						// The negative request code -(id + 10) puts note alarms in a separate
						// range from the event alarms, which use the row id. Example: note 5 uses
						// -15.
						int intID = alphabetR.getId() + 10;
						scheduleNote.putExtra("index", alphabetR.getId());
						pendingIntent = PendingIntent.getBroadcast(this, -intID, scheduleNote, PendingIntent.FLAG_UPDATE_CURRENT);
						alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(alphabetR.getReminderDate()), pendingIntent);

						Log.d("reboot_note", (-intID) + " " + alphabetR.getId());
					}
				}
			}
		}
		Log.d(getResources().getString(R.string.servizio_rebooting_disattivato),
				getResources().getString(R.string.servizio_rebooting_completo,rebootedCount+" "));

		Log.d(getResources().getString(R.string.servizio_rebooting_disattivato),
				getResources().getString(R.string.servizio_rebooting));

	}
	
	/**
	 * Converts a stored hour into the shape chosen by hourFormat. Text containing the localised AM
	 * or PM resource string is read as 12-hour; anything else is read as "HH:mm". Example: "14:30"
	 * with hourFormat 1 becomes "02:30 PM" in a locale with those markers. Any parse failure,
	 * including a null argument, is logged and returns null.
	 */
	public String convertTimeFormat (String hourString) {
		SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdfm = new SimpleDateFormat("hh:mm a");
		
		
		try {
			
			// The markers are matched with the app's string resources, while parsing uses the
			// default locale's markers, so both must agree for the 12-hour branch to succeed.
			if (hourString.contains(getResources().getString(R.string.am)) || hourString.contains(getResources().getString(R.string.pm))) {
				Date dt = sdfm.parse(hourString);
				
				if (hourFormat == 0) {
					return sdfs.format(dt);// "HH:mm"
				} else {
					return hourString;
				}
			} else {
				Date dt = sdfs.parse(hourString);
				
				if (hourFormat == 0) {
					return hourString; // "HH:mm"
				} else {
					return sdfm.format(dt);
				}
			}
		} catch (Exception e) {
			Log.d("exception:", "eccezione conversione ora format"+e.getStackTrace());
			return null;
		}
	}
	
	/**
	 * Takes seconds, not milliseconds: the ×1000 pairs with getTimestampAfterDays, which divides
	 * by 1000.
	 */
	public String formatTimestamp (long timestamp, String format) {
		
		Date dt = new Date(timestamp*1000);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(dt);
		
	}

	/**
	 * Returns local midnight of the day that is day days from now, in seconds since the epoch, or
	 * 0 if parsing fails. Example: day 0 at 15:42 gives today at 00:00; day 1 gives tomorrow at
	 * 00:00.
	 */
	public long getTimestampAfterDays (int day, String dateFormat) {

        Timestamp stamp;
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);  

			Calendar cal = Calendar.getInstance();

			cal.add(Calendar.DAY_OF_MONTH, day);
		
			// Formatting with a date-only pattern and parsing it back drops the hours, minutes and
			// seconds.
			Date date2 =  sdf.parse(sdf.format(cal.getTime()));

			// The Timestamp is built from seconds, and getTime returns that same value, so the
			// result stays in seconds.
			stamp = new Timestamp(date2.getTime() / 1000);
			
			return stamp.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return 0;
		
	}
	
	
	/**
	 * Returns epoch milliseconds for s in the local time zone, or 0 after logging if s does not
	 * match timeFormat.
	 */
	public static long parseTimestamp(String s, String timeFormat) {
		SimpleDateFormat format = new SimpleDateFormat(timeFormat);
	    Date date;
	    
	    try {
	        date = format.parse(s);
	        Timestamp timeStampDate = new Timestamp(date.getTime());
            return timeStampDate.getTime();
	    } catch (ParseException e) {
	        Log.d("Exception :",e.getMessage());
	    }

	    return 0;
	}


    /**
     * Does nothing when no WidgetProvider instance is on the home screen. Otherwise it sends
     * APPWIDGET_UPDATE with every widget id, then marks the list view data changed so the
     * collection reloads its rows.
     */
    public void updateWidgets() {
        int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
        Log.d("WIDGET_ACTIVE", "Number of widgets: " + ids.length);
        if (ids.length != 0) {
            final Intent intent = new Intent(this, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            AppWidgetManager mgr = AppWidgetManager.getInstance(this.getApplicationContext());
            if (mgr != null) {
                // The ids are fetched a second time here instead of reusing ids; the call is
                // limited to the R.id.listViewWidget view.
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(this.getApplicationContext(), WidgetProvider.class)), R.id.listViewWidget);
            }
        }
    }

}
