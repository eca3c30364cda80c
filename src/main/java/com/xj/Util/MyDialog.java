/*
 * Wraps an Android spinner ProgressDialog (show) and a one-button alert (show2). cancel() acts on
 * the dialog that show() created, so show() must run first; DlgUnDownload relies on this when it
 * cancels the spinner from its worker thread.
 */
package com.xj.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog 
{
	private Context context;
	private String title;
	private String message;
	private boolean queding = false;
	
	ProgressDialog dialog = null;

	/**
	 * A null title or message is simply not set by show(); when fqueding is true, show() adds an
	 * OK button whose empty listener only closes the dialog.
	 */
	public MyDialog(String ftitle,String fmessage,boolean fqueding,Context fcontext) 
	{
		this.title = ftitle;
		this.message = fmessage;
		this.queding =fqueding;
		this.context = fcontext;
	}
	
	public void show() 
	{
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式
		if(title != null){
			dialog.setTitle(title);
		}
		if(message != null){
			dialog.setMessage(message);
		}
		dialog.setIcon(android.R.drawable.ic_dialog_map);
		if(queding){
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		dialog.setIndeterminate(false); // 设置ProgressDialog 的进度条是否不明确
		dialog.setCancelable(true); // 设置ProgressDialog 是否可以按退回键取消
		dialog.show();
	}
	
	/**
	 * Uses the message as the alert title and ignores the title field; it does not touch the
	 * spinner dialog.
	 */
	public void show2(){
		AlertDialog.Builder dlg2= new AlertDialog.Builder(context);
		dlg2.setTitle(message);
		dlg2.setIcon(android.R.drawable.ic_dialog_info);
		dlg2.setPositiveButton("确定", null);
		dlg2.show();
	}
	
	public void cancel()
	{
		dialog.cancel();
	}
}
