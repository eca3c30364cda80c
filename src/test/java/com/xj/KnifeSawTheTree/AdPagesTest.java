/*
 * Robolectric tests of the ad pages against the test server. Each test opens the list, downloads
 * and plays an ad by id through play, then presses the page's buttons and checks what is visible,
 * the app's stamina and the server's wallet. A claim raises the starting 300 stamina by the ad's
 * amount, while expired and VIP ads and unfinished surveys pay nothing.
 */
package com.xj.KnifeSawTheTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.xj.Util.JsonUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdPagesTest extends AppTestBase {

	static Button button(Activity page, int id) {
		return page.findViewById(id);
	}

	@Test
	public void imageAdIsClaimedOnce() throws Exception {
		Imagepage page = play(openList(), 1, Imagepage.class);
		assertNotEquals(View.VISIBLE, button(page, R.id.btn_imagegettili).getVisibility());
		// The claim button appears only after the image countdown, and seven seconds of
		// main-looper time are enough for it to show.
		watch(Duration.ofSeconds(7));
		Button claim = button(page, R.id.btn_imagegettili);
		assertEquals(View.VISIBLE, claim.getVisibility());
		assertEquals("补充体力(20)", claim.getText().toString());
		claim.performClick();
		// The claim goes to the server on a background thread, so the test spins the looper until
		// stamina reaches 300 plus 20.
		waitFor(() -> KnifeSawTheTreeActivity.tili == 320);
		assertEquals(320, serverWallet());
		assertEquals("已领取", KnifeSawTheTreeActivity.mModels.get(position(1)).ifxiazai);

		button(page, R.id.btn_imageback).performClick();
		// Playing the same ad again shows only the back button after the countdown, because the ad
		// is already claimed.
		Imagepage again = play(next(ListViewActivity.class), 1, Imagepage.class);
		watch(Duration.ofSeconds(7));
		assertNotEquals(View.VISIBLE, button(again, R.id.btn_imagegettili).getVisibility());
		assertEquals(View.VISIBLE, button(again, R.id.btn_imageback).getVisibility());
	}

	@Test
	public void leavingAnImagePageEarlyKeepsTheNextOnesCountdown() throws Exception {
		Imagepage page = play(openList(), 1, Imagepage.class);
		watch(Duration.ofSeconds(3));
		// Leaving at three seconds must not leave a half-run countdown behind: the next page still
		// hides the button at four seconds and shows it by seven.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// shown is the left page's controller, and its lifecycle is ended by hand before the next
		// page opens.
		shown.pause().stop().destroy();
		Imagepage again = play(next(ListViewActivity.class), 1, Imagepage.class);
		watch(Duration.ofSeconds(4));
		assertNotEquals(View.VISIBLE, button(again, R.id.btn_imagegettili).getVisibility());
		watch(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, button(again, R.id.btn_imagegettili).getVisibility());
	}

	@Test
	public void expiredAndVipAdsPayNothing() throws Exception {
		ListViewActivity list = openList();
		Imagepage expired = play(list, 6, Imagepage.class);
		watch(Duration.ofSeconds(7));
		// The expired ad hides its shop button, and its claim only brings back the back button.
		assertEquals(View.GONE, button(expired, R.id.btn_taobaolink).getVisibility());
		button(expired, R.id.btn_imagegettili).performClick();
		waitFor(() -> button(expired, R.id.btn_imageback).getVisibility() == View.VISIBLE);
		// list() opens a fresh list without registering a new user, so the same user plays VIP ad
		// 5.
		Imagepage vip = play(list(), 5, Imagepage.class);
		watch(Duration.ofSeconds(7));
		button(vip, R.id.btn_imagegettili).performClick();
		watch(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, button(vip, R.id.btn_imageback).getVisibility());
		// Neither claim changed the stamina, either in the app or on the server.
		assertEquals(300, KnifeSawTheTreeActivity.tili);
		assertEquals(300, serverWallet());
	}

	@Test
	public void videoAdIsClaimedAfterItEnds() throws Exception {
		Videopage page = play(openList(), 2, Videopage.class);
		watch(Duration.ofSeconds(6));
		VideoView video = page.findViewById(R.id.VideoView01);
		// The end of the video is simulated by calling the completion listener that Robolectric
		// captured.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Button claim = button(page, R.id.btn_videogettili);
		assertEquals(View.VISIBLE, claim.getVisibility());
		claim.performClick();
		waitFor(() -> KnifeSawTheTreeActivity.tili == 330);
		assertEquals(330, serverWallet());
	}

	@Test
	public void webAdIsClaimed() throws Exception {
		Webpage page = play(openList(), 3, Webpage.class);
		// The web ad loads its page path under urlHead.
		assertEquals(JsonUtil.urlHead + "web/ad3.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		button(page, R.id.webpageButton1).performClick();
		waitFor(() -> KnifeSawTheTreeActivity.tili == 310);
		assertEquals(310, serverWallet());
	}

	@Test
	public void surveyPaysOnlyOnceSubmitted() throws Exception {
		Webpage page = play(openList(), 4, Webpage.class);
		String form = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The survey form URL carries the ad id and the user's phone number.
		assertEquals(JsonUtil.urlHead + "Iresearch/research01.jsp?id=4&phonenumber=" + KnifeSawTheTreeActivity.phonenum, form);
		button(page, R.id.webpageButton1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Claiming before the survey is submitted shows an alert and pays nothing.
		assertEquals("您还没做完互动调查，无法获得积分！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(300, KnifeSawTheTreeActivity.tili);

		// The answer is posted straight to the server, as the form would post it; after that the
		// claim pays 40.
		http("Iresearch/research01.jsp", "id=4&phonenumber=" + KnifeSawTheTreeActivity.phonenum + "&answer=yes");
		button(page, R.id.webpageButton1).performClick();
		waitFor(() -> KnifeSawTheTreeActivity.tili == 340);
		assertEquals("已领取", KnifeSawTheTreeActivity.mModels.get(position(4)).ifxiazai);
	}

	@Test
	public void taobaoButtonOpensTheAdsLink() throws Exception {
		Imagepage page = play(openList(), 1, Imagepage.class);
		watch(Duration.ofSeconds(7));
		Button taobao = button(page, R.id.btn_taobaolink);
		assertEquals(View.VISIBLE, taobao.getVisibility());
		assertEquals("淘宝购买", taobao.getText().toString());
		taobao.performClick();
		// next checks the class of the started Intent and opens Taobaopage with that Intent.
		Taobaopage shop = next(Taobaopage.class);
		assertEquals(JsonUtil.urlHead + "shop/item1.html", shadowOf((WebView) shop.findViewById(R.id.taobaoweb)).getLastLoadedUrl());
	}
}
