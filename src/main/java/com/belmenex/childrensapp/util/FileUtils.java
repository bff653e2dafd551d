/*
 * Size, existence and deletion helpers for file system paths. getPathSize and getPathSizeSafe hand
 * off to getFileSize or the recursive getDirectorySize and return 0 for a missing path or when an
 * exception escapes; getTotalSize walks a folder tree using File.length instead. deleteRecursively
 * removes children depth first before their folder.
 */
package com.belmenex.childrensapp.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件操作
 * 
 * 
 */
public final class FileUtils {

    
    public static long getPathSize(String path)
    {
    	// file not exist
    	File file = new File(path);
    	// A missing path gives 0, the same result as an empty file.
    	if (!file.exists())
    	{
    		return 0;
    	}

    	long ret = 0;
		try
		{
	    	// check if target is file
			if (!file.isDirectory())
			{
				ret = getFileSize(file);
			}
			else
			{
				// An exception anywhere in the recursion, e.g. listFiles returning null for an
				// unreadable folder, leaves ret at 0 for the whole path.
				ret = getDirectorySize(file);
			}
        }
        catch (Exception e)
        {
        }
        
        return ret;
    }
    /**
     * Same result as getPathSize; the only difference is that the caught exception's stack trace
     * is printed.
     */
    public static long getPathSizeSafe(String path){
    	long ret=0;
    	File file = new File(path);
    	if(file.exists()){
    		try {
				if (!file.isDirectory()){
					ret = getFileSize(file);
				}else{
					ret = getDirectorySize(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return ret;
    }
    public static long getFileSize(File file)
    {
        long ret = 0;
		try
		{
	        if (file.exists())
	        {
	            FileInputStream fis = new FileInputStream(file);
	            try
	            {
	                // The size is taken as available() on a freshly opened stream; a missing file
	                // or any error gives 0, and the finally block closes the stream even if
	                // available() throws.
	                ret = fis.available();
	            }
	            finally
	            {
	                fis.close();
	            }
	        }
		}
		catch (Exception e)
		{
		}
		
        return ret;
    }
    
    private static long getDirectorySize(File file)
    {
        long ret = 0;
        File[] flist = file.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                ret += getDirectorySize(flist[i]);
            }
            else
            {
                ret += getFileSize(flist[i]);
            }
        }   
        return ret;
    }
    public static boolean deleteFile(String file){
    	File oFile = new File(file);
    	if(!oFile.exists())
    		return false;
    	else{
    		return oFile.delete();
    	}
    }
    public static boolean isFileExists(String path){
    	boolean bool = false;
    	if(path!=null&&!TextUtils.isEmpty(path)){
    		try {			
    			File f =new File(path);
    			if(f.exists()){
    				bool = true;
    				
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}	
    	}
    	return bool;
    }
    /**
     * 文件是否存在，路径为空时为 false
     */
    public static boolean fileIsExists(String path){
    	return isFileExists(path);
    }
    public static long getTotalSize(File f){
    	long size = 0;
    	try{
			// Sums File.length values; if an exception stops the walk partway, the total gathered
			// so far is returned.
			File[] flist = f.listFiles();
			for (int i = 0; i < flist.length; i++){
				if (flist[i].isDirectory())
				{
					size += getTotalSize(flist[i]);
				}
				else
				{
					size += flist[i].length();
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return size; 
    }
    
    /**
     * 递归删除文件夹下面所有的文件和文件夹
     * @param selPath
     */
    public static void deleteRecursively(String selPath){
    	if(!TextUtils.isEmpty(selPath)){
    		try {
    			File selectFile = new File(selPath);
    	   	
    	    	// Children are deleted first, so a folder's contents are gone before the folder
    	    	// itself is tried.
    	    	if(selectFile.isDirectory()){
    	    		
    	    		/*遍历该文件夹下面的文件和文件夹*/
    	    		 File[] files = selectFile.listFiles();  
    	             for (int i = 0; i < files.length; i++) {  
    	                 deleteRecursively(files[i].getAbsolutePath());  
    	             }  
    	    	}
    	    	
    	    	if (!selectFile.isDirectory()) {// 如果是文件，则直接删除
    				selectFile.delete();
    			} else {// 上一步已经删除了文件夹下的文件，现在如果文件夹大小依然为0，则直接删除，否则不删除
    				File[] fileList = selectFile.listFiles();
    				// The folder is removed only if it is empty after the children pass, so a
    				// child that could not be deleted keeps its parent in place.
    				if (fileList.length == 0) {
    					selectFile.delete();
    				}
    			}
    	    	
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}   	 
    }
   
    
    public static long bytesToMegabytes(double bytes) {
        // The division is between whole numbers and truncates; e.g. 5242880 bytes gives 5 and
        // 3000000 gives 2.
        return (long) Math.floor(bytes) / (1024 * 1024);
    }
}
