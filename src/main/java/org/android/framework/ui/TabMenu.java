/*
 * Draws one navigation tab on its own canvas: a state bitmap, an icon with a text label, and a
 * numeric hint badge, in colors that follow its selected state. ActivityManager configures it by
 * calling loadRect, setFlag, loadTextResource, loadBitmapResource and loadHintBitmap in that
 * order, since each later loader reads the size, flag or measured text stored by the earlier ones.
 * Drawing uses the width and height given to loadRect rather than the measured view size.
 * setSelectedState, resetState and setHintNumber change state and invalidate, so onDraw repaints
 * from the stored fields.
 */
package org.android.framework.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TabMenu extends ImageView {

	private static final int STATE_SELECTED = 1;
	private static final int STATE_UNSELECTED = 0;
	private static final int STATE_UNKOWN = -1;
	
	//文本的字体颜色
	static final int TEXT_COLOR_UNSELECT = 0x48FFFFFF;
	static final int TEXT_COLOR_SELECT = 0xffffffff;
	
	/**
	 * Pixels kept between icon and text when fitting the icon and when placing vertical text.
	 */
	private static final int ICON_PADDING = 10;
	
	/**
	 * Text sizes of this value or more are rejected by loadTextResource.
	 */
	private static final int TEXT_MAX_SIZE = 30;
	
	
	private Bitmap menu_selected;
	private Bitmap menu_unselected;
	private Bitmap menu_bg;
	private Bitmap menu_icon;
	private Bitmap hintBg;
	private int hintText;
	private int hintTextSize;
	private int hintWidth;
	private int hintHeight;
	
	private int width;
	private int height;
	private int state = STATE_UNSELECTED;
	
	private Paint paint = new Paint();
	
	private byte flag;
	private String text ;
	private int textSize;
	private int left ;
	private int text_h ;
	/**
	 * Measured label size; it stays 0 until loadTextResource accepts a size, and
	 * loadBitmapResource may cut text_w to half the width.
	 */
	private int text_w ;
	private int icon_h;
	private int icon_w;
	private int top;
	/**
	 * Top offset for the state bitmaps and the hint badge, taken from the tab's top padding when a
	 * selected or unselected bitmap is loaded.
	 */
	private int iconTop;
	
	public TabMenu(Context context) {
		this(context, null);
	}
	
	public TabMenu(Context context, AttributeSet attr) {
		super(context, attr);
		paint.setAntiAlias(true);
		//initial data
		text = null;
		textSize = 16;
		left = 0;
		text_h = 0;
		text_w = 0;
		icon_h = 0;
		icon_w = 0;
		// Overwritten by setFlag when ActivityManager builds the bar.
		flag = Tab.DRAW_MODE_BITMAP_SWITCH | Tab.DRAW_MODE_TEXT_HORIZONTAL;
		hintTextSize = 16;
		hintText = 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//draw work.
		switch(flag & 0xf) {
		case Tab.DRAW_MODE_BITMAP_SWITCH:
			if(state == STATE_SELECTED && menu_selected != null) {
				int left = (width - menu_selected.getWidth()) >> 1;
				int top = (height - iconTop - menu_selected.getHeight()) >> 1;
				canvas.drawBitmap(menu_selected, left, top + iconTop, paint);
			} else if(menu_unselected != null) {
				int left = (width - menu_unselected.getWidth()) >> 1;
				int top = (height - iconTop - menu_unselected.getHeight()) >> 1;
				canvas.drawBitmap(menu_unselected, left, top + iconTop, paint);
			}
			break;
		case Tab.DRAW_MODE_BITMAP_OVERLAP:
			if(state == STATE_SELECTED && menu_bg != null) {
				canvas.drawBitmap(menu_bg, 0 , 0, paint);
			}
			if(menu_selected != null) {
				canvas.drawBitmap(menu_selected, 0, 0, paint);
			}
			break;
		}
		
		// The paint color is saved here and restored at the end because the text branches change
		// it.
		int _color = paint.getColor();
		
		// Only one text mode may be set; a flag with two text bits matches no case and draws no
		// icon or text.
		switch(flag & 0xf0) {
		case Tab.DRAW_MODE_TEXT_HORIZONTAL:
			int _top = 0;
			if(menu_icon != null) {
				int w = icon_w;
				if(text != null) {
					w += text_w;
				}
				// Icon and text are centered as one block that leaves out the 5-pixel gap: width
				// 120, icon 32 and text 40 place the icon at 24 and the text at 61.
				left = (width - w) >> 1;
				_top = (height - icon_h) >> 1;
				canvas.drawBitmap(menu_icon, left, _top, paint);
				left += icon_w + 5;
			} else {
				left = (width - text_w) >> 1;
			}
			
			if(text != null) {
				paint.setColor(state == STATE_SELECTED ? TEXT_COLOR_SELECT : TEXT_COLOR_UNSELECT);
				paint.setTextSize(textSize);
				int _th = getTextHeight(textSize);
				// Baseline is the centered text box top plus three quarters of its height: height
				// 100 and text height 22 give 39 + 16 = 55.
				_top = ((height - _th) >> 1) + ((_th * 3) >> 2);
				canvas.drawText(text, left, _top, paint);
			}
			break;
		case Tab.DRAW_MODE_TEXT_VERTICAL:
			if(menu_icon != null) {
				int _h = icon_h;
				if(text != null) {
					_h += text_h;
				}
				top = (height - _h) >> 1;
				canvas.drawBitmap(menu_icon, (width - icon_w) >> 1, top, paint);
				// Moves past the icon and the padding, plus three quarters of the text height to
				// reach the baseline.
				top += icon_h + ICON_PADDING + ((text_h * 3) >> 2);
			} else {
				top = ((height - text_h) >> 1);
			}
			
			if(text != null) {
				paint.setColor(state == STATE_SELECTED ? TEXT_COLOR_SELECT : TEXT_COLOR_UNSELECT);
				paint.setTextSize(textSize);
				canvas.drawText(text, (width - text_w) >> 1, top, paint);
			}
			break;
		case Tab.DRAW_MODE_TEXT_BOTTOM:
			// Baseline sits half a text height above the bottom: height 100 and text height 22
			// give 89.
			top = height - (text_h >> 1);
			if(text != null) {
				paint.setColor(state == STATE_SELECTED ? TEXT_COLOR_SELECT : TEXT_COLOR_UNSELECT);
				paint.setTextSize(textSize);
				canvas.drawText(text, (width - text_w) >> 1, top, paint);
			}
			break;
		}
		
		
		
		// The badge appears only for positive numbers; its bitmap starts at the horizontal center,
		// one pixel below iconTop, and the number is drawn one text width further right.
		if(hintText > 0) {
			int _left = width >> 1;
			int _top = iconTop;
			
			if(hintBg != null) {
				canvas.drawBitmap(hintBg, _left, _top + 1, paint);
			}
			
			String hint = String.valueOf(hintText);
			int _h = 0;
			paint.setColor(Color.WHITE);
			paint.setTextSize(hintTextSize);
			int _w = getTextWidth(hint, hintTextSize);
			_h = getTextHeight(hintTextSize);
			canvas.drawText(hint, _left + _w , _top + _h, paint);
		}
		paint.setColor(_color);
	}
	
	/**
	 * Both helpers measure with a new default Paint, so they ignore this view's paint; the height
	 * is the font's descent minus ascent, rounded up.
	 */
	public static final int getTextWidth(String text, int size) {
		Paint paint = new Paint();
    	paint.setTextSize(size);
    	return (int)paint.measureText(text);
	}
	
	public static final int getTextHeight(int size) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	public void setSelectedState() {
		setState(STATE_SELECTED);
	}
	
	public void resetState() {
		setState(STATE_UNSELECTED);
	}
	
	/**
	 * Zero or a negative number hides the badge.
	 */
	public void setHintNumber(int number) {
		hintText = number;
		invalidate();
	}
	
	protected final void loadHintBitmap(Bitmap bitmap) {
		// Needs loadRect first; the badge is a square a quarter of the width, so a 120-pixel cell
		// gives 30x30, and widths under 8 skip it.
		if(bitmap != null && width >= 8) {
			hintWidth = width >> 2;
			hintHeight = width >> 2;
			hintBg = Bitmap.createScaledBitmap(bitmap, hintWidth, hintHeight, true);
		}
	}
	
	private void setState(int state) {
		this.state = state;
		invalidate();
	}
	
	/**
	 * Stores the size only; it neither resizes the view nor rescales bitmaps already loaded.
	 */
	protected final void loadRect(int w, int h) {
		width = w;
		height = h;
	}
	
	protected final void setFlag(byte flag) {
		this.flag = flag;
	}
	
	protected final void loadTextResource(String text, int textSize) {
		// Null text keeps the current label; a size outside 1 to 29 still sets the text but keeps
		// the old size and measurements.
		if(text == null) {
			return;
		}
		this.text = text;
		if(textSize > 0 && textSize < TEXT_MAX_SIZE) {
			this.textSize = textSize;
			text_w = getTextWidth(text, this.textSize);
			text_h = getTextHeight(this.textSize);
		}
	}
	
	protected final void loadBitmapResource(Bitmap icon, Bitmap bg, Bitmap ss, Bitmap ns, int iconTop1, int iconBottom) {
		if(icon != null) {
			int w = icon.getWidth();
			int h = icon.getHeight();
			// Sides as large as the cell are first halved, then the icon is fitted to the space
			// left by the text and ICON_PADDING. Example, horizontal: width 120, height 100, text
			// 40 and a 64x64 icon give limits 70 and 90, so the icon is kept as is.
			if(w >= width) {
				w = width >> 1;
			}
			if(h >= height) {
				h = height >> 1;
			}
			if(text_w >= width) {
				text_w = width >> 1;
			}
			
			boolean horizontal = (flag & Tab.DRAW_MODE_TEXT_HORIZONTAL) == Tab.DRAW_MODE_TEXT_HORIZONTAL;
			int _w = 0;
			int _h = 0;
			if(horizontal) {
				
				if(w > width - text_w - ICON_PADDING) {
					_w = width - text_w - ICON_PADDING;
				} else {
					_w = w;
				}
				
				if(h > height - ICON_PADDING) {
					_h = height - ICON_PADDING;
				} else {
					_h = h;
				}
			} else {
				
				if(w > width - ICON_PADDING) {
					_w = width - ICON_PADDING;
				} else {
					_w = w;
				}
				
				if(h > height - text_h - ICON_PADDING) {
					_h = height - text_h - ICON_PADDING;
				} else {
					_h = h;
				}
			}
			
			// When resized, the scaled copy replaces the icon and the passed bitmap is recycled,
			// so the caller must not draw it again.
			if(_w != w || _h != h) {
				menu_icon = Bitmap.createScaledBitmap(icon, _w, _h, true);
				icon_w = _w;
				icon_h = _h;
				icon.recycle();
			} else {
				menu_icon = icon;
				icon_w = w;
				icon_h = h;
			}
			
		}
		
		if(bg != null) {
			// Stretched to the full cell, ignoring its aspect ratio.
			menu_bg = Bitmap.createScaledBitmap(bg, width, height, true);
		}
		
		if(ss != null) {
			iconTop = iconTop1;
			float ratio = ss.getWidth() / (float)ss.getHeight();
			// Selected and unselected bitmaps are fitted to the height left after both paddings,
			// keeping aspect ratio: height 100 with paddings 10 and 10 turns a 100x100 image into
			// 80x80; an image already within the width and that height is kept unscaled.
			int _h = height-iconTop-iconBottom;
			int _w = (int)(_h * ratio);
			if(ss.getWidth() <= width && ss.getHeight() <= _h) {
				menu_selected = ss;
			} else {
				menu_selected = Bitmap.createScaledBitmap(ss, _w, _h, true);
			}
		}
		if(ns != null) {
			iconTop = iconTop1;
			float ratio = ns.getWidth() / (float)ns.getHeight();
			int _h = height-iconTop-iconBottom;
			int _w = (int)(_h * ratio);
			if(ns.getWidth() <= width && ns.getHeight() <= _h) {
				menu_unselected = ns;
			} else {
				menu_unselected = Bitmap.createScaledBitmap(ns, _w, _h, true);
			}
		}
	}
}
