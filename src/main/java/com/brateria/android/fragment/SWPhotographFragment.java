/*
 * Starts the camera, gallery picker and crop screens for the hosting activity, and turns a
 * returned image URI into a file path. Before the camera starts, its flow creates photoFile in the
 * external cache directory. That File is saved to the instance-state bundle under "photoFilePath"
 * and restored from it, so it survives the fragment being recreated while the camera is open.
 * Every launch goes through the activity, so results arrive in the activity's onActivityResult
 * with the given request code. needsCrop is only a flag that callers set and read.
 */
package com.brateria.android.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;

import com.brateria.android.toolkit.base.SWLog;

import java.io.File;

/**
 * 调用摄像头及图库的Fragment基类，主要处理如何调用摄像头和图库
 */
public class SWPhotographFragment extends Fragment {
	
	/**
	 * 保存相机返回data为null时照片的文件名
	 */
	protected File photoFile;

	/**
	 * 用来判断照片是否需要截图
	 */
	protected boolean needsCrop = false;
	
	/**
	 * 是否需要截图
	 */
	public boolean isNeedsCrop() {
		return needsCrop;
	}

	public void setNeedsCrop(boolean needsCrop) {
		this.needsCrop = needsCrop;
	}

	public File getPhotoFile() {
		return photoFile;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SWLog.LogE("SWPhotographFragment onActivityCreated");
		// Only a recreated fragment gets a bundle here; on a first start photoFile stays null
		// until the camera is launched.
		if(savedInstanceState != null) {
			SWLog.LogD("已保存照片信息");
			Object temp;
			if((temp = savedInstanceState.getSerializable("photoFilePath")) != null) {
				photoFile = (File) temp;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(photoFile != null) {
			SWLog.LogI("保存照片信息！");
			outState.putSerializable("photoFilePath", photoFile);
		}
	}
	
	/**
	 * 启动摄像头获取照片
	 * @param requestCode
	 */
	public void getPhotoFromCamare(int requestCode) {
		// Each call replaces photoFile with a new timestamped file, so the File from an earlier
		// capture is no longer held.
		photoFile = new File(getActivity().getExternalCacheDir(), getPhotoFileName());
		SWLog.LogD("photoFile path is : " + photoFile.getAbsolutePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file and the result data can
		// come back null, so callers read the photo from getPhotoFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		getActivity().startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 启动图库获取照片
	 * @param requestCode
	 */
	public void getPhotoFromAlbum(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,null);    
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");    
        getActivity().startActivityForResult(intent, requestCode);    
	}
	
	/**
	 * 设置截图
	 * @param uri
	 * @param width
	 * @param requestCode
	 */
	public void startPhotoZoom(Uri uri, int width, int requestCode) {			
		SWLog.LogE("修剪图片");
        Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, "image/*");    
        
        intent.putExtra("crop", "true");  
        // Fixed 1:1 aspect, with width used for both output sides, e.g. width 300 gives a 300x300
        // image.
        intent.putExtra("aspectX", 1);    
        intent.putExtra("aspectY", 1);    
        intent.putExtra("outputX", width);  
        intent.putExtra("outputY", width); 
        intent.putExtra("noFaceDetection", true);    
        // return-data asks the crop activity to put the cropped image into the result intent
        // rather than into a file.
        intent.putExtra("return-data", true);  
        getActivity().startActivityForResult(intent, requestCode);   
	}
	
	/**
	 * 设置截图
	 * @param uri
	 * @param width
	 * @param height
	 * @param requestCode
	 */
	public void startPhotoZoom(Uri uri, int width, int height, int requestCode) {			
		SWLog.LogE("修剪图片");
        Intent intent = new Intent("com.android.camera.action.CROP");    
        intent.setDataAndType(uri, "image/*");    
        
        intent.putExtra("crop", "true");  
        SWLog.LogI("aspectX is : " + width + " ;aspectY is : " + height);
        // The aspect ratio is the output size itself, e.g. 400 by 300 gives a 4:3 crop box and a
        // 400x300 output.
        intent.putExtra("aspectX", width);    
        intent.putExtra("aspectY", height);    
        intent.putExtra("outputX", width);  
        intent.putExtra("outputY", height); 
        intent.putExtra("noFaceDetection", true);    
        intent.putExtra("return-data", true);  
        getActivity().startActivityForResult(intent, requestCode);   
	}
	
	protected String getPhotoFileName() {
		// Two calls in the same millisecond give the same name, e.g. 1234 ms yields IMG_1234.jpg
		// both times, and the second capture writes over the first.
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}
	
	/**
	 * 获取照片的路径
	 * @param uri
	 */
	public String getAlbumPhotoPath(Uri uri) {
		String path = uri.getPath();
		SWLog.LogI("path is : " + path);
    	File f = new File(path);
    	// A URI whose path already names an existing regular file is returned unchanged;
    	// otherwise, as for a content URI, the path is looked up in the MediaStore DATA column.
    	if(f == null || !f.isFile()) {
    		Cursor cursor = null;
    		//要查询的列
    		String filePathColumns[] = { MediaStore.Images.Media.DATA };
    		//实例化游标加载器
	    	CursorLoader cursorLoader = new CursorLoader(this.getActivity(), uri, filePathColumns, null, null, null);
	    	// loadInBackground runs the query synchronously on the calling thread.
	    	cursor = cursorLoader.loadInBackground();
	    	try {
	    		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
	    		cursor.moveToFirst();
	    		// 最后根据索引值获取图片路径
	    		String photoPath = cursor.getString(columnIndex);
	    		SWLog.LogI("photo path is : " + photoPath);
	    		return photoPath;
	    	} finally {
	    		// Closing in finally releases the cursor even when the column lookup throws.
	    		cursor.close();
	    		cursor = null;
	    	}
    	}
    	f = null;
    	return path;
	}
}
