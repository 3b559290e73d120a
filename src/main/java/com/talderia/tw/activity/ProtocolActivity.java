/*
 * A static screen that shows the atv_protocol layout titled with protocol_text; its title back
 * button simply finishes the activity.
 */
package com.talderia.tw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talderia.tw.R;

public class ProtocolActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_protocol);
		((TextView) findViewById(R.id.title_center_tv)).setText(R.string.protocol_text);
		findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
}
