/*
 * Pager tab fragment that holds no state and builds a new, empty TextView each time onCreateView
 * runs.
 */
package com.talderia.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One tab of the task property pager; it shows nothing yet.
 */
public class TaskPropertyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity is not null here, because onCreateView runs while the fragment is attached.
		return new TextView(getActivity());
	}
}
