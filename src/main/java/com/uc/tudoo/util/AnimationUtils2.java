/*
 * Builds and immediately starts animators from the nineoldandroids backport that either write
 * alpha or scale to a view through ViewHelper or hand animated values to caller listeners, plus
 * one helper that drives a rebound spring. Each call makes its own animator, so calls share no
 * state, and only fadeIn and fadeOut return theirs for the caller to cancel or extend. Runnable
 * callbacks fire from the animator's start and end events and are skipped when null.
 */
package com.uc.tudoo.util;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class AnimationUtils2 {

	/**
	 * Each frame writes the animated value as alpha, so the fade always starts from 0 whatever the
	 * view's current alpha is, rising linearly over 300 ms.
	 */
	public static ValueAnimator fadeIn(final View view){
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(300);
		anim.setInterpolator(new LinearInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				ViewHelper.setAlpha(view, value);
			}
		});
		anim.start();
		return anim;
	};
	
	/**
	 * Mirrors fadeIn from 1 down to 0; endAction runs in onAnimationEnd, after the final alpha
	 * write.
	 */
	public static ValueAnimator fadeOut(final View view, final Runnable endAction){
		ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
		anim.setDuration(300);
		anim.setInterpolator(new LinearInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				ViewHelper.setAlpha(view, value);
			}
		});
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				if(endAction != null)
					endAction.run();
			}
			
			@Override
			public void onAnimationStart(Animator animator) {}
		});
		anim.start();
		return anim;
	};
	
	/**
	 * updateListener receives a linear 0 to 1 value over time milliseconds, for example about 0.5
	 * at 100 ms when time is 200; startAction runs when the animator starts and endAction when it
	 * ends.
	 */
	public static void startAnimation(long time, final Runnable startAction, final Runnable endAction
			, ValueAnimator.AnimatorUpdateListener updateListener){
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(time);
		anim.setInterpolator(new LinearInterpolator());
		anim.addUpdateListener(updateListener);
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		anim.start();
	}
	
	/**
	 * The elastic fraction overshoots 1, so the scale passes full size before settling: with
	 * period 0.45 the first peak is near input 0.225, where the fraction is about 1.21, giving a
	 * scale of 0.5 + 0.5 × 1.21 ≈ 1.1.
	 */
	public static void bounceIn(final View view){
		ValueAnimator anim = ValueAnimator.ofFloat(0.5f, 1f);
		anim.setDuration(500);
		anim.setInterpolator(new ElasticInterpolator(0.45f));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				ViewHelper.setScaleX(view, value);
				ViewHelper.setScaleY(view, value);
			}
		});
		anim.start();
	};
	
	/**
	 * values are passed straight through, so their count and order set the path. Each update hands
	 * the same value to both ViewHelper.setScaleX and setScaleY.
	 */
	public static void bounceTo(final View view, float... values){
		ValueAnimator anim = ValueAnimator.ofFloat(values);
		anim.setDuration(500);
		anim.setInterpolator(new ElasticInterpolator(0.45f));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				ViewHelper.setScaleX(view, value);
				ViewHelper.setScaleY(view, value);
			}
		});
		anim.start();
	};
	
	public static void animateValues(Interpolator interpolator, long duration,
			final Runnable startAction, final Runnable endAction
			, ValueAnimator.AnimatorUpdateListener updateListener, float... values){
		ValueAnimator anim = ValueAnimator.ofFloat(values);
		anim.setDuration(duration);
		anim.setInterpolator(interpolator);
		anim.addUpdateListener(updateListener);
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		anim.start();
	}
	
	/**
	 * anim2 with updateListener2 plays first, and anim1 with updateListener1 starts when it ends,
	 * 300 ms each over the same values; the Runnables are attached to the set, so each runs once
	 * for the whole 600 ms sequence.
	 */
	public static void playSequence(Interpolator interpolator, final Runnable startAction, final Runnable endAction, 
			ValueAnimator.AnimatorUpdateListener updateListener1, ValueAnimator.AnimatorUpdateListener updateListener2, float... values){
		ValueAnimator anim1 = ValueAnimator.ofFloat(values);
		anim1.setDuration(300);
		anim1.setInterpolator(interpolator);
		anim1.addUpdateListener(updateListener1);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		ValueAnimator anim2 = ValueAnimator.ofFloat(values);
		anim2.setDuration(300);
		anim2.addUpdateListener(updateListener2);
		anim2.setInterpolator(interpolator);
		
		animSet.play(anim2).before(anim1);
		animSet.start();
	}
	
	public static class ElasticInterpolator extends LinearInterpolator{
		/**
		 * Length of one oscillation in input units; a smaller value gives more swings before the
		 * curve settles.
		 */
		private float period;
		public ElasticInterpolator(float period){
			this.period = period;
		}
		
		// damped sine wave that overshoots and settles at 1
		@Override
		public float getInterpolation(float input) {
			// At input 0 the factor 2^0 is 1 and the sine argument is -pi/2, so the output is 0;
			// at input 1 the factor is 2^-10, so the output stays within 0.001 of 1.
			return (float) (Math.pow(2.0f, (-10.0f * input)) * Math.sin((double)(input-period/4.0f) * (2.0f*Math.PI) / period) + 1);
		}
	}

    /**
     * Starts a fresh spring (origami tension 40, friction 2.5) moving toward end value 1, at once
     * when delay is 0 or less, otherwise after delay milliseconds on the view's queue; the view is
     * used only for posting, so listener must apply the values and is the only holder of the
     * spring.
     */
    public static void springIn(final View view, long delay, SpringListener listener){
        final Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 2.5));
        spring.addListener(listener);
        if(delay > 0){
            view.postDelayed(new Runnable(){
                @Override
                public void run(){
                    spring.setEndValue(1.0);
                }
            }, delay);
        } else {
            spring.setEndValue(1.0);
        }
    }
}
