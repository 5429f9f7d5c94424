/*
 * Holds process-wide static settings for the app: broadcast action names, paging and alert
 * constants, a saved high-definition download flag, and choices that depend on screen width.
 * initContext must run first to bind the Context and SharedPreferences and to load the flag.
 * initDisplay must run to fill the shared DisplayMetrics that every width-based getter reads. Font
 * sizes, icon suffixes and map zoom each pick one of three buckets: width up to 320, width 540 or
 * more, or anything in between. It can also render a string as a QR code bitmap into an ImageView.
 */
package com.welrivo.carduola.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 系统配置
 *
 */
public final class Config {

	public static final String CACHEPATH = "mnt/sdcard/com.welrivo.carduola/";
	/*** 屏内提醒 */
	public static final int INSIDE_ALERT = 1;
	/*** 屏外提醒 */
	public static final int INSIDE_UNALERT = 0;
	/** 有变更提醒 */
	public static final int ALERT_DIFFERENT = 1;
	/** 无变更提醒 */
	public static final int UNALERT_DIFFERENT = 0;
	/** 启动提醒 */
	public static int insideAlert = INSIDE_ALERT;

	/** 地图搜索/或列表浏览 关闭状态*/
	public final static int BNT_OFF = 0;
	/** 地图搜索/或列表浏览 打开状态*/
	public final static int BNT_ON = 1;
	/** 第一页页码*/
	public final static int PAGE_FIRST = 1;
	/** 每页的大小*/
	public final static int PAGE_SIZE = 10;

	/** 自动登录 打开*/
	public final static int AUTO_LOGIN_ON = 1;
	/** 自动登录 关闭*/
	public final static int AUTO_LOGIN_OFF = 0;

	/** 卡圈状态改变广播**/
	public final static String MSG_ACTION = "com.welrivo.carduola.msg";
	/** 卡圈刷新广播**/
	public final static String MSG_ACTION_UPDATE = "com.welrivo.carduola.msg.update";
	/** 同步卡圈数据 */
	public final static String MSG_SYNC_CARDLIST = "com.welrivo.carduola.msg.sync";
	/** 城市更新**/
	public final static String MSG_UPDATE_CITY = "com.welrivo.carduola.msg.city";
	/** 状态**/
	public final static String MSG_TYPE = "_type";
	/** 对象**/
	public final static String MSG_OBJ = "_obj";
	/** 地理位置**/
	public final static String MSG_LOCATION = "_location";
	private static final String SharedName = "com_welrivo_carduola";
	/**
	 * Cached copy of the stored preference; it stays true until initContext loads the saved value,
	 * which also defaults to true when the key was never written.
	 */
	private static boolean HIGH_DEFINITION = true;
	public final static String KEY_HIGH_DEFITION = "_high";
	public final static String KEY_GUIDE_VERSION = "_guide";
	/**
	 * Set together with mContext by initContext and null until then, so getEditor fails and
	 * setHighDefitioin does nothing before initialization.
	 */
	private static SharedPreferences mSettings = null;
	private static Context mContext = null;

	/**
	 * Filled in place by initDisplay; every field stays 0 before that, so width-based getters fall
	 * into the smallest bucket because 0 <= 320.
	 */
	private final static DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Only the first call binds; later calls with another Context are ignored.
	 */
	public static void initContext(Context context) {
		if (mContext == null) {
			mContext = context;
			mSettings = mContext.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
			HIGH_DEFINITION = mSettings.getBoolean(KEY_HIGH_DEFITION,true);
		}
	}

	/**
	 * Writes synchronously through commit before updating the cached flag; before initContext
	 * neither the write nor the cache update happens.
	 */
	public static void setHighDefitioin(boolean high){
		if(mSettings!=null){
			mSettings.edit().putBoolean(KEY_HIGH_DEFITION, high).commit();
			HIGH_DEFINITION = high;
		}
	}
	
	public static boolean getDownloadHD(){
		return HIGH_DEFINITION;
	}
	
	public static Context getContext() {
		return mContext;
	}

	public static boolean hasInitialization() {
		return mContext != null;
	}

	public static void initDisplay(Display display) {
		display.getMetrics(displayMetrics);
	}

	/**
	 * Returns the integer dots-per-inch value widened to float, not the scale factor.
	 */
	public static float getDensity() {
		return displayMetrics.densityDpi;
	}

	public static int getWidthPixels() {
		return displayMetrics.widthPixels;
	}
	
	private static int LettersHeight = 0;

	public static int getLettersHeight() {
		return LettersHeight;
	}

	public static void setLettersHeight(int lettersHeight) {
		LettersHeight = lettersHeight;
	}

	/**
	 * Example: a 480-pixel-wide screen is neither <= 320 nor >= 540, so it gets 16, while a
	 * 720-pixel screen gets 20.
	 */
	public static int getBigFontSize() {
		int fontSize = 0;
		int width = getWidthPixels();
		if (width <= 320) {
			fontSize = 12;
		} else if (width >= 540) {
			fontSize = 20;
		} else {
			fontSize = 16;
		}
		return fontSize;
	}

	/**
	 * Same width buckets as getBigFontSize, each size 4 smaller: 8, 12 or 16.
	 */
	public static int getSmallFontSize() {
		int fontSize = 0;
		int width = getWidthPixels();
		if (width <= 320) {
			fontSize = 8;
		} else if (width >= 540) {
			fontSize = 16;
		} else {
			fontSize = 12;
		}
		return fontSize;
	}

	/**
	 * Sends an Intent that carries only the action and no extras; it is dropped silently if
	 * initContext was never called.
	 */
	public static void sendBroadcast(String action) {
		if (mContext != null) {
			Intent intent = new Intent();
			intent.setAction(action);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Multiplies before dividing in int arithmetic so the fraction is not truncated to zero first:
	 * width 720 with ratio 1 of 3 gives 720*1/3 = 240.
	 */
	static public int getRatioWidth(int widthRatio, int ofRatio) {
		return displayMetrics.widthPixels * widthRatio / ofRatio;
	}

	/**
	 * The cast truncates toward zero: 0.33 of 720 is 237.6 and is returned as 237.
	 */
	static public int getRatioWidth(float widthRatio) {
		return (int) (displayMetrics.widthPixels * widthRatio);
	}

	/**
	 * Same width buckets as the font sizes, mapped to the suffixes _20, _40 or _60.
	 */
	public static String getHighIconSuffix() {
		float width = displayMetrics.widthPixels;
		if (width <= 320) {
			return "_20";
		} else if (width >= 540) {
			return "_60";
		} else {
			return "_40";
		}
	}

	public static String getLowIconSuffix() {
		return "_20";
	}

	/**
	 * Map icons use one size step larger than getHighIconSuffix: _40, _60 or _80.
	 */
	public static String getMapIconSuffix() {
		float width = displayMetrics.widthPixels;
		if (width <= 320.0) {
			return "_40";
		} else if (width >= 540.0) {
			return "_80";
		} else {
			return "_60";
		}
	}

	/**
	 * Wider screens get one more zoom level: 13, 14 or 15.
	 */
	public static int getZoomLevel() {
		float width = displayMetrics.widthPixels;
		if (width <= 320.0) {
			return 13;
		} else if (width >= 540.0) {
			return 15;
		} else {
			return 14;
		}
	}

	public static int getDisplayWidth() {
		return displayMetrics.widthPixels;
	}

	public static int getDisplayHeight() {
		return displayMetrics.heightPixels;
	}

	public static float getScaledDensity() {
		return displayMetrics.scaledDensity;
	}

	/**
	 * Resolves a dimension resource id to whole pixels; initContext must have run, since mContext
	 * is dereferenced without a check.
	 */
	public static int getDimensPixel(int id) {
		return mContext.getResources().getDimensionPixelSize(id);
	}

	public static SharedPreferences getSharedPreferences() {
		return mSettings;
	}

	/**
	 * Returns a new editor on each call; the caller must commit or apply it.
	 */
	public static SharedPreferences.Editor getEditor() {
		return mSettings.edit();
	}

	private Config() {
	}
	
	/**
	 * Renders url as a 200x200 QR code and sets it on view; null or empty input returns with the
	 * view unchanged, and any exception during encoding leaves the view unchanged the same way.
	 */
	public void createQRImage(String url,ImageView view)
	 {
	        try
	        {
	            //判断URL合法性
	            if (url == null || "".equals(url) || url.length() < 1)
	            {
	                return;
	            }
	            //生成二维码
	            QRCodeWriter writer=new QRCodeWriter ();
	            final int QR_WIDTH = 200;
	            final int QR_HEIGHT = 200;
	            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
	            System.out.println("w:" + matrix.getWidth() + "h:" + matrix.getHeight()); 
	            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType,String>();
	            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");   //生成二维码支持中文
	           
	            BitMatrix  bitMatrix = new QRCodeWriter().encode(url,
	                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);                         
	            // Row-major ARGB buffer: module (x, y) is stored at y * 200 + x, opaque black when
	            // set and opaque white otherwise.
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
	            for (int y = 0; y < QR_HEIGHT; y++)
	            {
	                for (int x = 0; x < QR_WIDTH; x++)
	                {
	                    if (bitMatrix.get(x, y))
	                    {
	                        pixels[y * QR_WIDTH + x] = 0xff000000;
	                    }
	                    else
	                    {
	                        pixels[y * QR_WIDTH + x] = 0xffffffff;
	                    }

	                }
	            }
	            // ARGB_8888 matches the int colors written above, and setPixels uses QR_WIDTH as
	            // its stride because the rows are packed without padding.
	            Bitmap bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
	            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
	            view.setImageBitmap(bmp);
	        }
	        catch (Exception e)
	        {
	      
	        }
	        return;    
	}
}
