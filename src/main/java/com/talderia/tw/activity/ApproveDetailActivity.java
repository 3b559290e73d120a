/*
 * Shows the committed data of one task row as read-only views, followed by editable approval
 * fields, and then posts the approval. initData reads the ApproveData from the intent's "data"
 * extra and parses the task template from the application's cached task content. fillViews then
 * adds detail views for the fields that are not approval fields and form views for the approval
 * fields. The approve button's listener makes every form item post its data and then calls commit,
 * which checks required fields and sends the rest. A response to the approval post finishes the
 * screen, and any other response is forwarded to every form item.
 */
package com.talderia.tw.activity;

import android.os.Bundle;
import android.view.View;

import com.talderia.tw.bean.ApproveData;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskConfigData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.DetailViewUtil;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.SubmitFieldViewUtil;
import com.talderia.tw.view.comitformitem.ApproveButtonView;
import com.talderia.tw.view.comitformitem.BaseDropDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApproveDetailActivity extends TaskDetailActivity{
	/**
	 * Holds the view of each approval field, in approve order; commit and onSuccess walk this
	 * list.
	 */
	protected List<IformItem> formItems=new ArrayList<IformItem>();
	private ApproveData approvedata;
	 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
	}
	
	@Override
	protected void initData() {
		approvedata = (ApproveData)getIntent().getSerializableExtra("data");
		if (approvedata != null) {
			taskId = approvedata.getTask_id();
			// If the application has no cached content for this task, templateData is not assigned
			// here.
			if (getBaseApplication().getTaskContent(taskId)!= null) {
				templateData = GsonUtil.Json2Obj(getBaseApplication().getTaskContent(
						taskId).getConfig_data(), TaskConfigData.class);
			}
			detailData = approvedata.getCommit_datalist();
		} 
	}

	/**
	 * Goes through the coids in detail order and skips any coid that also appears in approve
	 * order. For the rest it takes the title from the field list (empty if no field matches) and
	 * renders the first commit entry with that coid. Example: detail order [3,5,7] and approve
	 * order [5] give views for 3 and 7, called with i = 0 and 2.
	 */
	protected  void filldetailViews(){
		if(templateData==null)return;
		int [] order = templateData.getDetailorder();
		for(int i =0;i<order.length;i++){
			boolean isApproveOrder = false;
			for(int apporder:templateData.getApproveorder()){
				if(apporder==order[i]){
					isApproveOrder = true;
					break;
				}
			}
			if(isApproveOrder)continue;
			String titleString="";
			for (TaskField config : templateData.getFieldlist()) {
				if(config.getCoid()==order[i]){
					titleString = config.getTitle();
					break;
				}
			} 
			for(CommitFieldData fieldData:detailData){
				if(fieldData.coid==order[i]){
					View view = DetailViewUtil.getFieldView(this, titleString, fieldData,i);
					if(view!=null){
						rootLayout.addView(view);
					}
					// Only the first commit entry with a matching coid is rendered.
					break;
				}
			} 
		} 
	}
	@Override
	protected void fillViews() {
		if(getBaseApplication().getTaskContent(taskId)!=null)tvTitle.setText(getBaseApplication().getTaskContent(taskId).getTitle()+"审批");
		filldetailViews();
		if(templateData==null||templateData.getApproveorder()==null ||templateData.getApproveorder().length==0){
			return;
		}
		// Each approve coid uses the first field with that coid. Views are added in approve order,
		// and a field that yields no view is skipped.
		for(int i : templateData.getApproveorder()){
			if(templateData.getFieldlist()!=null){
				for(TaskField field:templateData.getFieldlist()){
					if(field!=null&&i==field.getCoid()){
						View view = SubmitFieldViewUtil.getFieldView(field, this);
						if(view!=null){
							if(view instanceof ApproveButtonView){
								((ApproveButtonView) view).setListener(appoveListener);
							}
							rootLayout.addView(view);  
							// The cast requires every view built for an approval field to
							// implement IformItem.
							formItems.add((IformItem) view); 
						}
						break;
					}
				}
			}
		}
	}
	private ApproveButtonView.AppoveListener appoveListener= new ApproveButtonView.AppoveListener() {
		
		@Override
		public void onPost() {
			// Every item posts its data before commit reads it.
			for(IformItem formItem:formItems){
				formItem.postData();
			}
			commit();
		}
	};
	@Override
	public void commit() {  
		// While the shared counter of dropdown uploads is not zero, commit returns without a
		// message and nothing is sent.
		if(BaseDropDownView.getUploadingTasks()!=0){
			return;
		}
		List<CommitFieldData> datas = new ArrayList<CommitFieldData>();
		for(IformItem formItem:formItems){
			CommitFieldData commitItem = formItem.getCommitData();
			// type -1 marks an item left empty
			if(commitItem.type==-1&&templateData!=null&&templateData.getFieldlist()!=null){
				for(TaskField tField:templateData.getFieldlist()){
					if(tField.getCoid()==commitItem.coid){
						if(tField.isRequired()){//是否为必填项目    
							show("请填写"+tField.getTitle());
							return;
						}
						break;
					} 
				}
			}else{
				datas.add(commitItem); 
			} 
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", taskId);
		params.put("team_id", getBaseApplication().getTeam().getTeam_id());
		// row_id comes from the ApproveData in the intent, so commit depends on that extra being
		// present.
		params.put("row_id", approvedata.getRow_id());
		params.put("data_list", datas); 
		// If the login config is missing, cfgIsNotNull starts a re-login and nothing is posted;
		// otherwise the approval URL is read from that config.
		if (cfgIsNotNull()) {
			post(ServerHelper.FLAG_POST_APPROVE_DATA, getBaseApplication().getLoginUser().getCfg()
					.getBusiness_approveresult(), params);
		}
		
	}
	@Override
	public void onSuccess(String data, int flag) {
		// super closes the loading dialog before the flag is checked.
		super.onSuccess(data, flag);
		if(flag==ServerHelper.FLAG_POST_APPROVE_DATA){
			show("提交成功");
			finish();
		}else{
			// Any flag other than the approval post is passed to every form item.
			for(IformItem formItem:formItems){
				formItem.onSuccess(data, flag);
			}
		}
	}

 

}
