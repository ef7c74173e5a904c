/*
 * Retrofit 1 declares here the client's REST calls for profiles, likes and visitors, message
 * threads, gifts, stickers, payments, notifications, authentication, anonymous posts and install
 * or ad tracking. Each method maps one HTTP verb and path to arguments bound by annotation: @Query
 * values join the URL, @Field values form a URL-encoded body, and @Part values form a multipart
 * body. Every method returns void and takes a trailing Callback, so a call goes out asynchronously
 * and its outcome reaches that callback, typed to the model class or to the raw Response. The
 * interface holds no state; two field-list constants supply the fields argument of profile
 * lookups.
 */
package ru.raldevan.android.Api;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

import ru.raldevan.android.Api.Model.Anonym.AnonymResponse;
import ru.raldevan.android.Api.Model.Appsee.AppseeResponse;
import ru.raldevan.android.Api.Model.Autorization.UserLogin;
import ru.raldevan.android.Api.Model.Bonus;
import ru.raldevan.android.Api.Model.Captcha.DataCaptcha;
import ru.raldevan.android.Api.Model.Counters.CountersResponse;
import ru.raldevan.android.Api.Model.Dialog.DataDialog;
import ru.raldevan.android.Api.Model.FastSpeak.DataFastAnswer;
import ru.raldevan.android.Api.Model.FastSpeak.DataFastSpeak;
import ru.raldevan.android.Api.Model.Gateway.CoinsResponse;
import ru.raldevan.android.Api.Model.Gateway.StatusResponse;
import ru.raldevan.android.Api.Model.Geo.DataGeo;
import ru.raldevan.android.Api.Model.Gifts.DataGifts;
import ru.raldevan.android.Api.Model.Gifts.Send.DataGiftAnswer;
import ru.raldevan.android.Api.Model.LeaderBoard.LeaderBoardResponse;
import ru.raldevan.android.Api.Model.LeaderBoard.List.LeaderBoardListResponse;
import ru.raldevan.android.Api.Model.Message.DataMessage;
import ru.raldevan.android.Api.Model.NoReg.NoRegResponse;
import ru.raldevan.android.Api.Model.People.DataPeople;
import ru.raldevan.android.Api.Model.Peoples.DataPeoples;
import ru.raldevan.android.Api.Model.Premium.PriceData;
import ru.raldevan.android.Api.Model.Rates.DataRates;
import ru.raldevan.android.Api.Model.RatingProfile.RatingResponse;
import ru.raldevan.android.Api.Model.ServiceCoins.DataService;
import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.Settings.DataSettings;
import ru.raldevan.android.Api.Model.SmsCode.DataSms;
import ru.raldevan.android.Api.Model.Sticker.AvailableStickerResponse;
import ru.raldevan.android.Api.Model.Sticker.Model.StickerResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.Model.Visitors.DataVisitors;
import ru.raldevan.android.Api.Model.funnels.FunnelsResponse;
import ru.raldevan.android.Fragment.PhotoFragment;

/**
 * Implementations come from a Retrofit RestAdapter, which resolves each relative path against the
 * adapter's endpoint; overloads differ by argument count and bind separately.
 */
public interface ApiService {

    /**
     * Interface fields are implicitly static and final; this comma-separated list goes unchanged
     * as the fields query value of getUser(id, fields).
     */
    public String FIELD_BASIC = "id,name,city,age,coins,gender,is_liked,is_online,photos,badges,gifts,premium";

    /**
     * Holds the basic list plus info, country_code, need, social and insta_photos, so passing it
     * to getUser returns the larger profile.
     */
    public String FIELD_FULL = "id,name,city,age,coins,gender,is_liked,is_online,photos,badges,gifts,premium" +
                               ",info,country_code,need,social,insta_photos";

    /**
     * Retrofit adds each entry of options to the URL as its own query parameter after limit, so
     * callers can add filters without changing this signature.
     */
    @GET("/peoples")
    void getPeoples(@Query("limit") String limit, @QueryMap Map<String, String> options, Callback<DataPeoples> cb);

    @GET("/users/bycity")
    void getByCity(@Query("limit") String limit, @Query("offset") String offset, Callback<DataPeople> cb);

    @GET("/user/visitors")
    void getVisitors(@Query("limit") String limit, @Query("offset") String offset, Callback<DataVisitors> cb);

    @GET("/user/mutual")
    void getMutualSympathies(@Query("limit") String limit, @Query("offset") String offset,
                             Callback<DataVisitors> cb);

    @GET("/user/likes")
    void getILike(@Query("limit") String limit, @Query("offset") String offset, Callback<DataVisitors> cb);

    @GET("/user/liked")
    void getLiked(@Query("limit") String limit, @Query("offset") String offset, Callback<DataVisitors> cb);

    @GET("/users/toplist")
    void getTopUsers(Callback<DataVisitors> cb);

    /**
     * The caller picks the fields, usually FIELD_BASIC or FIELD_FULL, and the server's reply is
     * parsed into DataUser.
     */
    @GET("/user")
    void getUser(@Query("id") String userId, @Query("fields") String fields, Callback<DataUser> cb);

    /**
     * The fields list is fixed in the path: it matches FIELD_FULL without insta_photos, so this
     * overload needs only the id, which goes in as a second query parameter.
     */
    @GET("/user?fields=id,name,city,age,coins,gender,is_liked,is_online,photos,badges" +
         ",gifts,premium,info,country_code,need,social")
    void getUser(@Query("id") String userId, Callback<DataUser> cb);

    @GET("/user/settings")
    void getSettings(Callback<DataSettings> cb);

    /**
     * The form body carries only disabled_notifications, and the server's reply is parsed into
     * DataSettings, the same type getSettings returns.
     */
    @FormUrlEncoded
    @POST("/user/settings")
    void setSettings(@Field("disabled_notifications") String disabledNotifications,Callback<DataSettings> cb);

    @GET("/gifts")
    void getGifts(Callback<DataGifts> cb);

    /**
     * Messages of one thread, paged by limit and offset; setMessage marks a thread read through a
     * different path.
     */
    @GET("/thread/messages")
    void getDialog(@Query("id") String userId, @Query("limit") String limit,
                   @Query("offset") String offset, Callback<DataDialog> cb);

    /**
     * Only id goes into the form body; message and type are query annotations, so Retrofit appends
     * them to the URL even on this POST, and the caller gets the raw Response.
     */
    @FormUrlEncoded
    @POST("/thread/messages")
    void setDialog(@Field("id") String userId, @Query("message") String message,
                   @Query("type") String type, Callback<Response> res);

    @GET("/user/threads")
    void getMessage(@Query("limit") String limit, @Query("offset") String offset,
                    @Query("filter") String filter, Callback<DataMessage> cb);

    @GET("/thread/fastspeak")
    void getFastSpeak(Callback<DataFastSpeak> cb);

    @FormUrlEncoded
    @POST("/thread/fastspeak")
    void sendFastSpeak(@Field("message") String message, Callback<DataFastAnswer> cb);

    @GET("/user/rating")
    void getRatingUser(@Query("id") String userId, Callback<RatingResponse> cb);

    @GET("/user/funnels")
    void getFunnels(Callback<FunnelsResponse> cb);

    /**
     * Removing a like sends user_id as a URL query, while addLike sends id and user_id as form
     * fields.
     */
    @DELETE("/user/likes")
    void deleteLike(@Query("user_id") String userId, Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/user/likes")
    void addLike(@Field("id") String placeId, @Field("user_id") String userId,
                 Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/user/visitors")
    void addVisit(@Field("id") String placeId, @Field("user_id") String userId,
                  Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/service")
    void setServiceCoins(@Field("id") String codeId,
                         Callback<ServiceResponse> cb);

    @GET("/service")
    void getServiceCoins(@Query("id") String codeId, Callback<DataService> cb);

    /**
     * Takes log_data and partner_id and answers with ServiceResponse; the overload further down
     * with email, gender and age posts to /user/gen and returns NoRegResponse.
     */
    @FormUrlEncoded
    @POST("/noreg")
    void noReg(@Field("log_data") String logData, @Field("partner_id") String partner_id, Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/user/gifts")
    void sendGifts(@Field("id") String userId, @Query("gift_id") String giftId,
                   Callback<DataGiftAnswer> cb);

    @GET("/counters")
    void getCounters(Callback<CountersResponse> cb);

    @GET("/payment/getprice")
    void getPremiumPrice(Callback<PriceData> cb);

    /**
     * The price_name field carries the countCoins argument; the gateway's reply is parsed into
     * CoinsResponse, the type buyPremiumGateway also returns.
     */
    @FormUrlEncoded
    @POST("/payment/coins_by_geteway")
    void buyCoinsGateway(@Field("price_name") String countCoins,
                         Callback<CoinsResponse> cb);

    @FormUrlEncoded
    @POST("/payment/premium_by_geteway")
    void buyPremiumGateway(@Field("price_id") String premiumPrice,
                         Callback<CoinsResponse> cb);

    /**
     * Uses the same path as buyCoinsGateway but as a GET with order_id, so one endpoint starts a
     * purchase on POST and reports its status on GET.
     */
    @GET("/payment/coins_by_geteway")
    void getStatusBuy(@Query("order_id") String orderId,
                      Callback<StatusResponse> cb);

    /**
     * Every map entry becomes one form field, so a single call can change any set of profile
     * attributes; the result is parsed into ServiceResponse.
     */
    @FormUrlEncoded
    @POST("/user")
    void editUserProfile(@FieldMap Map<String,String> data,Callback<ServiceResponse> cb);

    /**
     * Same request as editUserProfile, but the Callback receives the raw Response with an unparsed
     * body.
     */
    @FormUrlEncoded
    @POST("/user")
    void editUserProfileString(@FieldMap Map<String,String> data,Callback<Response> cb);

    @FormUrlEncoded
    @POST("/ad/showm")
    void trackAdShowm(@Field("ad_name") String adName, @Field("ad_type") String adType, @Field("lifetime") String lifetime,
                      @Field("partner_id") String partnerId, Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/ad/click")
    void trackAdClick (@Field("nad_id") String adId, @Field("page_id") String pageId, @Field("partner_id") String partnerId,
                       Callback<ServiceResponse> cb);


    /**
     * The static get_list=true query asks for the list of available packs; getStickerPack instead
     * sends get_pack with a pack id.
     */
    @GET("/stickers?get_list=true")
    void getStickerAvailable(Callback<AvailableStickerResponse> cb);

    @GET("/stickers")
    void getStickerPack(@Query("get_pack") String packId,
                        Callback<StickerResponse> cb);

    /**
     * Four strings map to partner_id, device_id, app_version and android_version.
     */
    @FormUrlEncoded
    @POST("/trackinstall")
    void trackInstall(@Field("partner_id") String partnerId, @Field("device_id") String deviceId,
                      @Field("app_version") String appVersion, @Field("android_version") String androidVersion,
                      Callback<ServiceResponse> cb);

    /**
     * With five strings Java picks this overload, which inserts first_open before android_version;
     * swapping positional arguments of the same type would send values under the wrong field
     * names.
     */
    @FormUrlEncoded
    @POST("/trackinstall")
    void trackInstall(@Field("partner_id") String partnerId, @Field("device_id") String deviceId,
                      @Field("app_version") String appVersion,
                      @Field("first_open") String first_open, @Field("android_version") String android_version,
                      Callback<ServiceResponse> cb);



    @FormUrlEncoded
    @POST("/user/set_partner")
    void setPartner (@Field("partner") String partner,
                     Callback<Response> cb);
    @GET("/geo")
    void getGeoData(@Query("country_id") String countryId,@Query("region_id") String regionId, Callback<DataGeo> cb);

    @FormUrlEncoded
    @POST("/geo")
    void setCity(@Field("city_id") String cityId, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/notification/registerdevice")
    void registerGCM(@Field("gcm_id") String gcmId,
                     Callback<ServiceResponse> cb);
    /**
     * Carries no arguments, so only the session the RestAdapter sends with every request can
     * identify which device registration to remove.
     */
    @POST("/notification/unregisterdevice")
    void unregisterGCM(Callback<ServiceResponse> cb);

    @FormUrlEncoded
    @POST("/notification/track")
    void trackNotification(@Field("event") String event, @Field("notification_id") String notificationId,
                           @Field("type") String type, Callback<ServiceResponse> cb);


    /**
     * The static type=2 query is joined by context and subversion, so a call with "a" and "b"
     * requests /payment/smscode?type=2&context=a&subversion=b.
     */
    @GET("/payment/smscode?type=2")
    void getSmsCodesRu(@Query("context") String context,@Query("subversion") String subversion,
                       Callback<DataSms> cb);

    /**
     * Identical to getSmsCodesRu apart from the static type=3 in the path.
     */
    @GET("/payment/smscode?type=3")
    void getSmsPremiumCodesRu(@Query("context") String context,@Query("subversion") String subversion,
                       Callback<DataSms> cb);

    /**
     * Keeps type=2 like getSmsCodesRu and adds sms_txtnation as a third query parameter.
     */
    @GET("/payment/smscode?type=2")
    void getSmsCodes(@Query("context") String context,@Query("subversion") String subversion,
                     @Query("sms_txtnation") String sms_txtnation,
                     Callback<DataSms> cb);

    /**
     * All five strings, data and sign among them, go as form fields in argument order, and the
     * reply is parsed into ServiceResponse.
     */
    @FormUrlEncoded
    @POST("/payment")
    void payment (@Field("context") String context,@Field("subversion") String subversion,
                  @Field("data") String data,@Field("sign") String sign,@Field("type") String type,
                  Callback<ServiceResponse> cb);


    @GET("/leaderboard/list")
    void getLeaderBoard(@Query("limit") String limit, @Query("offset") String offset,
                        Callback<LeaderBoardListResponse> cb);
    @GET("/leaderboard")
    void getLeaderBoardUser(Callback<LeaderBoardResponse> cb);

    /**
     * The int age is written as its decimal text in the form body, so age 25 is sent as age=25.
     */
    @FormUrlEncoded
    @POST("/user/gen")
    void noReg(@Field("email") String email, @Field("gender") String gender,
               @Field("age") int age, @Field("imei") String imeiId, @Field("partner_id") String partner_id,
               Callback<NoRegResponse> cb);

    /**
     * The method=password query in the path picks password login; authSocial posts to the bare
     * /auth and passes method as a form field.
     */
    @FormUrlEncoded
    @POST("/auth?method=password")
    void authLogin (@Field("email") String email, @Field("password") String password,
                    @Field("partner_id") String partner_id, @Field("chanel") String chanel,
                    Callback<UserLogin> cb);

    @FormUrlEncoded
    @POST("/auth")
    void authSocial (@Field("method") String method, @Field("access_token") String accessToken,
                     @Field("user_id") String userId, @Field("email") String email,
                     @Field("partner_id") String partner_id,
                    @Field("chanel") String chanel,
                    Callback<UserLogin> cb);


    /**
     * Eleven strings bind by position to the field names in their annotations, so callers must
     * keep this exact order; the field named i is sent as it stands.
     */
    @FormUrlEncoded
    @POST("/register")
    void register (@Field("email") String email, @Field("name") String name,
                  @Field("user_id") String userId, @Field("password") String password,
                  @Field("gender") String gender, @Field("age") String age,
                  @Field("handshake") String handshake, @Field("captcha") String captcha,
                  @Field("i") String i,@Field("partner_id") String partner_id,
                   @Field("chanel") String chanel,
                  Callback<UserLogin> cb);


    /**
     * Sends the captcha text the user typed and parses the server's verdict into DataCaptcha.
     */
    @FormUrlEncoded
    @POST("/captcha")
    void verifyCaptcha (@Field("captcha") String captcha,
                  Callback<DataCaptcha> cb);


    @GET("/post")
    void getAnonym (@Query("limit") String limit, @Query("offset") String offset,
                    Callback<AnonymResponse> cb);

    /**
     * Sends the text as a form field; the Callback gets the raw Response, so any new post's id
     * must be read from the body by the caller.
     */
    @FormUrlEncoded
    @POST("/post")
    void postAnonym (@Field("text") String text, Callback<Response> res);

    @FormUrlEncoded
    @POST("/thread/openuser")
    void postOpenUserOffer (@Field("user_id") String userId, Callback<Response> res);

    @GET("/post/comments")
    void getAnonymComment (@Query("post_id") String postId, @Query("limit") String limit,
                           @Query("offset") String offset,
                    Callback<AnonymResponse> cb);

    /**
     * Takes post_id and text; the two-argument overload below shares this name but posts to
     * /post/like instead.
     */
    @FormUrlEncoded
    @POST("/post/comments")
    void postAnonymComment (@Field("post_id") String postId, @Field("text")String text,
                            Callback<Response> res);


    /**
     * With only a post id and a callback Java resolves this overload, which likes a post and
     * writes no comment.
     */
    @FormUrlEncoded
    @POST("/post/like")
    void postAnonymComment (@Field("post_id") String postId,
                            Callback<Response> res);


    @Multipart
    @POST("/uploadphotos")
    void uploadPhoto(
            @Part("image") TypedFile file,@Query("avatar") Boolean avatar, Callback<Response> callback
    );

    /**
     * Sends the rating as a string in the rate field and parses the reply into DataRates.
     */
    @FormUrlEncoded
    @POST("/user/rates")
    void rates(@Field("id") String userId, @Field("rate") String rating,
               Callback<DataRates> cb);
    @POST("/user/random")
    void getUserRandom(Callback<Bonus> cb);


    @POST("/payment/unsub")
    void unSub(Callback<ServiceResponse> cb);


    @FormUrlEncoded
    @POST("/user/coins")
    void addCoins(@Field("add") String coins,
                      Callback<ServiceResponse> cb);
    /**
     * The photo argument is sent as a URL query on this DELETE, as is the thread id on
     * deleteMessage.
     */
    @DELETE("/user/photos")
    void deletePhoto(@Query("photo") String photo,
                          Callback<ServiceResponse> cb);

    @DELETE("/user/threads")
    void deleteMessage(@Query("id") String id,
                     Callback<ServiceResponse> cb);
    /**
     * The result type is a nested class of PhotoFragment, so that fragment's response model is
     * tied to this call.
     */
    @FormUrlEncoded
    @POST("/user/sympathy")
    void setSympathy(@Field("id") String id,@Field("tag") String tag,
                     @Field("photo") String photo,Callback<PhotoFragment.SympathyResponse> cb);

    /**
     * The static set_read=true query asks the server to mark visitors as read, and the limit and
     * offset form fields are the same paging values that getVisitors sends as queries.
     */
    @FormUrlEncoded
    @POST("/user/visitors?set_read=true")
    void setVisitors(@Field("limit") String limit,@Field("offset") String offset,
                     Callback<ServiceResponse> cb);

    /**
     * Same pattern as setVisitors, applied to the list that getMutualSympathies returns.
     */
    @FormUrlEncoded
    @POST("/user/mutual?set_read=true")
    void setMutualSympathies(@Field("limit") String limit,@Field("offset") String offset,
                     Callback<ServiceResponse> cb);

    /**
     * Same pattern, applied to the list that getLiked returns.
     */
    @FormUrlEncoded
    @POST("/user/liked?set_read=true")
    void setLiked(@Field("limit") String limit,@Field("offset") String offset,
                             Callback<ServiceResponse> cb);

    /**
     * Marks one thread read by id; the read flag sits in the path while the id goes in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/thread?set_read=true")
    void setMessage(@Field("id") String id,
                             Callback<ServiceResponse> cb);


    /**
     * The method=password query sits in the path; fastRegFacebook posts to the bare path and
     * passes method, token and user id as form fields, and both return User.
     */
    @FormUrlEncoded
    @POST("/user/fastreg?method=password")
    void fastRegPassword (@Field("email") String email, @Field("name") String name,
                          @Field("password") String password,
                    Callback<User> cb);

    @FormUrlEncoded
    @POST("/user/fastreg")
    void fastRegFacebook (@Field("method") String method, @Field("access_token") String accessToken,
                     @Field("user_id") String userId,
                     Callback<User> cb);
    /**
     * Takes partner_id as its only query parameter and parses the reply into AppseeResponse.
     */
    @GET("/appsee")
    void getAvailableAppsee (@Query("partner_id") String partner_id, Callback<AppseeResponse> cb);
}
