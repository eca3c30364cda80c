/*
 * Offers a one-item menu for one row of the ad list and, when the item is chosen, starts or
 * resumes that ad's file download. The constructor takes the model at the given position in
 * KnifeSawTheTreeActivity.mModels, so the position must be valid there. download() checks that
 * external storage is mounted and builds the target path under the KnifeSawTheTree folder,
 * rejecting any path that resolves outside it. For entries with vip 0 it tells the server on a
 * background thread. It then reuses or creates a ServerDownloader, and caches a progress bar, both
 * keyed by the full URL in maps on KnifeSawTheTreeActivity, and records the state in the "MY_list"
 * preferences.
 */
package com.xj.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.MessageModel;
import com.xj.KnifeSawTheTree.ModelLoadInfo;
import com.xj.KnifeSawTheTree.R;
import com.xj.KnifeSawTheTree.ServerDownloader;

/**
 * 未下载广告的操作菜单：下载
 */
public class DlgUnDownload {
	private Context context = null;
	private MessageModel model = null;
	private View view;
	private int position;
	MyDialog dlg;
	private Handler handler;
    public DlgUnDownload(Context fcontext, View fview, int fposition, Handler handler) {
    	this.context = fcontext;
    	// The model is looked up once here, but download() writes progress and status back through
    	// mModels.get(position), so the position must still point at the same entry when the menu
    	// item is picked.
    	this.model = KnifeSawTheTreeActivity.mModels.get(fposition);
    	this.view = fview;
    	this.position = fposition;
    	this.handler = handler;
    }
    
	/**
	 * Builds the list dialog: item index 0 is the only entry and calls download(), and the
	 * negative button has a null listener, so it only dismisses the dialog.
	 */
	public void show()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setTitle("请选择操作");
		
		String items[];
		
		items = new String[1];
		items[0] = "下载";
		
		dlgBuilder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which)
				{
				case 0:
					download();
					break;
				}
			}
			
		});
		dlgBuilder.setNegativeButton("返回", null);
		dlgBuilder.show();
	}
	
	/**
	 * Runs on the UI thread from the menu click; apart from the server notice, all map, preference
	 * and view updates here happen synchronously before the downloader is started.
	 */
	private void download(){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(context, "SD卡不可用，请检查...", Toast.LENGTH_LONG).show();
		}else
		{
			String localdir = Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/";
			String localfile = localdir+MessageModel.getEndName(model.name, model.type);
			// Rejects names that canonicalize outside localdir, for example a name containing
			// "../", with a toast before any dialog, thread or downloader is created.
			if(!isInsideFolder(localdir, localfile))
			{
				Toast.makeText(context, "文件名无效", Toast.LENGTH_LONG).show();
				return;
			}
			// Only entries with vip equal to 0 send the download notice; the spinner is cancelled
			// from the worker thread once JsonResult returns, and the returned code is not
			// checked.
			if(model.vip==0)
			{
				dlg = new MyDialog(null, "开始下载...", false, context);
				dlg.show();
				//服务器开启下载记录
				new Thread(new Runnable(){
					@Override
					public void run() {
						JsonUtil.JsonResult("useraction!download.action?phonenumber="+KnifeSawTheTreeActivity.phonenum+"&id="+model.id,"标记开始下载");
						dlg.cancel();
					}
				}).start();
			}
			//新建下载线程
			String urlstr = JsonUtil.urlHead+model.url;
			int threadcount = 1;
			
			// Keying by urlstr means a second tap on the same URL reuses the stored downloader,
			// with the handler and position it was built with, and the isdownloading check below
			// then leaves a running download untouched.
			ServerDownloader downloader = KnifeSawTheTreeActivity.downloaders.get(urlstr);
			if(downloader ==null)
			{
				downloader = new ServerDownloader(urlstr, localfile, threadcount, context, handler, position);
				KnifeSawTheTreeActivity.downloaders.put(urlstr, downloader);
			}
			if(!downloader.isdownloading())
			{
				ModelLoadInfo loadInfo = downloader.getDownloaderInfors();
				//设置进度条最大值
				ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(urlstr);
				// A bar is set up only the first time a URL is seen: it takes progressBar1 from
				// this row's view, sets its max to the file size, saves that size as
				// "<id>_xiazaimax" and in the model, and sets progress to the completed amount.
				// Later taps reuse the cached bar without resetting these.
				if(bar==null)
				{
					bar = view.findViewById(R.id.progressBar1);
					bar.setVisibility(View.VISIBLE);
					bar.setMax(loadInfo.getFileSize());
					SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(""+model.id+"_"+"xiazaimax", loadInfo.getFileSize());
					editor.commit();
					KnifeSawTheTreeActivity.mModels.get(position).xiazaimax = loadInfo.getFileSize();
					bar.setProgress(loadInfo.getComplete());
					//进度条集合放入进度条
					KnifeSawTheTreeActivity.progressBars.put(urlstr, bar);
				}
				//改变下载状态
				SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(""+model.id+"_"+"ifxiazai", "暂停下载");
				editor.commit();
				KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "下载中";
				((TextView)view.findViewById(R.id.ifxiazai)).setText("下载中");
				//开启下载
				downloader.download();
			}
		}
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test.
	 * Appending the separator stops a sibling such as ".../KnifeSawTheTreeX/a" from matching
	 * ".../KnifeSawTheTree", and a target equal to the folder itself fails. Any IOException during
	 * resolution counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(file).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
}
