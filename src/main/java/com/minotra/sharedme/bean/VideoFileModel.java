/*
 * Describes one video file and keeps a JPEG cover for it in a thumb folder under dir. The
 * three-argument constructor derives id from the filename with DigestUtil.md5, then init reuses an
 * existing dir/thumb/<id>.jpg as thumb_url. reSetThumb fills an empty thumb_url, either by saving
 * a full-screen frame or, when no frame comes back, by copying the video's own bytes to that path.
 * The no-argument constructor sets nothing, so id, dir and thumb_url stay empty.
 */
package com.minotra.sharedme.bean;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DigestUtil;

public class VideoFileModel {
	
	 

	public String id = "";
	public String name = "";
	public String filename = "";
	public boolean is_current = false;
    public String dir="";
    
    public String thumb_url= "";
    public String start= "";
    public String stop= "";
    
    
    
	/**
	 * Deletes any existing file first, then writes JPEG at quality 100; returns the absolute path,
	 * or null when opening or writing throws IOException.
	 */
	public static String bitmap2File(Bitmap map, String fileName) {

		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			map.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return null;
		}
		return f.getAbsolutePath();
	}

	
	
	/**
	 * Streams f into deFile in 4096-byte chunks, overwriting deFile; any exception, such as a
	 * missing source, yields false.
	 */
	private boolean copyFileToLocal(File f,String deFile)
	{  
		
      try {  
          // 打开原图和缩略图  
          InputStream fInputStream = new FileInputStream(f); // 以源文件为数据流  
          FileOutputStream fOutputStream = new FileOutputStream(deFile); // 以新建缩略图为数据输出流  
          // 最简单的边读边写  
          byte[] buffer = new byte[4096]; // 4K缓冲区  
          int length = 0; // 读入长度  
          while ((length = fInputStream.read(buffer)) != -1) {  
              fOutputStream.write(buffer, 0, length);  
          }  
          fInputStream.close();  
          fOutputStream.flush();  
          fOutputStream.close();
        } catch (Exception e) {  
            return false;  
        }
        return true;  
    }  
	
	
	
	  /**
     * 获取视频一帧
     * @param filePath 视频文件路径
     * @param kind 缩略图类型(MICRO_KIND ,MINI_KIND ,FULL_SCREEN_KIND )
     * @return 指定大小的图片（注：若指定位图的尺寸超出原始码（视频或图片）的尺寸，则返回null）
     */
    public static Bitmap getVideoThumb(String filePath,int kind) {
        return ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }
    
    /**
     * 获取视频一帧
     * @param filePath 视频文件路径
     *  
     * @return 指定大小的图片（注：若指定位图的尺寸超出原始码（视频或图片）的尺寸，则返回null）
     */
    public static Bitmap getVideoThumb(String filePath) {
        return getVideoThumb(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }
	
   
	
	/**
	 * 初始化视频封面缓存目录
	 */
	private void init() {
		if (TextUtils.isEmpty(this.dir)) {
			return;
		}
		// The folder must exist before reSetThumb writes into it; mkdir creates only this last
		// level, so dir itself must already exist.
		String thumb_dir = this.dir + "/thumb";
		File file = new File(thumb_dir);
		if (!file.exists()) {
			file.mkdir();
		}
		File f_thumb_file = new File(thumb_dir + "/" + this.id + ".jpg");
		if (f_thumb_file.exists()) {
			this.thumb_url = thumb_dir + "/" + this.id + ".jpg";
		}

	}
	
	
	
	public void reSetThumb(){
		  // A cover found by init or an earlier call is never regenerated.
		  if (!TextUtils.isEmpty(this.thumb_url)) { return; }
		
		Bitmap thumb=getVideoThumb(this.filename);
		if (!TextUtils.isEmpty(this.filename)) {
			String thumb_file_NameString =this.dir + "/thumb/" + this.id + ".jpg";	
			if (thumb!=null) {
				this.thumb_url = this.bitmap2File(thumb,thumb_file_NameString);	
			} else {
				 File FROM_FILE=new File(this.filename);
				 if (this.copyFileToLocal(FROM_FILE, thumb_file_NameString)) {
					 File f_thumb_file=new File(thumb_file_NameString);
					 this.thumb_url=f_thumb_file.getAbsolutePath();
				} 
			}
		}
		
	}
	
	
	
	
	
	
	
	/**
	 * Video file初始化
	 * @param dir
	 * @param filename
	 */
	public VideoFileModel(String dir,String filename,boolean is_current) {
		super();
        this.filename=filename;
        this.dir=dir;
		this.is_current=is_current;
		// id depends only on filename, so one path always maps to one cover name; init must run
		// after this because it builds paths from id.
		this.id = DigestUtil.md5(this.filename);
		this.init();
		 
	}
	public VideoFileModel() {
		super();
	}
	
}
