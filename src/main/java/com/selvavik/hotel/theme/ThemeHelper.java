/*
 * Decides when a new theme package must be downloaded, and keeps the current theme's metadata in
 * preferences. checkThemeUpdate asks the server through GetThemeTask and compares the first
 * returned theme with the valid local one. When they differ, it starts DownloadThemeApkService.
 * That service calls saveCurrentAppThemeToSP after the download, which deletes the old package
 * file and stores the new theme as JSON under "currentThemePath". A stored theme counts only while
 * isThemeValid holds, so an expired one reads as absent through loadNativeApkTheme. Package files
 * live at filesDir/id/version.apk, the same layout the service writes.
 */
package com.selvavik.hotel.theme;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.ThemeResult.AppTheme;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {


    /**
     * 获取Task,检查是否有最新的主体并更新
     * @param context
     * @param hotelType 用于请求接口的标签
     */
    public static void checkThemeUpdate(final Context context,String hotelType) {

        // 根据指定的hotelType, get最新的Theme的信息
        final GetThemeTask themeTask = new GetThemeTask(context, hotelType);

        themeTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ThemeResult>() {
            @Override
            public void onTaskFinish(ThemeResult result, InnmallTask task, Exception e) {

                if (result != null) {
                    // Only the first list entry is considered; a stat other than 1 just logs the
                    // server message.
                    if (result.getStat() == 1 && result.getResult() != null && result.getResult().size() > 0) {

                        ThemeResult.AppTheme netAppTheme = result.getResult().get(0);

                        AppTheme localAppTheme = loadNativeApkTheme(context);

                        if(isThemeValid(netAppTheme)){ //如果他是一个有效的皮肤包

                            if(localAppTheme!=null){ //如果当前已经有皮肤包

                                // Only ids are compared, so a new version under the same id does
                                // not trigger a download.
                                if(!TextUtils.equals(localAppTheme.getId(),netAppTheme.getId())){ //如果皮肤包ID发生了变化,则下载新的皮肤包

                                    Intent intent = new Intent(context, DownloadThemeApkService.class);
                                    intent.putExtra("appTheme",netAppTheme);
                                    context.startService(intent);

                                    //当皮肤包变更后,下载新的皮肤包并且把老的资源包删除
                                }

                            }else { //如果当前并未找到皮肤包,下载操作一致

                                Intent intent = new Intent(context, DownloadThemeApkService.class);
                                intent.putExtra("appTheme",netAppTheme);
                                context.startService(intent);
                            }

                        }

                    } else {
                        Debug.log("==== checkThemeUpdate === ", result.getMsg());
                    }
                }else {
                   // With no result at all, the stored theme and its package file are removed.
                   removeNativeAppTheme(context);
                    Debug.log("==== removeNativeAppTheme === ", "NativeAppTheme Invalid");
                }
            }
        });
        TaskManager.getInstance().executeTask(themeTask);
    }



    /**
     * 把需要更新的皮肤包保存到sp中去
     * @param context
     * @param appTheme
     */
    public static void saveAppThemeToSP(Context context,ThemeResult.AppTheme appTheme){

        List<ThemeResult.AppTheme> appThemeList = getAppThemeListFromSP(context);
        // Appends without checking for an entry with the same id, so repeated saves leave
        // duplicates.
        appThemeList.add(appTheme);
        String jsonArray = JSON.toJSONString(appThemeList);
        Preferences.saveString(context, "appThemeList", jsonArray);
    }

    /**
     * 把当前的皮肤包保存到sp中去
     * @param context
     * @param appTheme
     */
    public static void saveCurrentAppThemeToSP(Context context,ThemeResult.AppTheme appTheme){

        // Read before the preference is overwritten, because its id and version are needed to
        // locate the file to delete.
        ThemeResult.AppTheme oldAppTheme = getCurrentThemeFromSP(context);

        //如果之前的皮包存在,则删除已经存在的资源包
        if(oldAppTheme!=null){
            String appPath = getThemeApkPathByAppTheme(context,oldAppTheme);
            deleteThemeApk(appPath);
        }

        if(appTheme!=null) {
            String jsonArray = JSON.toJSONString(appTheme);
            Preferences.saveString(context,"currentThemePath", jsonArray);
        }else {
            // An empty string makes getCurrentThemeFromSP return null afterwards.
            Preferences.saveString(context,"currentThemePath", "");
        }
    }

    /**
     * 从sp中获取当前的Theme
     * @param context
     * @return
     */
    public static ThemeResult.AppTheme getCurrentThemeFromSP(Context context){

        String jsonString = Preferences.getString(context, "currentThemePath","");

        if(TextUtils.isEmpty(jsonString)){
            return null;
        }

        ThemeResult.AppTheme appTheme = JSON.parseObject(jsonString,ThemeResult.AppTheme.class);

        return appTheme;

    }

    /**
     * 从sp中获取app主题信息
     * @param context
     */
    public static List<ThemeResult.AppTheme> getAppThemeListFromSP(Context context){

        String jsonArray = Preferences.getString(context,"appThemeList","");

        if(TextUtils.isEmpty(jsonArray)){
            return new ArrayList<ThemeResult.AppTheme>();
        }

        List<ThemeResult.AppTheme> protocolArray = JSON.parseArray(jsonArray, ThemeResult.AppTheme.class);

        return protocolArray;

    }

    /**
     * 根据AppTheme获取资源包的路径
     * @param context
     * @param appTheme
     * @return
     */
    public static String getThemeApkPathByAppTheme(Context context,ThemeResult.AppTheme appTheme){
        File filesDir = context.getFilesDir();
        String path = filesDir.getAbsolutePath()+"/"+appTheme.getId()+"/"+appTheme.getVersion()+".apk";
        try {
            String base = filesDir.getCanonicalPath() + File.separator;
            // Same containment check as the download service: an id or version resolving outside
            // filesDir yields null, which deleteThemeApk ignores.
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }


    /**
     * 移除本地保存的主题信息及对应的资源包
     * @param context
     */
    public static void removeNativeAppTheme(Context context){
        ThemeResult.AppTheme nativeAppTheme = loadNativeApkTheme(context);//加载本地资源包

        ThemeResult.AppTheme sharedAppTheme = getCurrentThemeFromSP(context); //从sharedprefarence中提取AppTheme

        // The reference comparison covers both being null. Otherwise matching ids mean the stored
        // theme is still valid, so it is cleared and its package deleted.
        if(nativeAppTheme == sharedAppTheme || (nativeAppTheme != null && sharedAppTheme != null
                && TextUtils.equals(nativeAppTheme.getId(), sharedAppTheme.getId()))){

            saveCurrentAppThemeToSP(context,null); //清除sp中存的上次插件信息

        }else {
            // Reached only when a stored theme exists but fails isThemeValid, since
            // loadNativeApkTheme parses the same preference; nativeAppTheme is therefore null
            // here.
            List<AppTheme> appThemeList = getAppThemeListFromSP(context);

            if(appThemeList!=null && appThemeList.contains(nativeAppTheme)){ //如果本地有这个插件,则先删除这个插件

                String appPath = getThemeApkPathByAppTheme(context,nativeAppTheme);

                deleteThemeApk(appPath);

                appThemeList.remove(nativeAppTheme);

                String jsonArray = JSON.toJSONString(appThemeList);
                Preferences.saveString(context,"appThemeList",jsonArray);

            }

        }

    }


    /**
     * 删除指定路径的Theme文件
     * @param path
     */
    public static void deleteThemeApk(String path) {
        if (!TextUtils.isEmpty(path))
            try {
                File file = new File(path);    // 初始化文件
                // Only a regular file is removed; the id directory stays, and any exception is
                // swallowed.
                if(file.exists() && file.isFile()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
    }


    /**
     * 验证一个扩展是否有效
     * @param appTheme
     * @return
     */
    public static boolean isThemeValid(AppTheme appTheme){
        // Times compare in whole seconds. With beginat "100" and expired "200", now 150 is valid
        // but now 200 is not: the start is inclusive and the expiry exclusive.
        long now = System.currentTimeMillis() / 1000;
        boolean isValide = false;
        if (appTheme!=null && Long.parseLong(appTheme.getBeginat()) <=now && Long.parseLong(appTheme.getExpired()) >now) {
            isValide = true;
        }
        return isValide;
    }

    /**
     * 从sp中获取当前的Theme,如果有效则返回
     * @param context
     * @return
     */
    public static AppTheme loadNativeApkTheme(Context context){
        AppTheme nativeAppTheme = null;
        AppTheme currentAppTheme = ThemeHelper.getCurrentThemeFromSP(context);

        // A null theme also fails the check, so a missing preference returns null.
        if(ThemeHelper.isThemeValid(currentAppTheme)){
            nativeAppTheme = currentAppTheme;
        }

        return nativeAppTheme;
    }

}
