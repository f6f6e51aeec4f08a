/*
 * Downloads a file over HTTP or HTTPS and copies it into app-private internal storage, named after
 * the given mobile number plus the extension taken from the URL. The input stream comes from
 * HttpAndHttpsUtils. The method returns the saved file name, or null if any step throws. Both
 * streams are closed in the finally block on every path.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpDownloader {

    public static String downloadFileAndSaveInternal(String imgUrl, String imgUserMobileNumber,
                                                     Context context) {

        InputStream stream = null;
        FileOutputStream fileOutput = null;
        String fileName = null;

        try {
            String fileType;
            String lastSegment = Uri.parse(imgUrl).getLastPathSegment();
            // The extension keeps its dot, so ".../img/photo.jpg" gives ".jpg". A last segment
            // with no dot makes lastIndexOf return -1, and substring then throws. That exception
            // and a null segment both end in the catch, and the method returns null.
            fileType = lastSegment.substring(lastSegment.lastIndexOf("."));

            stream = new HttpAndHttpsUtils().getInputStream(null, imgUrl, null, null);

            // copy the stream from the URL into an internal file
            int BufferSize = 8000;

            // A null stream is turned into an exception so that it takes the same catch path and
            // the method returns null.
            if (stream == null)
                throw new Exception();

            // MODE_PRIVATE replaces any earlier file with the same name, so a new download for the
            // same number overwrites the old one.
            fileOutput = context.openFileOutput(imgUserMobileNumber + fileType,
                    Context.MODE_PRIVATE);

            byte[] Buffer = new byte[BufferSize];
            int bufferLength = 0;
            // read returns the number of bytes it filled, and only that many are written. The last
            // partial chunk is therefore not padded out to 8000 bytes.
            while ((bufferLength = stream.read(Buffer)) != -1) {
                fileOutput.write(Buffer, 0, bufferLength);
            }

            // Flush the output
            fileOutput.flush();

            // return the saved file name
            fileName = imgUserMobileNumber + fileType;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // fileName is assigned only after the whole copy and flush succeed, so any failure before
        // that returns null.
        return fileName;
    }

}
