/*
 * A borderless, modal loading dialog that shows one centred image spinning with a
 * linear-interpolated animation from R.anim.refresh. The image view and the animation are built in
 * onCreate, which runs during the first show, so show starts the animation only after super.show
 * has returned. The back key dismisses the dialog, and touches outside it do not.
 */
package com.zt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HkDialogLoading extends Dialog {

	Animation anim;
	ImageView vLoading;
	Context context;

	public HkDialogLoading(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		anim = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);
		anim.setInterpolator(new LinearInterpolator());
		
		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.icon_dialogloading);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(vLoading, params);
		
		setCanceledOnTouchOutside(false); 
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			flag = true;
			break;
		}

		return flag;
	}
	
	@Override
	public void show() {
		super.show();
		
		// vLoading and anim exist only after onCreate, which the first super.show call triggers,
		// so this order keeps the view from being null here.
		vLoading.startAnimation(anim);
	}
}
