/*
 * Stateless helpers. They draw a card number onto a bitmap and decode and scale bitmaps, returning
 * null on out-of-memory errors. They build image URLs by inserting size suffixes from Config and
 * turn a stored timestamp into a relative Chinese label. They also give the key prefix used with
 * AESEncrypt, a BKDR string hash and dp-to-pixel conversion. getformatDate and toShortTime share
 * the "yyyy/MM/dd HH:mm" pattern, so the output of one can be fed to the other.
 */
package com.welrivo.carduola.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CarduolaUtil {
	static String TAG = "CarduolaUtil";
	
	private CarduolaUtil(){
		
	}
	
	/**
	 * Returns a new ARGB_8888 copy with "NO." plus the text drawn near the bottom right. When the
	 * text is null or empty it returns the same bitmap object.
	 */
	public static Bitmap addMemberCardNo( Bitmap bitmap,String strText,int fontSize) {
		Bitmap newbit = null;
		if ((strText != null) && (!strText.isEmpty())){
		      int x = bitmap.getWidth();
		      int y = bitmap.getHeight();
		      newbit = Bitmap.createBitmap( x, y, Bitmap.Config.ARGB_8888 );
		      Canvas canvasTemp = new Canvas( newbit );
		      Paint p = new Paint(); 
		      canvasTemp.drawBitmap(bitmap, 0, 0,  p );
		      p.setColor(Color.WHITE);
		      p.setTextSize(fontSize);
		      p.setAntiAlias(true);
		      p.setSubpixelText(true);
		      p.setTextScaleX(1.5f);
		      
		      StringBuffer strNo = new StringBuffer(256);
		      if ((strText != null) && (!strText.isEmpty()))
		    	  strNo.append("NO.").append(strText);
		      else
		    	  strNo.append("");
		      Rect rect= new Rect();
		      p.getTextBounds(strNo.toString(), 0, strNo.length(), rect);
		      // For example, on a 600x380 bitmap with text bounds of 200x30, the text starts at x
		      // 380 with its baseline at y 340.
		      canvasTemp.drawText(strNo.toString(), x-rect.width()-20, y-rect.height()-10, p);
		      
		      // draw the text again with an outer blur as a dark outline
		      BlurMaskFilter blurMaskFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER);
		      p.setMaskFilter(blurMaskFilter);
		      p.setColor(Color.BLACK);
		      canvasTemp.drawText(strNo.toString(), x-rect.width()-20, y-rect.height()-10, p);
		      
		      canvasTemp.save( Canvas.ALL_SAVE_FLAG );
		      canvasTemp.restore();
		      
		}else{
			newbit = bitmap;
		}

	      return newbit;
	}
	
	public static Bitmap createScalBitmap(Resources res,int rid, int decodeWidth, int decodeHeight){
		Bitmap bitmap = null;
		
		try{
			Bitmap bmp = BitmapFactory.decodeResource(res, rid);
			// Returns null when decoding fails, when either size is not positive, or when memory
			// runs out.
			if ((bmp != null) && (decodeWidth > 0) && (decodeHeight > 0)){
				bitmap = Bitmap.createScaledBitmap(bmp, decodeWidth, decodeHeight, true);
			}		
			
		}catch(OutOfMemoryError e){
			Log.e(TAG, e.toString());
		}
		
		return bitmap;		
	}
	
	public static Bitmap createBitmap(String fileName){
		Bitmap bmp = null;
		try{
			bmp = BitmapFactory.decodeFile(fileName);		
				
		}catch(OutOfMemoryError e){
			Log.e(TAG, e.toString());
		}
		
		return bmp;
	}
	
	public static String getformatDate(){
  		SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy/MM/dd HH:mm" );
  		return sdf.format(new Date());
	}
	
	/**
	 * The result feeds AESEncrypt, whose key keeps only the first 32 bytes. After the 14-character
	 * prefix, at most 18 bytes of the guid count.
	 */
	public static String createKey(String guid){
		return createConstant() + guid;
	}
	
	private static String createConstant(){
		String constant = "11010101010101";
		return constant;
	}
	
	public static String toLocalHighImage(String strServerImage){
		String strLocalImage = strServerImage;
		if (strServerImage != null){
			int pos = strServerImage.lastIndexOf("/");
			if (pos > 0){
				String server = strServerImage.substring(0,pos);
				int index = strServerImage.lastIndexOf(".");
				String ext = strServerImage.substring(index);
				String name = strServerImage.substring(pos,index);
				strLocalImage =  server + name + Config.getHighIconSuffix() + ext;
				return strLocalImage;
			}				
		}
		
		return strLocalImage;
	}
	
	/**
	 * Works the same way as toLocalHighImage but uses the low-icon suffix.
	 */
	public static String toLocalLowImage(String strServerImage){
		String strLocalImage = strServerImage;
		if (strServerImage != null){
			int pos = strServerImage.lastIndexOf("/");
			if (pos > 0){
				String server = strServerImage.substring(0,pos);
				int index = strServerImage.lastIndexOf(".");
				String ext = strServerImage.substring(index);
				String name = strServerImage.substring(pos,index);
				strLocalImage =  server + name + Config.getLowIconSuffix() + ext;
				return strLocalImage;
			}				
		}
		
		return strLocalImage;
	}
	
	/**
	 * Keeps the directory with its trailing slash and keeps the extension, but replaces the file
	 * name with "TradeMap" plus the map suffix. For example, ".../img/card.png" becomes
	 * ".../img/TradeMap" + suffix + ".png".
	 */
	public static String toMapImage(String strServerImage){
		String strLocalImage = strServerImage;
		if (strServerImage != null){
			int pos = strServerImage.lastIndexOf("/");
			if (pos > 0){
				String server = strServerImage.substring(0,pos+1);
				int index = strServerImage.lastIndexOf(".");
				String ext = strServerImage.substring(index);
				strLocalImage =  server + "TradeMap" + Config.getMapIconSuffix() + ext;
				return strLocalImage;
			}				
		}
		
		return strLocalImage;
	}
	
	
	/**
	 * Reports the largest non-zero unit among years of 365 days, days, hours and minutes, or else
	 * "just now". A string that fails to parse comes back unchanged.
	 */
	public static String toShortTime(String strTime){
		String strResult = strTime;
 		SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy/MM/dd HH:mm" );
 		
 		try {
 			StringBuffer sb = new StringBuffer();
			Date d = sdf.parse(strTime);
			long year_sec = 60L * 60L * 24L * 365L;
	 		long day_sec =  60L * 60L * 24L;
	 		long hour_sec = 60L * 60L;
	 		long min_sec = 60L;
	 		long time_dif = (System.currentTimeMillis() - d.getTime()) / 1000L;
	 		long year = time_dif / year_sec;
	 		if (year > 0){
	 			sb.append(year);
	 			sb.append("年前");
	 			strResult = sb.toString();
	 		}else{
	 			// For example, a difference of 90000 seconds gives 0 years and 90000 / 86400 = 1
	 			// day, so the label is "1 day ago".
	 			long day = (time_dif % year_sec) / day_sec;
	 			if (day > 0){
	 				sb.append(day);
	 				sb.append("天前");
	 				strResult = sb.toString();
	 			}else {
		 			long hour = (time_dif % day_sec) / hour_sec;
		 			if (hour > 0){
		 				sb.append(hour);
		 				sb.append("小时前");
		 				strResult = sb.toString();
		 			}else{
		 				// Reached only when hours are 0, so the remainder is under an hour and
		 				// minutes stay below 60. A future time makes every value here zero or
		 				// negative, which falls through to "just now".
		 				long min = (time_dif % day_sec) / min_sec;
		 				if (min > 0){
		 					sb.append(min);
		 					sb.append("分钟前");
		 					strResult = sb.toString();
		 				}else{
		 					strResult = "刚刚";
		 				}
		 			}
	 			}
	 		}
			
		} catch (ParseException e) {

		} 

 		return strResult;
	}
	
	public static int BKDRHash(String str){
		int seed = 131;
		int hash = 0;
		byte[] bs = str.getBytes();
		for (int i=0; i<bs.length; ++i){
			// Uses the default charset's signed bytes and lets int overflow wrap. The mask then
			// clears the sign bit so the result is never negative. For example, "ab" gives 97 *
			// 131 + 98 = 12805.
			hash = hash * seed + bs[i];
		}
		
		return (int) (hash & 0x7fffffffL);
	}
	
	public static int dip2px(Context context,float dpValue){ 
		float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 rounds to the nearest pixel for positive values. For example, 9dp at density
		// 1.5 gives 13.5 + 0.5 = 14 px.
		return (int)(dpValue * scale + 0.5f); 
	}
}
