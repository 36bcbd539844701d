/*
 * Shows one hotel member card handed over by the launching screen, loads its full details from the
 * server, and lets the user refresh, share or unbind it. onCreate reads the card, builds the
 * screen and starts DetailTask. A successful result replaces oldCard, which the view code and the
 * equity adapter read. On the first load it also starts a silent get_userinfo request whose
 * success reloads the details once more, and pull-to-refresh runs that same request without
 * silence. Unbinding clears stored data and the brand's session, then posts UnBindEvent, and the
 * screen finishes by returning oldCard as its result.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * The card in oldCard is the one piece of state that the views, the callbacks and the finish
 * result all share; the task callbacks run on it in the order their requests complete.
 */
public class MemberCardDetailActivity extends InnBaseActivity implements View.OnClickListener {
    TitleBar titlebar;
    @ViewInject(id = R.id.brandPic)
    RemoteImageView brandPic;
    View card_top_view;

    @ViewInject(id = R.id.cardnameTv)
    TextView cardnameTv;

    @ViewInject(id = R.id.mobileTv)
    TextView mobileTv;

    @ViewInject(id = R.id.unBindTv)
    TextView unbindTv;

    @ViewInject(id = R.id.usernameTv)
    TextView usernameTv;
    TextView point_tv;


    TextView money_tv;

    TextView coupon_tv;


    @ViewInject(id = R.id.crop_view)
    View crop_view;

    @ViewInject(id = R.id.crop_tv)
    TextView crop_tv;

    @ViewInject(id = R.id.equitylist)
    ListView equitylist;

    @ViewInject(id = R.id.content)
    View content;


    EquityAdapter adapter;

    @ViewInject(id = R.id.bankcard_view)
    View bankcard_view;

    @ViewInject(id = R.id.bank_tv)
    TextView bank_tv;

    @ViewInject(id=R.id.high_view)
    View high_view;

    @ViewInject(id=R.id.point_sepline)
    View point_sepline;

    @ViewInject(id=R.id.money_sepline)
    View money_sepline;

    @ViewInject(id=R.id.coupon_sepline)
    View coupon_sepline;

    @ViewInject(id=R.id.bank_sepline)
    View bank_sepline;



    @ViewInject(id = R.id.email_tv)
    TextView email_tv;

    @ViewInject(id = R.id.email_view)
    View email_view;


    /**
     * Brand type of the card at launch. Unbind and the logout in the web refresh callbacks use it
     * to pick the session group, rather than the possibly replaced oldCard.
     */
    String cardType;
    /**
     * The card currently shown. It starts as the intent extra, is replaced by each successful
     * detail load, and is returned as the activity result.
     */
    HotelCard oldCard;
    /**
     * True when the screen was opened right after a fresh binding; only then can the first
     * successful load offer the share dialog.
     */
    boolean newBind;

    /**
     * Set only after a successful unbind. From then on, web refresh callbacks log the brand
     * session out again instead of reloading the card.
     */
    boolean unbinded = false;


    View coupon_view;

    @ViewInject(id = R.id.money_view)
    View money_view;

    @ViewInject(id = R.id.pointnotice_tv)
    TextView pointnotice_tv;

    @ViewInject(id = R.id.couponnotice_tv)
    TextView couponnotice_tv;

    @ViewInject(id = R.id.pullrefreshContent)
    PullToRefreshScrollView pullrefreshContent;

    NetBaseContainer mNetBaseContainer;

    @Override
    protected String getPageName()
    {
        return "carddetail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The card extra is required. Without it the screen finishes at once with a toast and
        // builds no views, so the rest of the class can treat oldCard as set.
        oldCard = (HotelCard) getIntent().getSerializableExtra("oldCard");
        newBind = getIntent().getBooleanExtra("newBind", false);
        if (oldCard != null)
        {
            cardType = oldCard.getBrandType();
        }
        else
        {
            finish();
            MyToast.makeText(this, "程序出错~", MyToast.LENGTH_LONG).show();
            return;
        }
        // The views must exist before the first task starts, because its callback fills them. The
        // true flag marks a first run, so a failure shows the full-page error with retry rather
        // than a toast.
        ensureUI();
        startCardDetailTask(true, false);
    }

    private void ensureUI()
    {
        // Views without a ViewInject annotation are looked up here. They must be set before
        // setHotelCardsView or coupon clicks use them.
        setContentView(R.layout.membercarddetail_activity, true);
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        if (!TextUtils.isEmpty(oldCard.getShortName()))
        {
            // The title combines a fixed prefix with the short name when there is one; otherwise a
            // fixed generic title is used.
            titlebar.setTitle("我的" + oldCard.getShortName());
        }
        else
        {
            titlebar.setTitle("我的会员卡");
        }
        titlebar.leftReturnButton(new returnClick());
        mNetBaseContainer = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
        // Pull-to-refresh goes through the web request rather than straight to DetailTask, and it
        // is not silent, so a failed refresh shows a toast.
        pullrefreshContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                refreshFromWeb(false);
            }
        });
        pullrefreshContent.setRefreshingLabel("正在同步会员卡信息...");
        card_top_view = findViewById(R.id.card_top_view);
        cardnameTv = (TextView) findViewById(R.id.cardnameTv);
        FocusChangedUtils.setViewFocusChanged(unbindTv);
        unbindTv.setOnClickListener(this);
        point_tv = (TextView) findViewById(R.id.point_tv);
        money_tv = (TextView) findViewById(R.id.money_tv);
        coupon_view = findViewById(R.id.coupon_view);
        coupon_view.setOnClickListener(this);
        coupon_tv = (TextView) findViewById(R.id.coupon_tv);
    }

    /**
     * Fills the screen from oldCard after each successful detail load, hiding the error view and
     * fading the content in. It builds a new equity adapter each time so the list reads the
     * current card. The bound-state rows are set only when isBind is true, and the caller sets
     * that just before calling.
     */
    private void setHotelCardsView()
    {
        if (oldCard != null)
        {
            if (!TextUtils.isEmpty(oldCard.getShortName()))
            {
                titlebar.setTitle("我的" + oldCard.getShortName());
            }
            mNetBaseContainer.dismissErrorView();
            content.setVisibility(View.VISIBLE);
            content.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show));
            // The logo is replaced only when a url is present; an empty value keeps whatever image
            // was already shown.
            if (!TextUtils.isEmpty(oldCard.getDetailLogo()))
            {
                brandPic.setImageUrl(oldCard.getDetailLogo());
            }
            // An empty or malformed color string makes parseColor throw. The exception is dropped,
            // so the top view keeps its current background.
            try
            {
                int color = Color.parseColor(oldCard.getBackColor());
                card_top_view.setBackgroundColor(color);
            }
            catch (Exception e)
            {

            }

            if (oldCard.isBind())
            {
                String cardname = oldCard.getCardName();
                String phone = oldCard.getPhone();
                String username = oldCard.getUsername();
                // A phone or user name missing from the card falls back to the values stored in
                // the session for the card's hotel group.
                if (!TextUtils.isEmpty(oldCard.getBrandType()))
                {
                    int groupType = TypeUtils.hotelGroupTotype(oldCard.getBrandType());
                    if (Util.isTextNull(phone))
                    {
                        phone = WebSession.getInstance(this,groupType).getLocalValue("session.mobile");
                    }
                    if (Util.isTextNull(username))
                    {
                        username = WebSession.getInstance(this,groupType).getLocalValue("session.name");
                    }

                }

                cardnameTv.setText(cardname);
                mobileTv.setText(phone);
                usernameTv.setText(username);

                // showOnePlus records whether the cash or coupon row is shown, and the point
                // separator is visible only then. For example, cash "0" with coupon "2" hides the
                // cash row, shows the coupon row as "2张", and shows the separator.
                boolean showOnePlus = false;

                // Points fall back to the session's stored value. The trailing unit character is
                // then removed, so "1200分" becomes "1200" before it goes through Util.inttext.
                String point = oldCard.getPoint();
                if (TextUtils.isEmpty(point))
                {
                    point = WebSession.getInstance(getSelfContext(),TypeUtils.hotelGroupTotype(oldCard.getBrandType())).getLocalValue("session.userpoint");
                }
                if (!TextUtils.isEmpty(point))
                {
                    point = point.replace("分", "");
                }
                point_tv.setText(Util.inttext(point));

                // A cash value that is empty or exactly "0" counts as none and hides the row
                // together with its separator.
                if (!TextUtils.isEmpty(oldCard.getCash()) && !TextUtils.equals("0", oldCard.getCash()))
                {
                    showOnePlus = true;
                    money_view.setVisibility(View.VISIBLE);
                    money_sepline.setVisibility(View.VISIBLE);
                    money_tv.setText(oldCard.getCash());
                }
                else
                {
                    money_view.setVisibility(View.GONE);
                    money_sepline.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(oldCard.getCoupon()) && !TextUtils.equals(oldCard.getCoupon(), "0"))
                {
                    showOnePlus = true;
                    coupon_view.setVisibility(View.VISIBLE);
                    coupon_tv.setText(oldCard.getCoupon() + "张");
                }
                else
                {
                    coupon_view.setVisibility(View.GONE);
                }

                if (!showOnePlus)
                {
                    point_sepline.setVisibility(View.GONE);

                }
                else
                {
                    point_sepline.setVisibility(View.VISIBLE);
                }

                // The corp row is shown whenever a corp list exists. Its text is the generated
                // binding text, or nobind_desc when that text is empty.
                if(oldCard.getCorp_list() != null)
                {
                    String corp_text = "";
                    if (oldCard.getCorp_list() != null)
                    {
                        corp_text = oldCard.getCorp_list().createBindingText();
                    }
                    if (TextUtils.isEmpty(corp_text))
                    {
                        corp_text = oldCard.getCorp_list().nobind_desc;
                    }
                    crop_view.setVisibility(View.VISIBLE);
                    coupon_sepline.setVisibility(View.VISIBLE);
                    crop_tv.setText(corp_text);
                    crop_view.setOnClickListener(this);
                }
                else
                {
                    crop_view.setVisibility(View.GONE);
                    coupon_sepline.setVisibility(View.GONE);
                }

                // The flag is reused for the upper section. Its only entry is the bank card row,
                // so high_view appears only when the credit info has a non-empty url.
                showOnePlus = false;

                if (oldCard.getHigh() != null && oldCard.getHigh().credit_info != null && !TextUtils.isEmpty(oldCard.getHigh().credit_info.url))
                {
                    bankcard_view.setVisibility(View.VISIBLE);
                    showOnePlus = true;
                }
                else
                {
                    bankcard_view.setVisibility(View.GONE);
                }

                if (showOnePlus)
                {
                    high_view.setVisibility(View.VISIBLE);
                }
                else
                {
                    high_view.setVisibility(View.GONE);
                }

            }
            adapter = new EquityAdapter();
            equitylist.setAdapter(adapter);
        }
    }

    /**
     * Delivered on the main thread for the event bus. The text is updated only when the event's
     * brand matches the shown card and the corp row is visible, which means a bound card that has
     * a corp list. It then stores the new list and recomputes the text with the same empty-text
     * fallback.
     */
    public void onEventMainThread(CropListEvent event)
    {
        if(event.croplist != null && oldCard != null && TextUtils.equals(oldCard.getBrandType(),event.croplist.brand_type) && crop_view.getVisibility() == View.VISIBLE)
        {
            oldCard.setCorp_list(event.croplist);
            String corp_text = "";
            if (oldCard.getCorp_list() != null)
            {
                corp_text = oldCard.getCorp_list().createBindingText();
            }
            if (TextUtils.isEmpty(corp_text))
            {
                corp_text = oldCard.getCorp_list().nobind_desc;
            }
            crop_tv.setText(corp_text);
        }
    }

    /**
     * Hides both hints, then shows the hint of each notice whose subject is "coupon" or
     * "userpoint". Other subjects are ignored, and with duplicate subjects the last notice's text
     * wins. Coupon clicks and finishing remove these notices from the card.
     */
    private void updateNotice(){
        couponnotice_tv.setVisibility(View.GONE);
        pointnotice_tv.setVisibility(View.GONE);
        ArrayList<PullModel> notices = oldCard.getNotify_items();
        if(Util.getListSize(notices) > 0){
            for(PullModel notice : notices){
                if(TextUtils.equals(notice.getSubject(), "coupon")){
                    couponnotice_tv.setText(notice.getHint());
                    couponnotice_tv.setVisibility(View.VISIBLE);
                }else if(TextUtils.equals(notice.getSubject(), "userpoint")){
                    pointnotice_tv.setVisibility(View.VISIBLE);
                    pointnotice_tv.setText(notice.getHint());
                }
            }
        }
    }

    private void refreshFromWeb(final boolean isSilence){
        // Runs get_userinfo in the session group of the current card's brand. isSilence is passed
        // to the task and also suppresses the failure toast. On stat 1 it reloads the details with
        // the same silence.
        HttpTask task = HttpTask.createInstance(this, "get_userinfo", TypeUtils.hotelGroupTotype(oldCard.getBrandType()));
        task.putParameter("from","carddetail");
        task.setSilence(isSilence);
        task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {

            @Override
            public void onLoading(Map<String, Object> loadResult,
                                  HttpTask task, int stat, String errorMsg) {
                // If the card was unbound while the request was running, both callbacks log the
                // session out again and reset haveLoginedOnce, so the session stays logged out.
                // The finished callback then skips the reload.
                if(unbinded){
                    WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).logout(true);
                    WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).setLocalValue("haveLoginedOnce", "false");
                }
            }
        });
        task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

            @Override
            public void onFininshed(Map<String, Object> loadResult,
                                    InnmallTask task,int stat, String errorMsg) {
                if(unbinded){
                    WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).logout(true);
                    WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).setLocalValue("haveLoginedOnce", "false");
                }else{
                    if(stat == 1){
                        startCardDetailTask(false,isSilence);
                    }else{
                        pullrefreshContent.onRefreshComplete(false);
                        if(!isSilence){
                            String msg = TextUtils.isEmpty(errorMsg) ? "获取信息失败~" : errorMsg;
                            MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * firstrun decides how a failure appears: the full-page error with retry on a first run,
     * otherwise a toast unless isSilence is set. On success, fillStatus copies status from the
     * previous card before the new card replaces oldCard, is forced to bound, and is redrawn.
     */
    private void startCardDetailTask(final boolean firstrun,final boolean isSilence)
    {
        DetailTask task = new DetailTask(this, oldCard.getBrandType());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>()
        {

            @Override
            public void onTaskFinish(HotelCard obj, InnmallTask task, Exception e)
            {
                if (obj != null)
                {
                    if (obj.getStat() == 1)
                    {
                        pullrefreshContent.onRefreshComplete();
                        obj.fillStatus(oldCard);
                        updateNotice();
                        oldCard = obj;
                        oldCard.setBind(true);
                        setHotelCardsView();
                        if(oldCard.getShare() != null){
                            // The share button is added only when share data exists. It stays
                            // after a later load without it, so shareCard checks again.
                            titlebar.rightImg().image(R.drawable.titlebar_share_img).click(new ShareClick());
                        }
                        // After the first successful load, a silent web refresh starts. Its
                        // success calls this method again with firstrun false, so the chain stops
                        // there and the share offer is not repeated.
                        if(firstrun){
                            refreshFromWeb(true);
                            pullrefreshContent.setRefreshing(false,false);

                            // The share offer appears only for a newly bound card, only on the
                            // first load, and only when share data exists.
                            if(newBind && oldCard.getShare() != null){
                                showShareDialog();
                            }
                        }

                    }
                    else
                    {
                        pullrefreshContent.onRefreshComplete(false);
                        String msg = obj.getMsg();
                        if (TextUtils.isEmpty(msg))
                        {
                            msg = "加载失败~";
                        }
                        if (firstrun)
                        {
                            mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                        }
                        else
                        {
                            if(!isSilence)
                                MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    // A null result means the task failed with an exception. ExceptionHandler
                    // turns it into a message, using the unknown-exception string as its fallback.
                    pullrefreshContent.onRefreshComplete(false);
                    String msg = ExceptionHandler.MyToastException(getSelfContext(), e,
                            R.string.unknow_exception, false);

                    if (firstrun)
                    {
                        mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                    }
                    else
                    {
                        if(!isSilence)
                            MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_LONG).show();
                    }
                }
            }
        });
        task.setShowDialog(false);
        task.setCareActivityDestroy(true);
        TaskManager.getInstance().executeTask(task);
        // The loading state is set right after the task is queued. The content stays hidden until
        // setHotelCardsView shows it again.
        if (firstrun)
        {
            content.setVisibility(View.GONE);
            mNetBaseContainer.startLoading();
        }
    }

    /**
     * The dialog is shown only when sharemsg is non-empty. Its positive button just dismisses it,
     * and its negative button opens the share chooser.
     */
    private void showShareDialog(){
        if(oldCard != null
                && oldCard.getShare() != null
                && !TextUtils.isEmpty(oldCard.getShare().sharemsg)){
            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
            dialog.setMessage(oldCard.getShare().sharemsg);
            dialog.setPositiveButton("残忍地拒绝", new CustomAlertDialog.MDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialogI, int which) {
                    dialogI.dismiss();
                }
            });
            dialog.setNegativeButton("我要发福利", new CustomAlertDialog.MDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialogI, int which) {
                    shareCard();
                    dialogI.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing when the current card has no share data, since the share button from an
     * earlier load stays after a later load without it.
     */
    private void shareCard(){
        if(oldCard != null && oldCard.getShare() != null){
            Share share = oldCard.getShare();
            // Fills a new helper with two target setups taken from the Share fields, adds the app
            // logo as a thumbnail, then opens the chooser.
            ShareHelper mShareHelper = new ShareHelper(getActivity());
            mShareHelper.setItemShows(new String[] { "微信好友", "微信朋友圈" });
            mShareHelper.WXContent = share.weixin;
            mShareHelper.WXTitle = share.weixin_title;
            mShareHelper.WXTYPE = 0;
            mShareHelper.WXURl = share.weixin_url;

            mShareHelper.WXPYQContent = share.pengyouquan;
            mShareHelper.WXPYQTitle = share.pengyouquan_title;
            mShareHelper.WXPYQURL = share.pengyouquan_url;
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            mShareHelper.buildThumbData(b);
            mShareHelper.popupChooser(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Sends the unbind request. On stat 1 it clears the stored hotel data, the brand's detail
     * rooms, the session login, the haveLoginedOnce flag and the cookies, then marks the card
     * unbound, posts UnBindEvent and finishes, so the caller receives the unbound card. On any
     * other stat or an exception, the screen stays open and shows a toast.
     */
    private void unbind()
    {
        UnBindTask task = new UnBindTask(this, oldCard.getBrandType());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>()
        {
            @Override
            public void onTaskFinish(BaseModel obj, InnmallTask task, Exception e)
            {
                if (obj != null)
                {
                    if (obj.getStat() == 1)
                    {
                        String msg = obj.getMsg();
                        if (TextUtils.isEmpty(msg))
                        {
                            msg = "成功解除会员卡~";
                        }
                        // The flag is set before the clearing, so a web refresh callback that
                        // arrives afterwards logs out instead of reloading the card.
                        unbinded = true;
                        InnmallDB.getInstance(InnmallApp.getInstance()).deleteHotelData();
                        HotelDetailDBUtil.clearHotelDetailRoomsByBrand(oldCard.getBrandType());
                        WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).logout(true);
                        WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(cardType)).setLocalValue("haveLoginedOnce", "false");
                        PersistentCookieStore.clearCookies(getSelfContext(), TypeUtils.hotelGroupTotype(cardType));
                        MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_LONG).show();
                        oldCard.setBind(false);
                        EventBus.getDefault().post(new UnBindEvent());
                        mFinish();

                    }
                    else
                    {
                        String msg = obj.getMsg();
                        if (TextUtils.isEmpty(msg))
                        {
                            msg = "解绑会员卡失败~";
                        }
                        MyToast.makeText(MemberCardDetailActivity.this, msg, MyToast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    ExceptionHandler.MyToastException(MemberCardDetailActivity.this, e, R.string.unknow_exception);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Unbind goes through a confirmation dialog first. A coupon click opens the coupon url and
     * removes the coupon notice, so its hint disappears at once. A corp row click opens a dialog
     * with the current corp list.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.unBindTv:
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.setMessage("解除后，预订" + oldCard.getBrandName() + "不再享受优惠。\n真的要解除吗？");
                dialog.setPositiveButton("确定", new CustomAlertDialog.MDialogClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogI, int which)
                    {
                        unbind();
                        dialogI.dismiss();
                    }
                });
                dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.coupon_view:
                WebViewActivity.launch(this,oldCard.getCouponUrl());
                oldCard.removeNotice("coupon");
                updateNotice();
                break;
            case R.id.crop_view:
                new HotelDetailCropDialog(getActivity(),oldCard.getCorp_list()).show();
                break;
        }
    }

    /**
     * Removes the userpoint notice before returning the card, so the caller gets the card without
     * it. The result is RESULT_OK with the card extra on every path through this method, including
     * after an unbind.
     */
    @Override
    protected void mFinish()
    {
        if(oldCard != null){
            oldCard.removeNotice("userpoint");
        }
        Intent i = new Intent();
        i.putExtra("card",oldCard);
        setResult(RESULT_OK,i);
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    /**
     * Convenience overload for screens that are not reporting a new binding.
     */
    public final static void launchForResult(Activity activity, HotelCard oldCard,
            int requestCode)
    {
        launchForResult(activity, oldCard, requestCode,false);
    }

    public final static void launchForResult(Activity activity, HotelCard oldCard, int requestCode,boolean newBind)
    {
        Intent intent = new Intent(activity, MemberCardDetailActivity.class);
        intent.putExtra("oldCard", oldCard);
        intent.putExtra("newBind",newBind);
        // Only a positive request code asks for a result. For example, 0 starts the screen
        // normally, and the caller receives no result.
        if (requestCode > 0)
        {
            activity.startActivityForResult(intent, requestCode);
        }
        else
        {
            activity.startActivity(intent);
        }
        ActivityAnimate.showActivity(activity);
    }

    private class returnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            mFinish();
        }
    }


    class ShareClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            shareCard();
        }
    }

    /**
     * Reads oldCard on every call. It shows one row per equity, and none when the equity list is
     * null.
     */
    class EquityAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return oldCard.getEquities() == null ? 0 : oldCard.getEquities().size();
        }

        @Override
        public Object getItem(int position)
        {
            return oldCard.getEquities() == null ? null : oldCard.getEquities().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(MemberCardDetailActivity.this).inflate(
                        R.layout.membercard_equity_list_item, null);
                holder = new ViewHolder();
                holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.info_view = (ViewGroup) convertView.findViewById(R.id.info_view);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row keeps the info lines from its previous use. They are cleared before
            // one TextView is added for each non-empty info string, drawn as 13-size grey text
            // with 3dp of bottom padding.
            HotelCard.Equity equity = (HotelCard.Equity) getItem(position);
            if (equity != null)
            {
                holder.title_tv.setText(equity.getTitle());
                holder.info_view.removeAllViews();
                if (equity.getInfo() != null && equity.getInfo().size() > 0)
                {
                    for (String info_s : equity.getInfo())
                    {
                        if(!TextUtils.isEmpty(info_s)) {
                            TextView info_tv = new TextView(getSelfContext());
                            info_tv.setTextSize(13);
                            info_tv.setTextColor(getResources().getColor(R.color.greytext));
                            info_tv.setPadding(0, 0, 0, ViewUtility.dip2pixel(getSelfContext(), 3));
                            info_tv.setText(info_s);
                            holder.info_view.addView(info_tv);
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * Returning false for every position makes the equity rows neither selectable nor
         * clickable.
         */
        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        class ViewHolder
        {
            TextView title_tv;
            ViewGroup info_view;
        }
    }

    /**
     * Fetches the card detail for one brand type in the task's loading step. Its dialog text is
     * wait_content, but startCardDetailTask turns the dialog off.
     */
    static class DetailTask extends InnmallTask<HotelCard>
    {
        String cardType;

        public DetailTask(Context context, String cardType)
        {
            super(context, context.getString(R.string.wait_content));
            this.cardType = cardType;
        }

        @Override
        protected HotelCard onTaskLoading() throws Exception
        {
            return InmallProtocol.cardDetail(cardType);
        }
    }

    /**
     * Sends the brand type together with the login name stored under "username" in that brand's
     * session.
     */
    static class UnBindTask extends InnmallTask<BaseModel>
    {

        String brandType;

        public UnBindTask(Context context, String brandType)
        {
            super(context, "正在解除绑定");
            this.brandType = brandType;
        }

        @Override
        protected BaseModel onTaskLoading() throws Exception
        {
            String loginName = WebSession.getInstance(context, TypeUtils.hotelGroupTotype(brandType)).getLocalValue("username");
            return InmallProtocol.cardUnbind(brandType, loginName);
        }
    }

    /**
     * Posted after a successful unbind. type is never assigned here, so it keeps its default of 0.
     */
    public static class UnBindEvent
    {
        public int type;
    }

    /**
     * Restarts the detail load as a first run, so the loading view and the full-page error path
     * apply again.
     */
    class RetryClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            startCardDetailTask(true, false);
        }
    }
}
