/*
 * Declares the Retrofit calls for user accounts and billing, covering sign-up, sign-in and
 * password handling, trial and license records, and a combined billing status. Every call returns
 * an Observable of ApiResponse, so a request goes out only when subscribed to.
 */
package gr.prilerio.mega.isokratis.net.service;

import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.entity.License;
import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;
import gr.prilerio.mega.isokratis.net.entity.UserBillingStatus;
import gr.prilerio.mega.isokratis.net.request.TrialStartRequest;
import gr.prilerio.mega.isokratis.net.request.TrialUpdateRequest;
import gr.prilerio.mega.isokratis.net.request.UpdateUserPasswordRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserService {
    /**
     * The user id fills the {id} path segment as text; updatePassword uses the same form.
     */
    @GET("user/{id}/status")
    Observable<ApiResponse<UserBillingStatus>> getBillingStatus(@Path("id") String id);

    @POST("user/register")
    Observable<ApiResponse<User>> signUp(@Body User user);

    /**
     * FormUrlEncoded sends email and password as form fields instead of a serialized body;
     * recoverPassword does the same with email.
     */
    @FormUrlEncoded
    @POST("user/auth")
    Observable<ApiResponse<User>> signIn(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/recover")
    Observable<ApiResponse<Boolean>> recoverPassword(@Field("email") String email);

    @POST("user/trial/start")
    Observable<ApiResponse<Trial>> startTrial(@Body TrialStartRequest tr);

    @PUT("user/trial/update")
    Observable<ApiResponse<Boolean>> updateTrial(@Body TrialUpdateRequest tur);

    @POST("user/license/register")
    Observable<ApiResponse<License>> registerLicense(@Body License l);

    @PUT("user/{id}/updatePassword")
    Observable<ApiResponse<Boolean>> updatePassword(@Path("id") String id, @Body UpdateUserPasswordRequest request);
}
