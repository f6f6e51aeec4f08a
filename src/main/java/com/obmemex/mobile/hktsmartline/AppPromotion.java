package com.obmemex.mobile.hktsmartline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Shows a promotion image dialog at most once per configured interval, with the image list read
 * from the promotion page. The context, dialog and started flag are static, so all instances share
 * one timer and one dialog.
 */
public class AppPromotion {
	
	/*
	 * ----------------------------------------------------
	 * Global Variables
	 * ----------------------------------------------------
	 */
	
	private static Context appContext;
	private DataManipulate dm;
	private static final String dateFormat = "yyyyMMddHHmmss"; // variable for the date
	/**
	 * Static, so once any instance has started the timer, calls from other instances only run one
	 * immediate check and never schedule a second timer.
	 */
	private static boolean hasStarted = false;
	private Timer timer;
	private Handler handler;
	/**
	 * Non-null from creation until it is closed or the fetch fails. While it is non-null no second
	 * dialog is built, even before it is showing.
	 */
	private static Dialog dialog;
	private ProgressBar loadIcon;
	private static final String promotionUrl = "";
	private final int POPUP_PROMOTION_FAILED = 9001;
	private final int POPUP_PROMOTION_SUCCESS = 9002;
	private final int NO_INTERNET_CONNECTION = 9003;
	/**
	 * On HTTP failure this is wrapped in a "Counter:" var element, so the fallback goes through
	 * the same parser as an interval read from the page.
	 */
	private static final int retryCounter = 60;					// Fallback interval if call fail
	private static final int imagePadding = 20;					// Image with fixed padding
	/**
	 * Decodes at half width and half height, a quarter of the pixels; a 1000x800 source becomes
	 * 500x400.
	 */
	private static final int imageSampleSize = 2;

	
	/*
	 * -----------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------
	 */

	public AppPromotion(){
		
	}	
		
	/**
	 * appContext is static, so the context given to the most recently constructed instance is used
	 * by every instance.
	 */
	public AppPromotion(Context context){
		appContext = context;
		dm = new DataManipulate(appContext);
	}
	
	
	/*
	 * ------------------------------------------------------
	 * Popup promotion methods
	 * ------------------------------------------------------
	 */
	
	public void startPromotionTimer(){
		
		if(!hasStarted){
			handler = new Handler(Looper.getMainLooper());
            /* Check for timer was not active */
            if(timer == null){
            	timer = new Timer();
            	// First check after 1 second, then every 5 minutes. Each tick hops to the main
            	// looper because the dialog is created and shown there.
            	timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                    	/* Post to the main looper in order to control the dialog in UI thread */
        				handler.post(new Runnable()
                        {
                            @Override
                            public void run() {
                            	/* Check for the dialog is shown */
                            	if(!isAlreadyShowDialog()){
                            		checkTimeForShowPromotion();
                            	}
                            }
                        });
                    }
                }, 1000, 300000); 	// 300000 = 5 min
            	hasStarted = true;
            }            		
		}else{
			// Later calls run one check now without adding a timer.
			if(!isAlreadyShowDialog()){
        		checkTimeForShowPromotion();
        	}
		}		
	}
	
	/**
	 * Returns null when nothing is stored or the stored text does not parse as yyyyMMddHHmmss.
	 */
	public Date getLastPopupPromotionTime(){
		
		String lastPopupPromotionDate = dm.getLastPopupPromotionDate();
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		if(lastPopupPromotionDate == "")
			return null;
		
		try {
			return sdf.parse(lastPopupPromotionDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores the current local time at one-second precision; checkTimeForShowPromotion measures
	 * the interval from this value.
	 */
	public void updateLastPopupPromotionTime(){
		
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String currentDateTimeString = sdf.format(today);				// Get current date 		
		if (!Constants.release) Log.d("On-the-go", "Updated: Last Popup Promotion Time is = " + currentDateTimeString);
		dm.setLastPopupPromotionDate(currentDateTimeString);
	}
	
	
	/**
	 * The dialog is only shown by onPostExecute once a bitmap is decoded. Until then it exists but
	 * stays hidden.
	 */
	private void showPromotionDialog(){
		
		// A dialog that is still loading has isShowing() false, so a timer tick can reach here.
		// This return keeps a second fetch from starting.
		if(dialog != null)
			return;
		
		dialog = new Dialog(appContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.promotion_dialog);
		dialog.setCancelable(false);
		
		ImageButton close = (ImageButton) dialog.findViewById(R.id.btnClose);
		ImageView image = (ImageView) dialog.findViewById(R.id.imgView);
		loadIcon = (ProgressBar) dialog.findViewById(R.id.loadIcon);
		loadIcon.setVisibility(View.VISIBLE);
		
		// Created after dialog is assigned because the task reads the ImageView from the static
		// dialog when it is constructed.
		PopupPromotionAsyncTask task = new PopupPromotionAsyncTask();
		
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Clearing dialog lets a later timer tick open a new one.
				dialog.dismiss();
				dialog = null;
				task.cancel(true);
				// Closing restarts the interval, so the next popup comes one full interval after
				// the close, not after the show.
				updateLastPopupPromotionTime(); 
				/* Increase current promotion image when dialog is closed */
				String currentPromotionImg = dm.getCurrentPromotionImg();
				if(!currentPromotionImg.equalsIgnoreCase("")){
					Integer promotionImgInteger = Integer.parseInt(currentPromotionImg) + 1; //Next image
					/* The current promotion image source */
					JSONArray promotionImgSrcJSONArray = dm.getPromotionImageSrc();
					if (!Constants.release) Log.d("On-the-go", "Total promotion images :" + promotionImgSrcJSONArray.length());							
					/* Check whether the value is out of range */
					if(promotionImgInteger >= promotionImgSrcJSONArray.length()){
						promotionImgInteger = 0;
					}
					/* Set to next promotion image number */
					dm.setCurrentPromotionImg(Integer.toString(promotionImgInteger));										
				}
			}
			
		});
		
		image.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{					
					/* Get the link of the image*/
					Integer promotionImgInteger = Integer.parseInt(dm.getCurrentPromotionImg());
					JSONArray promotionImgUrlJSONArray = dm.getPromotionImageUrl();
					// Uses the same index as the image source list, so both lists must stay in
					// step. An index out of range throws and is swallowed below.
					String currentImgClickUrl = promotionImgUrlJSONArray.getString(promotionImgInteger);
					
					/* Check for the url should be HTTP / HTTPS */
					if(currentImgClickUrl.toLowerCase().startsWith("http")){
						Uri uri = Uri.parse( currentImgClickUrl );
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						appContext.startActivity(it); 
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
		});
		
		/* Set the dialog with transparent background*/
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		task.execute(promotionUrl);
	}
	
	/**
	 * Scales so the diagonal of the result equals the longest screen edge minus imagePadding,
	 * keeping the aspect ratio. For example, a 1920x1080 screen gives max 1900. An 800x600 image
	 * has ratio 1.333 and denominator 1.667, so the target is 1520x1140, whose diagonal is 1900.
	 */
	private Bitmap resize(Bitmap map)
    {
        int width = map.getWidth();
        int height = map.getHeight();
        int max = longestEdge() - imagePadding; // Specify required dimension
        //Work out width and height from aspect ratio and required dimension
        double aspectRatio = (double) width / (double) height;
        double denominator = Math.sqrt(aspectRatio*aspectRatio+1);

        // Calculate target sizes
        double targetWidth = (aspectRatio / denominator) * max;
        double targetHeight = (1/denominator) * max; 

        // Setup matrix for scale operation.  
        Matrix matrix = new Matrix();

        // Scale for desired operation
        matrix.postScale((float)(targetWidth / (double) width),(float) (targetHeight / (double) height));


        // Create resized image
        map = Bitmap.createBitmap(map, 0,0,width,height, matrix, true);

        // Return the result
        return map;
    }
	
	/**
	 * Taking the larger side makes the result the same in portrait and landscape.
	 */
	private int longestEdge(){
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated 
		int height = display.getHeight();  // deprecated

		if (width > height) {
			return width;
		} else {
			return height;
		}

	}

	private void checkTimeForShowPromotion() {
		
		if (!Constants.release) Log.d("On-the-go", "Popup Promotion -- checkTimeForShowPromotion");
		
		Date lastPopupTime = getLastPopupPromotionTime();
		Date currentTime = Calendar.getInstance().getTime();
		long lastPromotionMilliSecond = 0;
		long currentTimeMilliSecond = currentTime.getTime();
		
		// With no stored time, now becomes the base, so the first popup waits a full interval
		// instead of appearing at once.
		if(lastPopupTime == null){
			/* Update with current date time as base time */
			updateLastPopupPromotionTime();
			lastPromotionMilliSecond = currentTimeMilliSecond;
		}else{
			/* Get last popup promotion time */					
			lastPromotionMilliSecond = getLastPopupPromotionTime().getTime();
		}
		
		if (!Constants.release) Log.d("On-the-go", "lastPromotionMilliSecond: " + lastPromotionMilliSecond);
		if (!Constants.release) Log.d("On-the-go", "currentTimeMilliSecond: " + currentTimeMilliSecond);
		if (!Constants.release) Log.d("On-the-go", "currentTimeMilliSecond - lastPromotionMilliSecond: " + (currentTimeMilliSecond - lastPromotionMilliSecond));
		
		// The interval is in hours: a value of 2 gives 2*60*60*1000 = 7,200,000 ms. The popup is
		// also skipped while no tab activity is visible, and the next tick checks again.
		if ((currentTimeMilliSecond - lastPromotionMilliSecond)  >= (dm.getPopupTimerInterval() * 60 * 60 * 1000 ) && isActivityVisible()) {  // Change to hour			
			showPromotionDialog();
		}
		
	}
	
	/*
	 * The popup dialog is only shown while an
	 * {@link IFMCInternetCallTabActivity} is visible in foreground.
	 */
	private boolean isActivityVisible(){
		
		boolean result = IFMCInternetCallTabActivity.isActivityVisible();
		
		return result;
	}
	
	private boolean isAlreadyShowDialog(){
		
		if(dialog != null && dialog.isShowing()){
			return true;
		}else{
			return false;
		}
		
	}
		
	/*
	 * ------------------------------------------------------
	 * Inner Classes
	 * ------------------------------------------------------
	 */
	
	/*
	 * ------------------------------------------------------
	 * AsyncTask -- fetch the promotion image
	 * ------------------------------------------------------
	 */
	
	/* Fetch the image from http url */
	private class PopupPromotionAsyncTask extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * Read from the static dialog at construction, so the dialog must already exist when the
		 * task is created.
		 */
		ImageView image = (ImageView) dialog.findViewById(R.id.imgView);
		Bitmap promotionBitmap = null;
		InputStream in = null;

		@Override
		protected Integer doInBackground(String... params) {	
			
			/* Get the value of URL parameter */
			String promotionUrl = params[0];			
			
			// No request is made without a data connection. onPostExecute then clears dialog so a
			// later tick can retry.
			if(!AppUtil.hasDataConnection(appContext)){
				return NO_INTERNET_CONNECTION;
			}
			
			HttpGet httpGet = new HttpGet(promotionUrl);
			Log.d("On-the-go", "Http get path: " + promotionUrl);			
			
			// Create 15-second connection and socket timeouts
 	        HttpParams httpParameters = new BasicHttpParams();
 	        int timeoutConnection = 15000;
 	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
 	        int timeoutSocket = 15000;
 	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	        
	        HttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			try {
				/*-------------------------------------------------------
				 * 1	Make HTTP request to the app promotion server
				 * ------------------------------------------------------
				 */
				HttpResponse response = httpClient.execute(httpGet);
				
				/* HTTP Request fail */
				if (response.getStatusLine().getStatusCode() != 200) {
					if (!Constants.release) Log.d("On-the-go","Call Fail, with " + response.getStatusLine().getStatusCode() + " "
								+ response.getStatusLine().getReasonPhrase());					
					// read the Response entity content to prevent 'unclosed shutdown' issue
					String body = EntityUtils.toString(response.getEntity());
					if (!Constants.release) Log.d("On-the-go", "Body: \n" + body);	
					/* Fail to detect the date, then set the fallback trigger interval */
					String htmlString = "<var>Counter:" + retryCounter + "</var>";
					Document doc = Jsoup.parse(htmlString);
					Elements elements = doc.getElementsByTag("var");						
					dm.setPopupTimerInterval(elements);
					
					return POPUP_PROMOTION_FAILED;
				} else {
					// read the successfully HTTP Response message
					Log.d("On-the-go", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());
					
					/*
					 * -----------------------------------------
					 * 2	Get the Last-Modified from response
					 * -----------------------------------------
					 */			
					
					Header[] headers = response.getHeaders("last-modified");
					// A response without a Last-Modified header throws here and ends in the catch
					// as POPUP_PROMOTION_FAILED.
					String lastModifiedFromServer = headers[0].getValue();
					
					String lastModifiedFromLocal = dm.getPromotionHTMLModifiedDate();
					
					if (!Constants.release) Log.d("On-the-go", "(Server) Promotion Html LastModified : " + lastModifiedFromServer);
					if (!Constants.release) Log.d("On-the-go", "(Local) Promotion Html LastModified : " + lastModifiedFromLocal);
					
					/*
					 * -----------------------------------------
					 * 3 If last modified time from server is not match with the local date, 
					 * It proceeds to the further action in order to show the promotion pages
					 * -----------------------------------------
					 */
					if(!lastModifiedFromServer.equalsIgnoreCase(lastModifiedFromLocal)){
						if (!Constants.release) Log.d("On-the-go", "The promotion html had modified.");
						
						Document doc;
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						doc = Jsoup.parse(body, promotionUrl);
						Elements allUrlElements = doc.select("a");
						Elements allVarElements = doc.select("var");
						
						/*
						 * -----------------------------------------
						 * 4	Set the prefix, image source, destination url by Json
						 * -----------------------------------------
						 */
						/* Check for the link exist or not */
						if (allUrlElements.size() > 0){
							
							/* Get the popup interval */
							if(allVarElements.size() > 0){
								dm.setPopupTimerInterval(allVarElements);
							}
							
							/* Set the all pairs data of src and url to preference JSON*/
							dm.setPromotionImageSRCAndURL(allUrlElements);
							
							/* Set current promotion index to zero first */
							dm.setCurrentPromotionImg(Integer.toString(0));
							
							/* Set the last modified date after store the image list */
							dm.setPromotionHTMLModifiedDate(lastModifiedFromServer); 
						}else{
							// A page with no links leaves the stored list and modified date
							// untouched, so the next check fetches and parses it again.
							return POPUP_PROMOTION_FAILED;
						}
					}

					/* -----------------------------------------								
					 * Retrieve the current image
					 * -----------------------------------------
					 */
					
					Integer promotionImgInteger = Integer.parseInt(dm.getCurrentPromotionImg());
					// Also reached when Last-Modified is unchanged; the list stored by an earlier
					// fetch is used then.
					JSONArray promotionImgSrcJSONArray = dm.getPromotionImageSrc();
					/* No Image link exists */
					if(promotionImgSrcJSONArray.length() <= 0){
						return POPUP_PROMOTION_FAILED;
					}
					String imgUrl = promotionImgSrcJSONArray.getString(promotionImgInteger);
						
					if (!Constants.release) Log.d("On-the-go", "Image source: " + imgUrl);
					
					in = new URL(imgUrl).openStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					/* Retrieve sample size of bitmap*/
					options.inSampleSize = imageSampleSize;
					// decodeStream returns null for data it cannot decode, and onPostExecute then
					// treats the run as failed.
					promotionBitmap = BitmapFactory.decodeStream(in, null, options);

					/* Close the connection */
					in.close();
					
				}
			} catch(Exception e){
				if (!Constants.release) Log.d("On-the-go", e.getMessage());
				e.printStackTrace();
				// Any exception, including a stored index outside the list, yields
				// POPUP_PROMOTION_FAILED.
				return POPUP_PROMOTION_FAILED;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return POPUP_PROMOTION_SUCCESS;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {	
			// This is not an else-if chain: NO_INTERNET_CONNECTION matches neither branch below,
			// so only this branch clears dialog for it.
			if(result.equals(NO_INTERNET_CONNECTION)){
				if (!Constants.release) Log.d("On-the-go","Popup promotion asynctask fail, no internet connection.");
				dialog = null;
			}
			
			if(result.equals(POPUP_PROMOTION_FAILED)){
				if (!Constants.release) Log.d("On-the-go","Popup promotion asynctask fail.");
				dialog = null;
			}else if(result.equals(POPUP_PROMOTION_SUCCESS)){
				if (!Constants.release) Log.d("On-the-go","Popup promotion asynctask successful.");
				if(promotionBitmap != null) {					
					loadIcon.setVisibility(View.GONE);					
					Bitmap resizedBitmap = resize(promotionBitmap);
					image.setImageBitmap(resizedBitmap);
					Drawable draw = image.getDrawable();
					// The dialog is shown only once the image has been set.
					if(draw != null)
						dialog.show();
				}else{
					if (!Constants.release) Log.d("On-the-go","Popup promotion asynctask, bitmap is null");
					dialog = null;
				}
			}
		}

		@Override
		protected void onCancelled(Integer result) {
		}
		
	}
	
	
	/*
	 * When app startup, get the popup time first
	 */
	
	public class GetPopupTimeAsyncTask  extends AsyncTask<Context, Integer, Integer> {

		@Override
		protected Integer doInBackground(Context... params) {	
			
			/* The 1st argument from param is a context */
			Context context = params[0];
			// Sets the outer dm from the given context, so this task works even on an instance
			// built with the no-arg constructor.
			dm = new DataManipulate(context);
									
			if(!AppUtil.hasDataConnection(context)){
				return NO_INTERNET_CONNECTION;
			}
			
			HttpGet httpGet = new HttpGet(promotionUrl);
			Log.d("On-the-go", "Http get path: " + promotionUrl);			
			
			// Create 15-second connection and socket timeouts
 	        HttpParams httpParameters = new BasicHttpParams();
 	        int timeoutConnection = 15000;
 	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
 	        int timeoutSocket = 15000;
 	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	        
	        HttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			try {
				/*-------------------------------------------------------
				 * 1	Make HTTP request to the app promotion server
				 * ------------------------------------------------------
				 */
				HttpResponse response = httpClient.execute(httpGet);
				
				/* HTTP Request fail */
				if (response.getStatusLine().getStatusCode() != 200) {
					if (!Constants.release) Log.d("On-the-go","Call Fail, with " + response.getStatusLine().getStatusCode() + " "
								+ response.getStatusLine().getReasonPhrase());					
					// read the Response entity content to prevent 'unclosed shutdown' issue
					String body = EntityUtils.toString(response.getEntity());
					if (!Constants.release) Log.d("On-the-go", "Body: \n" + body);	
					/* 
					 * Fail to detect the date, then set the fallback trigger interval
					 */
					String htmlString = "<var>Counter:" + retryCounter + "</var>";					
					Document doc = Jsoup.parse(htmlString);
					Elements elements = doc.getElementsByTag("var");
					dm.setPopupTimerInterval(elements);
					
					return POPUP_PROMOTION_FAILED;
				} else {
					// read the successfully HTTP Response message
					Log.d("On-the-go", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());
					
					/*
					 * -----------------------------------------
					 * 2	Read the popup interval from the page
					 * -----------------------------------------
					 */			
					Document doc;
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					doc = Jsoup.parse(body, "");
					Elements allVarElements = doc.select("var");
									
					/* Check for the popup hour exist or not */
					if(allVarElements.size() > 0){
						// Only the popup interval is refreshed here. The image list and stored
						// Last-Modified are left for PopupPromotionAsyncTask.
						dm.setPopupTimerInterval(allVarElements);
					}									
				}				
			} catch(Exception e){
				if (!Constants.release) Log.d("On-the-go", e.getMessage());
				e.printStackTrace();				
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			// Exceptions above are only logged, so onPostExecute sees POPUP_PROMOTION_SUCCESS for
			// them too.
			return POPUP_PROMOTION_SUCCESS;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {	
			if(result.equals(NO_INTERNET_CONNECTION)){
				if (!Constants.release) Log.d("On-the-go","Get popup time asynctask fail, no internet connection.");				
			}			
			if(result.equals(POPUP_PROMOTION_FAILED)){
				if (!Constants.release) Log.d("On-the-go","Get popup time asynctask fail.");
			}else if(result.equals(POPUP_PROMOTION_SUCCESS)){
				if (!Constants.release) Log.d("On-the-go","Get popup time asynctask successful.");
			}
		}

		@Override
		protected void onCancelled(Integer result) {
		}
		
	}
}
