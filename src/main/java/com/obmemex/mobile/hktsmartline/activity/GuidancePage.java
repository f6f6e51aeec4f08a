package com.obmemex.mobile.hktsmartline.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Shows guidance images selected by index (0 to 3) and by screen-ratio range. Arrows and
 * horizontal flings move the index by one.
 */
public class GuidancePage extends CustomActivity implements View.OnClickListener {

private ImageButton guidanceClose = null;
private ImageView guidanceView = null;
private Button nextButton = null;
private Button previousButton = null;
private ImageButton nextArrow = null;
private ImageButton previousArrow = null;
private SharedPreferences sp = null;
private String currentMode = null;

//Indicate which guidance image is displayed for now
private int index = 0;

//Upper bound for moving to the next guidance page
private int totalIndex = 3;

//Indicate which size should be displayed, depends on the ratio of device screen
private int screenRatioIndex = -1;

//For swipe horizontally
private final GestureDetector gdt = new GestureDetector(new GestureListener());
private static final int SWIPE_MIN_DISTANCE = 120;
private static final int SWIPE_THRESHOLD_VELOCITY = 200;

// ***** Life Cycle *****
@Override
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.guidance_page);

	//Set the initial Image
	index = 0;
	
	//Dynamic setup the size of guidance image
	screenRatioIndex = ratioOfDeviceScreen();

    sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);

    // Set up the components in the current content view layout
    guidanceClose = (ImageButton) findViewById(R.id.btn_guidance_close);
    
    guidanceClose.setOnClickListener(this);
    
    guidanceView = (ImageView) findViewById(R.id.imageView1);
    setImageResourceInImageView(index);
    
    nextArrow = (ImageButton) findViewById(R.id.guidance_arrow_right);
    nextArrow.setOnClickListener(this);
    
    previousArrow = (ImageButton) findViewById(R.id.guidance_arrow_left);
    previousArrow.setOnClickListener(this);
    // The first page has nothing before it, so the previous arrow starts hidden.
    previousArrow.setVisibility(View.INVISIBLE);
    
    //For swipe horizontally of the Image
	guidanceView.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			gdt.onTouchEvent(event);
			// Returning true keeps the rest of the touch stream coming to this view, which the
			// detector needs in order to see a fling.
			return true;
		} // End of onTouch()
	}); // End of setOnTouchListener()
	
} // End of onCreate()


	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page closes it, so it always restarts at the first image.
		finish();
	}

	// Set the image resource after simple calculation.
public void setImageResourceInImageView(int currentIndex) {
		
		if (!Constants.release) Log.d("On-the-go", "Ratio is in range " + screenRatioIndex);
		if (!Constants.release) Log.d("On-the-go", "Image Index is " + currentIndex);
	
		//Wide screen (ratio >= 0.75)
		if (screenRatioIndex == 0) {
			
			// The drawable set is picked by screen range, and the page by currentIndex. A range
			// outside 0–2 or an index outside 0–3 leaves the current image unchanged.
			if (currentIndex == 0) {
				//First page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_640_1);
				
			} else if (currentIndex == 1) {
				//First page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_640_1);
			
			} else if (currentIndex == 2) {
				//Second page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_640_2);
			
			} else if (currentIndex == 3) {
				//Second page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_640_2);
			} //End of if
				
		//Middle screen ratio
		} else if (screenRatioIndex == 1) { 
			
			if (currentIndex == 0) {
				//First page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_720_1);
				
			} else if (currentIndex == 1) {
				//First page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_720_1);
			
			} else if (currentIndex == 2) {
				//Second page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_720_2);
			
			} else if (currentIndex == 3) {
				//Second page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_720_2);
			} //End of if 
		
	   //Narrow screen (ratio <= 0.6)
		} else if (screenRatioIndex == 2) {
			
			if (currentIndex == 0) {
				//First page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_800_1);
				
			} else if (currentIndex == 1) {
				//First page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_800_1);
			
			} else if (currentIndex == 2) {
				//Second page of Internet dialling
				
				guidanceView.setImageResource(R.drawable.guidance_internet_call_800_2);
			
			} else if (currentIndex == 3) {
				//Second page of Call Back
				
				guidanceView.setImageResource(R.drawable.guidance_call_back_800_2);

			}
		} // End of if
	} // End of setImageResource()
	
	/**
	 * Returns 0 when width/height >= 0.75, 2 when <= 0.6, and 1 in between. For example 720x1280
	 * gives 0.5625 → 2, 480x640 gives 0.75 → 0, and 600x900 gives about 0.667 → 1. It is measured
	 * only once, in onCreate.
	 */
	private int ratioOfDeviceScreen() {
	    // Calculate the ratio of screen. The ratio is equal to (width / height).
        DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    int height = metrics.heightPixels;
	    int width = metrics.widthPixels;
	    
		  if (!Constants.release) Log.d("On-the-go", "Screen Height is = " + height);
		  if (!Constants.release) Log.d("On-the-go", "Screen width is = " + width);
	    double ratio = (double) width / height;
	    if (!Constants.release) Log.d("On-the-go", "Screen Ratio is = " + ratio);
	
	    int screenRange = 0;
	    if (ratio >= 0.75) {
	    	if (!Constants.release) Log.d("On-the-go", "Ratio is in range " + 0);
	        screenRange = 0;
	    }
	    else if (ratio <= 0.6) {
	    	if (!Constants.release) Log.d("On-the-go", "Ratio is in range " + 2);
	        screenRange = 2;
	    }
	    else {
	    	if (!Constants.release) Log.d("On-the-go", "Ratio is in range " + 1);
	        screenRange = 1;
	    }
	    
	    return screenRange;
	    
	} // End of ratioOfDeviceScreen()
	
// ***** Interface Callback *****
public void onClick(View v) {
	
	switch (v.getId()) {

		//Close Button
		case R.id.btn_guidance_close:
			finish();
			break;
	
		//Previous Arrow	
		case R.id.guidance_arrow_left:
			
			// Going back to the first page hides the previous arrow.
			if (index > 0) {
				index--;
				setImageResourceInImageView(index);
				nextArrow.setVisibility(View.VISIBLE);	
				previousArrow.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			
			if (!Constants.release) Log.d("On-the-go", "Previous Arrow current Index = " + index);
				
			break;
			
		//Next Arrow
		case R.id.guidance_arrow_right:
			
			// totalIndex (3) is the last page, where the next arrow is hidden.
			if (index < totalIndex) {
				index++;
				setImageResourceInImageView(index);
				nextArrow.setVisibility(index < totalIndex ? View.VISIBLE : View.INVISIBLE);	
				previousArrow.setVisibility(View.VISIBLE);
			}
			
			if (!Constants.release) Log.d("On-the-go", "Next Arrow current Index = " + index);
	
			break;
	
		} // End of switch
	
}// End of onClick()

	// ***** Swipe horizontally *****
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        	//If it is horizontal swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
	               if (!Constants.release) Log.d("On-the-go", "Right to left");
	            	// A right-to-left fling over 120 px at more than 200 px/s acts like the next
	            	// arrow.
	            	if (index < totalIndex) {
	    				index++;
	    				setImageResourceInImageView(index);
	    				nextArrow.setVisibility(index < totalIndex ? View.VISIBLE : View.INVISIBLE);	
	    				previousArrow.setVisibility(View.VISIBLE);
	            	}
	            	
	                return false;
	            }
	            //If it is horizontal swipe
	            else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
	                if (!Constants.release) Log.d("On-the-go", "Left to right");
	            	// A left-to-right fling past the same thresholds acts like the previous arrow.
	            	if (index > 0) {
	    				index--;
	    				setImageResourceInImageView(index);
	    				nextArrow.setVisibility(View.VISIBLE);	
	    				previousArrow.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
	    			} 
	            	
	            	return false;
	            }

	            // Vertical flings change nothing, and every branch returns false.
	            if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
	                return false;
	            }
	            if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
	                return false;
	            }
	            return false;
	        }
    }


} // End of Class GuidancePage
