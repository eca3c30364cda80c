/*
 * Resumable ranged download of one ad file. getDownloaderInfors must run first: it asks the server
 * for the size, reads the saved byte count and splits the remaining bytes into threadcount ranges.
 * download then starts one thread per range. Each thread writes its bytes at their file offset
 * under the object lock and posts the running total to the handler, which moves the progress bar,
 * saves the count and, once the full size is reached, marks the ad as downloaded. pause, an IO
 * error or reset stops the threads, and the generation counter keeps threads from an earlier start
 * from writing after a new one begins.
 */
package com.xj.KnifeSawTheTree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告素材的下载器：把文件分成 threadcount 段，每段用 HTTP Range 在后台线程下载并写到文件中对应的位置。
 * 进度通过传入的 handler 回到主线程，更新进度条并保存在 MY_list 的 id_xiazaijindu 中，暂停或重启后从这里继续。
 */
public class ServerDownloader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Context context;
	private Handler handler;
	private int id;//广告 id

	/**
	 * volatile because the fetch threads read it in their loop without the lock while other
	 * threads set PAUSE or INIT.
	 */
	private volatile int state = INIT;
	private int fileSize;
	private int complete;//已下载的字节数
	/**
	 * Per range: the first byte, the last byte (inclusive) and the bytes written so far. A resumed
	 * fetch begins at start plus done.
	 */
	private int[] rangeStart;
	private int[] rangeEnd;
	private int[] rangeDone;
	private int generation;//每次开始下载加一，旧的下载线程发现后退出

	public ServerDownloader(String urlstr, String localfile, int threadcount, Context context,
			Handler handler, int position) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.context = context;
		this.handler = handler;
		this.id = KnifeSawTheTreeActivity.mModels.get(position).id;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/** 文件大小从服务器得到，已下载的字节数从保存的进度得到 */
	public synchronized ModelLoadInfo getDownloaderInfors() {
		// The ranges are built once. fileSize stays at 0 or below only when the query fails, so
		// the next call queries again.
		if (fileSize <= 0) {
			// The size query runs on its own thread so the network is not used on the calling
			// thread, but join still makes the caller wait for the answer.
			Thread query = new Thread(new Runnable() {
				public void run() {
					fileSize = querySize();
				}
			});
			query.start();
			try {
				query.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Saved progress is clamped to the size, or to 0 when the size is unknown. For
			// example, a saved 300 with size 1000 gives 300.
			complete = Math.min(prefs().getInt(id + "_xiazaijindu", 0), Math.max(fileSize, 0));
			// Example: fileSize 1000, complete 300 and threadcount 3 give block 233 and the ranges
			// 300..532, 533..765 and 766..999; the last range takes the remainder. With one thread
			// the single range is 300..999.
			int block = (fileSize - complete) / threadcount;
			rangeStart = new int[threadcount];
			rangeEnd = new int[threadcount];
			rangeDone = new int[threadcount];
			for (int i = 0; i < threadcount; i++) {
				rangeStart[i] = complete + i * block;
				rangeEnd[i] = i == threadcount - 1 ? fileSize - 1 : rangeStart[i] + block - 1;
			}
		}
		return new ModelLoadInfo(fileSize, complete);
	}

	private int querySize() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			// A non-200 answer or an IO failure gives 0, and getContentLength gives -1 when the
			// length header is missing.
			int size = conn.getResponseCode() == 200 ? conn.getContentLength() : 0;
			conn.disconnect();
			return size;
		} catch (IOException e) {
			return 0;
		}
	}

	/** 在后台线程下载还没下载的部分 */
	public synchronized void download() {
		// Nothing starts while the size is unknown, because getDownloaderInfors was not called or
		// failed, or while a download is already running.
		if (fileSize <= 0 || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		// Each start gets a new generation, which every thread compares before each write.
		final int gen = ++generation;
		// The parent directory is created so that RandomAccessFile can create the file.
		new File(localfile).getParentFile().mkdirs();
		for (int i = 0; i < threadcount; i++) {
			final int range = i;
			new Thread(new Runnable() {
				public void run() {
					fetchRange(range, gen);
				}
			}).start();
		}
	}

	private void fetchRange(int range, int gen) {
		RandomAccessFile file = null;
		HttpURLConnection conn = null;
		try {
			int from;
			synchronized (this) {
				from = rangeStart[range] + rangeDone[range];
			}
			// A finished range fetches nothing.
			if (from > rangeEnd[range]) {
				return;
			}
			conn = (HttpURLConnection) new URL(urlstr).openConnection();
			// Asks only for the missing bytes, end inclusive, for example bytes=300-999.
			conn.setRequestProperty("Range", "bytes=" + from + "-" + rangeEnd[range]);
			InputStream is = conn.getInputStream();
			file = new RandomAccessFile(localfile, "rw");
			byte[] buffer = new byte[4096];
			int len;
			// state is checked before each read, so a pause lets at most the current buffer be
			// written.
			while (state == DOWNLOADING && (len = is.read(buffer)) != -1) {
				int now;
				synchronized (this) {
					// A thread from an older generation stops without writing, so after a reset or
					// a new start its late bytes never reach the file or the totals.
					if (gen != generation) {
						break;
					}
					// The seek uses the range's own offset, so the writes land in place whatever
					// order the threads run in.
					file.seek(rangeStart[range] + rangeDone[range]);
					file.write(buffer, 0, len);
					rangeDone[range] += len;
					complete += len;
					now = complete;
				}
				// Progress is posted outside the lock, carrying the total as it stood after this
				// write.
				postProgress(now);
			}
		} catch (IOException e) {
			// A failure pauses the download only if no newer start has happened since; otherwise
			// the newer state is kept.
			synchronized (this) {
				if (gen == generation) {
					state = PAUSE;
				}
			}
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 在主线程更新进度条并保存进度，下载完时标记为已下载并刷新列表 */
	private void postProgress(final int now) {
		handler.post(new Runnable() {
			public void run() {
				ProgressBar bar = KnifeSawTheTreeActivity.progressBars.get(urlstr);
				if (bar != null) {
					bar.setProgress(now);
				}
				SharedPreferences.Editor editor = prefs().edit();
				editor.putInt(id + "_xiazaijindu", now);
				for (MessageModel m : KnifeSawTheTreeActivity.mModels) {
					if (m.id == id) {
						m.xiazaijindu = now;
					}
				}
				// Completion is detected on the handler's thread when a posted total equals
				// fileSize. The ad's bar and downloader are then dropped from the shared maps
				// before the current screen is asked to refresh its list.
				if (now == fileSize) {
					state = INIT;
					editor.putString(id + "_ifxiazai", "已下载");
					for (MessageModel m : KnifeSawTheTreeActivity.mModels) {
						if (m.id == id) {
							m.ifxiazai = "已下载";
						}
					}
					if (bar != null) {
						bar.setVisibility(View.GONE);
					}
					KnifeSawTheTreeActivity.progressBars.remove(urlstr);
					KnifeSawTheTreeActivity.downloaders.remove(urlstr);
					AbstructCommonActivity.sendMessage(AbstructCommonActivity.REFRESH_LIST);
				}
				// One commit stores the progress and, at completion, the downloaded state as well.
				editor.commit();
			}
		});
	}

	public synchronized void pause() {
		state = PAUSE;
	}

	/** 忘记保存的下载进度，url 是这个下载器下载的地址 */
	public void delete(String url) {
		// Zeroes this ad's saved progress and size keys, so a getDownloaderInfors after reset
		// starts from 0. The file and the in-memory counters are not touched here.
		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt(id + "_xiazaijindu", 0);
		editor.putInt(id + "_xiazaimax", 0);
		editor.commit();
	}

	/** 回到新建时的状态 */
	public synchronized void reset() {
		// Bumping generation makes running threads stop at their next write, and the zero size
		// makes the next getDownloaderInfors query the server and rebuild the ranges.
		state = INIT;
		generation++;
		fileSize = 0;
		complete = 0;
	}

	private SharedPreferences prefs() {
		// Progress and state are kept under id-prefixed keys in the MY_list preferences.
		return context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
	}
}
