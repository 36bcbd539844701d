/*
 * Background task that fetches theme data for one hotel type through InmallProtocol;
 * ThemeHelper.checkThemeUpdate runs it and handles the ThemeResult in its finish listener.
 */
package com.selvavik.hotel.theme;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetThemeTask extends InnmallTask<ThemeResult> {


    String hotelType;

    public GetThemeTask(Context context, String hotelType) {
        super(context);
        this.hotelType = hotelType;
    }

    @Override
    protected ThemeResult onTaskLoading() throws Exception {

        ThemeResult themeResult = InmallProtocol.getThemes(hotelType);

        return themeResult;
    }

}
