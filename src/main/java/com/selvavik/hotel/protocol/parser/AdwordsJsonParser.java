/*
 * Walks an advertising response whose "result" array holds objects with a "title" and a nested
 * "results" array. Each entry of "results" may carry "items", an array of objects, and "tags", an
 * array of strings. The constructor parses the JSONObject it is given directly through parseInner
 * instead of the stream-based parse, then passes the outcome to init, which returns it unchanged.
 * parseInner always returns null, so when this class is driven through the inherited parse, the
 * caller receives a bare BaseModel holding only stat and msg.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.utility.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdwordsJsonParser extends AbstractJsonParser{
    public AdwordsJsonParser(JSONObject resultJson){

        // Any exception raised while parsing is printed and swallowed, so construction itself
        // never fails.
        try {
          BaseModel resultModel = parseInner(resultJson);
            init(resultModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BaseModel init(BaseModel resultModel)  {
        return resultModel;
    }
    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {

        List<String> title=new ArrayList<String>();
        AdwordsBean adwordsBeanParent=new AdwordsBean();
        if(resultJson!=null){
            // The given object must contain a "result" array; without one, result is null and
            // result.size() throws, and the constructor's catch handles it.
            JSONArray result = resultJson.getJSONArray("result");
            for (int i = 0; i < result.size(); i++) {
                JSONObject resultOBJ = AdwordsJsonParser.getJobjInJarr(result, i);
                // Keys are visited in the object's own iteration order and matched by exact name,
                // so each branch runs at most once per object.
                Iterator Resultiter = resultOBJ.keySet().iterator();
                while (Resultiter.hasNext()){
                    String resultKey = Resultiter.next().toString();
                    // The title value is added, once for each object that has that
                    // key.
                    if(TextUtils.equals("title",resultKey )){
                        Debug.log("AdwordsParser", resultKey);
                    title.add(resultOBJ.getString(resultKey));
                    }

                    if(TextUtils.equals("results",resultKey )){
                        // Each entry of "results" is expected to be a JSON object whose keys are
                        // checked one by one.
                        JSONArray  resultsArray = AdwordsJsonParser.getJarrInJobj(resultOBJ, resultKey);
                        for (int j = 0; j < resultsArray.size(); j++) {
                            JSONObject resultsOBJ = AdwordsJsonParser.getJobjInJarr(resultsArray, j);
                            Iterator resultsIter = resultsOBJ.keySet().iterator();
                            while (resultsIter.hasNext()) {
                               String items_Key= resultsIter.next().toString();
                                if ("name".equals(items_Key)){
                                }
                                if ("location".equals(items_Key)){

                                }
                                if ("desp".equals(items_Key)){
                                }

                                if ("items".equals(items_Key)){

                                    // items is read as an array of objects; each object's keys are
                                    // iterated, and every value is fetched as a string.
                                    JSONArray  name_sonArry = resultsOBJ.getJSONArray("items");
                                    for (int k = 0; k < name_sonArry.size(); k++) {
                                        JSONObject name_sonJSONObject = name_sonArry.getJSONObject(k);
                                        Iterator   name_sonKey=name_sonJSONObject.keySet().iterator();
                                        while (name_sonKey.hasNext()){
                                            String showName=name_sonKey.next().toString();
                                            String  name_sonValue= name_sonJSONObject.getString(showName);
                                        }
                                    }
                                }
                                if ("tags".equals(items_Key)){
                                    // tags is read as an array of plain strings, by index from 0
                                    // to size - 1.
                                    JSONArray  tagsArray = resultsOBJ.getJSONArray("tags");
                                    for (int k = 0; k < tagsArray.size(); k++) {
                                        String tags=tagsArray.getString(k);

                                    }
                                }
                            }
                        }
                    }

                }
            }

        }
        // Returning null makes AbstractJsonParser.parse fall back to a new BaseModel.
        return null;
    }
}
