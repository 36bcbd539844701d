/*
 * Shows a screen where the user picks a comment tag and returns it to the launching activity as a
 * result. On create it loads the tag list in the background; on success it groups the tags by kind
 * into an always-expanded floating-group list and wraps the user's past tags in a history adapter
 * shown under the text box. Three exits return a result and finish: tapping a tag child returns it
 * under "tags", while tapping a history row or pressing the right-hand button returns a TagU under
 * "tagu". The request code is kept in a static field between launch and finish so that cancelling
 * from request code 1 can post a cancel event on the EventBus.
 */
package com.selvavik.hotel.view.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagListActivity extends InnBaseActivity implements OnClickListener, OnTouchListener {
    /**
     * Static, so it is shared by every instance: launch stores the caller's request code here and
     * finish resets it to 0. The left button and the back key read it and post PicTagCancelEvent
     * only when it is 1.
     */
    private static int REQUESTCODE = 0;

    @ViewInject(id = R.id.tag_list_view)
    private FloatingGroupExpandableListView tag_list_view;
    @ViewInject(id = R.id.transparentLayout)
    private View transparentLayout;
    @ViewInject(id = R.id.tag_et)
    private AutoCompleteTextView tag_et;
    @ViewInject(id = R.id.delete_btn)
    private ImageButton delete_btn;
    @ViewInject(id = R.id.searchList)
    private ListView searchList;
    @ViewInject(id = R.id.searchLayout)
    private View searchLayout;
    /**
     * When true, the next text change is swallowed once by textTagWatcher and the flag is cleared,
     * instead of refreshing the search layer.
     */
    private boolean isInitText;

    /**
     * Group kinds in list order, built from the key set of resultList, so each position here names
     * a key in that map.
     */
    private List<String> groups;
    /**
     * Tags grouped by kind; each list keeps the order in which its tags arrived from the server.
     */
    private Map<String, List<TagsListModel.Tags>> resultList;

    /**
     * History tags from the last successful load; usertagsAdapter wraps this same list.
     */
    private List<TagsListModel.TagU> usertags;
    private HistoryAdapter usertagsAdapter;

    @Override
    protected String getPageName() {
        return null;
    }

    private TextWatcher textTagWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Consumes the flag on the first change only, so a single programmatic text set does
            // not open the search layer.
            if (isInitText) {
                isInitText = false;
            } else {
                textTagChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private OnItemClickListener tagsHistoryItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The history list only ever gets usertagsAdapter (see textTagChanged), so the cast
            // holds.
            HistoryAdapter listAdapter = (HistoryAdapter) parent.getAdapter();
            Object tagsObj = listAdapter.getItem(position);
            // getItem returns null past the end of the list; the screen still finishes then, with
            // no result set.
            if (tagsObj != null) {
                TagsListModel.TagU tagu = (TagsListModel.TagU) tagsObj;
                Intent intent = new Intent();
                intent.putExtra("tagu", tagu);
                setResult(RESULT_OK, intent);
            }
            mFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        startTagsListTask();
    }

    private void initUI() {
        setContentView(R.layout.comment_tag_list_activity);

        setTitle("标签列表");
        setLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                if (REQUESTCODE == 1) {
                    // Lets the picture tag editor know the pick was cancelled; other request codes
                    // just finish.
                    EventBus.getDefault().post(new CommentPicTagEditActivity.PicTagCancelEvent());
                }
                mFinish();
            }
        });
        setRightBtn("完成", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成
                String kinds = tag_et.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text counts as empty and gets the
                // toast instead of a result.
                if (TextUtils.isEmpty(kinds)) {
                    MyToast.makeText(getSelfContext(), "请输入标签内容", 1000).show();
                } else {
                    // Typed text goes back as a new TagU that carries only a name, under the same
                    // "tagu" key used by history picks.
                    TagsListModel.TagU tagu = new TagsListModel.TagU();
                    tagu.name = kinds;
                    Intent intent = new Intent();
                    intent.putExtra("tagu", tagu);
                    setResult(RESULT_OK, intent);
                    mFinish();
                }
            }
        });

        tag_et.setOnTouchListener(this);
        tag_et.addTextChangedListener(textTagWatcher);
        delete_btn.setOnClickListener(this);
        transparentLayout.setOnClickListener(this);
        tag_list_view.setChildDivider(getResources().getDrawable(R.drawable.sepline_horizon_grey));
        tag_list_view.setBackgroundColor(Color.WHITE);
        TagChildClickListener childClickListener = new TagChildClickListener();
        tag_list_view.setOnChildClickListener(childClickListener);

        tag_list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups, all expanded in setListAdapter,
                // cannot be collapsed.
                return true;
            }
        });
    }

    /**
     * 按分类整理标签信息
     */
    private void initTagsData(TagsListModel tagsListModel) {
        // Groups by repeatedly taking the first remaining tag and pulling every later tag of the
        // same kind out of the list. For kinds A, B, A, C this gives A holding tags 0 and 2, B
        // holding tag 1 and C holding tag 3. The model's own result list is emptied along the way.
        resultList = new HashMap<>();
        List<TagsListModel.Tags> result = tagsListModel.getResult();
        while (!result.isEmpty()) {
            TagsListModel.Tags firstObj = result.get(0);
            String kind = firstObj.kind;
            result.remove(firstObj);
            List<TagsListModel.Tags> newList = new ArrayList<>();
            newList.add(firstObj);
            // j advances only when nothing is removed, because a removal shifts the next element
            // into slot j.
            for (int j = 0; j < result.size(); ) {
                TagsListModel.Tags myObject = result.get(j);
                if (myObject.kind.equals(firstObj.kind)) {
                    newList.add(myObject);
                    result.remove(myObject);
                } else {
                    j++;
                }
            }
            resultList.put(kind, newList);
        }
        Set<String> set = resultList.keySet();
        if (set != null) {
            // Group order follows HashMap key iteration, not server order, and Arrays.asList gives
            // a fixed-size list.
            groups = Arrays.asList(set.toArray(new String[0]));
        }
        // Must follow the grouping above, since the adapter reads resultList and groups as built
        // here.
        setListAdapter();

        // 标签历史
        usertags = tagsListModel.getUsertags();
        // Until a load succeeds this adapter is null, so textTagChanged gives the search list no
        // adapter.
        usertagsAdapter = new HistoryAdapter(usertags);
    }

    WrapperExpandableListAdapter wrapperAdapter;
    private void setListAdapter() {
        // The child click listener unwraps this same wrapper to reach
        // TagsBaseExpandableListAdapter, so both adapter types must stay as they are.
        wrapperAdapter = new WrapperExpandableListAdapter(new TagsBaseExpandableListAdapter(resultList, groups));
        tag_list_view.setAdapter(wrapperAdapter);
        // Expands every group so all tags are visible at once; group clicks are consumed in
        // initUI.
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            tag_list_view.expandGroup(i);
        }
    }

    /**
     * With empty input the layer shows the history list and hides the clear button; with text it
     * shows the clear button and keeps the layer open without changing its list.
     */
    private void textTagChanged() {
        String keyword = tag_et.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            delete_btn.setVisibility(View.GONE);
            searchList.setAdapter(usertagsAdapter);
            searchList.setOnItemClickListener(tagsHistoryItemClick);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            delete_btn.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Touching the field reopens the search layer even when the text has not changed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.tag_et) {
            tag_et.requestFocus();
            textTagChanged();
        }
        // Returns false so the field still handles the touch itself, placing the cursor and
        // showing the keyboard.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both the clear button and the transparent backdrop reset the search layer in the same
        // way.
        if (v.isEnabled()) {
            if (v.getId() == R.id.delete_btn) {
                // setText(null) fires the watcher, which makes searchLayout visible again, so
                // hiding it must come after this call.
                tag_et.setText(null);
                tag_et.clearFocus();
                searchLayout.setVisibility(View.GONE);
                closeKeyBoard();
            } else if (v.getId() == R.id.transparentLayout) {
                tag_et.setText(null);
                tag_et.clearFocus();
                // Unlike the clear branch, this one hides the layer only when it is not already
                // gone.
                if (searchLayout.getVisibility() != View.GONE) {
                    searchLayout.setVisibility(View.GONE);
                }
                closeKeyBoard();
            }
        }

    }

    private void closeKeyBoard() {
        // Hides the soft keyboard using the window token of the tag field.
        InputMethodManager imm = (InputMethodManager) tag_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tag_et.getWindowToken(), 0);
    }

    @Override
    protected void mFinish() {
        // Runs the base finish and then the activity exit animation.
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the shared static so a later instance does not read this launch's request code.
        REQUESTCODE = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key posts the cancel event, and only for request code 1; the key is always
        // passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (REQUESTCODE == 1) {
                EventBus.getDefault().post(new CommentPicTagEditActivity.PicTagCancelEvent());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final void launch(Activity context, int requestCode) {
        // Must be stored before the activity starts, because the new instance reads it from the
        // static, not from the intent.
        REQUESTCODE = requestCode;
        Intent intent = new Intent(context, TagListActivity.class);
        context.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(context);
    }

    private void startTagsListTask() {
        // Runs without a loading dialog. The listener only fills the lists on stat 1, while
        // onTaskCompleted in the task shows the failure view with retry.
        GetTagListTask getTagListTask = new GetTagListTask(this);
        getTagListTask.setShowDialog(false);
        TaskManager.getInstance().executeTask(getTagListTask);
        getTagListTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<TagsListModel>() {
            @Override
            public void onTaskFinish(TagsListModel tagsListModel, InnmallTask task, Exception exception) {
                // Clears any error view from a previous failed attempt before checking the new
                // result.
                mNetBaseContainer.dismissErrorView();
                if (tagsListModel != null && tagsListModel.getStat() == 1) {
                    initTagsData(tagsListModel);
                }
            }
        });
    }

    /**
     * 重试按钮
     */
    class TagsListRetryOnClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The retry view, set up by onTaskCompleted on failure, routes here, which restarts
            // the same load.
            retryCLick();
        }
    }

    @Override
    protected void retryCLick() {
        startTagsListTask();
    }

    /**
     * 标签列表的Group
     */
    private class TagsBaseExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Shares the map and group list built by initTagsData, so getChild and getChildrenCount
         * look up children by the kind at groupPosition.
         */
        private Map<String, List<TagsListModel.Tags>> result;
        private List<String> groups;

        private TagsBaseExpandableListAdapter(Map<String, List<TagsListModel.Tags>> result, List<String> groups) {
            this.result = result;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            if (groups == null || groups.size() <= 0) {
                return 0;
            }
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // Out-of-range groups or kinds missing from the map give a count of 0 instead of
            // throwing.
            if (groups != null && groupPosition < groups.size()) {
                String kind = groups.get(groupPosition);
                if (result != null && result.containsKey(kind)) {
                    count = result.get(kind).size();
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groups != null && groupPosition < groups.size()) {
                return groups.get(groupPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object obj = null;
            if (groups != null && groupPosition < groups.size()) {
                String kind = groups.get(groupPosition);
                if (result != null && result.containsKey(kind)) {
                    // Only groupPosition is range-checked; an out-of-range childPosition throws
                    // from List.get.
                    obj = result.get(kind).get(childPosition);
                }
            }
            return obj;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHodler groupHodler;
            // Reuses the recycled row through the holder kept in its tag, and inflates a new row
            // only on first use.
            if (convertView == null) {
                groupHodler = new GroupHodler();
                convertView = getLayoutInflater().inflate(R.layout.group_city_item, parent, false);
                groupHodler.group_city_item = (TextView) convertView.findViewById(R.id.grouptitle);
                convertView.setTag(groupHodler);
            } else {
                groupHodler = (GroupHodler) convertView.getTag();
            }
            if (groups != null && groups.size() > 0) {
                String groupName = groups.get(groupPosition);
                groupHodler.group_city_item.setText(groupName);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHodler childHodler;
            if (convertView == null) {
                childHodler = new ChildHodler();
                convertView = getLayoutInflater().inflate(R.layout.layout_taglist_child_item, parent, false);
                childHodler.cur_tag = (TextView) convertView.findViewById(R.id.cur_tag);
                convertView.setTag(childHodler);
            } else {
                childHodler = (ChildHodler) convertView.getTag();
            }
            TagsListModel.Tags curTag;
            if (groups != null && groups.size() > 0) {
                String groupName = groups.get(groupPosition);
                // Stores the Tags object on the TextView as well as showing its name.
                if (!TextUtils.isEmpty(groupName) && result != null && result.containsKey(groupName)) {
                    curTag = result.get(groupName).get(childPosition);
                    childHodler.cur_tag.setText(curTag.name);
                    childHodler.cur_tag.setTag(curTag);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupHodler {
            private TextView group_city_item;
        }

        private class ChildHodler {
            private TextView cur_tag;
        }
    }

    private class TagChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Looks up the tag through the adapter that the list holds, not through the click
            // position alone, relying on setListAdapter having installed the wrapper.
            ExpandableListAdapter expAdapter = parent.getExpandableListAdapter();
            if (expAdapter != null) {
                WrapperExpandableListAdapter wrapper = (WrapperExpandableListAdapter) expAdapter;
                TagsBaseExpandableListAdapter tagsBaseExpandableListAdapter = (TagsBaseExpandableListAdapter) wrapper.getWrappedAdapter();
                Object tagsObj = tagsBaseExpandableListAdapter.getChild(groupPosition, childPosition);
                // A null child finishes without setting a result, so the caller sees no data.
                if (tagsObj != null) {
                    TagsListModel.Tags tags = (TagsListModel.Tags) tagsObj;
                    Intent intent = new Intent();
                    // Tag picks return under "tags", unlike typed or history picks, which use
                    // "tagu".
                    intent.putExtra("tags", tags);
                    setResult(RESULT_OK, intent);
                }
            }
            mFinish();
            // The screen is already finishing, so the list's own handling of the click is left to
            // run.
            return false;
        }
    }

    /**
     * 标签的历史记录列表适配器
     */
    private class HistoryAdapter extends BaseAdapter {

        private List<TagsListModel.TagU> taghistorylist;

        public HistoryAdapter(List<TagsListModel.TagU> taghistorylist) {
            this.taghistorylist = taghistorylist;
        }

        public int getCount() {
            // A null list acts as empty, so nothing is shown when the model had no history.
            return taghistorylist != null ? taghistorylist.size() : 0;
        }

        public Object getItem(int position) {
            // Positions at or past the end give null, which tagsHistoryItemClick treats as no
            // pick.
            return taghistorylist != null && position < taghistorylist.size() ? taghistorylist.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, and recycled rows are reused through the ViewHolder
                // kept in the view's tag.
                convertView = getLayoutInflater().inflate(R.layout.layout_taglist_history_item, null);
                holder.cur_tag = (TextView) convertView.findViewById(R.id.tags_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cur_tag.setText(taghistorylist.get(position).name);
            holder.cur_tag.setTag(taghistorylist.get(position));

            return convertView;
        }

        private class ViewHolder {
            private TextView cur_tag;
        }
    }

    private class GetTagListTask extends InnmallTask<TagsListModel> {

        public GetTagListTask(Context context) {
            super(context);
        }

        @Override
        protected void onTaskPrepare() {
        }

        @Override
        protected TagsListModel onTaskLoading() throws Exception {
            TagsListModel tagsListModel = null;
            try {
                // Any exception is swallowed and null returned, so a network failure reaches
                // onTaskCompleted and the finish listener as a null model.
                tagsListModel = InmallProtocol.getCommentTagList();
            } catch (Exception e) {
            }
            return tagsListModel;
        }

        @Override
        protected void onTaskCompleted(TagsListModel tagsListModel) {
            // Clears the loading state first; on a null model or a stat other than 1 it then shows
            // the bad-network view, whose retry button reloads.
            TagListActivity.this.showLoadSuccess();
            if (tagsListModel == null || tagsListModel.getStat() != 1) {
                TagListActivity.this.showLoadFail(TagListActivity.this.getString(R.string.bad_network), new TagsListRetryOnClickListener());
            }
        }
    }
}
