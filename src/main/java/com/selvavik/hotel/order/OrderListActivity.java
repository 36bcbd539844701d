/*
 * Shows the user's orders as a paged list that mixes pages fetched from the server with orders
 * kept in the local order database. Each fetch is an OrderListTask built from the sinceId cursor
 * and pageSize. Its loading listener folds local orders into the fetched page by creation time.
 * Its finished listener (OrderListTaskCompleted) then replaces or extends morders and refreshes
 * the adapter. mRefreshMode, sinceId, havaMore and scrollTask are shared between the pull, scroll,
 * tap and retry triggers and the listeners. The callers set them before starting a task, and the
 * listeners read and update them afterwards. Long-press deletes an order, and results from the
 * detail and login screens update, remove or reload rows.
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

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen holding the order list state; all fields are touched from UI callbacks and task
 * listeners.
 */
public class OrderListActivity extends InnBaseActivity {
    @ViewInject(id = R.id.orderList_lv)
    PullToRefreshListView orderList_lv;
    @ViewInject(id = R.id.noOrder)
    View noOrder;
    /**
     * Loading footer that a scroll-triggered load makes visible; every finished list task hides it
     * again.
     */
    View footView;
    OrderListAdapter adapter;
    /**
     * Orders backing the adapter: a pull refresh replaces them, and other successful pages are
     * appended.
     */
    OrderListResult morders;
    /**
     * Local orders not yet placed into a server page; mergeOrder removes each one it inserts or
     * finds duplicated, so the rest carry over to later pages.
     */
    ArrayList<Order> localOrders;
    OrderListTaskCompleted orderListTaskCompleted;
    /**
     * Request code for the detail screen, whose result may delete or replace a row.
     */
    public static final int ACTIVITY_RESULT_ORDERSTATUS_CHANGE = 1;
    /**
     * Request code for the login screen; a successful login reloads the list.
     */
    public static final int ACTIVITY_RETURN_LOGIN = 2;
    int clickedPosition = -1;
    /**
     * Cleared when the server's returned sinceId is empty, "0" or equal to the one sent, which
     * stops scroll loading and makes the more button only show a toast.
     */
    boolean havaMore = true;
    /**
     * Set while a scroll-triggered load runs so onScroll, which keeps firing at the bottom, starts
     * only one request; cleared by the finished listener.
     */
    boolean scrollTask;
    /**
     * TAP is the first load, a retry or the more button; PULL is pull-to-refresh, which replaces
     * the list; SCROLL is reaching the bottom, which appends.
     */
    private enum RefreshMode {
        TAP, PULL, SCROLL
    }
    private RefreshMode mRefreshMode;
    /**
     * Paging cursor sent with every request; "0" asks for the first page, and each successful
     * response replaces it.
     */
    String sinceId = "0";
    /**
     * Cursor saved before a pull refresh, so that a failed pull puts the paging position back.
     */
    String oldSinceId;
    String pageSize = "10";
    BroadcastReceiver loginReceiver;

    @Override
    protected String getPageName() {
        return "myorderlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderListTaskCompleted = new OrderListTaskCompleted();
        // On a new instance morders is still unassigned, so the block below runs and resets this
        // cursor to "0" for the first page.
        sinceId = getIntent().getStringExtra("sinceId");
        ensureUI();
        if (morders == null) {
            morders = new OrderListResult();
            sinceId = "0";
            mRefreshMode = RefreshMode.TAP;
            startOrderListTask();
            showLoading();
        }
    }

    public void startOrderListTask() {
        startOrderListTask(false);
    }

    /**
     * The task captures pageSize and sinceId at this moment, so callers must set sinceId and
     * mRefreshMode before calling. showDialog is true only for the more button.
     */
    public void startOrderListTask(boolean showDialog) {
        OrderListTask task = new OrderListTask(this, "正在获取订单列表", pageSize, sinceId);
        task.setShowDialog(showDialog);
        task.setCareActivityDestroy(true);
        task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<OrderListResult>() {
            @Override
            public void onTaskLoading(OrderListResult result,
                    InnmallTask task, Exception exception) {
                // Failed or non-success results get no local merge; the finished listener handles
                // them.
                if (result == null || result.getStat() != 1) {
                    return;
                }

                // The first ten valid local orders are re-read only on a pull refresh or when
                // nothing is shown yet. Otherwise the leftovers from earlier pages are used, and
                // havaMore is reset because the list is starting over.
                if (mRefreshMode == RefreshMode.PULL
                        || morders.getOrders() == null
                        || morders.getOrders().size() <= 0) {
                    localOrders = OrderDBHelper.getInstance(
                            getSelfContext()).getTop10ValideOrder();
                    havaMore = true;
                }
                if (localOrders == null || localOrders.size() <= 0) {
                    return;
                }
                try {
                    if (result.getOrders() == null) {
                        result.setOrders(new ArrayList<Order>());
                    }
                    // Uses the same last-page test as the finished listener. Only on the last page
                    // may local orders older than every fetched order be appended at the end;
                    // otherwise they wait for a later page.
                    boolean localHaveMore = true;
                    if (TextUtils.isEmpty(result.getSinceId())
                            || sinceId.equals(result.getSinceId())
                            || "0".equals(result.getSinceId())) {
                        localHaveMore = false;
                    }
                    // Any exception while merging is dropped, so the result keeps whatever the
                    // merge had already done.
                    mergeOrder(result.getOrders(), localHaveMore);
                } catch (Exception e) {
                }
            }
        });
        task.addOnTaskFinishedListener(new OrderListTaskCompleted());
        TaskManager.getInstance().executeTask(task);
    }

    private void ensureUI() {
        setContentView(R.layout.order_list_activity);
        setTitle("我的订单");
        setLeftClick(null);
        // The footer is added here, before the finished listener sets any adapter on the list.
        footView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_loading_view, null);
        footView.setVisibility(View.GONE);
        orderList_lv.getRefreshableView().addFooterView(footView);
        // Item clicks open the order's detail screen; long clicks offer deletion.
        orderList_lv.getRefreshableView().setOnItemClickListener(
                new OnOrderClick());
        orderList_lv.getRefreshableView().setSelector(
                R.color.transparent);
        orderList_lv.getRefreshableView().setDividerHeight(0);
        orderList_lv.getRefreshableView().setDivider(
                getResources().getDrawable(R.color.transparent));
        orderList_lv.getRefreshableView().setFooterDividersEnabled(false);
        orderList_lv.getRefreshableView().setOnItemLongClickListener(
                new OnOrderLongClick());
        // A pull keeps the current cursor in oldSinceId and restarts from "0". In PULL mode the
        // finished listener then replaces the whole list.
        orderList_lv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mRefreshMode = RefreshMode.PULL;
                        oldSinceId = sinceId;
                        sinceId = "0";
                        startOrderListTask();
                    }
                });
        orderList_lv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The scroll guard, a non-empty list and havaMore must all hold before a
                        // load starts.
                        if (!scrollTask) {
                            if ((totalItemCount > 0)) {
                                if (havaMore) {
                                    // Fires once the last visible row reaches the end; for
                                    // example, first 5 plus 6 visible against 11 total starts a
                                    // SCROLL load and shows the footer.
                                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                                        mRefreshMode = RefreshMode.SCROLL;
                                        footView.setVisibility(View.VISIBLE);
                                        startOrderListTask();
                                        scrollTask = true;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Older two-pointer merge: orders from both lists are taken newest first by string comparison
     * of createTime, and a tie goes to the local order. An exhausted side reads as "", which sorts
     * below any non-empty time, so the other side drains. The merged list then replaces orders in
     * place.
     */
    @SuppressWarnings("unused")
    private void mergeOrder_old(ArrayList<Order> orders) {
        ArrayList<Order> localOrders = OrderDBHelper.getInstance(
                getSelfContext()).getTop10ValideOrder();
        if (localOrders == null || localOrders.size() <= 0) {
            return;
        }
        if (orders.size() <= 0) {
            orders.addAll(localOrders);
        } else {
            // 合并
            int localSize = localOrders.size();
            int webSize = orders.size();
            int len = localSize + webSize;
            Order localOrder, webOrder;
            String localCreatetime;
            String webCreateTime;
            ArrayList<Order> mergedOrders = new ArrayList<Order>(len);
            int localP = 0;
            int webP = 0;
            for (int i = 0; i < len; i++) {
                localOrder = webOrder = null;
                if (localP >= 0 && localP < localSize) {
                    localOrder = localOrders.get(localP);
                }
                if (webP >= 0 && webP < webSize) {
                    webOrder = orders.get(webP);
                }
                localCreatetime = localOrder == null ? "" : localOrder
                        .getCreateTime();
                webCreateTime = webOrder == null ? "" : webOrder.getCreateTime();
                // For example, local "05" against web "07" takes web first; local "07" against web
                // "07" takes local.
                if (localCreatetime.compareTo(webCreateTime) >= 0) {
                    if (localOrder != null) {
                        mergedOrders.add(localOrder);
                        localP++;
                    }
                } else if (webOrder != null){
                    mergedOrders.add(webOrder);
                    webP++;
                }
            }
            orders.clear();
            orders.addAll(mergedOrders);
        }
    }

    /**
     * Places each pending local order into a fetched page that is sorted newest first by
     * createTime. With nothing fetched, every pending order is added. Otherwise each one goes
     * before the first fetched order whose createTime is not newer, unless sameOrder finds it
     * already in the page. Duplicates and inserted orders leave localOrders; the rest wait for the
     * next page.
     */
    private void mergeOrder(ArrayList<Order> orders, boolean localHaveMore) {
        if (orders == null || localOrders == null || localOrders.size() <= 0) {
            return;
        }
        if (orders.size() <= 0) {
            orders.addAll(localOrders);
        } else {
            Order order;
            String in;
            String ooin;
            for (Iterator<Order> localIterator = localOrders.iterator(); localIterator.hasNext();) {
                order = localIterator.next();
                int insertPosition = -1;
                boolean haveSame = false;
                in = order.getCreateTime();
                Order oo;
                // The scan does not stop early, so one pass finds both any duplicate and the first
                // insertion point.
                for (int i = 0; i < orders.size(); i++) {
                    oo = orders.get(i);
                    if (sameOrder(oo, order)) {
                        haveSame = true;
                    }
                    ooin = oo.getCreateTime();
                    // For example, fetched times "09", "07", "03" and local "05": index 2 is the
                    // first time not greater than "05", so the local order lands between "07" and
                    // "03".
                    if (insertPosition == -1 && ooin.compareTo(in) <= 0) {
                        insertPosition = i;
                    }
                }
                // Older than every fetched order: use the end position, which insertOrder accepts
                // only when there are no more server pages.
                if (insertPosition == -1) {
                    insertPosition = orders.size();
                }
                if (!haveSame) {
                    if (insertPosition != -1) {
                        if (insertOrder(orders, order, insertPosition, localHaveMore)) {
                            localIterator.remove();
                        }
                    }
                }
                if (haveSame) {
                    localIterator.remove();
                }
            }
        }
    }

    /**
     * Two orders match by orderId when both have one. Otherwise they match by outOid when both
     * have one, or else by hid, and these two cases also need equal check-in dates. Check-in
     * strings are compared with "/" and "-" removed, so dates that differ only in separator style
     * match. A null order never matches.
     */
    private boolean sameOrder(Order order1, Order order2) {
        boolean same = true;
        if (order1 == null || order2 == null) {
            same = false;
        } else if (!TextUtils.isEmpty(order1.getOrderId()) && !TextUtils.isEmpty(order2.getOrderId())) {
            same = TextUtils.equals(order1.getOrderId(), order2.getOrderId());
        } else if (!TextUtils.isEmpty(order1.getOutOid()) && !TextUtils.isEmpty(order2.getOutOid())) {
            same = TextUtils.equals(order1.getOutOid(), order2.getOutOid())
                    && TextUtils.equals(order1.getCheckIn().replace("/", "").replace("-", ""), order2.getCheckIn().replace("/", "").replace("-", ""));
        } else {
            same = TextUtils.equals(order1.getHid(), order2.getHid())
                    && TextUtils.equals(order1.getCheckIn().replace("/", "").replace("-", ""), order2.getCheckIn().replace("/", "").replace("-", ""));
        }
        return same;
    }

    /**
     * Inserts order at position by shifting the elements from there one place right, then
     * appending the displaced last one; for example [A,B,C] at 1 becomes [A,L,B,C]. It returns
     * false when nothing is inserted: an empty or null list, a negative position, a null order, or
     * an end position while more server pages may still come.
     */
    private boolean insertOrder(
            ArrayList<Order> orders, Order order, int position, boolean localHaveMore) {
        boolean inserted = true;
        if (order == null || orders == null || orders.size() <= 0 || position < 0) {
            inserted = false;
        } else if (position < orders.size()) {
            Order istOrder = order;
            Order tmpOrder;
            int size = orders.size();
            for (int i = position; i < size; i++) {
                tmpOrder = orders.get(i);
                orders.set(i, istOrder);
                istOrder = tmpOrder;
            }
            if (istOrder != null) {
                orders.add(istOrder);
            } else {
                inserted = false;
            }
        } else {
            // An end position means the order is older than everything fetched, so it is appended
            // only when this is the last page.
            if (!localHaveMore) {
                orders.add(order);
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    private void delOrder(final Order order) {
        // A local order with booking type 0 is removed from the database and the list at once,
        // with no request to the server.
        if (order.getBookingType() == 0 && order.isLocalOrder()) {
            // 本地订单
            OrderDBHelper.getInstance(InnmallApp.getInstance()).deleteOrder(
                    order);
            MyToast.makeText(getSelfContext(), "删除订单成功", MyToast.LENGTH_SHORT).show();
            ArrayList<Order> ls = morders.getOrders();
            if (ls != null) {
                ls.remove(order);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any other order is deleted through the server, and the row is removed only once the
            // server answers with stat 1.
            DeleteOrderTask task = new DeleteOrderTask(this,
                    "正在删除订单", order);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

                @Override
                public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception) {
                    if (result != null) {
                        if (result.getStat() == 1) {
                            MyToast.makeText(getSelfContext(), "删除订单成功", MyToast.LENGTH_SHORT).show();
                            ArrayList<Order> ls = morders.getOrders();
                            if (ls != null) {
                                ls.remove(order);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The server's own message is shown when it gives one; otherwise a
                            // general retry message is shown.
                            if (!TextUtils.isEmpty(result.getMsg())) {
                                MyToast.makeText(getSelfContext(), result.getMsg(), MyToast.LENGTH_LONG).show();
                            } else {
                                MyToast.makeText(getSelfContext(), "出现错误，请稍后重试", MyToast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // With no result at all, the exception is turned into a toast, falling
                        // back to the unknown-error string.
                        ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are acted on; cancelled screens leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_ORDERSTATUS_CHANGE:
                    boolean deleteOrder = data.getBooleanExtra("deleteOrder",
                            false);
                    Order order = (Order) data.getSerializableExtra("order");
                    if (order != null && morders != null && morders.getOrders() != null) {
                        ArrayList<Order> ls = morders.getOrders();
                        Order o;
                        for (int i = 0; i < ls.size(); i++) {
                            o = ls.get(i);
                            if (o != null) {
                                // The returned order matches a row by orderId when it has one, or
                                // else matches a local row through sameOrder. Only the first
                                // matching row is removed or replaced.
                                if ((!TextUtils.isEmpty(order.getOrderId())
                                        && TextUtils.equals(o.getOrderId(), order.getOrderId()))
                                        || (o.isLocalOrder() && sameOrder(o, order))) {
                                    if (deleteOrder) {
                                        ls.remove(i);
                                        adapter.setOrders(ls);
                                        adapter.notifyDataSetChanged();
                                    } else if (order != null) {
                                        ls.set(i, order);
                                        adapter.setOrders(ls);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case ACTIVITY_RETURN_LOGIN:
                    if (data != null) {
                        boolean loginSuccess = data.getBooleanExtra("loginSuccess", false);
                        // After a successful login the list is fetched again using the current
                        // mode and cursor.
                        if (loginSuccess) {
                            // 表示登陆成功
                            startOrderListTask();
                        }
                    }
                    break;
            }
        }

    }

    private void addListFootView() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The more button loads the next page in TAP mode with a progress dialog, or says there are no
     * more orders.
     */
    class moreOrderClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (havaMore) {
                mRefreshMode = RefreshMode.TAP;
                startOrderListTask(true);
            } else {
                MyToast.makeText(OrderListActivity.this, "您没有更多订单了",
                        MyToast.LENGTH_SHORT).show();
            }
        }
    }

    class OnOrderClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position,
                long id) {
            // Remembered for later use by the screen; the item is read from the parent's adapter
            // so header rows are counted.
            clickedPosition = position;
            Order order = (Order) parent.getAdapter().getItem(position);
            // Rows that have no Order behind them, such as the loading footer, return null and are
            // ignored.
            if (order == null) {
                return;
            }
            // Local orders open the detail screen with the whole object. Server orders open it by
            // outOid when present (with the extra flag 1), or else by orderId.
            if (order.isLocalOrder()) {
                OrderDetailActivity.launchForResult(OrderListActivity.this, order,
                        ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
            } else {
                if (!TextUtils.isEmpty(order.getOutOid())) {
                    OrderDetailActivity.launchForResult(OrderListActivity.this,
                            order.getOutOid(), ACTIVITY_RESULT_ORDERSTATUS_CHANGE, 1);
                } else {
                    OrderDetailActivity.launchForResult(OrderListActivity.this,
                            order.getOrderId(), ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
                }
            }
        }
    }

    /**
     * Handles every list fetch, whatever the mode. It first clears the scroll guard and hides the
     * footer so another scroll can load, then sorts the outcome into success with rows, success
     * with no rows, server failure, or no result.
     */
    class OrderListTaskCompleted implements InnmallTask.OnTaskFinishedListener<OrderListResult> {
        @Override
        public void onTaskFinish(final OrderListResult orderListResult, final InnmallTask task, final Exception exception) {
            scrollTask = false;
            if (footView != null) {
                footView.setVisibility(View.GONE);
            }
            if (orderListResult != null) {
                if (orderListResult.getStat() == 1) {
                    // For example, sending sinceId "20" and getting "20", "0" or nothing back
                    // means this was the last page.
                    if (TextUtils.isEmpty(orderListResult.getSinceId())
                            || sinceId.equals(orderListResult.getSinceId())
                            || "0".equals(orderListResult.getSinceId())) {
                        havaMore = false;
                    } else {
                        addListFootView();
                    }
                    // The returned cursor is stored even on the last page, so a later request
                    // repeats it.
                    sinceId = orderListResult.getSinceId();
                    Debug.log("OrderListActivity", "sinceId:" + sinceId);
                    if (orderListResult.getOrders() == null
                            || orderListResult.getOrders().size() <= 0) {
                        // An empty page from a pull refresh, or with nothing shown yet, switches
                        // to the empty view. Otherwise it only means there are no more pages.
                        if (mRefreshMode == RefreshMode.PULL) {
                            orderList_lv.onRefreshComplete();
                            morders.setOrders(new ArrayList<Order>());
                            if (adapter != null) {
                                adapter.setOrders(morders.getOrders());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (morders.getOrders() == null
                                || morders.getOrders().size() <= 0) {
                            // 无订单
                            showLoadSuccess();
                            noOrder.setVisibility(View.VISIBLE);
                            orderList_lv.setVisibility(View.GONE);
                        } else {
                            MyToast.makeText(OrderListActivity.this, "您没有更多订单了",
                                    MyToast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 有订单
                        showLoadSuccess();
                        noOrder.setVisibility(View.GONE);
                        orderList_lv.setVisibility(View.VISIBLE);
                        // PULL replaces the shown orders with this page; TAP and SCROLL append to
                        // them. The adapter is created the first time a page with orders arrives.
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
                            adapter = new OrderListAdapter(OrderListActivity.this);
                            orderList_lv.setAdapter(adapter);
                        }
                        adapter.setOrders(morders.getOrders());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On a server error the full-page failure view with retry appears only when no
                    // rows are shown. A failed pull puts back the cursor saved in oldSinceId.
                    String msg;
                    if (!TextUtils.isEmpty(orderListResult.getMsg())) {
                        msg = orderListResult.getMsg();
                    } else {
                        msg = "加载失败~";
                    }
                    if (adapter == null || adapter.getCount() <= 0) {
                        showLoadFail(msg, new RetryClick());
                    }
                    if (mRefreshMode == RefreshMode.PULL) {
                        orderList_lv.onRefreshComplete();
                        sinceId = oldSinceId;
                    }
                }
            } else {
                // With no result, the exception text becomes a toast over an existing list, or
                // else the failure view with retry. A failed pull again restores the saved cursor.
                String errorMsg = ExceptionHandler.MyToastException(OrderListActivity.this, exception, getString(R.string.unknow_exception), false);
                if (adapter != null && adapter.getCount() > 0) {
                    MyToast.makeText(OrderListActivity.this, errorMsg, MyToast.LENGTH_LONG).show();
                } else {
                    showLoadFail(errorMsg, new RetryClick());
                }
                if (mRefreshMode == RefreshMode.PULL) {
                    orderList_lv.onRefreshComplete();
                    sinceId = oldSinceId;
                }
            }
        }

    }

    /**
     * Retry hides the list, shows the container's loading state and fetches again with the
     * unchanged mode and cursor.
     */
    class RetryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            orderList_lv.setVisibility(View.GONE);
            mNetBaseContainer.startLoading();
            startOrderListTask();
        }
    }

    /**
     * Long-press offers one action, delete, in a dialog titled with the hotel name. Server orders
     * whose canDel is 0 are refused with their delDesc text or a default message. Returning true
     * consumes the press, so no item click follows.
     */
    class OnOrderLongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Order order = (Order) parent.getAdapter().getItem(position);
            if (order != null) {
                CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
                dialog.setTitle(order.getHotelName());
                dialog.setItems(new String[]{"删除订单"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                if (!order.isLocalOrder() && order.getCanDel() == 0) {
                                    String msg = order.getDelDesc();
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "该订单暂时不可删除";
                                    }
                                    MyToast.makeText(OrderListActivity.this.getSelfContext(), msg, MyToast.LENGTH_LONG).show();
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

    @Override
    public void mFinish() {
        // Finishes first, then plays the exit animation.
        finish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the screen with no extras, so the sinceId extra read in onCreate is null, then plays
     * the enter animation.
     */
    public static final void launch(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }
}
