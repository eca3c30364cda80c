/*
 * Binds the shared ad list in KnifeSawTheTreeActivity.mModels to rows, and routes row taps to a
 * dialog chosen by the ad's state text. getView reuses one row view per ad URL from the shared
 * views map and fills it in. For a running or paused download it shows a progress bar and creates
 * a ServerDownloader when none exists for that URL, so the dialogs and the downloader reach the
 * same row and bar. Icons are fetched on background threads and cached per URL once they are
 * posted back through the handler.
 */
package com.xj.KnifeSawTheTree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xj.Util.DlgContinueDownload;
import com.xj.Util.DlgHaveDownload;
import com.xj.Util.DlgStopDownload;
import com.xj.Util.DlgUnDownload;
import com.xj.Util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告列表的适配器：每行显示广告的图标、名称、大小、体力、状态和下载进度，点击一行按状态弹出操作菜单。
 */
public class ItemAdapter extends BaseAdapter implements OnItemClickListener {
	private Context context;
	private Handler handler;
	/**
	 * Icon cache keyed by the full icon URL; it is written only inside runnables posted to
	 * handler.
	 */
	private Map<String, Bitmap> logos = new HashMap<String, Bitmap>();

	public ItemAdapter(Context context, ListView listview, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public int getCount() {
		return KnifeSawTheTreeActivity.mModels.size();
	}

	public Object getItem(int position) {
		return KnifeSawTheTreeActivity.mModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel model = KnifeSawTheTreeActivity.mModels.get(position);
		String urlstr = JsonUtil.urlHead + model.url;
		// Rows are keyed by urlHead plus model.url, the same key that the downloaders and
		// progressBars maps use.
		View view = KnifeSawTheTreeActivity.views.get(urlstr);
		// A cached view inflated for another Context, such as an earlier list screen, is rebuilt
		// so that the row belongs to this list.
		if (view == null || view.getContext() != context) {//每个广告只用一个行视图，菜单写入的就是显示的那一行
			view = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
			KnifeSawTheTreeActivity.views.put(urlstr, view);
		}
		((TextView) view.findViewById(R.id.name)).setText(model.name);
		((TextView) view.findViewById(R.id.size)).setText(model.size);
		((TextView) view.findViewById(R.id.score)).setText("体力：" + model.score);
		((TextView) view.findViewById(R.id.ifxiazai)).setText(model.ifxiazai);
		ProgressBar bar = view.findViewById(R.id.progressBar1);
		// Only the two in-progress states show the bar, and its max and progress come from the
		// model, so a paused download shows how far it got. Putting the bar in progressBars lets
		// the downloader's posted progress move it.
		if ("下载中".equals(model.ifxiazai) || "暂停下载".equals(model.ifxiazai)) {
			bar.setVisibility(View.VISIBLE);
			bar.setMax(model.xiazaimax);
			bar.setProgress(model.xiazaijindu);
			KnifeSawTheTreeActivity.progressBars.put(urlstr, bar);
			if (!KnifeSawTheTreeActivity.downloaders.containsKey(urlstr)) {//重启后还没有下载器，菜单的继续下载和删除要用到它
				// The file is KnifeSawTheTree/ on external storage plus the name from
				// MessageModel.getEndName. A single download thread is used, and the position lets
				// the downloader read the ad id from mModels.
				String localfile = Environment.getExternalStorageDirectory() + "/KnifeSawTheTree/"
						+ MessageModel.getEndName(model.name, model.type);
				KnifeSawTheTreeActivity.downloaders.put(urlstr,
						new ServerDownloader(urlstr, localfile, 1, context, handler, position));
			}
		} else {
			bar.setVisibility(View.GONE);
		}
		showLogo(view.findViewById(R.id.logo), JsonUtil.urlHead + model.logo);
		return view;
	}

	/** 图标在后台线程下载，下载过的直接显示 */
	private void showLogo(final ImageView logo, final String logoUrl) {
		// A cached icon is shown at once, without a new fetch.
		if (logos.containsKey(logoUrl)) {
			logo.setImageBitmap(logos.get(logoUrl));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = JsonUtil.getnetworkBitmap(logoUrl);
				// The bitmap is stored and set inside a runnable posted through handler, so the
				// cache and the view are not touched on the fetch thread.
				handler.post(new Runnable() {
					public void run() {
						logos.put(logoUrl, bitmap);
						logo.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String state = KnifeSawTheTreeActivity.mModels.get(position).ifxiazai;
		// The menu depends on the state text. Any state other than the first three, for example
		// 已下载 or 已领取, gets the downloaded menu.
		if ("未下载".equals(state)) {
			new DlgUnDownload(context, view, position, handler).show();
		} else if ("下载中".equals(state)) {
			new DlgStopDownload(context, view, position).show();
		} else if ("暂停下载".equals(state)) {
			new DlgContinueDownload(context, view, position, handler).show();
		} else {//已下载、已领取
			new DlgHaveDownload(context, view, position, handler).show();
		}
	}
}
