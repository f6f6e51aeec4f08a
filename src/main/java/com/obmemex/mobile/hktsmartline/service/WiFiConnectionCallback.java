/*
 * Watches for network availability and, when the device joins the WiFi network whose SSID the user
 * selected, downloads a tab-separated phonebook file over HTTP and reloads it into a local SQLite
 * table. The static register and unregister methods own one shared callback instance, and a static
 * flag keeps repeated calls from registering or unregistering twice. onAvailable creates the
 * database helper and DataManipulate, compares SSIDs, and starts UpdatePhonebookAsyncTask, which
 * uses those same fields from its background thread. The task skips the download when the server's
 * last-modified header equals the stored value; otherwise it writes the file, and
 * readPhonebookTextFile clears the table and inserts one row per valid line. On success, the task
 * saves the update time and the server's modified date.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

@RequiresApi(api = Build.VERSION_CODES.O)
public class WiFiConnectionCallback extends ConnectivityManager.NetworkCallback{

    /**
     * Result codes that doInBackground returns and onPostExecute compares against to pick a log
     * message and decide whether to save dates.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    private final int UPDATE_PHONEBOOK_FAILED = 2001;
    private final int NO_NEED_UPDATE_PHONEBOOK = 2003;
    private final int UPDATE_PHONEBOOK_SUCCESS = 2000;
    /**
     * Accepts zero or more digits or '*' characters, so an empty number column also passes.
     */
    private static final String EXTENSION_NO_REGEX = "^[0-9\\*]*+$";
    private Context context;
    /**
     * The instance registered with ConnectivityManager, kept so unregWiFiConnectionCallback can
     * pass the same object back.
     */
    public static WiFiConnectionCallback mWiFiConnectionCallback;
    /**
     * Filled from the response header on the background thread and read later in onPostExecute,
     * which stores it only when the update succeeds.
     */
    private String lastModifiedDate = "";
    /**
     * Set to true on registration and false on unregistration, so each method acts only when the
     * state actually changes.
     */
    public  static boolean regwificallback = false;

    private MySQLiteOpenHelper mySQLiteOpenHelper;
    private DataManipulate dm;



    public WiFiConnectionCallback(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);

        // Both helpers are recreated on every onAvailable call, and the async task started below
        // relies on them being set.
        mySQLiteOpenHelper = new MySQLiteOpenHelper(context);

        if(!Constants.release){ Log.d("On-the-go","WiFiConnectionCallback onAvailable"); }
        dm = new DataManipulate(context);

        // The callback is registered with a default NetworkRequest rather than a WiFi-only one, so
        // the SSID comparison below is what limits updates to the chosen network.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectedSsid = wifiInfo.getSSID();
        String connectedBssid = wifiInfo.getBSSID();

        if(!Constants.release){ Log.d("On-the-go","Connected WiFi SSID: "+ removeQuotationsSSID(connectedSsid)); }
        if(!Constants.release){ Log.d("On-the-go","Connected WiFi BSSID: "+ connectedBssid); }
        if(!Constants.release){ Log.d("On-the-go","Selected WiFi : "+ dm.getSelectedWifiSsid()); }

        // An empty selected SSID disables updates. The connected SSID usually arrives wrapped in
        // quotes, so the quotes are stripped first and the comparison ignores case.
        if(!dm.getSelectedWifiSsid().equals("") && dm.getSelectedWifiSsid().equalsIgnoreCase(removeQuotationsSSID(connectedSsid))){
            new UpdatePhonebookAsyncTask().execute(context);
        }


    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        if(!Constants.release){ Log.d("On-the-go","WiFiConnectionCallback onLost"); }
    }

    /**
     * Strips one pair of surrounding double quotes, for example "Office" in quotes becomes Office.
     * A string without quotes at both ends is returned unchanged.
     */
    public String removeQuotationsSSID(String atString) {
        if (atString.startsWith("\"") && atString.endsWith("\"")) {
            return atString.substring(1, atString.length() - 1);
        }
        return atString;
    }

    /** Reads the phonebook text file into the database. */
    public boolean readPhonebookTextFile() {
        String sd_path = context.getFilesDir().getAbsolutePath();
        String phonebook_path = sd_path+"/smartline/doctor_phone/PhoneBook.txt";
        String line;
        if(!Constants.release){ Log.d("On-the-go","readPhonebookTextFile()  phonebook_path: "+phonebook_path); }
        File phonebook = new File(phonebook_path);
        // Returning before clearPhoneBook means a missing file leaves the existing rows in place.
        if (!phonebook.exists()) {
            if(!Constants.release){ Log.d("On-the-go","phonebook file not exists. do nothing."); }
            return false;
        }
        // Clearing first makes the table hold only this file's rows. If reading fails partway, the
        // rows inserted so far remain and the method returns false.
        clearPhoneBook();
        try {
            // Read the file line by line; fields are tab separated.
            BufferedReader br =
                    new BufferedReader(new FileReader(phonebook));
            while ((line = br.readLine()) != null) {
                readLineToDatabase(line);
            }
            br.close();

            // A file with no valid lines counts as a failure, so the task will not record a
            // successful update.
            if(isPhoneBookEmpty())
            {
                if(!Constants.release){ Log.d("On-the-go","No phonebook record in database."); }
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

    private void clearPhoneBook() {
        // Each helper opens and closes its own database handle, so every inserted line opens the
        // database again.
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        db.execSQL("delete from phonebook");
        db.close();
    }

    private void insertPhoneBook(String name, String number) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("number", number);

            // Inserting Row
            db.insert("phonebook", null, values);
        }
        finally {
            db.close();
        }
    }

    @SuppressLint("Range")
    private boolean isPhoneBookEmpty()
    {
        // COUNT(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads the
        // total. The finally block closes both the cursor and the database before the value is
        // returned.
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        String sql = "SELECT COUNT(*) FROM phonebook";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > 0) {
                    return false;
                } else {
                    return true;
                }
            }finally {
                cursor.close();
                db.close();
            }
        }else{
            db.close();
            return true;
        }
    }

    private void readLineToDatabase(String line) {
        // Example: the fields F, L, 123, x, Ann, Lee split into six parts; part 2 is 123 and
        // matches the pattern, so the row stored is name "Ann Lee" with number 123. String.split
        // drops trailing empty fields, so a line whose last columns are blank has fewer than six
        // parts and is skipped.
        String[] ldblock = line.split("\t");
        // Name parts are read from columns 4 and 5
        if (ldblock.length < 6)
        {
            return;
        }
        // Lines whose number column holds anything other than digits or '*' are skipped silently.
        if (!Pattern.compile(EXTENSION_NO_REGEX).matcher(ldblock[2]).matches())
        {
            return;
        }
        if(!Constants.release) { Log.d("On-the-go","Name: "+ldblock[4] +", No: "+ldblock[2]); }

        insertPhoneBook(ldblock[4]+" "+ldblock[5],ldblock[2]);


    }

    public static void regWiFiConnectionCallback(Context context)
    {
        // Registration happens only on API 26 or later and only while the flag is false. The flag
        // is set before the service lookup, so it stays true even if no ConnectivityManager is
        // returned.
        if (Build.VERSION.SDK_INT >= 26 && regwificallback == false) {
            regwificallback = true;
            if(!Constants.release){ Log.d("On-the-go","register WiFiConnectionCallback"); }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager!=null){
                mWiFiConnectionCallback = new WiFiConnectionCallback(context);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                connectivityManager.registerNetworkCallback(builder.build(),mWiFiConnectionCallback);
            }
        }

    }

    public static void unregWiFiConnectionCallback(Context context)
    {

        // The flag is cleared first. The stored instance is released only after it has been
        // unregistered, which lets a later register call create a fresh one.
        if (Build.VERSION.SDK_INT >= 26 && regwificallback == true) {
            regwificallback = false;
            if(!Constants.release){ Log.d("On-the-go","unregister WiFiConnectionCallback"); }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager!=null && mWiFiConnectionCallback!=null) {

                connectivityManager.unregisterNetworkCallback(mWiFiConnectionCallback);
                mWiFiConnectionCallback = null;

            }

        }

    }



    /**
     * Inner, non-static task: it reads dm, lastModifiedDate and readPhonebookTextFile from the
     * enclosing callback, so it can only be created through an instance whose onAvailable has
     * already run.
     */
    public class UpdatePhonebookAsyncTask extends AsyncTask<Context, Void, Integer> {

        Context appContext = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Context... params) {

            appContext = params[0];
            if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook - Start Auto Update Phonebook via WiFi");}

            if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook - Check Connection"); }
            // Checks for a data connection before any network work. Without one, the task returns
            // early and touches neither the file nor the database.
            if (!AppUtil.hasDataConnection(appContext))
            {
                return NO_INTERNET_CONNECTION;
            }

            // Fetch the file only if its last-modified date has changed
            String url = dm.getDoctorPhoneBookUrl();
            // A null or empty URL counts as a failed update rather than a skipped one.
            if (!(url == null || url.equals("")))
            {

                HttpGet httpget = new HttpGet(url);
                Log.d("On-the-go", "Http get path: "+url);

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 15000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 15000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

                FileOutputStream fOut = null;
                try {
                    HttpResponse response = httpclient.execute(httpget);

                    if (response.getStatusLine().getStatusCode() == 200) // HTTP OK
                    {
                        if(!Constants.release){ Log.d("On-the-go","Call OK, with 200 responseCode, message: "+response.getStatusLine().getReasonPhrase()); }

                        Header[] head = response.getHeaders("last-modified");
                        // A missing header gives an empty string. Because of the check below, that
                        // forces a download every time.
                        lastModifiedDate = head.length > 0 ? head[0].getValue() : "";
                        if(!Constants.release){ Log.d("On-the-go","PhoneBook LastModified : "+lastModifiedDate); }

                        // Example: if the stored value and the header are both "Mon, 01 ..." in
                        // any letter case, the method returns NO_NEED_UPDATE_PHONEBOOK and the
                        // existing table is kept.
                        if (!lastModifiedDate.equals("") && lastModifiedDate.equalsIgnoreCase(dm.getPhonebookModifiedDate()))
                        {
                            return NO_NEED_UPDATE_PHONEBOOK;
                        }

                        HttpEntity httpEntity = response.getEntity();
                        InputStream is = httpEntity.getContent();

                        File outputFile = new File(appContext.getFilesDir().getAbsolutePath() + "/smartline/doctor_phone/PhoneBook.txt");
                        // The parent directories and the file are created on first use.
                        // FileOutputStream then truncates any earlier content.
                        if (!outputFile.exists()) {

                            if(!Constants.release){ Log.d("On-the-go","Phonebook file not exists. Creating file."); }

                            File dir = outputFile.getParentFile();

                            if (!dir.exists()) {
                                if(!Constants.release){ Log.d("On-the-go","Creating parent directories."); }
                                dir.mkdirs();
                            }
                            outputFile.createNewFile();
                        }

                        fOut = new FileOutputStream(outputFile);

                        // 1024*4 bytes
                        byte[] buffer = new byte[4096];
                        int len1 = 0;
                        // Copies the body in 4096-byte chunks until read returns -1 at the end of
                        // the stream.
                        while ((len1 = is.read(buffer)) != -1) {
                            fOut.write(buffer, 0, len1);
                        }
                        if(!Constants.release){ Log.d("On-the-go","Phonebook downloaded"); }

                    }
                    else
                    {
                        if(!Constants.release){ Log.d("On-the-go","Call Fail, with "+response.getStatusLine().getStatusCode()+" "+response.getStatusLine().getReasonPhrase()); }

                        // On a non-200 status, the body is still consumed to log it, and the task
                        // returns a failure without touching the file.
                        String strResponse = EntityUtils.toString(response.getEntity());
                        if(!Constants.release){ Log.d("On-the-go","Body: \n"+strResponse); }

                        return UPDATE_PHONEBOOK_FAILED;
                    }
                }
                catch (Exception ex)
                {
                    Log.d("On-the-go","Call Fail");
                    ex.printStackTrace();

                    return UPDATE_PHONEBOOK_FAILED;

                }
                finally {
                    // Runs on every exit path to release the client's connections.
                    httpclient.getConnectionManager().shutdown();
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A return inside finally replaces any value already returned from the
                            // try or catch blocks.
                            return UPDATE_PHONEBOOK_FAILED;
                        }
                    }
                }
            }
            else
            {
                return UPDATE_PHONEBOOK_FAILED;
            }

            // Runs only after a successful download, parsing the new file into the table.
            if (!readPhonebookTextFile())
            {
                return UPDATE_PHONEBOOK_FAILED;
            }

            return UPDATE_PHONEBOOK_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only the success branch changes stored state; the other results are just logged.
            if(result.equals(NO_INTERNET_CONNECTION)){
                if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook Fail, No Internet Connection "); }
            }else if(result.equals(NO_NEED_UPDATE_PHONEBOOK)){
                if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook Fail, Nothing Change on PhoneBook, No need for update"); }
            }else if(result.equals(UPDATE_PHONEBOOK_FAILED)){
                if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook - Fail"); }
            }else if(result.equals(UPDATE_PHONEBOOK_SUCCESS)){
                if(!Constants.release){ Log.d("On-the-go","UpdatePhonebook - Success"); }

                // Records the local time of this update, then stores the header value so the next
                // run can skip an unchanged file.
                String currentDate = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date());
                dm.setPhonebookLastUpdatedDate(currentDate);
                dm.setPhonebookModifiedDate(lastModifiedDate);

            }

        }

    }

    /**
     * Resolves a fixed host name. Any exception during the lookup, such as having no network,
     * makes it return false.
     */
    public boolean isInternetAvailable() {
        try {
            return !InetAddress.getByName("google.com").equals("");

        } catch (Exception e) {
            return false;
        }
    }


}
