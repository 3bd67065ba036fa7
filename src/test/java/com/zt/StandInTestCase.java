package com.zt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.stub.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a test against the server stand-in, started on loopback with a data folder the test
 * writes; the app is logged in to it as user u1 with session S1.
 */
public abstract class StandInTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File data;
	protected StandInServer server;

	@Before
	public void startStandIn() throws IOException {
		data = folder.newFolder("data");
		server = StandInServer.start(0, data);
		LoginData.setServerName(server.getAddress());
		LoginData.setBaseUrl(server.getAddress());
		LoginData.setUserId("u1");
		LoginData.setPassword("p1");
		LoginData.setUserName("测试用户");
		LoginData.setLoginSessionId("S1");
		LoginData.setDisplayWidth(480);
		LoginData.setDisplayHeight(800);
		App.getInstance().setBaseUrl(server.getAddress());
	}

	@After
	public void stopStandIn() throws InterruptedException {
		server.stop();
		// CommonFunction shows its messages from threads of its own, each looping for its
		// dialog: they end with the test, so that none outlives the app it shows in.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			Thread thread = looper.getThread();
			if (looper != Looper.getMainLooper() && thread.isAlive()
					&& Arrays.toString(thread.getStackTrace()).contains(CommonFunction.class.getName())) {
				looper.quit();
				thread.join(1000);
			}
		}
	}

	/** What the stand-in answers to method=NAME. */
	protected void answer(String method, String json) throws IOException {
		put(method + ".json", json);
	}

	/** A file the stand-in serves at /PATH. */
	protected void put(String path, String content) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The requests the app sent, one line each: path, method, fields, tab-separated. */
	protected String requests() throws IOException {
		File log = new File(data, "requests.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Lets the main looper run, and its clock go on (Volley's image loader delivers late), until
	 * the condition holds, for at most ten seconds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}
}
