package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

public class CallMgntPresenceMgntActivity extends CustomActivity{
    
    DataManipulate dm;
    
    public enum NotiType{
    	MODE_EVERYWHERE,
    	MODE_MEETING,
    	MODE_FOREIGN,
    	MODE_PRIVATE,
    	OTHERS
    }
    
    /**
     * Turns the status code from the background work into UI. It first closes the dialog and syncs
     * SIP state, then shows one dialog or mode screen per code.
     */
    private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer> {


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
    		// The dialog is closed at once unless feature group is "3" or the traveler app flag is
    		// set. In that case closing and the status refresh wait 2000 ms, and the broadcast
    		// receiver is not unregistered here.
    		if((!dm.getFeatureGroup().equalsIgnoreCase("3")) && !(dm.getOpenBizTravelerApp())){

    			unregBroadcastReceiver();
    			dismissCallForwardDialog();
    			displayStatus();
            
    		}else{
    			// delay closing the dialog and refreshing the status
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
        			public void run() {
        				dismissCallForwardDialog();
        				displayStatus();
        			}
        		}, 2000);

    		}
    		
    		if(!Constants.release) Log.d("On-the-go", "MobileSipService.getInstance().isConnected(): "+MobileSipService.getInstance().isConnected());
            if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask result: "+result);
            
            // Only result 2009, the code that also selects foreign mode below, leads to SIP
            // registration, and only when not already connected. Any other result, including null,
            // unregisters if connected or connecting.
            if (result!=null && result.equals(2009)) {
                if (!MobileSipService.getInstance().isConnected()) {
                    if(!Constants.release) Log.d("On-the-go", "doSipReg");
                    // Registration is skipped only when comm-save role is "TRUE" and the traveler
                    // app flag is set, the same pair that opens the foreign screen below. Errors
                    // are logged in non-release builds and otherwise dropped.
                    if (!dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dm.getOpenBizTravelerApp()){
                        try {
                            doSipReg();
                        } catch (Exception e) {
                            if(!Constants.release) Log.d("On-the-go", "Error Occur ");
                        }
                    }
                }
            } else {
                if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
                	if(!Constants.release) Log.d("On-the-go", "doSipUnreg");
                	doSipUnreg(CallMgntPresenceMgntActivity.this);
                }
            }
            
            // Custom transition
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left);
			// Carries the slide animation given to every mode screen opened below.
			Bundle bundle = options.toBundle();
            
            // Each code reaches at most one branch. Codes not listed here show nothing.
            if(result.equals(2002)){
                showDialog(2002);
            }
            else if(result.equals(2016)) {
                showDialogVOIP_3G_NOT_ALLOWED(CallMgntPresenceMgntActivity.this);
            }
            else if(result.equals(2005)) {
                showDialog(2005);

            }
            else if(result.equals(2004)) {
                showDialog(2004);
            }        
            else if(result.equals(2013)) {
                showDialog(2013);
            }
            else if(result.equals(3005)) {
                showDialog(3005);
            }
            else if(result.equals(2017)) {
                showDialog(2017);
            }
            else if(result.equals(2006)) {
                showDialogPRES_MGNT_FAIL(CallMgntPresenceMgntActivity.this);
            }
            else if(result.equals(2007) ) {
            	
            	// Only modes 2007 and 2010 reset the must-change-password flag. This check is
            	// case-sensitive, unlike the other flag checks.
            	if(dm.getIsAccountMustChangePassword().equals("TRUE")){
            		dm.setIsAccountMustChangePassword("FALSE");
            	}
            	
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                // Each mode screen has its own request code, 4011 to 4014.
                startActivityForResult(intent, 4011, bundle);
                
                generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
                
                // For OneComm users this only logs and shows no dialog.
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
                
            }
            else if(result.equals(2008) ) {
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
                startActivityForResult(intent, 4012, bundle);
                generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
                
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
            }
            else if(result.equals(2009) ) {
                // The foreign screen opens only when both flags hold, but the foreign notification
                // is posted either way.
                if(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp()){
                    Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
                    startActivityForResult(intent, 4013, bundle);
                }
                generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
            }
            else if(result.equals(2010) ) {
            	
            	if(dm.getIsAccountMustChangePassword().equals("TRUE")){
            		
            		dm.setIsAccountMustChangePassword("FALSE");
            		
            	}
            	
                Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
                startActivityForResult(intent, 4014, bundle);
                generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                if(dm.getIsOneCommUser().equalsIgnoreCase("true")){
                    if(!Constants.release) Log.d("On-the-go"," showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                }
                
            }
            else if(result.equals(5013)) {
                showDialog(5013);
            } 
            // 5011 and 5012 share one dialog
            else if(result.equals(5011) || result.equals(5012)) {
                showDialog(5011);
            }
            else if(result.equals(5017)) {
                if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_PASSWORD");                
                showDialog(5017);
            }
            else if(result.equals(5016)) {
                if(!Constants.release) Log.d("On-the-go", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_DEVICE_PIN");                
                showDialog(5016);
            }
            else if(result.equals(7001)) {
                showDialog(7001);
            }
            
        }
    }
    
}
