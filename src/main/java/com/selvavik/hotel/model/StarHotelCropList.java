/*
 * Tracks hotel groups split into a bound list and a bindable list, with entries matched by
 * set_name. The move methods shift a crop from one list to the other, and isBinded tests
 * membership. createBindingText builds a short summary of the bound names. createBindJarray lists
 * the bound set codes.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

/**
 * 设置了星成品牌的酒店集团集合
 */
public class StarHotelCropList extends BaseModel {

    public String brand_type;
    public String binding_max;
    public String nobind_desc;
    /**
     * 可以绑定的品牌
     */
    public ArrayList<StarHotelCrop> canbinding;
    /**
     * 绑定了的品牌
     */
    public ArrayList<StarHotelCrop> binding;

    public static class StarHotelCrop implements InnModel {
        public String set_code;
        public String set_name;
    }

    /**
     * Joins up to five bound names with spaces and appends ... directly when more exist. Example:
     * seven names A to G give "A B C D E...", exactly five give "A B C D E", and none give an
     * empty string.
     */
    public String createBindingText() {
        String text = "";
        if (Util.getListSize(binding) > 0) {
            StringBuilder sb = new StringBuilder();
            int length = 0;
            for (StarHotelCrop cp : binding) {
                if (length >= 5) {
                    sb.append("...");
                    break;
                }
                if (sb.length() > 0)
                    sb.append(" ");

                sb.append(cp.set_name);
                length++;
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Drops the first bindable entry with the same set_name, then appends crop to binding even
     * when no match was found. Calling it twice therefore adds the crop to binding twice.
     */
    public void moveUnbind2Bind(StarHotelCrop crop) {
        if (Util.getListSize(canbinding) > 0) {
            for (StarHotelCrop cp : canbinding) {
                if (TextUtils.equals(cp.set_name, crop.set_name)) {
                    // Breaking right after remove keeps the for-each loop from advancing over the
                    // changed list.
                    canbinding.remove(cp);
                    break;
                }
            }
        }
        if (binding == null)
            binding = new ArrayList<>();
        binding.add(crop);
    }

    /**
     * Mirror of moveUnbind2Bind: removes the first bound entry with the same set_name, then
     * appends crop to canbinding, creating that list if needed.
     */
    public void moveBind2Unbind(StarHotelCrop crop) {
        if (Util.getListSize(binding) > 0) {
            for (StarHotelCrop cp : binding) {
                if (TextUtils.equals(cp.set_name, crop.set_name)) {
                    binding.remove(cp);
                    break;
                }
            }
        }
        if (canbinding == null)
            canbinding = new ArrayList<>();
        canbinding.add(crop);
    }

    /**
     * False for a null crop, or when nothing is bound.
     */
    public boolean isBinded(StarHotelCrop crop) {
        boolean result = false;
        if (crop != null && Util.getListSize(binding) > 0) {
            for (StarHotelCrop cp : binding) {
                if (TextUtils.equals(cp.set_name, crop.set_name)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The copy gets its own list objects that hold the same crop instances, so moves on the copy
     * do not change this object's lists. Only brand_type is copied among the string fields.
     */
    @Override
    public StarHotelCropList clone() throws CloneNotSupportedException {
        StarHotelCropList cpl = new StarHotelCropList();
        cpl.brand_type = this.brand_type;
        cpl.binding = (ArrayList<StarHotelCrop>) binding.clone();
        cpl.canbinding = (ArrayList<StarHotelCrop>) canbinding.clone();
        return cpl;
    }

    /**
     * Returns a new array every time, empty when nothing is bound, holding each bound set_code in
     * binding order.
     */
    public JSONArray createBindJarray() {
        JSONArray jsonArray = new JSONArray();
        if (Util.getListSize(binding) > 0) {
            for (StarHotelCrop cp : binding) {
                jsonArray.add(cp.set_code);
            }
        }
        return jsonArray;
    }
}
