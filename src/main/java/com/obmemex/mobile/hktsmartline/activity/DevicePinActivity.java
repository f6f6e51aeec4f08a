package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Entry of the device PIN that the platform e-mailed, for LoginActivity (request 1001, extras
 * idStr, pwdStr, emailStr). OK returns result 1 with the PIN as "devicepin" and the three extras
 * back, so the login runs again with the PIN; Cancel or Back returns result 2.
 */
public class DevicePinActivity extends CustomActivity {
	public static final int RESULT_PIN_ENTERED = 1;
	public static final int RESULT_PIN_CANCELLED = 2;

	private EditText pinInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_pin);

		String email = getIntent().getStringExtra("emailStr");
		if (email != null && !email.equals("")) {
			((TextView) findViewById(R.id.device_pin_email)).setText(getString(R.string.device_pin_sent_to, email));
		}
		pinInput = (EditText) findViewById(R.id.device_pin_input);

		findViewById(R.id.device_pin_ok_btn).setOnClickListener(v -> submit());
		findViewById(R.id.device_pin_cancel_btn).setOnClickListener(v -> cancel());
	}

	private void submit() {
		String pin = pinInput.getText().toString().trim();
		if (pin.equals("")) {
			new IosDialog(this).setMessage(R.string.device_pin_empty)
					.setPositiveButton(getString(R.string.common_ok), null).builder().show();
			return;
		}
		if (!Constants.release) Log.d("On-the-go", "DevicePinActivity - PIN entered for " + getIntent().getStringExtra("idStr"));
		Intent data = new Intent();
		data.putExtra("devicepin", pin);
		data.putExtra("idStr", getIntent().getStringExtra("idStr"));
		data.putExtra("pwdStr", getIntent().getStringExtra("pwdStr"));
		data.putExtra("emailStr", getIntent().getStringExtra("emailStr"));
		setResult(RESULT_PIN_ENTERED, data);
		finish();
	}

	private void cancel() {
		setResult(RESULT_PIN_CANCELLED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
