/*
 * Decodes a push reply with org.json into a holder plus one MSGModel per message.
 * createModelHolder reads the required stat and msg, then each object in the optional pays array,
 * copying t, v and payload when present. It returns null on empty input or any JSONException, so a
 * null result means no usable reply. Both classes override toString for logging.
 */
package com.selvavik.hotel.push;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSGModel implements InnModel {
    /**
     * Starts at -1 so an entry without a "t" key stays distinguishable from t = 0.
     */
    private int t = -1;
    private String v;
    private String payload;

    public MSGModel() {
        Class<Hack> c = Hack.class;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return Util.linkString(",t:", getT(), ",v:", getV(), ",payload:", getPayload());
    }

    /**
     * 将接受的消息作为列表数据来保存
     */
    public static class MSGHolderModel implements InnModel {
        /**
         * Held as a short: createModelHolder narrows the int, so 70000 would be stored as 4464.
         */
        private short stat;
        private String msg;
        /**
         * Package-private, unlike the other fields; null until pays is parsed.
         */
        ArrayList<MSGModel> msgModels;

        public MSGHolderModel() {
            Class<Hack> c = Hack.class;
        }

        public short getStat() {
            return stat;
        }

        public void setStat(short stat) {
            this.stat = stat;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ArrayList<MSGModel> getMsgModels() {
            return msgModels;
        }

        public void setMsgModels(ArrayList<MSGModel> msgModels) {
            this.msgModels = msgModels;
        }

        /**
         * 由json转为数据模型
         * 
         * @param jsonStr
         *            json字符串
         * @return
         */
        public static MSGHolderModel createModelHolder(String jsonStr) {
            // Null or empty input skips parsing and falls through to return null.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    MSGHolderModel model = new MSGHolderModel();
                    JSONObject msgJson = new JSONObject(jsonStr);
                    // getInt and getString throw JSONException when stat or msg is missing, which
                    // leads to the null return, so both keys are required.
                    int stat = msgJson.getInt("stat");
                    String msg = msgJson.getString("msg");
                    model.setStat((short) stat);
                    model.setMsg(msg);
                    // pays is optional; without it the holder is returned with msgModels left
                    // null.
                    if (msgJson.has("pays")) {
                        JSONArray msgArray = msgJson.getJSONArray("pays");
                        if (msgArray != null) {
                            int size = msgArray.length();
                            ArrayList<MSGModel> msglist = new ArrayList<MSGModel>(2);
                            for (int i = 0; i < size; i++) {
                                JSONObject smsg = (JSONObject) msgArray.get(i);
                                MSGModel mm = new MSGModel();
                                // Each key is optional; missing ones leave payload and v null and
                                // t at -1.
                                if (smsg.has("payload")) {
                                    mm.setPayload(smsg.getString("payload"));
                                }
                                if (smsg.has("t")) {
                                    mm.setT(smsg.getInt("t"));
                                }
                                if (smsg.has("v")) {
                                    mm.setV(smsg.getString("v"));
                                }
                                msglist.add(mm);
                            }
                            model.setMsgModels(msglist);
                            return model;
                        }
                    }
                    return model;
                } catch (JSONException e) {

                }
            }
            // Reached for empty input and for any JSONException thrown above.
            return null;

        }

        @Override
        public String toString() {
            // Messages are numbered from 0, giving "0:...,1:...,"; a null or empty list adds an
            // empty segment.
            ArrayList<MSGModel> list = getMsgModels();
            StringBuilder sb = new StringBuilder();
            if (list != null && list.size() > 0) {
                int i = 0;
                for (MSGModel model : list) {
                    sb.append(i++).append(":").append(model.toString()).append(",");
                }
            }
            return Util.linkString("stat:", getStat(), ",msg:", getMsg(), ",", sb.toString());
        }
    }
}
