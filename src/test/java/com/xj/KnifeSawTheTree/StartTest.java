/*
 * Covers the launch path: the first start goes through the cartoon to registration, while a saved
 * number goes straight to MainActivity with the server's tili and score. It also covers a refused
 * empty number, a server that can't be reached and the back key on the agreement page. The cartoon
 * test swaps in ShadowDrawingSurfaceView, whose holder hands out a canvas and counts posted
 * frames.
 */
package com.xj.KnifeSawTheTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.xj.Util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	@Config(shadows = ShadowDrawingSurfaceView.class)
	public void firstStartShowsCartoonThenRegister() throws Exception {
		Robolectric.buildActivity(KnifeSawTheTreeActivity.class).setup();
		CartoonActivity cartoon = next(CartoonActivity.class);
		// Shadow.extract gives the shadow bound to mAnimView, so its posted count can be read.
		ShadowDrawingSurfaceView surface = Shadow.extract(cartoon.mAnimView);
		// Each touch posts one frame: before touch i, exactly i frames are posted, and after the
		// fourth, registration starts.
		for (int i = 0; i < 4; i++) {
			assertEquals(i, surface.posted);
			MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
			cartoon.mAnimView.dispatchTouchEvent(touch);
		}
		next(RegisterActivity.class);
	}

	@Test
	public void registerReachesMainWithServerTiliAndIsKept() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// "1" plus ten digits of nanoTime gives an 11-digit number that differs per run, so no
		// user kept in server memory from an earlier test is reused.
		String phone = "1" + String.valueOf(System.nanoTime()).substring(0, 10);
		((EditText) register.findViewById(R.id.registerphone)).setText(phone);
		register.findViewById(R.id.registerbutton).performClick();
		MainActivity main = next(MainActivity.class);
		// A new user starts with 300 tili and a score of 0.
		assertEquals("300", ((TextView) main.findViewById(R.id.tiliView)).getText().toString());
		assertEquals("0/5000", ((TextView) main.findViewById(R.id.lifeoftreeView)).getText().toString());

		// Launching again must skip registration, since the number entered above is kept.
		Robolectric.buildActivity(KnifeSawTheTreeActivity.class).setup();
		next(MainActivity.class);
		assertEquals(phone, KnifeSawTheTreeActivity.phonenum);
	}

	@Test
	public void emptyNumberIsRefusedWithAToast() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.registerbutton).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void savedNumberStartsAtMainWithServerScore() throws Exception {
		registeredUser();
		// startCut moves the new user's wallet of 300 into the score, so the tree then reads
		// 300/5000.
		http("useraction!startCut.action?phonenumber=" + KnifeSawTheTreeActivity.phonenum, null);
		Robolectric.buildActivity(KnifeSawTheTreeActivity.class).setup();
		MainActivity main = next(MainActivity.class);
		assertEquals("300/5000", ((TextView) main.findViewById(R.id.lifeoftreeView)).getText().toString());
		// The start also loads the ad list, expected here to hold six ads.
		assertEquals(6, KnifeSawTheTreeActivity.mModels.size());
	}

	@Test
	public void serverDownShowsNoScore() throws Exception {
		registeredUser();
		// Nothing is expected to listen on port 1, so every request fails and the tree shows
		// "-/-".
		JsonUtil.urlHead = "http://127.0.0.1:1/AdvertisingServer/";
		Robolectric.buildActivity(KnifeSawTheTreeActivity.class).setup();
		MainActivity main = next(MainActivity.class);
		assertEquals("-/-", ((TextView) main.findViewById(R.id.lifeoftreeView)).getText().toString());
	}

	@Test
	public void agreementBackReturnsToRegister() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.registertiaokuan).performClick();
		Tiaokuanpage tiaokuan = next(Tiaokuanpage.class);
		assertEquals("用户协议", ((TextView) tiaokuan.findViewById(R.id.title)).getText().toString());
		// Back is sent through onKeyDown directly and must return to RegisterActivity.
		tiaokuan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(RegisterActivity.class);
	}
}
