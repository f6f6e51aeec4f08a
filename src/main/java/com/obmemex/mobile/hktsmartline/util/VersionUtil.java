package com.obmemex.mobile.hktsmartline.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * <h1>VersionUtil</h1>
 * Support the functionality of Checking Version Check<br>
 * <br>
 * <br>
 * <b>Interface</b><br>
 * <ul>
 * <li>{@link #getAppVersionStatus(Context)} Getting App Verstion Status</li>
 * </ul>
 * <br><br>
 */
public class VersionUtil {
	/**
	 * Return codes of getAppVersionStatus.
	 */
	public static final int VERSION_UP_TO_DATE = 1;
	public static final int VERSION_AVAILABLE = 2;
	public static final int VERSION_EXPIRED = 3;

	/**
	 * Getting App Verstion Status<br><br>
	 * <br>
	 * @param context Application context
	 * @return <ul><li>int : {@link #VERSION_UP_TO_DATE}</li>
	 * 					<li>int : {@link #VERSION_AVAILABLE}</li>
	 * 					<li>int : {@link #VERSION_EXPIRED}</li></ul>
	 */
	public final static int getAppVersionStatus(Context context) {
		// this method does not check network connection, just uses the stored server version
		DataManipulate dataStorage = new DataManipulate(context);
		String serverAppVersion = dataStorage.getSLAppVerAndroid();
		String clientAppVersion;
		PackageInfo pInfo;

		try {
			// The package name comes from the context's own class.
			ComponentName com = new ComponentName(context, context.getClass());
			pInfo = context.getPackageManager().getPackageInfo(com.getPackageName(), 0);
			clientAppVersion = pInfo.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package is not found, the client is treated as version 1.0.0.
			clientAppVersion = "1.0.0";
		}
		
		if (!Constants.release)
			Log.d("On-the-go", "serverAppVersion = " + serverAppVersion);
		if (!Constants.release)
			Log.d("On-the-go", "clientAppVersion = " + clientAppVersion);

		// Only major and minor are compared. Server 3.0 against client 2.9 gives EXPIRED, 2.4
		// against 2.3 gives AVAILABLE, and 2.3.9 against 2.3.1 gives UP_TO_DATE. A newer client is
		// also UP_TO_DATE.
		try {
			String[] serverTokens = serverAppVersion.split("\\.");
			String[] clientTokens = clientAppVersion.split("\\.");

			int serverMajorVersion = Integer.parseInt(serverTokens[0]);
			int serverMinorVersion = Integer.parseInt(serverTokens[1]);
			int clientMajorVersion = Integer.parseInt(clientTokens[0]);
			int clientMinorVersion = Integer.parseInt(clientTokens[1]);

			// major version is larger
			if (serverMajorVersion > clientMajorVersion) {
				if (!Constants.release)
					Log.d("On-the-go", "VERSION_EXPIRED");
				return VersionUtil.VERSION_EXPIRED;
			} else if (serverMajorVersion == clientMajorVersion) {
				// server minor version is larger
				if (serverMinorVersion > clientMinorVersion) {
					if (!Constants.release)
						Log.d("On-the-go", "VERSION_AVAILABLE");
					return VersionUtil.VERSION_AVAILABLE;
				} else {
					if (!Constants.release)
						Log.d("On-the-go", "VERSION_UP_TO_DATE");
					return VersionUtil.VERSION_UP_TO_DATE;
				}
			} else {
				if (!Constants.release)
					Log.d("On-the-go", "VERSION_UP_TO_DATE");
				return VersionUtil.VERSION_UP_TO_DATE;
			}
		} catch(Exception e) {
			// Any parse failure, such as a null server value, fewer than two parts or a part like
			// "3b", is reported as UP_TO_DATE.
			e.printStackTrace();
			if (!Constants.release)
				Log.d("On-the-go", "VERSION_UP_TO_DATE");
			return VersionUtil.VERSION_UP_TO_DATE;
		}
	}
}
