/*
 * Shows a locally stored picture full-screen for the list entry picked by the "position" extra,
 * then runs a six-second countdown before revealing the action buttons. Background threads call
 * JsonUtil to fetch a share score, add points and record a play. They report back through
 * runOnUiThread or through handler message codes 1 and 2. The static n and flag are shared by
 * every instance: flag stops a second countdown from starting while one is running, and onFinish
 * or onDestroy reset both.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.MyDialog;

import java.util.Calendar;
import java.util.Date;

public class Imagepage extends Activity {

	private ImageView mImageView;
	public Bitmap bm;
	public MessageModel model = null;
	private  int position;
	private static	Button btnGetScore;   //获取体力
	private static Button btnShareWeibo;  //分享微博
	private static Button btnBack;
	private static Button btnTaoBao;
	/**
	 * Number shown in tv1 during the countdown; each tick displays it and then lowers it by one,
	 * so the text reads 5, 4, 3 and so on.
	 */
	public static  int n = 5;
	/**
	 * 0 means no countdown is running; onCreate sets it to 1 when it starts one.
	 */
	public static  int  flag = 0;
	private static TextView tv1;
	MyDialog dlg;
	private MyCount mc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepage);
		mImageView = findViewById(R.id.mImageView);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry "position"; it indexes KnifeSawTheTreeActivity.mModels here and in
		// every later read or write of this entry.
		position = bundle.getInt("position");
		model = KnifeSawTheTreeActivity.mModels.get(position);
		MyApplication.getInstance().addActivity(this);		
		String filename =  MessageModel.getEndName(model.name,model.type);	
		// The path is the external storage root, then the KnifeSawTheTree folder, then the name
		// that getEndName builds from the model's name and type.
		bm=  BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/"+filename);
		mImageView.setImageBitmap(bm);
		// Images wider than they are tall switch the activity to landscape.
		if(bm.getWidth()>bm.getHeight())
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
		btnGetScore = findViewById(R.id.btn_imagegettili);
		btnShareWeibo = findViewById(R.id.btn_imageshareweibo);
		btnBack = findViewById(R.id.btn_imageback);
        tv1 = this.findViewById(R.id.textView1);
        // All action buttons stay hidden until MyCount.onFinish shows them; INVISIBLE keeps the
        // score button's layout space.
        btnGetScore.setVisibility(View.INVISIBLE); //不可见有控件位置
        btnShareWeibo.setVisibility(View.GONE); //不可见无控件位置
        btnBack.setVisibility(View.GONE);
        btnTaoBao = findViewById(R.id.btn_taobaolink);
        btnTaoBao.setVisibility(View.GONE);
		btnGetScore.setText("补充体力("+model.score+")");
		btnGetScore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getScore();
			}
			
		});
		btnTaoBao.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Imagepage.this ,Taobaopage.class);
				Bundle bundle = new Bundle();
				bundle.putString("taobaolink", KnifeSawTheTreeActivity.mModels.get(position).taobaolink);
				intent.putExtras(bundle);
				startActivity(intent);			
			}
		});
		// Fetches the share score off the main thread and stores it in the shared model entry. A
		// positive value is appended to the share label; zero or less stores 0 and shows the plain
		// label.
		new Thread(new Runnable(){
			@Override
			public void run() {
				final int sharescore = JsonUtil.JsonGetBlogScore( model.id);
				if(sharescore>0){
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = sharescore;
					runOnUiThread(new Runnable(){
						public void run() {btnShareWeibo.setText("分享微博("+sharescore+")");}
					});
				}else{
					KnifeSawTheTreeActivity.mModels.get(position).sharescore = 0;
					runOnUiThread(new Runnable(){
						public void run() {btnShareWeibo.setText("分享微博");}
					});
				}
			}
		}).start();		
		btnShareWeibo.setOnClickListener(new ShareWeiboListener("分享一张有趣图片："+"【"+model.name+"】"+"，来自《小刀锯大树》手机应用",filename,this,2,position,shareweiboHandler));
		    	
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Imagepage.this,ListViewActivity.class);
				startActivity(intent);
				finish();
			}
		});
		/*******************************倒计时*********************************************/
		if(flag==0){
			flag = 1;
			mc = new MyCount(1000*6,1000);
	        mc.start();  //开始
	    }
		/*******************************倒计时*********************************************/
	};
	
	/**
	 * VIP entries skip the server and send code 2, which only swaps in the back button. Other
	 * entries show a progress dialog and call addScore. A result of 1 sends code 1 and any other
	 * result sends code 2.
	 */
	public void getScore(){ //获取体力
		if(model.vip==1){
			Message msg = new Message();
			msg.what = 2;
   			handler.sendMessage(msg);
		}else{
			dlg = new MyDialog(null,"正在获取积分...",false,Imagepage.this);
		    dlg.show();
			new Thread(new Runnable(){
				@Override
				public void run() {int flag= JsonUtil.JsonResult("useraction!addScore.action?phonenumber="+KnifeSawTheTreeActivity.phonenum+"&addscore="+model.score+"&id="+model.id, "播放图片获取积分 ");
				    dlg.cancel();
				if(flag==1){
		   				Message msg = new Message();
		   				msg.what = 1;
		   				handler.sendMessage(msg);
					}else{
		   				Message msg = new Message();
		   				msg.what = 2;
		   				handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Code 1 adds model.score to the global tili and marks the entry claimed, both in memory and
	 * in the "MY_list" preferences. For example, id 42 is stored under "42_accessPoints". A later
	 * onFinish then sees accessPoints == 1 and keeps the score button hidden. Both codes replace
	 * the score button with the back button.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				KnifeSawTheTreeActivity.tili += model.score;
				KnifeSawTheTreeActivity.mModels.get(position).accessPoints = 1;
				SharedPreferences sp = getSharedPreferences("MY_list",MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putInt(model.id+"_"+"accessPoints", 1);
				editor.commit();
				KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "已领取";
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
				break;
			case 2:
				btnBack.setVisibility(View.VISIBLE);
				btnGetScore.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Code 1 restores the share button's label without a score.
	 */
	Handler shareweiboHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				btnShareWeibo.setText("分享微博");
				break;
			}
		}
		
	}; 
	@Override
	protected void onDestroy() { //离开时停止本页倒计时，下一页重新倒计时
		if(mc!=null){
			mc.cancel();
			n=5;
			flag = 0;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back opens the list screen and closes this page, and the key event is still passed on to
		// the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this,ListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	} 
	//*******************************倒计时*************************
	class MyCount extends CountDownTimer {
	       public MyCount(long millisInFuture, long countDownInterval) {
	           super(millisInFuture, countDownInterval); //millisInFuture总计时长，countDownInterval时间间隔(一般为1000ms)
	        }
	       /**
	        * For non-VIP entries this reports the play in the background. If the current time has
	        * reached the entry's overdue date, it zeroes the score and shows the back button. A
	        * claimed entry also zeroes the score, and an unclaimed one shows the score button.
	        */
	       public void onFinish() {  //计时完成时触发        	 
	        	if(model.vip==0){
	        		
	        		new Thread(new Runnable(){

						@Override
		        		public void run() {
		        					JsonUtil.JsonResult("useraction!addPlayTimes.action?phonenumber="+KnifeSawTheTreeActivity.phonenum+"&id="+model.id, "播放结束");

						}
	        			
	        		}).start();
	        		Date overdate = Calendar.getInstance().getTime();
	        		Date date = KnifeSawTheTreeActivity.mModels.get(position).overdue;
	        		if(overdate.getTime()>=date.getTime()){
	        			model.score = 0; //没有体力
	        			btnBack.setVisibility(View.VISIBLE);
	        		}
	        	}
	            tv1.setText(String.valueOf(n));
	            if(model.accessPoints == 1){
	            	model.score = 0; //没有体力
	            	btnBack.setVisibility(View.VISIBLE);
	            }else{
	            	btnGetScore.setVisibility(View.VISIBLE);
	            }
	            String link = KnifeSawTheTreeActivity.mModels.get(position).taobaolink;
	            String taobaotitle = KnifeSawTheTreeActivity.mModels.get(position).taobaotitle;
	            // The shop button appears, titled with taobaotitle, only when the link is neither
	            // null nor empty.
	            if(link!=null){
		            if(!link.equals("")){
		            	btnTaoBao.setVisibility(View.VISIBLE);
		            	btnTaoBao.setText(taobaotitle);
		            }else{
		            	btnTaoBao.setVisibility(View.GONE);
		            }
	            }else{
	            	btnTaoBao.setVisibility(View.GONE);
	            }
	            btnShareWeibo.setVisibility(View.VISIBLE);
	            tv1.setVisibility(View.GONE);
	            // Resets the shared state so the next page can start its own countdown.
	            n=5;
				flag = 0;
	            this.cancel();
	        }
	       public void onTick(long millisUntilFinished) { //计时过程显示
	            tv1.setVisibility(View.VISIBLE);
	            tv1.setText(String.valueOf(n));
	            n--;
	        }
	    }  
		
}
