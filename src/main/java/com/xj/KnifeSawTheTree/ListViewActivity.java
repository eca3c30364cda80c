/*
 * Shows a list screen whose ListView is backed by an ItemAdapter, which is also the item-click
 * listener and is given this activity's mHandler. Messages with what 1 open the entry at msg.arg2
 * of KnifeSawTheTreeActivity.mModels in an image, video or web screen chosen by msg.arg1. Messages
 * with what 2 start a ShareWeiboListener for that entry. Opening a screen finishes this one, as do
 * the back button and the Back key, which return to MainActivity.
 */
package com.xj.KnifeSawTheTree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;

import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;
import com.xj.Util.newFileUtils;

import org.androidpn.client.ServiceManager;

public class ListViewActivity extends AbstructCommonActivity{

	/**
	 * Flag value that handleOtherMessage answers by redrawing the list.
	 */
	private static final int REFRESH_LIST = 0x10001;
	private static final int SHOW_LOAD_STATE_VIEW = 0x10003;
	private static final int HIDE_LOAD_STATE_VIEW = 0x10004;
	private ImageButton back=null;//返回按钮
	/**
	 * Static, so the list and adapter are reached through the class and are replaced by each new
	 * onCreate.
	 */
	private static ListView listview;
	public static ItemAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Content is set only after the no-title feature and fullscreen flags, since Android
		// requires window features to be requested before content is added.
		setContentView(R.layout.listviewpage);
		init();
		// Cleared on every creation; the play branch of mHandler sets it again.
		KnifeSawTheTreeActivity.ifplaying=false;
		MyApplication.getInstance().addActivity(this);
		listview=this.findViewById(R.id.list);
		adapter=new ItemAdapter(this,listview,mHandler);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(adapter);

	}
	//消息处理
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 plays an entry: arg1 picks the viewer (1 image, 2 video, 3 web page with
				// the entry's url, 4 survey page) and arg2 indexes
				// KnifeSawTheTreeActivity.mModels. ifplaying is set before the type is checked, so
				// it stays true even when no screen opens.
				if(msg.what==1){
					KnifeSawTheTreeActivity.ifplaying=true;
			        //播放标记
					int type=msg.arg1;//得到类型
					int position=msg.arg2;//获得素材序号
			        final MessageModel model = KnifeSawTheTreeActivity.mModels.get(position);
					switch(type){
					case 1://图片
						newFileUtils fileUtils=new newFileUtils();
						// Image and video viewers open only when newFileUtils finds the getEndName
						// file, e.g. name "a" with type 1 gives "a.jpg"; otherwise the message
						// does nothing more.
						if(fileUtils.isFileExist(MessageModel.getEndName(model.name,model.type))){
							Intent intent = new Intent(ListViewActivity.this,Imagepage.class);
							Bundle bundle = new Bundle();
				            bundle.putInt("position", position);//压入数据 
							intent.putExtras(bundle);//压入
							startActivity(intent);
							// Each branch that opens a screen passes position in the bundle and
							// then finishes this activity.
							finish();
						}break;
					case 2://视频
						newFileUtils fileUtils1=new newFileUtils();
						if(fileUtils1.isFileExist(MessageModel.getEndName(model.name,model.type))){
						    Intent intent = new Intent(ListViewActivity.this,Videopage.class);
						    Bundle bundle = new Bundle();
				            bundle.putInt("position", position);//压入数据 
				            intent.putExtras(bundle);//压入
					        startActivity(intent);
					        finish();}
					    break;
					case 3://网页
						Intent intent = new Intent(ListViewActivity.this,Webpage.class);
						Bundle bundle = new Bundle();
				        bundle.putString("url", model.url);
				        bundle.putInt("position", position);//压入数据 
				        intent.putExtras(bundle);//压入
				        startActivity(intent);
				        finish();
						break;
					case 4:
						Intent intent2 = new Intent(ListViewActivity.this,Webpage.class);
						Bundle bundle2 = new Bundle();
				        // The url is JsonUtil.urlHead plus Iresearch/research01.jsp with the
				        // entry's id and the stored phone number, e.g. id 7 gives
				        // ...research01.jsp?id=7&phonenumber= followed by phonenum.
				        bundle2.putString("url", JsonUtil.urlHead+"Iresearch/research01.jsp?id="+model.id+"&phonenumber="+KnifeSawTheTreeActivity.phonenum);
				        bundle2.putInt("position", position);//压入数据 
				        intent2.putExtras(bundle2);//压入
				        startActivity(intent2);
				        finish();
				        break;
					}
				}
				else if(msg.what==2) {//分享
					int position=msg.arg2;
					 final MessageModel model = KnifeSawTheTreeActivity.mModels.get(position);
					 String fenString;
					 switch(model.type){
					 case 1://图片
						 fenString="分享一张有趣图片：【"+model.name+"】，来自《小刀锯大树》手机应用";
						 String pathString=MessageModel.getEndName(model.name,model.type);
						 new ShareWeiboListener(fenString,pathString,ListViewActivity.this,2,position,shareweiboHandler).start();
						 break;
					 case 5:
					 case 6:
						 fenString="分享一条有趣广告：【"+model.name+"】，来自《小刀锯大树》手机应用"+model.url;
						 new ShareWeiboListener(fenString,"",ListViewActivity.this,1,position,shareweiboHandler).start();
						 break;
					 default://视频
						
						 fenString="分享一条有趣视频：【"+model.name+"】，来自《小刀锯大树》手机应用"+model.link;
						 new ShareWeiboListener(fenString,"",ListViewActivity.this,1,position,shareweiboHandler).start();
						 break;
					 }
				}
			};
			
		};
		//分享结果处理
		Handler shareweiboHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				 
				}
			}
		};
		private void init(){
			back =findViewById(R.id.listback);//返回按钮
			back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ListViewActivity.this,MainActivity.class);
		        	
			        startActivity(intent);
			        finish();
			        
				}
			});
			// Swaps the pressed and normal backgrounds and returns false, so the touch is not
			// consumed and the click listener still fires.
			back.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
			        if(event.getAction() == MotionEvent.ACTION_DOWN){//如果按键被压下
			        	v.setBackgroundResource(R.drawable.listpage6);
			        }else if(event.getAction() == MotionEvent.ACTION_UP){
			        	v.setBackgroundResource(R.drawable.listpage5);
			        }
			        return false;
				} 
			});
			
		}
		@Override
		protected void handleOtherMessage(int flag) {
			// Only REFRESH_LIST is acted on; it makes the list redraw from the adapter's current
			// data.
			switch(flag){
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back starts MainActivity and finishes; every key code, Back included, is then still
			// passed to the superclass.
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:// 退回事件
				Intent intent = new Intent(ListViewActivity.this,MainActivity.class);
	        	
		        startActivity(intent);
		        finish();
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
//==============添加菜单  退出=======================================
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Item ids drive onOptionsItemSelected: 0 asks to exit, 1 opens notification settings
			// and 2 opens the contact page.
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
					// Confirming kills the whole process rather than finishing activities one by
					// one.
					android.os.Process.killProcess(android.os.Process.myPid()); 
	            }  
	        })  
	        	
	        	.setNegativeButton("否", null)  
	        	.show();
			}else if(item.getItemId()==1){
	        	ServiceManager.viewNotificationSettings(ListViewActivity.this);
	        }else if(item.getItemId()==2){
	        	Intent intent = new Intent(ListViewActivity.this,ContactususActivity.class);
		        startActivity(intent);
	        }
			return super.onOptionsItemSelected(item);
		}

}
