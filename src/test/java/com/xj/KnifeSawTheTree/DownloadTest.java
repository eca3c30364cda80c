/*
 * Robolectric tests of the ad download flow against the test server. List menus start, continue,
 * pause and delete downloads, and the tests compare the local file with the server's copy of
 * ad1.jpg, the row's state text and the keys saved in MY_list. Helpers read a row's state from the
 * shared views map and simulate a restart that leaves a part-written file and saved progress.
 * Other cases cover an unreachable server, a refresh while a menu is open, Wi-Fi going off and
 * removed storage.
 */
package com.xj.KnifeSawTheTree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xj.Util.JsonUtil;
import com.xj.Util.WifiStateReceiver;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {
	/**
	 * Expected bytes of ad 1, read from the stub server's data so that a download can be compared
	 * byte for byte.
	 */
	static final byte[] AD1 = read(new File("stubs/server/data/img/ad1.jpg"));

	static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String row(int id) {
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position(id));
		// Reads the row from the shared views map under urlHead plus the model's url, which is the
		// same view the dialogs write into.
		TextView state = (TextView) KnifeSawTheTreeActivity.views.get(JsonUtil.urlHead + model.url).findViewById(R.id.ifxiazai);
		return state.getText().toString();
	}

	static File local(String name) {
		return new File(Environment.getExternalStorageDirectory(), "KnifeSawTheTree/" + name);
	}

	SharedPreferences saved() {
		return app.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
	}

	@Test
	public void imageAdDownloadsWhole() throws Exception {
		ListViewActivity list = openList();
		assertEquals("未下载", row(1));
		// Menu item 0 of an ad that is not downloaded starts the download, and the row shows 下载中
		// at once, before any bytes arrive.
		tap(list, 1, 0);
		assertEquals("下载中", row(1));
		waitFor(() -> "已下载".equals(KnifeSawTheTreeActivity.mModels.get(position(1)).ifxiazai));
		assertArrayEquals(AD1, read(local("春日风景.jpg")));
		assertEquals("已下载", row(1));
		assertEquals("已下载", saved().getString("1_ifxiazai", null));
		// Once the download is done, the saved progress equals the full length.
		assertEquals(AD1.length, saved().getInt("1_xiazaijindu", 0));
	}

	@Test
	public void theStartDialogClosesWhenTheServerIsUnreachable() throws Exception {
		ListViewActivity list = openList();
		// Binding a socket and then closing it yields a port where nothing listens, so connections
		// are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			JsonUtil.urlHead = "http://127.0.0.1:" + closed.getLocalPort() + "/AdvertisingServer/";
		}
		tap(list, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The start dialog must close on its own once the size query fails.
		waitFor(() -> !dialog.isShowing());
	}

	/** The list after a restart, with the first had bytes of 春日风景 downloaded and paused. */
	ListViewActivity restartWithPausedDownload(int had) throws Exception {
		openList();
		// Writes the first had bytes and the matching saved keys, as a paused download would leave
		// them.
		local("").mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(local("春日风景.jpg"), "rw")) {
			file.write(Arrays.copyOf(AD1, had));
		}
		saved().edit().putString("1_ifxiazai", "暂停下载").putInt("1_xiazaijindu", had)
				.putInt("1_xiazaimax", AD1.length).commit();
		// Clearing the models and the downloader and bar maps, while keeping the file and the
		// preferences, mimics a process restart, so ItemAdapter must create the downloader itself.
		KnifeSawTheTreeActivity.mModels = new Vector<MessageModel>();
		KnifeSawTheTreeActivity.downloaders.clear();
		KnifeSawTheTreeActivity.progressBars.clear();
		JsonUtil.GetList(app);
		ListViewActivity list = list();
		assertEquals("暂停下载", row(1));
		return list;
	}

	@Test
	public void pausedDownloadContinuesAfterRestart() throws Exception {
		int had = 300;
		ListViewActivity list = restartWithPausedDownload(had);
		tap(list, 1, 0);
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position(1));
		ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(JsonUtil.urlHead + model.url);
		// Continuing shows the saved 300 bytes before any new ones arrive.
		assertEquals(had, bar.getProgress());
		waitFor(() -> "已下载".equals(model.ifxiazai));
		// The resumed file must match the whole image, which shows that bytes from 300 onward were
		// written at their own offsets.
		assertArrayEquals(AD1, read(local("春日风景.jpg")));
	}

	@Test
	public void deletingAPausedDownloadAfterRestartForgetsIt() throws Exception {
		ListViewActivity list = restartWithPausedDownload(300);
		// Item 1 deletes the paused download: the file and saved progress go and the row returns
		// to 未下载. A fresh download then fetches the whole file.
		tap(list, 1, 1);
		assertFalse(local("春日风景.jpg").exists());
		assertEquals("未下载", row(1));
		assertEquals(0, saved().getInt("1_xiazaijindu", 0));
		tap(list, 1, 0);
		waitFor(() -> "已下载".equals(KnifeSawTheTreeActivity.mModels.get(position(1)).ifxiazai));
		assertArrayEquals(AD1, read(local("春日风景.jpg")));
	}

	@Test
	public void aMenuOpenedBeforeARefreshWritesIntoTheShownRow() throws Exception {
		ListViewActivity list = openList();
		ListView rows = list.findViewById(R.id.list);
		// Opens the menu for ad 2 and refreshes the list before an item is picked.
		shadowOf(rows).performItemClick(position(2));
		AbstructCommonActivity.sendMessage(AbstructCommonActivity.REFRESH_LIST);
		watch(Duration.ofMillis(100));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The row actually on screen must show the new state and its bar, which shows that the
		// menu and the list share the one view per ad.
		View shown = rows.getChildAt(position(2) - rows.getFirstVisiblePosition());
		assertEquals("下载中", ((TextView) shown.findViewById(R.id.ifxiazai)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void deletingADownloadedAdRemovesItsFileAndRow() throws Exception {
		ListViewActivity list = openList();
		tap(list, 1, 0);
		waitFor(() -> "已下载".equals(KnifeSawTheTreeActivity.mModels.get(position(1)).ifxiazai));
		// Item 2 of a downloaded ad deletes it: the file is gone, the ad leaves the model list so
		// the adapter counts 5, and its id leaves idsString.
		tap(list, 1, 2);
		assertFalse(local("春日风景.jpg").exists());
		assertEquals(-1, position(1));
		assertEquals(5, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(Arrays.asList(saved().getString("idsString", "").split("_")).contains("1"));
	}

	@Test
	public void wifiGoingOffPausesRunningDownloads() throws Exception {
		ListViewActivity list = openList();
		Intent wifiOff = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
		// The receiver must be registered for Wi-Fi state changes; the test then calls it directly
		// with DISABLING.
		assertTrue(shadowOf(app).getReceiversForIntent(wifiOff).get(0) instanceof WifiStateReceiver);
		tap(list, 2, 0);
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position(2));
		ServerDownloader downloader = KnifeSawTheTreeActivity.downloaders.get(JsonUtil.urlHead + model.url);
		new WifiStateReceiver().onReceive(app, wifiOff);
		// The running download pauses, and both the model and the row show 暂停下载.
		assertFalse(downloader.isdownloading());
		assertEquals("暂停下载", model.ifxiazai);
		assertEquals("暂停下载", row(2));
	}

	@Test
	public void unmountedCardFetchesNothing() throws Exception {
		ListViewActivity list = openList();
		// With storage removed the tap only shows a toast, no downloader is created and the row
		// stays 未下载.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(list, 1, 0);
		assertEquals("SD卡不可用，请检查...", ShadowToast.getTextOfLatestToast());
		assertTrue(KnifeSawTheTreeActivity.downloaders.isEmpty());
		assertEquals("未下载", row(1));
	}
}
