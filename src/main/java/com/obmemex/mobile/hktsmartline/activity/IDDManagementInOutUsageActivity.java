package com.obmemex.mobile.hktsmartline.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import static com.obmemex.mobile.hktsmartline.activity.IDDManagementMinuteCounterActivity.figure;

/**
 * The in/out usage of IDD management: minutes used this month and today on outgoing calls
 * (direction "O", the office line) and, with the ICFS2 role, on incoming calls (direction "T"),
 * as IDDManagementActivity fetched them into DataManipulate.
 */
public class IDDManagementInOutUsageActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idd_mgnt_figures);
		DataManipulate dm = new DataManipulate(this);

		String text = getString(R.string.idd_mgnt_usage_out, figure(this, dm.getMinCounterUserPhoneNum()),
				figure(this, dm.getMinCounterMonthCounter()), figure(this, dm.getMinCounterDayCounter()));
		if (dm.getHaveIcfs2Role().equals("TRUE")) {
			text += "\n\n" + getString(R.string.idd_mgnt_usage_in, figure(this, dm.getIcfs2MinCounterUserPhoneNum()),
					figure(this, dm.getIcfs2MinCounterMonthCounter()), figure(this, dm.getIcfs2MinCounterDayCounter()));
		}
		((TextView) findViewById(R.id.idd_mgnt_figures_title)).setText(R.string.idd_mgnt_inout_usage_title);
		((TextView) findViewById(R.id.idd_mgnt_figures_text)).setText(text);
	}
}
