/*
 * Shows a banner ad bitmap sized from the container and slot configuration, and turns a tap into
 * the action its click URL names. onClick passes the stored URL to openUrl, which decodes it and
 * routes mailto, sms, tel and market links to their own intents and anything else to an in-app or
 * external browser. Each launcher first offers its intent to the click-to-action listener; if that
 * listener claims it, nothing is started or reported. isInBrowserLaunched is set when a browser
 * opens and read by onWindowVisibilityChanged to report the browser closing once the window is
 * visible again.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowser;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.net.URLDecoder;

public class XBannerImageView extends ImageView implements android.view.View.OnClickListener{
    
    private String TAG=getClass().getSimpleName();
    private IAdClickListener adClickListener;
    private Context context;
    private XAdView adViewContainer;
    private String clickThroughUrl=null; 
	private IHandleClickToAction adClickToActionListener;

    private IBannerAd bannerAdListener;
    private XAdSlotConfiguration xAdSlotConfiguration;
    /**
     * Set when a browser is launched and cleared after onBrowserClose is reported, so the close
     * callback fires once per launch.
     */
    private boolean isInBrowserLaunched=false;
    public XBannerImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public XBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public XBannerImageView(Context context){
      super(context);
    }
    
    /**
     * Only this constructor stores the container, listeners and click URL; views built with the
     * other constructors leave these fields null, although the click and layout paths read them.
     */
    public XBannerImageView(
			Context context,
			Bitmap bitmap,
			String clickUrl,
			XAdSlotConfiguration xAdSlotConfiguration,
			XAdView adViewContainer,
			IAdClickListener adClickListener,
			IBannerAd bannerAdListener,
			IHandleClickToAction adClickToActionListener) {

		super(context);
		this.context = context;
		this.adViewContainer = adViewContainer;
		this.adClickListener = adClickListener;
		this.bannerAdListener = bannerAdListener;
		this.clickThroughUrl = clickUrl;
		this.xAdSlotConfiguration = xAdSlotConfiguration;
		this.adClickToActionListener = adClickToActionListener;

    	// Sizing may also switch this view's scale type to FIT_XY as a side effect.
    	this.setLayoutParams(getUpdatedLayoutParams(context, bitmap, xAdSlotConfiguration, adViewContainer));
    	
    	this.setOnClickListener(this);

        this.setImageBitmap(bitmap);
        // 1102 is the close button inside the ad container
        adViewContainer.findViewById(1102).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(XBannerImageView.this.bannerAdListener!=null)
							XBannerImageView.this.bannerAdListener.onBannerClosed();
							// Hiding the button sits outside the null check, so it happens even
							// when no banner listener is set.
							adViewContainer.findViewById(1102).setVisibility(View.GONE);
						
				}
				});
      
    }

		/**
		 * Starts from the container's default size, or 320 by 50 dp when the container wraps
		 * content or reports zero, then lets the slot configuration override it. A non-scalable
		 * slot takes both sides from the bitmap. A scalable slot that ignores aspect ratio keeps
		 * the container size and stretches with FIT_XY. A scalable slot that keeps aspect ratio
		 * takes only the width from the bitmap. Example: a wrap-content container, a scalable slot
		 * keeping aspect ratio and a 300-pixel-wide bitmap give getSizeInDP(300) by
		 * getSizeInDP(50).
		 */
		private RelativeLayout.LayoutParams getUpdatedLayoutParams(
				Context context, Bitmap bitmap,
				XAdSlotConfiguration xAdSlotConfiguration, XAdView adViewContainer) {
			int width;
			int height;

			if(adViewContainer.layoutHeight == LayoutParams.WRAP_CONTENT || adViewContainer.getDefaultHeight() == 0)
				height = XUtility.getSizeInDP(context, 50);
			else
				height = adViewContainer.getDefaultHeight();

			if(adViewContainer.layoutWidth == LayoutParams.WRAP_CONTENT || adViewContainer.getDefaultWidth() == 0)
				width = XUtility.getSizeInDP(context, 320);
			else
				width = adViewContainer.getDefaultWidth();

			if(!xAdSlotConfiguration.isScalable()){
				width = XUtility.getSizeInDP(context, bitmap.getWidth());
				height =  XUtility.getSizeInDP(context, bitmap.getHeight());
			}else{
				if(xAdSlotConfiguration.isMaintainAspectRatio()==false){
					setScaleType(ScaleType.FIT_XY);
				}else{
					width = XUtility.getSizeInDP(context, bitmap.getWidth());
				}
			}

			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(width,height);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			return params1;
		}
    
	 /**
	  * Both branches make this view fill its parent in each direction. Only when the container
	  * itself was declared MATCH_PARENT is the container's own params field also set back to
	  * MATCH_PARENT.
	  */
	 @Override
	protected void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
	
		if(adViewContainer.layoutWidth==LayoutParams.MATCH_PARENT) 
		 {  
			 getLayoutParams().width = LayoutParams.MATCH_PARENT;
			 setLayoutParams(getLayoutParams());
			 adViewContainer.getLayoutParams().width=LayoutParams.MATCH_PARENT;
		 }
		 else{
			 getLayoutParams().width = LayoutParams.MATCH_PARENT;
			 setLayoutParams(getLayoutParams());
		 }
	
		 if(adViewContainer.layoutHeight==LayoutParams.MATCH_PARENT){
		 	 getLayoutParams().height = LayoutParams.MATCH_PARENT;
			 setLayoutParams(getLayoutParams());
			 adViewContainer.getLayoutParams().height=LayoutParams.MATCH_PARENT;
		 }
		 else{
			 getLayoutParams().height = LayoutParams.MATCH_PARENT;
			 setLayoutParams(getLayoutParams());
		 }
	}

	
    @Override
    public void onClick(View v) {
     
      try {
          XLogUtil.d(TAG, "xAdSlotConfiguration.isOpenInExternalBrowser() :: "+xAdSlotConfiguration.isOpenInExternalBrowser());
          openUrl(clickThroughUrl);
          
      } catch (Exception e) {}
    }
    
  private void openUrl(String url){
	  
	  try {
		  
		  url = URLDecoder.decode(url, "UTF-8");
		  
		  Uri link = Uri.parse(url);
			// A URL without a scheme makes getScheme return null, so this comparison throws and
			// the catch at the end logs it without opening anything.
			if (link.getScheme().equalsIgnoreCase("mailto")) {
				 
				openEmailClient(url, link);
				
			} else if (link.getScheme().equalsIgnoreCase("sms")) {
			
				openSMSapp(url, link);
				
			} else if (link.getScheme().equalsIgnoreCase("tel")) {
				 
				openPhoneApp(link);

			} else if (link.getScheme().equalsIgnoreCase("market")){
				
				 openPlaystoreApp(link);

			}else {
		      // Every other scheme, such as http or https, goes to the browser chosen by the slot
		      // configuration, and the flag is set after either choice returns.
		      if (  xAdSlotConfiguration.isOpenInExternalBrowser()) {
		    	  openInExternalBrowser(url,context);
		      } else {
		    	  openInAppBrowser(url,context);
		      }
		      isInBrowserLaunched=true;
		  }
		  
		} catch (Exception e){
		  XLogUtil.d("openUrl", "url="+url+"error="+e.getMessage());
	  }
		  
  }

private void openPlaystoreApp(Uri link) {
	
	XLogUtil.d(TAG,"play store:"+link);

	String url=link.toString();
		  
	int i=url.indexOf("id");
	XLogUtil.d(TAG, "index:"+i+"3");
	XLogUtil.d(TAG, "market:"+url.substring(url.indexOf("id")+3, url.length()));
	Intent uri = new Intent(Intent.ACTION_VIEW);
	uri.setData(Uri.parse(link.toString()));
	uri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // As in the other launchers, a listener that returns true takes over the intent, and
    // onLeaveApplication is not reported.
    if (adClickToActionListener != null
			&& adClickToActionListener.shouldHandleClickToAction(
					XConstant.ACTION_TYPE.MARKET, uri))
		return;
    try{
    context.startActivity(uri);
    }catch(ActivityNotFoundException e){
	// no store app installed: fall back to the web store page
	uri.setData(Uri.parse("http://play.google.com/store/apps/details?id="+url.substring(url.indexOf("id")+3, url.length())));
	context.startActivity(uri);
    }
	// Reached only if an activity started without throwing; if the fallback also fails, the
	// exception goes to openUrl's catch and this step is skipped.
	if(adClickListener != null){
	adClickListener.onLeaveApplication(adViewContainer);
	XLogUtil.d(TAG,"onLeaveApplication");
     }
}

private void openPhoneApp(Uri link) {
	
	XLogUtil.d(TAG,"tel"+link.getScheme().toString());
	Intent intent = new Intent(Intent.ACTION_DIAL);
	intent.setData(link);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	XLogUtil.d(TAG, "adClickToActionListener "+adClickToActionListener );
	if (adClickToActionListener != null
			&& adClickToActionListener.shouldHandleClickToAction(
					XConstant.ACTION_TYPE.TEL, intent))
		return;
	context.startActivity(intent);
	if(adClickListener != null){
	adClickListener.onLeaveApplication(adViewContainer);
	XLogUtil.d(TAG,"onLeaveApplication");
     }
}

private void openSMSapp(String url, Uri link) {
	
	XLogUtil.d(TAG,"sms"+link.getScheme().toString());
	// The intent carries a MIME type and an address extra but no data URI; for example,
	// sms:5551234 yields the address 5551234.
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setType("vnd.android-dir/mms-sms");
	// strip the "sms:" prefix
	String z = url.substring(4);
	i.putExtra("address", z);
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	if (adClickToActionListener != null
			&& adClickToActionListener.shouldHandleClickToAction(
					XConstant.ACTION_TYPE.SMS, i))
		return;
    context.startActivity(i);
    if(adClickListener != null){
	adClickListener.onLeaveApplication(adViewContainer);
	XLogUtil.d(TAG,"onLeaveApplication");
     }
}

/**
 * MailTo splits the decoded mailto URL into recipient, subject, cc and body for an ACTION_SEND
 * intent; cc is added only when present, while subject and body are put even if null.
 */
private void openEmailClient(String url, Uri link) {
	
		    XLogUtil.d(TAG,"mailto:"+link.getScheme().toString());
		    String sch=url;
	        MailTo mt = MailTo.parse(sch);
	        
	        Intent i = new Intent(Intent.ACTION_SEND);
	        i.setType("text/plain");
	        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
	        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
	        if (mt.getCc() != null)
	            i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
	        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        if (adClickToActionListener != null
					&& adClickToActionListener.shouldHandleClickToAction(
							XConstant.ACTION_TYPE.EMAIL, i))
				return;
		    context.startActivity(i);
		    if(adClickListener != null){
			adClickListener.onLeaveApplication(adViewContainer);
			XLogUtil.d(TAG,"onLeaveApplication");
		     }
	        
          
}
  
  
  /**
   * Uses the material-design browser only when the androidx AppCompatActivity class can be loaded
   * at runtime. Otherwise it uses XInAppBrowser.
   */
  protected void openInAppBrowser(String url, Context context){
		Class cls =XInAppBrowser.class;
		try {
			Class.forName("androidx.appcompat.app.AppCompatActivity");
			cls = XInAppBrowserMaterialDesign.class;
		} catch (ClassNotFoundException e) {
			XLogUtil.i(TAG, "AppCompatActivity Not found -- Using XInAppBrowser class");
		}

		   Intent intent = null;
		   try {
			  intent = new Intent(context,cls);
	          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          // The landing page reaches the browser activity through the landingPageUrl extra.
	          intent.putExtra("landingPageUrl", url);
	          
	          // The open callback and the flag both happen before startActivity, and only when a
	          // click listener exists.
	          if(adClickListener!=null)
	          {
	        	  adClickListener.onBrowserOpen(adViewContainer);
	        		XLogUtil.d(TAG,"on In-App Browser Open");
	        		isInBrowserLaunched=true;
	          }
	        
	       
			   context.startActivity(intent);
		   } catch (android.content.ActivityNotFoundException e) {
			   XLogUtil.e(TAG, "Exception: "+e.getMessage());
		   }
		
	}
  
  /**
   * Reports onBrowserOpen before and onLeaveApplication after starting the ACTION_VIEW intent. If
   * no activity handles it, the exception propagates to openUrl's catch and the leave callback is
   * skipped.
   */
  protected void openInExternalBrowser(String url, Context context){

          Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setData(Uri.parse(url));

          if(adClickListener!=null)
          {
        	  adClickListener.onBrowserOpen(adViewContainer);
        		XLogUtil.d(TAG,"on External Browser Open");
        	  isInBrowserLaunched=true;

          }
          context.startActivity(intent);
          
          if(adClickListener!=null)
              {
           	  adClickListener.onLeaveApplication(adViewContainer);
           		XLogUtil.d(TAG,"onLeaveApplication");
           	  isInBrowserLaunched=true;

            }   
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {		
		super.onVisibilityChanged(changedView, visibility);
	}
	
	/**
	 * When the window becomes visible again after a browser was opened, onBrowserClose is reported
	 * once; without a click listener the flag stays set.
	 */
	@Override
	protected void onWindowVisibilityChanged (int visibility){
		super.onWindowVisibilityChanged(visibility);
		XLogUtil.d("XBannerImageView","onWindowVisibilityChanged: "+visibility);
		if (isInBrowserLaunched) {
			if (visibility == View.VISIBLE) {
				if (adClickListener != null) {
					adClickListener.onBrowserClose(adViewContainer);
					XLogUtil.d("XBannerImageView","onBrowserClose::::::onWindowVisibilityChanged");
					isInBrowserLaunched = false;
				}
			}
		}
	}
}
