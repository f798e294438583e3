/*
 * Declares a Retrofit GET endpoint that fetches the home data for a given user id, sent as a query
 * parameter.
 */
package com.drarivel.pomegranate.net;

import com.drarivel.pomegranate.entity.HttpResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * app
 */

public interface AppService {
    @GET("common/appHome")
    Observable<HttpResult<Map>> appHome(@Query("user_id") String userId);
}
