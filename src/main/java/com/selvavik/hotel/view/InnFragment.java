/*
 * Base fragment whose view is built in setContentView, not in onCreateView. setContentView
 * inflates into rootView and optionally injects, and onCreateView logs the screen show and returns
 * that stored view, so subclasses must call setContentView first or the fragment gets no view.
 * Resume, pause and hide changes feed onVisibile and onUnVisibile. An attaching activity that
 * implements FragmentActionListener becomes the listener.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.InjectHelper;

import de.greenrobot.event.EventBus;

public abstract class InnFragment extends Fragment {

	protected abstract String getPageName();

	public interface FragmentActionListener {

		public void actionLocSearchHotels(Object obj);

		public void actionLaunchFunnel();
	}

	FragmentActionListener fragmentActionListener;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.error("fragment", "onResume");
		// A hidden fragment still resumes with its activity, so visibility is reported only when
		// it is not hidden; onHiddenChanged covers later show and hide.
		if(!isHidden()){
			onVisibile();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.error("fragment", "onPause");
		// Pause reports invisibility even when the fragment was already hidden, so onUnVisibile
		// can run twice in a row.
		onUnVisibile();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Debug.error("fragment", "onHiddenChanged:" + hidden);
		if(hidden){
			onUnVisibile();
		}else{
			onVisibile();
		}
	}
	
	protected void onVisibile(){}

	protected void onUnVisibile(){}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 
	 * @param layRes
	 *            layout res
	 */
	protected void setContentView(int layRes) {
		setContentView(layRes, true);
	}

	/**
	 * 
	 * @param layRes
	 *            layout res
	 * @param init
	 *            是否注入View与方法
	 */
	protected void setContentView(int layRes, boolean init) {
		// Inflated with no parent, so the root element's layout_ attributes from the XML are
		// dropped.
		rootView = LayoutInflater.from(getActivity()).inflate(layRes, null);
		if (init) {
			InjectHelper.inject(this, rootView, 0);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Only an activity that implements the interface is taken; otherwise the listener
			// stays as it was.
			if (activity instanceof FragmentActionListener) {
				setFragmentActionListener((FragmentActionListener) activity);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MA.logScreenShow(getActivity(), getPageName());
		return rootView;
	}

	/**
	 * Searches only rootView, so setContentView must have run first.
	 */
	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	protected void logScreenEnd() {
		MA.logScreenEnd(getPageName());
	}
	
	public void setFragmentActionListener(
			FragmentActionListener fragmentActionListener) {
		this.fragmentActionListener = fragmentActionListener;
	}
	
	protected void mFinish() {
		// Goes through InnActivity.mFinish so subclass overrides of it apply.
		if(getActivity() instanceof InnActivity){
			((InnActivity) getActivity()).mFinish();
		}else{
			getActivity().finish();
		}
	}
}
