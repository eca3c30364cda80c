/*
 * Plays a downloaded video for one list item and afterwards decides which reward buttons to show.
 * onCreate hides every button, starts a six-second CountDownTimer that counts ticks into time,
 * fetches the item's share score on a worker thread and starts playback. When playback completes,
 * finished uses time, vip, overdue and accessPoints to offer either the get-stamina button or only
 * the back button, and reveals the share and btnTaoBao buttons. getScore books the item's score on
 * the server. It reports to the UI thread through handler messages 1 (granted) and 2 (not
 * granted).
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.MyDialog;

import java.util.Calendar;
import java.util.Date;

public class Videopage extends Activity {
	public Button btnGetScore = null;
	public Button btnShareWeibo = null;
	public Button btnBack = null;
	public Button btnTaoBao = null;
	/**
	 * Counts MyCount onTick calls; it stops growing when the six-second timer ends, so it only
	 * separates short clips from longer ones.
	 */
	private int time = 0;
	private int position;
	public MessageModel model;
	MyDialog dlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.videopage);
		btnGetScore = findViewById(R.id.btn_videogettili);
		btnShareWeibo = findViewById(R.id.btn_videoshareweibo);
		btnBack = findViewById(R.id.btn_videoback);
		// All four buttons stay hidden until finished runs on completion.
		btnGetScore.setVisibility(View.GONE);
		btnShareWeibo.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		btnTaoBao = findViewById(R.id.btn_taobaolink);
		btnTaoBao.setVisibility(View.GONE);	
		Intent intent = getIntent();
		position = intent.getExtras().getInt("position");
		model = KnifeSawTheTreeActivity.mModels.get(position);
		MyApplication.getInstance().addActivity(this);
		btnGetScore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getScore();
			}
		});
		btnTaoBao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Videopage.this,
						Taobaopage.class);
				Bundle bundle = new Bundle();
				bundle.putString("taobaolink", KnifeSawTheTreeActivity.mModels.get(position).taobaolink);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Share text is the item name plus its link, passed with share type 1, meaning text only.
		String fenString = "分享一条有趣视频：【" + model.name + "】，来自《小刀锯大树》手机应用"
				+ model.link;
		btnShareWeibo.setOnClickListener(new ShareWeiboListener(fenString, "",
				this, 1, position, shareweiboHandler));
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Videopage.this, ListViewActivity.class);
				startActivity(intent);
				finish();
			}
		});
		VideoView videoView = findViewById(R.id.VideoView01);
		btnGetScore.setText("补充体力(" + model.score + ")");
		Runnable mRunnable = new Runnable(){
			public void run(){
				// The server's share score is stored on the shared model, which Sharepage zeroes
				// after a granted share; a value of 0 or less shows the label without a number.
				final int value = JsonUtil.JsonGetBlogScore(model.id);
				if(value>0){
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = value;
					runOnUiThread(new Runnable(){
						public void run() {btnShareWeibo.setText("分享微博(" + value + ")");}
					});
				}else{
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = 0;
					runOnUiThread(new Runnable(){
						public void run() {btnShareWeibo.setText("分享微博");}
					});
				}
			}
		};
		new Thread(mRunnable).start();					
		// The file name comes from MessageModel.getEndName on name and type, under the
		// KnifeSawTheTree folder on external storage.
		videoView.setVideoPath(Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/"
				+ MessageModel.getEndName(model.name, model.type));
		
		// Six seconds with one-second ticks; finished treats fewer than 5 ticks as not watched
		// long enough.
		MyCount myCount = new MyCount(6000, 1000);
		myCount.start();
		videoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				finished();
			}
		});
		videoView.start();
	}
	
	public void getScore() {
		// VIP items grant nothing here; message 2 just swaps the get-stamina button for back.
		if (model.vip == 1) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			dlg = new MyDialog(null, "正在获取积分...", false, Videopage.this);
			dlg.show();	
			Runnable mRunnable = new Runnable() {
				public void run() {
					// A result of 1 means the server accepted addScore; anything else is handled
					// as not granted.
					int value = JsonUtil.JsonResult("useraction!addScore.action?phonenumber="
							+ KnifeSawTheTreeActivity.phonenum + "&addscore="
							+ model.score + "&id=" + model.id,"播放图片获取积分 ");
					dlg.cancel();
					if (value == 1) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			};
			new Thread(mRunnable).start();	
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so the worker results change the UI from here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: model.score 5 and tili 20 make tili 25; accessPoints becomes 1 in
				// memory and in the MY_list preferences under the key id_accessPoints, so the item
				// is remembered as claimed.
				KnifeSawTheTreeActivity.tili += model.score;
				KnifeSawTheTreeActivity.mModels
						.get(position).accessPoints = 1;
				SharedPreferences sp = getSharedPreferences("MY_list",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(model.id + "_"
						+ "accessPoints", 1);
				editor.commit();
				KnifeSawTheTreeActivity.mModels
						.get(position).ifxiazai = "已领取";
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);				
				break;
			case 2:
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
		
	/**
	 * Receives the share-finished notice; what 1 drops the score from the share button label.
	 */
	Handler shareweiboHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btnShareWeibo.setText("分享微博");
				break;

			}
		}
	};
	// Counts the seconds of video watched
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		public void onFinish() {
			cancel();
		}
		public void onTick(long millisUntilFinished) {
			time++;
		}
	}	
	public void finished() {
		// Example: a clip ending after about three seconds leaves time below 5, so the score is
		// cleared and only back is offered.
		if (time < 5) {
			model.score = 0;
			btnBack.setVisibility(View.VISIBLE);
			btnGetScore.setVisibility(View.INVISIBLE);
		} else {		
			// For non-VIP items the play is reported in the background, and an item past its
			// overdue date loses its score.
			if (model.vip == 0) {
				Runnable mRunnable = new Runnable() {
					public void run() {
						JsonUtil.JsonResult("useraction!addPlayTimes.action?phonenumber="
								+ KnifeSawTheTreeActivity.phonenum +"&id="
								+ model.id,"播放结束");
					}
				};
				new Thread(mRunnable).start();	
				Date now = Calendar.getInstance().getTime();
				Date date = KnifeSawTheTreeActivity.mModels.get(position).overdue;
				if (now.getTime() >= date.getTime()) {
					model.score = 0;
					btnBack.setVisibility(View.VISIBLE);
					btnGetScore.setVisibility(View.INVISIBLE);
				}
			}
			// A claimed item ends with score 0 and only back; otherwise get-stamina is shown and
			// back hidden, which overrides the visibility set by the overdue branch.
			if (model.accessPoints == 1) {
				model.score = 0;
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
			} else {
				btnBack.setVisibility(View.GONE);
				btnGetScore.setVisibility(View.VISIBLE);
			}
			btnShareWeibo.setVisibility(View.VISIBLE);
			String str = KnifeSawTheTreeActivity.mModels.get(position).taobaolink;
			String taobaotitle = KnifeSawTheTreeActivity.mModels.get(position).taobaotitle;
			// An empty link counts as missing, so btnTaoBao appears only for a non-empty link,
			// labelled with taobaotitle.
			if (str.equals(""))
				str = null;
			if (str != null) {
				btnTaoBao.setVisibility(View.VISIBLE);
				btnTaoBao.setText(taobaotitle);
			} else {
				btnTaoBao.setVisibility(View.GONE);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Goes to ListViewActivity rather than to the previous screen.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, ListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
