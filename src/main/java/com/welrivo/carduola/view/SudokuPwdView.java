/*
 * Draws a 3x3 grid of point bitmaps, records the order in which a finger drags across them, and
 * reports that order to a Handler as a string of point ids. The grid is laid out on the first draw
 * at which the view has a non-zero size. Until then, draws show nothing and touches are refused. A
 * touch down starts a new selection, each move appends at most one newly entered point, and
 * lifting the finger sends the joined ids (0 to 8) as an INPUT_SUCCESS message. setDispatch
 * supplies the Handler, and clearPassword empties the selection.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaUtil;

import java.util.ArrayList;

public class SudokuPwdView extends View {
	/**
	 * Value of Message.what for a finished pattern; Message.obj carries the string of ids.
	 */
	public final static int INPUT_SUCCESS=60001;
	
	int width;
	int height;
	/**
	 * Latest touch position, used as the loose end of the line that follows the finger while it is
	 * down.
	 */
	int moveX,moveY;
	
	private final Paint linePaint=new Paint();
	private Handler mhandler=null;
	private Bitmap defaultBitmap;
	private Bitmap selectedBitmap; 
	/**
	 * Half the bitmap width, added to a point's top-left corner to get its center.
	 */
	int pointRadius;
	/**
	 * Bitmap width, used as both the width and the height of each point's hit box and of the
	 * layout cell.
	 */
	int pointSize;
	/**
	 * Nine slots that stay null until initPoints lays them out; points[0]==null is the test for
	 * "not laid out yet".
	 */
	PointInfo[] points;
	/**
	 * Points in the order they were entered; the move handler adds no id twice.
	 */
	ArrayList<PointInfo> selectPoints;
	boolean isPress;
	
	public SudokuPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.points=new PointInfo[9];
		this.selectPoints=new ArrayList<PointInfo>();
		this.isPress=false;
		
		// The sizes of both hit boxes and layout come from the default bitmap only.
		this.defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.lock_def);
		this.selectedBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.lock_pre);
		this.pointRadius=defaultBitmap.getWidth()/2;
		this.pointSize=defaultBitmap.getWidth();
		
		this.linePaint.setColor(Color.argb(160, 255, 255, 255));
		// 10dp converted to pixels for the connecting lines.
		this.linePaint.setStrokeWidth(CarduolaUtil.dip2px(context, 10));
		this.linePaint.setStrokeCap(Paint.Cap.ROUND);
		this.linePaint.setAntiAlias(true);
	}
	
	public SudokuPwdView(Context context){
		this(context,null);
	}
	
	public void setDispatch(Handler handle){
		this.mhandler=handle;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Frees the bitmap memory once the view leaves the window.
		if(this.defaultBitmap!=null){
			this.defaultBitmap.recycle();
			this.defaultBitmap=null;
		}
		if(this.selectedBitmap!=null){
			this.selectedBitmap.recycle();
			this.selectedBitmap=null;
		}
	}

	/**
	 * Selected points use the pressed bitmap; each of the others is drawn with the default bitmap
	 * after a linear search of the selection.
	 */
	private void drawNinePoint(Canvas canvas) {
		for(PointInfo point:this.selectPoints){
			canvas.drawBitmap(this.selectedBitmap, point.getX(), point.getY(),null);
		}
		for(PointInfo point:this.points){
			if(!isPointSelected(point.getId())){
				canvas.drawBitmap(this.defaultBitmap, point.getX(), point.getY(),null);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on every draw but returns at once after the first successful layout.
		initPoints();
		if(this.points[0]==null){
			super.onDraw(canvas);
			return;
		}
		drawNinePoint(canvas);
		int n=this.selectPoints.size();
		if(n>0){
			// Joins consecutive selected centers; with three points selected it draws 0→1 and 1→2.
			for(int i=1;i<n;i++){
				canvas.drawLine(this.selectPoints.get(i-1).getCenterX(), 
					this.selectPoints.get(i-1).getCenterY(), 
					this.selectPoints.get(i).getCenterX(), 
					this.selectPoints.get(i).getCenterY(), 
					this.linePaint);
			}
			// The trailing segment to the finger is drawn only while pressed, so after lifting the
			// pattern ends at its last point.
			if(n>0 && this.isPress){
				canvas.drawLine(this.selectPoints.get(n-1).getCenterX(), 
					this.selectPoints.get(n-1).getCenterY(), 
					this.moveX,this.moveY, 
					this.linePaint);
			}
		}
		super.onDraw(canvas);
	}
	
	public void clearPassword(){
		this.selectPoints.clear();
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("onTouchEvent:"+event.getAction());
		// Returning false before layout means this view does not receive the rest of the gesture.
		if(this.points[0]==null) return false;
		return handlingEvent(event);
	}
	
	/**
	 * Down, move and up return true so the gesture keeps arriving here; any other action returns
	 * false and leaves the state untouched.
	 */
	private boolean handlingEvent(MotionEvent event){
		boolean flag = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			flag=true;
			this.isPress=true;
			// Each down starts a fresh pattern, whose first point is the one under the finger, if
			// any.
			this.selectPoints.clear();
			this.moveX=(int) event.getX();
			this.moveY=(int) event.getY();
			for(PointInfo point:this.points){
				if(point.isPointIn(this.moveX,this.moveY)){
					this.selectPoints.add(point);
					break;
				}
			}
			invalidate();
		}break;
		case MotionEvent.ACTION_MOVE:{
			flag=true;
			this.moveX=(int) event.getX();
			this.moveY=(int) event.getY();
			
			for(PointInfo point:this.points){
				// Adds only the first unselected point under the finger, so a point skipped
				// between two move samples is not added.
				if(point.isPointIn(this.moveX,this.moveY) && !isPointSelected(point.getId())){
					this.selectPoints.add(point);
					break;
				}
			}
			
			invalidate();
		}break;
		case MotionEvent.ACTION_UP:{
			flag=true;
			// isPress is cleared before the redraw so the trailing line disappears, and then the
			// pattern is reported.
			this.isPress=false;
			invalidate();
			dispatchMessage();
		}break;
		}
		return flag;
	}
	
	private boolean isPointSelected(int id){
		for(PointInfo info:this.selectPoints){
			if(info.getId()==id){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends nothing when there is no Handler or no selection. Ids are appended as digits, so a
	 * drag over 0, 4 and 8 gives "048".
	 */
	private final void dispatchMessage(){
		if(this.mhandler==null) return;
		if(!this.selectPoints.isEmpty()){
			StringBuffer strBuffer = new StringBuffer(32);
			for (PointInfo point : this.selectPoints) {
				strBuffer.append(String.valueOf(point.getId()));
			}
			this.mhandler.obtainMessage(INPUT_SUCCESS, strBuffer.toString()).sendToTarget();
		}
	}

	
	/**
	 * Returns without laying out while the size is zero, leaving points[0] null so that onDraw and
	 * onTouchEvent try again later.
	 */
	private void initPoints() {
		if(this.points[0]!=null) return;
		this.width=this.getWidth();
		this.height=this.getHeight();
		if(this.width==0 || this.height==0) return;
		this.selectPoints.clear();
		
		float x=0F,y=0F,deltaCol=0F,deltaRow=0F;
		int length=this.points.length;
		
		// Landscape: the gap comes from the height. With a height of 300 and a pointSize of 60,
		// the gap is (300-180)/3=40 and rows start at y=20, 120 and 220, leaving a 20px margin
		// below. x centers the three columns.
		if(this.width > this.height){
			deltaCol=(this.height-this.pointSize*3)/3F;
			y=deltaCol/2F;
			x=(this.width-this.pointSize*3-2*deltaCol)/2F;
			for(int i=0;i<length;i++){
				// Every third point starts a new row and resets x to the left edge.
				if(i>0 && i%3==0){
					x=(this.width-this.pointSize*3-2*deltaCol)/2F;
					y+=this.pointSize+deltaCol;
				}
				this.points[i]=new PointInfo(i,x,y);
				x+=this.pointSize+deltaCol;
			}
		}else{
			// Portrait: the gap comes from the width, the side margins are half a gap, and y
			// centers the three rows vertically.
			deltaRow=(this.width-this.pointSize*3)/3F;
			x=deltaRow/2F;
			y=(this.height-this.pointSize*3-2*deltaRow)/2F;
			for(int i=0;i<length;i++){
				if(i>0 && i%3==0){
					x=deltaRow/2F;
					y+=this.pointSize+deltaRow;
				}
				this.points[i]=new PointInfo(i,x,y);
				x+=this.pointSize+deltaRow;
			}
		}
	}
	
	/**
	 * Holds a point's top-left corner and id; center and hit test use the outer pointRadius and
	 * pointSize.
	 */
	private class PointInfo{
		private int id;
		private float X;
		private float Y;
		public PointInfo(int id,float defaultX,float defaultY){
			this.id=id;
			this.X=defaultX;
			this.Y=defaultY;
		}
		
		public int getId(){
			return this.id;
		}
		public float getX(){
			return this.X;
		}
		public float getY(){
			return this.Y;
		}
		public float getCenterX(){
			return this.X+pointRadius;
		}
		public float getCenterY(){
			return this.Y+pointRadius;
		}
		/**
		 * Uses strict inequalities, so a touch exactly on the box edge does not count.
		 */
		public boolean isPointIn(int x,int y){
			boolean flag_x,flag_y;
			
			if(x>this.X && x<this.X+pointSize){
				flag_x=true;
			}else{
				flag_x=false;
			}
			
			if(y>this.Y && y<this.Y+pointSize){
				flag_y=true;
			}else{
				flag_y=false;
			}
			
			return (flag_x && flag_y);
		}
	}
}
