/*
 * Retrofit declaration of the app's HTTP calls; every endpoint takes its full URL per call through
 * @Url, and each method returns a Call that the caller must run. Bodies come back as String,
 * except the file download, which returns the raw ResponseBody.
 */
package com.obmemex.mobile.hktsmartline.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface APIService {

	@GET
	Call<String> httpGet(@Url String dUrl, @Header("Authorization") String aHeader);

	@GET()
	Call<String> httpGetWithoutHeader(@Url String dUrl, @Header("Content-Type") String aHeader);

	@POST()
	Call<String> httpPostWithJsonBody(@Body String jsonBody, @Url String dUrl, @Header("Content-Type") String aHeader);

	/**
	 * Sends the map entries as form fields, along with the Authorization header.
	 */
	@FormUrlEncoded
	@POST()
	Call<String> httpPost(@Url String dUrl, @Header("Authorization") String aHeader, @FieldMap Map<String, String> sParams);

	@PUT
	Call<String> httpPut(@Body String jsonBody, @Url String dUrl, @Header("Authorization") String aHeader);

	@DELETE
	Call<String> httpDelete(@Url String dUrl, @Header("Authorization") String aHeader);

	@GET
	Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
