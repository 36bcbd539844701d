/*
 * Shows the member card's balance history as a paged, pull-to-refresh list. A popup under the
 * title filters it to all entries, income ("101") or spending ("102"). Every load goes through
 * showList, which builds a BillingListTask for the card number, type and page. On success the
 * result is posted on EventBus, and onEventMainThread appends it to the shared billings list. The
 * refresh listener, the popup tabs and the footer button all set currentPage before calling
 * showList. BalanceAdapter reads billings directly, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.selvavik.hotel.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细
 * 
 */
public class AccountDetailsActivity extends InnBaseActivity implements View.OnClickListener{

	/**
	 * Read from the stored user in onCreate and sent with every list request.
	 */
	private String cardNum="";//会员卡号

	static final String DIALOG_MESSAGE = "正在加载中";
	static final String TYPE_ALL = "";  //全部
	static final String TYPE_INCOME= "101";  //收入
	static final String TYPE_PAY= "102";  //支出
	/**
	 * Page size, sent as a string with each request.
	 */
	static final String PAGE_SIZE="15";
	/**
	 * Page of the most recent request; it is set to 1 before the first load and advanced only by
	 * the footer button.
	 */
	private int currentPage=-1;
	private int totalPage=-1;
	/**
	 * Rows backing the adapter. It is replaced by a new empty list on refresh or a tab change, and
	 * onEventMainThread appends each loaded page to it.
	 */
	private List<Billing> billings=new ArrayList<Billing>();
	@ViewInject(id = R.id.lv_accountDetails)
	PullToRefreshListView list_view;//账户明细列表
	BalanceAdapter adapter;//适配器
	/**
	 * Footer holding the "more" button. Its visibility also acts as state: GONE means it was
	 * removed from the ListView, so resetMore must add it back.
	 */
	private View more;// 加载更多
	private String currentType=TYPE_ALL;
	UserBalanceDetail mUserBalanceDetail;//用户余额信息
	@ViewInject(id =R.id.none)
	View none;//无数据
	@ViewInject(id = R.id.ll_content)
	LinearLayout ll_content;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_details);
		// The card number must be set before startLoading runs, because it is part of every
		// request.
		cardNum=Preferences.getUser().getCardno();
		currentType=TYPE_ALL;
		adapter=new BalanceAdapter();

		// 注册事件分发器
		EventBus.getDefault().register(getActivity());

		// EventBus is registered before the first request, so the BillingListEvent posted on
		// success reaches onEventMainThread.
		initUI();
		startLoading();
	}

	private void initUI() {
		setTitle(getString(R.string.detail));
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 在标题栏设置下拉样式
		setArrowOrientation(2);
		initPop();
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull restarts from page 1 with an emptied list, so the new pages replace the
				// old rows. No progress dialog is shown here, because showDialog is false.
				currentPage=1;
				more.setVisibility(View.INVISIBLE);
				billings=new ArrayList<Billing>();
				adapter.notifyDataSetChanged();
				showList(currentType, String.valueOf(currentPage),false);
			}
		});

		// The footer is built hidden and added before setAdapter, which older ListView versions
		// require.
		more = LayoutInflater.from(this).inflate(R.layout.orderlist_footview,
				null);
		more.findViewById(R.id.moreOrder).setOnClickListener(
				new moreClickListener());
		View moreOrder=more.findViewById(R.id.moreOrder);
		moreOrder.setBackgroundDrawable(ThemeUtility.getDrawable(getActivity(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		moreOrder.setOnClickListener(new moreClickListener());
		more.setVisibility(View.INVISIBLE);
		list_view.getRefreshableView().addFooterView(more);
		list_view.setAdapter(adapter);// 设置适配器

	}

	public void initPop() {
		titlebar.title().setOnClickListener(new View.OnClickListener() {//改变标题栏的图标

			@Override
			public void onClick(View v) {
				showPopupWindow();
				// Switches the title arrow while the popup is open; the dismiss listener sets it
				// back to 2.
				setArrowOrientation(1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_tvbt_all:
			setTitle(getString(R.string.detail));
			if(pop!=null){
				pop.dismiss();
			}
			currentType="";
			break;
		case R.id.pop_tvbt_in:
			setTitle(getString(R.string.item_income));
			if(pop!=null){
				pop.dismiss();
			}
			currentType="101";
			break;
		case R.id.pop_tvbt_out:
			setTitle(getString(R.string.item_pay));
			if(pop!=null){
				pop.dismiss();
			}
			currentType="102";
			break;

		default:
			break;
		}
		//点击某一tab之后,重新请求数据,刷新列表
		billings=new ArrayList<Billing>();
		// Any id that reaches here, including unlisted ones, clears the rows and reloads page 1
		// with the current type.
		adapter.notifyDataSetChanged();
		// A GONE footer is left GONE, so resetMore can tell it was removed and add it back.
		if(more.getVisibility()!=View.GONE){
			more.setVisibility(View.INVISIBLE);
		}
		currentPage=1;
		showList(currentType, String.valueOf(currentPage),true);
	}

	private void startLoading() {
		currentType=TYPE_ALL;
		currentPage=1;
		showList(currentType, String.valueOf(currentPage),true);
	}
	/**
	 * Only the three type constants build a task. When the task finishes, stat 1 hands the model
	 * to onEventMainThread through EventBus. Any other stat hides the footer, ends a running pull
	 * refresh and shows the server message in a toast.
	 */
	public void showList(String type,String pageInde, boolean showDialog) {
		BillingListTask billingTask=null;
		this.currentType=type;
		if(type.equals(TYPE_ALL)){
			billingTask=new BillingListTask(getActivity(), DIALOG_MESSAGE,cardNum, pageInde, PAGE_SIZE, TYPE_ALL);
		}else if(type.equals(TYPE_INCOME)){
			billingTask=new BillingListTask(getActivity(), DIALOG_MESSAGE,cardNum, pageInde, PAGE_SIZE,TYPE_INCOME);
		}else if(type.equals(TYPE_PAY)){
			billingTask=new BillingListTask(getActivity(), DIALOG_MESSAGE,cardNum, pageInde, PAGE_SIZE,TYPE_PAY);
		}
		assert(billingTask!=null);
		billingTask.setShowDialog(showDialog);
		billingTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BillingListModel>() {

			@Override
			public void onTaskFinish(BillingListModel balanceListModel, InnmallTask task, Exception error) {
				if (balanceListModel.getStat() == 1) {
					EventBus.getDefault().post(new BillingListEvent(balanceListModel));//如果请求数据成功 发出事件
				} else {
					more.setVisibility(View.INVISIBLE);
					if (list_view.isRefreshing()) {
						list_view.onRefreshComplete();
					}
					Toast.makeText(getActivity(), balanceListModel.getMsg(),
							Toast.LENGTH_LONG).show();

				}

			}
		});

		TaskManager.getInstance().executeTask(billingTask);
	}
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context,
				AccountDetailsActivity.class));
		ActivityAnimate.showActivity(context);
	}

	PopupWindow pop;
	TextView tv_all;
	TextView tv_in;
	TextView tv_out;
	DisplayMetrics metrics;

	// 处理列表请求事件
	public void onEventMainThread(BillingListEvent event) {
		if (list_view.isRefreshing()) {
			list_view.onRefreshComplete();
		}
		List<Billing> resultList=event.getModel().getBillings();
		int pageCount=Integer.parseInt(event.getModel().getPageCount());
		// currentPage is the page just loaded (the "more" click advances it). For example, if
		// pageCount is "3" and page 1 is loaded, 1 < 3 is true, and the footer is shown.
		if(resultList!=null && resultList.size()>0){
			billings.addAll(resultList);
			adapter.notifyDataSetChanged();
		}
		//重新显示More的按钮
		resetMore();
		// resetMore runs first, so a footer removed on an earlier last page is back in the list
		// before this check decides again. For example, on page 3 of 3 the footer is hidden and
		// removed, so no further page can be requested.
		if(currentPage<pageCount){
			more.setVisibility(View.VISIBLE);
		} else {
			more.setVisibility(View.GONE);
			list_view.getRefreshableView().removeFooterView(more);
		}
		// The empty view shows only when no rows have accumulated across all loaded pages.
		if(billings.size()>0){
			list_view.setVisibility(View.VISIBLE);
			none.setVisibility(View.GONE);
		}else{
			list_view.setVisibility(View.GONE);
			none.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * pop列表
	 */
	public void showPopupWindow() {
		// The popup and its three tab views are built once and reused. metrics is also kept from
		// this first build for the offset below.
		if (pop == null) {

			metrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_account_details, null);
			// The popup is half the screen wide, for example 540 pixels on a 1080-pixel screen.
			pop = new PopupWindow(view, metrics.widthPixels / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			tv_all = (TextView) view.findViewById(R.id.pop_tvbt_all);
			tv_in = (TextView) view.findViewById(R.id.pop_tvbt_in);
			tv_out = (TextView) view.findViewById(R.id.pop_tvbt_out);
			tv_all.setOnClickListener(this);
			tv_in.setOnClickListener(this);
			tv_out.setOnClickListener(this);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setArrowOrientation(2);
				}
			});
			pop.setFocusable(true);
			pop.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
		}
		View highLight = (titlebar.title());
		// The x offset is a quarter of the screen width, measured from the title view's left edge;
		// in that example it is 270 pixels.
		pop.showAsDropDown(highLight, metrics.widthPixels/4, 0);

	}

	/**
	 * 重新显示More的按钮
	 */
	public void resetMore(){
		if(more.getVisibility()==View.GONE){//当下一页请求继续加载数据显示more按钮
			more.setVisibility(View.VISIBLE);
			list_view.getRefreshableView().addFooterView(more);
		}
	}
	class moreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The footer hides while the next page loads. currentPage is advanced before the
			// request, so onEventMainThread compares the new page with pageCount.
			more.setVisibility(View.INVISIBLE);
			showList(currentType, String.valueOf(++currentPage),true);
		}

	}
	//账户详情的请求
	static class DetailTask extends InnmallTask<UserBalanceDetail>{

		public DetailTask(Context context) {
			super(context, false);
		}

		@Override
		protected UserBalanceDetail onTaskLoading() throws Exception {
			// Fetched without any card number, unlike the balance amount request.
			return InmallProtocol.userBalanceDetail();
		}
	}

	/**
	 * 账户明细适配器
	 * 
	 */
	class BalanceAdapter extends BaseAdapter {



		@Override
		public int getCount() {
			// Counts through Util.getListSize, and gives 0 when billings is null.
			return billings == null ? 0 : Util.getListSize(billings);
		}

		@Override
		public Object getItem(int position) {
			return billings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// ViewHolder.get serves its child views.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.balance_detail_item, null);
			}
			ViewHolder mViewHolder = ViewHolder.get(convertView);
			Billing billing =(Billing)getItem(position);
			if (billing != null) {
				mViewHolder.setText(R.id.trade_tv, billing.getSource());//消费的场馆名称
				mViewHolder.setText(R.id.time_tv, TimeUtil.longToDate(billing.getCreateTime()));//余额变动的时间

				TextView moneyTv = (TextView) mViewHolder
						.getView(R.id.money_tv);//显示收入\支出
				if (moneyTv != null) {
					if (!TextUtils.isEmpty(billing.getAmounts())) {
						String money=billing.getAmounts();
						// Direction "101" shows a "+" amount in coral yellow, and "102" shows a
						// "-" amount in black text, both ending in 元. For example, amount "50"
						// with direction "102" shows "-50元".
						if(billing.getDirection().equals("101")){ //收入
							moneyTv.setTextColor(getResources().getColor(R.color.coralyellow));	
							moneyTv.setText("+" +money + "元");
						}else if(billing.getDirection().equals("102")){ //支出
							moneyTv.setTextColor(getResources().getColor(R.color.blacktext));	
							moneyTv.setText("-" + money + "元");
						}
					} else {
						moneyTv.setText("");
					}

				}

			}
			// Tapping a row opens BillingDetailsActivity with this Billing serialized under the
			// key "billing", which that activity reads back in getData.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), BillingDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("billing", billing);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					
				}
			});

			return convertView;
		}

	}
	@Override
	protected String getPageName() {
		return null;
	}
}
