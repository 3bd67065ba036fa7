/*
 * Covers the two lists reached from an area check row's menu: recommended practices and rewards.
 * fromRowMenu opens each list for check c1, whose id goes out as parentId in the fetch and in the
 * save. Each list is filled from a canned reply. Its menu_new item then starts an add form, where
 * a gallery picture is taken as the photo. The form's save sends the fields plus the picture as
 * the imagesrc parameter, and then the form finishes.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zt.R;
import com.zt.base.PhotoCheckActivity;
import com.zt.pm2.projectcheck.AddGoodMethodActivity;
import com.zt.pm2.projectcheck.AddRewardActivity;
import com.zt.pm2.projectcheck.GoodMethodListActivity;
import com.zt.pm2.projectcheck.RewardListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended practices and rewards of an area check, with photos. */
@RunWith(RobolectricTestRunner.class)
public class CheckPracticeTest extends Pm2CheckTestCase {

	@Test
	public void practiceIsRecordedWithAPhoto() throws Exception {
		answer("getRecommendPractice", "[{\"evalContent\":\"样板先行\",\"practiceImgName\":\"g1.jpg\"}]");
		answer("setRecommendPracticeNormal", "{}");
		GoodMethodListActivity list = fromRowMenu(R.id.good, GoodMethodListActivity.class);
		waitForRows(list.getListView(), 1);
		assertTrue(sent("getRecommendPractice").contains("parentId=c1"));
		ListView rows = list.getListView();
		// A practice row reads as its number and content, 1、样板先行, after an empty leading text.
		assertEquals("|1、样板先行|", row(rows, 0));
		// The row view is built straight from the adapter so that its image field can be clicked.
		// The photo path is the ProjectCheck attachment folder plus the row's practiceImgName.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.practiceImgName).performClick();
		Intent photo = shadowOf(list).getNextStartedActivity();
		assertEquals(PhotoCheckActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("/attachment/ProjectCheck/g1.jpg", photo.getStringExtra("photoPath"));

		clickMenu(list, R.id.menu_new);
		// The form is taken only after waitForStart has seen it started.
		waitForStart(list);
		final AddGoodMethodActivity add = next(list, AddGoodMethodActivity.class);
		add.findViewById(R.id.takePhoto).performClick();
		pickFromGallery(add, picture());
		((EditText) add.findViewById(R.id.evalContent)).setText("工具化防护");
		add.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		String line = sent("setRecommendPracticeNormal");
		assertTrue(line, line.contains("parentId=c1") && line.contains("evalContent=工具化防护")
				&& line.matches(".*\timagesrc=[A-Za-z0-9+/=\\\\n]{20,}.*"));
	}

	@Test
	public void rewardIsRecordedWithAPhoto() throws Exception {
		answer("getAwardInfo", "[{\"evalContent\":\"文明施工\",\"checkType\":\"安全\",\"checkContent\":\"临边\","
				+ "\"awardAmount\":\"500\",\"awardImgName\":\"w1.jpg\"}]");
		answer("getCheckType", "[{\"安全\":[\"临边\",\"洞口\"]}]");
		answer("setAwardInfoNormal", "{}");
		RewardListActivity list = fromRowMenu(R.id.reward, RewardListActivity.class);
		waitForRows(list.getListView(), 1);
		// A reward row puts the matter on its first line, and the type, content and amount in 元 on
		// its second.
		assertEquals("|1.奖励事项:文明施工\n检查类别:安全   检查内容:临边   奖励金额:500元|", row(list.getListView(), 0));

		clickMenu(list, R.id.menu_new);
		waitForStart(list);
		final AddRewardActivity add = next(list, AddRewardActivity.class);
		add.findViewById(R.id.takePhoto).performClick();
		pickFromGallery(add, picture());
		// The content dialog lists the items of the chosen type, so the type is picked first. Item
		// 0 of each gives 安全, then 临边.
		shadowOf(tapForDialog(add.findViewById(R.id.checkType))).clickOnItem(0);
		shadowOf(tapForDialog(add.findViewById(R.id.checkContent))).clickOnItem(0);
		((EditText) add.findViewById(R.id.evalContent)).setText("安全标化");
		((EditText) add.findViewById(R.id.awardAmount)).setText("800");
		tapSave(add);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		String line = sent("setAwardInfoNormal");
		assertTrue(line, line.contains("parentId=c1") && line.contains("evalContent=安全标化") && line.contains("awardAmount=800")
				&& line.contains("checkType=安全") && line.contains("checkContent=临边")
				&& line.matches(".*\timagesrc=[A-Za-z0-9+/=\\\\n]{20,}.*"));
	}
}
