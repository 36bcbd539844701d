/*
 * Shows the user's bound hotel membership cards in a list split into fast and high tiers by a
 * radio switch, and slides up a fragment listing cards that can still be bound. onCreate reads the
 * "from" and "mode" extras, and ensureUI builds the list and starts LoadCardsTask. Its result
 * fills four card lists from mCardResult, picks the first tab to show or opens the bind fragment,
 * and starts RefreshCardsPoinTask, which logs in per fast card to refresh points. setCardData
 * picks showBindedCard, which CardAdapter and updateNotice both read, and binding or unbinding
 * moves cards between mCardResult.binding and canbinding by brand type.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the card list's item click listener, which setCardData attaches; its
 * View.OnClickListener side matches no view ids.
 */
public class MemberCardActivity extends InnActivity implements AdapterView.OnItemClickListener , View.OnClickListener {
	/**
	 * Request code for every launch of the detail screen made here (notice rows, item clicks,
	 * after a bind); onActivityResult acts only on this code.
	 */
	public static final int ACTIVITY_RETURN_DETAIL = 1;
	public static final int ACTIVITY_RETURN_INTRODUCE = 2;
	public static final int ACTIVITY_RETURN_TOBIND = 3;
	/**
	 * Stored in showMode; showMode is -1 while neither tab is chosen, which setCardData treats
	 * like SHOWMODE_HIGH.
	 */
	public static final int SHOWMODE_FAST = 0;
	public static final int SHOWMODE_HIGH = 1;

	/**
	 * Row listener for a notice line in the list header; clicking opens the detail screen for the
	 * card the notice belongs to.
	 */
	private class NoticeClick implements View.OnClickListener {
		PullModel model;
		HotelCard card;

		public NoticeClick(HotelCard card, PullModel model) {
			this.card = card;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			MemberCardDetailActivity.launchForResult(getActivity(), card, ACTIVITY_RETURN_DETAIL);
		}
	}

	BroadcastReceiver loginReceicer;

	/**
	 * Attached to the error view after a failed load; it shows the loading state again and repeats
	 * the whole card list request.
	 */
	class RetryClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			mNetBaseContainer.startLoading();
			loadHotelCards();
		}
	}

	/**
	 * Compared with the "from" extra in mFinish; when they match, leaving this screen opens
	 * MainActivity instead of just closing.
	 */
	public static final int FROM_SPLASH = 1;

	/**
	 * Starts without a "mode" extra, so mode is 0 and after loading a bound tab is shown if there
	 * are bound cards.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MemberCardActivity.class);
		activity.startActivity(intent);
		ActivityAnimate.showActivity(activity);
	}

	/**
	 * With MODE_BINDCARDPROMOTIN the bind fragment opens right after loading, and hideCardToBind
	 * then posts a result event and closes the screen.
	 */
	public static void launch(Activity activity, int mode) {
		Intent intent = new Intent(activity, MemberCardActivity.class);
		intent.putExtra("mode", mode);
		activity.startActivity(intent);
		ActivityAnimate.showActivity(activity);
	}

	static boolean loadedUnBind = false;

	public static final int MODE_BINDCARDPROMOTIN = 1;

	@Override
	protected String getPageName() {
		return "bindcard";
	}

	/**
	 * Set together from mCardResult on each successful load; the moveCard methods may later
	 * replace one with a newly created list when its group was missing.
	 */
	ArrayList<HotelCard> bindedhotelcards, bindedHighhotelcards, unbindShowhotelcards, unbindShowHighhotelcards;
	CardAdapter adapter;
	@ViewInject(id = R.id.cardview)
	View cardview;
	@ViewInject(id = R.id.cardToBind_fm)
	ViewGroup cardToBind_fm;
	ListView cardList;
	View addCardView;
	LinearLayout headerView;
	View nocardHeader;

	boolean isShowUnbind = false;

	/**
	 * Set only when showCardToBind first creates the fragment; onKeyDown forwards the back key to
	 * it.
	 */
	MemberCardToBindActivity cardToBindFm;
	@ViewInject(id = R.id.content_view)
	View content_view;
	@ViewInject(id = R.id.switchView)
	RadioGroup switchView;
	@ViewInject(id = R.id.none_tv)
	View none_tv;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;

	/**
	 * Null until the first load with stat 1; setCardData does nothing while it is null, and
	 * showCardToBind and the moveCard methods read it directly.
	 */
	CardListResult mCardResult;

	@ViewInject(id = R.id.titlebar)
	TitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to 0 when absent, meaning neither the splash exit nor the
		// bind-promotion mode.
		from = getIntent().getIntExtra("from", 0);
		mode = getIntent().getIntExtra("mode", 0);
		ensureUI();
	}

	int from;

	int mode;

	private void ensureUI() {
		setContentView(R.layout.membercard_activity);

		titlebar.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mFinish();
			}
		});
		cardList = (ListView) findViewById(R.id.cardList);

		// Non-selectable header, at least 10dp tall, that updateNotice refills with one row per
		// card notice.
		headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setMinimumHeight(ViewUtility.dip2pixel(this, 10f));
		cardList.addHeaderView(headerView, null, false);

		// Footer button that slides the bind fragment up with its animation.
		addCardView = LayoutInflater.from(this).inflate(R.layout.membercard_footview, null);
		TextView btn_view = (TextView) addCardView.findViewById(R.id.btn_view);
		btn_view.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		btn_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCardToBind(true);
			}
		});
		btn_view.setText("绑定会员卡");
		cardList.addFooterView(addCardView, null, false);

		// Each tab sets showMode and rebuilds the list; loadHotelCards calls clearCheck before
		// check so this listener fires even when the same tab is already checked.
		switchView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fast_rb:
					showMode = SHOWMODE_FAST;
					setCardData();
					break;
				case R.id.high_rb:
					showMode = SHOWMODE_HIGH;
					setCardData();
					break;
				default:
					break;
				}
			}
		});
		titlebar.setTitle("我的会员卡");
		mNetBaseContainer.startLoading();
		loadHotelCards();

	}

	/**
	 * showBindedCard refers to one of the two bound lists itself, so changes made through it also
	 * change bindedhotelcards or bindedHighhotelcards.
	 */
	int showMode = -1;
	ArrayList<HotelCard> showBindedCard;

	/**
	 * Any showMode other than SHOWMODE_FAST, including -1, selects the high list; in both branches
	 * the adapter is created once and only notified afterwards.
	 */
	private void setCardData() {
		if (mCardResult != null) {
			cardList.setOnItemClickListener(this);
			if (showMode == SHOWMODE_FAST) {
				showBindedCard = this.bindedhotelcards;
			} else {
				showBindedCard = this.bindedHighhotelcards;
			}
			if (showBindedCard != null && showBindedCard.size() > 0) {

				// A non-empty tier drops the empty-tier header if it was added earlier.
				if (nocardHeader != null) {
					cardList.removeHeaderView(nocardHeader);
				}
				if (adapter == null) {
					adapter = new CardAdapter();
					cardList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				updateNotice();

			} else {
				// The empty-tier header is inflated once, then removed before being re-added each
				// time so the list never holds it twice; its tip text depends on the tier.
				if (nocardHeader != null) {
					cardList.removeHeaderView(nocardHeader);
				} else {
					nocardHeader = LayoutInflater.from(getSelfContext()).inflate(R.layout.membercard_nocard_view, null);
				}
				TextView tiptv = (TextView) nocardHeader.findViewById(R.id.tiptv);
				tiptv.setText(showMode == SHOWMODE_FAST ? "还没有绑定快捷酒店" : "还没有绑定高端酒店");
				addHeaderView(nocardHeader);
				if (adapter == null) {
					adapter = new CardAdapter();
					cardList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				updateNotice();
			}

		}
	}

	/**
	 * Errors thrown by ListView while adding the header are logged under the page name instead of
	 * being raised.
	 */
	private void addHeaderView(View view) {
		try {
			cardList.addHeaderView(nocardHeader, null, false);
		} catch (Exception e) {
			Debug.error(getPageName(), "addHeaderView error :" + e);
		}
	}

	private void loadHotelCards() {
		LoadCardsTask task = new LoadCardsTask(this);
		// No dialog is shown because mNetBaseContainer already shows the loading state started by
		// the caller.
		task.setShowDialog(false);
		task.setCareActivityDestroy(true);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<CardListResult>() {
			@Override
			public void onTaskFinish(CardListResult cardResult, InnmallTask task, Exception exception) {
				// A null result means the request failed; ExceptionHandler turns the exception
				// into a message for the error view with a retry button.
				if (cardResult != null) {
					// Stat 1 is success; any other stat shows the server message, or a default one
					// when empty, in both the error view and a toast.
					if (cardResult.getStat() == 1) {
						mNetBaseContainer.dismissErrorView();
						content_view.setVisibility(View.VISIBLE);
						mCardResult = cardResult;
						bindedhotelcards = mCardResult.binding != null ? mCardResult.binding.fast : null;
						bindedHighhotelcards = mCardResult.binding != null ? mCardResult.binding.high : null;
						unbindShowhotelcards = mCardResult.canbinding != null ? mCardResult.canbinding.fast : null;
						unbindShowHighhotelcards = mCardResult.canbinding != null ? mCardResult.canbinding.high : null;
						// Point refresh runs only when there are bound fast cards.
						refreshBindCardPoint();
						// Tab choice: fast if it has cards, else high, else the bind fragment
						// without animation. Example: 0 fast and 2 high cards checks high_rb,
						// which sets SHOWMODE_HIGH and calls setCardData.
						if (mode == MODE_BINDCARDPROMOTIN) {
							showMode = -1;
							showCardToBind(false);
						} else {
							if (Util.getListSize(bindedhotelcards) > 0) {
								switchView.clearCheck();
								switchView.check(R.id.fast_rb);
							} else if (Util.getListSize(bindedHighhotelcards) > 0) {
								switchView.clearCheck();
								switchView.check(R.id.high_rb);
							} else {
								showMode = -1;
								showCardToBind(false);
							}
						}

					} else {
						String msg = cardResult.getMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = "获取优惠卡列表失败~";
						}
						mNetBaseContainer.showErrorMsg(msg, new RetryClick());
						MyToast.makeText(MemberCardActivity.this, msg, MyToast.LENGTH_LONG).show();
					}
				} else {
					String msg = ExceptionHandler.MyToastException(MemberCardActivity.this, exception, R.string.unknow_exception);
					mNetBaseContainer.showErrorMsg(msg, new RetryClick());
				}
			}
		});
		TaskManager.getInstance().executeTask(task);

	}

	/**
	 * onTaskLoading fetches the list through InmallProtocol.cardList and marks every card in
	 * binding.fast and binding.high as bound, so isBind later separates them from canbinding
	 * cards, which are left as received.
	 */
	public static class LoadCardsTask extends InnmallTask<CardListResult> {

		public LoadCardsTask(Context context) {
			super(context, context.getString(R.string.wait_content));
		}

		public LoadCardsTask(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		protected CardListResult onTaskLoading() throws Exception {
			CardListResult cardListResult = InmallProtocol.cardList();
			if (cardListResult != null && cardListResult.binding != null) {
				if (cardListResult.binding.fast != null)
					for (HotelCard card : cardListResult.binding.fast) {
						card.setBind(true);
					}
				if (cardListResult.binding.high != null)
					for (HotelCard card : cardListResult.binding.high) {
						card.setBind(true);
					}
			}
			return cardListResult;
		}
	}

	/**
	 * Rebuilds the header from scratch over a copy of the shown list. Each notice with a non-empty
	 * hint becomes one arrow row plus a separator; for example 2 cards with 1 and 2 hints give 3
	 * rows and 3 separators.
	 */
	private void updateNotice() {
		headerView.removeAllViews();
		if (Util.getListSize(showBindedCard) > 0) {
			ArrayList<HotelCard> cards = new ArrayList<HotelCard>(showBindedCard.size());
			cards.addAll(showBindedCard);
			int paddingtop = ViewUtility.dip2pixel(this, 15f);
			int paddingLeft = ViewUtility.dip2pixel(this, 12f);
			for (HotelCard card : cards) {
				if (Util.getListSize(card.getNotify_items()) > 0) {
					// One arrow drawable is made per card and shared by all of that card's rows.
					Drawable arrow = getResources().getDrawable(R.drawable.arrow_lightblack);
					arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
					for (PullModel model : card.getNotify_items()) {
						if (model != null && !TextUtils.isEmpty(model.getHint())) {
							TextView tv = new TextView(this);
							tv.setTextSize(14f);
							tv.setCompoundDrawables(null, null, arrow, null);
							tv.setTextColor(getResources().getColor(R.color.blacktext));
							tv.setPadding(paddingLeft, paddingtop, paddingLeft, paddingtop);
							tv.setText(model.getHint());
							tv.setBackgroundResource(R.drawable.list_item_grey_selector);
							tv.setOnClickListener(new NoticeClick(card, model));
							headerView.addView(tv, ViewUtility.fillwidth_wrapheight_param());
							LayoutInflater.from(this).inflate(R.layout.sepline_view, headerView, true);
						}
					}

				}
			}
		}
	}

	/**
	 * Needs mCardResult to be loaded. The first call creates the fragment with canbinding and
	 * showMode; later calls update its data and show it again.
	 */
	private void showCardToBind(boolean animate) {
		Fragment fm = getSupportFragmentManager().findFragmentById(R.id.cardToBind_fm);
		if (fm == null) {
			cardToBindFm = MemberCardToBindActivity.create(this, mCardResult.canbinding, 0, showMode);
			fm = cardToBindFm;
			setFragment(R.id.cardToBind_fm, (InnFragment) fm);
		} else {
			((MemberCardToBindActivity) fm).updateData(mCardResult.canbinding, showMode);
			showFragment(fm);
		}

		if (animate) {
			// Slides the container up from its own height to 0 over 300 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, cardToBind_fm.getHeight(), 0);
			animation.setDuration(300l);
			cardToBind_fm.startAnimation(animation);
		}
		cardToBind_fm.setVisibility(View.VISIBLE);
	}

	/**
	 * Called with the card just bound, or null, and whether a bind happened. Outside promotion
	 * mode, a card is moved into the bound lists and its detail opened; null with bound cards just
	 * slides the fragment away; null with none closes the screen, as nothing would be left behind
	 * it.
	 */
	public void hideCardToBind(HotelCard card, boolean binded) {
		if (mode == MODE_BINDCARDPROMOTIN) {
			EventBus.getDefault().post(new MemberCardToBindActivity.CardListReturnEvent(binded));
			mFinish();
		} else {
			if (card != null) {
				moveCardToBinded(card);
				MemberCardDetailActivity.launchForResult(this, card, ACTIVITY_RETURN_DETAIL, true);
			} else if (Util.getListSize(bindedHighhotelcards) > 0 || Util.getListSize(bindedhotelcards) > 0) {

			} else {
				mFinish();
				return;
			}

			// Slides down by the container height; only when the animation ends is the container
			// made invisible and the fragment hidden.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, cardToBind_fm.getHeight());
			animation.setDuration(300l);
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					cardToBind_fm.setVisibility(View.INVISIBLE);
					Fragment fm = getSupportFragmentManager().findFragmentById(R.id.cardToBind_fm);
					if (fm != null) {
						hideFragment(fm);
					}
				}
			});
			cardToBind_fm.startAnimation(animation);
		}
	}

	/**
	 * Every call reads showBindedCard afresh, so pointing that field at another list and notifying
	 * is enough to switch the rows.
	 */
	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Util.getListSize(showBindedCard);
		}

		@Override
		public Object getItem(int i) {
			return showBindedCard.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(MemberCardActivity.this).inflate(R.layout.hotelcard_list_item, null);
				holder = new ViewHolder();
				holder.cardnameTv = (TextView) view.findViewById(R.id.cardnameTv);
				holder.rebateTv = (TextView) view.findViewById(R.id.rebateTv);
				holder.whybind_tv = (TextView) view.findViewById(R.id.whybind_tv);
				holder.brandPic = (RemoteImageView) view.findViewById(R.id.brandPic);
				holder.coupon_tv = (TextView) view.findViewById(R.id.coupon_tv);
				holder.couponlabel_tv = (TextView) view.findViewById(R.id.couponlabel_tv);
				holder.card_top_view = view.findViewById(R.id.card_top_view);
				holder.angleTv = (TextView) view.findViewById(R.id.angleTv);
				holder.brandLogo = (RemoteImageView) view.findViewById(R.id.brandLogo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			HotelCard card = (HotelCard) getItem(i);
			if (card != null) {
				// Unbound cards show the brand name and unbound description; bound ones show
				// discount, card name and points.
				if (!card.isBind()) {
					holder.rebateTv.setVisibility(View.GONE);
					holder.cardnameTv.setText(card.getBrandName());

					holder.coupon_tv.setVisibility(View.GONE);
					holder.whybind_tv.setVisibility(View.VISIBLE);
					holder.whybind_tv.setText(card.getNobind_desc());
				} else {
					holder.rebateTv.setVisibility(View.VISIBLE);

					// split a trailing "折" off the discount into the unit
					String discount = card.getDiscount();
					if (!TextUtils.isEmpty(discount) && discount.charAt(discount.length() - 1) == '折') {
						card.setDiscount(discount.substring(0, discount.length() - 1));
						card.setUnit(discount.substring(discount.length() - 1, discount.length()));
					}
					// Because the card itself is rewritten, later calls find no trailing unit left
					// and use the stored one. Example: "8.5折" becomes discount "8.5" and unit "折",
					// and the card_unit style covers the last unit-length characters of the joined
					// text.
					if (!TextUtils.isEmpty(card.getUnit()) && !TextUtils.isEmpty(card.getDiscount())) {
						SpannableString ss = new SpannableString(Util.linkString(card.getDiscount(), card.getUnit()));
						ss.setSpan(new TextAppearanceSpan(getSelfContext(), R.style.card_unit), ss.length() - card.getUnit().length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.rebateTv.setText(ss);
						holder.rebateTv.setVisibility(View.VISIBLE);
					} else {
						holder.rebateTv.setVisibility(View.GONE);
					}
					holder.cardnameTv.setText(card.getCardName());

					holder.whybind_tv.setVisibility(View.GONE);
					holder.coupon_tv.setVisibility(View.VISIBLE);
					// Points come from the card, else from the stored "session.userpoint" of the
					// brand's web session; "分" is removed, and an empty result hides both the
					// points and their label.
					String point = card.getPoint();
					if (TextUtils.isEmpty(point)) {
						point = WebSession.getInstance(getSelfContext(), TypeUtils.hotelGroupTotype(card.getBrandType())).getLocalValue("session.userpoint");
					}
					if (!TextUtils.isEmpty(point))
						point = point.replace("分", "");
					if (!TextUtils.isEmpty(point)) {
						holder.coupon_tv.setVisibility(View.VISIBLE);
						holder.couponlabel_tv.setVisibility(View.VISIBLE);
						holder.coupon_tv.setText(Util.inttext(point));
					} else {
						holder.coupon_tv.setVisibility(View.GONE);
						holder.couponlabel_tv.setVisibility(View.GONE);
					}
				}
				// For every card, the description view ends up visible with the bind description,
				// whatever the branch above set.
				holder.whybind_tv.setVisibility(View.VISIBLE);
				holder.whybind_tv.setText(card.getBind_desc());
				// The background image loads only for a non-empty URL; the row position and list
				// are passed along with each image request.
				if (!TextUtils.isEmpty(card.getBackImg())) {
					holder.brandPic.setImageUrl(card.getBackImg(), i, cardList, R.drawable.membercard_loading);
				}
				holder.brandLogo.setVisibility(View.INVISIBLE);
				holder.brandLogo.setImageUrl(card.getLogo(), i, cardList);
				// The corner label marks cards that have notices shown in the header.
				if (Util.getListSize(card.getNotify_items()) > 0) {
					holder.angleTv.setVisibility(View.VISIBLE);
				} else {
					holder.angleTv.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

		class ViewHolder {
			View card_top_view;

			TextView angleTv;
			TextView cardnameTv;
			TextView rebateTv;
			TextView coupon_tv;
			TextView whybind_tv;
			TextView couponlabel_tv;
			RemoteImageView brandPic, brandLogo;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the bind fragment only while it is visible; if the fragment
		// consumes it, the activity's own handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && cardToBind_fm.getVisibility() == View.VISIBLE && cardToBindFm != null) {
			if (cardToBindFm.onKeyDown(keyCode, event))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	RefreshCardsPoinTask mRefreshCardsPoinTask;

	/**
	 * Only the fast bound list is refreshed; each successful load starts a new task in this field.
	 */
	private void refreshBindCardPoint() {
		if (Util.getListSize(bindedhotelcards) > 0) {
			mRefreshCardsPoinTask = new RefreshCardsPoinTask(this);
			TaskManager.getInstance().executeTask(mRefreshCardsPoinTask);
		}
	}

	/**
	 * Runs in the background over a copy of the fast bound cards. It logs into each card's brand
	 * one at a time and blocks on lock until the callback reports back. On success it stores the
	 * returned points on the card and on the first bound-list card of the same brand type, then
	 * refreshes the adapter.
	 */
	class RefreshCardsPoinTask extends InnmallTask {
		Object lock = new Object();

		public RefreshCardsPoinTask(Context context) {
			super(context, false);
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			ArrayList<HotelCard> cardsToRefresh = new ArrayList<HotelCard>(bindedhotelcards.size());
			cardsToRefresh.addAll(bindedhotelcards);
			for (final HotelCard card : cardsToRefresh) {
				// One-element array so the anonymous callback can set the flag while the loop
				// below reads it.
				final boolean[] loginDone = { false };
				LoginHelper mLoginHelper = new LoginHelper(MemberCardActivity.this, TypeUtils.hotelGroupTotype(card.getBrandType()));
				mLoginHelper.login(null, new LoginHelper.OnLoginFinish() {
					@Override
					public void onLoginFinish(InnmallTask task, Map<String, Object> result, boolean loginsuccess, String resultMsg) {
						// Skipping the update after cancel keeps a finished screen from being
						// changed once onDestroy has cancelled the task.
						if (loginsuccess && !RefreshCardsPoinTask.this.isCancelled() && result != null && result.containsKey("session.userpoint")) {
							card.setPoint(result.get("session.userpoint").toString());
							if (Util.getListSize(bindedhotelcards) > 0) {
								for (int i = 0; i < bindedhotelcards.size(); i++) {
									HotelCard listcard = bindedhotelcards.get(i);
									if (TextUtils.equals(card.getBrandType(), listcard.getBrandType())) {
										if (listcard.isBind()) {
											listcard.setPoint(card.getPoint());
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										break;
									}
								}
							}
						}
						// The flag is set under the same lock the loop waits on, and the while
						// check covers a callback that finishes before wait begins.
						synchronized (lock) {
							try {
								loginDone[0] = true;
								lock.notifyAll();
							} catch (Exception e) {
							}
						}

					}
				}, null, false, true, false);
				// wait for this card's login to finish before moving on to the next one
				synchronized (lock) {
					try {
						while (!loginDone[0]) {
							lock.wait();
						}
					} catch (Exception e) {

					}
				}
				// Cancel takes effect only between cards, after the current login has reported
				// back.
				if (isCancelled()) {
					break;
				}
			}
			return null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (loginReceicer != null) {
				unregisterReceiver(loginReceicer);
			}
			// Any exception here is swallowed so the rest of destruction goes on.
			mRefreshCardsPoinTask.cancel();
		} catch (Exception e) {

		}
	}

	@Override
	protected void mFinish() {
		if (from == FROM_SPLASH) {
			MainActivity.launch(this);
			finish();
		} else {
			super.mFinish();
			ActivityAnimate.finishActivity(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's adapter is asked for the item so the position, which counts header rows,
		// still maps to the right card; only bound cards open the detail screen.
		HotelCard card = (HotelCard) parent.getAdapter().getItem(position);
		if (card != null && card.isBind()) {
			MemberCardDetailActivity.launchForResult(this, card, ACTIVITY_RETURN_DETAIL, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RETURN_DETAIL:
				if (data != null) {
					HotelCard card = (HotelCard) data.getSerializableExtra("card");
					if (!card.isBind()) {
						moveCardToUnbinded(card);
					} else if (card != null && showBindedCard != null) {
						for (int i = 0; i < showBindedCard.size(); i++) {
							if (TextUtils.equals(card.getBrandType(), showBindedCard.get(i).getBrandType())) {
								showBindedCard.set(i, card);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}

					}
				}
				break;
			}
		}
	}

	/**
	 * Looks in binding.fast, then binding.high, for the first card of the same brand type. The
	 * match is removed, copies its status into card via fillStatus, and card goes to the front of
	 * the matching canbinding list, which is created (capacity 5) when missing. A match in fast
	 * returns early, so high is not searched.
	 */
	private void moveCardToUnbinded(HotelCard card) {
		CardListResult.CardGroup bindCardGroup = mCardResult.binding;
		if (bindCardGroup != null && card != null) {
			if (Util.getListSize(bindCardGroup.fast) > 0) {
				Iterator<HotelCard> iterator = bindCardGroup.fast.iterator();
				HotelCard cd = null;
				while (iterator.hasNext()) {
					HotelCard next = iterator.next();
					if (TextUtils.equals(next.getBrandType(), card.getBrandType())) {
						iterator.remove();
						cd = next;
						break;
					}
				}
				if (cd != null) {
					card.fillStatus(cd);
					if (mCardResult.canbinding == null) {
						mCardResult.canbinding = new CardListResult.CardGroup();
					}
					if (mCardResult.canbinding.fast == null) {
						mCardResult.canbinding.fast = new ArrayList<HotelCard>(5);
						unbindShowhotelcards = mCardResult.canbinding.fast;
					}
					if (mCardResult.canbinding != null) {
						mCardResult.canbinding.fast.add(0, card);
					}
					setCardData();
					return;
				}
			}
			if (Util.getListSize(bindCardGroup.high) > 0) {
				Iterator<HotelCard> iterator = bindCardGroup.high.iterator();
				HotelCard cd = null;
				while (iterator.hasNext()) {
					HotelCard next = iterator.next();
					if (TextUtils.equals(next.getBrandType(), card.getBrandType())) {
						iterator.remove();
						cd = next;
						break;
					}
				}
				if (cd != null) {
					card.fillStatus(cd);
					if (mCardResult.canbinding == null) {
						mCardResult.canbinding = new CardListResult.CardGroup();
					}
					if (mCardResult.canbinding.high == null) {
						mCardResult.canbinding.high = new ArrayList<HotelCard>(5);
						unbindShowHighhotelcards = mCardResult.canbinding.high;
					}
					if (mCardResult.canbinding != null) {
						mCardResult.canbinding.high.add(0, card);
					}
					setCardData();
				}
			}
		}
	}

	/**
	 * Mirror of moveCardToUnbinded from canbinding into binding. A newly created bound list
	 * becomes showBindedCard when it belongs to the current tab; with no adapter yet, checking the
	 * tab triggers setCardData through the switch listener.
	 */
	private void moveCardToBinded(HotelCard card) {
		CardListResult.CardGroup cards = mCardResult.canbinding;
		if (cards != null && card != null) {
			if (Util.getListSize(cards.fast) > 0) {
				Iterator<HotelCard> iterator = cards.fast.iterator();
				HotelCard cd = null;
				while (iterator.hasNext()) {
					HotelCard next = iterator.next();
					if (TextUtils.equals(next.getBrandType(), card.getBrandType())) {
						iterator.remove();
						cd = next;
						break;
					}
				}
				if (cd != null) {
					card.fillStatus(cd);
					if (mCardResult.binding == null) {
						mCardResult.binding = new CardListResult.CardGroup();
					}
					if (mCardResult.binding.fast == null) {
						mCardResult.binding.fast = new ArrayList<HotelCard>(5);
						bindedhotelcards = mCardResult.binding.fast;
						if (showMode == SHOWMODE_FAST) {
							showBindedCard = bindedhotelcards;
						}
					}
					if (mCardResult.binding != null) {
						mCardResult.binding.fast.add(0, card);
					}
					// An existing adapter only needs the empty-tier header removed and a notify,
					// since showBindedCard already holds the same list.
					if (adapter != null) {
						if (nocardHeader != null) {
							cardList.removeHeaderView(nocardHeader);
						}
						adapter.notifyDataSetChanged();
					} else {
						switchView.check(R.id.fast_rb);
					}
					return;
				}
			}
			if (Util.getListSize(cards.high) > 0) {
				Iterator<HotelCard> iterator = cards.high.iterator();
				HotelCard cd = null;
				while (iterator.hasNext()) {
					HotelCard next = iterator.next();
					if (TextUtils.equals(next.getBrandType(), card.getBrandType())) {
						iterator.remove();
						cd = next;
						break;
					}
				}
				if (cd != null) {
					card.fillStatus(cd);
					if (mCardResult.binding == null) {
						mCardResult.binding = new CardListResult.CardGroup();
					}
					if (mCardResult.binding.high == null) {
						mCardResult.binding.high = new ArrayList<HotelCard>(5);
						bindedHighhotelcards = mCardResult.binding.high;
						if (showMode != SHOWMODE_FAST) {
							showBindedCard = bindedHighhotelcards;
						}
					}
					if (mCardResult.binding != null) {
						mCardResult.binding.high.add(0, card);
					}
					if (adapter != null) {
						if (nocardHeader != null) {
							cardList.removeHeaderView(nocardHeader);
						}
						adapter.notifyDataSetChanged();
					} else {
						switchView.check(R.id.high_rb);
					}
				}
			}
		}
	}
}
