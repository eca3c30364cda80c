package com.xj.KnifeSawTheTree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

public class Sharepage extends Activity {
	protected Activity instance;
	public int sharetype;
	public int position;
	public String nrString;
	public String picPath;
	private ProgressDialog dialog;
	private ImageButton back;
	MessageModel model;
	TextView mResult;
	Weibo mWeibo;
	public Sharepage() {
			throw new Error("Unresolved compilation problems: \n"
					+ "\tThe import com.weibo.android cannot be resolved\n"
					+ "\tplease_login cannot be resolved or is not a field\n");
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new Error("Unresolved compilation problem: \n");
	}	
	private String shareweibo(String fxnr,String filePath)throws WeiboException {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tplease_login cannot be resolved or is not a field\n");
	}
	private String upload(Weibo weibo, String status, String file,String lat, String lon, String annotation)throws WeiboException {
		throw new Error("Unresolved compilation problem: \n");
	}
	private String update(Weibo weibo, String status, String lat,String lon, String annotation) throws WeiboException {		
		throw new Error("Unresolved compilation problem: \n");
	}	
	
	class MyshareTask extends AsyncTask<String[], Integer, String[][]> {
		String flagString;
		MyshareTask() {
			throw new Error("Unresolved compilation problems: \n"
					+ "\tThe import com.weibo.android cannot be resolved\n"
					+ "\tplease_login cannot be resolved or is not a field\n");
		}
		protected String[][] doInBackground(String[]... params) {
			throw new Error("Unresolved compilation problem: \n");
		}
		protected void onPostExecute(String[][] result) {
			throw new Error("Unresolved compilation problem: \n");
		}
		protected void onPreExecute() {			
			throw new Error("Unresolved compilation problem: \n");
		}
		protected void onCancelled() {						
			throw new Error("Unresolved compilation problem: \n");
		}
	}
	
	
}
