/*
 * Provides a multi-line text field for a form whose hint shows the field title above its
 * description. setData builds that hint with styled spans; a required field gets a separately
 * styled asterisk. getCommitData sends the typed text as data_s and type -1 when the text is
 * empty. setData must be called before getCommitData.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talderia.tw.R;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;

public class LongTextView extends RelativeLayout implements IformItem {
	/**
	 * Kept for building the TextAppearanceSpans in setData.
	 */
	private Context context;
	
	private TaskField fieldInfo;
	
	private EditText editText;
	
	public LongTextView(Context context) {
		this(context, null);
	}

	public LongTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LongTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.view_long_text, this);
		
		editText = (EditText)findViewById(R.id.edit_text);
	}

	@Override
	public void setData(TaskField data) {
		fieldInfo = data;
		if (fieldInfo != null) {
			if (fieldInfo.isRequired()) {
				// Title "Note" gives "Note*\n\ndesc": title style over [0,4), required style on
				// the asterisk at [4,5), and the description style from 6, which covers the second
				// newline and the description.
				String texttitle = data.getTitle() + "*";
				String texthint = texttitle + "\n\n" + data.getDesc();
				SpannableStringBuilder spannable = new SpannableStringBuilder(texthint);
				spannable.setSpan(new TextAppearanceSpan(context, R.style.long_text_hint_title), 0, texttitle.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new TextAppearanceSpan(context, R.style.long_text_hint_title_require), texttitle.length() - 1, texttitle.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new TextAppearanceSpan(context, R.style.long_text_hint_desc), texttitle.length() + 1, texthint.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.setHint(spannable);
			} else {
				String texttitle = data.getTitle();
				String texthint = texttitle + "\n\n" + data.getDesc();
				SpannableStringBuilder spannable = new SpannableStringBuilder(texthint);
				// Title "Note" gives "Note\n\ndesc": title style over [0,4) and the description
				// style from 5, covering the second newline and the description.
				spannable.setSpan(new TextAppearanceSpan(context, R.style.long_text_hint_title), 0, texttitle.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new TextAppearanceSpan(context, R.style.long_text_hint_desc), texttitle.length() + 1, texthint.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.setHint(spannable);
			}
		}
	}

	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData data = new CommitFieldData();
		data.type = fieldInfo.getType();
		data.coid = fieldInfo.getCoid();
		data.data_s = editText.getText().toString();
		// Text is still sent in data_s, but empty text is marked with type -1.
		if(TextUtils.isEmpty(editText.getText().toString())) {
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
