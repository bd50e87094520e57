package com.obtatec.aora.ebook.gui.download.view;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class DownloadAnimation extends Animation{
	float x;
	float y;
	public DownloadAnimation(float x,float y){
		this.x = x;
		this.y = y;
	}
	
	 int mCenterX,mCenterY;
	 
	 @Override 
	 protected void applyTransformation(float interpolatedTime, Transformation t) { 
	  Matrix matrix = t.getMatrix();
	  //end to small
	  float sc = (1- interpolatedTime*interpolatedTime);
	  t.setAlpha(sc);
	  matrix.preScale(sc +0.1f,sc+0.10f);
	  // Scale and rotation pivot on the view centre. The view makes two full turns while it moves
	  // x·t across and drops by y·t², reaching (x, y) at the end.
	  matrix.preRotate(-interpolatedTime * 720);
	  matrix.preTranslate(-mCenterX, -mCenterY);
	  matrix.postTranslate(mCenterX, mCenterY);
	  matrix.postTranslate(x*interpolatedTime, y*(interpolatedTime*interpolatedTime));
	   
	 } 
	
	@Override public void initialize(int width, int height, int parentWidth, 
	  int parentHeight) { 
	 super.initialize(width, height, parentWidth, parentHeight); 
	 mCenterX = width/2; 
	 mCenterY = height/2; 
	 setDuration(850); 
	 // The last frame stays after the animation ends, so the icon does not jump back.
	 setFillAfter(true); 
	 setInterpolator(new LinearInterpolator()); 
	} 
}
