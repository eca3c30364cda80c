/*
 * Shows an ad page in a full-screen WebView and lets the user claim the ad's reward points, share
 * it, open a linked shop page or go back to the list. onCreate reads the URL and list position
 * from the intent, then init wires the buttons and starts a background fetch of the share score.
 * Background work reports back through handler with message codes 1 to 4. The ad is the shared
 * entry in KnifeSawTheTreeActivity.mModels at that position, so every change to model is visible
 * to other screens, including claimed state, status text and a zeroed score. Claimed state is also
 * persisted under "<id>_accessPoints" in the MY_list preferences.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.MyDialog;

import java.util.Calendar;
import java.util.Date;

public class Webpage extends Activity
{
	/**
	 * Reused for both the progress dialog in getScore and the unfinished-survey notice.
	 */
	MyDialog dlg;
	
	private String url;
	private int position;
	/**
	 * Same object as the list entry at position, not a copy, so assignments here change the shared
	 * list.
	 */
	public MessageModel model;
	private WebView mWebView;

	private Button btnGetScore;
	private Button btnShareWeibo;
	private Button btnBack;
	private Button btnTaoBao;
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		//隐藏程序标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webpage);

		mWebView = findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new webViewClient());

		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		Bundle bunde = intent.getExtras();
		//获取网页地址
		url = bunde.getString("url");
		position = bunde.getInt("position");
		// position and model must be set before init, which reads both.
		model = KnifeSawTheTreeActivity.mModels.get(position);
		init();
		// The label uses the score before the two checks below may zero it.
		btnGetScore.setText("补充体力(" + model.score + ")");
		// accessPoints 1 marks a reward already claimed; zeroing the score and swapping in the
		// back button prevents a second claim.
		if (model.accessPoints == 1)
		{
			model.score = 0;
			btnBack.setVisibility(View.VISIBLE);
			btnGetScore.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnBack.setVisibility(View.GONE);
			btnGetScore.setVisibility(View.VISIBLE);
		}
		//过期了不给积分
		Calendar c = Calendar.getInstance();
		Date time = c.getTime();
		Date overdue = KnifeSawTheTreeActivity.mModels.get(position).overdue;
		// Past the ad's overdue time the reward is withdrawn the same way, even if it was never
		// claimed.
		if (time.getTime() >= overdue.getTime())
		{
			model.score = 0;
			btnBack.setVisibility(View.VISIBLE);
			btnGetScore.setVisibility(View.INVISIBLE);
		}
		mWebView.loadUrl(url);
	}

	public void init()
	{
		//获取控件
		btnGetScore = findViewById(R.id.webpageButton1);
		btnShareWeibo = findViewById(R.id.webpageButton2);
		btnBack = findViewById(R.id.webpageback);
		btnBack.setVisibility(View.GONE);
		btnTaoBao = findViewById(R.id.webpagetaobaolink);
		btnTaoBao.setVisibility(View.GONE);
		//获取淘宝链接和标题，有链接时才显示淘宝按钮
		String str = KnifeSawTheTreeActivity.mModels.get(position).taobaolink;
		String taobaotitle = KnifeSawTheTreeActivity.mModels.get(position).taobaotitle;
		// The shop button shows only when the link is non-null and non-empty; it was already
		// hidden above, so both other branches just keep it hidden.
		if ("".equals(str))
		{
			btnTaoBao.setVisibility(View.GONE);
		}
		else
		{
			if (str != null)
			{
				btnTaoBao.setText(taobaotitle);
				btnTaoBao.setVisibility(View.VISIBLE);
			}
			else
			{
				btnTaoBao.setVisibility(View.GONE);
			}
		}

		//获取当前广告分享微博的积分
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread. The result goes to handler as code 4, so the button
				// label is changed on the thread that owns the view.
				int score = JsonUtil.JsonGetBlogScore(model.id);

				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = score;
				handler.sendMessage(msg);
			}
		}).start();

		//添加单击按钮监听器
		btnGetScore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getScore();
			}
		});

		
        //分享微博使用
        String fenString = "分享一条有趣广告：【" + model.name + "】，来自《小刀锯大树》手机应用" + url ;  		
		// The share listener gets shareweiboHandler, which clears the score from the label on code
		// 1.
		btnShareWeibo.setOnClickListener(new ShareWeiboListener(fenString, "", this, 1, position, shareweiboHandler));

		//淘宝
		btnTaoBao.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Webpage.this, Taobaopage.class);
				Bundle bundle = new Bundle();
				bundle.putString("taobaolink",
						KnifeSawTheTreeActivity.mModels.get(position).taobaolink);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//更新服务器播放次数
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Fire-and-forget: the screen switches back to the list without waiting
						// for this request.
						JsonUtil.JsonResult("useraction!addPlayTimes.action?phonenumber="
								+ KnifeSawTheTreeActivity.phonenum + "&id=" + model.id, "播放结束标记");
					}
				}).start();

				Intent intent = new Intent(Webpage.this, ListViewActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Built when the activity is constructed, so it is bound to the main thread before init starts
	 * the worker threads that post to it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Code 1 means the server granted the reward. It adds the score to the shared stamina
			// total, so tili 20 with score 5 gives 25. It then marks the ad claimed in memory and
			// in preferences and swaps the buttons.
			case 1:
				KnifeSawTheTreeActivity.tili = KnifeSawTheTreeActivity.tili + model.score;
				KnifeSawTheTreeActivity.mModels.get(position).accessPoints = 1;
			//把数据更新到本地
				SharedPreferences sp = Webpage.this.getSharedPreferences("MY_list",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(model.id + "_" + "accessPoints", 1);
				editor.commit();
				KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "已领取";
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
				break;
			// Code 2 adds no points; it only hides the claim button and shows the back button.
			case 2:
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
				break;
			case 3:
				dlg = new MyDialog(null, "您还没做完互动调查，无法获得积分！！", false, Webpage.this);
				dlg.show2();
				break;
			// Code 4 carries the share score from the server. For example, 3 is stored and shown
			// in the label as (3), while 0 or a negative value stores 0 and shows the plain label.
			case 4:
				int score = msg.arg1;
				if (score > 0)
				{
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = score;
					btnShareWeibo.setText("分享微博(" + score + ")");
				}
				else
				{
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = 0;
					btnShareWeibo.setText("分享微博");
				}
				break;
			default:
				break;
			}
		}
	};

	Handler shareweiboHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				btnShareWeibo.setText("分享微博");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * VIP ads skip the server and go straight to code 2. Otherwise a worker thread handles the ad
	 * by type. Type 5 asks the server to add model.score: result 1 gives code 1 and anything else
	 * gives code 2. Type 6 checks whether the survey was submitted.
	 */
	public void getScore()
	{
		if (model.vip == 1)
		{
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		else
		{
			dlg = new MyDialog(null, "正在获取积分...", false, Webpage.this);
			dlg.show();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if (model.type == 5)
					{
						//获取广告积分
						int result = JsonUtil.JsonResult(
								"useraction!addScore.action?phonenumber="
										+ KnifeSawTheTreeActivity.phonenum + "&addscore="
										+ model.score + "&id=" + model.id, "播放图片获取积分 ");
						dlg.cancel();
						if (result == 1)
						{
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						else
						{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
					else
					//处理调查小广告
					if (model.type == 6)
					{
						//获取调查小广告的体力结果
						int result = JsonUtil.JsonResult(
								"useraction!getSubmit.action?phonenumber="
										+ KnifeSawTheTreeActivity.phonenum + "&id=" + model.id,
								"播放图片获取积分 ");

						dlg.cancel();
						// A result of 0 means the survey was not submitted, which is reported as
						// code 3.
						if (result == 0)
						{
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
						else
						{
							//解析json文件获取广告积分值
							int[] sco = JsonUtil.JsonGetScore();
							if (sco != null && sco[1] != 0)
							{
								KnifeSawTheTreeActivity.mModels.get(position).accessPoints = 1;
								//把数据更新到本地
								SharedPreferences sp = Webpage.this.getSharedPreferences("MY_list",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt(model.id + "_" + "accessPoints", 1);
								editor.commit();
								KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "已领取";
								KnifeSawTheTreeActivity.tili = sco[1];
							}
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		}
	}

	// 监听键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Back opens the list screen and closes this page before the default handling runs.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(Webpage.this, ListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 覆盖WebViewClient中的shouldOverrideUrlLoading函数，使自动跳转的页面还是在当前的WebView中显示
	class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL in this view and returning true keeps followed links inside the
			// WebView.
			view.loadUrl(url);
			return true;
		}
	}

}
