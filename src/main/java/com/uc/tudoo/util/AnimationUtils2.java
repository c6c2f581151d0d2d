package com.uc.tudoo.util;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.a.a.c;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * Each helper builds new animation objects on every call, so two calls on the same view share no
 * state. Only fadeIn and fadeOut return their object to the caller.
 */
public class AnimationUtils2 {

	/**
	 * The range is fixed at 0 to 1 and does not read the view's current state.
	 */
	public static com.a.a.m fadeIn(final View view){
		com.a.a.m anim = com.a.a.m.b(0f, 1f);
		anim.c(300);
		anim.a(new LinearInterpolator());
		anim.a(new com.a.a.m.b_2() {
			
			@Override
			public void a(com.a.a.m animation) {
				float value = (float) animation.l();
				com.a.c.a_2.a(view, value);
			}
		});
		anim.a();
		return anim;
	};
	
	public static com.a.a.m fadeOut(final View view, final Runnable endAction){
		com.a.a.m anim = com.a.a.m.b(1f, 0f);
		anim.c(300);
		anim.a(new LinearInterpolator());
		anim.a(new com.a.a.m.b_2() {
			
			@Override
			public void a(com.a.a.m animation) {
				float value = (float) animation.l();
				com.a.c.a_2.a(view, value);
			}
		});
		anim.a(new com.a.a.a_2.a_3() {
			
			@Override
			public void d(com.a.a.a_2 animator) {}
			
			@Override
			public void c(com.a.a.a_2 animator) {}
			
			@Override
			public void b(com.a.a.a_2 animator) {
				// endAction is optional; a null one is skipped.
				if(endAction != null)
					endAction.run();
			}
			
			@Override
			public void a(com.a.a.a_2 animator) {}
		});
		anim.a();
		return anim;
	};
	
	/**
	 * startAction and endAction may each be null. The caller's updateListener gets the 0-to-1
	 * range over the given time.
	 */
	public static void startAnimation(long time, final Runnable startAction, final Runnable endAction
			, com.a.a.m.b_2 updateListener){
		com.a.a.m anim = com.a.a.m.b(0f, 1f);
		anim.c(time);
		anim.a(new LinearInterpolator());
		anim.a(updateListener);
		anim.a(new com.a.a.a_2.a_3() {
			
			@Override
			public void d(com.a.a.a_2 animator) {}
			
			@Override
			public void c(com.a.a.a_2 animator) {}
			
			@Override
			public void b(com.a.a.a_2 animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void a(com.a.a.a_2 animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		anim.a();
	}
	
	public static void bounceIn(final View view){
		com.a.a.m anim = com.a.a.m.b(0.5f, 1f);
		anim.c(500);
		anim.a(new ElasticInterpolator(0.45f));
		anim.a(new com.a.a.m.b_2() {
			
			@Override
			public void a(com.a.a.m animation) {
				float value = (float) animation.l();
				com.a.c.a_2.b(view, value);
				com.a.c.a_2.c(view, value);
			}
		});
		anim.a();
	};
	
	/**
	 * values are passed straight through, so their count and order set the path. Each update hands
	 * the same value to both a_2.b and a_2.c.
	 */
	public static void bounceTo(final View view, float... values){
		com.a.a.m anim = com.a.a.m.b(values);
		anim.c(500);
		anim.a(new ElasticInterpolator(0.45f));
		anim.a(new com.a.a.m.b_2() {
			
			@Override
			public void a(com.a.a.m animation) {
				float value = (float) animation.l();
				com.a.c.a_2.b(view, value);
				com.a.c.a_2.c(view, value);
			}
		});
		anim.a();
	};
	
	public static void animateValues(Interpolator interpolator, long duration,
			final Runnable startAction, final Runnable endAction
			, com.a.a.m.b_2 updateListener, float... values){
		com.a.a.m anim = com.a.a.m.b(values);
		anim.c(duration);
		anim.a(interpolator);
		anim.a(updateListener);
		anim.a(new com.a.a.a_2.a_3() {
			
			@Override
			public void d(com.a.a.a_2 animator) {}
			
			@Override
			public void c(com.a.a.a_2 animator) {}
			
			@Override
			public void b(com.a.a.a_2 animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void a(com.a.a.a_2 animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		anim.a();
	}
	
	public static void playSequence(Interpolator interpolator, final Runnable startAction, final Runnable endAction, 
			com.a.a.m.b_2 updateListener1, com.a.a.m.b_2 updateListener2, float... values){
		// anim1 and anim2 share the same values, duration and interpolator; only their update
		// listeners differ.
		com.a.a.m anim1 = com.a.a.m.b(values);
		anim1.c(300);
		anim1.a(interpolator);
		anim1.a(updateListener1);
		
		c animSet = new c();
		animSet.a(new com.a.a.a_2.a_3() {
			
			@Override
			public void d(com.a.a.a_2 animator) {}
			
			@Override
			public void c(com.a.a.a_2 animator) {}
			
			@Override
			public void b(com.a.a.a_2 animator) {
				   if(endAction != null) 
					   endAction.run(); 
			}
			
			@Override
			public void a(com.a.a.a_2 animator) {
				if(startAction != null)
					startAction.run();
			}
		});
		com.a.a.m anim2 = com.a.a.m.b(values);
		anim2.c(300);
		anim2.a(updateListener2);
		anim2.a(interpolator);
		
		// anim2 goes to a() and anim1 to b(). Swapping them changes which listener fills each role
		// in the sequence.
		animSet.a(anim2).b(anim1);
		animSet.a();
	}
	
	/**
	 * Only getInterpolation is replaced, so none of the linear behaviour is used. A smaller period
	 * gives faster oscillation.
	 */
	public static class ElasticInterpolator extends LinearInterpolator{
		private float period;
		public ElasticInterpolator(float period){
			this.period = period;
		}
		
		// damped sine wave that overshoots and settles at 1
		@Override
		public float getInterpolation(float input) {
			// With period 0.45: f(0) = 1 * sin(-π/2) + 1 = 0, and f(1) ≈ 0.00098 * sin(12.39) + 1
			// ≈ 0.9998.
			return (float) (Math.pow(2.0f, (-10.0f * input)) * Math.sin((double)(input-period/4.0f) * (2.0f*Math.PI) / period) + 1);
		}
	}

    public static void springIn(final View view, long delay, SpringListener listener){
        // A new SpringSystem is created per call, so each spring runs apart from any other.
        final Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 2.5));
        spring.addListener(listener);
        // A delay of zero or less starts on the caller's thread at once. A positive delay defers
        // through the view's message queue.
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
