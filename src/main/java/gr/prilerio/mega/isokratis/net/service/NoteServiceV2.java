/*
 * Declares Retrofit calls against the note2 endpoints: listing every Note2 and SoundType2, and
 * storing a changed SoundType2 with PUT, which answers with a SoundType2. Each result arrives
 * wrapped in ApiResponse.
 */
package gr.prilerio.mega.isokratis.net.service;

import gr.prilerio.mega.isokratis.model.notev2.Note2;
import gr.prilerio.mega.isokratis.model.notev2.SoundType2;
import gr.prilerio.mega.isokratis.net.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface NoteServiceV2 {

    @GET("note2/all")
    Observable<ApiResponse<List<Note2>>> getAllNotes();

    @GET("note2/soundTypes")
    Observable<ApiResponse<List<SoundType2>>> getAllSoundTypes();

    @PUT("note2/update-sound-type")
    Observable<ApiResponse<SoundType2>> updateSoundType(@Body SoundType2 soundType2);

}
