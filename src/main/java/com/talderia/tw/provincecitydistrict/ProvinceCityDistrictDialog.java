/*
 * Three-level area picker. The constructor parses the raw JSON into an Area tree and fills all
 * three spinners from the first branch. Choosing a province refills the cities and districts, and
 * choosing a city refills the districts. getResult joins the three current selections, so the
 * caller reads it inside the listener it gives to setOnOkListener.
 */
package com.talderia.tw.provincecitydistrict;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.talderia.tw.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 省市区三级联动选择框，数据来自 res/raw/pcd.json（省 → 市 → 区）。
 */
public class ProvinceCityDistrictDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	/** One node of the data: a province, a city or a district, with the level below in sub. */
	static class Area {
		String name;
		/**
		 * Every province and city must have at least one child, because the code reads sub[0]
		 * without checking.
		 */
		Area[] sub;

		@Override
		public String toString() {
			// ArrayAdapter displays toString, so this is the text of each spinner item, and
			// getResult joins these same names.
			return name;
		}
	}

	private Spinner spProvince, spCity, spDistrict;

	public ProvinceCityDistrictDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_pcd);
		spProvince = (Spinner) findViewById(R.id.pcd_province);
		spCity = (Spinner) findViewById(R.id.pcd_city);
		spDistrict = (Spinner) findViewById(R.id.pcd_district);

		InputStream in = context.getResources().openRawResource(R.raw.pcd);
		// The raw file is decoded as UTF-8 explicitly, so the names read the same whatever the
		// platform's default charset is.
		Area[] provinces = new Gson().fromJson(new InputStreamReader(in, Charset.forName("UTF-8")), Area[].class);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		setItems(spProvince, provinces);
		// The lower levels are filled at once, so a result is there before any selection event.
		setItems(spCity, provinces[0].sub);
		setItems(spDistrict, provinces[0].sub[0].sub);
		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
	}

	private void setItems(Spinner spinner, Area[] items) {
		ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Area area = (Area) parent.getItemAtPosition(position);
		// A province change also resets the districts to those of its first city, matching the
		// city spinner, which starts again at position 0 with its new adapter.
		if (parent == spProvince) {
			setItems(spCity, area.sub);
			setItems(spDistrict, area.sub[0].sub);
		} else if (parent == spCity) {
			// spDistrict has no listener, so a district change only alters what getResult reads.
			setItems(spDistrict, area.sub);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void setOnOkListener(View.OnClickListener listener) {
		// Only the OK button gets the listener, and the dialog stays open unless that listener
		// dismisses it.
		findViewById(R.id.pcd_ok).setOnClickListener(listener);
	}

	/**
	 * 选中的省市区，以空格分隔，如“广东省 广州市 天河区”。
	 */
	public String getResult() {
		return spProvince.getSelectedItem() + " " + spCity.getSelectedItem() + " " + spDistrict.getSelectedItem();
	}
}
