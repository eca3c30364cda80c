package com.xj.KnifeSawTheTree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.weibo.net.Weibo;
import com.xj.Util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app under Robolectric against the server replacement of stubs/server, started once
 * per JVM with the README's command on a free port. The screen is tall enough for the whole ad list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public abstract class AppTestBase {
	private static long lastPhone;
	private static ServerSocket silent;

	protected Application app;
	/** The controller of the activity that next opened last. */
	protected ActivityController<? extends Activity> shown;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		JsonUtil.urlHead = server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		KnifeSawTheTreeActivity.mModels = new Vector<MessageModel>();
		KnifeSawTheTreeActivity.tili = 0;
		KnifeSawTheTreeActivity.score = 0;
		KnifeSawTheTreeActivity.phonenum = null;
		KnifeSawTheTreeActivity.firstcoming = false;
		KnifeSawTheTreeActivity.downloaders.clear();
		KnifeSawTheTreeActivity.progressBars.clear();
		KnifeSawTheTreeActivity.views.clear();
		MainActivity.first = 0;
		Imagepage.flag = 0;
		Imagepage.n = 5;
		Weibo.getInstance().setAccessToken(null);
	}

	/** The server's base address; the server is started on first use. */
	static synchronized String server() throws Exception {
		String base = System.getProperty("test.server");
		if (base != null) {
			return base;
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final Process process = new ProcessBuilder("java", "stubs/server/AdvertisingServer.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (i > 300 || !process.isAlive()) {
					throw new IllegalStateException("server did not start, see target/server.log");
				}
				Thread.sleep(100);
			}
		}
		base = "http://127.0.0.1:" + port + "/AdvertisingServer/";
		System.setProperty("test.server", base);
		return base;
	}

	/** The address of a server that takes connections and never answers. */
	static synchronized String silentServer() throws IOException {
		if (silent == null) {
			silent = new ServerSocket(0);
		}
		return "http://127.0.0.1:" + silent.getLocalPort() + "/AdvertisingServer/";
	}

	/** A GET or, with a body, a form POST to the server; the answer's text. */
	static String http(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(JsonUtil.urlHead + path).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A new 11-digit number registered on the server and saved as the app's own. */
	protected String registeredUser() throws IOException {
		String phone;
		synchronized (AppTestBase.class) {
			lastPhone = Math.max(lastPhone + 1, 13000000000L + System.currentTimeMillis() % 900000000L);
			phone = String.valueOf(lastPhone);
		}
		http("useraction!register.action?phonenumber=" + phone, null);
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("phonenum", phone).commit();
		KnifeSawTheTreeActivity.phonenum = phone;
		return phone;
	}

	/** The server's wallet of the app's user. */
	protected int serverWallet() throws IOException {
		String json = http("useraction!getScore.action?phonenumber=" + KnifeSawTheTreeActivity.phonenum, null);
		return Integer.parseInt(json.replaceAll(".*\"wallet\":(\\d+).*", "$1"));
	}

	/** Loads the ads as the launcher does and opens the list. */
	protected ListViewActivity openList() throws Exception {
		registeredUser();
		KnifeSawTheTreeActivity.loadUserData(app);
		return list();
	}

	/** Opens the list and lets it lay out its rows, as a frame on a device does. */
	protected static ListViewActivity list() {
		ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class).setup().get();
		watch(Duration.ofMillis(100));
		return list;
	}

	protected static int position(int id) {
		for (int i = 0; i < KnifeSawTheTreeActivity.mModels.size(); i++) {
			if (KnifeSawTheTreeActivity.mModels.get(i).id == id) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the ad's row and picks the menu's item. */
	protected static void tap(ListViewActivity list, int id, int item) {
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(position(id));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Downloads the ad from the list if it has a file, then plays it. */
	protected <T extends Activity> T play(ListViewActivity list, int id, Class<T> page) throws Exception {
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position(id));
		if ("未下载".equals(model.ifxiazai)) {
			tap(list, id, 0);
			waitFor(() -> "已下载".equals(model.ifxiazai));
		}
		tap(list, id, 0);
		return next(page);
	}

	/** Lets the main looper's clock run on. */
	protected static void watch(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Waits for the next activity that the app starts and opens it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		shown = controller;
		return controller.get();
	}
}
