/*
 * Converts the "themes" array of the result object into a list of ThemeResult.AppTheme by
 * round-tripping it through its JSON text. A missing or empty array, or a null result, still
 * yields an empty ThemeResult instead of null, so the base parser never substitutes a plain
 * BaseModel.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.theme.ThemeResult;

public class AppThemeParser extends AbstractJsonParser {

    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        ThemeResult themeResult = new ThemeResult();
        if (resultJson != null) {
            JSONArray jarryThemes = getJarrInJobj(resultJson, "themes");
            if(jarryThemes != null && jarryThemes.size() > 0){
                themeResult.setResult(JSON.parseArray(jarryThemes.toString(), ThemeResult.AppTheme.class));
            }
        }
        return themeResult;
    }

}
