/*
 * Follows a live broadcast. The show list from getShowPage shows isEnd 1 as live and 2 as ended.
 * The room opened from a show first asks getContentInfo for lines after lastId 0. After a minute
 * of main-looper clock, it asks again from the id of the last line shown.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zt.chatroom.ChatRoomActivity;
import com.zt.chatroom.ChatRoomListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends InfoTestCase {

	@Test
	public void liveBroadcastIsFollowedEveryMinute() throws Exception {
		answer("getShowPage", "[{\"showName\":\"年度大会直播\",\"isEnd\":\"1\",\"reportDate\":\"2024-06-01\",\"id\":\"s1\"},"
				+ "{\"showName\":\"开工仪式\",\"isEnd\":\"2\",\"reportDate\":\"2024-05-01\",\"id\":\"s2\"}]");
		answer("getContentInfo", "[{\"id\":\"7\",\"content\":\"大会开始\"},{\"id\":\"8\",\"content\":\"董事长致辞\"}]");
		ChatRoomListActivity shows = open(ChatRoomListActivity.class, "title", "信息直播");
		waitForRows(shows.getListView(), "开工仪式");
		// isEnd "1" is shown as 直播中 and "2" as 直播结束.
		assertEquals("年度大会直播|时间：2024-06-01     状态：直播中|\n开工仪式|时间：2024-05-01     状态：直播结束|\n", rowTexts(shows.getListView()));

		tap(shows.getListView(), 0);
		Intent intent = shadowOf(shows).getNextStartedActivity();
		assertEquals("s1", intent.getStringExtra("parentId"));
		// The room gets the show's id as parentId and its isEnd, so it knows whether the show is
		// still live.
		assertEquals("1", intent.getStringExtra("isEnd"));
		ChatRoomActivity room = open(ChatRoomActivity.class, intent);
		assertEquals("年度大会直播", String.valueOf(room.getTitle()));
		waitForRows(room.getListView(), "董事长致辞");
		assertEquals("大会开始|\n董事长致辞|\n", rowTexts(room.getListView()));
		assertTrue(sent("getContentInfo").contains("\tlastId=0") && sent("getContentInfo").contains("\tparentId=s1"));

		// a minute later it asks for what came after the last line shown
		answer("getContentInfo", "[{\"id\":\"9\",\"content\":\"颁奖\"}]");
		// Moving the main looper's clock on by sixty seconds fires the room's periodic refresh;
		// the answer was replaced just before, so the new line is 颁奖.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitForRows(room.getListView(), "颁奖");
		// lastId=8 is the id of the last line of the first answer.
		assertTrue(sent("getContentInfo").contains("\tlastId=8"));
	}
}
