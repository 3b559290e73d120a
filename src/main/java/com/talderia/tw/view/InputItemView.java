/*
 * Shows a form field in one of two states: an empty row with only its title, or a filled row with
 * the title, the content text and a delete icon. setContent with a non-null value switches to the
 * filled row. The delete icon or deleteContent clears the text and switches back. Clicks
 * registered through setOnClickListener reach only the empty row, and type is a plain value the
 * view keeps for its callers.
 */
package com.talderia.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderia.tw.R;

public class InputItemView extends FrameLayout{
	
	private RelativeLayout rlBeforInputLayout; 
	private TextView tvBeforInputTitle;
	private RelativeLayout rlAfterInputLayout;
	private TextView tvAfterInputTitle;
	private TextView tvInputContent;
	private ImageView ivDelete;
	
	/**
	 * Both start empty. The constructor pushes these empty values into the views because field
	 * initializers run after super and before the rest of the constructor body.
	 */
	private String title = "";
	private String content = "";
	private int type;
	
	public InputItemView(Context context) {
		this(context, null); 
	}
	
	public InputItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0); 
	}
	
	public InputItemView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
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
		// A null title is stored, so getTitle returns null, but the views keep their previous
		// text.
		if(title != null){
			tvBeforInputTitle.setText(title);
			tvAfterInputTitle.setText(title);
		}
	}
	
	public void setContent(String content){
		this.content = content;
		// Only non-null content switches to the filled row; null is stored and returned by
		// getContent, but the text and layout stay as they were.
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
	 * This overrides the view's own listener and attaches it to the empty row only, which is GONE
	 * while content is shown, so taps then do not reach it.
	 */
	public void setOnClickListener(OnClickListener l){
		rlBeforInputLayout.setOnClickListener(l);
	}
}
