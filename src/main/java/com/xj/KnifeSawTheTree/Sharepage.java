/*
 * Shares a text, optionally with a picture, to Weibo and then tries to claim share stamina for the
 * item at the passed position in KnifeSawTheTreeActivity.mModels. onCreate reads the extras and
 * starts MyshareTask at once. The task's background step calls shareweibo, asks the server for the
 * item's share score and books it. Back on the UI thread it shows the outcome in mResult. Only
 * when stamina was granted does it add it to KnifeSawTheTreeActivity.tili and signal the caller
 * through the passed Messenger.
 */
package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.xj.Util.JsonUtil;
import com.xj.Util.MyApplication;

public class Sharepage extends Activity {
	/**
	 * Set in the constructor so the inner task can use the activity as the ProgressDialog context.
	 */
	protected Activity instance;
	public int sharetype;
	public int position;
	public String nrString;
	public String picPath;
	private ProgressDialog dialog;
	private ImageButton back;
	private Messenger messenger;//分享成功后通知打开分享的界面
	MessageModel model;
	TextView mResult;
	Weibo mWeibo;
	public Sharepage() {
		instance = this;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharepage);
		MyApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		nrString = bundle.getString("nrString");
		picPath = bundle.getString("picPath");
		sharetype = bundle.getInt("sharetype");
		position = bundle.getInt("position");
		messenger = bundle.getParcelable("messenger");
		// position must index an existing entry of mModels, or get throws.
		model = KnifeSawTheTreeActivity.mModels.get(position);
		mWeibo = Weibo.getInstance();
		mResult = findViewById(R.id.shareresult);
		back = findViewById(R.id.shareback);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new MyshareTask().execute(new String[] { nrString, picPath });
	}	
	/**
	 * Returns the text to show: a login prompt when no access token exists, otherwise the Weibo
	 * response; network failures surface as WeiboException.
	 */
	private String shareweibo(String fxnr,String filePath)throws WeiboException {
		if (mWeibo.getAccessToken() == null) {
			return getString(R.string.please_login);
		}
		if (sharetype == 2) {//文字和图片
			// The picture path is relative to the KnifeSawTheTree folder on external storage.
			String file = Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/" + filePath;
			return upload(mWeibo, fxnr, file, null, null, null);
		}
		return update(mWeibo, fxnr, null, null, null);
	}
	private String upload(Weibo weibo, String status, String file,String lat, String lon, String annotation)throws WeiboException {
		return weibo.upload(status, file, lat, lon);
	}
	private String update(Weibo weibo, String status, String lat,String lon, String annotation) throws WeiboException {		
		return weibo.update(status, lat, lon);
	}	
	
	class MyshareTask extends AsyncTask<String[], Integer, String[][]> {
		/**
		 * Stays "0" when the share threw or no token exists, which skips the server score lookup.
		 */
		String flagString;//"1"：分享成功
		MyshareTask() {
			flagString = "0";
		}
		// 返回 {{分享结果, 获得的分享体力（没有时为 null）}}
		protected String[][] doInBackground(String[]... params) {
			// result[0][1] stays null unless stamina was both offered and booked; onPostExecute
			// treats that null as "nothing gained".
			String[][] result = new String[1][2];
			try {
				result[0][0] = shareweibo(params[0][0], params[0][1]);
				if (mWeibo.getAccessToken() != null) {
					flagString = "1";
				}
			} catch (WeiboException e) {
				result[0][0] = e.getMessage();
			}
			int sharescore = "1".equals(flagString) ? JsonUtil.JsonGetBlogScore(model.id) : 0;//从哪里分享都由服务器告诉分享体力
			// Example: the server offers 3 and addBlogScore answers 1, so result[0][1] becomes
			// "3"; any other answer leaves it null.
			if (sharescore > 0) {
				int suc = JsonUtil.JsonResult("useraction!addBlogScore.action?phonenumber="
						+ KnifeSawTheTreeActivity.phonenum + "&id=" + model.id, "分享微博获取积分");
				if (suc == 1) {
					result[0][1] = String.valueOf(sharescore);
				}
			}
			return result;
		}
		protected void onPostExecute(String[][] result) {
			// dialog is created in onPreExecute, which runs before this.
			dialog.dismiss();
			if (result[0][1] == null) {
				mResult.setText(result[0][0]);
				return;
			}
			int score = Integer.parseInt(result[0][1]);
			KnifeSawTheTreeActivity.tili += score;
			// Zeroing sharescore stops the in-memory model from offering share stamina again.
			model.sharescore = 0;
			mResult.setText(result[0][0] + "\n获得体力：" + score);
			try {
				// what 1 tells the opening screen the share paid out; a send failure is ignored.
				messenger.send(Message.obtain(null, 1));
			} catch (RemoteException e) {
			}
		}
		protected void onPreExecute() {			
			dialog = new ProgressDialog(instance);
			dialog.setMessage("正在分享...");
			dialog.show();
		}
		protected void onCancelled() {						
			dialog.dismiss();
		}
	}
	
	
}
