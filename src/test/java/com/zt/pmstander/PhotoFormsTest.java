/*
 * Opens two photo forms directly from the intent extras they read, then checks their validation
 * order, the upload request and what happens after saving. Each test presses save first with the
 * form empty, then fills it, takes a picture with cameraShoots and confirms the save.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The photo forms that nothing in the program starts, opened by the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFormsTest extends ScreenTestCase {

	/**
	 * The checklist photo form shows the check's title inside 【】 and saves against the check id
	 * passed as "id".
	 */
	@Test
	public void checklistPhotoOfACheck() throws Exception {
		answer("setPMProjectCheckPicture", "{\"success\":\"true\"}");
		Intent intent = intent(PMprojectCheckListProblemPictureAddActivity.class);
		intent.putExtra("id", "C1");
		intent.putExtra("title", "东湖花园检查");
		PMprojectCheckListProblemPictureAddActivity add = open(PMprojectCheckListProblemPictureAddActivity.class, intent);
		assertEquals("检查单照片添加【东湖花园检查】", add.getTitle());
		// Save is rejected by toast while no photo has been taken.
		add.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takephoto).performClick();
		cameraShoots(add);
		add.findViewById(R.id.save).performClick();
		confirm();
		String line = sent("setPMProjectCheckPicture");
		// The request must carry the parent id, a file name with the form's prefix, and a
		// non-empty imagesrc, which proves the picture data was attached.
		assertTrue(line, line.contains("\tparentId=C1\t") && line.contains("\tfileName=acmebuild_") && !line.contains("\timagesrc=\t"));
		waitForToast("保存成功,请刷新列表。");
		assertTrue(add.isFinishing());
	}

	@Test
	public void goodPracticeOfAProject() throws Exception {
		Intent intent = intent(PMprojectCheckGoodPracticeAdd.class);
		intent.putExtra("projectId", "P1");
		intent.putExtra("queryType", "0");
		PMprojectCheckGoodPracticeAdd add = open(PMprojectCheckGoodPracticeAdd.class, intent);
		// Validation runs in order: description first, then photo, so each save shows only the
		// first missing field.
		add.findViewById(R.id.save).performClick();
		assertEquals("问题描述必须填写", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.preDesc)).setText("样板引路");
		// Once a description is typed, the next rejection is for the missing photo.
		add.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takephoto).performClick();
		cameraShoots(add);
		add.findViewById(R.id.save).performClick();
		confirm();
		String line = sent("setGoodPractice");
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\ttype=0\t") && line.contains("\tdesc=样板引路\t"));
		// no answer: the stand-in has none, so the save fails
		waitForToast("保存失败，请检查网络是否正常, 稍后重试..");
		// After the failure message is closed the form must stay open, so the user can retry
		// without retyping.
		closeNoAnswerMessage();
		assertTrue(!add.isFinishing());
	}
}
