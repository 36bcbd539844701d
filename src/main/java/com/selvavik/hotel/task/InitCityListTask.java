/*
 * Downloads the city list string for a time tag through InmallProtocol.getCityStr, parses it as a
 * JSON object with CityPaser, and returns the List of City as the task result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.City;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.parser.CityPaser;

import java.util.List;

import org.json.JSONObject;

/**
 * The raw base type leaves callers to cast the result to List of City.
 */
public class InitCityListTask extends InnmallTask {
    String timeTag;

    public InitCityListTask(Context context, String timeTag) {
        super(context);
        this.timeTag = timeTag;
    }

    @Override
    protected Object onTaskLoading() throws Exception {
        String citiesStr = InmallProtocol.getCityStr(timeTag);
        // A response that is not a JSON object makes the JSONObject constructor throw out of
        // onTaskLoading.
        JSONObject citiesJson = new JSONObject(citiesStr);
        CityPaser paser = new CityPaser();
        List<City> cities = paser.getModelList(citiesJson);
        return cities;
    }
}
