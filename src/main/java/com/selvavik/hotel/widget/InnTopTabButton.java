/*
 * A two-tab switcher built from a RadioGroup that holds a list tab and a map tab. Each tab's
 * background and text colour are styled through ThemeUtility using a theme key and a bundled
 * resource id. When a tab becomes checked, the listener casts the stored context to
 * HotelSearchActivity and passes it the matching list or map show mode. setSelectedButton lets
 * callers check or uncheck either tab from code.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.R;

public class InnTopTabButton extends FrameLayout{
	/**
	 * Kept so that the checked-change listener can cast it to HotelSearchActivity.
	 */
	private Context context = null;
    private RadioGroup footerRadiogroup = null;
    private RadioButton tabListBtn = null;
    private RadioButton tabMapBtn = null;
    
    public InnTopTabButton(Context cxt) {
		super(cxt);
		context = cxt;
		initView();
	}
    
    public InnTopTabButton(Context cxt, AttributeSet attr) {
		super(cxt, attr);
		context = cxt;
		initView();
	}
    
    public InnTopTabButton(Context cxt, AttributeSet attr, int defStyle) {
		super(cxt, attr, defStyle);
		context = cxt;
		initView();
	}
    
    /**
     * Returns the map tab's button.
     */
    public Button getTabDepartmentBtn(){
        return tabMapBtn;
    }

    /**
     * Inflating with this frame as parent attaches the layout, so findViewById on this view can
     * find the group and both tabs. The lookups must therefore come after inflation.
     */
    private void initView(){
        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inn_top_tab_button, this);

        footerRadiogroup = (RadioGroup) findViewById(R.id.footer_radiogroup);

        tabListBtn = (RadioButton) findViewById(R.id.list_btn);

        tabMapBtn = (RadioButton) findViewById(R.id.map_btn);

        // Each tab's drawable and colour are resolved by theme key together with a packaged
        // resource id. Both tabs share the same text colour state list.
        tabListBtn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_contact_top_left_sel_bg", R.drawable.inn_union_contact_top_left_sel_bg));
        tabListBtn.setTextColor(ThemeUtility.getColorStateList(getContext(), "inn_union_light_search_tab_textcolor", R.color.inn_union_light_search_tab_textcolor));
        tabMapBtn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_contact_top_right_sel_bg",R.drawable.inn_union_contact_top_right_sel_bg));
        tabMapBtn.setTextColor(ThemeUtility.getColorStateList(getContext(), "inn_union_light_search_tab_textcolor", R.color.inn_union_light_search_tab_textcolor));

        footerRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The host context must be a HotelSearchActivity or this cast throws. With neither
                // tab checked nothing changes.
                if (tabMapBtn.isChecked()) {
                	((HotelSearchActivity)context).setFragmentIndicator(HotelSearchActivity.SHOWMODE_MAP);
                }else if(tabListBtn.isChecked()){
                	((HotelSearchActivity)context).setFragmentIndicator(HotelSearchActivity.SHOWMODE_LIST);
                }
            }});
    }

    /**
     * Index 0 targets the list tab and any other value targets the map tab. tag is unboxed, so a
     * null Boolean throws NullPointerException.
     */
    public void setSelectedButton(int i, Boolean tag){
        if (i == 0) {
        	tabListBtn.setChecked(tag);
        }else {
        	tabMapBtn.setChecked(tag);
        }
    }
}
