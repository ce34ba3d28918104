package com.calnevio.ecmobile.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnevio.BeeFramework.Utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTextView extends TextView {  
	  
	private static final SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");  
	private CountDownTimer countdownTimer; 
	private Long lastTime; 
	private Activity activity;
	private Date now = null;
	private Date date = null;  

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) 
	{  
		super(context, attrs, defStyle);  
	}  
	
	public TimeTextView(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  
	
	public TimeTextView(Context context) 
	{  
		super(context);  
	}

	/**
	 * duration is the countdown length in milliseconds, ticking every 1000 ms. endDate is only
	 * passed to TimeUtil.timeLeft for the text. isDestroyed needs API 17, hence the lint
	 * suppression.
	 */
	@SuppressLint("NewApi")
	public void setCuntDownTime(final String endDate,final Activity activity,Long duration){
		
		if (!activity.isFinishing() && !activity.isDestroyed())  { 
		//销毁重复创建
		if (countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
		//新建一个倒计时
		countdownTimer = new CountDownTimer(duration, 1000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	        	// Ticking stops once the activity is finishing or destroyed, so text is never set
	        	// on a closing screen.
	        	if (!activity.isFinishing() && !activity.isDestroyed()) {
			//文字描述
			String contentString = "";
			//时间字符串
			String timeString = TimeUtil.timeLeft(endDate);
			//组合文字
			Spanned htmlString = Html.fromHtml(contentString
			+ "<font color=#FF0000>"+timeString+"</font>");

			setText(htmlString);
	        	}else{
	        		if (countdownTimer!=null){
			//结束倒计时
	        		countdownTimer.cancel();
					countdownTimer=null;
	        	}}
		}
	    @Override
	    public void onFinish() {
	        //设置文字
	    	setEnabled(true);
			setText("活动已结束");
			countdownTimer.cancel();
			countdownTimer = null;
	    }
		};
	//开始计时
		countdownTimer.start();
		}
	}

	/** Stops the running countdown, if any, and blanks it, so a reused row does not keep another row's time. */
	public void cancelCountDown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		setText("");
	}
}
