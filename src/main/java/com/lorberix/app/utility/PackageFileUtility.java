/*
 * Reads files packed into the app's assets through a static AssetManager and caches whether each
 * path exists. initialize must run first: until then isFileExists returns false without caching,
 * getBytes returns null and the listing methods return empty arrays. getString decodes getBytes
 * output as UTF-8. The search methods walk asset directories recursively and collect every file
 * path that contains the pattern.
 */
package com.lorberix.app.utility;

import android.content.res.AssetManager;

import com.lorberix.app.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 打包写入Assets的文件的访问工具类
 */
public class PackageFileUtility {

    // android asset manager, used to access file in assets folder
    private static AssetManager sAssetManager;

    /**
     * 文件是否存在的Table
     */
    private static Hashtable<String, Boolean> mFileTable;
    static {
        mFileTable = new Hashtable<String, Boolean>();
    }

    /**
     * Must be called after BaseApplication.application is set, because the asset manager is taken
     * from it.
     */
    public static void initialize() {
        sAssetManager = BaseApplication.application.getAssets();
    }

    /**
     *
     * @param relativePath
     *            file path and name relative to assets directory
     * @return
     */
    public static boolean isFileExists(String relativePath) {
        boolean ret = false;

        // Once a path has been looked up, the cached answer is reused and the asset is not opened
        // again.
        if (PackageFileUtility.mFileTable.containsKey(relativePath) == true)
        {
            ret = PackageFileUtility.mFileTable.get(relativePath);
        }
        else
        {
            if (PackageFileUtility.sAssetManager != null)
            {
                try
                {
                    // Opening the asset is the existence test: any exception, such as a missing
                    // asset, caches false for this path.
                    InputStream inputStream = PackageFileUtility.sAssetManager.open(relativePath);
                    ret = true;
                    PackageFileUtility.mFileTable.put(relativePath, true);

                    inputStream.close();
                }
                catch (Exception e)
                {
                    PackageFileUtility.mFileTable.put(relativePath, false);
                }
            }
        }

        return ret;
    }

    public static byte[] getBytes(String relativePath) {
        byte[] bytes = null;
        if (PackageFileUtility.sAssetManager != null)
        {
            try
            {
                InputStream inputStream = PackageFileUtility.sAssetManager.open(relativePath);
                // available() and a single read may give less than the whole asset, so it is read to its end.
                ByteArrayOutputStream out = new ByteArrayOutputStream(inputStream.available());
                byte[] buffer = new byte[8192];
                for (int count; (count = inputStream.read(buffer)) != -1; )
                    out.write(buffer, 0, count);
                bytes = out.toByteArray();
                inputStream.close();

                // The result is recorded only when the path has no entry yet, so an earlier answer
                // is never overwritten.
                if (PackageFileUtility.mFileTable.containsKey(relativePath) == false)
                    PackageFileUtility.mFileTable.put(relativePath, true);
            }
            catch (Exception e)
            {
                if (PackageFileUtility.mFileTable.containsKey(relativePath) == false)
                    PackageFileUtility.mFileTable.put(relativePath, false);
            }
        }
        return bytes;
    }

    public static String getString(String relativePath) {
        byte[] bytes = getBytes(relativePath);
        // A missing asset and a decode failure both yield an empty string rather than null.
        String ret = "";
        if (bytes != null) {
            try {
                ret = new String(bytes, "utf-8");
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Lists the direct entries of one asset directory only; a listing failure or a missing manager
     * gives an empty array.
     */
    public static String[] listFileName(String relativePath) {
        String[] ret;
        try {
            if (PackageFileUtility.sAssetManager != null)
                ret = PackageFileUtility.sAssetManager.list(relativePath);
            else
                ret = new String[0];
        } catch (IOException e) {
            ret = new String[0];
        }

        return ret;
    }


    /**
     * 根据查找路径和查找模式遍历所有目录找到匹配的文件名称
     * @param path
     * @param searchPattern
     * @return
     */
    public static String[] getAllFileInPathWithSearchPattern(String path,String searchPattern){
        String[] ret = new String[0];
        try {
            if (PackageFileUtility.sAssetManager != null){
                // Every '*' is dropped, so the pattern becomes a plain substring test: "*.json"
                // becomes ".json" and matches any path containing it, not only one ending with it.
                String searchPatternTemp=searchPattern.replace("*","");
                ArrayList<String> searchPathList=new ArrayList<>();
                ArrayList<String> searchReturn = getAllFileInPathWithSearchPatternImpl(searchPathList,path,searchPatternTemp);
                // Passing the zero-length array makes toArray allocate a new array of the right
                // size.
                ret = searchReturn.toArray(ret);
            }
        } catch (IOException e) {
            ret = new String[0];
        }
        return ret;

    }



    private static ArrayList<String> getAllFileInPathWithSearchPatternImpl(ArrayList<String> searchPathList, String path, String searchPattern )throws IOException{

        // Entries that list children are walked as directories and all others are tested as files,
        // so an empty directory is matched like a file.
        String[] fileNameList=PackageFileUtility.sAssetManager.list(path);
        for(String fileName:fileNameList){
            // The joined path is what gets tested and returned, so with path "data" and entry
            // "a.json" the result is "data/a.json".
            String pathName=path+"/"+fileName;
            String[] subPathList=PackageFileUtility.sAssetManager.list(pathName);
            if(subPathList.length>0){
                getAllFileInPathWithSearchPatternImpl(searchPathList,pathName,searchPattern);
            }else{
                if(pathName.indexOf(searchPattern)>=0)
                    searchPathList.add(pathName);
            }
        }
        // The same list is filled in place by every recursive call and returned to the caller.
        return searchPathList;
    }

}
