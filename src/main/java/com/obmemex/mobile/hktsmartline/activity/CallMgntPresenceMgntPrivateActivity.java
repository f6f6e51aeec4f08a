package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * Detail screen of the presence mode "reach me at office / private": the mobile number that rings
 * for calls from the private (VIP) list, and the way to that list. A new number goes back to the
 * presence screen (requests 4014) as INPUT_SIM_RING_NUMBER with RESULT_OK, which applies the mode
 * with it.
 */
public class CallMgntPresenceMgntPrivateActivity extends CustomActivity {
    private DataManipulate dm;
    private TextView txtPrivateNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_private);
        dm = new DataManipulate(this);
        txtPrivateNumber = (TextView) findViewById(R.id.pm_private_mobile_number);
        findViewById(R.id.pm_private_edit_btn).setOnClickListener(v -> showNumberDialog());
        findViewById(R.id.pm_private_vip_list_btn).setOnClickListener(
                v -> startActivity(new Intent(this, PrivateCallListActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on the other mode screens, the number is shown only while this mode is the selected one.
        String number = dm.getlastUseSimRingNumber();
        txtPrivateNumber.setText(!number.equals("") && dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")
                ? number : getString(R.string.common_na));
    }

    private void showNumberDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(dm.getlastUseSimRingNumber());
        input.setSelection(input.getText().length());
        new IosDialog(this)
                .setTitle(R.string.call_mgnt_presence_mgnt_private)
                .setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
                .setView(input)
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_enable), v -> {
                    Intent result = new Intent();
                    result.putExtra("INPUT_SIM_RING_NUMBER", input.getText().toString().trim());
                    setResult(RESULT_OK, result);
                    finish();
                })
                .builder().show();
    }
}
