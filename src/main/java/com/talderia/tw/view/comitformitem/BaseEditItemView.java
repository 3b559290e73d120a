/*
 * Editable form field that starts as a tappable title row. A tap swaps in a row with the title, an
 * EditText and a delete icon, focuses the text and toggles the soft keyboard. The delete icon
 * clears the text, returns to the title row and hides the keyboard. getContent reads the EditText
 * directly, so it returns whatever the user typed.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderia.tw.R;

public class BaseEditItemView extends RelativeLayout{
	
	private RelativeLayout rlBeforInputLayout; 
	private TextView tvBeforInputTitle;
	private RelativeLayout rlAfterInputLayout;
	private TextView tvAfterInputTitle;
	private EditText etInputContent;
	private ImageView ivDelete;
	
	private String title = "";
	private String content = "";
	public static final int TYPE_LONG = 1;
	public static final int TYPE_FLOAT = 2;
	
	/**
	 * The default 0 selects neither numeric mode, and the field keeps the keyboard type set by its
	 * layout.
	 */
	protected int inputType = 0;
	protected Context context;
	public BaseEditItemView(Context ct) {
		this(ct, null); 
	}
	
	public BaseEditItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0); 
	}
	
	public BaseEditItemView(Context ct, AttributeSet attrs, int defStyle) { 
		super(ct, attrs, defStyle); 
		this.context = ct; 
		LayoutInflater.from(context).inflate(R.layout.view_base_short_edit_layout, this); 
		rlBeforInputLayout = (RelativeLayout)findViewById(R.id.befor_input_layout);
		tvBeforInputTitle = (TextView)findViewById(R.id.befor_input_title);
		rlAfterInputLayout = (RelativeLayout)findViewById(R.id.after_input_layout);
		tvAfterInputTitle = (TextView)findViewById(R.id.after_input_title);
		etInputContent = (EditText)findViewById(R.id.input_content);
		ivDelete = (ImageView)findViewById(R.id.delete);
		tvBeforInputTitle.setText(title);
		tvAfterInputTitle.setText(title);
		etInputContent.setText(content);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteContent();
				InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard that the tap on the title row opened;
				// hideSoftInputFromWindow needs the token of a view attached to that window.
				imm.hideSoftInputFromWindow(etInputContent.getWindowToken(),0);
			}
		});
		rlBeforInputLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlBeforInputLayout.setVisibility(View.GONE);
				rlAfterInputLayout.setVisibility(View.VISIBLE);
				// Focus is requested before the keyboard toggles so that typing goes into this
				// field.
				etInputContent.setFocusable(true);
				etInputContent.requestFocus();
				InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden and hides it if it is already
				// shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	
	/**
	 * TYPE_LONG switches the field to digits only, TYPE_FLOAT to digits with a decimal point. Any
	 * other value only records the type.
	 */
	public void setInputType(int type) {
		this.inputType = type;
		switch(type)
		{
		case TYPE_LONG:
			etInputContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case TYPE_FLOAT:
			etInputContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}
	
	public void setTitle(String title){
		this.title = title;
		if(title != null){
			tvBeforInputTitle.setText(title);
			tvAfterInputTitle.setText(title);
		}
	}
	
	public void setTitle(SpannableStringBuilder builder){
		// The plain text is stored for getTitle, while the views get the builder so spans such as
		// a colored asterisk stay visible.
		this.title = builder.toString();
		if(title != null){
			tvBeforInputTitle.setText(builder);
			tvAfterInputTitle.setText(builder);
		}
	}
	
	public void deleteContent(){
		this.content = "";
		etInputContent.setText(content);
		rlBeforInputLayout.setVisibility(View.VISIBLE);
		rlAfterInputLayout.setVisibility(View.GONE);
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Reads the live EditText rather than the content field, which only deleteContent ever
	 * changes.
	 */
	public String getContent() {
		return etInputContent.getText().toString();
	}
}
