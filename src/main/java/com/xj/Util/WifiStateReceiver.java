/*
 * Reacts to Wi-Fi state broadcasts by logging the new state and, when Wi-Fi is being disabled,
 * pausing every in-progress download. Downloaders and list-row views are looked up in static maps
 * on KnifeSawTheTreeActivity, keyed by JsonUtil.urlHead plus the model's url, and the status
 * string is rewritten on both the row view and the shared mModels list.
 */
package com.xj.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.MessageModel;
import com.xj.KnifeSawTheTree.R;
import com.xj.KnifeSawTheTree.ServerDownloader;

public class WifiStateReceiver extends BroadcastReceiver
{
    static String TAG = "wifistateReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras ();
        // An absent EXTRA_WIFI_STATE reads as 0, WIFI_STATE_DISABLING, so it takes the pausing branch below.
        int status = bundle.getInt(WifiManager.EXTRA_WIFI_STATE);
        // Only these three states are handled; enabled, unknown and any other value do nothing.
        switch (status)
        {
            case WifiManager.WIFI_STATE_DISABLING:
                Log.i(TAG,"网络关闭，系统将处于离线状态！");
                
                // Pause every running download and mark it as paused
                for(MessageModel m : KnifeSawTheTreeActivity.mModels)
                {
                    // The status string acts as the state flag, so only models still marked as
                    // downloading are paused.
                    if("下载中".equals(m.ifxiazai)){
                        // Downloader and view share the same key, so both lookups must use the
                        // same url prefix.
                        ServerDownloader d = KnifeSawTheTreeActivity.downloaders.get(JsonUtil.urlHead + m.url);
                        d.pause();
                        View v = KnifeSawTheTreeActivity.views.get(JsonUtil.urlHead + m.url);
                        TextView ifxiazai = v.findViewById(R.id.ifxiazai);
                        ifxiazai.setText("暂停下载");
                        // This sets the status on every model with the same id, m included; it
                        // changes fields only, not the list, so the outer for-each keeps
                        // iterating.
                        for(int i = 0;i<KnifeSawTheTreeActivity.mModels.size();i++){
                        	if(KnifeSawTheTreeActivity.mModels.get(i).id == m.id)
                        		KnifeSawTheTreeActivity.mModels.get(i).ifxiazai = "暂停下载";
                        }
                    }
                }
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Log.i(TAG,"网络关闭");
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                Log.i(TAG,"网络打开，系统将处于在线状态！");
                break;
        }
    }
    
}
