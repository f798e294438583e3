/*
 * Declares Retrofit endpoints for races: hot search keywords, search and detail lookup, asking
 * about or creating a race, favouriting races and albums, sharing, and commenting. Every call
 * returns an RxJava Observable of HttpResult, and user actions send the token as a query
 * parameter. Comments here use the list_comment, like_comment and unlike_comment paths, keyed only
 * by id.
 */
package com.drarivel.pomegranate.net;

import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 赛事
 */

public interface MatchService {
    /**
     * Takes no parameters, so the keyword list is the same for every caller.
     */
    @GET("common/hot_keyword")
    Observable<HttpResult<List<String>>> hotKeyword();

    @POST("common/search_race")
    Observable<HttpResult<List<Match>>> searchRace(@Body Object body);

    @GET("common/race")
    Observable<HttpResult<Match>> race(@Query("id") String id);

    @POST("common/ask_race")
    Observable<HttpResult<String>> askRace(@Query("token") String token, @Body Object body);

    @POST("common/create_race")
    Observable<HttpResult<String>> createRace(@Query("token") String token, @Body Object body);

    @POST("common/fav_album")
    Observable<HttpResult<String>> favAlbum(@Query("token") String token, @Body Object body);

    @POST("common/fav_race")
    Observable<HttpResult<String>> favRace(@Query("token") String token, @Body Object body);

    @POST("common/share_race")
    Observable<HttpResult<String>> shareRace(@Query("token") String token, @Body Object body);

    @POST("common/comment_race")
    Observable<HttpResult<String>> commentRace(@Query("token") String token, @Body Object body);

    @GET("common/list_comment")
    Observable<HttpResult<List<Comment>>> commentList(@Query("id") String id);

    /**
     * Unlike the article and blog like calls, this one and commentUnlike decode their payload as a
     * String, not a list of Comment.
     */
    @GET("common/like_comment")
    Observable<HttpResult<String>> commentLike(@Query("token") String token,
                                             @Query("id") String id);

    @GET("common/unlike_comment")
    Observable<HttpResult<String>> commentUnlike(@Query("token") String token,
                                                 @Query("id") String id);
}
