/*
 * Declares Retrofit calls against the note3 endpoints: fetching the notes as NoteEnum values and
 * every SoundGroup, and saving one SoundGroup with PUT, answered by a Boolean in ApiResponse.
 */
package gr.prilerio.mega.isokratis.notev3;

import gr.prilerio.mega.isokratis.net.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface NoteServiceV3 {

    @GET("note3/all")
    Observable<ApiResponse<List<NoteEnum>>> getAllNotes();

    @GET("note3/soundGroups")
    Observable<ApiResponse<List<SoundGroup>>> getAllSoundGroups();

    @PUT("note3/soundGroup")
    Observable<ApiResponse<Boolean>> updateSoundGroup(@Body SoundGroup soundGroup);
}
