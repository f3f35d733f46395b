/*
 * Robolectric tests of the driving-reminder screen. Each test points HttpUtil.BASE_URL at a
 * freshly started local Backend, opens RemindServiceActivity directly or through the REMIND
 * action, and uses helpers to work the four car slots, the region picker and the date form.
 * Results are then checked in four places: rows in SQLite through RemindService and SqliteHelper,
 * the log and flow tables, requests the Backend received, and the alarms scheduled in AlarmManager
 * together with the notifications and toasts those alarms produce when fired. alarmsFor selects
 * alarms by their intent action and sorts them by time, and expectedTrigger gives 10:00 on a date
 * minus a lead. The static lastPick spaces date-picker taps across all tests.
 */
package com.beldadex.activity;

import static com.beldadex.PageBridge.exec;
import static com.beldadex.PageBridge.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.bean.RemindServiceBean;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.SqliteHelper;
import com.beldadex.receiver.ReminderReceiver;
import com.beldadex.service.RemindService;
import com.beldadex.stub.Backend;
import com.beldadex.view.MyCarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Driving reminders: REMIND, the slots, the form and region picker, the alarms, ReminderReceiver, SystemReceiver. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	/**
	 * One day in milliseconds, used for the alarm leads.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Slot views by index 0 to 3, as slot() uses them.
	 */
	private static final int[] SLOTS = { R.id.remind_service_one, R.id.remind_service_two, R.id.remind_service_three,
			R.id.remind_service_four };
	/**
	 * Static, so the half-second spacing in openPicker also holds between tests run in the same
	 * JVM.
	 */
	private static long lastPick;
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// A new Backend per test; its URL replaces the base URL before any screen sends requests.
		HttpUtil.BASE_URL = Backend.start();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private RemindServiceActivity open() {
		return Robolectric.buildActivity(RemindServiceActivity.class).setup().get();
	}

	private static MyCarView slot(RemindServiceActivity s, int i) {
		return (MyCarView) s.findViewById(SLOTS[i]);
	}

	private static String text(RemindServiceActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The form's root, laid over the slot screen. */
	private static ViewGroup form(RemindServiceActivity s) {
		// The form has no id of its own, so it is found as the parent of its pre_bx field.
		return (ViewGroup) s.findViewById(R.id.pre_bx).getParent();
	}

	private static void submit(RemindServiceActivity s) {
		ViewGroup form = form(s);
		// The submit button is the form's last child.
		form.getChildAt(form.getChildCount() - 1).performClick();
		// Runs pending main-thread work so toasts and slot updates exist before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Picks a region in the picker by its name or its plate prefix. */
	private static void chooseRegion(RemindServiceActivity s, String region) {
		s.findViewById(R.id.btnCarNumber).performClick();
		// The picker is a grid whose parent must be visible once the region button is clicked.
		GridView grid = (GridView) s.findViewById(R.id.guishudi_grid);
		assertTrue(shown((View) grid.getParent()));
		Adapter rows = grid.getAdapter();
		// Every row is a map, and containsValue lets either a full name such as 河北 or a plate
		// prefix such as 冀 match; a click hides the picker, so if nothing matches the final assert
		// fails.
		for (int i = 0; i < rows.getCount(); i++)
			if (((Map<?, ?>) rows.getItem(i)).containsValue(region))
				grid.performItemClick(null, i, 0);
		assertFalse(shown((View) grid.getParent()));
	}

	private static Calendar inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	private static String date(Calendar c) {
		// Month is made 1-based and no field is zero-padded, so the 5th of March ends in "-3-5",
		// the same form the screen writes into its fields.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Taps a date field and returns the picker it opened. */
	private static DatePickerDialog openPicker(RemindServiceActivity s, int field) throws InterruptedException {
		// The pickers ignore a second tap within half a second.
		long wait = lastPick + 510 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		lastPick = System.currentTimeMillis();
		// Clears earlier dialogs so getLatestDialog can only return the one this tap opens.
		ShadowDialog.reset();
		s.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** Taps a date field and sets the date in its picker. */
	private static void pick(RemindServiceActivity s, int field, Calendar c) throws InterruptedException {
		DatePickerDialog dialog = openPicker(s, field);
		// DatePickerDialog and Calendar both number months from 0, so the month passes through
		// unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button runs the screen's date listener, which checks the date and fills the
		// field.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Adds a car through a free slot, the region picker and the form. */
	private void addCar(RemindServiceActivity s, int free, String region, String typed, int nextBxDays, int nextByDays)
			throws InterruptedException {
		slot(s, free).performClick();
		assertTrue(shown(form(s)));
		assertEquals("归属地", text(s, R.id.btnCarNumber));
		chooseRegion(s, region);
		((TextView) s.findViewById(R.id.edtCarNumber)).setText(typed);
		// A day count of 0 or less skips that picker and leaves the date empty.
		if (nextBxDays > 0)
			pick(s, R.id.next_bx, inDays(nextBxDays));
		if (nextByDays > 0)
			pick(s, R.id.next_by, inDays(nextByDays));
		submit(s);
	}

	/** When an alarm for that date should go off: 10:00 that day less the lead. */
	private static long expectedTrigger(String date, long lead) throws Exception {
		// 36000000 ms is 10 hours after local midnight; a lead of 3 * DAY therefore expects 10:00
		// three days before the date.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() + 36000000L - lead;
	}

	private List<ScheduledAlarm> alarmsFor(String action) {
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
		// Alarms are told apart by the action of the intent saved in each PendingIntent.
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				list.add(a);
		// ScheduledAlarm sorts by trigger time, so index 0 is the earliest alarm.
		Collections.sort(list);
		return list;
	}

	private static void assertTriggers(List<ScheduledAlarm> found, long... expected) {
		// The count must match exactly; each time may differ by up to 5 seconds, which covers the
		// gap between scheduling and computing the expected time.
		assertEquals(expected.length, found.size());
		for (int i = 0; i < expected.length; i++)
			assertTrue("alarm " + i + " at " + found.get(i).triggerAtTime + " not " + expected[i],
					Math.abs(found.get(i).triggerAtTime - expected[i]) < 5000);
	}

	private Cursor query(String sql, String... args) {
		// A new helper opens the app's database file, so the query sees the rows the screen wrote.
		return new SqliteHelper(app).getReadableDatabase().rawQuery(sql, args);
	}

	@Test
	public void remindActionOpensTheSlotsFilledFromStorage() throws Exception {
		RemindServiceBean stored = new RemindServiceBean();
		stored.setCarNumber("鲁C77777");
		// The row is stored before the screen opens, so it must be loaded from the database.
		new RemindService(app).insertRemindServiceBean(stored);
		assertEquals("cordova.callbackFromNative(\"cb-REMIND\",true)", exec(launchMain(), "REMIND", "cb-REMIND", ""));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RemindServiceActivity.class.getName(), intent.getComponent().getClassName());

		RemindServiceActivity s = Robolectric.buildActivity(RemindServiceActivity.class, intent).setup().get();
		assertEquals("行车提醒", text(s, R.id.tv_title));
		// A filled slot shows mycar_has holding the plate; each empty slot shows mycar_no instead.
		assertTrue(shown(slot(s, 0).findViewById(R.id.mycar_has)));
		assertEquals("鲁C77777", ((TextView) slot(s, 0).findViewById(R.id.mycar_has)).getText().toString());
		for (int i = 1; i < 4; i++) {
			assertTrue(shown(slot(s, i).findViewById(R.id.mycar_no)));
			assertFalse(shown(slot(s, i).findViewById(R.id.mycar_has)));
		}
		assertFalse(shown(form(s)));
	}

	@Test
	public void addingACarStoresItPostsItLogsItAndSchedulesItsAlarms() throws Exception {
		// The stored city is what the posted request sends as cityName.
		MeYaComApplication.sharePreferences.edit().putString("CITY", "上海市").commit();
		RemindServiceActivity s = open();
		// Adds a car in slot 0 with insurance due in 10 days and maintenance in 40.
		addCar(s, 0, "沪", "a12345", 10, 40);

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The typed lowercase plate is shown in upper case, and the car is stored as region plus
		// plate, 沪A12345.
		assertEquals("A12345", text(s, R.id.edtCarNumber));
		// Back on the slot screen, the first slot holds the car.
		assertFalse(shown(form(s)));
		assertEquals("沪A12345", ((TextView) slot(s, 0).findViewById(R.id.mycar_has)).getText().toString());
		assertTrue(slot(s, 0).isHas());
		assertFalse(slot(s, 1).isHas());

		RemindServiceBean row = new RemindService(app).queryRemindServiceBeanByName("沪A12345");
		String nextBx = date(inDays(10)), nextBy = date(inDays(40));
		assertEquals(nextBx, row.getNextBX());
		assertEquals(nextBy, row.getNextBY());
		// No inspection date was picked, so it stays null and no inspection alarms are scheduled.
		assertNull(row.getNextYC());

		Cursor log = query("select type, event, content from mia_log where content like ?", "%沪A12345%");
		assertTrue(log.moveToNext());
		assertEquals("4", log.getString(0));
		assertEquals("行车提醒", log.getString(1));
		assertEquals("用户车牌号沪A12345新增了行车提醒", log.getString(2));
		assertFalse(log.moveToNext());
		Cursor flow = query("select channel1 from flow where channel2 = ?", "行车提醒");
		assertTrue(flow.moveToNext());
		assertEquals("服务中心", flow.getString(0));

		Backend.Request posted = null;
		// The post is sent off the main thread, so the test polls up to 200 times every 50 ms,
		// about 10 seconds in all.
		for (int i = 0; i < 200 && posted == null; i++) {
			for (Backend.Request r : Backend.received("/appsvc/app/carRemind.do"))
				if ("沪A12345".equals(r.params.get("carNum")))
					posted = r;
			if (posted == null)
				Thread.sleep(50);
		}
		assertNotNull(posted);
		assertEquals("1", posted.params.get("platForm"));
		assertEquals("04", posted.params.get("customerSource"));
		assertEquals("上海市", posted.params.get("cityName"));

		// Maintenance in 40 days: a month, a week, three days before and on the day.
		assertTriggers(alarmsFor("com.beldadex.BAOYANGTIXING"), expectedTrigger(nextBy, 30 * DAY),
				expectedTrigger(nextBy, 7 * DAY), expectedTrigger(nextBy, 3 * DAY), expectedTrigger(nextBy, 0));
		// Insurance in 10 days: too close for the month's notice.
		assertTriggers(alarmsFor("com.beldadex.BAOXIANTIXING"), expectedTrigger(nextBx, 7 * DAY),
				expectedTrigger(nextBx, 3 * DAY), expectedTrigger(nextBx, 0));
		assertTrue(alarmsFor("com.beldadex.YANCHETIXING").isEmpty());
	}

	@Test
	public void submittingNeedsAPlateAndAChosenRegion() throws Exception {
		RemindServiceActivity s = open();
		// No region is chosen yet, so a typed plate alone must be refused.
		slot(s, 0).performClick();
		((TextView) s.findViewById(R.id.edtCarNumber)).setText("K1");
		submit(s);
		assertEquals("请填写您的车牌号", ShadowToast.getTextOfLatestToast());

		chooseRegion(s, "京");
		assertEquals("京", text(s, R.id.btnCarNumber));
		((TextView) s.findViewById(R.id.edtCarNumber)).setText("");
		submit(s);
		assertEquals("请填写您的车牌号", ShadowToast.getTextOfLatestToast());

		// Back to the slots and into the form again: the remembered region shows after the picker is
		// left without a choice, but only a choice counts.
		s.onBackPressed();
		assertFalse(shown(form(s)));
		slot(s, 0).performClick();
		// Re-entering the form resets the region button text.
		assertEquals("归属地", text(s, R.id.btnCarNumber));
		s.findViewById(R.id.btnCarNumber).performClick();
		s.onBackPressed();
		// Leaving the picker with back shows the remembered 京 again, yet the submit below is still
		// refused, with no row and no alarm created.
		assertEquals("京", text(s, R.id.btnCarNumber));
		assertTrue(shown(form(s)));
		((TextView) s.findViewById(R.id.edtCarNumber)).setText("K1");
		submit(s);
		assertEquals("请填写您的车牌号", ShadowToast.getTextOfLatestToast());
		assertTrue(new RemindService(app).queryRemindServiceData().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The back key leaves the form, then the screen, and forgets the region.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shown(form(s)));
		assertFalse(s.isFinishing());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		// Leaving the screen clears the remembered region, stored under str1 in the "number"
		// preferences.
		assertEquals("", s.getSharedPreferences("number", Context.MODE_PRIVATE).getString("str1", null));
	}

	@Test
	public void editingAFilledSlotUpdatesTheRowAndReschedules() throws Exception {
		RemindServiceBean stored = new RemindServiceBean();
		stored.setCarNumber("苏E24680");
		// Last inspection 400 days ago, next due yesterday.
		stored.setPreYC(date(inDays(-400)));
		stored.setNextYC(date(inDays(-1)));
		new RemindService(app).insertRemindServiceBean(stored);
		RemindServiceActivity s = open();
		slot(s, 0).performClick();
		// The stored plate is split into its region prefix and the rest.
		assertEquals("苏", text(s, R.id.btnCarNumber));
		assertEquals("E24680", text(s, R.id.edtCarNumber));
		assertEquals(date(inDays(-400)), text(s, R.id.pre_yc));
		assertEquals(date(inDays(-1)), text(s, R.id.next_yc));

		pick(s, R.id.next_bx, inDays(20));
		submit(s);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		List<RemindServiceBean> rows = new RemindService(app).queryRemindServiceData();
		// Editing updates the existing row instead of adding a second one, and it keeps the
		// inspection date that was not touched.
		assertEquals(1, rows.size());
		assertEquals(date(inDays(20)), rows.get(0).getNextBX());
		assertEquals(date(inDays(-1)), rows.get(0).getNextYC());

		String nextBx = date(inDays(20));
		assertTriggers(alarmsFor("com.beldadex.BAOXIANTIXING"), expectedTrigger(nextBx, 7 * DAY),
				expectedTrigger(nextBx, 3 * DAY), expectedTrigger(nextBx, 0));
		// An inspection date already gone is reminded of at once.
		long now = System.currentTimeMillis();
		assertTriggers(alarmsFor("com.beldadex.YANCHETIXING"), now);

		// Edited again to a Hebei plate and a later date: only the new date's alarms stay, naming the
		// new plate.
		chooseRegion(s, "河北");
		assertEquals("冀", text(s, R.id.btnCarNumber));
		((TextView) s.findViewById(R.id.edtCarNumber)).setText("E24681");
		pick(s, R.id.next_bx, inDays(25));
		submit(s);
		nextBx = date(inDays(25));
		List<ScheduledAlarm> bx = alarmsFor("com.beldadex.BAOXIANTIXING");
		assertTriggers(bx, expectedTrigger(nextBx, 7 * DAY), expectedTrigger(nextBx, 3 * DAY), expectedTrigger(nextBx, 0));
		// Every insurance and inspection alarm is checked, so none left over from the old plate
		// may remain.
		bx.addAll(alarmsFor("com.beldadex.YANCHETIXING"));
		for (ScheduledAlarm a : bx)
			assertEquals("冀E24681", shadowOf(a.operation).getSavedIntent().getStringExtra(ReminderReceiver.NUMBER));
		s.onBackPressed();
		assertEquals("冀E24681", ((TextView) slot(s, 0).findViewById(R.id.mycar_has)).getText().toString());
	}

	@Test
	public void editModeDeletesACarFreesItsSlotAndCancelsItsAlarms() throws Exception {
		RemindServiceActivity s = open();
		addCar(s, 0, "浙", "F1357", 0, 12);
		int id = new RemindService(app).queryRemindServiceBeanByName("浙F1357").get_id();
		// The request code of the on-the-day maintenance alarm is built from the row id plus the
		// two constants; finding it shows that the code scheme matches.
		int dayCode = id + RemindServiceActivity.identify_four + RemindServiceActivity.BY;
		boolean scheduled = false;
		for (ScheduledAlarm a : alarmsFor("com.beldadex.BAOYANGTIXING"))
			scheduled |= shadowOf(a.operation).getRequestCode() == dayCode;
		assertTrue(scheduled);

		Button edit = s.findViewById(R.id.txtvedit);
		assertEquals("编辑", edit.getText().toString());
		// Edit mode shows the delete image only on filled slots, and the button text flips between
		// 编辑 and 完成.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertTrue(shown(slot(s, 0).findViewById(R.id.mycarImage)));
		assertFalse(shown(slot(s, 1).findViewById(R.id.mycarImage)));

		// Deleting removes the row, empties the slot and cancels all of its alarms.
		slot(s, 0).findViewById(R.id.mycarImage).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new RemindService(app).queryRemindServiceData().isEmpty());
		assertFalse(slot(s, 0).isHas());
		assertTrue(shown(slot(s, 0).findViewById(R.id.mycar_no)));
		assertFalse(shown(slot(s, 0).findViewById(R.id.mycarImage)));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
	}

	@Test
	public void datePickersRefuseFutureLastDatesAndPastNextDates() throws Exception {
		RemindServiceActivity s = open();
		slot(s, 0).performClick();
		// A last date may not be in the future: tomorrow is refused with a toast and an empty
		// field, while today is accepted.
		pick(s, R.id.pre_by, inDays(1));
		assertEquals("请输入正确的日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(s, R.id.pre_by));
		pick(s, R.id.pre_by, inDays(0));
		assertEquals(date(inDays(0)), text(s, R.id.pre_by));

		ShadowToast.reset();
		// A next date must lie after today: today is refused and tomorrow is accepted.
		pick(s, R.id.next_by, inDays(0));
		assertEquals("请输入正确的日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(s, R.id.next_by));
		pick(s, R.id.next_by, inDays(1));
		assertEquals(date(inDays(1)), text(s, R.id.next_by));

		// A filled field opens its picker on its own date.
		((TextView) s.findViewById(R.id.pre_yc)).setText("2020-3-5");
		DatePickerDialog again = openPicker(s, R.id.pre_yc);
		assertEquals(2020, again.getDatePicker().getYear());
		assertEquals(2, again.getDatePicker().getMonth());
		assertEquals(5, again.getDatePicker().getDayOfMonth());
	}

	@Test
	public void alarmsPostTheNotificationsThatOpenTheReminder() throws Exception {
		RemindServiceActivity s = open();
		// Insurance due in 40 days is far enough ahead for all four leads, in time order a month,
		// a week, three days and the day itself.
		addCar(s, 0, "粤", "B54321", 40, 0);
		List<ScheduledAlarm> due = alarmsFor("com.beldadex.BAOXIANTIXING");
		assertEquals(4, due.size());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] texts = { "您的车牌号为：[粤B54321]的车辆距离保险到期时间还有[一个月]",
				"您的车牌号为：[粤B54321]的车辆距离保险到期时间还有[一个星期]",
				"您的车牌号为：[粤B54321]的车辆距离保险到期时间还有[三天]", "今天是您的车牌号为:[粤B54321]的车辆[保险]到期" };
		for (int i = 0; i < 4; i++) {
			// The alarm's IDENTIFY extra is the id under which the receiver posts its
			// notification.
			int identify = shadowOf(due.get(i).operation).getSavedIntent().getIntExtra("IDENTIFY", 0);
			alarms.fireAlarm(due.get(i));
			ShadowLooper.idleMainLooper();
			Notification n = shadowOf(manager).getNotification(identify);
			assertNotNull(n);
			assertEquals("保险提醒:" + texts[i], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(texts[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			// Each fired alarm also shows its text as a toast.
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}

		Notification week = shadowOf(manager).getNotification(
				shadowOf(due.get(1).operation).getSavedIntent().getIntExtra("IDENTIFY", 0));
		// Tapping the one-week notification opens RemindDisplayActivity with that text.
		week.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(RemindDisplayActivity.class.getName(), tap.getComponent().getClassName());
		RemindDisplayActivity display = Robolectric.buildActivity(RemindDisplayActivity.class, tap).setup().get();
		assertEquals(texts[1], ((TextView) display.findViewById(R.id.remind_display_tv_content)).getText().toString());
		assertEquals("行车提醒", ((TextView) display.findViewById(R.id.tv_title)).getText().toString());
		ViewGroup root = (ViewGroup) display.findViewById(R.id.remind_display_tv_content).getParent();
		// The last child of the content's parent closes the display.
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertTrue(display.isFinishing());

		// After the plate is edited, the same reminder's notification opens the new text.
		slot(s, 0).performClick();
		((TextView) s.findViewById(R.id.edtCarNumber)).setText("B54322");
		submit(s);
		// Index 1 is again the one-week alarm; the test looks it up by its old IDENTIFY, so the id
		// stays the same across the edit.
		alarms.fireAlarm(alarmsFor("com.beldadex.BAOXIANTIXING").get(1));
		ShadowLooper.idleMainLooper();
		shadowOf(manager).getNotification(shadowOf(due.get(1).operation).getSavedIntent().getIntExtra("IDENTIFY", 0))
				.contentIntent.send();
		assertEquals(texts[1].replace("B54321", "B54322"), shadowOf(app).getNextStartedActivity().getStringExtra("contentText"));
	}

	@Test
	public void aHigherVersionUpgradesADatabaseMadeWithoutCarinfo() {
		SQLiteDatabase old = new SqliteHelper(app).getWritableDatabase();
		// Dropping carinfo leaves a database that lacks the table.
		old.execSQL("drop table carinfo");
		old.close();
		// Opening at version 2 runs the upgrade, after which carinfo exists and is empty.
		SQLiteDatabase db = new SqliteHelper(app, SqliteHelper.db_name, null, 2).getWritableDatabase();
		assertTrue(db.isOpen());
		assertEquals(2, db.getVersion());
		assertEquals(0, db.rawQuery("select * from carinfo", null).getCount());
	}

	@Test
	public void pageSwitchSilencesThatCarsRemindersUntilSwitchedOnAndReceiverLoadsPreferences() throws Exception {
		MainActivity main = launchMain();
		RemindServiceActivity s = open();
		addCar(s, 0, "闽", "D2468", 0, 5);
		// Car 1 has maintenance due in 5 days (three days before and the day itself) and car 2 in
		// 1 day (only the day itself), giving three alarms.
		addCar(s, 1, "闽", "D1357", 0, 1);
		ShadowToast.reset();
		// By time: car 2's alarm on its day (tomorrow), then car 1's three days before and on its day.
		List<ScheduledAlarm> due = alarmsFor("com.beldadex.BAOYANGTIXING");
		// Turns off reminders for CARID 1, the first car added.
		exec(main, "NOTIFICATION_SWITCH", "cb-SW", "{\"CARID\":1,\"isTx\":false}");
		// Clearing the shared preferences shows that the receiver loads them again itself.
		MeYaComApplication.sharePreferences = null;
		// Car 1's three-day alarm fires while switched off: no notification and no toast.
		alarms.fireAlarm(due.get(1));
		ShadowLooper.idleMainLooper();
		assertNotNull(MeYaComApplication.sharePreferences);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Car 2's alarm is not affected by car 1's switch.
		alarms.fireAlarm(due.get(0));
		ShadowLooper.idleMainLooper();
		assertEquals("今天是您的车牌号为:[闽D1357]的车辆[保养]到期", ShadowToast.getTextOfLatestToast());

		exec(main, "NOTIFICATION_SWITCH", "cb-SW", "{\"CARID\":1,\"isTx\":true}");
		alarms.fireAlarm(due.get(2));
		ShadowLooper.idleMainLooper();
		// With car 1 switched back on, its alarm adds a second notification next to car 2's.
		assertEquals(2, shadowOf(manager).size());
		assertEquals("今天是您的车牌号为:[闽D2468]的车辆[保养]到期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootShowsTheSystemReceiversToast() {
		// The boot broadcast reaches the app's receiver, which only shows a toast.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals("重新启动了", ShadowToast.getTextOfLatestToast());
	}
}
