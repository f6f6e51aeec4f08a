/*
 * Downloads one file with a GET request, saves it as a .wav file under the app's internal files
 * directory, and reports the outcome through an ApiFileCallback. run builds a Retrofit instance
 * from "BaseUrl" and queues downloadFileWithDynamicUrlSync on "EndPoint". On a 2xx response it
 * streams the body to disk with writeResponseBodyToDisk, naming the file from "FileName". The
 * callback must be non-null, since every path calls it directly.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.APIService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiFileController {
    private Context context;
    /**
     * Keys read: "BaseUrl", "HTTP" (only "GET" gives a call), "EndPoint" and "FileName".
     */
    private HashMap<String, String> basicparams;
    private ApiFileCallback mCallback;

    ApiFileController(Context context, HashMap<String, String> basicparams, ApiFileCallback callback) {
        this.context = context;
        this.basicparams = basicparams;
        this.mCallback = callback;
    }

    public void run() {
        //Create Retrofit Instance
        Retrofit retrofitinstnace;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Only non-release builds get the logging client; release builds use Retrofit's own
        // OkHttpClient with its default timeouts.
        if (!Constants.release) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);
            retrofitinstnace = new Retrofit.Builder()
                    .baseUrl(Objects.requireNonNull(basicparams.get("BaseUrl")))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        } else {
            retrofitinstnace = new Retrofit.Builder()
                    .baseUrl(Objects.requireNonNull(basicparams.get("BaseUrl")))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }

        APIService apiservice = retrofitinstnace.create(APIService.class);
        Call<ResponseBody> call = null;

        if (Objects.requireNonNull(basicparams.get("HTTP")).equals("GET")) {
            call = apiservice.downloadFileWithDynamicUrlSync(basicparams.get("EndPoint"));
        }

        // No callbackExecutor is set, so Retrofit's Android default delivers these callbacks on
        // the main thread, and the file write in onResponse runs there.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("iFMC", "server contacted and has file");
                    // A null "FileName" gives the file name "null.wav", through string
                    // concatenation.
                    boolean writtenToDisk = writeResponseBodyToDisk(response.body(), basicparams.get("FileName"));
                    Log.d("iFMC", "file download was a success? " + writtenToDisk);
                    // Success is reported only when the write succeeded. The body passed on has
                    // already been read to its end by the write.
                    if (writtenToDisk) {
                        mCallback.onSucessResult(response.code(), response.body());
                    } else {
                        mCallback.showMsg(response.code(), "APICall - file could not be saved");
                    }
                } else {
                    mCallback.showMsg(response.code(), "APICall - fail with response code: " + response.code());
                    Log.d("iFMC", "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call that gets no response is reported as 408, as APIController does.
                mCallback.showMsg(408, "APICall - fail without response");
            }

        });
    }

    /**
     * Copies the body in 4096-byte chunks to <filesDir>/On-the-go/Voicemail/<fileName>.wav and
     * replaces any file of that name. For fileName "vm1" the target is .../Voicemail/vm1.wav.
     * Returns true only when every chunk was written and flushed.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            // File.separator is "/" on Android, so this names the same directory as the file path
            // built below.
            String mydir = context.getFilesDir().getAbsolutePath() + "/On-the-go" + File.separator + "Voicemail";
            File dir = new File(mydir);
            if (!dir.exists()) {
                // The mkdirs result is ignored; if the directory still does not exist, opening the
                // output stream throws and the method returns false.
                dir.mkdirs();
            }

            File futureStudioIconFile = new File(context.getFilesDir().getAbsolutePath() + "/On-the-go/Voicemail/" + fileName + ".wav");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sent no length, so the progress log then
                // reads "of -1".
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // A read of -1 marks the end of the stream.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("iFMC", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A failure while reading or writing returns false, and the partly written file
                // stays on disk.
                return false;
            } finally {
                // An exception from close here replaces the try block's return value and is caught
                // by the outer catch, which gives false even after a full copy.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

}
