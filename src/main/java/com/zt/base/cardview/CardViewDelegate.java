/*
 * Gives card-view code access to its host view: it reads the background and padding flags, and
 * sets shadow padding, the background and the minimum size.
 */
package com.zt.base.cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {
	Drawable getCardBackground();
	View getCardView();
	boolean getUseCompatPadding();
	boolean getPreventCornerOverlap();
	void setShadowPadding(int left, int top, int right, int bottom);

	void setCardBackground(Drawable drawable);

	void setMinWidthHeightInternal(int minWidth, int minHeight);
}
