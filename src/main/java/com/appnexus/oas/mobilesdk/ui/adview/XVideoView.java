/*
 * Prepares a VideoView with a black background, centered at full parent width with wrapped height
 * and the fixed id 10012, and registers itself as its own error listener. onError only logs;
 * returning false leaves the error unhandled, so VideoView's default error handling still runs.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

@SuppressLint("ViewConstructor")
public class XVideoView extends VideoView implements MediaPlayer.OnErrorListener {
	private String TAG=getClass().getSimpleName();
	public XVideoView(Context context) {
		super(context);
		this.setBackgroundColor(Color.BLACK);
		
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(params1);
		this.setId(10012);
		this.setOnErrorListener(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		XLogUtil.e(TAG, "onError");
		return false;
	}

}
