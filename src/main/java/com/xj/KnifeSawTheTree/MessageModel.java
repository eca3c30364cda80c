/*
 * Holds one material entry in public fields that callers such as ListViewActivity read directly,
 * plus getEndName, which derives a local file name from a name and a type. Type 1 adds .jpg, types
 * 2 to 4 add .mp4 and every other type adds .3gp, e.g. ("clip", 3) gives "clip.mp4".
 */
package com.xj.KnifeSawTheTree;

import java.util.Date;

public class MessageModel {
	public int id;
	public int type;//素材类型
	public String name;
	public String logo;
	public String url;
	public String link;
	public String size;//素材大小
	public int accessPoints;
	public int score;//（体力&积分
	public Date overdue;
	public String ifxiazai;//是否下载完全
	public int xiazaimax;//下载总量
	public int xiazaijindu;//下载进度
	//淘宝数据
	public String taobaolink;
	public String taobaotitle;
	//分享积分
	public int sharescore;
	public int vip;
	//================工具类==========================
	public static String getEndName(String name, int type){
		  String string = name;
		  switch(type) {
		  	case 1://图片
		  		string = name + ".jpg";
		  		break;
		  	case 2://视频
		  	case 3:
		  	case 4:
		  		string = name + ".mp4";
                break;
		  	case 5:
		  	case 6:
		  		string = name + ".3gp";
		  	default:
		  		string = name + ".3gp";		  		
		  }
		  
		  return string;

	}

}
