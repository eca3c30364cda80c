/*
 * Lets the user pause or delete a running download. Both actions work through the shared
 * downloader and progress bar maps on KnifeSawTheTreeActivity, keyed by JsonUtil.urlHead plus the
 * model's url. Both record status in the model, the row label and the "<id>_ifxiazai" preference.
 */
package com.xj.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.MessageModel;
import com.xj.KnifeSawTheTree.R;
import com.xj.KnifeSawTheTree.ServerDownloader;

public class DlgStopDownload
{

	/** 传入的上下文环境 */

	private Context context = null;

	/** 传进来的消息模型 */

	private MessageModel model = null;

	private View view;
	
	private int position;

	public DlgStopDownload(Context fcontext, View fview,int fposition)
	{
		context = fcontext;

		// The model is read once here; later steps use position to update the shared list entry.
		model = KnifeSawTheTreeActivity.mModels.get(fposition);

		view = fview;
		
		position = fposition;
	}

	/** 显示文件信息，让用户选择暂停下载，删除或取消 */
	public void show()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

		dlgBuilder.setTitle("请选择操作");

		String[] arrayname = { "暂停下载", "删除" };

		dlgBuilder.setItems(arrayname, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{

				/** 暂停下载 */

				case 0:
					stopdown();

					break;

				case 1:
					delete();

					break;

				}

			}
		});
		dlgBuilder.setNegativeButton("返回", null);
		dlgBuilder.show();
	}

	private void stopdown()
	{
		// 1、把状态设置为暂停下载

		((TextView) view.findViewById(R.id.ifxiazai)).setText("暂停下载");
		
		// Status is set in memory and storage before the downloader is paused, and is set even
		// when no downloader is registered.
		KnifeSawTheTreeActivity.mModels.get(position).ifxiazai="暂停下载";

		//把数据更新到本地
		SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(model.id + "_" + "ifxiazai", "暂停下载");
		editor.commit();

		// 2、去map中查找是否已经有当前任务的下载执行器，有就暂停下载
		String urlstr = JsonUtil.urlHead + model.url;

		ServerDownloader downloader = KnifeSawTheTreeActivity.downloaders.get(urlstr);
		if (downloader != null)
		{
			// pause leaves the downloader in the map, so a later resume reuses it.
			downloader.pause();
		}
	}

	private void delete()
	{
		// 去map中查找是否已经有当前任务的下载执行器，有就暂停下载
		String urlstr = JsonUtil.urlHead + model.url;

		ServerDownloader downloader = KnifeSawTheTreeActivity.downloaders.get(urlstr);
		if (downloader != null)
		{
			// Pausing first stops the transfer before its data and file are removed below.
			downloader.pause();
		}

		String url = JsonUtil.urlHead + model.url;
		ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(url);
		// Cleanup runs only when a bar is registered. It relies on a downloader existing under the
		// same key, which is fetched twice before its entry is removed.
		if (bar != null)
		{
			bar.setVisibility(View.GONE);
			KnifeSawTheTreeActivity.progressBars.remove(url);
			KnifeSawTheTreeActivity.downloaders.get(url).delete(url);
			KnifeSawTheTreeActivity.downloaders.get(url).reset();
			KnifeSawTheTreeActivity.downloaders.remove(url);
			((TextView) view.findViewById(R.id.ifxiazai)).setText("未下载");
			newFileUtils.delete(MessageModel.getEndName(model.name, model.type));
			KnifeSawTheTreeActivity.mModels.get(position).ifxiazai="未下载";
			//把数据更新到本地
			SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(model.id + "_" + "ifxiazai", "未下载");
			editor.commit();

		}
	}
}
