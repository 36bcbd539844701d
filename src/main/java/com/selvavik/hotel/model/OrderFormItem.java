/*
 * Models one row of an order form as sent by the server, plus the groups that hold rows and the
 * price breakdown a row can carry. Parsing runs top-down: parseGroupArray walks the groups array,
 * parseGroup reads each group's rows, parseItemArray turns each row into an item through
 * parseItem, and parseItem fills type-specific fields from the row's detail object according to
 * its type string. toJSON writes an item back out as type, key and value plus a nested data
 * object. PriceDetail.toString flattens its breakdown lines into one delimited string.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

/**
 * 订单的填写框信息
 */
public class OrderFormItem implements InnModel {
    /**
     * Values of the type field. parseItem has branches for basic, priceDetail, url, backCash,
     * window, tel, hold, addRoom and choice; any other type gets no detail fields.
     */
    public static final String LOCAL_TEXT = "local_text";//本地配置的填写样式
    public static final String BACKCASH = "backCash";
    public static final String ADDROOM = "addRoom";
    public static final String PRICEDETAIl = "priceDetail";
    public static final String BASIC = "basic";
    public static final String EDIT = "edit";
    public static final String HOLD = "hold";
    public static final String PAY = "pay";
    public static final String TIPS = "tips";
    public static final String ID_CONTACT = "contactphone";
    public static final String ID_GUESTNAME = "guestname";
    public static final String WINDOW = "window";
    public static final String ID_LOCAL_SELECTCOUPON = "selectCoupon";
    public static final String URL = "url";
    public static final String TEL = "tel";
    public static final String CHOICE = "choice";
    /**
     * Filled only for choice rows, from detail.tips.
     */
    private String tips;
    /**
     * Serves as both id and name: getId and setId read and write this same field, so setting one
     * replaces the other.
     */
    private String name;
    private String hint;
    /**
     * Options of a choice row, parsed from detail.choice; stays null when that key is absent.
     */
    private ArrayList<KeyValueModel> choice_data;
    /**
     * Set for both url and backCash rows from detail.url.
     */
    private String url;
    /*详细说明的标题*/
    private String window_title;
    /**
     * Body text for window rows. toJSON writes it as data.detail, while parseItem reads it from
     * detail.detail.
     */
    private String window_detail;
    private String type;
    private String key;
    private String value;
    /**
     * Right-side text and its color, taken from the row's note object for a row of any type.
     */
    private String righttext;
    private String rightcolor;
    /**
     * Set only for priceDetail rows.
     */
    private PriceDetail priceDetail;
    /**
     * Set only for tel rows, from detail.tel.
     */
    private String tel;

    /**
     * 配合ADDROOM使用
     * 最多允许加几个房间
     */
    private int roomMaxNum;

    /**
     * 配合ADDROOM使用
     */
    private int ifCustomer;


    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getId() {
        return name;
    }

    /**
     * Writes name as well, because id has no field of its own.
     */
    public void setId(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public ArrayList<KeyValueModel> getChoice_data() {
        return choice_data;
    }

    public void setChoice_data(ArrayList<KeyValueModel> choice_data) {
        this.choice_data = choice_data;
    }


    public String getWindow_title() {
        return window_title;
    }

    public void setWindow_title(String window_title) {
        this.window_title = window_title;
    }

    public String getWindow_detail() {
        return window_detail;
    }

    public void setWindow_detail(String window_detail) {
        this.window_detail = window_detail;
    }


    public int getRoomMaxNum() {
        return roomMaxNum;
    }

    public void setRoomMaxNum(int roomMaxNum) {
        this.roomMaxNum = roomMaxNum;
    }

    public int getIfCustomer() {
        return ifCustomer;
    }

    public void setIfCustomer(int ifCustomer) {
        this.ifCustomer = ifCustomer;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PriceDetail getPriceDetail() {
        return priceDetail;
    }

    public void setPriceDetail(PriceDetail priceDetail) {
        this.priceDetail = priceDetail;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRighttext() {
        return righttext;
    }

    public void setRighttext(String righttext) {
        this.righttext = righttext;
    }

    public String getRightcolor() {
        return rightcolor;
    }

    public void setRightcolor(String rightcolor) {
        this.rightcolor = rightcolor;
    }

    public OrderFormItem() {
    }



    /**
     * Leaves name, hint and every detail field null.
     */
    public OrderFormItem(String type, String key, String value) {
        super();
        this.type = type;
        this.key = key;
        this.value = value;
    }


    /**
     * Same as the three-argument form, plus display name and hint; detail fields stay null.
     */
    public OrderFormItem(String type, String key, String value, String name, String hint) {
        super();
        this.type = type;
        this.key = key;
        this.value = value;
        this.hint = hint;
        this.name = name;
    }

    /**
     * Builds an object with type, key and value at the top level, and window title, window detail
     * and url nested under data. Returns null for a null item, or when any put throws. The nested
     * keys sit under data here, whereas parseItem reads the same values from a detail object.
     */
    public static JSONObject toJSON(OrderFormItem item) {
        JSONObject json = null;
        if (item == null) {
            return null;
        }
        try {
            json = new JSONObject();
            json.put("type", item.getType());
            json.put("key", item.getKey());
            json.put("value", item.getValue());
            JSONObject data = new JSONObject();
            data.put("title", item.getWindow_title());
            data.put("detail", item.getWindow_detail());
            data.put("url", item.getUrl());
            json.put("data", data);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static OrderFormItem fromJson(JSONObject json) {
        return null;
    }


    /**
     * Expects a non-null row object; getString leaves a field null when its key is absent.
     * Example: {type:"window", detail:{title:"Notice", detail:"Text"}} gives window_title "Notice"
     * and window_detail "Text", while the same detail under type basic is ignored. A missing type
     * matches no branch, since TextUtils.equals(null, constant) is false.
     */
    public static OrderFormItem parseItem(JSONObject jsonObject) {
        OrderFormItem item = new OrderFormItem();
        //基本的去解析
        item.setType(jsonObject.getString("type"));
        item.setKey(jsonObject.getString("key"));
        item.setName(jsonObject.getString("name"));
        item.setValue(jsonObject.getString("value"));
        item.getType();
        JSONObject detail = jsonObject.getJSONObject("detail");
        // A missing detail object, or a basic row, skips all type-specific parsing.
        if (detail == null || TextUtils.equals(item.getType(), BASIC)) {
            //没有特别的信息
        } else if (TextUtils.equals(item.getType(), PRICEDETAIl)) {
            //消费详情
            item.setPriceDetail(JSON.toJavaObject(detail, PriceDetail.class));
        } else if (TextUtils.equals(item.getType(), URL)) {
            item.setUrl(detail.getString("url"));
        } else if (TextUtils.equals(item.getType(), BACKCASH)) {
            // backCash rows keep a url exactly as url rows do.
            item.setUrl(detail.getString("url"));
        } else if (TextUtils.equals(item.getType(), WINDOW)) {
            //还要额外存显示的title和content
            item.setWindow_detail(detail.getString("detail"));
            item.setWindow_title(detail.getString("title"));
        } else if (TextUtils.equals(item.getType(), TEL)) {
            item.setTel(detail.getString("tel"));
        } else if (TextUtils.equals(item.getType(), HOLD)) {
            //hold房
        } else if (TextUtils.equals(item.getType(), ADDROOM)) {
            // getIntValue yields 0 when maxNum or ifCustomer is absent.
            item.setRoomMaxNum(detail.getIntValue("maxNum"));
            item.setIfCustomer(detail.getIntValue("ifCustomer"));
        } else if (TextUtils.equals(item.getType(), CHOICE)) {
            if (detail.containsKey("choice")) {
                // Re-serializes the choice array and maps each element to KeyValueModel.
                item.setChoice_data((ArrayList<KeyValueModel>) JSON.parseArray(detail.getJSONArray("choice").toString(), KeyValueModel.class));
            }
            if (detail.containsKey("tips")) {
                item.setTips(detail.getString("tips"));
            }
        }

        // The note is read regardless of type, so even basic rows or rows without detail can carry
        // right text and color.
        JSONObject notejson = jsonObject.getJSONObject("note");
        if (notejson != null) {
            item.setRighttext(notejson.getString("value"));
            item.setRightcolor(notejson.getString("color"));
        }
        return item;
    }

    /**
     * A titled section of form rows. parseGroup fills name, color, icon and items; extraText is
     * set only through its setter.
     */
    public static class OrderFormItemGroup implements InnModel {
        private String extraText;
        private String color;
        private String icon;
        private String groupName;
        private ArrayList<OrderFormItem> items;

        public String getExtraText() {
            return extraText;
        }

        public void setExtraText(String extraText) {
            this.extraText = extraText;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public ArrayList<OrderFormItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<OrderFormItem> items) {
            this.items = items;
        }

        /**
         * Returns null, not an empty list, when the size from Util.getListSize is not positive. A
         * null entry in the array is skipped, because parseGroup returns null for it.
         */
        public static ArrayList<OrderFormItemGroup> parseGroupArray(JSONArray jArray) throws Exception {
            int size = Util.getListSize(jArray);
            ArrayList<OrderFormItemGroup> list = null;
            if (size > 0) {
                list = new ArrayList<>(size);
                JSONObject jobj;
                OrderFormItemGroup gp;
                for (int i = 0; i < size; i++) {
                    jobj = jArray.getJSONObject(i);
                    gp = parseGroup(jobj);
                    if (gp != null) {
                        list.add(gp);
                    }
                }
            }
            return list;
        }

        /**
         * items ends up null when rows is missing or empty, since parseItemArray returns null in
         * that case.
         */
        public static OrderFormItemGroup parseGroup(JSONObject jsonObject) throws Exception {
            if (jsonObject == null)
                return null;
            JSONArray jarray = jsonObject.getJSONArray("rows");
            OrderFormItemGroup mOrderFormItemGroup = new OrderFormItemGroup();
            mOrderFormItemGroup.setItems(parseItemArray(jarray));
            mOrderFormItemGroup.setColor(jsonObject.getString("color"));
            mOrderFormItemGroup.setIcon(jsonObject.getString("icon"));
            mOrderFormItemGroup.setGroupName(jsonObject.getString("name"));
            return mOrderFormItemGroup;
        }


        /**
         * Returns null for a null or empty array. Otherwise it returns a list of the same length,
         * with one parsed item per element in array order.
         */
        public static ArrayList<OrderFormItem> parseItemArray(JSONArray jarray) {
            ArrayList<OrderFormItem> list = null;
            if (jarray != null && jarray.size() > 0) {
                int size = jarray.size();
                list = new ArrayList<>(size);
                OrderFormItem item;
                JSONObject jobj;
                for (int i = 0; i < size; i++) {
                    jobj = jarray.getJSONObject(i);
                    item = parseItem(jobj);
                    list.add(item);
                }
            }
            return list;
        }


    }


    /**
     * Consumption breakdown filled by fastjson bean mapping, either from a priceDetail row's
     * detail or as a field of OrderVerifyInfo.OrderInfo.
     */
    public static class PriceDetail implements InnModel {
        private ArrayList<PriceDetailItem> text;
        private String saveMoney;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        private String title;

        public ArrayList<PriceDetailItem> getText() {
            return text;
        }

        public void setText(ArrayList<PriceDetailItem> text) {
            this.text = text;
        }

        public String getSaveMoney() {
            return saveMoney;
        }

        public void setSaveMoney(String saveMoney) {
            this.saveMoney = saveMoney;
        }

        private String tips;


        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        /**
         * Joins each line as left, backtick, middle, backtick, right, and puts ### between lines;
         * a null or empty part leaves nothing in its slot. Example: lines (Room, x2, 200) and
         * (Tax, null, 10) give "Room`x2`200###Tax``10". With no lines the result is an empty
         * string.
         */
        @Override
        public String toString() {
            if (Util.getListSize(text) > 0) {
                StringBuilder sb = new StringBuilder();
                for (PriceDetailItem pdi : text) {
                    if (sb.length() > 0) {
                        sb.append("###");
                    }
                    if (!TextUtils.isEmpty(pdi.left))
                        sb.append(pdi.left);
                    sb.append("`");
                    if (!TextUtils.isEmpty(pdi.middle))
                        sb.append(pdi.middle);
                    sb.append("`");
                    if (!TextUtils.isEmpty(pdi.right))
                        sb.append(pdi.right);
                }
                return sb.toString();
            }
            return "";
        }


    }

    /**
     * One line of a price breakdown: left, middle and right text plus a color.
     * PriceDetail.toString uses only the three texts.
     */
    public static class PriceDetailItem implements InnModel {
        private String left;
        private String middle;

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String getMiddle() {
            return middle;
        }

        public void setMiddle(String middle) {
            this.middle = middle;
        }

        public String getRight() {
            return right;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        private String right;
        private String color;
    }

}
