/*
 * Holds one hotel booking order as a mutable bean: booking, hotel, guest, payment and display
 * fields are filled either one by one through setters or in one pass by fromJson from a fastjson
 * object. fromJson maps response keys to fields, sometimes under different names, and leaves
 * detail parts such as payInfo, comments and couponEngine unset. The nested PayInfo and OrderHold
 * types are plain beans of their own. clone hands back the superclass copy cast to Order, or null
 * if that copy fails. Fields that are never assigned keep their defaults, notably roomNum and
 * person of 1 and roomMaxNum of 3.
 */
package com.selvavik.hotel.model;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.model.HotelDetailResult;

import java.util.ArrayList;
import java.util.HashMap;

public class Order extends BaseModel
{

    /**
     * Date-time pattern with a 24-hour hour field and seconds; fromJson keeps createTime as the
     * raw response string and does not parse it against this pattern.
     */
    public static final String CREATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Values for bookingType; fromJson never assigns bookingType, so an order it builds keeps the
     * int default 0, which equals BOOKTYPE_CONFIG.
     */
    public static final int BOOKTYPE_CONFIG = 0;//配置预定
    public static final int BOOKTYPE_API = 1;//API预定

    // 订单状态
    private int status;
    // 订单状态对应的描述
    private String statusDesc;
    // 用户等级
    private String userRank;
    // 房型id
    private String roomType;
    // 房型名称
    private String roomTypeName;
    // 400电话
    private String tel400;
    // 订单号
    private String orderId;
    // 价格描述：房型价，门市价
    private String fnPrice;
    // 活动向导
    private ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups;
    // 头部颜色
    private String headColor;
    // 酒店地址
    private String hotelAddress;
    // 酒店电话
    private String hotelTel;
    // 酒店经度
    private double lnt;
    // 酒店纬度
    private double lat;
    // 酒店品牌名称
    private String hotelBrand;
    // 入住人手机号
    private String guestPhone;
    private String guestName;
    // 支付方式
    private String payMode;
    // 可否删除
    private int canDel;
    // 不可删除时的描述
    private String delDesc;
    /**
     * Defaults to one room, but fromJson overwrites it with getIntValue("roomNum"), which yields 0
     * when the key is absent; the default of 1 survives only when the try block in fromJson stops
     * before this read, or when the order is built without fromJson.
     */
    private int roomNum = 1;
    // 入住人数
    private int person = 1;
    // 入住时间
    private String checkIn;
    // 离开时间
    private String checkOut;
    /**
     * Untyped holder: the setter stores whatever object it receives and the getter returns it
     * unchanged, so callers must know and cast the runtime type themselves.
     */
    private Object coupons;
    // 创建时间
    private String createTime;
    // 提示信息
    private String tips;
    // 权限提示
    private String refundForbidden = "";
    // 总价
    private String totalPrice;
    // 是否本地保存的订单
    private boolean localOrder;
    // 使用的优惠券，是否使用优惠券
    private int coupon;

    // 分享
    private Share share;
    private int ifCustomer;

    // 活动向导
    private ArrayList<OrderFormItem> weborderForms;
    // 是否需要使用其他活动
    private ArrayList<KeyValueModel> choiceData;
    /**
     * Not read by fromJson; only setRatePlanId assigns it, so it is null on orders built from a
     * response.
     */
    private String ratePlanId;
    // 轻连订单的参数
    private HashMap<String, Object> webOrderInfo;
    // 绑定后接承销商返回的orderid
    private String outOid;
    private String webHotelId;

    /**
     * hotelName and hid are filled by fromJson from keys of the same name, while payment has no
     * key in fromJson and is set only through setPayment.
     */
    private String hotelName;
    private String hid;
    private String payment;

    // 订单模式
    private int bookingType;

    // 历史订单
    private String checkInDesc;
    private String checkOutDesc;
    /**
     * channelDesc, oriTotalPrice and internalRoomType are not read by fromJson, unlike checkInDesc
     * and checkOutDesc above, so they stay null unless their setters are called.
     */
    private String channelDesc;
    private String oriTotalPrice;
    private String internalRoomType;

    // 活动
    private ArrayList<HotelDetailResult.ActivityTag> activityTags;
    //===========================================================
    // 订单详情所包含的信息
    //===========================================================
    // 支付信息
    private PayInfo payInfo;
    // 订单评论
    private OrderComment comments;
    // 连住房间数
    private int roomMaxNum = 3;
    // 订单评论样式
    private String orderDetailTips;

    // 可以使用的优惠卷
    private Coupon couponEngine;

    public Order()
    {
        Class<Hack> c = Hack.class;
    }

    public ArrayList<HotelDetailResult.ActivityTag> getActivityTags()
    {
        return activityTags;
    }

    public void setActivityTags(ArrayList<HotelDetailResult.ActivityTag> activityTags)
    {
        this.activityTags = activityTags;
    }

    public String getOrderDetailTips()
    {
        return orderDetailTips;
    }

    public void setOrderDetailTips(String orderDetailTips)
    {
        this.orderDetailTips = orderDetailTips;
    }

    public String getRefundForbidden()
    {
        return refundForbidden;
    }

    public void setRefundForbidden(String refundForbidden)
    {
        this.refundForbidden = refundForbidden;
    }

    public Object getCoupons()
    {
        return coupons;
    }

    public void setCoupons(Object coupons)
    {
        this.coupons = coupons;
    }

    public Share getShare()
    {
        return share;
    }

    public void setShare(Share share)
    {
        this.share = share;
    }

    public String getFnPrice()
    {
        return fnPrice;
    }

    public void setFnPrice(String fnPrice)
    {
        this.fnPrice = fnPrice;
    }

    public PayInfo getPayInfo()
    {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo)
    {
        this.payInfo = payInfo;
    }

    public String getCheckInDesc()
    {
        return checkInDesc;
    }

    public void setCheckInDesc(String checkInDesc)
    {
        this.checkInDesc = checkInDesc;
    }

    public String getCheckOutDesc()
    {
        return checkOutDesc;
    }

    public void setCheckOutDesc(String checkOutDesc)
    {
        this.checkOutDesc = checkOutDesc;
    }

    public String getInternalRoomType()
    {
        return internalRoomType;
    }

    public void setInternalRoomType(String internalRoomType)
    {
        this.internalRoomType = internalRoomType;
    }

    public String getOriTotalPrice()
    {
        return oriTotalPrice;
    }

    public void setOriTotalPrice(String oriTotalPrice)
    {
        this.oriTotalPrice = oriTotalPrice;
    }

    public OrderComment getComments()
    {
        return comments;
    }

    public void setComments(OrderComment comments)
    {
        this.comments = comments;
    }

    public String getHeadColor()
    {
        return headColor;
    }

    public void setHeadColor(String headColor)
    {
        this.headColor = headColor;
    }

    public int getCanDel()
    {
        return canDel;
    }

    public void setCanDel(int canDel)
    {
        this.canDel = canDel;
    }

    public String getDelDesc()
    {
        return delDesc;
    }

    public void setDelDesc(String delDesc)
    {
        this.delDesc = delDesc;
    }

    public String getPayMode()
    {
        return payMode;
    }

    public void setPayMode(String payMode)
    {
        this.payMode = payMode;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public boolean isLocalOrder()
    {
        return localOrder;
    }

    public void setLocalOrder(boolean localOrder)
    {
        this.localOrder = localOrder;
    }

    public String getRatePlanId()
    {
        return ratePlanId;
    }

    public void setRatePlanId(String ratePlanId)
    {
        this.ratePlanId = ratePlanId;
    }

    /**
     * Returns the list the setter stored, with no copy, so a caller that edits it edits this
     * order's data.
     */
    public ArrayList<KeyValueModel> getChoiceData()
    {
        return choiceData;
    }

    public void setChoiceData(ArrayList<KeyValueModel> choiceData)
    {
        this.choiceData = choiceData;
    }

    /**
     * Same reference behaviour as choiceData: the stored map itself is returned, and changes made
     * through it show up on this order.
     */
    public HashMap<String, Object> getWebOrderInfo()
    {
        return webOrderInfo;
    }

    public void setWebOrderInfo(HashMap<String, Object> webOrderInfo)
    {
        this.webOrderInfo = webOrderInfo;
    }

    public String getOutOid()
    {
        return outOid;
    }

    public void setOutOid(String outOid)
    {
        this.outOid = outOid;
    }

    public String getWebHotelId()
    {
        return webHotelId;
    }

    public void setWebHotelId(String webHotelId)
    {
        this.webHotelId = webHotelId;
    }

    /**
     * Payment details of an order; fromJson does not fill it, so getPayInfo stays null until
     * setPayInfo is called. needPay and payType are raw ints with no codes defined in this class,
     * and payCountDown is an int kept beside the string times payBeforeTime and payCancelTime.
     */
    public static class PayInfo implements InnModel
    {
        // 支付状态
        private int payStatus;
        // 支付提示
        private int needPay;
        // 支付状态描述
        private String payStatusDesc;
        // 支付提示描述
        private String needPayDesc;
        // 实付金额
        private String payAmount;
        // 可支付最迟时间
        private String payBeforeTime;
        // 支付倒计时
        private int payCountDown;
        // 取消订单时间
        private String payCancelTime;
        // 支付方式
        private int payType;

        public PayInfo()
        {
            Class<Hack> c = Hack.class;
        }

        public String getNeedPayDesc()
        {
            return needPayDesc;
        }

        public void setNeedPayDesc(String needPayDesc)
        {
            this.needPayDesc = needPayDesc;
        }

        public int getPayCountDown()
        {
            return payCountDown;
        }

        public void setPayCountDown(int payCountDown)
        {
            this.payCountDown = payCountDown;
        }

        public int getPayStatus()
        {
            return payStatus;
        }

        public void setPayStatus(int payStatus)
        {
            this.payStatus = payStatus;
        }

        public String getPayStatusDesc()
        {
            return payStatusDesc;
        }

        public void setPayStatusDesc(String payStatusDesc)
        {
            this.payStatusDesc = payStatusDesc;
        }

        public String getPayAmount()
        {
            return payAmount;
        }

        public void setPayAmount(String payAmount)
        {
            this.payAmount = payAmount;
        }

        public String getPayBeforeTime()
        {
            return payBeforeTime;
        }

        public void setPayBeforeTime(String payBeforeTime)
        {
            this.payBeforeTime = payBeforeTime;
        }

        public String getPayCancelTime()
        {
            return payCancelTime;
        }

        public void setPayCancelTime(String payCancelTime)
        {
            this.payCancelTime = payCancelTime;
        }

        public int getPayType()
        {
            return payType;
        }

        public void setPayType(int payType)
        {
            this.payType = payType;
        }

        public int getNeedPay()
        {
            return needPay;
        }

        public void setNeedPay(int needPay)
        {
            this.needPay = needPay;
        }
    }

    /**
     * Plain bean of an int action with a display name, color and url; none of Order's fields is of
     * this type.
     */
    public static class OrderHold implements InnModel
    {
        private int action;
        private String name;
        private String color;
        private String url;

        public OrderHold()
        {
            Class<Hack> c = Hack.class;
        }

        public int getAction()
        {
            return action;
        }

        public void setAction(int action)
        {
            this.action = action;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getColor()
        {
            return color;
        }

        public void setColor(String color)
        {
            this.color = color;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public String getHotelName()
    {
        return hotelName;
    }

    public void setHotelName(String hotelName)
    {
        this.hotelName = hotelName;
    }

    public String getHid()
    {
        return hid;
    }

    public void setHid(String hid)
    {
        this.hid = hid;
    }

    public String getRealCheckName()
    {
        return realCheckName;
    }

    public void setRealCheckName(String realCheckName)
    {
        this.realCheckName = realCheckName;
    }

    public String getRealCheckPhone()
    {
        return realCheckPhone;
    }

    public void setRealCheckPhone(String realCheckPhone)
    {
        this.realCheckPhone = realCheckPhone;
    }

    public String getRoomType()
    {
        return roomType;
    }

    public void setRoomType(String roomType)
    {
        this.roomType = roomType;
    }

    public String getRoomTypeName()
    {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName)
    {
        this.roomTypeName = roomTypeName;
    }

    public String getPayment()
    {
        return payment;
    }

    public void setPayment(String payment)
    {
        this.payment = payment;
    }

    public String getGuestName()
    {
        return guestName;
    }

    public void setGuestName(String guestName)
    {
        this.guestName = guestName;
    }

    public String getGuestPhone()
    {
        return guestPhone;
    }

    public void setGuestPhone(String guestPhone)
    {
        this.guestPhone = guestPhone;
    }

    public String getCheckIn()
    {
        return checkIn;
    }

    public void setCheckIn(String checkIn)
    {
        this.checkIn = checkIn;
    }

    public String getCheckOut()
    {
        return checkOut;
    }

    public void setCheckOut(String checkOut)
    {
        this.checkOut = checkOut;
    }

    public int getPerson()
    {
        return person;
    }

    public void setPerson(int person)
    {
        this.person = person;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getStatusDesc()
    {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc)
    {
        this.statusDesc = statusDesc;
    }

    public String getHotelBrand()
    {
        return hotelBrand;
    }

    public void setHotelBrand(String hotelBrand)
    {
        this.hotelBrand = hotelBrand;
    }

    public double getLnt()
    {
        return lnt;
    }

    public void setLnt(double lnt)
    {
        this.lnt = lnt;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public String getHotelAddress()
    {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress)
    {
        this.hotelAddress = hotelAddress;
    }

    public String getHotelTel()
    {
        return hotelTel;
    }

    public void setHotelTel(String hotelTel)
    {
        this.hotelTel = hotelTel;
    }

    /**
     * Declared after the methods that use them, which Java allows; these are separate from
     * guestName and guestPhone, and fromJson leaves both null.
     */
    private String realCheckPhone;
    private String realCheckName;

    public String getTel400()
    {
        return tel400;
    }

    public void setTel400(String tel400)
    {
        this.tel400 = tel400;
    }

    public String getUserRank()
    {
        return userRank;
    }

    public void setUserRank(String userRank)
    {
        this.userRank = userRank;
    }

    public int getRoomNum()
    {
        return roomNum;
    }

    /**
     * Stores the value as given; no check against roomMaxNum or for zero or negative counts is
     * made here.
     */
    public void setRoomNum(int roomNum)
    {
        this.roomNum = roomNum;
    }

    public int getCoupon()
    {
        return coupon;
    }

    public void setCoupon(int coupon)
    {
        this.coupon = coupon;
    }

    /**
     * Holds OrderFormItem.OrderFormItemGroup elements, while weborderForms holds plain
     * OrderFormItem elements; fromJson fills neither list.
     */
    public ArrayList<OrderFormItem.OrderFormItemGroup> getOrderFormItemGroups()
    {
        return orderFormItemGroups;
    }

    public void setOrderFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups)
    {
        this.orderFormItemGroups = orderFormItemGroups;
    }

    public String getTips()
    {
        return tips;
    }

    public void setTips(String tips)
    {
        this.tips = tips;
    }

    public String getTotalPrice()
    {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice)
    {
        this.totalPrice = totalPrice;
    }

    public String getChannelDesc()
    {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc)
    {
        this.channelDesc = channelDesc;
    }

    public int getIfCustomer()
    {
        return ifCustomer;
    }

    public void setIfCustomer(int ifCustomer)
    {
        this.ifCustomer = ifCustomer;
    }

    public int getBookingType()
    {
        return bookingType;
    }

    public void setBookingType(int bookingType)
    {
        this.bookingType = bookingType;
    }

    /**
     * Defaults to 3 and fromJson never changes it; nothing in this class checks roomNum against
     * it.
     */
    public int getRoomMaxNum()
    {
        return roomMaxNum;
    }

    public void setRoomMaxNum(int roomMaxNum)
    {
        this.roomMaxNum = roomMaxNum;
    }

    /**
     * Not filled by fromJson, so it stays null until setCouponEngine is called.
     */
    public Coupon getCouponEngine()
    {
        return couponEngine;
    }

    public void setCouponEngine(Coupon couponEngine)
    {
        this.couponEngine = couponEngine;
    }

    /**
     * Builds an order from a fastjson object, or returns null for a null argument. String fields
     * read with getString become null when their key is absent, and int fields read with
     * getIntValue become 0. Exceptions from the lnt and lat parsing or from canDel leave the
     * method, while those inside the try block are swallowed.
     */
    public static Order fromJson(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            Order order = new Order();
            // The response key innerId becomes orderId, while the key orderId is stored separately
            // as outOid inside the try block below; roomTypeDesc likewise becomes roomTypeName.
            order.setOrderId(jsonObject.getString("innerId"));
            order.setHid(jsonObject.getString("hid"));
            order.setHotelName(jsonObject.getString("hotelName"));
            order.setRoomType(jsonObject.getString("roomType"));
            order.setRoomTypeName(jsonObject.getString("roomTypeDesc"));
            order.setCheckIn(jsonObject.getString("checkIn"));
            order.setCheckOut(jsonObject.getString("checkOut"));
            order.setTotalPrice(jsonObject.getString("totalPrice"));
            order.setPayMode(jsonObject.getString("payMode"));
            order.setCheckInDesc(jsonObject.getString("checkInDesc"));
            order.setCheckOutDesc(jsonObject.getString("checkOutDesc"));
            // lnt and lat arrive as strings and go through Double.parseDouble outside any try, so
            // a missing or non-numeric value throws and no order is returned; a value of "31.2"
            // becomes 31.2.
            order.setLnt(Double.parseDouble(jsonObject.getString("lnt")));
            order.setLat(Double.parseDouble(jsonObject.getString("lat")));
            // Reads here stop at the first exception, which is swallowed: if status holds text
            // that getIntValue cannot convert, outOid is already set but status stays 0 and
            // roomNum keeps its default of 1. An absent key does not throw here, since getIntValue
            // returns 0 for it.
            try
            {
                order.setOutOid(jsonObject.getString("orderId"));
                order.setStatus(jsonObject.getIntValue("status"));
                order.setRoomNum(jsonObject.getIntValue("roomNum"));
            }
            catch (Exception e)
            {

            }
            // Replaces the empty-string default of refundForbidden, with null when the key is
            // absent.
            order.setRefundForbidden(jsonObject.getString("refundForbidden"));
            order.setStatusDesc(jsonObject.getString("statusDesc"));
            order.setCreateTime(jsonObject.getString("createTime"));
            // Read outside the try block, so a value getIntValue cannot convert makes fromJson
            // throw; an absent key gives 0.
            order.setCanDel(jsonObject.getIntValue("canDel"));
            order.setDelDesc(jsonObject.getString("delDesc"));
            return order;
        }
        return null;

    }

    /**
     * Returns the superclass clone cast to Order; any exception it throws, such as
     * CloneNotSupportedException, is caught and null is returned, so callers must check for null.
     */
    @Override
    public Order clone()
    {
        try
        {
            Order order = (Order)super.clone();

            return order;
        }
        catch (Exception e)
        {

        }
        return null;
    }


    /**
     * Returned and stored by reference, like the other list fields.
     */
    public ArrayList<OrderFormItem> getWeborderForms()
    {
        return weborderForms;
    }

    public void setWeborderForms(ArrayList<OrderFormItem> weborderForms)
    {
        this.weborderForms = weborderForms;
    }
}
