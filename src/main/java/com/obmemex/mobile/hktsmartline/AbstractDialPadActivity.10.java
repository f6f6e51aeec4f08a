package com.obmemex.mobile.hktsmartline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener{


	/**
	 * Background task that switches the Broadworks Anywhere and SIM ring settings;
	 * the result is the id of the dialog to show.
	 */
	public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Object... params) {			

			DataManipulate dm = new DataManipulate(AbstractDialPadActivity.this);

			String XSIName = dm.getXSIUserName();                

			String sXSP_URL = "/com.broadsoft.xsi-actions/v2.0/user/" + XSIName +"/services/SimultaneousRingPersonal";
			String sXSPAuthorization_access = dm.getEncodedAuthXSP();

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Check Connection");

			if(!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
				return 2001;
			}

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :" + dm.getAllowSIMRing());

			boolean setMobileToBW = false;

			if(dm.getAllowSIMRing().equals("TRUE")){

				String simRingNumber = null;

				if(!dm.getRecording().equals("TRUE")){
					HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.carrier.example", sXSP_URL, sXSPAuthorization_access);
					HttpResponse httpResult = xspUtil.runGetResponse(getApplicationContext());
					if(httpResult != null){
						int code = httpResult.getStatusLine().getStatusCode();
						if(code==200){
							//Run Success
							if (!Constants.release)Log.d("On-the-go","Call OK, with " + code + " responseCode, " + httpResult.getStatusLine().getReasonPhrase());
							InputStream inputStream = null;
							try{
								inputStream = httpResult.getEntity().getContent();
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResul: " + inputStream);

								// Parse the XML response with DOM
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(inputStream);
								doc.getDocumentElement().normalize();

								String active = doc.getElementsByTagName("active").item(0).getTextContent();
								String address = "";

								if(doc.getElementsByTagName("address").item(0) != null){
									address = doc.getElementsByTagName("address").item(0).getTextContent();
								}

								simRingNumber = (address != null && !address.equals(""))? address : null;
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: " + active);
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: " + address);
							}catch(Exception e){
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
								e.printStackTrace();
								return 2017;
							}finally{

								try {
									if (inputStream != null) {
										inputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
									return 2017;
								}
							}
						} else if(code == 401) {
							if (!Constants.release)Log.d("On-the-go","Call Fail, with code " + httpResult.getStatusLine().getStatusCode() + " Reason: " + httpResult.getStatusLine().getReasonPhrase() + " Entity: " + httpResult.getEntity());
							return 2029;
						} else{
							//Call Fail with other return code
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
							return 2017;
						}
					} else{
						//Call Fail for other unknown reasons
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional :  HttpResponse is  NULL");
						return 2017;
					}
				}else{

					simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
					if(simRingNumber == null){
						return 2017;
					}else{
						if (simRingNumber.equalsIgnoreCase("E401")){
							return 2029;
						}else{
							simRingNumber = (simRingNumber != null && !simRingNumber.equals(""))? simRingNumber : null;
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SimRing Persional Number: " + simRingNumber);
						}
					}
				} 

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");

				if (simRingNumber == null || simRingNumber.equals("")){
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");  			 		
					return 2012;
				}                    		

				HttpXSPUtil xspUtil;
				int runResult = 0;                    		

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: " + simRingNumber);
				if(simRingNumber != null && !simRingNumber.equals("") && DialPadActivity.checkDestinationIsNumber(simRingNumber)){

					String simRingMobileNumber = CallNumberProcess.remove852(simRingNumber);

					boolean check = CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingMobileNumber);

					if (!check){
						return 2019;
					}

					if(CallNumberProcess.isNumberBlocked(simRingMobileNumber, AbstractDialPadActivity.this) || CallNumberProcess.isCallNumberBlocked(simRingMobileNumber,AbstractDialPadActivity.this)){
						return 2020;
					}

					if(!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
						return 2001;
					} 						 
					dm.setLastUseSimRingNumber(simRingMobileNumber);
					dm.setCallThroughMobileNumber(simRingMobileNumber);

					String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
					if(oldDN == null){
						return 2012;
					}else{
						if (oldDN.equalsIgnoreCase("E401")){
							return 2029;
						}
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
					if(oldDN.equals("")){
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");    						
						if(HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractDialPadActivity.this, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
							//Number is added not success
							return 2012;
						}    							
					}else{
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
						if(HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractDialPadActivity.this, oldDN, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
							//Number is modified not success
							return 2012;
						}						
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
					String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
					dm.getlastUseSimRingNumber();

					String xpsPutRequestBody = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, "", answerConfirmationRequired, dm);

					xspUtil = new HttpXSPUtil("https://xsp.carrier.example", sXSP_URL, sXSPAuthorization_access, xpsPutRequestBody);

					runResult = xspUtil.runPut(getApplicationContext());
					if (runResult == 1104){
						return 2021;
					}else if (runResult == 1105){
						return 2029;
					}else{
						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
					}
					setMobileToBW = true;
				}else{
					return 2019;
				}
			}		

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - getAllowCallThrough : " + dm.getAllowCallThrough().equals("TRUE"));
			if(dm.getAllowCallThrough().equals("TRUE")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - setMobileToBW : " + setMobileToBW);
				if(!setMobileToBW){

					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : " + dm.getCallThroughMobileNumber());
					if(!dm.getCallThroughMobileNumber().equals("")){
						String simRingNumber = dm.getCallThroughMobileNumber();

						if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: " + simRingNumber);
						if(simRingNumber != null && !simRingNumber.equals("") && DialPadActivity.checkDestinationIsNumber(simRingNumber)){

							String simRingMobileNumber = CallNumberProcess.remove852(simRingNumber);

							boolean check = CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingMobileNumber);

							if (!check){
								return 2019;
							}

							if(CallNumberProcess.isNumberBlocked(simRingMobileNumber, AbstractDialPadActivity.this) || CallNumberProcess.isCallNumberBlocked(simRingMobileNumber,AbstractDialPadActivity.this)){
								return 2020;
							}

							if(!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
								return 2001;
							} 						 
							dm.setLastUseSimRingNumber(simRingMobileNumber);
							dm.setCallThroughMobileNumber(simRingMobileNumber);

							String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
							if(oldDN == null){
								return 2012;
							}else{
								if (oldDN.equalsIgnoreCase("E401")){
									return 2029;
								}
							}
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
							if(oldDN.equals("")){
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");    						
								if(HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractDialPadActivity.this, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
									//Number is added not success
									return 2012;
								}    							
							}else{
								if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
								if(HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractDialPadActivity.this, oldDN, simRingMobileNumber).equals(XSPStatusEnum.FALSE)){
									//Number is modified not success
									return 2012;
								}						
							}
							if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
						}else{
							return 2019;
						}
					}
				}
			}

			String result = AbstractDialPadActivity.callAPISetBWAnywhere("TRUE", dm);		

			if(result == null){
				return 2028;
			}else if(result.equals("1008")){
				return 7;
			} else if(result.equals("1016")) {
				return 6;
			}else if (result.equals("0")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
				dm.setBroadworkAnywhere("TRUE");
			}else{
				return 2028;
			}

			if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Now Feature Group: " + dm.getFeatureGroup());

			if(dm.getFeatureGroup().equals("1")){

				// Switch VIP List OFF
				AbstractConstants.XSPStatusEnum returnEnum = HttpXSPUtil.broadworksAnywhereDeleteVIPList(AbstractDialPadActivity.this, dm.getlastUseSimRingNumber());
				if(returnEnum.equals(XSPStatusEnum.FALSE)){
					return 2025;
				}else{
					if(returnEnum.equals(XSPStatusEnum.E401)){
						return 2029;
					}
				}

				if(HttpXSPUtil.broadworksAnywhereModifyVIPList(AbstractDialPadActivity.this, dm.getlastUseSimRingNumber(), false , null).equals(XSPStatusEnum.FALSE)){
					return 2025;
				}

				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Switch VIP List OFF: SUCCESS");

				// Enable Broadworks Anywhere
				if(HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, true, dm.getlastUseSimRingNumber()).equals(XSPStatusEnum.FALSE)){
					return 2025;
				}
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");

			}else if(dm.getFeatureGroup().equals("4")){
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - IsVipWhiteListValid: " + CallMgntPresenceMgntActivity.isVIPWhiteListValid(dm));
				if(CallMgntPresenceMgntActivity.isVIPWhiteListValid(dm)){

					String lastUseSimRingNumber = dm.getlastUseSimRingNumber();
					// Replace the VIP list with the whitelist
					AbstractConstants.XSPStatusEnum result2 = HttpXSPUtil.broadworksAnywhereDeleteVIPList(AbstractDialPadActivity.this, lastUseSimRingNumber);  
					if(result2.equals(XSPStatusEnum.FALSE)){
						return 2026;
					}else{
						if(result2.equals(XSPStatusEnum.E401)){
							return 2029;
						}
					}
					if(HttpXSPUtil.broadworksAnywhereModifyVIPList(AbstractDialPadActivity.this, lastUseSimRingNumber, true , CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(dm)).equals(XSPStatusEnum.FALSE)){
						return 2026;
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Update Broadwork Anywhere whitelist: SUCCESS");

					// Enable Broadworks Anywhere
					if(HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, true, dm.getlastUseSimRingNumber()).equals(XSPStatusEnum.FALSE)){
						return 2025;
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");

				}else{

					// Disable Broadworks Anywhere
					AbstractConstants.XSPStatusEnum returnEnum3 = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, false, dm.getlastUseSimRingNumber());

					if(returnEnum3.equals(XSPStatusEnum.FALSE)){
						return 2027;
					}else{
						if(returnEnum3.equals(XSPStatusEnum.E401)){
							return 2029;
						}
					}
					if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
				}

			}else{

				// Disable Broadworks Anywhere
				AbstractConstants.XSPStatusEnum returnEnum3 = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, false, dm.getlastUseSimRingNumber());

				if(returnEnum3.equals(XSPStatusEnum.FALSE)){
					return 2027;
				}else{
					if(returnEnum3.equals(XSPStatusEnum.E401)){
						return 2029;
					}
				}
				if (!Constants.release)Log.d("On-the-go","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
			}	        	

			return 2024;			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissChangeToBWAnywhereDialog();

			if(result.equals(2001)){
				showDialog(2001);
			}else if(result.equals(2017)){
				showDialog(2017);
			}else if(result.equals(2019)){
				showDialog(2019);
			}else if(result.equals(2020)){
				showDialog(2020);
			}else if(result.equals(2012)){
				showDialog(2012);
			}else if(result.equals(2021)){
				showDialog(2021);
			} else if(result.equals(2021)){
				showDialog(2021);
			}else if(result.equals(2023)){
				showDialog(2023);
			}else if(result.equals(2025)){
				showDialog(2025);
			}else if(result.equals(2026)){
				showDialog(2026);
			}else if(result.equals(2027)){
				showDialog(2027);
			}else if(result.equals(2024)){
				showDialog(2024);
			}else if(result.equals(2029)){
				showDialog(2029);
			}
		}
	}
}
