/*
 * Shows the hotel brands whose member cards can still be bound, for one card group, and runs the
 * binding for a tapped brand. The card group, the mode and the showMode come in through the
 * arguments from create(); showMode picks the group's fast or high list, or lets a radio group
 * switch between them. A tap either opens the brand's own web page or requests the user info and
 * then runs BindHotelCardTask. A StarBindEvent from the EventBus ends the same way as a successful
 * bind. The code casts the host to MemberCardActivity and calls hideCardToBind to close this
 * screen.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvavik.hotel.event.StarBindEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemberCardToBindActivity extends InnFragment implements AdapterView.OnItemClickListener{

    /**
     * Empty footer with a minimum height of 50dp, which leaves blank space below the last card; it
     * is added as not selectable.
     */
    private LinearLayout footView;
    public MemberCardToBindActivity() {
        super();
    }

    /**
     * When 1, a successful bind removes the card from this list and the screen stays open; any
     * other value marks the card bound and hands it back to the host through hideCardToBind.
     */
    int mode;

    ///////////////////ui////////////////////////////////////////////
    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;
    @ViewInject(id = R.id.cardlist_view)
    ListView cardlist_view;
    @ViewInject(id = R.id.nothingToAdd)
    View nothingToAdd;

    ///无缝切换部分
    @ViewInject(id =R.id.switchView)
    RadioGroup switchView;
    @ViewInject(id=R.id.switch_view_holder)
    View switch_view_holder;

    ////////////////fields////////////////////////////
    CardListResult.CardGroup cardGroup;
    /**
     * Points at cardGroup.fast or cardGroup.high itself, not a copy, so removing a bound card also
     * changes that list in the group.
     */
    ArrayList<HotelCard> unBindCards;
    CardAdapter adapter;

    /**
     * 0:显示fastcard
     * 1:显示highcard
     */
    int showMode;

    /**
     * Turns true after any successful bind and is passed to hideCardToBind when the user leaves,
     * so the host can tell whether anything changed.
     */
    boolean binded;

    @Override
    protected String getPageName() {
        return "selectbrand";
    }

    /**
     * The arguments bundle keeps the values if the fragment is recreated; cardGroup must be
     * Serializable for putSerializable.
     */
    public static MemberCardToBindActivity create(Activity activity,CardListResult.CardGroup cardGroup,int mode,int showMode){
        MemberCardToBindActivity mc = new MemberCardToBindActivity();
        Bundle intent = new Bundle();
        intent.putSerializable("cardGroup",cardGroup);
        intent.putInt("mode",mode);
        intent.putInt("showMode",showMode);
        mc.setArguments(intent);
        return mc;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            cardGroup = (CardListResult.CardGroup) bundle.getSerializable("cardGroup");
            mode = bundle.getInt("mode",0);
            // Defaults to -1, which shows the fast/high switch; if there are no arguments at all,
            // the field keeps the int default 0 and cardGroup stays null, so no list is loaded.
            showMode = bundle.getInt("showMode", -1);
        }
        initUI();
        // Registers onEventMainThread(StarBindEvent) with the EventBus.
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        // The injected view fields are used right after this call, so it must come first.
        setContentView(R.layout.membercard_tobind_activity);
        titlebar.setTitle("可绑定品牌");
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MemberCardActivity)getActivity()).hideCardToBind(null,binded);
            }
        });
        footView = new LinearLayout(getActivity());
        footView.setOrientation(LinearLayout.VERTICAL);
        footView.setMinimumHeight(ViewUtility.dip2pixel(getActivity(),50));
        // The footer is added here, before setCardData attaches any adapter.
        cardlist_view.addFooterView(footView,null,false);
        // With -1 the user chooses the list: the listener stores showMode 0 or 1 and rebuilds the
        // list, and the fast button is checked first.
        if (showMode == -1){
            switch_view_holder.setVisibility(View.VISIBLE);
            switchView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.fast_rb:
                            showMode = 0;
                            setCardData();
                            break;
                        case R.id.high_rb:
                            showMode = 1;
                            setCardData();
                            break;
                    }

                }
            });
            switchView.check(R.id.fast_rb);
        }else{
            setCardData();
        }
    }

    /**
     * Swaps in a new group and showMode; the switch is hidden only for a fixed showMode, and with
     * -1 its visibility is left as it is.
     */
    public void updateData(CardListResult.CardGroup cardGroup,int showMode){
        this.cardGroup = cardGroup;
        this.showMode = showMode;
        if (showMode != -1){
            switch_view_holder.setVisibility(View.GONE);
        }

        setCardData();
    }

    /**
     * Does nothing while cardGroup is null; otherwise it builds a new adapter each time. A
     * showMode of 0 selects the fast list, and any other value, including -1, selects the high
     * list.
     */
    private void setCardData() {
        if (cardGroup != null) {
            if (showMode == 0) {
                unBindCards = cardGroup.fast;
            }else{
                unBindCards = cardGroup.high;
            }
            cardlist_view.setOnItemClickListener(this);
            // A list of size 0 hides the ListView and shows the nothingToAdd placeholder instead.
            if(Util.getListSize(unBindCards) > 0){
                nothingToAdd.setVisibility(View.GONE);
                cardlist_view.setVisibility(View.VISIBLE);
                adapter = new CardAdapter();
                cardlist_view.setAdapter(adapter);
            }else{
                nothingToAdd.setVisibility(View.VISIBLE);
                cardlist_view.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through parent.getAdapter() because, with a footer added, the ListView wraps
        // CardAdapter, and the footer's data item is null, which the null check skips.
        final HotelCard card = (HotelCard) parent.getAdapter().getItem(position);
        if (card != null){
            // A bind_params type of "wap" sends the user to the brand's bind URL in a web view
            // instead of the native flow.
            if (card.getBind_params() != null && TextUtils.equals(card.getBind_params().getType(),"wap")){
                WebViewActivity.launch(getActivity(),card.getBind_params().getUrl());
            }else{
                bindCard(card);
            }
        }
    }

    /**
     * 跳转到那个品牌的绑定流程
     * @param card
     */
    private void bindCard(final HotelCard card){
        // Status 0 means binding is paused for this brand: the card's hint is shown, or a built-in
        // apology when the hint is empty.
        if (card.getStatus() == 0){
            String msg = card.getHint();
            if (TextUtils.isEmpty(msg)){
                msg = "非常抱歉，该酒店暂停会员卡绑定操作~";
            }
            MyToast.makeText(getActivity(),msg,MyToast.LENGTH_LONG).show();
        }else{
            final String brandType = card.getBrandType();
            final Map<String,String> map = new HashMap<String,String>(2);
            map.put("from","bindcard");
                /*先获取用户信息再绑定*/
            HttpTask getuserinfo = HttpTask.createInstance(getActivity(), "get_userinfo", TypeUtils.hotelGroupTotype(brandType));
            getuserinfo.setNeedDissmissDialog(false);
            getuserinfo.setOnFinishedListener(new HttpTask.OnFinishedListener() {
                @Override
                public void onFininshed(Map<String, Object> results, final InnmallTask task, int result_code, String msg) {
                    // Result code 1 means the user info request succeeded, and only then does the
                    // bind task run.
                    if (result_code == 1){
                        final BindHotelCardTask bindHotelCardTask = new BindHotelCardTask(getActivity(),brandType,"正在绑定会员卡");
                        bindHotelCardTask.setDialog(task.getDialog());
                        bindHotelCardTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>() {
                            @Override
                            public void onTaskFinish(HotelCard hotelCard, InnmallTask task, Exception exception) {
                                if (hotelCard != null){
                                    // Stat 1 marks a successful bind; anything else shows the
                                    // server's message from the returned card.
                                    if(hotelCard.getStat() == 1){
                                        binded = true;
                                        if (mode == 1){
                                            // The card tapped in this list is removed, and the
                                            // adapter is refreshed because getCount reads the same
                                            // list.
                                            unBindCards.remove(card);
                                            if (adapter != null){
                                                adapter.notifyDataSetChanged();
                                            }
                                        }else{
                                            hotelCard.setBind(true);
                                            ((MemberCardActivity)getActivity()).hideCardToBind(hotelCard,true);
                                        }
                                    }else{
                                        MyToast.showLoadFailText(getActivity(), hotelCard.getMsg());
                                    }
                                }else{
                                    // With no card returned, the exception is shown, with
                                    // unknow_exception as the fallback text.
                                    ExceptionHandler.MyToastException(getActivity(),exception,R.string.unknow_exception);
                                }
                            }
                        });
                        TaskManager.getInstance().executeTask(bindHotelCardTask);
                    }else {
                       // On failure the dialog left open by setNeedDissmissDialog(false) has to be
                       // closed here; a toast follows only when msg is not empty.
                       if (task.getDialog() != null && task.getDialog().isShowing()){
                           task.getDialog().dismiss();
                       }
                        if (!TextUtils.isEmpty(msg)){
                            MyToast.makeText(getActivity(),msg,MyToast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            TaskManager.getInstance().executeTask(getuserinfo);
        }
    }

    /**
     * A bind finished elsewhere arrives as StarBindEvent. The comparator returns 0 only for the
     * card whose brandType equals event.brandtype, and that card gets the same handling as a
     * direct bind.
     */
    public void onEventMainThread(StarBindEvent event){
        HotelCard findObj = Util.findObjInCollection(unBindCards, new Util.InnComparator<HotelCard>() {
            @Override
            public int compare(HotelCard hotelCard, Object param) {
                return TextUtils.equals(hotelCard.getBrandType(),param.toString()) ? 0:-1;
            }
        },event.brandtype);
        if (findObj != null){
            binded = true;
            if (mode == 1){
                unBindCards.remove(findObj);
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }else{
                findObj.setBind(true);
                ((MemberCardActivity)getActivity()).hideCardToBind(findObj,true);
            }
        }
    }
    /**
     * Holds a binded flag for anyone who wants to post it.
     */
    public static final class CardListReturnEvent{
        public boolean binded;
        public CardListReturnEvent(boolean binded){
            this.binded = binded;
        }
    }

    ////////////////////品牌列表适配器///////////////////
    class CardAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return Util.getListSize(unBindCards);
        }

        @Override
        public Object getItem(int position) {
            // Reads unBindCards by index; the ListView asks only for positions below getCount.
            return unBindCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                // A new row is inflated with the application context and no parent only when there
                // is no recycled row to reuse.
                convertView = LayoutInflater.from(InnmallApp.getInstance()).inflate(R.layout.membercard_tobind_listitem,null);
            }
            ViewHolder viewholder = ViewHolder.get(convertView);
            final HotelCard card = (HotelCard) getItem(position);
            if (card != null){
                ((TextView)(viewholder.getView(R.id.cardnameTv))).setText(card.getBrandName());
                RemoteImageView backimg = (RemoteImageView) viewholder.getView(R.id.backimg);
                RemoteImageView brandLogo = (RemoteImageView) viewholder.getView(R.id.brandLogo);
                RemoteImageView brandsLogo = (RemoteImageView) viewholder.getView(R.id.brandsLogo);
                TextView whybind_tv = (TextView) viewholder.getView(R.id.whybind_tv);
                // Each row is reset before loading, because a recycled row still holds the
                // previous card's images and logo visibility.
                brandLogo.setVisibility(View.INVISIBLE);
                brandsLogo.setVisibility(View.INVISIBLE);
                // The default background shows until the remote back image for this card loads.
                backimg.setImageResource(R.drawable.membercard_unbind_defaultbg);
                backimg.setImageUrl(card.getBackImg2(),position,cardlist_view);
                brandLogo.setImageUrl(card.getLogo(),position,cardlist_view);
                brandsLogo.setImageUrl(card.getLogos(),position,cardlist_view);
                whybind_tv.setText(card.getNobind_desc());
            }
            return convertView;
        }
    }

    ////////////////////////////处理后退键/////////////
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press (ACTION_DOWN) is consumed, returning true; it closes this screen
        // the same way as the title bar's back button.
        boolean isOnKeyDown=false;
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            isOnKeyDown=true;
            ((MemberCardActivity)getActivity()).hideCardToBind(null,binded);
        }
        return isOnKeyDown;
    };
}
