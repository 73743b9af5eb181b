/*
 * Checks the messages tab and push notifications end to end. The first test builds 22 messages for
 * one login from a second login's 21 comments plus one invite-code use. It then follows them
 * through the unread dot, paging, read marks and the screen each message type opens. The second
 * test sends NbFirebaseMessagingService's token upload to LibraryRulesTest's recorder, points
 * diary.server back at server.baseUrl(), and then checks the notification posted and where tapping
 * it leads.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evlavan.easydatabase.EasySharedPreference;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.sub.Msg;
import com.fennerel.diary.service.NbFirebaseMessagingService;
import com.fennerel.diary.ui.adapter.item.MsgItem;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends TestSupport {

	@Test
	public void messagesTabPagesMarksReadAndOpensByType() throws Exception {
		String a = newEmail(), b = newEmail();
		NbApiUtils apiA = NbApiUtils.getInstance(login(a, "pw1234", NbInitBabyActivity.class));
		String diaryId = call(l -> apiA.postDiaryUpdate("0", "", "第一次翻身", "2024/05/01", 0, "", "", null, l)).getString("diary_id");
		String bbcode = call(apiA::getBbcodeGetbbcode).getString("bbcode");
		NbApiUtils apiB = NbApiUtils.getInstance(login(b, "pw1234", NbInitBabyActivity.class));
		// 21 comments plus the invite below make 22 messages for a: one page of 20 and two more.
		for (int i = 1; i <= 21; i++) {
			String note = "留言" + i;
			call(l -> apiB.postCommentSave(diaryId, note, "", l));
		}
		// The invite code is used last, so its message is the newest and stands first in the list.
		call(l -> apiB.postBbcodeCheckbbcode(bbcode, l));

		Activity init = login(a, "pw1234", NbInitBabyActivity.class);
		// Skipping the baby form leads to NbHomeDiaryActivity, whose tab dot shows once unread
		// messages are known.
		click(text(init, "略過，下次再新增"));
		NbHomeDiaryActivity home = next(init, NbHomeDiaryActivity.class);
		waitFor(() -> home.getMainTabView().dotImage.isShown());
		click((View) home.getMainTabView().messageButton.getParent());
		NbMessageActivity messages = next(home, NbMessageActivity.class);
		ListView list = views(messages, ListView.class).get(0);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 20);
		assertTrue(shows(messages, b.replaceAll("@.*", "") + " 輸入了你的邀請碼"));
		// A visible notifyImage marks an unread row.
		assertEquals(View.VISIBLE, ((MsgItem) list.getChildAt(0)).notifyImage.getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		NbInviteCheckActivity check = next(messages, NbInviteCheckActivity.class);
		waitFor(() -> shows(check, b.replaceAll("@.*", "")));
		// Idling the main looper lets the read mark reach the list before the row is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, ((MsgItem) list.getChildAt(0)).notifyImage.getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Row 1 holds the newest comment, so the list runs newest first.
		assertEquals("留言21", ((Msg) list.getItemAtPosition(1)).prompt);
		NbDiaryViewActivity diary = next(messages, NbDiaryViewActivity.class);
		waitFor(() -> shows(diary, "第一次翻身"));
		// Opening two of the 22 messages leaves 20 unread, which tmsg reports once the server has
		// both read marks.
		waitFor(() -> call(l -> apiA.getInfoStatus(l)).getString("tmsg").equals("20"));

		// Selecting the last loaded row makes the list fetch page two, bringing the count to 22
		// with the oldest comment at the end.
		list.setSelection(19);
		waitFor(() -> list.getCount() == 22);
		assertEquals("留言1", ((Msg) list.getItemAtPosition(21)).prompt);
	}

	@Test
	public void pushSavesTheTokenAndItsNotificationOpensTheMessagesOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NbFirebaseMessagingService service = Robolectric.buildService(NbFirebaseMessagingService.class).create().get();
		List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());
		// Starting the recorder points diary.server at it, so token-1 never goes to the real
		// server and only its local save is checked.
		HttpServer recorder = LibraryRulesTest.recorder(sent);
		service.onNewToken("token-1");
		assertEquals("token-1", NbModel.getFirebaseDeviceToken(app));
		// The login must reach the real server. After that the recorder takes over to catch the
		// upload of token-2.
		System.setProperty("diary.server", server.baseUrl());
		login(newEmail(), "pw1234", NbInitBabyActivity.class);
		System.setProperty("diary.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/v13");
		service.onNewToken("token-2");
		// other screens' requests, some with the old token, may reach the recorder too; only those with the new one count
		waitFor(() -> sent.stream().anyMatch(r -> r.get("body").contains("devicetoken=token-2")));
		recorder.stop(0);
		// Once the recorder is stopped, later calls go back to the real server.
		System.setProperty("diary.server", server.baseUrl());
		sent.removeIf(r -> !r.get("body").contains("devicetoken=token-2"));
		assertEquals(1, sent.size());
		assertEquals("POST /v13/member/me", sent.get(0).get("request"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message with no text gets the default content text.
		service.onMessageReceived(new RemoteMessage("server", null));
		assertEquals("你有新訊息", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
		service.onMessageReceived(new RemoteMessage("server", "小明在你的日記留言"));
		// The second message replaces the first rather than adding one: the count stays at 1, and
		// id 0 now holds the second text.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("diary_notification", notification.getChannelId());
		assertEquals("小明在你的日記留言", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NbSplashActivity.class.getName(), tap.getComponent().getClassName());
		// The tap's intent sends the splash on to NbMessageActivity. A later plain start goes to
		// NbInitBabyActivity instead, so the message flow is taken only once.
		next(start(NbSplashActivity.class, tap), NbMessageActivity.class);
		next(start(NbSplashActivity.class), NbInitBabyActivity.class);

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		// The broadcast is handled only once the main looper is idled, and only after that is the
		// stored flow checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(NbSplashActivity.ACTIVITY_FLOW_MESSAGE, new EasySharedPreference(app).getInt(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, 0));
	}
}
