/*
 * Declares Retrofit endpoints for articles and blogs: searching, fetching one by id, writing,
 * favouriting, sharing, commenting, and listing, liking and unliking comments. Each method returns
 * an RxJava Observable of HttpResult, and the payload type differs from endpoint to endpoint.
 * Calls made on behalf of a user send the token as a query parameter. The POST calls among them
 * also send a request body, which can be any object that Retrofit's configured converter
 * serializes. Read calls take only an id.
 */
package com.drarivel.pomegranate.net;

import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.HttpResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 新闻
 */

public interface InformationService {
    /**
     * Search filters travel in the POST body rather than as query parameters, and matching blogs
     * come back as a list of Blog.
     */
    @POST("common/search_blog")
    Observable<HttpResult<List<Blog>>> searchBlog(@Body Object body);

    /**
     * Article and blog lookups are plain GETs keyed by id with no token, so they can be made
     * without a signed-in user.
     */
    @GET("common/article")
    Observable<HttpResult<Article>> article(@Query("id") String id);

    @GET("common/blog")
    Observable<HttpResult<Blog>> blog(@Query("id") String id);

    @POST("common/write_blog")
    Observable<HttpResult<String>> writeBlog(@Query("token") String token, @Body Object body);

    /**
     * Unlike searchBlog, article search decodes into a raw Map, so callers must read the payload
     * keys themselves.
     */
    @POST("common/search_article")
    Observable<HttpResult<Map>> searchArticle(@Body Object body);

    @POST("common/fav_article")
    Observable<HttpResult<String>> favArticle(@Query("token") String token, @Body Object body);

    @POST("common/fav_blog")
    Observable<HttpResult<String>> favBlog(@Query("token") String token, @Body Object body);

    @POST("common/share_article")
    Observable<HttpResult<String>> shareArticle(@Query("token") String token, @Body Object body);

    @POST("common/share_blog")
    Observable<HttpResult<String>> shareBlog(@Query("token") String token, @Body Object body);

    @POST("common/comment_article")
    Observable<HttpResult<String>> commentArticle(@Query("token") String token, @Body Object body);

    @POST("common/comment_blog")
        Observable<HttpResult<String>> commentBlog(@Query("token") String token, @Body Object body);

    /**
     * Comment listing needs only the article or blog id and returns a list of Comment.
     */
    @GET("common/list_comment_article")
    Observable<HttpResult<List<Comment>>> listCommentArticle(@Query("id") String id);

    @GET("common/list_comment_blog")
    Observable<HttpResult<List<Comment>>> listCommentBlog(@Query("id") String id);

    /**
     * Liking and unliking comments uses GET with both the token and the comment id as query
     * parameters, and each call decodes a list of Comment.
     */
    @GET("common/like_comment_article")
    Observable<HttpResult<List<Comment>>> likeCommentArticle(@Query("token") String token,
                                                             @Query("id") String id);
    @GET("common/like_comment_blog")
    Observable<HttpResult<List<Comment>>> likeCommentBlog(@Query("token") String token,
                                                             @Query("id") String id);

    @GET("common/unlike_comment_article")
    Observable<HttpResult<List<Comment>>> unlikeCommentArticle(@Query("token") String token,
                                                               @Query("id") String id);

    @GET("common/unlike_comment_blog")
    Observable<HttpResult<List<Comment>>> unlikeCommentBlog(@Query("token") String token,
                                                               @Query("id") String id);
}
