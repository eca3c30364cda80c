/*
 * Lets the user resume or delete a paused download. Downloaders and progress bars are shared
 * through maps on KnifeSawTheTreeActivity keyed by JsonUtil.urlHead plus the model's url. Resuming
 * reuses an existing downloader and bar, and deleting tears both down. Download status is kept in
 * three places: the model's ifxiazai field, the row's ifxiazai label and the "<id>_ifxiazai"
 * preference.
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

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.MessageModel;
import com.xj.KnifeSawTheTree.ModelLoadInfo;
import com.xj.KnifeSawTheTree.R;
import com.xj.KnifeSawTheTree.ServerDownloader;

public class DlgContinueDownload
{
	private MessageModel model = null;

	private Context context = null;

	/**
	 * The list row; its progress bar and status label are updated in place.
	 */
	private View view;
	
	private int position;

	private Handler handler;

	MyDialog dlg;

	public DlgContinueDownload(Context fcontext, View fview, int fposition, Handler handler)
	{
		context = fcontext;
		model = KnifeSawTheTreeActivity.mModels.get(fposition);
		view = fview;
		position = fposition;
		this.handler = handler;
	}

	/** 显示文件信息，让用户选择下载，删除或取消 */
	public void show()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

		dlgBuilder.setTitle("请选择操作");

		String[] arrayname = { "继续下载", "删除" };

		dlgBuilder.setItems(arrayname, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index into arrayname: 0 resumes and 1 deletes.
				switch (which)
				{

				/** 继续下载 */

				case 0:
					continuedown();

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

	private void continuedown()
	{
		String urlstr = JsonUtil.urlHead + model.url;
		String localfile = Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/"
				+ MessageModel.getEndName(model.name, model.type);
		// A newly created downloader uses a single thread.
		int threadcount = 1;

		// 判断map中是否已经有对应的downloader
		ServerDownloader downloader = KnifeSawTheTreeActivity.downloaders.get(urlstr);
		if (downloader == null)
		{
			downloader = new ServerDownloader(urlstr, localfile, threadcount, context, handler,
					position);
			// 把新的任务添加至Map中
			KnifeSawTheTreeActivity.downloaders.put(urlstr, downloader);

		}
		// 判断当前任务的下载状态，如果空闲，则开启下载，并添加进度条
		if (!downloader.isdownloading())
		{
			// Reached only when the downloader is idle, so a tap while it runs does nothing. The
			// bar is sized from the stored file size and completed count, so it resumes where the
			// download stopped.
			ModelLoadInfo loadInfo = downloader.getDownloaderInfors();
			// 添加进度条时判断map中有没有相同地址的进度条
			ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(urlstr);
			if (bar == null)
			{
				// A bar already registered for this URL is kept as it is; otherwise the row's own
				// bar is shown and registered.
				ProgressBar bar1 = view.findViewById(R.id.progressBar1);
				bar1.setVisibility(View.VISIBLE);
				bar1.setMax(loadInfo.getFileSize());
				bar1.setProgress(loadInfo.getComplete());
				// 把添加至界面上的进度条添加至map中
				KnifeSawTheTreeActivity.progressBars.put(urlstr, bar1);
			}

			// 把数据更新到本地
			SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
			// The preference gets the paused status, while the model and the label get the
			// downloading status.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(model.id + "_" + "ifxiazai", "暂停下载");
			editor.commit();
			KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "下载中";

			((TextView) view.findViewById(R.id.ifxiazai)).setText("下载中");
			// 开启下载任务
			downloader.download();
		}

	}

	private void delete()
	{
		String url = JsonUtil.urlHead + model.url;
		ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(url);
		// Acts only when a bar is registered for the URL. It relies on a downloader being
		// registered under the same key, as continuedown registers the downloader before the bar.
		// The downloader is fetched for delete and reset before its map entry is removed.
		if (bar != null)
		{
			bar.setVisibility(View.GONE);
			KnifeSawTheTreeActivity.progressBars.remove(url);
			KnifeSawTheTreeActivity.downloaders.get(url).delete(url);
			KnifeSawTheTreeActivity.downloaders.get(url).reset();
			KnifeSawTheTreeActivity.downloaders.remove(url);
			newFileUtils.delete(MessageModel.getEndName(model.name, model.type));
			KnifeSawTheTreeActivity.mModels.get(position).ifxiazai = "未下载";
			((TextView) view.findViewById(R.id.ifxiazai)).setText("未下载");
			// 把数据更新到本地
			SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(model.id + "_" + "ifxiazai", "未下载");
			editor.commit();
		}
	}
}
