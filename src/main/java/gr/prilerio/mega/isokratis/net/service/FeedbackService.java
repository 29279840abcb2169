/*
 * Declares Retrofit calls for posting a Feedback record and asking whether a given uuid has
 * already left feedback; results arrive wrapped in ApiResponse.
 */
package gr.prilerio.mega.isokratis.net.service;

import gr.prilerio.mega.isokratis.net.ApiResponse;
import gr.prilerio.mega.isokratis.net.entity.Feedback;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackService {

    @POST("feedback/create")
    Observable<ApiResponse<Feedback>> createFeedback(@Body Feedback feedback);

    @GET("feedback/hasUserLeftFeedback")
    Observable<ApiResponse<Boolean>> hasUserLeftFeedback(@Query(value = "uuid") String uuid);

}
