/*
 * Gets the device's current position once and submits it as a form field. The constructor shows a
 * placeholder text and calls location, which starts a LocationHelper. Its callback detaches and
 * releases the helper, then fills time, coordinates and address and updates both labels, or shows
 * a failure text. getCommitData packages the stored values and needs setData to have been called
 * first.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.DateUtil;
import com.talderia.tw.utils.LocationHelper;

public class LocationView extends RelativeLayout implements IformItem {
	private TextView tvAddress;
	private TextView tvTime;
	
	/**
	 * These stay 0 or null until a location arrives, and after a failed attempt.
	 */
	private long time;
	private double longitude;
	private double latitude;
	private String address;
	
	private TaskField fieldInfo;
	
	public LocationView(Context context) {
		this(context, null);
	}

	public LocationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.view_location_layout, this);
		
		tvAddress = (TextView)findViewById(R.id.address);
		tvAddress.setText(R.string.tip_in_location);
		tvTime = (TextView)findViewById(R.id.time);

		location(context);
	}

	public void location(Context context) {
		LocationHelper loc = new LocationHelper(context);
		loc.setListener(new LocationHelper.LocationCallback() {
			@Override
			public void onLocation(AMapLocation location,LocationHelper caller) {
				// Detaching and releasing the helper on the first callback makes it a one-shot
				// request.
				caller.setListener(null);
				caller.uninit();
				if(location == null) {
					tvAddress.setText(R.string.tip_location_fail);
				}else {
					time = location.getTime();
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					address = location.getAddress();
					tvAddress.setText(address);
					// The fix time in epoch milliseconds is shown as month-day hour:minute.
					tvTime.setText(DateUtil.getDateByMillis(time, "MM-dd HH:mm"));
				}
			}
		});
		// Started only after the listener is set, so the first result has somewhere to go.
		loc.init();
	}
	
	@Override
	public void setData(TaskField data) {
		fieldInfo = data;
	}
	
	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData data = new CommitFieldData();
		data.type = fieldInfo.getType();
		data.coid = fieldInfo.getCoid();
		data.latitude = latitude;
		data.longitude = longitude;
		data.addr = address;
		// Before a fix, after a failure, or when the address is empty, the item reports type -1.
		if(TextUtils.isEmpty(data.addr)) {
			data.type = -1;
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void postData() {
		
	}

	/* (non-Javadoc)
	 * @see com.talderia.tw.twinterface.IformItem#onSuccess(java.lang.String, int)
	 */
	@Override
	public void onSuccess(String data, int flag) {
		
	}
}
