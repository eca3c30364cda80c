/*
 * Checks sharing ads to Weibo: an ad is opened from the list or a share button is clicked, the
 * started Sharepage's result text is read, and the posted status, the shown reward and both the
 * local tili and the server wallet are compared. A second share of the same ad must pay nothing.
 * Sign-in failures must show toasts, and posting while signed out must report it.
 */
package com.xj.KnifeSawTheTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.Button;
import android.widget.TextView;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.xj.Util.JsonUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {

	static String result(Sharepage share) throws InterruptedException {
		TextView result = share.findViewById(R.id.shareresult);
		// The result arrives asynchronously, and any non-empty text ends the wait, so each call
		// must get a freshly started Sharepage.
		waitFor(() -> result.getText().length() > 0);
		return result.getText().toString();
	}

	@Test
	public void pictureShareFromAnImageAdPaysItsShareScoreOnce() throws Exception {
		Imagepage page = play(openList(), 1, Imagepage.class);
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position(1));
		// The image ad's share reward is waited for as 5 before clicking.
		waitFor(() -> model.sharescore == 5);
		watch(Duration.ofSeconds(7));
		Button share = AdPagesTest.button(page, R.id.btn_imageshareweibo);
		share.performClick();
		String posted = result(next(Sharepage.class));
		assertTrue(posted, posted.contains("分享一张有趣图片：【春日风景】"));
		assertTrue(posted, posted.contains("\"pic\":\"春日风景.jpg\""));
		waitFor(() -> "分享微博".equals(share.getText().toString()));
		// 300 tili plus the share score of 5 gives 305, both locally and in the server wallet.
		assertEquals(305, KnifeSawTheTreeActivity.tili);
		assertEquals(305, serverWallet());

		// Sharing the same ad again must leave out the reward line and the wallet at 305.
		share.performClick();
		assertFalse(result(next(Sharepage.class)).contains("获得体力"));
		assertEquals(305, serverWallet());
	}

	@Test
	public void textShareFromTheListPaysTheShareScore() throws Exception {
		// Setting a token up front lets the post go through without a sign-in.
		Weibo.getInstance().setAccessToken(new AccessToken("signed-in", "secret"));
		ListViewActivity list = openList();
		tap(list, 3, 1);
		String posted = result(next(Sharepage.class));
		assertTrue(posted, posted.contains("分享一条有趣广告：【新品网页】"));
		assertFalse(posted, posted.contains("pic"));
		// A text share carries no picture and pays 3, taking 300 to 303.
		assertTrue(posted, posted.contains("获得体力：3"));
		assertEquals(303, KnifeSawTheTreeActivity.tili);
		assertEquals(303, serverWallet());

		tap(list, 4, 1);
		// Slashes in the result's JSON text may be escaped as \/, so they are turned back before
		// the URL is compared.
		posted = result(next(Sharepage.class)).replace("\\/", "/");
		assertTrue(posted, posted.contains("【用户调查】，来自《小刀锯大树》手机应用" + JsonUtil.urlHead + "Iresearch/research01.jsp"));
		// The survey ad's share leaves the wallet at 303.
		assertEquals(303, serverWallet());
	}

	@Test
	public void signInFailuresShowToastsAndSignedOutPostsNothing() throws Exception {
		// The listener needs a context before its callbacks can show toasts.
		ShareWeiboListener.context = app;
		new AuthDialogListener().onCancel();
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		new AuthDialogListener().onError(new DialogError("refused"));
		assertEquals("Auth error : refused", ShadowToast.getTextOfLatestToast());

		openList();
		Intent intent = new Intent(app, Sharepage.class).putExtra("nrString", "text").putExtra("picPath", "")
				.putExtra("sharetype", 1).putExtra("position", 0)
				.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper())));
		// The page is built by hand without signing in first, so its post is refused and it shows
		// "请先登录微博".
		Sharepage share = Robolectric.buildActivity(Sharepage.class, intent).setup().get();
		assertEquals("请先登录微博", result(share));
	}
}
