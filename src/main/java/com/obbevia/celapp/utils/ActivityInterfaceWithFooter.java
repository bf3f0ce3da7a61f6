/*
 * Contract for footer-bearing activities: footer handler, home and more flags, launching another
 * activity with optional self-finish and extras, network check, like property, help image and
 * login message.
 */
package com.obbevia.celapp.utils;

import android.os.Bundle;

import com.obbevia.celapp.utils.footer.FooterHandler;

public interface ActivityInterfaceWithFooter {
	public FooterHandler getFooterHandler();
	public boolean goHome();
	public boolean goMore();
	public void setGoHome(boolean flag);
	public void setGoMore(boolean flag);
	public void launchActivity(Class<?> targetClass, boolean finishSelf);
	public void launchActivity(Class<?> targetClass, boolean finishSelf, Bundle b);
	public void networkCheck();

	public R.app_specific.LikePropertyType getLikeProperty();
	public int getHelpImgId();
	public void showLoginMsg(String suffix);
}
