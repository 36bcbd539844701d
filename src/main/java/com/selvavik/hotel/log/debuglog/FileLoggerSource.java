/*
 * Appends log entries to one text file per day, kept under debuglog/<logDir> in the app's files
 * directory, and hands out the file for a given day. The constructor runs init, which creates the
 * folder or, if it already exists, queues a background purge of old files, and then opens today's
 * file for appending. writeLog reopens the writer whenever the day changes and ends each entry
 * with a requestEnd separator line, which LogView uses to split the file back into entries.
 * createNetLog formats an HTTP request as an entry string.
 */
package com.selvavik.hotel.log.debuglog;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

public class FileLoggerSource implements LogSource{
    private static final String TAG = "FileLoggerSource";
    String cacheDir;
    String debugDir;
    BufferedWriter writer;
    /**
     * Date string (yyyy-MM-dd) of the file the writer has open; writeLog compares it with today's
     * date to detect a day change.
     */
    String writerDay;
    String summery;


    public FileLoggerSource(String logDir, String type){

        this.debugDir = logDir;
        this.summery = type;
        init();
    }

    /**
     * Failures here are only logged and leave writer null, and writeLog calls init again on its
     * next call in that case.
     */
    private void init(){
        try {
            cacheDir = new File(InnmallApp.getInstance().getFilesDir(), "debuglog/" + debugDir).getAbsolutePath();


            File root = new File(cacheDir);
            if (!root.exists()) {
                root.mkdirs();
            }else{
                // Pruning runs only when the folder already existed. It is queued on TaskManager
                // and not awaited, so today's file is opened straight away.
                clearTooOld(root);
            }

            String today = TimeUtil.getTodayStr("yyyy-MM-dd");
            // Each file is named by its yyyy-MM-dd date alone; getLog and the purge filter both
            // depend on that name.
            File todayFile = new File(cacheDir +"/"+ today);
            if(!todayFile.exists()){
                todayFile.createNewFile();
            }

            writer = new BufferedWriter(new FileWriter(todayFile, true));
            writerDay = today;

        }catch (Exception e){
            Debug.log(TAG, "FileLoggerSource()-- create dir:"+cacheDir+" failed :"+e);
        }

    }


    /**
     * 清除旧的日志
     *
     * @param root
     */
    private void clearTooOld(final File root){

        TaskManager.getInstance().executeTask(new InnmallTask(InnmallApp.getInstance(), false) {

            @Override
            protected Object onTaskLoading() throws Exception {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                final int nowYear =  calendar.get(Calendar.YEAR);
                final int nowMonth = calendar.get(Calendar.MONTH) + 1;

                File[] files = root.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Names that do not split into exactly three dash-separated parts fall
                        // through to true and are deleted.
                        String[] filenameSplit = filename.split("-");

                        if(Util.getArrayLength(filenameSplit) == 3){

                            int year = Integer.parseInt(filenameSplit[0]);
                            int month = Integer.parseInt(filenameSplit[1]);

                            // A file is kept only when both its year and its month are at or above
                            // the current ones. For example, with current year Y and month 6, a
                            // file from month 5 of Y and a file from year Y-1 are both deleted.
                            if(year >= nowYear && month >= nowMonth) {
                                return false;
                            }
                        }

                        return true;
                    }
                });

                if(Util.getArrayLength(files) > 0){
                    for (File file : files){
                        file.delete();
                        Debug.error(TAG, "delete log:"+file.getName());
                    }
                }

                return null;
            }
        });
    }


    @Override
    public boolean writeLog(String log) {
        boolean status = false;

        try{

            // When the day has rolled over, close the old writer so that init opens a new file
            // named for today.
            if(writer != null && !TimeUtil.getTodayStr("yyyy-MM-dd").equals(writerDay)){
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
                writer = null;
            }
            if(writer == null){
                init();
            }
            // Each entry is followed by a line starting with requestEnd-------, which LogView
            // treats as the end of an entry. flush makes the entry readable from the file at once.
            writer.write(log);
            writer.write("\nrequestEnd-------------------------\n");
            writer.flush();

            status = true;

        }catch (Exception e){
            e.printStackTrace();
        }

        return status;
    }

    @Override
    public File getLog(String date) {

        // Only builds the path; the file may not exist, and LogView reports that when it tries to
        // open it.
        File logfile = new File(cacheDir +"/"+ date);
        return logfile;
    }


    @Override
    public String summery() {
        return summery;
    }

    public static String createNetLog(HttpRequestBase request, String postdata){
        String log = "";

        if(request != null) {

            StringBuffer sb = new StringBuffer();
            // Resulting entry: a bracketed timestamp and the URI, then params:[postdata], then
            // cookie:[value] only when a Cookie header is present, ending with a newline. A null
            // request gives an empty string.
            sb.append("[" + TimeUtil.getNowYMDHMSString() + "] ");
            sb.append(request.getURI());
            sb.append("\nparams:[").append(postdata).append("]");
            Header cookie = request.getFirstHeader("Cookie");
            if(cookie != null) {
                sb.append("\ncookie:["+cookie.getValue()+"]");
            }

            sb.append("\n");

            log = sb.toString();
        }

        return log;
    }



}
