/*
 * A View that animates a drawable along a small elliptical path. On each onDraw, thinkNextStep
 * advances the distance along the path, and at intervals it first picks a random action (rest,
 * forward or back) and step size. The image is then drawn centred on that path point on a canvas
 * rotated 40 degrees, and the next frame is requested. onMeasure sizes the view to fit the rotated
 * path plus the image and sets the offsets that centre the path.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

import java.util.Random;

public class circularImage extends View {        
	/**
	 * curCountourPos is the 1-based index of the contour being followed, and contourNums is how
	 * many the path has.
	 */
	int curCountourPos,contourNums;
    Random random = new Random();
    int leftTranslate,topTranslate;
    int r;
    double x; float rotate;
    int circularWidth,circularHeight;
    /**
     * curLength is the pixel distance along the current contour, and curStep is the amount it
     * changes per frame.
     */
    float curStep,curLength,curMaxPathLength;
    long actionStartTime,howlong = 300;
    enum Direction{
    	forward,back,rest;
    };
    Direction curDir;
	Path mPath;
	PathMeasure mPathMeasure;	
	Drawable img;
	public circularImage(Context context) {
		super(context);
		init(null);
	}

	public circularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public circularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		img = getResources().getDrawable(R.drawable.scene_eagle);
		img.setBounds(0,0,img.getIntrinsicWidth(),img.getIntrinsicHeight());
		initPath();		
	}
	
	private void initPath()
	{
		mPath = new Path();
    	circularWidth = ViewUtility.dip2pixel(getContext(), 50); 
    	circularHeight = ViewUtility.dip2pixel(getContext(), 28); 

		mPath.reset();
		// The path is a 50 by 28 dip oval, converted to pixels.
		mPath.addOval(new RectF(0,0,circularWidth,circularHeight),Path.Direction.CCW);
		mPath.close();
		
		
		mPathMeasure = new PathMeasure(mPath,true);
		caculateConTourNum();
		mPathMeasure.setPath(mPath,true);
		moveToContour(1,Direction.forward);
	}
	
	private void caculateConTourNum() 
	{
		// Counting starts at 1 for the contour the measure is already on, then adds one for each
		// further contour.
		int num = 1;
		while(mPathMeasure.nextContour()){num++;}
		contourNums = num;		
	}

	private void moveToContour(int pos,Direction direction)
	{
		// pos of 1 or more steps to that contour, wrapping back to the first when there are fewer.
		// pos below 1 selects the last. Forward starts at distance 0 and back at the contour's
		// end, so running past either end wraps around the loop.
		if(pos >= 1)
		{
			mPathMeasure.setPath(mPath,true);
			int p = 1;
			for(; p  < pos ;  p++){
				if(mPathMeasure.nextContour()==false){
					p = 1;
					mPathMeasure.setPath(mPath,true);
					break;
				}
			}
			pos = p;
		}else{
			//move to the last
			mPathMeasure.setPath(mPath,true);
			int p = 1;
			for(; p  < contourNums ;  p++){
				mPathMeasure.nextContour();
			}
			pos = contourNums;
		}
		
		curCountourPos = pos;
		curMaxPathLength = mPathMeasure.getLength();
		if(direction == Direction.forward){
			curLength = 0;
		}else{
			curLength = curMaxPathLength;
		}
	}
	
	private void thinkNextStep()
	{
		// actionStartTime starts at 0, so the first call always picks an action and curDir is set
		// before the switch uses it.
		if(System.currentTimeMillis() - actionStartTime > howlong)
		{
			//制定下一步行为
			int ran = random.nextInt(10);
			// Chances are rest 60% for 300 ms, forward 30% for 500 ms and back 10% for 200 ms.
			// Steps are 0.2 px at 60%, 0.1 px at 30% and 0.3 px at 10% per frame.
			if(ran < 6)
			{
				curDir = Direction.rest;				
				howlong = 300;
			}else if(ran < 9){
				curDir = Direction.forward;				
				howlong = 500;
			}else{
				curDir = Direction.back;				
				howlong = 200;
			}
			
			ran = random.nextInt(10);
			
			if(ran < 6){
				curStep = 0.2f;
			}else if(ran < 9){
				curStep = 0.1f;
			}else{
				curStep = 0.3f;
			}
			
			actionStartTime = System.currentTimeMillis();
		}
		
		
		// Rest has no case, so the position holds.
		switch (curDir)
		{
			case forward:
			{
				curLength += curStep;
				if(curLength > curMaxPathLength)
				{
					moveToContour(curCountourPos + 1,Direction.forward);
				}
				break;
			}
			case back:
			{
				curLength -= curStep;
				if(curLength < 0)
				{
					moveToContour(curCountourPos - 1,Direction.back);
				}
				break;
			}

		}
	}

	protected void onDraw(Canvas canvas) {

		thinkNextStep();

    	float[] pos = new float[2];
		mPathMeasure.getPosTan(curLength,pos,null);
	
		//然后对画布进行偏移,最终点为中心点
		double x1 = pos[0] + leftTranslate - img.getIntrinsicWidth() / 2;
		// Subtracting half the intrinsic size centres the image on the path point.
		double y1 = pos[1] + topTranslate - img.getIntrinsicHeight() / 2;
		canvas.save();
		// Rotating around the view centre tilts the oval by 40 degrees.
		canvas.rotate(40, getWidth() / 2, getHeight() / 2);
		canvas.translate((float)(x1),(float) (y1));
		
		img.draw(canvas);
		canvas.restore();
		
		// Requesting a redraw from onDraw keeps the animation running every frame, so its speed
		// depends on the frame rate.
		postInvalidate();			
	}		
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int imgwidth = img.getIntrinsicWidth();
		int imgheight = img.getIntrinsicHeight();
		int wideLength = Math.max(imgwidth, imgheight);
		// Measure specs are ignored. The oval's diagonal plus the image's larger side lets the
		// rotated path fit. For example, at density 2 the oval is 100 by 56 px, with a diagonal of
		// about 114. With a 40 px image, both sides are 154 and the offsets are 27 and 49.
		int width = (int) (Math.sqrt(circularWidth*circularWidth+circularHeight*circularHeight) + wideLength);
		int height = (int) (Math.sqrt(circularWidth*circularWidth+circularHeight*circularHeight) + wideLength);
		leftTranslate = (width - circularWidth)/2;
		topTranslate = (height - circularHeight)/2;
		
		setMeasuredDimension(width, height);
	}

}
