/*
 * Runs the main sawing screen: three buttons lead to the upgrade, list and help screens, two text
 * views show KnifeSawTheTreeActivity.tili and score out of 5000, and five stacked images bg1 to
 * bg5 are shown or hidden to animate. On a first visit each tap advances a tutorial image.
 * Otherwise, or after the sixth tutorial tap, a tap with tili above zero sends a startCut request
 * through JsonUtil and starts a MyCount countdown. Each tick spends one tili, adds one score,
 * flips between bg1 and bg2 and redraws the counts. Reaching 5000 shows a prize dialog and resets
 * the score.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.MyDialog;

import org.androidpn.client.ServiceManager;

public class MainActivity extends Activity {
	/**
	 * View fields are static and reassigned on every init, so a running MyCount writes to the
	 * views of the most recently created screen.
	 */
	static ImageButton updatenife=null;
	static ImageButton gettili=null;
	static ImageButton help=null;
	static TextView lifeoftree=null,Text_tili=null;//生命树和体力的textview
	static ImageView bg1=null,bg2=null,bg3=null,bg4=null,bg5=null;
	//背景图片设置
	static int first=0;//用于标识第一次进入时屏幕触碰的次数
	private MyDialog dlg;
	//操作弹窗
	private static boolean flag=false;//是否触摸了屏幕
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainpage);
		MyApplication.getInstance().addActivity(this);
		init();
		
		

	}
	/**
	 * 函数名 ：init
	 * 功能 ：初始化
	 * */
	private void init(){
		//图片
		bg1=findViewById(R.id.mainbackg1);
	    bg2=findViewById(R.id.mainbackg2);
		bg3=findViewById(R.id.mainbackg3);
		bg4=findViewById(R.id.mainbackg4);
		bg5=findViewById(R.id.mainbackg5);
		//按钮初始化
		updatenife=findViewById(R.id.mainupdatebutton);
		gettili=findViewById(R.id.maingettilibutton);
		help=findViewById(R.id.mainhelpbutton);
		//砍刀点击事件
		updatenife.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Updatepage.class);
	        	
		        startActivity(intent);
		        finish();
			}
		});
		updatenife.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){//如果按键被压下
		        	v.setBackgroundResource(R.drawable.mainpage12);
		        }else if(event.getAction() == MotionEvent.ACTION_UP){
		        	v.setBackgroundResource(R.drawable.mainpage11);
		        }
		        return false;
			} 
		});
		gettili.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ListViewActivity.class);
	        	
		        startActivity(intent);
		        finish();
			}
		});
		gettili.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){//如果按键被压下
		        	v.setBackgroundResource(R.drawable.mainpage22);
		        }else if(event.getAction() == MotionEvent.ACTION_UP){
		        	v.setBackgroundResource(R.drawable.mainpage21);
		        }
		        return false;
			} 
		});
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,HelpActivity.class);
	        	
		        startActivity(intent);
		        finish();
			}
		});
		help.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN){//如果按键被压下
		        	v.setBackgroundResource(R.drawable.mainpage32);
		        }else if(event.getAction() == MotionEvent.ACTION_UP){
		        	v.setBackgroundResource(R.drawable.mainpage31);
		        }
		        return false;
			} 
		});
		//体力
		Text_tili=findViewById(R.id.tiliView);
		//计分
		lifeoftree=findViewById(R.id.lifeoftreeView);
		//判断是否第一次登陆，体力显示设置，动画显示设置
		if(KnifeSawTheTreeActivity.firstcoming){//第一次来的初始显示
			// First visit: only bg4 and bg5 show, the tutorial layers that onTouchEvent steps
			// through.
			Text_tili.setText(String.valueOf(KnifeSawTheTreeActivity.tili));
			bg1.setVisibility(View.GONE);
			bg2.setVisibility(View.GONE);
			bg3.setVisibility(View.GONE);
			bg4.setVisibility(View.VISIBLE);
			bg5.setVisibility(View.VISIBLE);
		}else {
			Text_tili.setText(String.valueOf(KnifeSawTheTreeActivity.tili));
			// With no tili left, or a countdown still running from an earlier screen, bg3 shows;
			// otherwise bg4 and bg5 show with the last tutorial image.
			if(KnifeSawTheTreeActivity.tili==0||flag){
				bg3.setVisibility(View.VISIBLE);
				bg5.setVisibility(View.GONE);
				bg4.setVisibility(View.GONE);
				
			}
			else{
				bg5.setVisibility(View.VISIBLE);
				bg5.setBackgroundResource(R.drawable.firstcoming6);
				bg4.setVisibility(View.VISIBLE);
				bg3.setVisibility(View.GONE);
			}
		}
		//分数显示
		if(KnifeSawTheTreeActivity.score!=-1)
		lifeoftree.setText(KnifeSawTheTreeActivity.score+"/5000");
		else lifeoftree.setText("-/-");
		
	}
	/**
	 * 函数名 ：onTouchEvent
	 * 功能 ：重新定义了触摸事件，注册触摸屏幕事件，来剪树
	 * */
	
	public boolean onTouchEvent(MotionEvent event) {
		
        //首先判断屏幕是否已触摸过了，没触摸过则先触摸一次（第一次来的时候）
		if(!KnifeSawTheTreeActivity.firstcoming&&event.getAction() == MotionEvent.ACTION_DOWN){
			// Outside the tutorial any press hides the tutorial layers. A countdown starts only
			// when none runs and tili is above zero; with tili 0, bg3 is shown instead.
			bg4.setVisibility(View.GONE);
			bg5.setVisibility(View.GONE);
			
			if(!flag){//没按下 体力不足 则不执行
				
				if(KnifeSawTheTreeActivity.tili!=0){
					//服务器连接，将剪刀狀態發送給服務器
					new Thread(new Runnable() {
						public void run() {
							JsonUtil.JsonResult("useraction!startCut.action?phonenumber="+KnifeSawTheTreeActivity.phonenum, "触摸屏幕开始锯");
						}
					}).start();
					//计时器设置 起点为剩余次 250*次数 步长为250 为防止最后一次点击没侦测到，创造了250ms的空间
					MyCount myCount=new MyCount(KnifeSawTheTreeActivity.tili*250+250, 250);
					flag=true;
					myCount.start();//开始计时器
				}
				else {
					
					bg3.setVisibility(View.VISIBLE);
				}
			}
		}
		if(KnifeSawTheTreeActivity.firstcoming&&event.getAction() == MotionEvent.ACTION_DOWN){//当第一次登陆时，触摸屏幕
			
			 // Tutorial taps: first 0 to 4 show firstcoming2 to firstcoming6 on bg5. The sixth tap
			 // (first 5) clears firstcoming, shows bg1 and starts sawing under the same rules as
			 // above; first then ends at 6.
			 if(first==0){
				bg5.setBackgroundResource(R.drawable.firstcoming2);
			}
			if(first==1){
				bg5.setBackgroundResource(R.drawable.firstcoming3);
			}
			if(first==2){
				bg5.setBackgroundResource(R.drawable.firstcoming4);
			}
			if(first==3){
				bg5.setBackgroundResource(R.drawable.firstcoming5);
			}
			if(first==4){
				bg5.setBackgroundResource(R.drawable.firstcoming6);
			}
			if(first==5){//结束
				KnifeSawTheTreeActivity.firstcoming=false;
			
				bg5.setVisibility(View.GONE);
				bg1.setVisibility(View.VISIBLE);
				bg4.setVisibility(View.GONE);
				//服务器连接，将剪刀狀態發送給服務器
				if(!flag){//没按下 体力不足 则不执行
					
					if(KnifeSawTheTreeActivity.tili!=0){
						new Thread(new Runnable() {
							public void run() {
								JsonUtil.JsonResult("useraction!startCut.action?phonenumber="+KnifeSawTheTreeActivity.phonenum, "触摸屏幕开始锯");
							}
						}).start();
						//计时器设置 起点为剩余次 250*次数 步长为250 为防止最后一次点击没侦测到，创造了250ms的空间
						MyCount myCount=new MyCount(KnifeSawTheTreeActivity.tili*250+250, 250);
						flag=true;
						myCount.start();
					}
					else {
						
						bg3.setVisibility(View.VISIBLE);
					}
				}
			}
			first++;
		}
		
		
		
		return super.onTouchEvent(event);
	}
	/** 
     * ###########################倒计时函数
     */  
	class MyCount extends CountDownTimer{  
		/** 
		 *  
		 * @param millisInFuture 倒计时总时间  
		 * @param countDownInterval 倒计时隔断时间  
		 */  
		public MyCount(long millisInFuture,long countDownInterval) {  
			super(millisInFuture,countDownInterval);  
			
		}
		/**
		 * When the countdown ends, bg3 replaces the saw frames and flag is cleared. If tili is
		 * still above zero, for instance after the server reload in onTick raised it, another
		 * startCut request goes out and a fresh countdown sized from the new tili begins, so
		 * sawing goes on without another tap.
		 */
		@Override  
		public void onFinish() {//将界面变成触摸屏幕锯币
			bg1.setVisibility(View.GONE);
			bg2.setVisibility(View.GONE);
			bg3.setVisibility(View.VISIBLE);
			flag=false;
			//计时器停止时调用，如果坚持到最后，在尝试请求一次服务器，查看是否还能使用
			if(KnifeSawTheTreeActivity.tili!=0){
				//服务器连接，将剪刀狀態發送給服務器
				new Thread(new Runnable() {
					public void run() {
						JsonUtil.JsonResult("useraction!startCut.action?phonenumber="+KnifeSawTheTreeActivity.phonenum, "触摸屏幕开始锯");
					}
				}).start();
				MyCount myCount=new MyCount(KnifeSawTheTreeActivity.tili*250+250, 250);
				flag=true;
				myCount.start();
			}
			this.cancel();  
		}
		@Override  
		public void onTick(long millisUntilFinished) {
			
			// The frame follows tili's parity before the decrement: tili 4 shows bg1 and tili 3
			// shows bg2, so successive ticks alternate.
			if((KnifeSawTheTreeActivity.tili%2)==0){
				bg1.setVisibility(View.VISIBLE);
				bg2.setVisibility(View.GONE);
				bg3.setVisibility(View.GONE);
			}
			else {
				bg1.setVisibility(View.GONE);
			    bg2.setVisibility(View.VISIBLE);
				bg3.setVisibility(View.GONE);
			}//每隔0.25s，动画切换一次，模仿刀按下去切出一道去
			KnifeSawTheTreeActivity.tili--;
			// If the count goes below zero, it stays at zero and tili and score are reloaded from the
			// server on a background thread: index 1 holds tili and index 0 holds score. The reloaded
			// values replace the score++ below, and no answer leaves both as they are.
			if(KnifeSawTheTreeActivity.tili<0){//一般不会出现
				KnifeSawTheTreeActivity.tili=0;
				//服务器更新同步刀子数据
				new Thread(new Runnable() {
					public void run() {
						final int tempsearch[]=JsonUtil.JsonGetScore();
						if(tempsearch!=null) runOnUiThread(new Runnable() {
							public void run() {
								KnifeSawTheTreeActivity.tili=tempsearch[1];
								KnifeSawTheTreeActivity.score=tempsearch[0];
								Text_tili.setText(String.valueOf(KnifeSawTheTreeActivity.tili));
								lifeoftree.setText(String.valueOf(KnifeSawTheTreeActivity.score)+"/5000");
							}
						});
					}
				}).start();
			}
			//计时器
			KnifeSawTheTreeActivity.score++;
			// Example: score 4999 becomes 5000 on this tick, so the prize dialog shows, the score
			// is reset to 0, a cutDownTree request runs on its own thread and the view then reads
			// 0/5000.
			if(KnifeSawTheTreeActivity.score>=5000){
				dlg = new MyDialog("恭喜", "经过不懈努力，您终于把树锯倒了，获得50元充值卡，我们将在2个工作日内为您充值,现在将要对积分进行初始化。", true, MainActivity.this);
    			dlg.show();
    			KnifeSawTheTreeActivity.score=0;
    			new Thread(new Runnable() {
				public void run() {
					JsonUtil.JsonResult("useraction!cutDownTree.action?phonenumber="+KnifeSawTheTreeActivity.phonenum, "砍倒树了");
				}
			}).start();
			}
			//更新UI
			Text_tili.setText(String.valueOf(KnifeSawTheTreeActivity.tili));
			lifeoftree.setText(String.valueOf(KnifeSawTheTreeActivity.score)+"/5000");
			
		}  
	}  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true after an exit confirmation; only Yes kills the
		// process, and No just closes the dialog.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:// 退回事件
			new AlertDialog.Builder(this)  
        	.setTitle("确认")  
        	.setMessage("确定退出吗？")
        	.setPositiveButton("是", new DialogInterface.OnClickListener()   
        {  
			public void onClick(DialogInterface dialoginterface, int i)   
			{  
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
            }  
        })  
        	
        	.setNegativeButton("否", null)  
        	.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//==============添加菜单  退出=======================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Same three items and ids as the list screen's menu, handled the same way below.
		menu.add(0, 1, 0, "设置");
		menu.add(0, 0, 0, "退出");
		menu.add(0, 2, 0, "联系我们");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==0){
			new AlertDialog.Builder(this)  
        	.setTitle("确认")  
        	.setMessage("确定退出吗？")
        	.setPositiveButton("是", new DialogInterface.OnClickListener()   
        {  
			public void onClick(DialogInterface dialoginterface, int i)   
			{  
				android.os.Process.killProcess(android.os.Process.myPid()); 
            }  
        })  
        	
        	.setNegativeButton("否", null)  
        	.show();
		}else if(item.getItemId()==1){
        	ServiceManager.viewNotificationSettings(MainActivity.this);
        }else if(item.getItemId()==2){
        	Intent intent = new Intent(MainActivity.this,ContactususActivity.class);
	        startActivity(intent);
        }
		
		return super.onOptionsItemSelected(item);
	}

}
