/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which BeeperClient turns into a
 * live proxy. Methods that return a model block the caller's thread until the response is parsed
 * and throw a RetrofitError on failure. Methods that take a Callback return void and deliver their
 * result later. Every call except loginGoogle sends a caller-supplied Authorization header.
 */
package com.fenlavel.android.beeperclient.network;

import com.fenlavel.android.beeperclient.models.AccessToken;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.beeperclient.models.Contact;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface BeeperClientApi {

    /**
     * Sends basicauth as the Authorization header and form-encodes client_id and client_secret,
     * blocking until the AccessToken is parsed.
     */
    @FormUrlEncoded
    @POST("/login")
    public AccessToken loginLocal(@Header("Authorization") String basicauth,
            @Field("client_id") String username,
            @Field("client_secret") String privatekey);

    /**
     * Uses the same /login path as loginLocal, but identifies the user through an access_token
     * form field instead of a header.
     */
    @FormUrlEncoded
    @POST("/login")
    public AccessToken loginGoogle(@Field("access_token") String access_token,
            @Field("client_id") String username,
            @Field("client_secret") String privatekey);

    @GET("/user/profile")
    public void loadUser(@Header("Authorization") String authkey,
            Callback<User> callback);

    /**
     * Synchronous twin of the callback overload above, so it must run off Android's main thread.
     */
    @GET("/user/profile")
    public User loadUser(@Header("Authorization") String authkey);

    /**
     * The id fills the path template, so id 42 requests /user/profile/42.
     */
    @GET("/user/profile/{id}")
    public void loadUser(@Header("Authorization") String authkey,
            @Path("id") String userId, Callback<User> callback);

    @GET("/user/friends")
    public void loadUserFriendsList(@Header("Authorization") String authkey,
            Callback<List<User>> usersListCallback);

    /**
     * Blocks while deviceid, regid and ptype travel as form fields.
     */
    @FormUrlEncoded
    @POST("/registerpushclient")
    public StatusResponse registerGCMDevice(
            @Header("Authorization") String authkey,
            @Field("deviceid") String deviceId, @Field("regid") String regid,
            @Field("ptype") String ptype);

    /**
     * The adapter's converter serializes the User as the request body; the async variant below
     * hits the same endpoint.
     */
    @POST("/profile")
    public StatusResponse updateUserProfile(
            @Header("Authorization") String authkey, @Body() User user);

    @POST("/profile")
    public void updateUserProfileAsync(
            @Header("Authorization") String authkey, @Body() User user,
            Callback<StatusResponse> callback);

    /**
     * Sends the file as one multipart part named file, with the TypedFile's MIME type in that
     * part's header.
     */
    @Multipart
    @POST("/upload")
    void uploadAttach(@Header("Authorization") String authkey,
            @Part("file") TypedFile file, Callback<StatusResponse> callback);

    /**
     * The whole contact list goes out as a single serialized body.
     */
    @POST("/profile/contacts")
    public void uploadUserContacts(
            @Header("Authorization") String authkey,
            @Body() List<Contact> contcats, Callback<StatusResponse> cb);

    @FormUrlEncoded
    @POST("/mobileNoVerfiy")
    public void verifyMobileNo(@Header("Authorization") String authkey,
            @Field("mno") String mobileno, @Field("ccode") String ccode,
            @Field("verified") int verified, Callback<StatusResponse> cb);

    @POST("/refreshcontacts")
    public void refreshContacts(@Header("Authorization") String authkey,
            Callback<StatusResponse> cb);

    @GET("/beep/{id}")
    public void getBeep(@Header("Authorization") String authkey,
            @Path(value = "id") String id, Callback<Beep> beep);

    /**
     * An int type such as BeepType.SOS goes out as the form field type=4, alongside content and
     * to.
     */
    @FormUrlEncoded
    @POST("/beep")
    public void beep(@Header("Authorization") String authkey,
            @Field(value = "type") int type,
            @Field(value = "content") String content,
            @Field(value = "to") String to, Callback<StatusResponse> beep);
}
