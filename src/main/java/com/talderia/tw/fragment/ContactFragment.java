/*
 * Shows the current team's contacts in a searchable list. Each resume resets the count title and
 * posts a contact request. onSuccess parses the reply into contactBean, binds a fresh
 * ContactAdapter to filterList and refills it through filter using the current search text. Typing
 * or the clear icon reruns filter over contactBean's full list, so filterList is always a subset
 * of the last reply. A tap opens the tapped person's profile. Requests go through the base class
 * post, and only when cfgIsNotNull passes.
 */
package com.talderia.tw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.activity.ModifyUserInfoActivity;
import com.talderia.tw.adapter.ContactAdapter;
import com.talderia.tw.bean.ContactBean;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	private EditText etSearch;
	private ImageView ivDeleteText;
	private ListView lvContactList;
	private TextView tvContactTitle;
	private LinearLayout llNoContentLogo;
	private TextView tvTitle;
	/**
	 * Rows the adapter is built on; filter clears and refills this same list instance, so a search
	 * only needs notifyDataSetChanged.
	 */
	private List<UserInfo> filterList = new ArrayList<UserInfo>();
	/**
	 * Last parsed reply; its contact list is the full set that filter searches.
	 */
	private ContactBean contactBean;
	private ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(R.layout.fgt_contact, null);
		initView(convertView);
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so the contacts are fetched again each time, not
		// only on first display.
		tvTitle.setText(getBaseApplication().getTeam().getTeam_name());
		tvContactTitle.setText(getString(R.string.contact_title_text, "0"));
		getContacts();
	}

	private void initView(View convertView) {
		convertView.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
		tvTitle = (TextView) convertView.findViewById(R.id.title_center_tv);
		etSearch = (EditText) convertView.findViewById(R.id.et_search);
		ivDeleteText = (ImageView) convertView.findViewById(R.id.delete_text);
		tvContactTitle = (TextView) convertView
				.findViewById(R.id.contact_title);
		llNoContentLogo = (LinearLayout) convertView
				.findViewById(R.id.no_content_layout);
		lvContactList = (ListView) convertView
				.findViewById(R.id.contact_list);
		lvContactList.setOnItemClickListener(this);
		ivDeleteText.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
	}

	private void getContacts() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("team_id", getBaseApplication().getTeam().getTeam_id());
		dataMap.put("version", 0);
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_GET_CONTACT, getBaseApplication().getLoginUser().getCfg()
					.getBusiness_getcontact(), dataMap);
		}
	}

	@Override
	public void onSuccess(String data, int flag) {
		super.onSuccess(data, flag);
		// A reply that comes after the fragment left its activity (a turned screen) is dropped.
		if (flag == ServerHelper.FLAG_GET_CONTACT && isAdded()) {
			contactBean = GsonUtil.Json2Obj(data, ContactBean.class);
			if (contactBean != null && contactBean.getContact_list() != null) {
				adapter = new ContactAdapter(context, filterList);
				lvContactList.setAdapter(adapter);
				// Fills filterList by what the search box holds, so a filter is kept on return.
				filter(etSearch.getText().toString());
				// The count is the full list size, not the filtered one: 40 contacts with 3
				// matching the search still shows 40.
				tvContactTitle.setText(getString(R.string.contact_title_text,
						String.valueOf(contactBean.getContact_list().size())));
			}
			// The empty-state logo is hidden when any contact arrives.
			if (contactBean != null && contactBean.getContact_list() != null
					&& contactBean.getContact_list().size() > 0) {
				llNoContentLogo.setVisibility(View.GONE);
			} else {
				llNoContentLogo.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void refresh(String... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_text:
			// Setting the text fires afterTextChanged, which hides the clear icon and also filters
			// with the empty text.
			etSearch.setText("");
			filter("");
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is visible only while the box holds text.
		if (s.length() == 0) {
			ivDeleteText.setVisibility(View.GONE);
		} else {
			ivDeleteText.setVisibility(View.VISIBLE);
		}
		filter(s.toString());
	}

	/**
	 * Keeps contacts whose name or cell phone contains value as a case-sensitive substring, e.g.
	 * "138" matches phone "13812345678". A null field is skipped, and an empty or null value keeps
	 * everyone. Does nothing before a response with a contact list is parsed.
	 */
	private void filter(String value) {
		filterList.clear();
		if (contactBean != null && contactBean.getContact_list() != null) {
			for (UserInfo userInfo : contactBean.getContact_list()) {
				if (TextUtils.isEmpty(value)
						|| ((userInfo.getName() != null && userInfo.getName()
								.indexOf(value) != -1) || (userInfo
								.getCell_phone() != null && userInfo
								.getCell_phone().indexOf(value) != -1))) {
					filterList.add(userInfo);
				}
			}
			// Reached only after onSuccess, which creates adapter whenever it stores a bean with a
			// non-null list, so adapter is set here.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, ModifyUserInfoActivity.class);
		intent.putExtra("canModify", false);
		// The tapped row's user goes out as an extra with canModify false, while the settings
		// screen opens the same activity with true.
		intent.putExtra("userInfo", (UserInfo) adapter.getItem(position));
		startActivity(intent);
	}
}
