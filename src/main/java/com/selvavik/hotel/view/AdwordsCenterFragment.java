/*
 * Shows a two-level location picker whose data arrives through a static Handler that stores the ad
 * result, click position, search option and location posted by the host. onCreateView builds the
 * view from that stored result, so the message must be handled before the view is created. The
 * first list shows one row per result, and picking a row loads that result's string items into the
 * second list; rows that carry their own location become a single tappable item instead. Every
 * pick parses coordinates into an InnLocation, sets it as the activity result, sends click
 * feedback, records it in the search history, then either opens the hotel search or finishes the
 * activity.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.AdwordsBean.ADResult;
import com.selvavik.hotel.model.AdwordsBean.ADResult.Results;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;

import java.util.HashMap;
import java.util.List;

public class AdwordsCenterFragment extends InnFragment implements OnItemClickListener {

	ListViewAdapter listViewAdapter;
	
	/**
	 * Cleared after the first getView of the first-level list, so the second list is filled from
	 * row 0 only once per fragment instance.
	 */
	private boolean first=true;
	static AdwordsBean.ADResult adResult;
	static int clickPosition = 0;
	/**
	 * Runs on the looper of the thread that first loads this class and writes static fields shared
	 * by every instance; a missing bundle key leaves that field null.
	 */
	public static Handler adHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adResult = (AdwordsBean.ADResult) msg.obj;
			clickPosition = msg.arg1;
			Bundle data = msg.getData();
			searchOption = (SearchOption) data.getSerializable("searchOption");
			inLocation = (InnLocation) data.getSerializable("innLocation");
		}
	};
	ListView sub_main_listview,sub_info_listview;
	Sub_main_BaseAdapter sub_main_baseAdapter;
	Sub_info_BaseAdapter sub_info_baseAdapter;
	
	String cityName;
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so picks use the last saved city, falling back to a fixed
		// default when none is saved.
		cityName = getActivity().getSharedPreferences("lastCity", Context.MODE_PRIVATE).getString("lastCity", "武汉");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		listViewAdapter = new ListViewAdapter(getActivity());
		// Uses the static adResult, so the view shows whatever result the handler stored last.
		return initCenter(adResult);
	}
	private View initCenter(ADResult adResult) {
		View subView =  LayoutInflater.from(getActivity()).inflate(R.layout.ad_expand_view, null);
		sub_main_listview = (ListView) subView.findViewById(R.id.sub_main);
		sub_info_listview = (ListView) subView.findViewById(R.id.sub_info);
		
		// Missing or empty data hides both lists and shows the no-data text, and no row click
		// listener is installed.
		if(adResult==null||adResult.results.size()<1){
			sub_main_listview.setVisibility(View.GONE);
			sub_info_listview.setVisibility(View.GONE);
			subView.findViewById(R.id.nodata_tv).setVisibility(View.VISIBLE);
		}else{
			// Assigned before setAdapter because the adapter's getView reads this field to fill
			// the second list on its first draw.
			sub_main_baseAdapter = new Sub_main_BaseAdapter(adResult);
			sub_main_listview.setAdapter(sub_main_baseAdapter);
			initSub_main_listViewClick(sub_main_listview);
		}
		return subView;
	}
	
	
	private void initSub_main_listViewClick(ListView sub_main_listview) {
		sub_main_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// The selection is stored before notifyDataSetChanged so the redraw highlights
				// this row and rebinds the second list's click listener to it.
				sub_main_baseAdapter.setSecletPosition(i);
				List<String> sub_info_items = (List<String>) sub_main_baseAdapter.getItem(i);
				sub_info_baseAdapter = new Sub_info_BaseAdapter(sub_info_items);
				sub_info_listview.setAdapter(sub_info_baseAdapter);
				sub_main_baseAdapter.notifyDataSetChanged();
			}


		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		// The location holds "lat,lng"; for example "30.5,114.3" gives latitude 30.5 and longitude
		// 114.3, and a value without a comma makes split[1] throw.
		ADResult.Results results = (Results) this.listViewAdapter.getItem(position);
		String location = results.location;
		String[] split = location.split(",");

		InnLocation innLocat = new InnLocation();
		
		innLocat.setLatitude(Double.parseDouble(split[0]));
		innLocat.setLongitude(Double.parseDouble(split[1]));
		innLocat.setCity(cityName);
		innLocat.setAddress(results.name);
		
		intent.putExtra("inLocation",innLocat);
		// The result is set before launching or finishing so the caller receives the picked
		// location either way.
		getActivity().setResult(getActivity().RESULT_OK,intent);
		//发送反馈数据
		upLoadFeedback(new AdwordsFeedBack(), innLocat, results.name,location,position);
		
		//插入历史搜索数据
		insertHistoryCity(results.name, innLocat);
		
		// innLocat is never null here, so only searchOption decides between opening the hotel
		// search and finishing.
		if(searchOption!=null&&innLocat!=null){
			HotelSearchActivity.launch(getActivity(), searchOption, innLocat);
			
		}else{
			finishAcitvity(getActivity());
			
		}
	}
	/**
	 * Skips addresses already stored; when three or more entries exist, deleteHistoryOldFiled runs
	 * before the insert.
	 */
	private void insertHistoryCity(String address,InnLocation innLocat) {
		boolean isExist = AdwordsDBUtils.filedIsExist(InnmallApp.getInstance(), address);
		if(!isExist){
			List<InnLocation> listAddress = AdwordsDBUtils.getListAddress(InnmallApp.getInstance());
			if(listAddress.size()<3){
				AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocat);
			}else{
				AdwordsDBUtils.deleteHistoryOldFiled(InnmallApp.getInstance());
				AdwordsDBUtils.insertHistoryAdwords(InnmallApp.getInstance(), innLocat);
			}
		}
	}
	private class ListViewAdapter extends BaseAdapter {

		Context context;
		
		private TextView titlename;
		private LinearLayout ad_tag_ll;
		private TextView ad_tag1;
		private TextView ad_tag2;
		private TextView ad_tag3;
		
		public ListViewAdapter(Context context){
			this.context=context;
		}
		
		@Override
		public int getCount() {
			// Reads the static adResult, so the count follows the latest result posted to the
			// handler.
			return adResult.results.size();
		}

		@Override
		public Object getItem(int position) {
			return adResult.results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adwords_center_item, null);
			titlename = (TextView) convertView.findViewById(R.id.titlename);
			titlename.setText(adResult.results.get(position).name);
			return convertView;
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	public AdwordsCenterFragment getInstance() {
		// Looks the fragment up by tag in the fragment manager, so it returns whichever instance
		// holds that tag, or null if none does.
		return (AdwordsCenterFragment) getFragmentManager().findFragmentByTag("AdwordsCenterFragment");
	}
	
	static SearchOption searchOption;
	InnLocation innLocation ;
	static InnLocation inLocation ;
	/**
	 * First-level adapter; each row is one result, and getView also configures the second list and
	 * its click handling.
	 */
	private class Sub_main_BaseAdapter extends BaseAdapter {

		AdwordsBean.ADResult adResult;
		public Sub_main_BaseAdapter(AdwordsBean.ADResult adResult) {
			this.adResult = adResult;
		}
		/**
		 * Starts at 0 to match the first-draw fill of the second list from row 0.
		 */
		private int selectedPosition = 0;// 选中的位置  
		public void setSecletPosition(int position){  
            selectedPosition = position;  
		} 
		@Override
		public int getCount() {
			return adResult==null ? 0:adResult.results.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the row's items list rather than the result, which the click code casts to
			// List<String>.
			return adResult==null ? null :adResult.results.get(i).items;
		}

		@Override
		public long getItemId(int i) {
			return adResult == null? 0:i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			View two_item = getActivity().getLayoutInflater().inflate(R.layout.sub_mian_items, null);
			TextView sub_main_text = (TextView) two_item.findViewById(R.id.twoitem_text);
				View no2item_ll = two_item.findViewById(R.id.no2item_item);
				TextView no2_text = (TextView) no2item_ll.findViewById(R.id.no2_text);

			// fill the second-level list from the first entry on the first draw
			if(first){
				// Goes through the fragment field, which was assigned before this adapter was
				// attached.
				List<String> sub_info_items = (List<String>) sub_main_baseAdapter.getItem(0);
				sub_info_baseAdapter = new Sub_info_BaseAdapter(sub_info_items);
				sub_info_listview.setAdapter(sub_info_baseAdapter);
				first = false;
			}
			
			// Only the selected row installs the second list's listener, so the position captured
			// below is always the selected first-level row.
			if(position==selectedPosition){
				if(adResult!=null&&TextUtils.isEmpty(adResult.results.get(position).location)){
					sub_main_text.setTextColor(getResources().getColor(R.color.white));
				}
				sub_info_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						 Intent intent=new Intent();
							
						 String str =(String) sub_info_baseAdapter.getItem(i);
							// Each item must hold one name and one coordinate pair split by a
							// single colon; for example {"Park":"30.5,114.3"} trims to
							// Park":"30.5,114.3, then splits and loses its quotes to give name
							// Park, latitude 30.5 and longitude 114.3.
							str = str.substring(2, str.length() - 2);
							String[] split = str.split(":");
							
							innLocation = new InnLocation();
				             String name =split[0].replace("\"", "");
							 String[] lanlong =split[1].replace("\"", "").split(",");
							innLocation.setAddress(name);
							innLocation.setCity(cityName);
							innLocation.setLatitude(Double.parseDouble(lanlong[0]));
							innLocation.setLongitude(Double.parseDouble(lanlong[1]));
							
							intent.putExtra("inLocation",innLocation);
							getActivity().setResult(getActivity().RESULT_OK,intent);
							//发送反馈数据
							upLoadFeedback(new AdwordsFeedBack(), innLocation, adResult.results.get(position).name,str,position);
							
							//插入历史搜索数据
							insertHistoryCity(innLocation.getAddress(), innLocation);
							
							// searchOption.loc and type 3 are set before launch so the search
							// starts from the picked place.
							if(searchOption!=null&&innLocation!=null){
								searchOption.loc = innLocation;
								innLocation.setType(3);
								HotelSearchActivity.launch(getActivity(), searchOption, innLocation);
							}else{
								finishAcitvity(getActivity());
							}
					}
				});
			}else{
				// Non-selected rows are reset so an earlier highlight does not remain on a redrawn
				// row.
				sub_main_text.setBackgroundColor(getResources().getColor(R.color.transparent));
				sub_main_text.setTextColor(getResources().getColor(R.color.normal_textcolor));
			}
			
			// an entry with its own location is shown as a single clickable item
			if(adResult!=null && !TextUtils.isEmpty(adResult.results.get(position).location)){
				// Hides the whole second list, not just this row, and restyles the first list to
				// show this row as one white, divider-free item.
				sub_info_listview.setVisibility(View.GONE);
				sub_main_text.setVisibility(View.GONE);
				no2item_ll.setVisibility(View.VISIBLE);
				no2_text.setText(adResult.results.get(position).name);
				
				sub_main_listview.setSelector(getResources().getDrawable(R.drawable.list_item_transparent_selector));
				sub_main_listview.setDivider(null);  
				sub_main_listview.setCacheColorHint(getResources().getColor(R.color.transparent));  
				sub_main_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				sub_main_listview.setBackgroundColor(Color.WHITE);
				no2item_ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent=new Intent();
							
						 String str = adResult.results.get(position).location;
						 // Drops the last two characters, splits on commas and strips quotes; for
						 // example "30.5","114.3"]} becomes "30.5","114.3", giving latitude 30.5
						 // and longitude 114.3.
						 str = str.substring(0, str.length() - 2);
						 String[] split = str.split(",");
							
						innLocation = new InnLocation();
				         String longLan =split[0].replace("\"", "");
						 String lanlong =split[1].replace("\"", "");
						innLocation.setAddress(adResult.results.get(position).name);
						innLocation.setCity(cityName);
						innLocation.setLatitude(Double.parseDouble(longLan));
						innLocation.setLongitude(Double.parseDouble(lanlong));
						
						intent.putExtra("inLocation",innLocation);
						getActivity().setResult(getActivity().RESULT_OK,intent);
						//发送反馈数据
						upLoadFeedback(new AdwordsFeedBack(), innLocation, adResult.results.get(position).name,str,position);
						
						//插入历史搜索数据
						insertHistoryCity(innLocation.getAddress(), innLocation);
						
						if(searchOption!=null&&innLocation!=null){
							searchOption.loc = innLocation;
							innLocation.setType(3);
							HotelSearchActivity.launch(getActivity(), searchOption, innLocation);
						}else{
							finishAcitvity(getActivity());
						}
					}
				});
			}else{
				// Rows without their own location show the name in the normal text view.
				sub_main_text.setText(adResult.results.get(position).name);
			}
			
			
			return two_item;
		}
		
	}

	/**
	 * Second-level adapter over the selected row's raw string items; each row shows only the name
	 * parsed from its item.
	 */
	private class Sub_info_BaseAdapter extends BaseAdapter {

		List<String> sub_info_items;
		public Sub_info_BaseAdapter(List<String> sub_info_items) {
			this.sub_info_items = sub_info_items;
		}
		
		@Override
		public int getCount() {
			return sub_info_items.size();
		}

		@Override
		public Object getItem(int i) {
			return sub_info_items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View sub_info_item = getActivity().getLayoutInflater().inflate(R.layout.sub_info_item, null);
			TextView sub_info_text = (TextView) sub_info_item.findViewById(R.id.sub_info_text);
			// Each draw parses the item again, so a malformed item fails while the list is being
			// drawn.
			sub_info_text.setText(covertInnLocation(i).getAddress());
			return sub_info_item;
		}

		private final InnLocation covertInnLocation(int i) {
			String str = sub_info_items.get(i);
			str = str.substring(2, str.length() - 2);
			String[] split = str.split(":");
			
			// Writes the fragment's shared innLocation field; the click handlers assign a fresh
			// object before using it, so this draw-time value is not what they send.
			innLocation = new InnLocation();
            String name =split[0].replace("\"", "");
			 String[] lanlong =split[1].replace("\"", "").split(",");
			innLocation.setAddress(name);
			innLocation.setLatitude(Double.parseDouble(lanlong[0]));
			innLocation.setLongitude(Double.parseDouble(lanlong[1]));
			return innLocation;
		}
		
	}
	
	/**
	 * Finishes first, then applies the exit animation to the same activity.
	 */
	private void finishAcitvity(FragmentActivity activity) {
		activity.finish();
		ActivityAnimate.finishActivity(activity);
	}


	/**
	 * Fills the feedback record from the pick and the host activity, then sends it through
	 * AdwordsFeedBackTaskImp.
	 */
	private void upLoadFeedback(AdwordsFeedBack adwordsFeedBack, InnLocation innLocation, String sitename, String location,int position) {

		//获取当前城市
		String currentcity;
		// Falls back to an empty string when the provider, its location or its city is missing.
		if(InnmallApp.getInstance().locationProvider!=null && InnmallApp.getInstance().locationProvider.getLocation()!=null && InnmallApp.getInstance().locationProvider.getLocation().getCity()!=null){
			currentcity= InnmallApp.getInstance().locationProvider.getLocation().getCity();
		}else{
			currentcity="";
		}
		adwordsFeedBack.curcity = currentcity;
		
		//根据ADcenter传递过来的城市
		adwordsFeedBack.city = innLocation.getCity();

		//从哪个搜索栏的ADcenter点进来的就传递相应的值。
		if(fragmentActionListener!=null&&fragmentActionListener instanceof AdwordsActivity){
			AdwordsActivity activity = (AdwordsActivity) fragmentActionListener;
			String scene = activity.scene;
			// A blank or unrecognised scene leaves entry unset.
			if(!TextUtils.isEmpty(scene)){
				if("official".equalsIgnoreCase(scene)){
					//商务
					adwordsFeedBack.entry = "biz";
				}else if("travel".equalsIgnoreCase(scene)){
					//旅游
					adwordsFeedBack.entry = "viewp";
				}else if("appointment".equalsIgnoreCase(scene)){
					//休闲
					adwordsFeedBack.entry = "rend";
				}else if("default".equalsIgnoreCase(scene)){
					//主页
					adwordsFeedBack.entry = "td";
				}
			}
		}
		adwordsFeedBack.source =AdwordsBean.initsearch;
		adwordsFeedBack.keyword = null;
		
		// The host must be an AdwordsActivity, otherwise this cast throws ClassCastException.
		long timeUUID = ((AdwordsActivity)getActivity()).timeUUID;
		
		adwordsFeedBack.uuid = Long.toString(timeUUID);
		
		HashMap<String, String> resultMap = new HashMap<String,String>();
		resultMap.put("sitename", sitename);
		resultMap.put("location", location);
		resultMap.put("tag", null);
	
		adwordsFeedBack.result = resultMap;
		
		// For second-level clicks this is the first-level row's position, not the tapped item's.
		adwordsFeedBack.index = Integer.toString(position);
		
		new AdwordsFeedBackTaskImp(getActivity(), adwordsFeedBack).setFeedbackData();
		
	}
}
