/*
 * Builds horizontal slide animations for swapping views in and out. Each factory returns a fresh
 * 400 ms linear TranslateAnimation, measured in fractions of the parent's width. The "in" variants
 * end at the resting place and the "out" variants start there.
 */
package at.sydeto.android.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class SydetoAnimations {
	
	/**
	 * Starts one parent width to the right and slides to rest.
	 */
	public static final Animation rightToLeftInAnimation(){
		Animation inAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
		        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		
		inAnimation.setDuration(400);
		inAnimation.setInterpolator(new LinearInterpolator());
		return inAnimation;
	}
	/**
	 * Slides from rest to one parent width to the left, pairing with rightToLeftInAnimation.
	 */
	public static final Animation rightToLeftOutAnimation(){
		Animation outAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
		        -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		
		outAnimation.setDuration(400);
		outAnimation.setInterpolator(new LinearInterpolator());
		return outAnimation;
	}

	/**
	 * Starts one parent width to the left and slides to rest.
	 */
	public static final Animation leftToRightInAnimation(){
		Animation inAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
		        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		
		inAnimation.setDuration(400);
		inAnimation.setInterpolator(new LinearInterpolator());
		return inAnimation;
	}
	
	/**
	 * Slides from rest to one parent width to the right, pairing with leftToRightInAnimation.
	 */
	public static final Animation leftToRightOutAnimation(){
		Animation outAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
		        1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		
		outAnimation.setDuration(400);
		outAnimation.setInterpolator(new LinearInterpolator());
		return outAnimation;
	}
}
