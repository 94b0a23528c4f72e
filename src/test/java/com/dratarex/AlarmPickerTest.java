/*
 * Robolectric tests that drive the profile question screens to check birthday alarms end to end.
 * Each alarm is followed from the ticked box through AlarmManager, the receiver and the service to
 * the notification text. Other tests check that unticking, abandoning a new profile or deleting
 * one leaves no alarm scheduled, and that the icon picker returns each of its three kinds of
 * result.
 */
package com.dratarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The birthday alarm and the profile picture picker. */
public class AlarmPickerTest extends QuestionScreens {

	@Test
	public void birthdayAlarmAWeekBeforeFiresANotificationAndUntickingCancelsIt() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = edit(menu(), 0);
		pick(q, R.id.spinner_month, 7);
		pick(q, R.id.spinner_day, 20);
		q.findViewById(R.id.chk_alarm).performClick();
		q.findViewById(R.id.back).performClick();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar birthday = Calendar.getInstance();
		// The alarm fires a week early, so adding 7 × 86,400,000 ms, one week, must land on the
		// birthday.
		birthday.setTimeInMillis(alarm.triggerAtTime + 7 * 86400000L);
		// Picking month 7 gives Calendar.JULY and the note's 20/7, so the month spinner counts
		// from 1.
		assertEquals(Calendar.JULY, birthday.get(Calendar.MONTH));
		assertEquals(20, birthday.get(Calendar.DATE));
		// The alarm must target a birthday still ahead, not one already past this year.
		assertTrue(birthday.getTimeInMillis() > System.currentTimeMillis());
		// The SetAlarm value is 1 after ticking and 0 after unticking.
		assertEquals(1, col(row("Anna"), "SetAlarm"));
		assertEquals("Birthday alert: Anna (20/7)", fire(alarm));

		// unticking on an edit leaves no alarm scheduled
		q = edit(menu(), 0);
		q.findViewById(R.id.chk_alarm).performClick();
		q.findViewById(R.id.back).performClick();
		assertEquals(0, col(row("Anna"), "SetAlarm"));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void alarmTickedOnANewProfileFiresWithItsName() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = newProfile(menu());
		((EditText) q.findViewById(R.id.name_editText)).setText("Tom");
		pick(q, R.id.spn_age, 31);
		pick(q, R.id.spinner_month, 3);
		pick(q, R.id.spinner_day, 15);
		q.findViewById(R.id.chk_alarm).performClick();
		q.findViewById(R.id.next).performClick();
		QuestionHobbiesActivity h = follow(q, QuestionHobbiesActivity.class);
		h.findViewById(R.id.next).performClick();
		follow(h, QuestionSportActivity.class).findViewById(R.id.next).performClick();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm: Anna was never ticked, so only Tom's, set through all three question
		// screens, is scheduled.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("Birthday alert: Tom (15/3)", fire(shadowOf(alarms).getNextScheduledAlarm()));
	}

	@Test
	public void alarmTickedOnANewProfileLeftEmptyIsCancelledByBack() {
		QuestionActivity q = newProfile(menu());
		pick(q, R.id.spinner_month, 3);
		pick(q, R.id.spinner_day, 15);
		q.findViewById(R.id.chk_alarm).performClick();
		// Back on a new profile with no name saves nothing, and the alarm ticked on it is
		// cancelled too.
		q.findViewById(R.id.back).performClick();
		assertEquals(0, db().getNumProfiles());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void deletingAProfileCancelsItsAlarm() {
		profile("Anna", 30, "F", 1);
		MenuPagerActivity menu = menu();
		QuestionActivity q = edit(menu, 0);
		pick(q, R.id.spinner_month, 7);
		pick(q, R.id.spinner_day, 20);
		q.findViewById(R.id.chk_alarm).performClick();
		q.findViewById(R.id.back).performClick();
		((ListView) menu.findViewById(android.R.id.list)).setItemChecked(0, true);
		menu.findViewById(R.id.delete).performClick();
		// Button01 confirms the delete dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertEquals(0, db().getNumProfiles());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	/** Fires the alarm: its broadcast reaches MyReceiver, which starts the service; answers the note's text. */
	private String fire(ScheduledAlarm alarm) {
		// The broadcast intent is the one saved in the alarm's PendingIntent.
		new MyReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), start.getComponent().getClassName());
		// startCommand runs the service with flags 0 and start id 1.
		Robolectric.buildService(MyAlarmService.class, start).create().startCommand(0, 1);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under id 0 holds the text.
		return shadowOf(shadowOf(notes).getNotification(0)).getContentText().toString();
	}

	@Test
	public void pickerReturnsAnIconAGalleryImageOrTheDefault() {
		profile("Anna", 30, "F", 1);
		QuestionActivity q = newProfile(menu());
		q.findViewById(R.id.image).performClick();
		// Peeked rather than taken so the same request can carry the picker's result back.
		Intent asked = shadowOf(q).peekNextStartedActivityForResult().intent;
		PickerIconActivity p = follow(q, PickerIconActivity.class);

		View icon = p.findViewById(R.id.button7);
		icon.performClick();
		p.findViewById(R.id.done).performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// An icon answers a resource path ending in the button's tag.
		String iconPath = "android.resource://com.dratarex/drawable/" + icon.getTag();
		assertEquals(iconPath, shadowOf(p).getResultIntent().getStringExtra("result"));
		shadowOf(q).receiveResult(asked, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// The returned path becomes the image of the profile being edited.
		assertEquals(iconPath, QuestionActivity.profile.getImage());

		p.findViewById(R.id.insert_new).performClick();
		Intent gallery = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A gallery pick answers the chosen image's content URI unchanged.
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		p.findViewById(R.id.done).performClick();
		assertEquals(photo.toString(), shadowOf(p).getResultIntent().getStringExtra("result"));

		p.findViewById(R.id.insert_default).performClick();
		p.findViewById(R.id.done).performClick();
		// The default answers the profile's own photo path.
		assertEquals(QuestionActivity.profile.getPhotoPath(), shadowOf(p).getResultIntent().getStringExtra("result"));
	}
}
