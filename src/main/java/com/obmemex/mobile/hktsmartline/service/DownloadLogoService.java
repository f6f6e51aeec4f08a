/*
 * Downloads the company logo from the stored URL on a background thread and checks the saved file
 * against the server's Content-Length. It then renames the file to companyLogo plus the downloaded
 * extension and records the file name, URL and Last-Modified header in DataManipulate. onCreate
 * starts the worker thread and a timer. The worker calls stopSelf at the end of each outcome,
 * while the timer calls stopSelf after five minutes and then every second until onDestroy cancels
 * it and interrupts the worker.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpDownloader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadLogoService extends Service {
    DataManipulate dataStorage = null;
    Timer timer = null;
    Thread downloadWork = null;
    /**
     * Temporary download name; the file gets its final companyLogo name only after the size check
     * passes.
     */
    String tempLogoName = "tempCompanyLogo";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!Constants.release)
            Log.d("On-the-go", "DLS - " + "DownloadLogoService OnCreate");

        dataStorage = new DataManipulate(this);

        // The network work runs off the main thread, where Service.onCreate is called.
        downloadWork = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Thread Running");
                downloadLogoThread();
            }
        });

        downloadWork.start();

        // The first run comes after 5 * 60 * 1000 = 300000 ms, and later runs follow every 1000 ms
        // until the timer is cancelled.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 5 * 60 * 1000, 1000);
        }
    }

    /**
     * Every branch, including a download exception, ends with stopSelf, so the service stops once
     * this returns, whether the download worked or not.
     */
    public void downloadLogoThread() {

        if (!Constants.release)
            Log.d("On-the-go", "DLS - " + "Compang Logo URL: " + dataStorage.getCompanyLogoUrl());
        if (!Constants.release)
            Log.d("On-the-go", "DLS - " + "Constants LogoName: " + "companyLogo");
        String fileName = "";
        try {
            // The returned name is resolved in the app's files directory; null is treated as a
            // failed download.
            fileName = HttpDownloader.downloadFileAndSaveInternal(dataStorage.getCompanyLogoUrl(), tempLogoName, this);
        } catch (Exception e) {
            e.printStackTrace();
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "HTTPDownloader Failed");
            stopSelf();
            return;
        }

        if (fileName != null) {
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "Successfully download and named: " + fileName);

            File imageFile = getBaseContext().getFileStreamPath(fileName);

            if (completeSuccessDownload(imageFile)) {
                // Keeps the saved file's extension, e.g. a name ending in ".png" gives
                // "companyLogo.png". The name must contain a dot, because without one lastIndexOf
                // gives -1 and substring throws.
                String newName = "companyLogo" + fileName.substring(fileName.lastIndexOf("."), fileName.length());
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Rename to: " + newName);
                // renameTo does not change imageFile, so its getName() below still reports the
                // temporary name.
                boolean changed = imageFile.renameTo(new File(getBaseContext().getFilesDir(), newName));
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Changed Name: " + changed);
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Temp Name become: " + imageFile.getName());
                if (!changed) {
                    stopSelf();
                    return;
                }
                // Written only after a successful rename, so a failed rename leaves the previously
                // recorded logo values as they were.
                dataStorage.setCompanyLogoFileName(newName);
                dataStorage.setSavedCompanyLogoUrl(dataStorage.getCompanyLogoUrl());
                boolean getHeader = false;
                // Makes up to ten attempts, each on a new connection, and stops at the first one
                // that stores a Last-Modified value.
                int for1 = 0;
                while (!getHeader && for1 < 10) {
                    getHeader = updateSavedLastModified();
                    for1++;
                    if (!Constants.release)
                        Log.d("On-the-go", "DLS - " + for1 + "Attempting to get Last Modified: " + getHeader);
                }
                stopSelf();
                return;

            } else {
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Download but compare size failed");
                stopSelf();
                return;
            }

        } else {
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "Failed download");
            stopSelf();
            return;
        }
    }

    /**
     * Returns false when the header is empty, "NA" or "0". Any exception, including one raised by
     * a missing header, is caught and also returns false.
     */
    public boolean updateSavedLastModified() {
        URLConnection connection = null;
        try {
            URL url = new URL(dataStorage.getCompanyLogoUrl());
            connection = url.openConnection();
            String lastModified = connection.getHeaderField("Last-Modified");
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "HTTP Last-Modified Header : " + lastModified);
            if (lastModified.equals(null) || lastModified.equalsIgnoreCase("") || lastModified.equalsIgnoreCase("NA") || lastModified.equalsIgnoreCase("0"))
                return false;
            dataStorage.setSavedCompanyLogoDate(lastModified);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A malformed URL leaves connection null, which the instanceof check also skips.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }


    /**
     * Succeeds only when the saved file is non-empty and its length equals the Content-Length of a
     * new request, e.g. header "5120" and a 5120-byte file. A missing or non-numeric header makes
     * parseLong throw, which returns false.
     */
    public boolean completeSuccessDownload(File imageFile) {
        /*
         * Simple test to compare the reported Content-Length header
         * with the size of the saved file
         */
        URLConnection connection = null;
        try {
            URL url = new URL(dataStorage.getCompanyLogoUrl());
            connection = url.openConnection();
            String headerContentLength = connection.getHeaderField("Content-Length");
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "HTTP Content Length Str: " + headerContentLength);
            long headerContentLengthLong = Long.parseLong(headerContentLength);
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "HTTP Content Length long: " + headerContentLengthLong);
            long savedFileLengthlong = imageFile.length();
            if (!Constants.release)
                Log.d("On-the-go", "DLS - " + "Saved Image Content Length long: " + savedFileLengthlong);
            if (savedFileLengthlong != 0 && headerContentLengthLong == savedFileLengthlong) {
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Saved File content length match, successful download");
                return true;
            } else {
                if (!Constants.release)
                    Log.d("On-the-go", "DLS - " + "Saved File content length not match, cancel download");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!Constants.release)
            Log.d("On-the-go", "DLS - " + "DownloadLogoService OnDestroy");

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Interrupts the worker, which may still be downloading, and then drops the reference.
        downloadWork.interrupt();
        downloadWork = null;

    }


}
