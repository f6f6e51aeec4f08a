/*
 * Shows the monthly and daily IDD minute quota as one block of text on the shared figures layout.
 * onCreate reads the stored counters and limits from DataManipulate, quota formats one line's
 * block, and figure turns every missing value into the common_na string. A second block for the
 * ICFS2 line is appended, after a blank line, only when the stored role flag is exactly "TRUE".
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * The monthly IDD quota of IDD management: the minute counters and limits that
 * IDDManagementActivity fetched into DataManipulate, for the office line and, with the ICFS2 role,
 * for the second line.
 */
public class IDDManagementMinuteCounterActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idd_mgnt_figures);
		DataManipulate dm = new DataManipulate(this);

		String text = quota(dm.getMinCounterUserPhoneNum(), dm.getMinCounterMonthCounter(), dm.getMinCounterMonthLimit(),
				dm.getMinCounterMonthExtra(), dm.getMinCounterDayCounter(), dm.getMinCounterDayLimit(), dm.getMinCounterMonthResetDay());
		// Any value other than exactly "TRUE" leaves the second block out; the comparison is
		// case-sensitive, so "true" also hides it.
		if (dm.getHaveIcfs2Role().equals("TRUE")) {
			text += "\n\n" + quota(dm.getIcfs2MinCounterUserPhoneNum(), dm.getIcfs2MinCounterMonthCounter(), dm.getIcfs2MinCounterMonthLimit(),
					dm.getIcfs2MinCounterMonthExtra(), dm.getIcfs2MinCounterDayCounter(), dm.getIcfs2MinCounterDayLimit(),
					dm.getIcfs2MinCounterMonthResetDay());
		}
		((TextView) findViewById(R.id.idd_mgnt_figures_title)).setText(R.string.idd_mgnt_minute_counter_title);
		((TextView) findViewById(R.id.idd_mgnt_figures_text)).setText(text);
	}

	/**
	 * Builds four lines in a fixed order: the line number, the month figures (used, limit, extra),
	 * the day figures (used, limit) and the reset day. Each value goes through figure, so a
	 * missing one shows the common_na text instead of an empty gap.
	 */
	private String quota(String line, String monthCounter, String monthLimit, String monthExtra,
			String dayCounter, String dayLimit, String resetDay) {
		return getString(R.string.idd_mgnt_line, figure(this, line)) + "\n"
				+ getString(R.string.idd_mgnt_month_quota, figure(this, monthCounter), figure(this, monthLimit), figure(this, monthExtra)) + "\n"
				+ getString(R.string.idd_mgnt_day_quota, figure(this, dayCounter), figure(this, dayLimit)) + "\n"
				+ getString(R.string.idd_mgnt_reset_day, figure(this, resetDay));
	}

	/** A stored figure, or "N/A" when none was fetched. */
	static String figure(Context context, String value) {
		// The value is trimmed both for the emptiness test and for display, so " 12 " shows as
		// "12" and a string of spaces counts as missing.
		return value == null || value.trim().equals("") ? context.getString(R.string.common_na) : value.trim();
	}
}
