package com.garmevex.jjzx.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.fragment.HotelSearchFragment;
import com.garmevex.jjzx.fragment.MyFragment;
import com.garmevex.jjzx.fragment.MyOrdersFragment;
import com.garmevex.jjzx.fragment.PromotionsFragment;

public class MenuManager {
	
	public JJZXApp app;

	public static enum MenuType {
		
		/**
		 * The second argument decides what happens when leaving a tab. True removes the fragment,
		 * so it is rebuilt on return. False only hides it, which here keeps just HOTEL_SEARCH
		 * alive.
		 */
		HOTEL_SEARCH("酒店", false), MY_ORDERS("我的订单", true), PROMOTIONS("活动",
				true), MY("我的", true), HOTEL_DETAIL("酒店详情",true);

		private final String title;
		
		private final boolean removed;
		
		private MenuType(String title, boolean removed) {
			this.title = title;
			this.removed = removed;
		}

		public String getTitle() {
			return title;
		}

		public boolean hasRemoved() {
			return removed;
		}
		
		
	}
	
	private MenuType curType;
	
	private FragmentManager fragmentManager;
	
	public MenuManager(FragmentManager fm) {
		fragmentManager = fm;
		// HOTEL_SEARCH counts as current from the start, so show(HOTEL_SEARCH) does nothing until
		// another type has been shown.
		curType = MenuType.HOTEL_SEARCH;
		app = JJZXApp.getInstance();
	}
	
	public MenuType getCurType() {
		return curType;
	}
	
	/**
	 * The current fragment is hidden or removed only once the target is found or created.
	 * HOTEL_DETAIL has no case in create, so it returns false and the current fragment and curType
	 * stay as they were.
	 */
	public boolean show(MenuType type) {
		if (curType == type) {
			return true;
		}
		// Fragments are tagged with their title, so titles must stay unique across types.
		Fragment fragment =  fragmentManager.findFragmentByTag(type.getTitle());
		if (fragment == null) {
			fragment = create(type);
			if (fragment == null) {
				return false;
			}
		}
		hide(curType);
		fragmentManager.beginTransaction().show(fragment).commit();
		curType = type;
		return true;
	}
	
	/**
	 * Same steps as show, but every transaction uses commitAllowingStateLoss, for calls made after
	 * the activity state is saved.
	 */
	public boolean showAllowingStateLoss(MenuType type) {
		if (curType == type) {
			return true;
		}
		Fragment fragment =  fragmentManager.findFragmentByTag(type.getTitle());
		if (fragment == null) {
			fragment = createAllowingStateLoss(type);
			if (fragment == null) {
				return false;
			}
		}
		hideAllowingStateLoss(curType);
		fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
		curType = type;
		return true;
	}
	
	private Fragment create(MenuType type) {
		Fragment fragment = null;
		switch (type) {
			case HOTEL_SEARCH:
				fragment = new HotelSearchFragment();
				break;
			case MY_ORDERS:
				fragment = new MyOrdersFragment();
				break;
			case PROMOTIONS:
				fragment = new PromotionsFragment();
				break;
			case MY:
				fragment = new MyFragment();
				break;
			default:
				break;
		}
		if (fragment == null) {
			return null;
		}
		// fragmentList gets every fragment added here. hide takes removed types out again, so
		// getFragmentSize counts only fragments still attached.
		app.fragmentList.add(fragment);
		// The add is committed in its own transaction, before the separate show transaction in the
		// caller.
		fragmentManager.beginTransaction().add(R.id.content_frame, fragment, type.getTitle()).commit();
		return fragment;
	}
	
	private Fragment createAllowingStateLoss(MenuType type) {
		Fragment fragment = null;
		switch (type) {
			case HOTEL_SEARCH:
				fragment = new HotelSearchFragment();
				break;
			case MY_ORDERS:
				fragment = new MyOrdersFragment();
				break;
			case PROMOTIONS:
				fragment = new PromotionsFragment();
				break;
			case MY:
				fragment = new MyFragment();
				break;
			default:
				break;
		}
		if (fragment == null) {
			return null;
		}
		app.fragmentList.add(fragment);
		fragmentManager.beginTransaction().add(R.id.content_frame, fragment, type.getTitle()).commitAllowingStateLoss();
		return fragment;
	}
	
	/**
	 * Does nothing when no fragment carries this type's tag.
	 */
	private void hide(MenuType type) {
		Fragment fragment = fragmentManager.findFragmentByTag(type.getTitle());
		if (fragment != null) {
			if (type.hasRemoved()) {
				app.fragmentList.remove(fragment);
				fragmentManager.beginTransaction().remove(fragment).commit();
			} else {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commit();
			}
		}
	}
	
	private void hideAllowingStateLoss(MenuType type) {
		Fragment fragment = fragmentManager.findFragmentByTag(type.getTitle());
		if (fragment != null) {
			if (type.hasRemoved()) {
				app.fragmentList.remove(fragment);
				fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			} else {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	public boolean isFragmentExist(MenuType type){
		boolean toReturn = false;
		Fragment fragment =  fragmentManager.findFragmentByTag(type.getTitle());
		if(fragment!=null){
			toReturn = true;
		}
		return toReturn;
	}
	
	public int getFragmentSize(){
		return app.fragmentList.size();
	}
	
}
