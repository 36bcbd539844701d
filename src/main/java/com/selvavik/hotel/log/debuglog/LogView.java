/*
 * Custom view that pages through one day's log file in chunks of about LIMIT characters, splitting
 * the text into entries at the requestEnd separator lines that FileLoggerSource writes.
 * setLogSource resolves the file for the date taken at construction and shows the first page, and
 * the next and last buttons call showLog with 1 or -1. Each call reopens the file, skips to the
 * page's character offset and reads lines until the limit is passed at an entry boundary. It then
 * hands the entries to a LogAdapter, which shows a 200-character preview and opens a dialog with
 * the full entry on tap.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class LogView extends RelativeLayout implements View.OnClickListener{

    LogSource logSource;
    BufferedReader reader;
    Log mLog;
    /**
     * Equals 1,572,864. It is compared with the number of characters read, counting one per line
     * terminator, not with bytes.
     */
    static final long LIMIT = 1024 * 1024 * 3 / 2; //1.5Mb

    @ViewInject(id = R.id.loglist)
    ListView loglistview;

    @ViewInject(id = R.id.lastpage)
    View lastpage;

    @ViewInject(id = R.id.nextpage)
    View nextpage;

    @ViewInject(id = R.id.more_controll_view)
    View more_controll_view;


    /**
     * Set by setLogSource; showLog reopens this file on every page turn instead of keeping a
     * reader open.
     */
    File logFile;
    /**
     * Today's date at construction, so a view left open past midnight keeps showing that day's
     * file.
     */
    String date;

    public LogView(Context context) {
        super(context);
        init(null);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs){

        LayoutInflater.from(getContext()).inflate(R.layout.logview, this, true);

        // Fills the ViewInject fields from the layout just inflated, so it has to follow inflate
        // and come before the button setup below.
        InjectHelper.inject(this, this, 0);

        date = TimeUtil.getTodayStr("yyyy-MM-dd");

        nextpage.setBackgroundDrawable(ThemeUtility.getDrawable(this.getContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        lastpage.setBackgroundDrawable(ThemeUtility.getDrawable(this.getContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));

        nextpage.setOnClickListener(this);
        lastpage.setOnClickListener(this);

    }



    public void setLogSource(LogSource logSource){
        this.logSource = logSource;
        this.logFile = logSource.getLog(date);
        // Direction 0 shows the first page: mLog is created fresh, so start becomes 0 + 0.
        showLog(0);
    }

    private void initReader(){
        // Any previous reader is closed first. If the file cannot be opened, a toast is shown and
        // reader keeps its old value.
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            reader = new BufferedReader(new FileReader(logFile));
        } catch (FileNotFoundException e) {
            MyToast.makeText(getContext(), "未找到日志文件", MyToast.LENGTH_LONG).show();
        }
    }


    private void showLog(int dir){
        initReader();
        if(reader != null){
            if(mLog == null){
                // 初始化显示
                mLog = new Log();
            }

            // Next page: push the current start so that -1 can return to it, then advance by the
            // characters the current page consumed. For example, a first page that stops at count
            // 1,600,000 pushes 0 and moves start from 0 to 1,600,000.
            if(dir == 1 || dir == 0){
                if(dir == 1){
                    mLog.pageStarts.push(mLog.start);
                }
                mLog.start = mLog.start + mLog.count;
            }else if(dir == -1){
                // Going back returns to the start recorded when the previous page was left.
                mLog.start = mLog.pageStarts.isEmpty() ? 0 : mLog.pageStarts.pop();
            }



            try {

                // count restarts here, so it measures only the page being read now.
                mLog.count = 0;

                if(mLog.start > 0){
                    // skip counts characters, which matches how count is accumulated.
                    reader.skip(mLog.start);
                }

                boolean hasnext = false;

                StringBuffer onelog = new StringBuffer();
                LinkedList<String> loglist = new LinkedList<String>();

                String line = "";

                while ( (line = reader.readLine()) != null ){
                    // count totals the lengths of the lines read since start, each with its line terminator.
                    mLog.count = mLog.count + line.length() + 1;
                    if(line.startsWith("requestEnd-------")){
                        loglist.add(onelog.toString());
                        onelog = new StringBuffer();

                        // The limit is checked only after a separator, so a page never ends in the
                        // middle of an entry and can run past LIMIT by up to one entry.
                        if(mLog.count > LIMIT){
                            hasnext = true;
                            break;
                        }

                    }else{
                        // Lines of one entry are joined without newlines, and any text after the
                        // last separator is never added to the list.
                        onelog.append(line);
                    }
                }

                if(hasnext){
                    // 有下一页
                    more_controll_view.setVisibility(VISIBLE);
                    nextpage.setVisibility(VISIBLE);

                    // With more to read, next is shown, and last is shown only if this is not the
                    // first page. At the end of the file, both buttons are shown if start is past
                    // 0; otherwise the whole bar is hidden.
                    if(mLog.start == 0){
                        lastpage.setVisibility(GONE);
                    }else {
                        lastpage.setVisibility(VISIBLE);
                    }
                }else{
                    if(mLog.start > 0){
                        more_controll_view.setVisibility(VISIBLE);
                        lastpage.setVisibility(VISIBLE);
                        nextpage.setVisibility(VISIBLE);
                    }else{
                        more_controll_view.setVisibility(GONE);
                    }
                }

                // An empty page leaves the previous adapter, and so the previous entries, on
                // screen.
                if(Util.getListSize(loglist) > 0){
                    LogAdapter logAdapter = new LogAdapter(loglist);
                    loglistview.setAdapter(logAdapter);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The reader is closed after every page, and initReader opens a fresh one for
                    // the next call.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }




    /**
     * Shows each entry in a reused TextView; the view's tag carries the full entry so that onClick
     * can show it in a dialog.
     */
    class LogAdapter extends BaseAdapter implements OnClickListener{

        private List<String> logs;

        LogAdapter(List<String> logs){
            this.logs = logs;
        }

        public void setLogs(List<String> logs) {
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return Util.getListSize(logs);
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv;
            if(convertView == null){
                tv = new TextView(getContext());
                tv.setTextColor(0xFFF6F1F8);
                tv.setTextSize(13);
                convertView = tv;
            }else{
                tv = (TextView) convertView;
            }

            String log = (String) getItem(position);
            String text = log;
            if(!TextUtils.isEmpty(log)){
                // Entries longer than 200 characters are cut to their first 200 in the list; null
                // or empty entries are shown as they are.
                if(log.length() > 200){
                    text = log.substring(0, 200);
                }
            }
            tv.setText(text);

            // The full entry, not the preview, is stored for the dialog.
            convertView.setTag(log);

            convertView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            String log = (String) v.getTag();
            CustomAlertDialog dialog = new CustomAlertDialog(getContext());
            dialog.setMessage(log);
            dialog.show();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nextpage:
                showLog(1);
                break;
            case R.id.lastpage:
                showLog(-1);
                break;
        }
    }


    /**
     * Paging state kept across showLog calls: start is the character offset of the page shown,
     * count is the number of characters that page consumed, and pageStarts is a stack of earlier
     * page starts used for going back.
     */
    static class Log{
        public long start;
        public long count;
        public LinkedList<Long> pageStarts = new LinkedList<Long>();
    }



}
