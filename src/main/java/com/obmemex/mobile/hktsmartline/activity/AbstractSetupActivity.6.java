package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;

/**
 * Shared base for the setup screens. It builds the numbered alert dialogs, handles the back key as
 * page navigation or logout, and runs the find-me-follow-me POST-then-GET sequence. Page display,
 * retry and logout come from the methods it calls (displayPage, performRetrySetupSubService,
 * performLogout).
 */
public class AbstractSetupActivity extends CustomActivity {

	CheckBox				vmPhoneSysPart2WarningCheckBox		= null;
	CheckBox				mobileForwardPart2WarningCheckBox	= null;

	protected ImageButton	naviBack							= null;

	// SIM Ring / Call Thru
	boolean					haveSIMRing							= false;
	boolean					haveCallThru						= false;

	/**
	 * When true, the back key always logs out, even after a call-through number is stored.
	 */
	boolean					allowLogout							= false;

	DataManipulate			dm									= null;

	protected boolean		testOnlyOnePage;
	/**
	 * Index passed to displayPage. A successful save moves it forward by one and the back key
	 * moves it back by one, for example from 2 to 1.
	 */
	protected int			currentStep							= 0;

	/**
	 * With Activity.showDialog(id), this runs only the first time an id is shown and the dialog is
	 * then reused. Labels and messages worked out here, such as Back versus Logout, stay as they
	 * were on first display. An id with no case returns null, so nothing is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// no data connection
		case 7001:
			String message1 = getString(R.string.keypad_call_thru_no_connection);
			String button1 = getString(R.string.setup_text_retry);
			String button2 = getString(R.string.setup_text_logout);

			// Back is offered only when a call-through number is already stored and the back arrow
			// is visible. In every other case the user can only retry or log out.
			if (dm.getCallThroughMobileNumber().equals("") || !naviBack.isShown()) {
				button2 = getString(R.string.setup_text_logout);
			} else {
				button2 = getString(R.string.common_back);
			}
			
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage(message1)
					.setCancelable(false)
					.setPositiveButton(button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							performRetrySetupSubService();
						}
					})
					.setNegativeButton(button2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// This repeats the label test at click time. It decides between
							// closing this screen and logging out from the state at that moment.
							if (!dm.getCallThroughMobileNumber().equals("") && naviBack.isShown()) {
								finish();
							} else {
								performLogout();
							}
						}
					}).create();
			break;
		// getting the line type failed
		case 7013:
			String message2 = getString(R.string.setup_idap_call_forward_option_get_line_type_fail);
			String button3 = getString(R.string.setup_text_retry);
			String button4 = getString(R.string.setup_text_logout);
			if (dm.getCallThroughMobileNumber().equals("") || !naviBack.isShown()) {
				button4 = getString(R.string.setup_text_logout);
			} else {
				button4 = getString(R.string.common_back);
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(message2)
					.setPositiveButton(button3, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performRetrySetupSubService();
								}
							})
					.setNegativeButton(button4, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (!dm.getCallThroughMobileNumber().equals("") && naviBack.isShown()) {
										finish();
									} else {
										performLogout();
									}
								}
							}).setCancelable(false).create();
			break;
		// invalid line type
		case 7014:
			String message4 = getString(R.string.setup_idap_call_forward_option_get_line_type_invalid);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(message4)
					.setPositiveButton(R.string.setup_text_retry, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performRetrySetupSubService();
								}
							}).setNegativeButton(R.string.setup_text_logout, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									performLogout();
								}
							}).setCancelable(false).create();
			break;
		// setting the call through number failed
		case 7004:
			if (!Constants.release) {
				Log.d("On-the-go", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
			}
			String callThruFailMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
			// The server text replaces the default message only when it is longer than 5
			// characters, so "Error" (5) keeps the default. Trimming happens after the length
			// test, so "  ab  " (6) passes and shows as "ab".
			if (!DialPadActivity.callThruFailMessage.equals("")
					&& DialPadActivity.callThruFailMessage.length() > 5) {
				callThruFailMessage = DialPadActivity.callThruFailMessage.trim();
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(callThruFailMessage).setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			// Cleared after it has been read, so the next 7004 falls back to the default unless a
			// new message is set first.
			DialPadActivity.callThruFailMessage = "";
			break;

		// selected number is a blocked meeting number
		case 7003:
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		// session id call failed
		case 9002:
			if (!Constants.release) {
				Log.d("On-the-go", "SessionId call fail");
			}
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.meta_switch_session_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).create();
			break;

		// unauthorized, the handler shows its own alert
		case 7500: {
			if (!Constants.release) {
				Log.d("On-the-go", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			}
			// The dialog stays null, so no dialog is kept for 7500 and the handler runs again on
			// each showDialog(7500).
			new HttpStatusCodeHandler(this).showUnauthorizedAlert();
			break;
		}
		
		// reach me anywhere failed
		case 7029: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_reach_me_anywhere_fail).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
			break;
		}

		// wrong device PIN
		case 7011: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_dpin).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Logs out with the device-PIN reason before closing the screen.
					AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// wrong password
		case 7012: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_auth_fail_pwd).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// account terminated
		case 3: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_terminated).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Logs out with the password reason, then returns to the login screen instead
					// of only closing this one.
					AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_PASSWORD");

					forceLogOut();
				}
			}).setCancelable(false).create();
			break;
		}

		// account suspended
		case 1: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_suspended).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).create();
			break;
		}

		// terms of service
		case 2: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.account_tos)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setCancelable(false).create();
			break;
		}

		// office call indicator registration failed
		case 6000: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.setting_office_call_indicator_reg_or_dereg_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		}

		// call forward option setting failed
		case 7017: {
			String errorMessage = getString(R.string.setup_idap_call_forward_option_set_fail);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		}

		// portal password failed
		case 7020: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_fail);
			dialog = new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// portal password invalid input
		case 7018: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_invalid_input);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// portal password invalid
		case 7019: {
			String errorMessage = getString(R.string.setup_onecomm_portal_pwd_invalid_bw_password);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		// retrieving the user failed
		case 7025: {
			String errorMessage = getString(R.string.setup_retrv_user_request_fail);
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(errorMessage).setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
							    }
							}).create();
			break;
		}

		// modifying the user language failed
		case 7023: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_modify_user_language_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// name must be in first name / last name format
		case 7026: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_number_setting_firstname_lastname).setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// modifying the language while out of town failed
		case 7027: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_modify_language_out_of_town_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		// no valid selection
		case 7022: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_no_valid_selection)
					.setPositiveButton(R.string.common_ok, null).setCancelable(false).create();
			break;
		}
		// setup voicemail notification
		case 7007: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_vm_phone_sys_warning_alert)
					.setPositiveButton(R.string.common_ok, null)
					.setNegativeButton(R.string.common_back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Back withdraws the choice that raised the warning, while OK
									// keeps it ticked. This checkbox must be assigned before 7007
									// is shown.
									vmPhoneSysPart2WarningCheckBox.setChecked(false);
								}
							}).setCancelable(false).create();
			break;
		}

		// mobile forward warning
		case 7008: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_mobile_forward_warning_alert)
					.setPositiveButton(R.string.common_ok, null)
					.setNegativeButton(R.string.common_back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Same rule as 7007, for the mobile forward checkbox.
									mobileForwardPart2WarningCheckBox.setChecked(false);
								}
							}).setCancelable(false).create();
			break;
		}

		// adding the mobile forward alias failed
		case 7009: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.setup_mobile_forward_add_alias_fail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		}

		// invalid everywhere number
		case 7006: {
			dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
			break;
		}

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Until a call-through number is saved, back means logout. After the save succeeds, it moves
	 * to the previous page. The back key is always consumed, and other keys return false without
	 * reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dm.getCallThroughMobileNumber().equals("") || allowLogout) {
				performLogout();
			} else {
				currentStep--;
				displayPage(currentStep);
			}
			return true;
		} 
		return false;
	}
	
	private void forceLogOut() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Needs a view that currently holds focus, because it reads that view's window token.
	 */
	private void hideKeyboard() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void showKeyboard(EditText view) {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	

	public void metaSwitchSetMobileNumber(String callThruNumber, String simRingNumber) {
		if (haveCallThru) {
			if (callThruNumber == null || callThruNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(callThruNumber)) {
				showDialog(7006);
			}
	
			// The 852 prefix is removed before the Hong Kong mobile check and the blocked-number
			// lookups, so they run on the stripped number.
			callThruNumber = CallNumberProcess.remove852(callThruNumber);
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber)) {
				showDialog(7006);
			}
	
			if (CallNumberProcess.isNumberBlocked(callThruNumber, this) || CallNumberProcess.isCallNumberBlocked(callThruNumber, this)) {
				// Cannot select meeting numbers from the blocked list
				showDialog(7003);
			}
		}
			
		if (haveSIMRing) {	
			if (simRingNumber == null || simRingNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(simRingNumber)) {
				showDialog(7006);
			}	
			
			simRingNumber = CallNumberProcess.remove852(simRingNumber);
			if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber)) {
				showDialog(7006);
			}	
				
			if (CallNumberProcess.isNumberBlocked(simRingNumber, this) || CallNumberProcess.isCallNumberBlocked(simRingNumber, this)) {			
				// Cannot select meeting numbers from the blocked list
				showDialog(7003);
			}	
		}


		// Both numbers are stripped again here, whether or not their service is enabled. The saved
		// values are always the stripped forms.
		final String finalCallThruNumber = CallNumberProcess.remove852(callThruNumber);
		final String finalSimRingNumber = CallNumberProcess.remove852(simRingNumber);
		if (!AppUtil.hasDataConnection(this)) {
			showDialog(7001);
		}	
		// firstTime is true, so one expired-session response can still lead to a session renewal.
		setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, finalSimRingNumber);
	}
	
	/**
	 * The POST changes the settings, and on success a GET reads the result back. Either failure
	 * goes to metaSwitchSetFMFMFail with its HTTP status. Only the call-through number is sent.
	 * The SIM ring number is carried along to be saved once the GET succeeds.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, 
			final String finalSimRingNumber) {
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, true, "POST", new ApiResultCallback() {
			public void onFailResult(int httpStatus, String result) {
				metaSwitchSetFMFMFail(httpStatus);
			}

			public void onSuccessResult(int httpStatus, String result) {
				getMetaSwitchFindMeFollowMeAndRules(firstTime, finalCallThruNumber, finalSimRingNumber);
			}
		});
	}
	
	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, 
			final String finalSimRingNumber) {
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, false, "GET", new ApiResultCallback() {
			public void onFailResult(int httpStatus, String result) {
				metaSwitchSetFMFMFail(httpStatus);
			}
			
			public void onSuccessResult(int httpStatus, String result) {
				// These are plain substring tests on the raw response, so a match anywhere in the
				// text counts. contains is case-sensitive: "updateErrors" does not contain
				// "errors", so each branch catches a different word.
				if (result.contains("sessionExpired")) {
					// Only a call marked firstTime leads to callApiGetMsSessionId. With firstTime
					// false, an expired session is reported as a failure and no further renewal is
					// started here.
					if (firstTime) {
						if (!Constants.release) {
							Log.d("On-the-go", "Session ID is expired first time.");
						}	 
						callApiGetMsSessionId(AbstractSetupActivity.this, finalCallThruNumber, finalSimRingNumber);
					} else {
						if (!Constants.release) {
							Log.d("On-the-go", "Session ID is expired second time.");
						}
						metaSwitchSetFMFMFail(httpStatus);
					}
				} else if (result.contains("errors")) {
					if (!Constants.release) {
						Log.d("On-the-go", "Unknown errors.");
					}	
					metaSwitchSetFMFMFail(httpStatus);
				} else if (result.contains("updateErrors")) {
					if (!Constants.release) {
						Log.d("On-the-go", "updateErrors errors.");
					}	
					metaSwitchSetFMFMFail(httpStatus);
				} else {				
					// Anything without the three markers is taken as success. The numbers are
					// stored before the page changes, and from then on the back key steps through
					// pages instead of logging out.
					dismissCallThroughDialog();
					// save SIM Ring Number
					dm.setLastUseSimRingNumber(finalSimRingNumber);
					// save callThruMobileNumber as new
					dm.setCallThroughMobileNumber(finalCallThruNumber);
					// A new number resets presence mode to MODE_NONE and simultaneous ring status
					// to 0.
					dm.setSelectedPresMgntMode("MODE_NONE");
					dm.setSimultaneousRingStatus(0);
					// In single-page mode, the success notice is shown instead of moving to the
					// next step.
					if (testOnlyOnePage) {
						displayNumberSetupSuccessNotify();
					} else {
						currentStep++;
						displayPage(currentStep);
					}
				}
			}
		});
	}
	
}
