/*
 * Drives MainActivity in Robolectric with touches, clicks, menu items and key events, then checks
 * its text views, dialogs and started activities against KnifeSawTheTreeActivity's static tili,
 * score and firstcoming fields and against server answers. Tests set those static fields before
 * calling main(), because each call builds and sets up a fresh activity. Checks that depend on
 * time poll with waitFor rather than asserting at once.
 */
package com.xj.KnifeSawTheTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xj.Util.JsonUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

	private MainActivity main() {
		// setup() takes a new activity through create, start and resume, so each call yields a
		// separate instance; a test that touches the screen must keep the one it got.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void touch(MainActivity main) {
		// Sends only an ACTION_DOWN at (10,10), with no matching ACTION_UP.
		main.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** Touches the screen and waits until the server has moved the wallet into the score. */
	private void touchUntilCut(MainActivity main) throws InterruptedException {
		touch(main);
		waitFor(() -> {
			try {
				// A failed wallet read counts as not done yet, so polling goes on instead of
				// ending the test with the exception.
				return serverWallet() == 0;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static String text(MainActivity main, int id) {
		// The view under id must be a TextView, or the cast throws.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void touchSpendsTiliIntoScore() throws Exception {
		registeredUser();
		// With 300 tili and a score of 0, sawing everything should end with tili 0 and the tree at
		// 300/5000.
		KnifeSawTheTreeActivity.tili = 300;
		MainActivity main = main();
		touchUntilCut(main);
		watch(Duration.ofSeconds(80));
		waitFor(() -> KnifeSawTheTreeActivity.score == 300);
		assertEquals(0, KnifeSawTheTreeActivity.tili);
		assertEquals("0", text(main, R.id.tiliView));
		// The tree's life reads as score over 5000.
		assertEquals("300/5000", text(main, R.id.lifeoftreeView));
		assertTrue(http("useraction!getScore.action?phonenumber=" + KnifeSawTheTreeActivity.phonenum, null)
				.contains("\"score\":300"));
	}

	@Test
	public void aSilentServerDoesNotHoldUpTheSaw() throws Exception {
		String phone = registeredUser();
		KnifeSawTheTreeActivity.tili = 1;
		MainActivity main = main();
		touchUntilCut(main);
		// Completing the profile on the server adds 500 to the wallet, which the app then picks up
		// as 500 tili.
		http("Client/update01.html", "phonenumber=" + phone + "&name=A&age=20&city=B");
		watch(Duration.ofMillis(250));
		waitFor(() -> KnifeSawTheTreeActivity.tili == 500);
		// From here every request goes to a server that never answers; tili must still run down to
		// 0 within two seconds of real time while watch covers 130 seconds.
		JsonUtil.urlHead = silentServer();
		long start = System.currentTimeMillis();
		watch(Duration.ofMillis(250));
		// 250 ms after the switch, one unit has been spent: 500 becomes 499.
		assertEquals(499, KnifeSawTheTreeActivity.tili);
		watch(Duration.ofSeconds(130));
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertEquals("0", text(main, R.id.tiliView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainbackg3).getVisibility());
	}

	@Test
	public void firstVisitStepsThroughTheIntroBeforeSawing() throws Exception {
		registeredUser();
		KnifeSawTheTreeActivity.firstcoming = true;
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainbackg5).getVisibility());
		// Five touches still leave firstcoming set; the sixth ends the intro and swaps mainbackg5
		// for mainbackg1.
		for (int i = 0; i < 5; i++) {
			touch(main);
		}
		assertTrue(KnifeSawTheTreeActivity.firstcoming);
		touch(main);
		assertFalse(KnifeSawTheTreeActivity.firstcoming);
		assertEquals(View.GONE, main.findViewById(R.id.mainbackg5).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainbackg1).getVisibility());
	}

	@Test
	public void noTiliSawsNothing() throws Exception {
		registeredUser();
		MainActivity main = main();
		// No tili is set here, so the touch must leave the tree at 0/5000 and keep mainbackg3
		// shown.
		touch(main);
		watch(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainbackg3).getVisibility());
		assertEquals("0/5000", text(main, R.id.lifeoftreeView));
	}

	@Test
	public void reaching5000ShowsTheCongratulation() throws Exception {
		registeredUser();
		KnifeSawTheTreeActivity.tili = 1;
		// 4999 plus one unit of tili reaches exactly 5000, which should raise the congratulation
		// dialog and reset the local score to 0.
		KnifeSawTheTreeActivity.score = 4999;
		MainActivity main = main();
		touchUntilCut(main);
		watch(Duration.ofMillis(100));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("恭喜", shadowOf(dialog).getTitle().toString());
		assertEquals(0, KnifeSawTheTreeActivity.score);
		watch(Duration.ofSeconds(2));
		// 300 is the score the server holds once startCut has moved a new user's wallet of 300
		// into it.
		waitFor(() -> KnifeSawTheTreeActivity.score == 300);
	}

	@Test
	public void workDaysSkipTheWeekend() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// 2026-12-18 is a Friday, so one work day later is Monday the 21st and two is Tuesday the
		// 22nd; one work day before Monday the 21st is back to Friday.
		assertEquals("2026-12-21", day.format(JsonUtil.addWorkDay(day.parse("2026-12-18"), 1)));
		assertEquals("2026-12-22", day.format(JsonUtil.addWorkDay(day.parse("2026-12-18"), 2)));
		assertEquals("2026-12-18", day.format(JsonUtil.addWorkDay(day.parse("2026-12-21"), -1)));
	}

	@Test
	public void upgradePageBackRereadsTili() throws Exception {
		String phone = registeredUser();
		KnifeSawTheTreeActivity.tili = 300;
		main().findViewById(R.id.mainupdatebutton).performClick();
		Updatepage update = next(Updatepage.class);
		String page = shadowOf((WebView) update.findViewById(R.id.updateweb)).getLastLoadedUrl();
		assertEquals(JsonUtil.urlHead + "Client/update01.html?phonenumber=" + phone, page);
		assertTrue(http("Client/update01.html?phonenumber=" + phone, null).contains("500体力"));
		// The profile is posted straight to the server, which adds 500 to the user's wallet of
		// 300.
		http("Client/update01.html", "phonenumber=" + phone + "&name=A&age=20&city=B");
		update.findViewById(R.id.ibut).performClick();
		next(MainActivity.class);
		// 800 is the server wallet (300 plus 500), not the local 300, which shows that tili was
		// read again on return.
		assertEquals(800, KnifeSawTheTreeActivity.tili);
	}

	@Test
	public void helpOpensFromMainAndGoesBack() throws Exception {
		main().findViewById(R.id.mainhelpbutton).performClick();
		HelpActivity help = next(HelpActivity.class);
		assertTrue(((TextView) help.findViewById(R.id.txt21)).getText().toString().contains("300体力"));
		// Calls onKeyDown directly, skipping key dispatch.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(MainActivity.class);
	}

	@Test
	public void menusOpenSettingsExitAndContact() throws Exception {
		MainActivity main = main();
		// Menu items are picked by id: 1 should open the system notification settings for this
		// package, 0 the exit question and 2 the contact page.
		shadowOf(main).clickMenuItem(1);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		shadowOf(main).clickMenuItem(0);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(exit).getMessage().toString());
		shadowOf(main).clickMenuItem(2);
		next(ContactususActivity.class);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity main = main();
		// Both the down and the up events are sent; the back key must only ask, leaving the
		// activity unfinished.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
	}
}
