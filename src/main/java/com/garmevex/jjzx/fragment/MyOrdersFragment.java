/*
 * Shows the user's hotel orders in a pull-to-refresh list, loads them page by page from the
 * order-list API, and lets the user open or delete an order. setupViews first fills the list from
 * the session's cached "order_list". It then starts a RequestOrdersTask if the user is logged in
 * or has a last check-in phone, and opens the login screen otherwise. RequestOrdersTask posts a
 * signed JSON query, merges the returned page into the shared orders list on the UI thread, sets
 * pageIndex and hasNextPage, and writes the orders and server time back to the session.
 * MyOrderAdapter draws that same list and asks for the next page when its last row is shown, while
 * DeleteOrderTask deletes an order on the server and then removes it from the list.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.view.LightDialog;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.OrderDetailActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.DeleteOrder;
import com.garmevex.jjzx.domain.DeleteOrderRS;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.Order;
import com.garmevex.jjzx.domain.OrderListResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain._PageInfo;
import com.garmevex.jjzx.domain.event.RemoveFragmentEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.ScrollListView;
import com.garmevex.jjzx.ui.XListViewFooter;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrdersFragment extends BaseFragment {

    private static final String SPKey = "com.hotevp.jjzx.MyOrdersActivity.orders";

    /**
     * Page name passed to trackPageView once, from onCreate.
     */
    private static final String PAGE_NAME = "Android_OrderListPage_";
    // 页面起始
    private int pageIndex;

    /**
     * Orders asked for per request, sent as pageSize; the response's allPage is compared with the
     * requested page to decide whether more pages exist.
     */
    private static final int PageSize = 10;

    /**
     * Last successfully parsed list response; onPostExecute and onLoadMoreEnd read its result and
     * foot.operationTime.
     */
    private OrderListResponse orderListResponse;
    /**
     * Set by DeleteOrderTask only after a parsed delete result arrives, then read by its
     * onPostExecute.
     */
    private DeleteOrderRS deleteOrderRS;

    private TextView noOrderView;
    private ScrollListView listView;
    private MyOrderAdapter orderAdapter;

    /**
     * Request code for the detail screen; it differs from the login request code 0, so
     * onActivityResult can tell the two returns apart.
     */
    public final static int DetailRequestCode = 4;
    /**
     * Extras key under which the tapped Order is passed to OrderDetailActivity as a Serializable.
     */
    public static final String BUNDLE_ORDER_KEY = "com.garmevex.jjzx.order";

    /**
     * Cleared by every RequestOrdersTask before it runs and set true only when allPage exceeds the
     * requested page; getView checks it, so drawing the last row while a request is in flight does
     * not start a second request.
     */
    private boolean hasNextPage;

    // orders
    private ArrayList<Order> orders = new ArrayList<Order>();

    /**
     * Passed to the tasks started by pull-to-refresh and onResume; true makes onPostExecute stop
     * the refresh animation and run checkDate. It is not reassigned in this class.
     */
    private boolean refreshFlag = true;

    /**
     * Main-thread handler that delays the pull-to-refresh request by 1000 ms.
     */
    private Handler mHandler = new Handler();

    // userPrefs
    private UserPrefs userPrefs;

    /**
     * setupViews already starts the first load, so the first onResume skips its reload and later
     * resumes reload page 1.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPageView(PAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_orders, container, false);
        //从第一页开始
        pageIndex = 1;
        // Set true on each view creation; the first task's onPreExecute clears it again until a
        // response shows a later page.
        hasNextPage = true;
        setupViews(v);
        return v;
    }

    private void setupViews(View v) {
        userPrefs = UserPrefs.get(mContext);
        noOrderView = (TextView) v.findViewById(R.id.no_orders);
        listView = (ScrollListView) v.findViewById(R.id.order_list);

        // A fresh list is filled from the session cache, so a recreated view shows earlier orders
        // before the network answers; after a successful load the session holds this same list
        // object.
        orders = new ArrayList<Order>();
        if (app.session.get("order_list") != null) {
            orders.addAll((List) app.session.get("order_list"));
        }

        // 配置adapter
        orderAdapter = new MyOrderAdapter(mContext);
        
		 // 设置footer
        XListViewFooter footView = new XListViewFooter(mContext);
        listView.setFooterView(footView);
        // Pull-up loading stays off and onLoadMore is empty; later pages are requested from
        // getView instead.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new ScrollListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            	// Shows the last stored refresh time while the new request is pending.
            	if (userPrefs.getFreshOrderListTime() != null) {
            		listView.setRefreshTime(userPrefs.getFreshOrderListTime());
            	}
                // Resetting to page 1 makes onPostExecute clear the list before adding results.
                pageIndex = 1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onExecute reads only params[1] and params[3], so the arguments must stay
                        // in name, value, name, value order.
                        AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(refreshFlag), "pageIndex", String.valueOf(pageIndex),
                                "pageSize", String.valueOf(PageSize));
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView.setPullRefreshEnable(true);
        
        listView.setAdapter(orderAdapter);

        // 列表项单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // 获取选定订单
                L.d("position " + position);
                Order selectedOrder = (Order) listView.getItemAtPosition(position);
                L.d("selectedOrder " + selectedOrder.toString());
                // 转入详细页
                Intent detailOrderIntent = new Intent(mContext, OrderDetailActivity.class);
                // The order goes to the detail screen under BUNDLE_ORDER_KEY; a RESULT_OK return
                // reloads from page 1.
                Bundle bundle = new Bundle();
                bundle.putSerializable(BUNDLE_ORDER_KEY, selectedOrder);
                detailOrderIntent.putExtras(bundle);
                startActivityForResult(detailOrderIntent, DetailRequestCode);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Order selectedOrder = (Order) listView.getItemAtPosition(position);
                // Deletion needs confirmation first; returning true consumes the long press, so
                // the item click listener does not also open the detail screen.
                showDeleteConfirmDialog(selectedOrder);
                return true;
            }
        });

        L.d("LOGGED_IN" + User.currentUser().isLoggedIn());
        // Logged-in users are queried by guestId and guests with a non-empty last check-in phone
        // by tel; anyone else is sent to login with request code 0, whose RESULT_OK branch then
        // loads the orders.
        if (User.currentUser().isLoggedIn()) {
            AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(false), "pageIndex", String.valueOf(pageIndex),
                    "pageSize", String.valueOf(PageSize));
        } else if (User.currentUser().getLastCheckInGuestPhone() != null
                && User.currentUser().getLastCheckInGuestPhone().length() > 0) {
            AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(false), "pageIndex", String.valueOf(pageIndex),
                    "pageSize", String.valueOf(PageSize));
        } else {
            L.i("NOT LOGIN");
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(loginIntent, 0);
        }
    }

    private void showDeleteConfirmDialog(final Order selectedOrder) {
    	// Confirmation dialog titled with the app name; only the positive button starts a delete.
    	LightDialog dialog = LightDialog.create(mContext, getString(R.string.app_name), "果真要删除订单?");
        dialog.setPositiveButton("要删，你懂的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // 删除
                DeleteOrder deleteOrder = new DeleteOrder();
                // The request carries the order's ResvId and the current user's TelMobile;
                // DeleteOrderTask later matches ResvId to drop the order from the local list.
                deleteOrder.resvId = selectedOrder.ResvId;
                deleteOrder.mobile = User.currentUser().TelMobile;
                AsyncTaskExecutor.executeAsyncTask(new DeleteOrderTask(deleteOrder));
            }
        }).setNegativeButton("不，点错了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    private void updateNoOrderView() {
        // The empty-list message shows for a null or empty list and hides otherwise.
        if (orders == null || orders.size() == 0) {
            noOrderView.setVisibility(View.VISIBLE);
        } else {
            noOrderView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onRemoveFragment(RemoveFragmentEvent event) {
        // When this fragment is removed, the menu switches to the hotel search entry.
        event.menuManager.show(MenuManager.MenuType.HOTEL_SEARCH);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            pageIndex = 1;
            // Resumes after the first one reload page 1 with refreshFlag true, which also stops
            // the refresh animation and runs checkDate on success.
            AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(refreshFlag), "pageIndex", String.valueOf(pageIndex),
                    "pageSize", String.valueOf(PageSize));
            // log user action
            AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"));
        }
    }

    // 异步订单列表请求任务
    class RequestOrdersTask extends BaseAsyncTask<String, String[], Integer> {
        /**
         * Shadows the fragment field; the value given to the constructor decides whether
         * onPostExecute ends the refresh UI.
         */
        private boolean refreshFlag = false;
        private OrderListResponse receivedResponse;
        /**
         * Page number this task asked for; onPostExecute uses it rather than the shared pageIndex
         * to decide whether to clear the list and which page comes next.
         */
        private int requestPage;

        public RequestOrdersTask(boolean refreshFlag) {
            this.refreshFlag = refreshFlag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the flag here blocks getView from starting another page load until this
            // response is processed.
            hasNextPage = false;

        }

        // 后台执行的任务
        @Override
        protected Integer onExecute(String... params) {

            // 先解析服务器时间
            try {
                String serverTime = (String) app.session.get("server_date");
                // The query runs from a fixed start of 1970-01-01 up to the last known server
                // date, read from the session and reformatted by JodaUtils.
                String endDate = JodaUtils.formatDate(JodaUtils.parseDate(serverTime));

                final JSONObject postBody = new JSONObject();
                postBody.put("sort", "0");
                postBody.put("startDate", "1970-01-01");
                postBody.put("endDate", endDate);
                postBody.put("isDelete", "0");
                postBody.put("searchType", "0");
                // Logged-in users are identified by guestId and guests by their last check-in
                // phone, matching the branches in setupViews.
                if (User.currentUser().isLoggedIn()) {
                    postBody.put("guestId", User.currentUser().GuestId);
                } else
                    postBody.put("tel", User.currentUser().getLastCheckInGuestPhone());
                postBody.put("pageIndex", params[1]);
                postBody.put("pageSize", params[3]);
                // requestPage comes from the same params[1] sent as pageIndex, so the page tracked
                // in the UI matches the page requested.
                requestPage = Integer.parseInt(params[1]);

                // Order-list URL built through AppUtil with version argument "2.0".
                UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.ORDER_LIST_PATH),"2.0");

                // 利用md5对key进行加密
                Md5Encrypt md5EncryptObj = Md5Encrypt.getInstance();
                // The MD5 signature covers the body as built so far, so every body field must be
                // put before this line or the signature will not include it.
                String signKey = md5EncryptObj.getMd5(postBody);

                builder.parameter("signKey", signKey);

                String urlString = builder.buildUrl();

                // onSuccess only parses the reply into receivedResponse, and onFail does nothing,
                // so a failed request leaves it null.
                RestClient.post(urlString, postBody, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            receivedResponse = RestUtil.parseAs(OrderListResponse.class, content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }

                });

                // receivedResponse is assigned only in onSuccess of this request. If it is still
                // null here, the run counts as failed and returns -2.
                if (receivedResponse == null) {
                    L.d("No orderListResponse");
                    throw new IOException();
                }
                // Copied to the fragment field only on success, so a failed request keeps the
                // previous response.
                orderListResponse = receivedResponse;
            } catch (IOException ie) {
                ie.printStackTrace();
                // Any result other than 1 is shown as a failure toast in onPostExecute.
                return -2;
            }

            return 1;
        }

        // 结束所有操作
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Failure leaves the list and hasNextPage untouched; on success page 1 replaces the
            // list and later pages are appended.
            if (result == null || result != 1) {
                L.d("Order List Pull Fail");
                toast("订单列表获取失败");
            } else {
                // 对通讯结果进行分析

                if (requestPage <= 1)
                    orders.clear();

                // 确定是否是最后一页了

                if (orderListResponse.result != null) {
                    List<_PageInfo> pageInfo = orderListResponse.result.PageInfo;

                    // An empty or missing PageInfo means no more pages.
                    if (pageInfo != null && pageInfo.size() > 0) {
                        // pageIndex is set to the page after the one this task requested. For
                        // example, allPage 3 and requested page 1 give pageIndex 2 and hasNextPage
                        // true. When allPage equals the requested page, hasNextPage stays false
                        // from onPreExecute.
                        if (pageInfo.get(0).allPage > requestPage) {
                            pageIndex = requestPage + 1;
                            hasNextPage = true;
                        }
                    } else
                        hasNextPage = false;

                    // 将订单列表添加到ArrayList并通知ListView变化
                    if (orderListResponse.result.ResvList != null) {
                        // New orders are appended and the whole list is cached in the session, so
                        // setupViews can show it when the view is recreated.
                        orders.addAll(orderListResponse.result.ResvList);

                        // Save to singleton Session
                        app.session.put("order_list", orders);
                    }
                    
                    // The response's operationTime becomes the next request's endDate and is the
                    // date checkDate compares with the stay dates.
                    app.session.put("server_date", orderListResponse.foot.operationTime);
                } else {
                    // A response without a result body still refreshes the adapter, but paging
                    // stops.
                    hasNextPage = false;
                }
                orderAdapter.notifyDataSetChanged();
                updateNoOrderView();
                
                // Only refresh-started tasks end the pull animation and check the stay dates.
                if (refreshFlag) {
					onLoadMoreEnd();
					
					// 仅刷新列表时检查日期过期
					checkDate();
                }

            }
        }
    }

    // 结束刷新并更新刷新时间
    private void onLoadMoreEnd() {
        // Both animations stop, and the server operation time is reparsed from "yyyy-MM-dd
        // HH:mm:ss" into "MM-dd HH:mm", stored in prefs and shown by the next onRefresh.
        listView.stopRefresh();
        listView.stopLoadMore();
        String serverTime = JodaUtils.format(
        		JodaUtils.parseDate(orderListResponse.foot.operationTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
        userPrefs.setFreshOrderListTime(serverTime);
        listView.setRefreshTime(serverTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the login screen.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Stores false under "refresh_status" in the shared session before loading orders
                // for the user who just logged in.
                app.session.put("refresh_status", false);

                L.i("登陆成功返回");

                // Uses the current pageIndex, which is still 1 unless a page has already loaded.
                AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(false), "pageIndex", String.valueOf(pageIndex),
                        "pageSize", String.valueOf(PageSize));
            }
        }

        if (requestCode == DetailRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK return from the detail screen reloads from page 1, replacing the
                // list.
                pageIndex = 1;
                AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(false), "pageIndex", String.valueOf(pageIndex),
                        "pageSize", String.valueOf(PageSize));
            }
        }
    }
    
    // 检查入住日期，如果过期，则修改
    private void checkDate() {
    	// Compares the session server date with the stored check-in and check-out dates from
    	// prefs.
    	Date tempDate = JodaUtils.parseDate((String) app.session.get("server_date"));
    	
    	Date beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
    	Date endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
    	
    	// 服务器日期不早于入住日期且与入住日期不是同一天
    	if (!JodaUtils.compareIsBefore(tempDate, beginDate, 2) &&
    			!JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))) {
    		// Check-in moves to the server date; check-out moves to the day after only if the
    		// server date is not before check-out as well. For example, a stay on day 3 to day 4
    		// with server day 5 becomes day 5 to day 6, while day 3 to day 7 with server day 5
    		// becomes day 5 to day 7.
    		beginDate = tempDate;
    		if (!JodaUtils.compareIsBefore(tempDate, endDate, 2)) {
    			endDate = JodaUtils.addDay(beginDate, 1);
    			userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
    			userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
    		} else {
    			userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
    		}
    		
    		// The shared hotel filter receives the same adjusted dates as the prefs.
    		HotelFilter filter = HotelFilter.getInstance();
    		filter.beginDate = beginDate;
    		filter.endDate = endDate;
    	}
    }


    // Adapter
    public class MyOrderAdapter extends BaseAdapter {

        // DateFormat
        private DateFormat readDateFormat = new SimpleDateFormat("yyyyMMdd");
        /**
         * Order dates arrive as yyyyMMdd and are shown as yyyy-MM-dd; the readDateFormat just
         * above does the parsing.
         */
        private DateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        private LayoutInflater listContainer;
        private Context context;

        public MyOrderAdapter(Context ctx) {
            context = ctx;
            // 列表项布局管理器
            listContainer = LayoutInflater.from(context);
        }

        // 获取项数目
        @Override
        public int getCount() {
            // The adapter draws the fragment's orders list directly, so any change to that list
            // needs notifyDataSetChanged.
            return orders != null ? orders.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks find their order by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 自定义视图
            if (convertView == null) {

                // 获取列表项布局
                convertView = listContainer.inflate(R.layout.row_my_order, null);

                // A new row gets an OrderCell holding its labels, stored as the tag so recycled
                // rows skip findViewById.
                OrderCell cell = new OrderCell();
                cell.find(convertView);
                convertView.setTag(cell);

            }

            OrderCell cell = (OrderCell) convertView.getTag();

            Order currentOrder = orders.get(position);
            try {
                cell.update(currentOrder);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Odd positions use cell0 and even positions use cell1, giving alternating row
            // backgrounds.
            convertView.setBackgroundResource(position % 2 == 1 ? R.drawable.selector_hotel_cell0
                    : R.drawable.selector_hotel_cell1);

            // Drawing the last row loads the next page when hasNextPage is set, so scrolling to
            // the bottom appends orders. For example, with 10 orders loaded and allPage 3, drawing
            // row 9 requests page 2.
            if (hasNextPage && orders.size() > 0 && position == orders.size() - 1) {
                AsyncTaskExecutor.executeAsyncTask(new RequestOrdersTask(false), "pageIndex", String.valueOf(pageIndex),
                        "pageSize", String.valueOf(PageSize));
            }
            return convertView;
        }

        public class OrderCell {
            public TextView hotelNameLabel;
            public TextView checkInLabel;
            public TextView checkOutLabel;
            public TextView orderStatusLabel;

            public void find(View convertView) {
                hotelNameLabel = (TextView) convertView.findViewById(R.id.hotel_name);
                checkInLabel = (TextView) convertView.findViewById(R.id.date_check_in);
                checkOutLabel = (TextView) convertView.findViewById(R.id.date_check_out);
                orderStatusLabel = (TextView) convertView.findViewById(R.id.label_order_status);
            }

            public void setSelected(Boolean flag) {

            }

            public void update(Order order) throws ParseException {
                hotelNameLabel.setText(order.HotelName);
                checkInLabel.setText(displayDateFormat.format(readDateFormat.parse(order.ArrD)));
                checkOutLabel.setText(displayDateFormat.format(readDateFormat.parse(order.DepD)));
                orderStatusLabel.setVisibility(View.VISIBLE);
                char states = order.ResvStates.charAt(0);

                // 订单状态E、R、V、I、D、N、C、O、J
                if (states == 'E') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_green);
                    orderStatusLabel.setText("可入住");
                } else if (states == 'R') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("确认中");
                } else if (states == 'V') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("确认中");
                } else if (states == 'I') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_green); // 入住中
                    orderStatusLabel.setText("入住中");
                } else if (states == 'D') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                } else if (states == 'N') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("未到店");
                } else if (states == 'C') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                } else if (states == 'O') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_blue);
                    orderStatusLabel.setText("已离店");
                } else if (states == 'J') {
                    orderStatusLabel.setBackgroundResource(R.drawable.order_white);
                    orderStatusLabel.setText("已取消");
                } else {
                    // INVISIBLE keeps the label's space in the layout, so rows keep the same width
                    // of status area.
                    orderStatusLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // 异步删除订单任务
    class DeleteOrderTask extends BaseAsyncTask<String, String[], Integer> {

        private DeleteOrder deleteOrder;
        /**
         * Filled only by the success callback; null after post means the delete failed.
         */
        private DeleteOrderRS receivedResult;

        private DeleteOrderTask(DeleteOrder deleteOrder) {
            this.deleteOrder = deleteOrder;
        }

        // 后台执行的任务
        @Override
        protected Integer onExecute(String... params) {
            try {
                UrlBuilder builder = new UrlBuilder(APIConstant.DELETE_ORDER_PATH);
                // Unlike the list request, no version argument is passed to getUrlBuilder.
                builder = AppUtil.getUrlBuilder(builder);

                // 利用md5对key进行加密
                Md5Encrypt md5EncryptObj = Md5Encrypt.getInstance();
                // The signature is taken over the DeleteOrder object and URI-encoded into the
                // query, and the same object converted to JSON is the body.
                String signKey = md5EncryptObj.getMd5(deleteOrder);

                builder.parameter("signKey", Uri.encode(signKey));

                String urlString = builder.buildUrl();

                RestClient.post(urlString, (JSONObject) JSONObject.toJSON(deleteOrder), new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            receivedResult = RestUtil.parseAs(DeleteOrderRS.class, content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }

                });

                // A missing parsed reply is turned into the -2 failure result, and onPostExecute
                // then shows nothing.
                if (receivedResult == null) {
                    throw new IOException();
                }
                deleteOrderRS = receivedResult;
            } catch (IOException ie) {
                ie.printStackTrace();
                return -2;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != null && result == 1) {

                if (deleteOrderRS.result != null) {
                    // Only a ReturnVal equal to I0000 counts as deleted; any other value shows the
                    // cannot-delete toast and keeps the list.
                    if ("I0000".equals(deleteOrderRS.result.ReturnVal)) {
                        toast("订单删除成功");
                        // The break stops iteration right after the removal, so the for-each never
                        // advances over the changed list and no ConcurrentModificationException is
                        // thrown.
                        for (Order order : orders) {
                            if (order.ResvId.equals(deleteOrder.resvId)) {
                                orders.remove(order);
                                break;
                            }
                        }
                        // The session cache is refreshed so a recreated view does not show the
                        // deleted order.
                        app.session.put("order_list", orders);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        toast("订单无法删除");
                    }
                }

            }
        }

    }
}
