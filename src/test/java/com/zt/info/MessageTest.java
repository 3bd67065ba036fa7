/*
 * Follows the message screen from received messages to sent ones. The first row opens a details
 * screen that repeats the row's title and sender line and loads the body by the row's id. The send
 * button then switches the list to sent messages, which show the receiver and the receive time.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zt.MessageActivity;
import com.zt.MessageDetailsActivity;
import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends InfoTestCase {

	@Test
	public void receivedAndSentMessagesOpenTheirContent() throws Exception {
		answer("getReceiveMessagebyLoginUser", "[{\"id\":\"m1\",\"title\":\"开会通知\",\"senderName\":\"王五\",\"sendTime\":\"2024-06-01\"}]");
		answer("getHasSendedMessageByLoginUser", "[{\"id\":\"m2\",\"title\":\"周报\",\"receiverName\":\"赵六\",\"receiveTime\":\"2024-06-02\"}]");
		answer("getMessageContentById", "{\"content\":\"明天九点开会\",\"totalAttach\":\"0\"}");
		MessageActivity messages = open(MessageActivity.class, "title", "信息收发");
		ListView listView = (ListView) messages.findViewById(R.id.message_listView);
		waitForRows(listView, "开会通知|发件人:王五    发送日期:2024-06-01|");

		tap(listView, 0);
		Intent intent = shadowOf(messages).getNextStartedActivity();
		MessageDetailsActivity details = open(MessageDetailsActivity.class, intent);
		waitForText(details.findViewById(R.id.message_detail_cotent), "明天九点开会");
		// texts joins the shown texts with "|", so the separator is removed before comparing a
		// single text view.
		assertEquals("开会通知", texts(details.findViewById(R.id.message_detail_title)).replace("|", ""));
		assertEquals("发件人:王五    发送日期:2024-06-01", texts(details.findViewById(R.id.message_detail_sub)).replace("|", ""));
		assertTrue(sent("getMessageContentById").contains("\tid=m1\t"));

		messages.findViewById(R.id.message_send_btn).performClick();
		waitForRows(listView, "周报|收件人:赵六    发送日期:2024-06-02|");
		// The switch must replace the received rows, not add to them.
		assertTrue(!rowTexts(listView).contains("开会通知"));
	}
}
