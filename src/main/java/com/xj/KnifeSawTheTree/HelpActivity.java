/*
 * Shows a static help page. onCreate fills the answer TextViews of a layout with fixed explanatory
 * text and makes the heading views fake-bold through their paints. init wires an image button back
 * to MainActivity, and the back key does the same, both starting MainActivity and finishing this
 * page. An options menu offers notification settings through ServiceManager, a confirmed exit that
 * kills the process, and a contact page.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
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
import android.widget.TextView;

import com.xj.Util.MyApplication;

import org.androidpn.client.ServiceManager;

public class HelpActivity extends Activity{
	private ImageButton back;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.helppage);
		init();
		MyApplication.getInstance().addActivity(this);
		
		TextView title = findViewById(R.id.title);
		// getPaint returns the view's own paint, so setting fake bold on it changes how that
		// heading draws; tp is reused for each heading in turn.
		TextPaint tp = title.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt0 = findViewById(R.id.txt0);
		tp = txt0.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt01 = findViewById(R.id.txt01);
		// The headings keep their layout text and only the answer views get text here, each ending
		// in a newline for spacing below it.
		txt01.setText("“小刀锯大树”出自南方方言，意思是只要你持之以恒，坚持不懈，通过努力最终能实现一个不可能完成的任务。在这个手机应用里，" +
				"你可以扮演“小刀哥”去完成这个任务，用小刀锯断大树，拿到树顶上的奖励（50元手机充值话费）。\n");
		TextView shuoming = findViewById(R.id.txt1);
		tp = shuoming.getPaint(); 
		tp.setFakeBoldText(true);
		TextView shuomingneirong = findViewById(R.id.txt11);
		shuomingneirong.setText("\nA：你只要下载应用并使用您手机号码注册成功，然后无需额外操作。每天即可自动收到各种类型的广告内容，观看这些广告一次即可获得相应体力" +
				"（积分）。成功累计到5000即可完成任务。随后50元话费将在7个工作日内充值到注册手机号码上。\n");
		TextView shiyong = findViewById(R.id.txt2);
		tp = shiyong.getPaint(); 
		tp.setFakeBoldText(true);
		TextView shiyongneirong = findViewById(R.id.txt21);
		shiyongneirong.setText("A: 您可以通过以下方式获得体力。\n1.新注册成功，自动获得300体力\n2.升级小刀（完善个人资料）可获得500体力\n" +
				"3.每天可自动收到推送广告，每个广告都有一定数额的体力值，观看后可点击按钮即可获得。\n");
		TextView tebie = findViewById(R.id.txt3);
		tp = tebie.getPaint(); 
		tp.setFakeBoldText(true);
		TextView tebieneirong = findViewById(R.id.txt31);
		tebieneirong.setText("A: 系统会根据用户资料的详细程度进行广告投递！因此您资料越详细，收到的广告就越多请尽快完善你的资料吧。\n");
		TextView suoyou = findViewById(R.id.txt4);
		tp = suoyou.getPaint(); 
		tp.setFakeBoldText(true);
		TextView suoyouneirong = findViewById(R.id.txt41);
		suoyouneirong.setText("A: 当“锯树”值达5000/5000，即为锯树成功，你将在7个工作日内收到相应话费充值。同时大树生命值重置，继续锯树并获得下一个充值机会。\n");
		TextView mianze = findViewById(R.id.txt5);
		tp = mianze.getPaint(); 
		tp.setFakeBoldText(true);
		TextView mianzeneirong = findViewById(R.id.txt51);
		mianzeneirong.setText("A: 广告是智能推送式，有广告达到时，会提示你接受查看，除此之前无需做其他操作。\n");
		TextView xieyi = findViewById(R.id.txt6);
		tp = xieyi.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt61 = findViewById(R.id.txt61);
		txt61.setText("A: 广告分多种类型，包括视频、网页、图片、互动调查。对应不同体力积分。\n");
		TextView falv = findViewById(R.id.txt7);
		tp = falv.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt71 = findViewById(R.id.txt71);
		txt71.setText("A: 一般网页、互动类广告所占流量很少，可以随时下载，而图片、视频类广告大小相对较大，建议你在WIFI环境下载观看，体验更好。\n");
		TextView txt8 = findViewById(R.id.txt8);
		tp = txt8.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt81 = findViewById(R.id.txt81);
		txt81.setText("A: 会的，一般广告有查收期限，过期后再查阅广告就不能获得体力积分了，所以请留意每个广告的有效期，抓紧查收。\n");
		TextView txt9 = findViewById(R.id.txt9);
		tp = txt9.getPaint(); 
		tp.setFakeBoldText(true);
		TextView txt91 = findViewById(R.id.txt91);
		txt91.setText("A: 是的，而且必须是你本人的手机号码，作为账户充值的唯一凭证，请确保注册手机号码准确无误。\n");
		
	}
	
private void init(){
		
		back = findViewById(R.id.ibut);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//按钮松开和按下的效果
		back.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The background swaps on press and release to show a pressed state, and other
				// actions such as a move leave it unchanged.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.listpage6);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.listpage5);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the background change.
				return false;
			}
		});
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {           
        switch(keyCode)
        { 
        case KeyEvent.KEYCODE_BACK:
        	// Back opens MainActivity and finishes this page, then still passes the event on to
        	// the default key handling.
        	Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
            break;
        }
          
        return super.onKeyDown(keyCode, event); 
    }
//任务菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//创建设置、退出、联系我们三个菜单项
		menu.add(0,1,0,"设置");
		// onOptionsItemSelected dispatches on these item IDs, not on titles: 0 is exit, 1 is
		// settings and 2 is contact.
		menu.add(0,0,0,"退出");
		menu.add(0,2,0,"联系我们");

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//对应“退出”
		if(item.getItemId() == 0){
			new AlertDialog.Builder(this).setTitle("确认")
										 .setMessage("确定退出吗？")
										 .setPositiveButton("是", new DialogInterface.OnClickListener() {
					
											// Killing its own process ends the app at once,
											// without the activities being finished one by one.
											public void onClick(DialogInterface dialog, int which) {
												//退出
												android.os.Process.killProcess(android.os.Process.myPid());
											}
										 })
										 .setNegativeButton("否", null)
										 .show();

			
			
		}
		//对应“设置”
		else if(item.getItemId()==1){
			ServiceManager.viewNotificationSettings(this);
		}
		else if(item.getItemId()==2){
			// The contact page opens on top without finishing this page, unlike the back button.
			Intent intent = new Intent(this,ContactususActivity.class);
			startActivity(intent);
		}
		
		// Each selection still falls through to the default handling, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

}
