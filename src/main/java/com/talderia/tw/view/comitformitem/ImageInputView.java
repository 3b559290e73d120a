/*
 * Collects images for a form field from the gallery or the camera and prepares them for upload. A
 * title click calls choosePicMethod, which starts the chosen activity; the host must pass its
 * result to onActivityResult. onActivityResult loads the source through getImage, which shrinks it
 * to about 1024 px and rotates it by EXIF, then writes it as tmpN.jpg under CONSDCGMPIC and adds a
 * deletable thumbnail. strImgPath carries the camera's output file from the chooser to the result.
 * The constructor empties that folder first, and postData sends pathList.
 */
package com.talderia.tw.view.comitformitem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.talderia.tw.R;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImageInputView extends BaseDropDownView{
	/**
	 * Computed at field initialisation from getSDPath, so it is external storage when mounted and
	 * the app cache directory otherwise.
	 */
	final String FILE_PATH = getSDPath()+"/Tw/multimedia/";
    
    /**
     * Holds the folder path after deleteAllFiles and the camera's output file once the camera is
     * chosen; onImageGetResult reads it for ACTION_CAMERA results.
     */
    private String strImgPath = "";

	/**
	 * Request codes passed to startActivityForResult and matched in onImageGetResult to choose
	 * where the source image is read from.
	 */
	final int ACTION_CAMERA = 0;
    final int ACTION_GALLERY = 1;
    
    /**
     * Saved image paths in pick order; a thumbnail's delete button removes its entry, and postData
     * numbers keys by position here.
     */
    List<String> pathList = new ArrayList<String>();
    /**
     * Grows on every OK result, even when no file gets written, so indices can skip numbers but
     * never repeat.
     */
    private int pickCount = 0;
    LayoutInflater inflater = null;
    
	
	public ImageInputView(Context context) {
		this(context, null);
	}

	public ImageInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageInputView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);
		
		// Only the title row opens the chooser; the thumbnails have their own delete handlers.
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicMethod(context);
			}
		});
		
		// Clears files left in the folder at construction, so every tmpN.jpg present later comes
		// from this view.
		deleteAllFiles();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing and uses no index.
		if (resultCode == Activity.RESULT_OK) {
            int index = pickCount++;
            
            // The name comes from the count of picks so far, so no name is used twice: the third
            // pick becomes ".../Tw/multimedia/CONSDCGMPIC/tmp2.jpg".
            String path = FILE_PATH + "CONSDCGMPIC/tmp"+index+".jpg";
            
            onImageGetResult(data, path, requestCode);
            
            // Only an image whose file was written is listed and shown.
            if (new File(path).exists()) {
                pathList.add(path);
                addImageToLayout(path, index);
            }
        }
	}
	
	private void addImageToLayout(final String imagePath,final int index) {
		// Inflated with no parent, so the cell size and margins are given here as TableRow params.
		final View view = inflater.inflate(R.layout.image_layout, null);
		
    	int size = getResources().getDimensionPixelSize(R.dimen.image_input_view_size);
    	int margin = getResources().getDimensionPixelSize(R.dimen.image_input_view_margin);
    	TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
    	params.setMargins(margin, margin, margin, margin);
    	view.setLayoutParams(params);
    	
    	ImageView imageView = (ImageView)view.findViewById(R.id.add_camera);
    	ImageView deleteView = (ImageView)view.findViewById(R.id.delete_image);
    	
    	// ImageLoader needs a URI, so the local path is wrapped as a file scheme URI.
    	String url = ImageDownloader.Scheme.FILE.wrap(imagePath);
		ImageLoader.getInstance().displayImage(url, imageView);
		
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the thumbnail, its file and its list entry; the index it used is not
				// reused.
				ImageInputView.this.deleteContent(view);
				File fileToDelete = new File(imagePath);
            	fileToDelete.delete();
            	pathList.remove(imagePath);
			}
		});
    	
    	addContent(view);
	}
	
	private void onImageGetResult(Intent data, String picPath, int requestCode) {
		Bitmap bitmap = null;
		// Camera results are read from the file the chooser named; gallery results come from the
		// returned URI resolved to a path, and a failure there leaves the bitmap null.
		if (requestCode == ACTION_CAMERA) {
			bitmap = getImage(strImgPath);
		} else if (requestCode == ACTION_GALLERY) {
			try {
				bitmap = getImage(getRealFilePath(activity, data.getData()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(bitmap != null) {
			File file = new File(picPath);
			// An existing file at the target path is deleted before the new image is written.
			if(file.exists()) {
				file.delete();
				file = new File(picPath);
			}
			
			BitmapUtil.compressBmpToFile(bitmap, file);//存进新文件中
			// The camera's full-size original is deleted only after a bitmap was produced and
			// written.
			if (requestCode == ACTION_CAMERA) { //删除原先拍照的图片
				File fileToDelete = new File(strImgPath);
				fileToDelete.delete();
			}
		}
	}
	
	public static String getRealFilePath( final Context context, final Uri uri ) {
	    // A null or file URI gives its path; a content URI gives the DATA column of the first row;
	    // any other scheme, an empty cursor or a missing column gives null.
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if (  ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if (  ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            cursor.close();
	        }
	    }
	    return data;
	}
	
	private Bitmap getImage(String path) {
		final int IMAGE_MAX_SIZE = 1024;
		
		ExifInterface exif = null;
		try {
			// If EXIF cannot be read, exif stays null and the image is not rotated.
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file = new File(path);
		// A missing file yields null, so no image is saved or listed.
		if (file.exists()) {//读取旋转角度
			int degree = 0;
			if (exif != null) {
				// 读取图片中相机方向信息
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first decode reads only the size, so nothing is loaded into memory yet.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			
			int width = opt.outWidth;
			int height = opt.outHeight;
			int widthRatio = 0, heightRatio = 0;
			// For example 3000x2000 gives round(2.93)=3 and round(1.95)=2; the larger, 3, becomes
			// inSampleSize, decoding about 1000x667. Images within 1024 keep ratio 0, which
			// BitmapFactory treats as 1.
			if (width > IMAGE_MAX_SIZE || height > IMAGE_MAX_SIZE) {// 缩放,获取压缩比例
				widthRatio = Math.round((float) width / IMAGE_MAX_SIZE);
				heightRatio = Math.round((float) height / IMAGE_MAX_SIZE);
			}
			opt.inSampleSize = widthRatio >= heightRatio ? widthRatio : heightRatio;
			opt.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel instead of four, with no alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap sourceBmp = BitmapFactory.decodeFile(path, opt);
			
			Bitmap bitmap = null;
			// createBitmap may return the same bitmap, so the source is recycled only when a new
			// one was made.
			if (degree != 0) { // 旋转图片
				Matrix m = new Matrix();
				m.postRotate(degree);
				bitmap = Bitmap.createBitmap(sourceBmp, 0, 0,
						sourceBmp.getWidth(), sourceBmp.getHeight(), m, true);
				if (bitmap != sourceBmp) {
					sourceBmp.recycle();
					sourceBmp = null;
				}
				System.gc();
			}else {
				bitmap = sourceBmp;
			}

			return bitmap;
		}
		
		return null;
	}
	   
	
	protected void choosePicMethod(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The item order fixes the switch below: 0 opens the gallery, 1 the camera.
        CharSequence[] items = { context.getString(R.string.title_pic_from_gallery),
        		context.getString(R.string.title_pic_from_cam) };
        DialogInterface.OnClickListener click =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int item) {
                Intent i = null;
                switch (item) {
	                case 0:// 从相册获取图片
	                	i = new Intent(Intent.ACTION_GET_CONTENT, null);
	                    i.setType("image/*");
	                    i.putExtra("return-data", true);
	                    if (i != null) {
	                    	((Activity)context).startActivityForResult(i, ACTION_GALLERY);
	                    }
	                    break;
	                case 1:// 从相机拍照           
	                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	                    // The camera writes its full image to a timestamped yyyyMMddHHmmss.jpg in
	                    // the CONSDCGMPIC folder, created if absent; strImgPath ends up as that
	                    // file's full path.
	                    strImgPath = FILE_PATH+"/CONSDCGMPIC/";
	                    String fileName = dateFormat.format(new Date())+".jpg";
	                    
	                    File out = new File(strImgPath);
	                    if (!out.exists()) {
	                        out.mkdirs();
	                    }
	                    File file = new File(strImgPath, fileName);
	                    strImgPath += fileName;
	                    Uri imageUri = Uri.fromFile(file);
	                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	                    i.putExtra("android.intent.extra.showActionIcons", true);
	                    i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	                    if (i != null) {
	                    	((Activity)context).startActivityForResult(i, ACTION_CAMERA);
	                    }
	                    break;
                }
                // Errors from dismissing the dialog are ignored.
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        };
        // Item 0 starts checked, and tapping any item runs the click handler at once.
        builder.setSingleChoiceItems(items, 0, click);
        builder.setNegativeButton(R.string.title_cancel, null).show();
    }
	
    /**
     * 获取SD卡根目录
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        // With no mounted external storage, the application's cache directory is used instead.
        return sdDir != null ? sdDir.toString() : BaseApplication.getInstance().getBaseContext().getCacheDir().toString();
    }
    
    /**
     * Deletes the files directly inside the folder and also resets strImgPath to the folder path.
     */
    private void deleteAllFiles() {  
        strImgPath = FILE_PATH+"/CONSDCGMPIC/";
        File folder = new File(strImgPath);  
        if (folder.exists()) {  
            File[] fileList = folder.listFiles();  
            for (File f : fileList) {  
            	 if (f.exists()) {  
                 	try{
                 		f.delete(); 
                 	}catch (Exception e) {

                 	}
                    
                 }  
            }  
        }
    } 
	
	@Override
	public void postData() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		for(int i =0;i < pathList.size(); i++) {
			// Keys are "photo" plus the index plus "1": the first path is "photo01", the second
			// "photo11".
			dataMap.put("photo"+i+"1", pathList.get(i));
		}
		
		post(dataMap);
	}

	/* (non-Javadoc)
	 * @see com.talderia.tw.twinterface.IformItem#onSuccess(java.lang.String, int)
	 */
	@Override
	public void onSuccess(String data, int flag) {
		
	}
}
