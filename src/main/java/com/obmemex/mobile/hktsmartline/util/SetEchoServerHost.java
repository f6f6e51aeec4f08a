/*
 * Picks two echo server hosts from the stored echo server setting, falling back to the test
 * setting, and saves them as host 1 and host 2. A value containing ";" is split into two hosts in
 * random order, while a single value is used for both. When both settings are empty or "NA" (in
 * any case), both hosts are stored as "NA".
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.util.ArrayList;
import java.util.Collections;

public class SetEchoServerHost {
	public static void setEchoServerHost(Context context) {
		DataManipulate dataStorage = new DataManipulate(context);
		String echoHost = dataStorage.getEchoServer();
		if (!Constants.release) Log.d("On-the-go", "--Echo--dataStorage.getEchoServer(): " + echoHost);
		if (echoHost.equalsIgnoreCase("NA") || echoHost.equals("")) {
			// stat_echo_server is empty, fall back to echo_server_test
			
			if (!Constants.release) Log.d("On-the-go", "--Echo--stat_echo_server is emptied, use echoServerTest");
			echoHost = dataStorage.getEchoServerTest();
			if (!Constants.release) Log.d("On-the-go", "--Echo--dataStorage.getEchoServerTest(): " + echoHost);
			
			if (echoHost.equalsIgnoreCase("NA") || echoHost.equals("")) {
				if (!Constants.release) Log.d("On-the-go", "--Echo--Both field are emptied, return");
				dataStorage.setEchoServerHost1("NA");
				dataStorage.setEchoServerHost2("NA");
				return;
			}
		}

		if (!Constants.release) Log.d("On-the-go", "--Echo--Using echoHost " + echoHost);

		String host1;
		String host2;

		if (echoHost.contains(";")) {
			// split host1 and host2
			String[] tokens = echoHost.split(";", -1);
			ArrayList<String> hosts = new ArrayList<String>();
			// set the 2 hostname to array: hosts
			hosts.add(tokens[0].trim());
			hosts.add(tokens[1].trim());
			// shuffle the array to randomize it
			Collections.shuffle(hosts);

			// get the random hostname
			host1 = hosts.get(0);
			host2 = hosts.get(1);

			if (!Constants.release) Log.d("On-the-go", "--Echo--Host 1 = " + host1);
			if (!Constants.release) Log.d("On-the-go", "--Echo--Host 2 = " + host2);

		} else {
			// no need to split
			// but still set host1 and host2
			host1 = echoHost;
			host2 = echoHost;
			if (!Constants.release) Log.d("On-the-go", "--Echo--Host 1 = " + host1);
			if (!Constants.release) Log.d("On-the-go", "--Echo--Host 2 = " + host2);
		}

		dataStorage.setEchoServerHost1(host1);
		dataStorage.setEchoServerHost2(host2);

		if (!Constants.release) Log.d("On-the-go", "--Echo--Host 1 from dataStorage = " + dataStorage.getEchoServerHost1());
		if (!Constants.release) Log.d("On-the-go", "--Echo--Host 2 from dataStorage = " + dataStorage.getEchoServerHost2());
	}
}
