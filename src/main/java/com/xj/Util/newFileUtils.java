/*
 * Builds paths under a KnifeSawTheTree folder on external storage to test for or delete a named
 * file.
 */
package com.xj.Util;

import android.os.Environment;

import java.io.File;

public class newFileUtils
{

    /**
     * Static but set only by the constructor, so isFileExist needs an instance built first.
     */
    private static String SDCardRoot;

    public newFileUtils()
    {
        // 得到当前外部存储设备的目录 /SDCARD

        SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }



    public boolean isFileExist(String fileName)
    {
        File file = new File(SDCardRoot + "KnifeSawTheTree/" + File.separator + fileName);
        return file.exists();
    }
    
    public static void delete(String fileName){
    	File file = new File(Environment.getExternalStorageDirectory(), "KnifeSawTheTree/" + fileName);
    	if(file.exists()){
    		// The boolean result of delete is ignored.
    		file.delete();
    	}
    }
    
}
