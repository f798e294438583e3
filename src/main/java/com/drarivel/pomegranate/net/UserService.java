/*
 * Declares Retrofit endpoints for user accounts: login by password or OAuth, a phone captcha,
 * registration, password reset, binding, profile and message updates, profile and favourites
 * lookup, feedback, app settings, picture upload, applications, and creating WeChat or Alipay
 * payment orders. Each method returns an RxJava Observable of HttpResult. Calls made for a
 * signed-in user send the token as a query parameter. Login, OAuth login, registration, password
 * reset and binding send only a request body.
 */
package com.drarivel.pomegranate.net;

import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.Captcha;
import com.drarivel.pomegranate.entity.Favorites;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Order;
import com.drarivel.pomegranate.entity.Setting;
import com.drarivel.pomegranate.entity.User;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 用户
 */

public interface UserService {
    @POST("common/login")
    Observable<HttpResult<User>> login(@Body Object body);

    @POST("common/login_oauth")
    Observable<HttpResult<User>> loginOauth(@Body Object body);

    //验证码
    @GET("common/captcha")
    Observable<HttpResult<Captcha>> captcha(@Query("phone") String phone);

    @POST("common/register")
    Observable<HttpResult<User>> register(@Body Object body);

    @POST("common/reset_password")
    Observable<HttpResult<String>> resetPassword(@Body Object body);

    /**
     * Binding returns a User, like login and register.
     */
    @POST("common/bind")
    Observable<HttpResult<User>> bind(@Body Object body);

    @POST("common/update_me")
    Observable<HttpResult<String>> updateUser(@Query("token") String token, @Body Object body);

    @GET("common/update_message")
    Observable<HttpResult<String>> updateMessage(@Query("token") String token);

    @GET("common/me")
    Observable<HttpResult<User>> userInfo(@Query("token") String token);

    //我的收藏
    @GET("common/my_fav")
    Observable<HttpResult<Favorites>> myFav(@Query("token") String token);

    //反馈
    @POST("common/feedback")
    Observable<HttpResult<String>> feedback(@Query("token") String token, @Body Object body);

    /**
     * Settings need no token, so they can be fetched before login.
     */
    @GET("common/setting")
    Observable<HttpResult<Setting>> setting();

    @Multipart
    @POST("common/upload_pic")
    Observable<HttpResult<Map>> uploadPic(@Part MultipartBody.Part file);

    @GET("common/search_apply")
    Observable<HttpResult<List<Apply>>> searchApply(@Query("token") String token);

    @POST("common/apply")
    Observable<HttpResult<Order>> apply(@Query("token") String token, @Body Object body);

    /**
     * The two order calls differ in payload: WeChat decodes to an Order object, while Alipay
     * decodes to a plain String.
     */
    @POST("common/create_wechat_order")
    Observable<HttpResult<Order>> createWechatOrder(@Query("token") String token, @Body Object body);

    @POST("common/create_alipay_order")
    Observable<HttpResult<String>> createAlipayOrder(@Query("token") String token, @Body Object body);
}
