/*
 * Contract for views that step themselves forward on a repeating timer.
 */
package com.obbevia.lib.view;

public interface TimerAnimatedView {
	public void setDelay(int delayMultiplier);
	public int getDelay();
	public void startAnimationTimer();
	public void stopAnimationTimer();
}
