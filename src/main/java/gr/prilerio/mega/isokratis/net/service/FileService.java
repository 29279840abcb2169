/*
 * Fetches the SFX library's length as an Observable, and its unconverted body as a Call the caller
 * must execute or enqueue.
 */
package gr.prilerio.mega.isokratis.net.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FileService {

    @GET("file/sfx/length")
    Observable<Long> getSFXLibraryLength();

    @GET("file/sfx")
    Call<ResponseBody> getSFXLibrary();

}
