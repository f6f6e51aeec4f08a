/*
 * Sends one HTTP request described by a string map and hands the result to an ApiCallback. A
 * caller builds an instance with one of the package-private constructors and calls run, which
 * builds a new OkHttp client and Retrofit instance, picks the APIService method from the "HTTP"
 * entry, and queues the call. Results arrive on the main thread: a 2xx response goes to
 * onSuccessResult with the body as a String, and any other status or a transport failure goes to
 * showMsg. Each use of the callback checks it for null, so a caller may leave it out.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.APIService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIController {
    private Context context;
    private XMLContentHandler contentHandler;
    /**
     * Keys read by run: "BaseUrl", "HTTP" (exactly "GET", "PUT", "POST" or "DELETE"), "EndPoint",
     * "Header", and "Body" for PUT.
     */
    private HashMap<String,String> basicparams;
    /**
     * Passed to httpPost only when no JSON body is set; only the constructor that takes two maps
     * fills it.
     */
    private HashMap<String,String> advanceparams;
    private ApiCallback mCallback;
    /**
     * JSON body for POST; run clears it after building the call, so a second run on the same
     * instance takes the httpPost branch instead.
     */
    private String body = null;

    /**
     * Without a callback the result of run is dropped, since every callback use is null-checked.
     */
    APIController(Context context, XMLContentHandler contentHandler, HashMap<String,String> basicparams){
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
    }

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String,String> basicparams, ApiCallback callback){
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.mCallback = callback;
    }

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String,String> basicparams, String body, ApiCallback callback){
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.body = body;
        this.mCallback = callback;
    }

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String,String> basicparams, HashMap<String,String> advanceparams, ApiCallback callback){
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.advanceparams = advanceparams;
        this.mCallback = callback;
    }

    APIController(Context context, HashMap<String,String> basicparams, ApiCallback callback){
        this.context = context;
        this.basicparams = basicparams;
        this.mCallback = callback;
    }

    /**
     * Each run builds its own OkHttpClient, with its own connection pool, and returns as soon as
     * the call is queued; the result comes later through the callback.
     */
    public void run(){
        //override the http time out
        OkHttpClient okhttpclient = null;

        //add logging interceptor in debug mode
        if(!Constants.release) {
            // Logs full request and response bodies and headers, in non-release builds only.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.level(HttpLoggingInterceptor.Level.BODY);
            okhttpclient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build();
        } else {
            okhttpclient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }

        // The scalars converter hands back the response body as a plain String. "BaseUrl" must be
        // present, or requireNonNull throws. Retrofit also rejects a base URL that does not end in
        // "/". The callbacks run on the main thread, as Retrofit's default on Android.
        Retrofit retrofitinstance = new Retrofit.Builder()
                .baseUrl(Objects.requireNonNull(basicparams.get("BaseUrl")))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okhttpclient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        APIService apiservice = retrofitinstance.create(APIService.class);
        Call<String> call = null;

        // The method name is compared case-sensitively, so "get" matches no branch.
        if(Objects.requireNonNull(basicparams.get("HTTP")).equals("GET")) {
            call = apiservice.httpGet(basicparams.get("EndPoint"), basicparams.get("Header"));
        } else if(Objects.requireNonNull(basicparams.get("HTTP")).equals("PUT")){
            // PUT sends the map's "Body" entry, not the body field.
            call = apiservice.httpPut(basicparams.get("Body"), basicparams.get("EndPoint"), basicparams.get("Header"));
        } else if(Objects.requireNonNull(basicparams.get("HTTP")).equals("POST")){
            if(body != null) {
                // The literal "application/json" goes where the other calls pass the "Header"
                // value.
                call = apiservice.httpPostWithJsonBody(body, basicparams.get("EndPoint"), "application/json");
                body = null;
            } else{
                call = apiservice.httpPost(basicparams.get("EndPoint"), basicparams.get("Header"), advanceparams);
            }
        } else if(Objects.requireNonNull(basicparams.get("HTTP")).equals("DELETE")){
            call = apiservice.httpDelete(basicparams.get("EndPoint"), basicparams.get("Header"));
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful is true for status 200 to 299, so a 204 still reports success, with
                // a null body.
                if(response.isSuccessful()) {
                    int rc = response.code();
                    if (!Constants.release) {
                        Log.d("On-the-go", "APICall - success");
                    }

                    String resultStr = response.body();
                    // For the OAuth authorization request endpoint, the result is the Location
                    // header instead of the body; it is null if the header is absent.
                    if (Objects.equals(basicparams.get("EndPoint"), "/OAuth2Web/oauth2/authorization/request")) {
                        resultStr = response.headers().get("Location");
                    }
                    if (mCallback != null) {
                        mCallback.onSuccessResult(rc, resultStr);
                    }
                } else {
                    int rc = response.code();
                    if (!Constants.release) {
                        Log.d("On-the-go", "APICall - fail with response code: " + rc);
                    }
                    if (mCallback != null) {
                        // The error body is not passed on; the caller sees only the status code
                        // and this fixed text.
                        mCallback.showMsg(rc, "APICall - fail with response");
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!Constants.release){
                    Log.d("On-the-go", "APICall - fail");
                }
                // The stack trace is printed in release builds too, unlike the log line above.
                t.printStackTrace();
                // Timeouts, refused connections and other IO failures all map to this one code.
                int rc = 408;
                if (mCallback != null) {
                    mCallback.showMsg(rc,"APICall - fail without response");
                }
            }
        });
    }
}
