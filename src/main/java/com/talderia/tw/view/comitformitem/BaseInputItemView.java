/*
 * Read-only form field that shows either an empty row with its title or, once content is set, a
 * row with the title, the content text and a delete icon. setContent with a non-null value
 * switches to the filled row. The delete icon or deleteContent clears the text and switches back.
 * Clicks registered through setOnClickListener go only to the empty row, and type is a plain value
 * kept for callers.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderia.tw.R;

public class BaseInputItemView extends RelativeLayout{
	
	private RelativeLayout rlBeforInputLayout; 
	private TextView tvBeforInputTitle;
	private RelativeLayout rlAfterInputLayout;
	private TextView tvAfterInputTitle;
	private TextView tvInputContent;
	private ImageView ivDelete;
	
	private String title = "";
	private String content = "";
	private int type;
	protected Context context;
	public BaseInputItemView(Context context) {
		this(context, null); 
	}
	
	public BaseInputItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0); 
	}
	
	public BaseInputItemView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.input_item_view_layout, this); 
		rlBeforInputLayout = (RelativeLayout)findViewById(R.id.befor_input_layout);
		tvBeforInputTitle = (TextView)findViewById(R.id.befor_input_title);
		rlAfterInputLayout = (RelativeLayout)findViewById(R.id.after_input_layout);
		tvAfterInputTitle = (TextView)findViewById(R.id.after_input_title);
		tvInputContent = (TextView)findViewById(R.id.input_content);
		ivDelete = (ImageView)findViewById(R.id.delete);
		tvBeforInputTitle.setText(title);
		tvAfterInputTitle.setText(title);
		tvInputContent.setText(content);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteContent();
			}
		});
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	
	public void setTitle(String title){
		this.title = title;
		if(title != null){
			tvBeforInputTitle.setText(title);
			tvAfterInputTitle.setText(title);
		}
	}
	
	public void setTitle(SpannableStringBuilder builder){
		// Spans reach the views, while title keeps the plain text for getTitle.
		this.title = builder.toString();
		if(title != null){
			tvBeforInputTitle.setText(builder);
			tvAfterInputTitle.setText(builder);
		}
	}
	
	public void setContent(String content){
		this.content = content;
		// A null content is stored and returned by getContent, but the text and layout stay
		// unchanged.
		if(content != null){
			tvInputContent.setText(content);
			rlBeforInputLayout.setVisibility(View.GONE);
			rlAfterInputLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void deleteContent(){
		this.content = "";
		tvInputContent.setText(content);
		rlBeforInputLayout.setVisibility(View.VISIBLE);
		rlAfterInputLayout.setVisibility(View.GONE);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	/**
	 * Replaces the view's own click target with the empty row, so clicks fire only while no
	 * content is shown.
	 */
	public void setOnClickListener(OnClickListener l){
		rlBeforInputLayout.setOnClickListener(l);
	}
}
