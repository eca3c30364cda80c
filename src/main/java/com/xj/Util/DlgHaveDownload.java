/*
 * Lets the user play, share or delete a downloaded ad. Play and share only post messages to the
 * caller's handler, with the list position in arg2. Delete removes the file, removes the id from
 * the stored id list and removes the entry from the shared model list, then refreshes the list
 * adapter.
 */
package com.xj.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.ListViewActivity;
import com.xj.KnifeSawTheTree.MessageModel;

public class DlgHaveDownload
{

	/** 传入的上下文环境 */

	private Context context = null;

	/** 传进来的消息模型 */

	private MessageModel model = null;

	private Handler handler;

	private View view;
	
	private int position;

	public DlgHaveDownload(Context fcontext, View fview, int fposition, Handler handler)
	{
		context = fcontext;
		view = fview;
		position = fposition;
		model = KnifeSawTheTreeActivity.mModels.get(fposition);

		this.handler = handler;
	}

	/** 显示文件信息，让用户选择播放，删除或取消 */
	public void show()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);

		dlg.setTitle("请选择操作");

		String[] items = { "播放", "分享微博", "删除" };

		dlg.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					play();

					break;
				case 1:

					share();
					break;
				case 2:
					delete();
					break;
				}
			}
		});

		dlg.setNegativeButton("返回", null);

		dlg.show();
	}

	private void play()
	{
		// 按类型通知界面播放
		switch (model.type)
		{
		// what 1 means play, and arg1 groups the types: 1 gives 1, 2 to 4 give 2, 5 gives 3 and 6
		// gives 4. Any other type sends nothing.
		case 1:
			Message message = Message.obtain();
			message.what = 1;
			message.arg1 = 1;
			message.arg2 = position;
			handler.sendMessage(message);

			break;

		case 2:
		case 3:
		case 4:

			Message message3 = Message.obtain();
			message3.what = 1;
			message3.arg1 = 2;
			message3.arg2 = position;
			handler.sendMessage(message3);
			break;

		case 5:

			Message message4 = Message.obtain();
			message4.what = 1;
			message4.arg1 = 3;
			message4.arg2 = position;
			handler.sendMessage(message4);

			break;

		case 6:

			Message message5 = Message.obtain();
			message5.what = 1;
			message5.arg1 = 4;
			message5.arg2 = position;
			handler.sendMessage(message5);

			break;
		}
	}

	private void delete()
	{
		// 删除文件后，需要进步列表类中的删除Model的说明，否则文件的重新加载时又会到本地，获取相应的信息了

		newFileUtils.delete(MessageModel.getEndName(model.name, model.type));

		// 更新SharePreference中的数据
		SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE);
		// idsString holds ids joined by underscores.
		String idsString = sp.getString("idsString", null);
		String iddelete = KnifeSawTheTreeActivity.mModels.get(position).id + "";

		String newString = null; // 用于最终存储新的字符串

		// 首先判断idsString是否为null，这样就可以判断SharedPreferences中信息是否存在
		if (idsString != null)
		{

			// 把idsString按下划线split后，items数组包含的就是所有的id
			String items[] = idsString.split("_");

			// 只有当items的长度大于1的情况下，才让他参与循环
			if (items.length <= 1)
			{
				// With one id stored, the list becomes empty without comparing that id to
				// iddelete.
				newString = "";
			}
			else
			{
				// Rebuilds the string without any copy of iddelete, so 3_7_9 with id 7 becomes
				// 3_9. If every id matches, newString stays null.
				for (int j = 0; j < items.length; j++)
				{
					if (iddelete.equals(items[j]))
					{
						continue;
					}
					if (newString == null)
					{
						newString = items[j];
					}
					else
					{
						newString = newString + "_" + items[j];
					}
				}
			}
		}

		// 数据更新

		SharedPreferences.Editor editor = sp.edit();

		// Putting null removes the key, which happens when nothing was stored or every id matched.
		editor.putString("idsString", newString);

		editor.commit();

		// 列表中的删除

		KnifeSawTheTreeActivity.mModels.remove(position);

		// Removing the entry from mModels shifts later entries down one position; notifying the
		// adapter redraws the list from the shortened list.
		ListViewActivity.adapter.notifyDataSetChanged();
	}

	private void share()
	{
		// what 2 asks the handler to share the entry at arg2.
		Message message = Message.obtain();
		message.what = 2;
		message.arg2 = position;
		handler.sendMessage(message);
	}
}
