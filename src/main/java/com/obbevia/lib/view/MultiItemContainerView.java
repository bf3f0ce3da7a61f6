/*
 * Gives the layout resource ids for news, video and photo items.
 */
package com.obbevia.lib.view;

public interface MultiItemContainerView {
	public int getNewsLayoutId();
	public int getVideoLayoutId();
	public int getPhotoLayoutId();
}
