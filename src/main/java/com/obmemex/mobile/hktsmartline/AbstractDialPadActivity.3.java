package com.obmemex.mobile.hktsmartline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import androidx.core.content.ContextCompat;

import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.CustomDialog.PhonebookCallback;
import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base dial pad screen. It routes key presses into the number field and decides whether a dial
 * goes to emergency, call-through, VoIP, transfer or a phonebook, asking for the contacts
 * permission where needed.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
	protected EditText numberPadEdittext = null;
	protected DataManipulate dataStorage = null;
	private boolean contactPermissionRequest;
	private boolean isCallThruMakeCall = false;

	public static String transferNumber = "";

	private static DialPadActivity instance;
	
	/**
	 * Setups the keypad.
	 */
	public void setupKeypad() {
		findViewById(R.id.ifmc_one).setOnClickListener(this);
		findViewById(R.id.ifmc_two).setOnClickListener(this);
		findViewById(R.id.ifmc_three).setOnClickListener(this);
		findViewById(R.id.ifmc_four).setOnClickListener(this);
		findViewById(R.id.ifmc_five).setOnClickListener(this);
		findViewById(R.id.ifmc_six).setOnClickListener(this);
		findViewById(R.id.ifmc_seven).setOnClickListener(this);
		findViewById(R.id.ifmc_eight).setOnClickListener(this);
		findViewById(R.id.ifmc_nine).setOnClickListener(this);
		
		findViewById(R.id.ifmc_zero).setOnClickListener(this);
		findViewById(R.id.ifmc_zero).setOnLongClickListener(this);

		findViewById(R.id.ifmc_star).setOnClickListener(this);

		findViewById(R.id.ifmc_pound).setOnClickListener(this);

		findViewById(R.id.ifmc_delete2).setOnLongClickListener(this);
		findViewById(R.id.ifmc_delete2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dial_internet_call_back_btn: {
			IFMCInternetCallTabActivity.showAddCallDial = false;
			// With a call already active, the user is taken back to the in-call screen instead of
			// starting a new call tab.
			if (LinphoneService.isready() && (LinphoneService.instance().getLinphoneCore().inCall()
					|| LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)) {
				// In Call
				MobileSipService.getInstance().openIncallScreen(AbstractDialPadActivity.this);
			} else {
				startActivity(new Intent(AbstractDialPadActivity.this, IFMCInternetCallTabActivity.class));
			}
			break;
		}
		case R.id.internet_call_guidance: {
			Intent intent = new Intent(this, GuidancePage.class);
			// NO_HISTORY keeps the guidance page off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;
		}
		case R.id.ifmc_one: {
			if (!Constants.release)
				Log.d("On-the-go", "one pressed");
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		}
		case R.id.ifmc_two: {
			if (!Constants.release)
				Log.d("On-the-go", "two pressed");
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		}
		case R.id.ifmc_three: {
			if (!Constants.release)
				Log.d("On-the-go", "three pressed");
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		}
		case R.id.ifmc_four: {
			if (!Constants.release)
				Log.d("On-the-go", "four pressed");
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		}
		case R.id.ifmc_five: {
			if (!Constants.release)
				Log.d("On-the-go", "five pressed");
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		}
		case R.id.ifmc_six: {
			if (!Constants.release)
				Log.d("On-the-go", "six pressed");
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		}
		case R.id.ifmc_seven: {
			if (!Constants.release)
				Log.d("On-the-go", "seven pressed");
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		}
		case R.id.ifmc_eight: {
			if (!Constants.release)
				Log.d("On-the-go", "eight pressed");
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		}
		case R.id.ifmc_nine: {
			if (!Constants.release)
				Log.d("On-the-go", "nine pressed");
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		}
		
		case R.id.ifmc_zero: {
			if (!Constants.release)
				Log.d("On-the-go", "zero pressed");
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		}
		
		case R.id.ifmc_star: {
			if (!Constants.release)
				Log.d("On-the-go", "star pressed");
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		}
		case R.id.ifmc_pound: {
			if (!Constants.release)
				Log.d("On-the-go", "pound pressed");
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		}
		case R.id.ifmc_delete2: {
			if (!Constants.release)
				Log.d("On-the-go", "delete pressed");
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		}
		
		case R.id.dial_btn_call: {
			if (!Constants.release)
				Log.d("On-the-go", "call pressed");

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
				
				// The first denial shows a plain notice and clears the flag; every later denial
				// shows the version that opens this app's settings page.
				if(contactPermissionRequest) {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable the call , permission to access your contacts is required.")
					.setNeutralButton("OK", null)
					.show();		
					contactPermissionRequest = false;
				} else {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable the call , permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts  and update the setting.")
					.setNeutralButton("OK", (dialog, which) -> {
						// Opens this app's own details page in system settings, where the contacts
						// permission can be turned on.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
						startActivity(intent);
					})
					.show();
				}
				return;
			}

			// The transfer flag is cleared before finishing so the next call press dials normally.
			// On low versions the number is handed back through a static field; otherwise it goes
			// back as the "transferNumber" result extra.
			if(InCallScreen.transferOn && InCallScreen.lowVersion){
				InCallScreen.transferOn = false;
				InCallScreen.transferNumber = numberPadEdittext.getText().toString().trim();
				finish();
			}
			else if(InCallScreen.transferOn && !InCallScreen.lowVersion){
				InCallScreen.transferOn = false;
				Intent result = getIntent();
				result.putExtra("transferNumber", numberPadEdittext.getText().toString().trim());
				if (!Constants.release) 
				{
					Log.d("On-the-go", "numberPadEdittext value:     " + numberPadEdittext.getText().toString().trim());
				}
				setResult(RESULT_OK, result);
				if (!Constants.release)
					Log.d("On-the-go", "DialPad RESULT_OK VALUE=" + RESULT_OK);
				finish();
			}
			else{
				String targetNumber = numberPadEdittext.getText().toString().trim();

				// An empty entry recalls the last call rather than dialling.
				if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
			    	if (!Constants.release)
			    		Log.d("On-the-go", "Native Call - target number is empty");
			    	showLastCall();
			    } else {		
		    		String number = isEmergencyNumber(targetNumber);
					
		    		if (number != null && !number.equals("")){
		    			if (!Constants.release)
		    				Log.d("On-the-go", "EMERGENCY NUMBER - " + number);
		    			showEmergencyCallPrompt(number);
		    		}else{	    			
		    			// The emergency check runs on the raw input, before the 852 prefix is
		    			// stripped.
		    			targetNumber = CallNumberProcess.remove852(targetNumber);
	
		    			// The toll-free prefixes must be tested before the general "+" and "001"
		    			// check, which would otherwise also match them and block the call.
		    			if (targetNumber.startsWith("001800") || targetNumber.startsWith("+800")){
		    				
		    				handleCall(targetNumber);
		    			} else if (targetNumber.startsWith("+")
		    					|| targetNumber.startsWith("001")) {
		    				// Other international numbers are not dialled here; a dialog is shown
		    				// instead.
		    				showDialog(2060);
		    			} else {			
		    				handleCall(targetNumber);
		    			}
		    		}
			    }
			}


			break;
		}

		case R.id.dial_btn_standard_office_call: {
			if (!Constants.release)
				Log.d("On-the-go", "standard office call pressed");
			
			ArrayList<String> permissions = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
				String msgStr = this.getResources().getString(R.string.no_read_contacts_permission);
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(msgStr)
				.setPositiveButton("OK", (dialog, which) -> {
					// Request code 1000 is matched in onRequestPermissionsResult, which opens the
					// corporate contact list once granted.
					requestPermissions(this, 1000, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
				});
				builder.create().show();
				return;
			}

			String targetNumber = numberPadEdittext.getText().toString().trim();

			if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {

		    	if (!Constants.release)
		    		Log.d("On-the-go", "Native Call - target number is empty");
		    	showLastCall();
		    } else {
		    	
			    String number = isEmergencyNumber(targetNumber);
			    
				if (number != null && !number.equals("")){
					if (!Constants.release)
						Log.d("On-the-go", "EMERGENCY NUMBER - " + number);
					showEmergencyCallPrompt(number);
				}else{
					targetNumber = CallNumberProcess.remove852(targetNumber);
					standardOfficeCall(targetNumber);
				}
		    }		
			break;
		}	
		
		case R.id.dial_btn_contact_list: {
			IDDContactActivity.IDDContactMode = "contactlist";
			if(!Constants.release)
			Log.d("On-the-go", "contacts pressed");
			
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

				// OneComm users and metaswitch accounts get the phonebook chooser; everyone else
				// goes straight to the system contact picker.
				if (dataStorage.getIsOneCommUser().equals("TRUE") || "metaswitch".equals(dataStorage.getPlatform())) {				
					buttonPhonebook();
				} else {				
				  Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				  // Request code 3001 marks a pick from the system contacts; the in-app phonebooks
				  // use 1001.
				  startActivityForResult(intent, 3001);
			    }				
				
			}

			if (permissionCheck == PackageManager.PERMISSION_DENIED) {					
				
				if(contactPermissionRequest) {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.")
					.setNeutralButton("OK", null)
					.show();		
					contactPermissionRequest = false;
				} else {
					new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts and update the setting.")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
							startActivity(intent);
						}
					})
					.show();
				}
			}
			
			break;
		}
		case R.id.dial_btn_favorites: {
			// The mode is set before launching so the contact screens know they were opened from
			// favourites.
			IDDContactActivity.IDDContactMode = "favorites";
			buttonFavorites();
			break;
		}

		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1000) {
			// Only the first result is checked, which is WRITE_CONTACTS in the request made from
			// the office call dialog.
			if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){				
				Intent iddIntent = new Intent(this, IDDContactActivity.class);
			    startActivity(iddIntent);
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	
	protected void handleCall(String targetNumber){
		// A null VoIP setting is treated as not using VoIP and falls through to the call-through
		// path.
		if(isUsingVOIP()!=null&&isUsingVOIP()){
			handleInternetCall(false);
		}else{
			// The flag is set before the task starts so the task can tell it was started from a
			// call press.
			isCallThruMakeCall = true;
			new checkStatusTask().execute();
		}
	}
	
	/**
	 * Here this only logs; the number is not dialled.
	 */
	protected void standardOfficeCall(String targetNumber){
		if (!Constants.release)
			Log.d("On-the-go", "standard office pressed");
	}
	
	protected void buttonPhonebook() {
		if (!Constants.release)
			Log.d("On-the-go", "Phonebook pressed");
		
		IosDialog iosDialog = new IosDialog(this, "PHONEBOOK");
		iosDialog.setCancelable(false)
		.setBottomNegativeButton("Cancel", null)
		.phoneBookBuilder(new PhonebookCallback() {

			@Override
			public void mobilePhonePhonebook() {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, 3001);
			}

			@Override
			public void corporatePhoneBook() {
				Intent corporatePhoneBook = new Intent(
						AbstractDialPadActivity.this, IDDContactActivity.class);
				startActivityForResult(corporatePhoneBook, 1001);

			}

			@Override
			public void groupCommonPhonebook() {
				Intent groupPhoneBook = new Intent(
						AbstractDialPadActivity.this, GroupCommonPhoneBookActivity.class);
				startActivityForResult(groupPhoneBook, 1001);
			}

			@Override
			public void personalPhonebook(){			
				Intent corporatePhoneBook = new Intent(
						AbstractDialPadActivity.this, PersonalPhoneBookActivity.class);
				startActivityForResult(corporatePhoneBook, 1001);				
			}
			
		}).show();

		
	}

	protected void buttonFavorites() {
		if (!Constants.release)
			Log.d("On-the-go", "favorites pressed");
		ActivityOptions options = ActivityOptions
				.makeCustomAnimation(getApplicationContext(),
						R.anim.slide_in_right, R.anim.slide_out_left);
		Intent intent = new Intent(this, FavoritesActivity.class);

		startActivityForResult(intent, 1001, options.toBundle());

	}


	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.ifmc_delete2: {
			if (!Constants.release)
				Log.d("On-the-go", "delete long pressed");
			// Clearing does not go through keyPressed, so the empty-field cursor handling is run
			// by hand.
			numberPadEdittext.getText().clear();
			afterTextChanged(numberPadEdittext.getText());
			break;
		}

		case R.id.ifmc_zero:
			if (!Constants.release)
				Log.d("On-the-go", "plus pressed");
			keyPressed(KeyEvent.KEYCODE_PLUS);
			break;
		}
		// Returning true consumes the long press, so the matching click does not also fire; a long
		// press on zero inserts only "+", not "0+".
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void afterTextChanged(Editable s) {
		// Once the field is empty the cursor is forced visible again.
		boolean hasText = numberPadEdittext.length() != 0;
		if (!hasText) {
			numberPadEdittext.setCursorVisible(true);

		}
	}
	
	
	
	  private void keyPressed(int keyCode) {
		  // A synthetic key-down is sent to the EditText so the digit is inserted, or the
		  // character deleted, at the cursor by the editor itself.
		  KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		  numberPadEdittext.onKeyDown(keyCode, event);
		  afterTextChanged(numberPadEdittext.getText());
	  }
	  
	  private void showEmergencyCallPrompt(final String number){
			new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(getString(R.string.keypad_call_thru_emergency_call))
			.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				// Emergency numbers always go through the native dialler, with the same number for
				// both arguments.
				makeNativeCall(number, number);
				if (number.equals("999"))
					;
			})
			.create()
			.show();
		}
	  
	  private void show2NIDDPrefixBlockPrompt(String targetNumber){
			new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(getString(R.string.keypad_call_thru_warn_2n_iddprefix, targetNumber))
			.setPositiveButton(R.string.common_ok, (dialog, which) -> {
				
			})
			.create()
			.show();
	}
	  
	  private ProgressDialog mCallThroughDialog;
	  private void showCallThroughDialog(){		
			// A new dialog is built only when none is showing, so repeated calls never stack
			// progress dialogs.
			if(mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())){
				mCallThroughDialog = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
				mCallThroughDialog.setProgressStyle(3);
				mCallThroughDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
				mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
				mCallThroughDialog.setCancelable(false);
				mCallThroughDialog.show();		
			}
		}
	  
	  private void dismissCallThroughDialog(){		
			if(mCallThroughDialog !=null && mCallThroughDialog.isShowing()){
				mCallThroughDialog.dismiss();
				// Dropping the reference lets the next show build a fresh dialog.
				mCallThroughDialog = null;
			}
		}
	  
	  /**
	   * Posts the body to the call URL with Basic auth and returns the imrn text from the XML
	   * reply, or null when the element is empty or the request fails after the URL is built. Only
	   * a malformed URL escapes, as IllegalArgumentException.
	   */
	  public static String post(String url, Map<String,String> nameValuePairs, DataManipulate dataStorage, String toNumber, String fromNumber, Context context) throws IOException {
		    
		    URL request = null;
		    HttpURLConnection connection = null;
		    	try{
					// The two party numbers go into the query string exactly as passed, with no
					// URL encoding.
					request = new URL(url + "?callingPartyAddress=" + fromNumber
							+ "&calledPartyAddress=" + toNumber);
					if (!Constants.release)
						Log.d("On-the-go", "Call URL: " + request);
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException("invalid url: " + url);
				}		    
		    	StringBuilder bodyBuilder = new StringBuilder();
		    	Iterator<Map.Entry<String, String>> iterator = nameValuePairs.entrySet().iterator();
			    while (iterator.hasNext()) 
		    	{
			        Map.Entry<String, String> param = iterator.next();
			        // Keys and values are written unencoded, joined as "k=v" with '&' only between
			        // entries; an empty map gives an empty body.
			        bodyBuilder.append(param.getKey()).append('=')
			              .append(param.getValue());
			        if (iterator.hasNext()) {
			            bodyBuilder.append('&');
			        }
			    }
				String userpass =  dataStorage.getEncodedAuthXSP();
			    String basicAuth = "Basic " + userpass;


				String body = bodyBuilder.toString();
				InputStream in = null;
			    context.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		    	
			    try
			    {	
					connection = (HttpURLConnection) request.openConnection();	
					connection.setRequestProperty ("Authorization", basicAuth);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Language", "en-US");
					connection.setUseCaches(false);
					connection.setDoOutput(true);
					connection.setDoInput(true);
					//Send request
					DataOutputStream wr = new DataOutputStream (
					connection.getOutputStream());

					wr.writeBytes(body);
					wr.flush();
					wr.close();		
					
					if (!Constants.release){
						Log.d("On-the-go", "To URl: " + body
								+ "    return code: " 
								+ connection.getResponseCode() 
								+ connection.getResponseMessage());
					}
		
					//check the status code
					int statusCode = connection.getResponseCode();
					// Only 200 and 201 count as success; any other status is thrown and then
					// caught below, so the caller gets null.
					if(statusCode != 200 && statusCode != 201) {
						throw new IOException("Post failed with error code " + statusCode);
					}
					
					
					in = connection.getInputStream();	
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
							// Entity expansion is switched off so the server's XML cannot pull in
							// external or expanded entities.
							dbFactory.setExpandEntityReferences(false);
							try {
								dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException ignored) {
								// not every parser supports these features
							}
			                DocumentBuilder dBuilder;
			                dBuilder = dbFactory.newDocumentBuilder();
			                Document doc = dBuilder.parse(in);
			                doc.getDocumentElement().normalize();
			                // If the response has no imrn element, item(0) is null and the call
			                // below throws; that exception is caught further down, so the method
			                // still returns null.
			                Node node = doc.getElementsByTagName("imrn").item(0);
			                String responeNumber = node.getTextContent();
							if (!Constants.release)
								Log.d("On-the-go", "XML IMRN: " + responeNumber);
			                if(responeNumber == null || responeNumber.equals("")){
			                	//No imrn value inside xml string
			                	return null;
			                }else
			                	return responeNumber;
			                 			
				}
		        catch(Exception e) {
		            e.printStackTrace();
		           
		        }
				finally {
					if(connection != null)
					connection.disconnect();
		        }
	    
		    return null;
		    
    }

}
