/*
 * Shows the signed-in user's hotel orders as a paged list, or a login prompt when there is no
 * account. Each page comes from an OrderListTask that sends pageSize and the sinceId cursor. On a
 * successful page, the task's loading listener first merges orders stored in OrderDBHelper into
 * the server page by create time. OrderListTaskCompleted then replaces or extends morders and
 * refreshes the adapter. mRefreshMode records whether the request came from the first load, a
 * pull-to-refresh or scrolling to the end, and both listeners branch on it. Long-press deletion,
 * detail-screen results and EventBus events edit or reload the same shared list.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnFragment;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 订单列表
 */
public class OrderListFragment extends InnFragment {
    /**
     * Request code for the order detail screen. On RESULT_OK, onActivityResult replaces or removes
     * the matching row.
     */
    public static final int ACTIVITY_RESULT_ORDERSTATUS_CHANGE = 1;
    /**
     * Request code for returning from login. On RESULT_OK with loginSuccess set, onActivityResult
     * starts a new list request.
     */
    public static final int ACTIVITY_RETURN_LOGIN = 2;
    @ViewInject(id = R.id.orderList_lv)
    PullToRefreshListView orderList_lv;
    /**
     * Created in the completion listener when the first non-empty page arrives, so it is null
     * until then. RetryClick and the error branches check it to decide whether rows are already on
     * screen.
     */
    OrderListAdapter adapter;
    /**
     * Its orders list is the list on screen, handed to the adapter by reference.
     * OrderListUpdateEvent sets it to null so that load builds a fresh holder instead of appending
     * to old rows.
     */
    OrderListResult morders;
    @ViewInject(id = R.id.mNetBaseContainer)
    NetBaseContainer mNetBaseContainer;
    @ViewInject(id = R.id.noOrder)
    View noOrder;
    int clickedPosition = -1;
    /**
     * Allows scroll-triggered loading. The completion listener clears it when the server returns
     * an empty, "0" or unchanged sinceId. The loading listener sets it back to true whenever it
     * reloads local orders.
     */
    boolean havaMore = true;
    /**
     * Paging cursor sent with every request, where "0" asks for the first page. After each
     * successful response it is replaced by the sinceId the server returned.
     */
    String sinceId = "0";
    String pageSize = "10";
    OrderListTaskCompleted orderListTaskCompleted;
    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;
    /**
     * Stops onScroll, which fires many times while the end is visible, from starting more than one
     * page request. The completion listener clears it first thing, whatever the outcome.
     */
    boolean scrollTask;
    /**
     * Loading footer shown while a scroll-triggered page is loading and hidden in the completion
     * listener.
     */
    View footView;
    @ViewInject(id = R.id.noimg)
    View noimg;
    @ViewInject(id = R.id.noOrder_tv)
    TextView noOrder_tv;
    @ViewInject(id = R.id.login)
    View login;
    @ViewInject(id = R.id.content_view)
    View content_view;
    @ViewInject(id = R.id.login_arrow)
    View login_arrow;
    BroadcastReceiver loginReceiver;
    /**
     * Cursor saved before a pull-to-refresh resets sinceId to "0". A failed pull restores it so
     * scrolling continues from where it was.
     */
    String oldSinceId;
    /**
     * Local orders still waiting to be merged. mergeOrder removes entries it inserted or found
     * duplicated, so entries older than the current page carry over to the next scroll page.
     */
    ArrayList<Order> localOrders;
    /**
     * Trigger of the latest request. A newer request overwrites it before an earlier one finishes.
     */
    private RefreshMode mRefreshMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderListTaskCompleted = new OrderListTaskCompleted();
        // Must run before anything touches the injected views, because it calls setContentView and
        // the views below are used right after.
        ensureUI();
        EventBus.getDefault().register(this); // 注册EventBus
        // Without an account, shows the prompt and a login button instead of loading. The list is
        // then loaded by the LoginFinishEvent handler.
        if (!Constants.haveAccount()) {
            mNetBaseContainer.dismissErrorView();
            orderList_lv.setVisibility(View.GONE);
            noOrder_tv.setText("查看订单的最佳姿势就是\n\n噔噔噔噔~~");
            login_arrow.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            noOrder.setVisibility(View.VISIBLE);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneLoginCommitActivity.launch(getActivity());
                }
            });
        } else {
            load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the prompt again on every resume without an account, even if a list was shown
        // earlier. When an account exists nothing is loaded here; reloads come from load and the
        // event handlers.
        if (!Constants.haveAccount()) {
            mNetBaseContainer.dismissErrorView();
            orderList_lv.setVisibility(View.GONE);
            noOrder_tv.setText("查看订单的最佳姿势就是\n\n噔噔噔噔~~");
            noOrder.setVisibility(View.VISIBLE);
            login_arrow.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneLoginCommitActivity.launch(getActivity());
                }
            });
        }
    }

    /**
     * Starts a first-page request in TAP mode and hides the content behind the loading view until
     * the completion listener shows the list, the empty state or an error. An existing morders is
     * kept, so its rows are extended by the TAP result.
     */
    private void load() {
        if (morders == null) {
            morders = new OrderListResult();
        }
        sinceId = "0";
        mRefreshMode = RefreshMode.TAP;
        startOrderListTask();
        content_view.setVisibility(View.GONE);
        mNetBaseContainer.startLoading();
    }

    @Override
    protected String getPageName() {
        return "orderlistFragment";
    }

    public void startOrderListTask() {
        startOrderListTask(false);
    }

    /**
     * The task captures pageSize and sinceId when it is built, so callers must set the cursor and
     * mRefreshMode before calling. The loading listener edits the result's order list in place, so
     * merged local orders reach OrderListTaskCompleted through the same result object.
     */
    public void startOrderListTask(boolean showDialog) {
        OrderListTask task = new OrderListTask(getActivity(), "正在获取订单列表",
                pageSize, sinceId);
        task.setShowDialog(showDialog);
        task.setCareActivityDestroy(true);
        task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<OrderListResult>() {
            @Override
            public void onTaskLoading(OrderListResult result, InnmallTask task, Exception exception) {
                // Local orders are merged only into a successful page (stat 1).
                if (result == null || result.getStat() != 1) {
                    return;
                }
                // Local orders are read again from the database on a pull, or when nothing is
                // shown yet. On later scroll pages the leftovers from the previous merge are used
                // instead.
                if (mRefreshMode == RefreshMode.PULL || morders.getOrders() == null || morders.getOrders().size() <= 0) {
                    localOrders = OrderDBHelper.getInstance(getActivity()).getTop10ValideOrder();
                    havaMore = true;
                }
                if (localOrders == null || localOrders.size() <= 0) {
                    return;
                }
                try {
                    // Gives an empty page a list to fill, so that a server response with no orders
                    // still shows local ones.
                    if (result.getOrders() == null) {
                        result.setOrders(new ArrayList<Order>());
                    }
                    boolean localHaveMore = true;
                    // Uses the same last-page test as the completion listener. For example,
                    // sending "0" and getting back "0" means no more pages, so insertOrder may
                    // append local orders older than every server order instead of holding them
                    // back.
                    if (TextUtils.isEmpty(result.getSinceId()) || sinceId.equals(result.getSinceId()) || "0".equals(result.getSinceId())) {
                        localHaveMore = false;
                    }
                    mergeOrder(result.getOrders(), localHaveMore);
                } catch (Exception e) {}
            }
        });
        // A new listener instance for each task; the shared state it touches lives in the fragment
        // fields.
        task.addOnTaskFinishedListener(new OrderListTaskCompleted());
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * The footer is added here, before the completion listener sets an adapter, which ListView
     * requires on older platform versions. Clicks open the detail screen, long presses offer
     * deletion, and the selector and dividers are made transparent.
     */
    private void ensureUI() {
        setContentView(R.layout.order_list_fragment);
        titlebar.setTitle("订单");
        footView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_loading_view, null);
        footView.setVisibility(View.GONE);
        orderList_lv.getRefreshableView().addFooterView(footView);
        orderList_lv.getRefreshableView()
                .setOnItemClickListener(new OnOrderClick());
        orderList_lv.getRefreshableView().setSelector(R.color.transparent);
        orderList_lv.getRefreshableView().setDividerHeight(0);
        orderList_lv.getRefreshableView().setDivider(
                getResources().getDrawable(R.color.transparent));
        orderList_lv.getRefreshableView().setFooterDividersEnabled(false);
        orderList_lv.getRefreshableView().setOnItemLongClickListener(
                new OnOrderLongClick());
        orderList_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts from the first page and the completion listener replaces the
                // whole list. The current cursor is saved so a failure can put it back.
                mRefreshMode = RefreshMode.PULL;
                oldSinceId = sinceId;
                sinceId = "0";
                startOrderListTask();
            }
        });

        orderList_lv.getRefreshableView().setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        if (scrollTask) {
                            return;
                        }
                        // Fires when the last visible position reaches the end; counts include the
                        // footer view. For example, with 10 orders plus the footer, totalItemCount
                        // is 11, and firstVisibleItem 5 with 6 visible gives 11 >= 11, so the next
                        // page is requested.
                        if (totalItemCount > 0
                                && havaMore
                                && firstVisibleItem + visibleItemCount >= totalItemCount) {
                            mRefreshMode = RefreshMode.SCROLL;
                            footView.setVisibility(View.VISIBLE);
                            startOrderListTask(false);
                            scrollTask = true;
                        }
                    }
                });
    }

    private void mergeOrder_old(ArrayList<Order> orders) {
        ArrayList<Order> localOrders = OrderDBHelper.getInstance(getActivity()).getTop10ValideOrder();
        if (localOrders == null || localOrders.size() <= 0) {
            return;
        }
        if (orders.size() <= 0) {
            orders.addAll(localOrders);
        } else {
            int localSize = localOrders.size();
            int webSize = orders.size();
            int len = localSize + webSize;
            ArrayList<Order> mergedOrders = new ArrayList<Order>(len);
            int localP = 0;
            int webP = 0;
            for (int i = 0; i < len; i++) {
                Order localOrder = null;
                Order webOrder = null;
                if (localP >= 0 && localP < localSize) {
                    localOrder = localOrders.get(localP);
                }
                if (webP >= 0 && webP < webSize) {
                    webOrder = orders.get(webP);
                }
                String localCreatetime = localOrder == null ? "" : localOrder.getCreateTime();
                String webCreateTime = webOrder == null ? "" : webOrder.getCreateTime();
                if (localCreatetime.compareTo(webCreateTime) >= 0) {
                    if (localOrder != null) {
                        mergedOrders.add(localOrder);
                        localP++;
                    }
                } else {
                    if (webOrder != null) {
                        mergedOrders.add(webOrder);
                        webP++;
                    }
                }
            }
            orders.clear();
            orders.addAll(mergedOrders);
        }
    }

    /**
     * For each pending local order, scans the whole server page. It looks for a duplicate and for
     * the first index whose createTime string compares less than or equal to the local one. The
     * local order is placed there, which keeps the list in descending createTime order. For
     * example, with server times "05","03","01", local "04" goes in at index 1. Local "00" finds
     * no index, gets the end position, and is appended only on the last page.
     */
    private void mergeOrder(ArrayList<Order> orders, boolean localHaveMore) {
        if (orders == null || localOrders == null || localOrders.size() <= 0) {
            return;
        }
        if (orders.size() <= 0) {
            // Copies every local order into an empty page without removing them from localOrders.
            orders.addAll(localOrders);
        } else {
            Iterator<Order> localIterator = localOrders.iterator();
            while (localIterator.hasNext()) {
                Order order = localIterator.next();
                int insertPosition = -1;
                boolean haveSame = false;
                // Create times are compared as strings, so ordering depends on a format that sorts
                // lexicographically.
                String in = order.getCreateTime();
                for (int i = 0; i < orders.size(); i++) {
                    Order oo = orders.get(i);
                    if (sameOrder(oo, order)) {
                        haveSame = true;
                    }
                    String ooin = oo.getCreateTime();
                    if (insertPosition == -1 && ooin.compareTo(in) <= 0) {
                        insertPosition = i;
                    }
                }
                // No server order is older, so the candidate position is the end of the page.
                // insertOrder decides whether appending is allowed.
                if (insertPosition == -1) {
                    insertPosition = orders.size();
                }
                if (!haveSame && insertPosition != -1) {
                    if (insertOrder(orders, order, insertPosition, localHaveMore)) {
                        localIterator.remove();// 插入成功就移除
                    }
                }
                // Duplicates are dropped from the pending list so they are never merged into a
                // later page.
                if (haveSame) {
                    // 如果有相同的则移除
                    localIterator.remove();
                }
            }
        }
    }

    /**
     * Decides identity by the first key both orders have. orderId is used when both are non-empty.
     * Otherwise outOid plus check-in is used, and failing that hid plus check-in. Slashes and
     * dashes are stripped from check-in, so the same date written with "/" in one order and "-" in
     * the other still matches. Returns false when either order is null.
     */
    private boolean sameOrder(Order order1, Order order2) {
        if (order1 == null || order2 == null) {
            return false;
        }
        boolean same = false;
        if (!TextUtils.isEmpty(order1.getOrderId()) && !TextUtils.isEmpty(order2.getOrderId())) {
            same = TextUtils.equals(order1.getOrderId(), order2.getOrderId());
        } else if (!TextUtils.isEmpty(order1.getOutOid()) && !TextUtils.isEmpty(order2.getOutOid())) {
            same = TextUtils.equals(order1.getOutOid(), order2.getOutOid()) && TextUtils.equals(order1.getCheckIn().replace("/", "").replace("-", ""), order2.getCheckIn().replace("/", "").replace("-", ""));
        } else {
            same = TextUtils.equals(order1.getHid(), order2.getHid()) && TextUtils.equals(order1.getCheckIn().replace("/", "").replace("-", ""), order2.getCheckIn().replace("/", "").replace("-", ""));
        }
        return same;
    }

    /**
     * Shifts every element from position one step right by carrying each displaced order forward,
     * then appends the last carried one. This has the effect of inserting at position. An end
     * position is accepted only when the server has no more pages. Otherwise it returns false and
     * the order stays pending for a later page where it may fit.
     */
    private boolean insertOrder(ArrayList<Order> orders, Order order,
            int position, boolean localHaveMore) {
        boolean success = false;
        if (order == null || orders == null || orders.size() <= 0 || position < 0) {
            return false;
        }
        if (position < orders.size()) {
            Order istOrder = order;
            int size = orders.size();
            for (int i = position; i < size; i++) {
                Order tmpOrder = orders.get(i);
                orders.set(i, istOrder);
                istOrder = tmpOrder;
            }
            if (istOrder != null) {
                orders.add(istOrder);
                success = true;
            }
        } else if (!localHaveMore) {
            orders.add(order);
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Unsubmitted local orders (bookingType 0 and marked local) are deleted straight from the
     * database with no request. All others go through DeleteOrderTask, and the row is removed only
     * when the server returns stat 1. The adapter shares the morders list, so removing from it and
     * notifying updates the screen.
     */
    private void delOrder(Order order) {
        if (order.getBookingType() == 0
                && order.isLocalOrder()) {
            OrderDBHelper.getInstance(InnmallApp.getInstance()).deleteOrder(order);
            MyToast.makeText(getActivity(), "删除订单成功",
                    MyToast.LENGTH_SHORT).show();
            ArrayList<Order> ls = morders.getOrders();
            if (ls != null) {
                ls.remove(order);
                adapter.notifyDataSetChanged();
            }
        } else {
            DeleteOrderTask task = new DeleteOrderTask(getActivity(),
                    "正在删除订单", order);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

                @Override
                public void onTaskFinish(BaseModel result, InnmallTask task,
                        Exception exception) {
                    if (result != null) {
                        if (result.getStat() == 1) {
                            MyToast.makeText(getActivity(), "删除订单成功",
                                    MyToast.LENGTH_SHORT).show();
                            ArrayList<Order> ls = morders.getOrders();
                            if (ls != null) {
                                ls.remove(order);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Prefers the server's message and falls back to a generic one.
                            if (!TextUtils.isEmpty(result.getMsg())) {
                                MyToast.makeText(getActivity(),
                                        result.getMsg(), MyToast.LENGTH_LONG).show();
                            } else {
                                MyToast.makeText(getActivity(), "出现错误，请稍后重试",
                                        MyToast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // A null result means the request failed; the exception is turned into a
                        // toast.
                        ExceptionHandler.MyToastException(getActivity(), exception,
                                R.string.unknow_exception);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    class OnOrderClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            clickedPosition = position;
            // The parent adapter wraps the list with its header and footer, so position maps
            // straight to getItem. The loading footer has no data and yields null, which is
            // ignored.
            Order order = (Order) parent.getAdapter().getItem(position);
            if (order == null) {
                return;
            }
            // Local orders pass the whole object to the detail screen. Server orders are opened by
            // outOid with the extra argument 1 when one is present, otherwise by orderId.
            if (order.isLocalOrder()) {
                OrderDetailActivity.launchForResult(getActivity(), order,
                        ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
            } else {
                if (!TextUtils.isEmpty(order.getOutOid())) {
                    OrderDetailActivity.launchForResult(getActivity(), order.getOutOid(),
                            ACTIVITY_RESULT_ORDERSTATUS_CHANGE,
                            1);
                } else {
                    OrderDetailActivity.launchForResult(getActivity(), order.getOrderId(),
                            ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
                }

            }
        }
    }

    class OnOrderLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Offers a one-item dialog whose only choice is delete. Returning true consumes the
            // long press, so the item click does not fire as well.
            final Order order = (Order) parent.getAdapter().getItem(position);
            if (order != null) {
                CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.setTitle(order.getHotelName());
                dialog.setItems(new String[] {
                    "删除订单"
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();

                                // Local orders can always be deleted. A server order with canDel 0
                                // shows its delDesc, or a default text, instead of being deleted.
                                if (order.isLocalOrder()) {
                                    delOrder(order);
                                } else if (order.getCanDel() == 0) {
                                    String msg = order.getDelDesc();
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "该订单暂时不可删除";
                                    }
                                    MyToast.makeText(getActivity(), msg, MyToast.LENGTH_LONG).show();
                                } else {
                                    delOrder(order);
                                }
                                break;
                        }
                    }
                });
                dialog.show();
            }

            return true;
        }

    }

    class RetryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Retries with the current sinceId and mode unchanged, behind the loading view, after
            // an error view was shown.
            orderList_lv.setVisibility(View.GONE);
            content_view.setVisibility(View.GONE);
            mNetBaseContainer.startLoading();
            startOrderListTask();
        }
    }

    class moreOrderClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (havaMore) {
                mRefreshMode = RefreshMode.TAP;
                startOrderListTask(true);
            } else {
                MyToast.makeText(getActivity(), "您没有更多订单了", MyToast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 获取订单列表的回调
     */
    class OrderListTaskCompleted implements
            InnmallTask.OnTaskFinishedListener<OrderListResult> {

        @Override
        public void onTaskFinish(OrderListResult orderListResult,
                InnmallTask task, Exception exception) {

            // Cleared before any branch so scrolling can trigger a new request even after a
            // failure.
            scrollTask = false;
            if (footView != null) {
                footView.setVisibility(View.GONE);
            }
            if (orderListResult != null) {
                if (orderListResult.getStat() == 1) {
                    // More pages exist only when the new cursor is non-empty, not "0" and
                    // different from the one just sent. For example, sending "10" and receiving
                    // "20" keeps loading, while receiving "10" again stops it.
                    if (!TextUtils.isEmpty(orderListResult.getSinceId())
                            && !sinceId.equals(orderListResult.getSinceId())
                            && !"0".equals(orderListResult.getSinceId())) {
                        addListFootView();
                    } else {
                        havaMore = false;
                    }
                    // The cursor advances even when the page is empty.
                    sinceId = orderListResult.getSinceId();
                    Debug.log("OrderListActivity", "sinceId:" + sinceId);
                    if (orderListResult.getOrders() != null
                            && orderListResult.getOrders().size() > 0) {

                        mNetBaseContainer.dismissErrorView();
                        content_view.setVisibility(View.VISIBLE);
                        noOrder.setVisibility(View.GONE);
                        orderList_lv.setVisibility(View.VISIBLE);

                        // A pull replaces the list with the fresh first page, while TAP and SCROLL
                        // append the page to what is shown. The adapter receives the same list
                        // each time, so notifying is enough to redraw.
                        if (mRefreshMode == RefreshMode.PULL) {
                            orderList_lv.onRefreshComplete();
                            morders.setOrders(orderListResult.getOrders());
                        } else {
                            if (morders.getOrders() == null) {
                                morders.setOrders(orderListResult.getOrders());
                            } else {
                                morders.getOrders().addAll(
                                        orderListResult.getOrders());
                            }
                        }
                        if (adapter == null) {
                            adapter = new OrderListAdapter(getActivity());
                            orderList_lv.setAdapter(adapter);
                        }
                        adapter.setOrders(morders.getOrders());
                        adapter.notifyDataSetChanged();
                    } else if (mRefreshMode != RefreshMode.PULL
                            && morders.getOrders() != null && morders.getOrders().size() > 0) {
                        MyToast.makeText(getActivity(), "您没有更多订单了", MyToast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Nothing to show at all: a pull clears the held list, and the empty state
                        // replaces the list view.
                        if (mRefreshMode == RefreshMode.PULL) {
                            orderList_lv.onRefreshComplete();
                            morders.setOrders(orderListResult.getOrders());
                        }
                        mNetBaseContainer.dismissErrorView();
                        content_view.setVisibility(View.VISIBLE);
                        noOrder_tv.setText("您还没有订单~");
                        noimg.setVisibility(View.VISIBLE);
                        noOrder.setVisibility(View.VISIBLE);
                        orderList_lv.setVisibility(View.GONE);
                    }
                } else {
                    String msg;
                    if (!TextUtils.isEmpty(orderListResult.getMsg())) {
                        msg = orderListResult.getMsg();
                    } else {
                        msg = "加载失败~";
                    }
                    // The full-screen error view appears only when no rows are displayed;
                    // otherwise the current list stays.
                    if (adapter == null || adapter.getCount() <= 0) {
                        mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                    }
                    // A failed pull puts the saved cursor back, so the next scroll page continues
                    // after the rows still shown.
                    if (mRefreshMode == RefreshMode.PULL) {
                        orderList_lv.onRefreshComplete();
                        sinceId = oldSinceId;
                    }
                }
            } else {
                // The message is produced here and then shown either as a toast over existing rows
                // or in the error view with a retry button.
                String errorMsg = ExceptionHandler.MyToastException(
                        getActivity(), exception, getString(R.string.unknow_exception), false);
                if (adapter != null && adapter.getCount() > 0) {
                    MyToast.makeText(getActivity(), errorMsg, MyToast.LENGTH_LONG)
                            .show();
                } else {
                    mNetBaseContainer.showErrorMsg(errorMsg, new RetryClick());
                }
                if (mRefreshMode == RefreshMode.PULL) {
                    orderList_lv.onRefreshComplete();
                    sinceId = oldSinceId;
                }

            }

        }

    }

    private void addListFootView() {
    }

    /**
     * Returns a fragment with no arguments; its view is built in onCreate.
     */
    public static OrderListFragment create(Context context) {
        OrderListFragment sc = new OrderListFragment();
        return sc;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // 订单状态发生改变后更新或删除本页面的相应订单
                case ACTIVITY_RESULT_ORDERSTATUS_CHANGE:
                    boolean deleteOrder = data.getBooleanExtra("deleteOrder", false);
                    Order order = (Order) data.getSerializableExtra("order");
                    if (order != null && morders != null
                            && morders.getOrders() != null) {
                        ArrayList<Order> ls = morders.getOrders();
                        for (int i = 0; i < ls.size(); i++) {
                            Order o = ls.get(i);
                            if (o == null) {
                                continue;
                            }
                            // A row matches by orderId, or, for local rows, by the sameOrder keys.
                            // An updated order replaces the first match and returns. A deletion
                            // removes the first match and stops the scan.
                            if (TextUtils.equals(o.getOrderId(), order.getOrderId())
                                    || (o.isLocalOrder() && sameOrder(o, order))) {
                                if (!deleteOrder) {
                                    // 订单状态变化的刷新
                                    if (order != null) {
                                        ls.set(i, order);
                                        adapter.setOrders(ls);
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                } else {
                                    // 删除订单
                                    ls.remove(i);
                                    adapter.setOrders(ls);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                    break;
                case ACTIVITY_RETURN_LOGIN:
                    if (data != null) {
                        boolean loginSuccess = data.getBooleanExtra("loginSuccess", false);
                        if (loginSuccess) {
                            startOrderListTask();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A successful login from the prompt loads the first page.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent mLoginFinishEvent) {
        if((mLoginFinishEvent != null) && mLoginFinishEvent.success) {
            load();
        }
    }

    public void onEventMainThread(OrderListUpdateEvent event) {
        if((event != null) && Constants.haveAccount()) {
            // Clearing morders makes load start a new holder, so the first page replaces the old
            // rows instead of being appended to them.
            morders = null;
            load();
        }
    }

    /**
     * TAP is the first load or an explicit request, PULL is pull-to-refresh, and SCROLL is
     * reaching the end of the list.
     */
    private enum RefreshMode {
        TAP, PULL, SCROLL
    }
}
