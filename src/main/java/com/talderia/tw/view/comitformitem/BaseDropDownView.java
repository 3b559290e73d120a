/*
 * Form item that lays out up to eight child views in two rows of four under a title. It uploads
 * files as a multipart form and reports the returned image URLs as its commit value. Subclasses
 * call addContent and deleteContent to manage the grid and post to start an upload. A static
 * counter shared by every instance tracks uploads in flight; each finished upload lowers it and
 * asks the hosting NewSubmitActivity to commit. The view must be created with that activity as its
 * context, since the constructor casts it.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talderia.tw.R;
import com.talderia.tw.activity.NewSubmitActivity;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.model.Image;
import com.talderia.tw.template.Result;
import com.talderia.tw.template.SingleResult;
import com.talderia.tw.twinterface.IAsyncTask;
import com.talderia.tw.twinterface.IformItem;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.HttpClientUtil;
import com.talderia.tw.utils.SalesAsyncController;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.UnicodeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 上传图片
 */
public abstract class BaseDropDownView extends RelativeLayout implements IformItem {

    /**
     * This counter is shared by all instances. post raises it and the task's after callback lowers
     * it, so getUploadingTasks reports the uploads not yet finished.
     */
    private static Integer uploadingTasks = 0;
    protected RelativeLayout titleLayout;
    protected TableLayout contentLayout;
    protected TableRow row1, row2;
    protected NewSubmitActivity activity;
    int contentIsVisible;
    /**
     * Capacity of one row; with two rows the grid holds at most eight views.
     */
    private final int ONE_ROW_COUNT = 4;
    private TextView title;
    private TaskField fieldInfo;
    private long taskId;
    /**
     * Holds the image URLs from the last successful upload, joined by '@'. It stays empty until
     * then, and getCommitData treats empty as no data.
     */
    private String imageAddr = "";
    IAsyncTask fileUploadTask = new IAsyncTask() {

        // data 为上传文件名与文件路径
        @Override
        public Result execute(HashMap data) {
            // Returns null on success, and also when data is empty or no upload address is
            // configured. Any failure yields a SingleResult with the message 'upload error',
            // leaving imageAddr as it was.
            try {
                if (data.size() != 0) {
                    HttpClientUtil httpClient = new HttpClientUtil();
                    HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();

                    User user = ServerHelper.getUser();
                    Team team = ServerHelper.getTeam();
                    String action = null;

                    Map temp_data = new HashMap<String, Object>();
                    temp_data.put("task_id", taskId);
                    temp_data.put("team_id", team.getTeam_id());
                    Gson gson = new Gson();
                    String json_data = gson.toJson(temp_data, Map.class);
                    // The task and team ids travel as JSON, passed through UnicodeUtil, in the
                    // form field named 'data'.
                    String encodeJson = UnicodeUtil.toUnicodeString(json_data);

                    if (user != null && user.getCfg() != null) {
                        action = user.getCfg().getOss_upload();
                    }

                    // Without a configured upload address nothing is sent and null comes back,
                    // just as on success; after still runs.
                    if (action == null) {
                        return null;
                    } else {
                        form.setAction(action);
                    }

                    // Each map key becomes the form field name, and its value is read as a local
                    // file path.
                    Iterator iter = data.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        File file = new File((String) entry.getValue());
                        form.addFileField(key, file);
                    }
                    form.addNormalField("data", encodeJson);
                    form.addNormalField("token", user.getToken());

                    String strRes = HttpClientUtil.submitForm(form);

                    if (strRes == null || strRes.equals("")) {
                        SingleResult<Object> upRes = new SingleResult<Object>();
                        upRes.setRetMsg("upload error");
                        return upRes;
                    }

                    Image image = null;
                    try {
                        image = GsonUtil.Json2Obj(strRes, Image.class);

                        if (image == null) {
                            throw new Exception();
                        }

                        // Example: URLs 'a', '' and 'b' give '@a@b', and dropping the leading '@'
                        // leaves 'a@b'; empty URLs are skipped.
                        StringBuffer img_tmp = new StringBuffer();
                        if (image.getUrl() != null) {
                            for (String url : image.getUrl()) {
                                if (!TextUtils.isEmpty(url)) {
                                    img_tmp.append("@").append(url);
                                }
                            }
                        }

                        imageAddr = img_tmp.toString();
                        if (imageAddr.startsWith("@")) {
                            imageAddr = imageAddr.substring(1);
                        }
                    } catch (Exception e) {
                        SingleResult<Object> upRes = new SingleResult<Object>();
                        upRes.setRetMsg("upload error");
                        return upRes;
                    }
                }
            } catch (Exception e) {
                SingleResult<Object> upRes = new SingleResult<Object>();
                upRes.setRetMsg("upload error");
                return upRes;
            }
            return null;
        }

        @Override
        public void before() {
        }

        // 上传结束后的操作，提交。
        @Override
        public void after(Result result) {
            // This runs after every upload whatever the result, so commit is called even when the
            // upload failed or sent nothing.
            synchronized (uploadingTasks) {
                uploadingTasks--;
                activity.commit();
            }
        }
    };

    public BaseDropDownView(Context context) {
        this(context, null);
    }

    public BaseDropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast fails unless the view is created in a NewSubmitActivity.
        activity = (NewSubmitActivity) context;
        taskId = activity.getTwTaskId();
        LayoutInflater.from(context).inflate(
                R.layout.view_input_image_layout, this);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        contentLayout = (TableLayout) findViewById(R.id.content_layout);
        title = (TextView) findViewById(R.id.title);
        row1 = (TableRow) findViewById(R.id.row1);

        row2 = (TableRow) findViewById(R.id.row2);
        contentIsVisible = contentLayout.getVisibility();

    }

    public static int getUploadingTasks() {
        synchronized (uploadingTasks) {
            return uploadingTasks;
        }
    }

    private void setContentVisible() {
        // The grid is hidden only when both rows are empty.
        if (row1.getChildCount() == 0 && row2.getChildCount() == 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void addContent(View view) {
        // row1 fills first; when both rows hold four views the new view is not added.
        if (row1.getChildCount() < ONE_ROW_COUNT) {
            row1.addView(view);
        } else if (row2.getChildCount() < ONE_ROW_COUNT) {
            row2.addView(view);
        }
        setContentVisible();
    }

    protected void deleteContent(View view) {
        if (view.getParent() == row1) {
            row1.removeView(view);
            // Pulls views from the front of row2 to refill row1, keeping their order. Example:
            // row1 has 4 and row2 has 3; removing one from row1 leaves 3, one view moves up,
            // giving 4 and 2.
            while (row1.getChildCount() < ONE_ROW_COUNT
                    && row2.getChildCount() > 0) {
                View v = row2.getChildAt(0);
                row2.removeView(v);
                row1.addView(v);
            }
        } else if (view.getParent() == row2) {
            row2.removeView(view);
        }
        setContentVisible();
    }

    @Override
    public void setData(TaskField data) {
        fieldInfo = data;
        if(null != fieldInfo){
        	// Required fields get a trailing red asterisk: title 'Photo' becomes 'Photo*', with
        	// the span covering index 5 to 6.
        	if(fieldInfo.isRequired()){          			
    			String textString = fieldInfo.getTitle()+"*";
    			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED); 
    			SpannableStringBuilder b = new SpannableStringBuilder(textString);
    			b.setSpan(redSpan, textString.length()-1, textString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		    	title.setText(b);
    			}else{
    				title.setText(data.getTitle());
    			}
        }
        
    }
    
    @Override
    public CommitFieldData getCommitData()
	{
		// setData must have run first, since type and coid come from fieldInfo.
		CommitFieldData commitdata = new CommitFieldData();
		commitdata.type = fieldInfo.getType();
		commitdata.coid = fieldInfo.getCoid();
		commitdata.data_s = imageAddr;
		//检验数据是否异常
		if(TextUtils.isEmpty(imageAddr)){
			// Type -1 marks the field as holding no uploaded image.
			commitdata.type = -1;
		}
		return commitdata;
	}
    
    //提交到服务器。
    protected void post(HashMap data)
    {
    	// The counter is raised before the task starts, so getUploadingTasks already counts this
    	// upload.
    	synchronized (uploadingTasks)
		{
			uploadingTasks += 1;
		}
    	// Every call runs this view's same fileUploadTask, so a later upload's URLs replace those
    	// of an earlier one.
    	SalesAsyncController salesAsyncController = new SalesAsyncController(fileUploadTask);
		salesAsyncController.execute(data);
    }
}
