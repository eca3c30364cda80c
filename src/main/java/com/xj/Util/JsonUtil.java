/*
 * Holds static helpers that talk to the ad server over HTTP GET and keep the local ad list. Every
 * server call goes through connServerForResult, which yields "" on any failure, and each Json*
 * method maps that empty string and JSON errors to sentinel results. JsonGetInfo stores each new
 * ad as "<id>_<field>" keys in the "MY_list" preferences and appends its id to the "_"-separated
 * "idsString". GetList later rebuilds KnifeSawTheTreeActivity.mModels from those keys, so
 * JsonGetInfo must have stored an ad before GetList can show it. A weekday-counting date helper
 * and a bitmap fetch round it out.
 */
package com.xj.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.xj.KnifeSawTheTree.KnifeSawTheTreeActivity;
import com.xj.KnifeSawTheTree.MessageModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network methods block the calling thread until the request finishes or times out.
 * DlgUnDownload, for example, calls JsonResult from a new Thread.
 */
public class JsonUtil {
	// 服务器地址，可用系统属性 urlHead 指定
	public static String urlHead = System.getProperty("urlHead", "http://203.0.113.54:8080/AdvertisingServer/");
	
	//无返回值成功失败判断
	public static int JsonResult(String name,String queryMessage)
	{
		// Return codes: -1 when connServerForResult gave "" (no connection or a status other than
		// 200), -2 when the body is not JSON or lacks an integer "suc", otherwise the value of
		// "suc". For example, a body of {"suc":1} returns 1.
		int value = -1;
		
		String strUrl = urlHead+name; 
		String strResult = connServerForResult(strUrl);
		
		Log.i("JsonResult调用链接",queryMessage+strUrl);
		Log.i("JsonResult结果",strResult+"");
		
		if(strUrl != null){
			Log.i("JsonResult",strUrl);
		}
		
		if("".equals(strResult)){
			value = -1; //连接服务器出问题
			
		}else{
			value = -2; 
			try {
			JSONObject jsonObj = new JSONObject(strResult);
			value = jsonObj.getInt("suc");	
			} catch (JSONException e) {
			}
		}
		
		return value;
		
	}
	
	//获取用户分数和钱包值
	public static int[]JsonGetScore()
	{
		// Returns {score, wallet} or null. It is null when the response is empty or either key is
		// missing, so callers must null-check; for example, {"score":10,"wallet":3} gives {10, 3}.
		int value[] = new int[2];
		
		String path = "useraction!getScore.action?phonenumber="+KnifeSawTheTreeActivity.phonenum;
		String strUrl = urlHead+path; 
		String strResult = connServerForResult(strUrl);
		
		Log.i("JsonGetScore调用链接","获取用户分数"+strUrl);
		Log.i("JsonGetScore结果",strResult+"");
		
		if("".equals(strResult)){
			value = null; //连接服务器出问题
			
		}else{
			try {
				JSONObject jsonObj = new JSONObject(strResult);
				value[0] = jsonObj.getInt("score");	
				value[1] = jsonObj.getInt("wallet");	
			} catch (JSONException e) {
				value = null;
			}
		}
		return value;
	}
	
	//获取用户小刀等级
	public static int JsonGetGrage(String path)
	{
		// The caller supplies the whole path including its query string. Results follow
		// JsonResult's convention: -1 for no response, -2 for a bad body, else the "grage" value.
		int value = -1;
		
		String strUrl = urlHead+path; 
		String strResult = connServerForResult(strUrl);
		
		Log.i("JsonGetGrage调用链接","获取小刀等级"+strUrl);
		Log.i("JsonGetGrage结果",strResult+"");
		
		if("".equals(strResult)){
			value = -1; //连接服务器出问题
			
		}else{
			value = -2; 
			try {
			JSONObject jsonObj = new JSONObject(strResult);
			value = jsonObj.getInt("grage");	
			} catch (JSONException e) {
			}
		}
		
		return value;
		
	}
	
	//获取用户分享微博积分
	public static int JsonGetBlogScore(int id)
	{
		// Results follow the same -1 / -2 convention as JsonResult, reading "blogscore" for the
		// current phone number and the given ad id.
		int value = -1;
		
		String path = "useraction!getBlogScore.action?phonenumber="+KnifeSawTheTreeActivity.phonenum+"&id="+id;
		String strUrl = urlHead+path; 
		String strResult = connServerForResult(strUrl);
		
		Log.i("JsonGetBlogScore调用链接","获取分享微博积分"+strUrl);
		Log.i("JsonGetBlogScore结果",strResult);
		
		if("".equals(strResult)){
			value = -1; //连接服务器出问题
			
		}else{
			value = -2; 
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				value = jsonObject.getInt("blogscore");	
			} catch (JSONException e) {
			}
		}
		
		return value;
		
	}
	/**
	 * Expects a JSON array and returns silently on an empty response. A missing required field
	 * throws out of the loop, so ads after it are skipped while ads already committed stay stored.
	 * link, taobaolink and taobaotitle are optional and default to "".
	 */
	public static void JsonGetInfo(Context context) 
	{
		String path = "useraction!getInfo.action?phonenumber="+KnifeSawTheTreeActivity.phonenum;
		String strUrl = urlHead+path; 
		String strResult = connServerForResult(strUrl);
		
		Log.i("JsonGetInfo调用链接","获取广告列表"+strUrl);
		Log.i("JsonGetInfo结果",strResult);
		
		if("".equals(strResult)){
			return;
		}
		try 
		{
			//JSONArray数组
			JSONArray jsonArray = new JSONArray(strResult);
			for(int i=0;i<jsonArray.length();i++)
			{
				//JSONObject对象
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				int accessPoints = jsonObject.getInt("accessPoints");//是否已领取，1：已领取，0：未领取
				int score = jsonObject.getInt("score");
				int type = jsonObject.getInt("type");
				int vip = jsonObject.getInt("vip");
				String url = jsonObject.getString("url");
				String link = "";
				try{link = jsonObject.getString("link");}catch(JSONException te){}
				String logo = jsonObject.getString("logo");
				String overdue = jsonObject.getString("overdue");
				String name = jsonObject.getString("name");
				//type<5时才有大小
				String size = "";
				// Only types below 5 carry a size; types 5 and above keep size "" and start as
				// "已下载" instead of "未下载".
				if(type<5)
					size = jsonObject.getString("size");
				/*
				 * type>=5的广告直接标记为已下载
				 */
				String ifxiazai = "未下载";
				if(type>=5)
					ifxiazai = "已下载";
				String taobaolink = "";
				try{taobaolink = jsonObject.getString("taobaolink");}catch(JSONException te){}
				String taobaotitle = "";
				try{taobaotitle = jsonObject.getString("taobaotitle");}catch(JSONException te){}
				
				//广告放入sp记录
				SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE); 
				String idsString = sp.getString("idsString", null);
				//sp有广告
				if(idsString!=null&&!idsString.equals(""))
				{
					String idsList[] = idsString.split("_");
					//查找存在sp中的广告的广告id
					int which = 0;
					//循环退出条件：1.直到和该id相同，即所查位置
					//或者：2.查找了ids的长度后还未找到
					while(which<idsList.length&&!idsList[which].equals(""+id))
						which++;	
					//未找到
					if(which>=idsList.length)
					{
						idsString = idsString+"_"+id;
						
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("idsString", idsString);
						editor.putInt(""+id+"_"+"id", id);
						editor.putInt(""+id+"_"+"type", type);
						editor.putInt(""+id+"_"+"accessPoints", accessPoints);
						editor.putInt(""+id+"_"+"score", score);
						//下载进度和最大值由下载器初始化时确定
						//此处为sp初始化
						editor.putInt(""+id+"_"+"xiazaijindu", 0);
						editor.putInt(""+id+"_"+"xiazaimax", 0);
						
						editor.putInt(""+id+"_"+"vip", vip);
						editor.putString(""+id+"_"+"logo", logo);
						editor.putString(""+id+"_"+"name", name);
						editor.putString(""+id+"_"+"overdue", overdue);
						editor.putString(""+id+"_"+"url", url);
						editor.putString(""+id+"_"+"link", link);
						//sp中该广告的下载状态
						editor.putString(""+id+"_"+"ifxiazai", ifxiazai);
						editor.putString(""+id+"_"+"size", size);
						editor.putString(""+id+"_"+"taobaolink", taobaolink);
						editor.putString(""+id+"_"+"taobaotitle", taobaotitle);
						editor.commit();
					}
				}else//sp中没有广告
				{
					//把第一个id记录下来
					String idString = ""+id;
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("idsString", idString);
					editor.putInt(""+id+"_"+"id", id);
					editor.putInt(""+id+"_"+"type", type);
					editor.putInt(""+id+"_"+"accessPoints", accessPoints);
					editor.putInt(""+id+"_"+"score", score);
					//下载进度和最大值由下载器初始化时确定
					//此处为sp初始化
					editor.putInt(""+id+"_"+"xiazaijindu", 0);
					editor.putInt(""+id+"_"+"xiazaimax", 0);
					editor.putInt(""+id+"_"+"vip", vip);
					editor.putString(""+id+"_"+"logo", logo);
					editor.putString(""+id+"_"+"name", name);
					editor.putString(""+id+"_"+"overdue", overdue);
					editor.putString(""+id+"_"+"url", url);
					editor.putString(""+id+"_"+"link", link);
					//sp中该广告的下载状态
					editor.putString(""+id+"_"+"ifxiazai", ifxiazai);
					editor.putString(""+id+"_"+"size", size);
					editor.putString(""+id+"_"+"taobaolink", taobaolink);
					editor.putString(""+id+"_"+"taobaotitle", taobaotitle);
					editor.commit();
				}
			}
		} catch (JSONException e) 
		{
		}
	}
	/**
	 * Always replaces mModels with a new Vector, left empty when no ids are stored. Ids are walked
	 * from last to first, so the most recently added ad comes first: "3_7_9" gives models 9, 7, 3.
	 * Integer.parseInt throws on a non-numeric entry, and missing keys fall back to -1, null or
	 * "".
	 */
	public static void  GetList(Context context)
	{
		KnifeSawTheTreeActivity.mModels = new Vector<MessageModel>();
		SharedPreferences sp = context.getSharedPreferences("MY_list", Context.MODE_PRIVATE); 
		String idsString = sp.getString("idsString", null);
		if(idsString==null||idsString.equals(""))	
			return;
		String idsList[] = idsString.split("_");
		for(int i=idsList.length-1;i>=0;i--)
		{
			int id = Integer.parseInt(idsList[i]);
			int id2 = sp.getInt(""+id+"_"+"id", -1);
			int type = sp.getInt(""+id+"_"+"type", -1);
			int accessPoints = sp.getInt(""+id+"_"+"accessPoints", -1);
			int score = sp.getInt(""+id+"_"+"score", -1);
			int xiazaijindu = sp.getInt(""+id+"_"+"xiazaijindu", -1);
			int xiazaimax = sp.getInt(""+id+"_"+"xiazaimax", -1);
			int vip = sp.getInt(""+id+"_"+"vip", -1);
			String logo = sp.getString(""+id+"_"+"logo", null);
			String name = sp.getString(""+id+"_"+"name", null);
			String overdue = sp.getString(""+id+"_"+"overdue", null);
			String url = sp.getString(""+id+"_"+"url", null);
			String link = sp.getString(""+id+"_"+"link", null);
			String ifxiazai = sp.getString(""+id+"_"+"ifxiazai", null);
			String size = sp.getString(""+id+"_"+"size", null);
			String taobaolink = sp.getString(""+id+"_"+"taobaolink", "");
			String taobaotitle = sp.getString(""+id+"_"+"taobaotitle", "");
			MessageModel model = new MessageModel();
			model.id = id2;
			model.type = type;
			model.accessPoints = accessPoints;
			model.score = score;
			model.xiazaijindu = xiazaijindu;
			model.xiazaimax = xiazaimax;
			model.vip = vip;
			model.logo = logo;
			model.name = name;
			model.url = url;
			model.link = link;
			model.ifxiazai = ifxiazai;
			model.size = size;	
			model.taobaolink = taobaolink;
			model.taobaotitle = taobaotitle;
			
			//格式化时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try{
			Date date = formatter.parse(overdue);
			model.overdue = date;			
			}catch(ParseException pe){pe.printStackTrace();}
			//已领取的标识已领取
			if(ifxiazai.equals("已下载"))
				if(accessPoints==1)
					model.ifxiazai = "已领取";
			KnifeSawTheTreeActivity.mModels.add(model);
		}
	}
	/**
	 * @title 加减工作日。
	 * @param date 起始时间
	 * @param workDay 需要加减工作日
	 * @return 加减工作日后的时间
	 */
	public static Date addWorkDay(Date date, long workDay){
	    // Moves one calendar day at a time in the sign direction of workDay and counts only Monday
	    // to Friday, so the start day itself is never counted. For example, Friday plus 1 steps to
	    // Saturday and Sunday without counting, then counts Monday and returns Monday at the same
	    // time of day. A workDay of 0 returns the date unchanged.
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    int i = 1;
	    if(workDay < 0)
	    	i = -1;
	    while(workDay != 0){
	        calendar.add(Calendar.DAY_OF_MONTH, i);
	        if(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY){
	            workDay-=i;
	        }
	    }
	    return calendar.getTime();
	}	

	
	/*  
	 * 获取网络图片
	 */
	public static Bitmap getnetworkBitmap(String urlsString){
		// Returns null for a malformed URL, an IOException, or data that BitmapFactory cannot
		// decode. try-with-resources closes the stream before the finally block disconnects.
		Log.i("Bitmap", urlsString+"位置：JsonUtil-》getnetworkBitmap");
		Bitmap mBitmap = null;

		try {
			URL url = new URL(urlsString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try (InputStream is = conn.getInputStream()) {
				mBitmap = BitmapFactory.decodeStream(is);
			} finally {
				conn.disconnect();
			}
			
		} catch (MalformedURLException e) {		
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
		
	}
	
	/**
	 * 向服务器发送GET请求，IO出错时重试一次
	 * @param strUrl 服务器URL
	 * @return 服务器返回的结果，服务器不通或返回码不是200时为空串
	 */
	private static String connServerForResult(String strUrl){
        // Uses a fresh client with 3000 ms connect and read timeouts and keeps the body only for
        // status 200. An IOException triggers one retry with the same request, while a
        // ClientProtocolException is not retried. The connection manager is shut down afterwards,
        // and the "" default is what every caller tests for failure.
        HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		HttpClient httpClient =new DefaultHttpClient();
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 3000);
        try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        strResult = EntityUtils.toString(httpResponse.getEntity());
                }
        } catch (ClientProtocolException e) {
                e.printStackTrace();
        } catch(IOException e){
                Log.i("错误1", "sddd");
           try {
        	   HttpResponse httpResponse = httpClient.execute(httpRequest);
               if (httpResponse.getStatusLine().getStatusCode() == 200) {
                       strResult = EntityUtils.toString(httpResponse.getEntity());
               }
           } catch (ClientProtocolException e2) {
                   e2.printStackTrace();
           } catch(IOException e1){
        	   Log.i("错误2", "sddd");
        	   strResult = "";
           }
        }
        httpClient.getConnectionManager().shutdown();
        Log.i("获取的数据", strResult);
		return strResult;		
}
}
