/*
 * Tests the privacy cleaner: a scan that lists launcher apps with a tip plus SMS and call-log
 * rows, and the screens that group, show and delete messages and calls. setUp registers the
 * DeviceProviders test providers for the sms, call_log and contacts authorities and seeds one
 * contact, four messages in two threads and three calls, and every count asserted below derives
 * from those rows. Screens are built one at a time and linked by hand: back and receiveResult
 * return results, and every intent first passes through a Parcel as it would between processes.
 * Background loads are awaited by polling with waitFor. Two tests rebuild screens from saved state
 * to check that select-all ticks and pending results survive recreation.
 */
package com.elvatix.glaryutilities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.content.PrivacyContent;
import com.elvatix.stubs.DeviceProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	/**
	 * The SMS provider's base URI; rows counts what is left under it after each delete.
	 */
	private static final Uri SMS = Uri.parse("content://sms/");
	/** 2024-05-06 15:30:00 here: a 12-hour clock shows it as 03:30. */
	private static final long AFTERNOON = new Calendar.Builder().setDate(2024, 4, 6).setTimeOfDay(15, 30, 0).build().getTimeInMillis();

	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// The providers must be registered before the seed inserts below, each under the authority
		// its URIs use.
		Robolectric.setupContentProvider(DeviceProviders.Sms.class, "sms");
		Robolectric.setupContentProvider(DeviceProviders.CallLog.class, "call_log");
		Robolectric.setupContentProvider(DeviceProviders.Contacts.class, "com.android.contacts");
		// One contact with the number +100, so the +100 thread shows a name while +200 keeps its
		// number.
		ContentValues ann = new ContentValues();
		ann.put(Phone.DISPLAY_NAME, "Ann");
		ann.put(Phone.NUMBER, "+100");
		ann.put(Phone.CONTACT_ID, 1);
		resolver.insert(Phone.CONTENT_URI, ann);
		// Three launcher apps are added, and the scan lists only the first two, so an app with no
		// tip for it is left out.
		addApp("com.android.chrome", "Chrome");
		addApp("com.whatsapp", "WhatsApp");
		addApp("org.example.notes", "Notes");
		// Thread 1 holds three messages with +100 of types 1, 2, 1, where type 2 is a sent message
		// shown as From: Me, and thread 2 holds one with +200: 2 conversations, 4 messages.
		sms(1, "+100", "hello", AFTERNOON, 1);
		sms(1, "+100", "reply", AFTERNOON + 1000, 2);
		sms(1, "+100", "again", AFTERNOON + 2000, 1);
		sms(2, "+200", "promo", AFTERNOON + 3000, 1);
		// Two calls from +100 and one from +300 with no cached name give 2 numbers, 3 calls; the
		// +100 group's last call is the AFTERNOON one, its largest date.
		call("+100", "Ann", 1, AFTERNOON);
		call("+100", "Ann", 2, 1000);
		call("+300", null, 3, 2000);
	}

	private void addApp(String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		// Registered only for the MAIN/LAUNCHER query; nonLocalizedLabel supplies the name the
		// rows show.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	private void sms(int thread, String address, String body, long date, int type) {
		ContentValues values = new ContentValues();
		values.put("thread_id", thread);
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", type);
		resolver.insert(SMS, values);
	}

	private void call(String number, String name, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		resolver.insert(CallLog.Calls.CONTENT_URI, values);
	}

	private int rows(Uri uri) {
		// Counts every row left at the URI; try-with-resources closes the cursor.
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
		// on each pass so callbacks posted by background loads run; the final assert fails the
		// test if the condition never became true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The intent as the device hands it over: through a Parcel. */
	private static Intent parcelled(Intent intent) {
		// The position is reset to 0 before reading back, and the round trip sends extras through
		// the same serialisation as a real hand-over, so a screen that relies on a live object in
		// its intent fails here.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Builds the screen that the activity started for a result, and waits for its list. */
	private static <T extends Activity> T open(Activity from, Class<T> screen, int listId) throws InterruptedException {
		// peek leaves the record queued, so back can still pop it later to get the request code;
		// tests pop it themselves when a second start must come next.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, parcelled(intent)).setup().get();
		// A listId of 0 means there is no list to wait for, as on the details screens.
		if (listId != 0) {
			ListView list = opened.findViewById(listId);
			waitFor(() -> list.getAdapter() != null);
		}
		return opened;
	}

	/** Builds the screen again from its saved state, as after a turn of the phone, up to just before onResume. */
	private static <T extends Activity> ActivityController<T> rebuilt(ActivityController<T> old, Class<T> screen, Intent intent) {
		Bundle saved = new Bundle();
		// The old instance goes through pause, save, stop and destroy in that order; the new one
		// stops after restoreInstanceState so the caller can deliver a result before postCreate
		// and resume.
		old.pause().saveInstanceState(saved).stop().destroy();
		return Robolectric.buildActivity(screen, parcelled(intent)).create(saved).start().restoreInstanceState(saved);
	}

	/** Hands the finished child's result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// Pops the start record so that receiveResult is matched to the original request; the
		// child must already be finishing, and its result intent is parcelled when it has one.
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent() == null ? null : parcelled(shadowOf(child).getResultIntent()));
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the privacy screen from the main screen's menu and waits for the scan's end. */
	private PrivacyActivity privacyScreen() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult license = shadowOf(main).getNextStartedActivityForResult();
		// The first start opens the licence screen, and accepting it lets the main screen's menu
		// work.
		Robolectric.buildActivity(LicenseActivity.class, license.intent).setup().get().findViewById(R.id.bt_accept).performClick();
		shadowOf(main).receiveResult(license.intent, Activity.RESULT_OK, null);
		main.findViewById(R.id.slide_privacy_clean).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(main).clearNextStartedActivities();
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
		Button button = privacy.findViewById(R.id.delete_btn);
		// The button reads rescan only once the scan has ended, which is how the end is detected.
		waitFor(() -> button.getText().toString().equals(app.getString(R.string.btn_rescan)));
		return privacy;
	}

	private static String rowText(ListView list, int position) {
		View row = row(list, position);
		return text(row, R.id.tv_app_name) + ": " + text(row, R.id.tv_data_info);
	}

	@Test
	public void scanListsAppsWithTipsAndTheSmsAndCallLogRows() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		ListView list = privacy.findViewById(R.id.privacy_data_list_lv);
		// The two app rows come first, then SMS and call log, with counts from the seed.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Chrome: Browsing history", rowText(list, 0));
		assertEquals("WhatsApp: Chat history", rowText(list, 1));
		assertEquals("SMS: 2 conversations, 4 messages", rowText(list, 2));
		assertEquals("Call Log: 2 numbers, 3 calls", rowText(list, 3));
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.image_icon)).getDrawable());

		Button button = privacy.findViewById(R.id.delete_btn);
		button.performClick();
		shadowOf(getMainLooper()).idle();
		// The click may start a new scan whose button reads stop, and if so a second click stops
		// it; a stopped scan can list fewer rows, hence the upper bound.
		if (button.getText().toString().equals(app.getString(R.string.btn_stop))) {
			button.performClick();
		}
		waitFor(() -> button.getText().toString().equals(app.getString(R.string.btn_rescan)));
		assertTrue(list.getAdapter().getCount() <= 4);

		// A stop asked for before the scan leaves the list empty, SMS and call log included.
		PrivacyContent stopped = new PrivacyContent(privacy, null, null);
		stopped.setStop(true);
		stopped.initPrivacyContent();
		assertEquals(0, stopped.getSize());
	}

	@Test
	public void appTapShowsHintOnceCheckedThenOpensDetailsDirectly() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		ListView list = privacy.findViewById(R.id.privacy_data_list_lv);
		// A null view is passed, so the row is picked by position alone.
		list.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNull(shadowOf(privacy).getNextStartedActivity());
		// Ticking the box stores privacyCheck in the app's shared preferences at once, before the
		// dialog closes.
		popup.getContentView().findViewById(R.id.firewall_checkdialog_checkbox1).performClick();
		assertTrue(app.getSharedPreferences("GlaryUtilities", Context.MODE_PRIVATE).getBoolean("privacyCheck", false));
		popup.getContentView().findViewById(R.id.button1).performClick();
		assertFalse(popup.isShowing());
		Intent details = shadowOf(privacy).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.android.chrome", details.getDataString());

		list.performItemClick(null, 1, 1);
		// The latest popup is still the first one, so no second hint appears and the next app's
		// details open directly.
		assertEquals(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("package:com.whatsapp", shadowOf(privacy).getNextStartedActivity().getDataString());
	}

	@Test
	public void smsConversationsMessagesAndDetailsClean() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		ListView privacyList = privacy.findViewById(R.id.privacy_data_list_lv);
		privacyList.performItemClick(null, 2, 2);
		SMSActivity conversations = open(privacy, SMSActivity.class, R.id.sms_data_list_lv);
		ListView list = conversations.findViewById(R.id.sms_data_list_lv);
		// The header is looked up from the window's decor view.
		assertEquals("2 conversations, 4 messages", text(conversations.getWindow().getDecorView(), R.id.header_name_tv));
		// The +200 conversation comes first; the +100 thread shows the contact name, and each row
		// carries its message count.
		assertEquals("+200 (1)", text(row(list, 0), R.id.sms_tv_name));
		assertEquals("Ann (3)", text(row(list, 1), R.id.sms_tv_name));

		list.performItemClick(null, 1, 1);
		SMSCategoryActivity messages = open(conversations, SMSCategoryActivity.class, R.id.sms_data_list_lv);
		ListView messageList = messages.findViewById(R.id.sms_data_list_lv);
		assertEquals(3, messageList.getAdapter().getCount());
		// Messages come newest first: again, at +2000, before reply and hello.
		assertEquals("again", text(row(messageList, 0), R.id.sms_tv_content));
		// Deleting the ticked message removes one provider row, 4 to 3, and one list row, 3 to 2.
		row(messageList, 0).findViewById(R.id.sms_check_item).performClick();
		messages.findViewById(R.id.delete_btn).performClick();
		assertEquals(3, rows(SMS));
		assertEquals(2, messageList.getAdapter().getCount());

		messageList.performItemClick(null, 0, 0);
		// The list now reads reply, then hello; reply is the sent one, shown as From: Me, To: Ann.
		String content = text(open(messages, SMSDetailsActivity.class, 0).getWindow().getDecorView(), R.id.details_tv_content);
		assertTrue(content, content.contains("From: Me") && content.contains("To: Ann") && content.contains("reply"));
		// Pops the first details start so the next open finds the second.
		shadowOf(messages).getNextStartedActivityForResult();
		messageList.performItemClick(null, 1, 1);
		SMSDetailsActivity details = open(messages, SMSDetailsActivity.class, 0);
		content = text(details.getWindow().getDecorView(), R.id.details_tv_content);
		// The date is on a 24-hour clock: 15:30, not 03:30.
		assertTrue(content, content.contains("From: Ann") && content.contains("Number: +100") && content.contains("hello")
				&& content.contains("Date: 2024-05-06 15:30:00"));
		// After the clean and the hand-back, two provider rows remain.
		details.findViewById(R.id.details_btn_clean).performClick();
		back(messages, details);
		assertEquals(2, rows(SMS));
		// Tapping the title finishes the messages screen with a result that brings the
		// conversation row down to one message.
		messages.findViewById(R.id.sms_title_tv).performClick();
		back(conversations, messages);
		assertEquals("Ann (1)", text(row(list, 1), R.id.sms_tv_name));

		// Reopened, the conversation shows only the message that is left.
		list.performItemClick(null, 1, 1);
		assertEquals(1, open(conversations, SMSCategoryActivity.class, R.id.sms_data_list_lv).<ListView>findViewById(R.id.sms_data_list_lv).getAdapter().getCount());
		// Drops the reopened screen's start record; the test goes on with the conversation list.
		shadowOf(conversations).getNextStartedActivityForResult();

		// Deleting a ticked conversation removes all its messages, here +200's single row, leaving
		// 1.
		row(list, 0).findViewById(R.id.sms_check_item).performClick();
		conversations.findViewById(R.id.delete_btn).performClick();
		assertEquals(1, rows(SMS));
		conversations.findViewById(R.id.sms_title_tv).performClick();
		back(privacy, conversations);
		// The privacy row is recounted from the returned result.
		assertEquals("SMS: 1 conversations, 1 messages", rowText(privacyList, 2));
	}

	@Test
	public void callLogGroupsDetailsAndClean() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		ListView privacyList = privacy.findViewById(R.id.privacy_data_list_lv);
		privacyList.performItemClick(null, 3, 3);
		CallLogActivity calls = open(privacy, CallLogActivity.class, R.id.call_log_data_list_lv);
		ListView list = calls.findViewById(R.id.call_log_data_list_lv);
		assertEquals("2 numbers, 3 calls", text(calls.getWindow().getDecorView(), R.id.header_name_tv));
		// A group is named by the cached name or the number and shows its call count; its
		// last-call line shows the newest date among its calls.
		assertEquals("Ann (2)", text(row(list, 0), R.id.calllog_tv_name));
		assertEquals("Last call: 2024-05-06 15:30:00", text(row(list, 0), R.id.calllog_tv_lsatdate));
		assertEquals("+300 (1)", text(row(list, 1), R.id.calllog_tv_name));

		list.performItemClick(null, 0, 0);
		CallLogDetailsActivity details = open(calls, CallLogDetailsActivity.class, 0);
		assertEquals("Name: Ann\nNumber: +100\nDate: 2024-05-06 15:30:00",
				text(details.getWindow().getDecorView(), R.id.details_tv_content));
		// Cleaning from the details removes every call of that number, 3 to 1, and the header is
		// recounted.
		details.findViewById(R.id.details_btn_clean).performClick();
		back(calls, details);
		assertEquals(1, rows(CallLog.Calls.CONTENT_URI));
		assertEquals("1 numbers, 1 calls", text(calls.getWindow().getDecorView(), R.id.header_name_tv));

		row(list, 0).findViewById(R.id.calllog_chk_state).performClick();
		calls.findViewById(R.id.delete_btn).performClick();
		assertEquals(0, rows(CallLog.Calls.CONTENT_URI));
		// With the list empty, the finish panel shows, and the next click on the delete button
		// closes the screen with its result.
		assertEquals(View.VISIBLE, calls.findViewById(R.id.finish_linearlayout).getVisibility());
		calls.findViewById(R.id.delete_btn).performClick();
		back(privacy, calls);
		assertEquals("Call Log: 0 numbers, 0 calls", rowText(privacyList, 3));
	}

	@Test
	public void callLogScreenRebuiltWithSelectAllTickedTakesTheDetailsResult() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		privacy.<ListView>findViewById(R.id.privacy_data_list_lv).performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult started = shadowOf(privacy).getNextStartedActivityForResult();
		Intent intent = started.intent;
		ActivityController<CallLogActivity> calls = Robolectric.buildActivity(CallLogActivity.class, parcelled(intent)).setup();
		ListView list = calls.get().findViewById(R.id.call_log_data_list_lv);
		waitFor(() -> list.getAdapter() != null);
		// Select-all is ticked before the details open, so the rebuilt screen has to restore the
		// tick from saved state.
		calls.get().findViewById(R.id.sellectall_ckb).performClick();
		list.performItemClick(null, 0, 0);
		CallLogDetailsActivity details = open(calls.get(), CallLogDetailsActivity.class, 0);
		details.findViewById(R.id.details_btn_clean).performClick();
		// The request code under which the details were started, needed to deliver their result to
		// the rebuilt instance.
		int request = shadowOf(calls.get()).getNextStartedActivityForResult().requestCode;

		// The select-all tick and the details' result reach the new screen before its load.
		calls = rebuilt(calls, CallLogActivity.class, intent);
		// The result arrives after restoreInstanceState but before postCreate and resume, while
		// the list is not loaded yet; the provider already shows the clean.
		shadowOf(calls.get()).callOnActivityResult(request, Activity.RESULT_OK, parcelled(shadowOf(details).getResultIntent()));
		assertEquals(1, rows(CallLog.Calls.CONTENT_URI));
		ListView again = calls.postCreate(null).resume().get().findViewById(R.id.call_log_data_list_lv);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(1, again.getAdapter().getCount());
		// The restored tick applies to rows loaded after the rebuild.
		assertTrue(((CheckBox) row(again, 0).findViewById(R.id.calllog_chk_state)).isChecked());
		calls.get().findViewById(R.id.delete_btn).performClick();
		assertEquals(0, rows(CallLog.Calls.CONTENT_URI));

		// The privacy screen, rebuilt too, rescans on resume.
		calls.get().findViewById(R.id.delete_btn).performClick();
		// Only created and started, so the result is handed in before resume, which then runs a
		// new scan.
		ActivityController<PrivacyActivity> rebuilt = Robolectric.buildActivity(PrivacyActivity.class, privacy.getIntent()).create().start();
		shadowOf(rebuilt.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, parcelled(shadowOf(calls.get()).getResultIntent()));
		ListView privacyList = rebuilt.resume().get().findViewById(R.id.privacy_data_list_lv);
		// The rescan fills the adapter in the background, so the wait is for all four rows.
		waitFor(() -> privacyList.getAdapter() != null && privacyList.getAdapter().getCount() == 4);
		assertEquals("Call Log: 0 numbers, 0 calls", rowText(privacyList, 3));
	}

	@Test
	public void smsScreensRebuiltWithSelectAllTickedTakeTheirResultsAndAnEmptyListEnds() throws Exception {
		PrivacyActivity privacy = privacyScreen();
		ListView privacyList = privacy.findViewById(R.id.privacy_data_list_lv);
		privacyList.performItemClick(null, 2, 2);
		Intent smsIntent = shadowOf(privacy).getNextStartedActivityForResult().intent;
		ActivityController<SMSActivity> conversations = Robolectric.buildActivity(SMSActivity.class, parcelled(smsIntent)).setup();
		ListView list = conversations.get().findViewById(R.id.sms_data_list_lv);
		waitFor(() -> list.getAdapter() != null);
		conversations.get().findViewById(R.id.sellectall_ckb).performClick();
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(conversations.get()).getNextStartedActivityForResult();
		ActivityController<SMSCategoryActivity> messages = Robolectric.buildActivity(SMSCategoryActivity.class, parcelled(started.intent)).setup();
		ListView messageList = messages.get().findViewById(R.id.sms_data_list_lv);
		waitFor(() -> messageList.getAdapter() != null);
		// Select-all is ticked at both levels before the rebuilds below.
		messages.get().findViewById(R.id.sellectall_ckb).performClick();
		messageList.performItemClick(null, 0, 0);
		SMSDetailsActivity details = open(messages.get(), SMSDetailsActivity.class, 0);
		details.findViewById(R.id.details_btn_clean).performClick();
		int request = shadowOf(messages.get()).getNextStartedActivityForResult().requestCode;

		messages = rebuilt(messages, SMSCategoryActivity.class, started.intent);
		// One of the thread's three messages went with the details clean, leaving three rows in
		// all.
		shadowOf(messages.get()).callOnActivityResult(request, Activity.RESULT_OK, parcelled(shadowOf(details).getResultIntent()));
		assertEquals(3, rows(SMS));
		ListView messagesAgain = messages.postCreate(null).resume().get().findViewById(R.id.sms_data_list_lv);
		waitFor(() -> messagesAgain.getAdapter() != null);
		assertTrue(((CheckBox) row(messagesAgain, 1).findViewById(R.id.sms_check_item)).isChecked());
		messages.get().findViewById(R.id.delete_btn).performClick();
		// Deleting the rest of the thread leaves only +200's message.
		assertEquals(1, rows(SMS));
		// The thread is now empty, so the second click finishes the screen with its result.
		messages.get().findViewById(R.id.delete_btn).performClick();

		conversations = rebuilt(conversations, SMSActivity.class, smsIntent);
		shadowOf(conversations.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, parcelled(shadowOf(messages.get()).getResultIntent()));
		ListView again = conversations.postCreate(null).resume().get().findViewById(R.id.sms_data_list_lv);
		waitFor(() -> again.getAdapter() != null);
		// The emptied thread is gone from the rebuilt list.
		assertEquals("+200 (1)", text(row(again, 0), R.id.sms_tv_name));
		conversations.get().findViewById(R.id.delete_btn).performClick();
		assertEquals(0, rows(SMS));
		conversations.get().findViewById(R.id.delete_btn).performClick();
		// The result goes to the original privacy instance, which updates its SMS row.
		shadowOf(privacy).receiveResult(smsIntent, Activity.RESULT_OK, parcelled(shadowOf(conversations.get()).getResultIntent()));
		assertEquals("SMS: 0 conversations, 0 messages", rowText(privacyList, 2));

		// With no messages left, the list ends at once: finish panel, and the button goes back.
		privacyList.performItemClick(null, 2, 2);
		// With no messages, the screen may end before it sets an adapter, so the test waits for
		// the finish panel instead of the list.
		SMSActivity empty = open(privacy, SMSActivity.class, 0);
		waitFor(() -> empty.findViewById(R.id.finish_linearlayout).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.btn_back), empty.<Button>findViewById(R.id.delete_btn).getText().toString());
	}
}
