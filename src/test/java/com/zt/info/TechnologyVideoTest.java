/*
 * Follows a technology video from the catalogue to playback. The catalogue tree lists video types,
 * expanding a type fetches its videos by videoTypeId, and tapping a video starts the player with
 * that video's file name. The player's stream path is the test server's address plus
 * VideoTutorial/videosc plus the file name. Its play button moves the video view into the START
 * state.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.zt.R;
import com.zt.TechnologyVideoActivity;
import com.zt.TechnologyVideoPlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TechnologyVideoTest extends InfoTestCase {

	@Test
	public void tutorialVideoIsStreamedFromTheServer() throws Exception {
		answer("getTechnologyCatalogList", "[{\"videoTypeId\":\"t1\",\"videoTypeName\":\"钢筋工程\"}]");
		answer("getTechnologyCatalogSubListByTypeId", "[{\"id\":\"v1\",\"title\":\"钢筋绑扎\",\"fileName\":\"gj01.mp4\",\"videoTypeId\":\"t1\",\"videoTypeName\":\"钢筋工程\"}]");
		TechnologyVideoActivity catalog = open(TechnologyVideoActivity.class, "title", "技术视频");
		final ExpandableListView tree = (ExpandableListView) catalog.findViewById(R.id.expandableListViewTechnologyVideo);
		waitForRows(tree, "钢筋工程");
		// Tapping group 0 expands it and sends the sub-list request, so the test waits for the
		// expansion before checking that request.
		tap(tree, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tree.isGroupExpanded(0);
			}
		});
		assertTrue(sent("getTechnologyCatalogSubListByTypeId").contains("\tvideoTypeId=t1\t"));
		// Flat row 1 is the first video under the expanded type; it shows the title followed by
		// the file name.
		assertEquals("钢筋绑扎|gj01.mp4|", texts(row(tree, 1)));
		tap(tree, 1);
		Intent intent = shadowOf(catalog).getNextStartedActivity();
		assertEquals("gj01.mp4", intent.getStringExtra("fileName"));

		TechnologyVideoPlayerActivity player = open(TechnologyVideoPlayerActivity.class, intent);
		VideoView video = (VideoView) player.findViewById(R.id.videoViewTechnologyVideoView);
		assertEquals(server.getAddress() + "/VideoTutorial/videosc/gj01.mp4", shadowOf(video).getVideoPath());
		player.findViewById(R.id.imageButtonTechnologyVideoPlay).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
