/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface. Each method maps one request
 * (verb, path, form fields, query values, headers or multipart parts) to an RxJava Flowable, or an
 * Observable for downloads, and nothing is sent until that stream is subscribed. Relative paths
 * resolve against the base URL of the Retrofit instance that builds the interface, while methods
 * with an absolute URL go to their own host. Most account-bound calls take a token argument, sent
 * as a form field or query value. Replies are parsed into several envelope types (Response,
 * CommonListResponse, HomeListResponse, PhpResponse, RentResponse and chat responses), chosen per
 * backend.
 */
package com.tordetix.charger.api;

import com.tordetix.charger.entity.ADEntity;
import com.tordetix.charger.entity.CHargeAnalyticsEntity;
import com.tordetix.charger.entity.CarBrandEntity;
import com.tordetix.charger.entity.CarLoversBanner;
import com.tordetix.charger.entity.CarLoversEntity;
import com.tordetix.charger.entity.CarOwnerEntity;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.charger.entity.CarSeriesEntity;
import com.tordetix.charger.entity.ChargeMinMoneyEntity;
import com.tordetix.charger.entity.ChargeMondyEntity;
import com.tordetix.charger.entity.ChargerByCodeEntity;
import com.tordetix.charger.entity.ChargerCardListEntity;
import com.tordetix.charger.entity.ChargerCustomerEntity;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.entity.ChargerMemberListEntity;
import com.tordetix.charger.entity.ChargerOrderDetailsEntity;
import com.tordetix.charger.entity.ChargerOrderEntity;
import com.tordetix.charger.entity.ChargerOrderedInfoEntity;
import com.tordetix.charger.entity.ChargerStateEntity;
import com.tordetix.charger.entity.ChargingInfoEntity;
import com.tordetix.charger.entity.CheckOrderStatusEntity;
import com.tordetix.charger.entity.CityListResponse;
import com.tordetix.charger.entity.CommentEntity;
import com.tordetix.charger.entity.CommentListResponse;
import com.tordetix.charger.entity.CommonListResponse;
import com.tordetix.charger.entity.ConversationListEntity;
import com.tordetix.charger.entity.CouponCount;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.charger.entity.FapiaoEntity;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.entity.FavoriteEntity;
import com.tordetix.charger.entity.FileResponse;
import com.tordetix.charger.entity.GiftCardListEntity;
import com.tordetix.charger.entity.HomeBanner;
import com.tordetix.charger.entity.HomeListResponse;
import com.tordetix.charger.entity.MessageEntity;
import com.tordetix.charger.entity.News;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.charger.entity.OwnChargerEntity;
import com.tordetix.charger.entity.PayTypeEntity;
import com.tordetix.charger.entity.PhpListResponse;
import com.tordetix.charger.entity.PhpListTempResponse;
import com.tordetix.charger.entity.PhpResponse;
import com.tordetix.charger.entity.PriceEntity;
import com.tordetix.charger.entity.RechargeEntity;
import com.tordetix.charger.entity.RepairEntity;
import com.tordetix.charger.entity.StartChargeEntity;
import com.tordetix.charger.entity.StopChargeEntity;
import com.tordetix.charger.entity.TempWechatEntity;
import com.tordetix.charger.entity.TokenEntity;
import com.tordetix.charger.entity.UnReadMsgEntity;
import com.tordetix.charger.entity.UpdateEntity;
import com.tordetix.charger.entity.UserBindEntity;
import com.tordetix.charger.entity.VINEntity;
import com.tordetix.charger.entity.VersionEntity;
import com.tordetix.charger.entity.WalletEntity;
import com.tordetix.charger.entity.WechatReqEntity;
import com.tordetix.charger.entity.WishPileEntity;
import com.tordetix.charger.entity.WithdrawEntity;
import com.tordetix.charger.entity.WithdrawResultEntity;
import com.tordetix.charger.entity.chat.ChatImgResponse;
import com.tordetix.charger.entity.chat.ChatMsg;
import com.tordetix.charger.entity.chat.ChatResponse;
import com.tordetix.charger.entity.chat.ListChatResponse;
import com.tordetix.common.bean.CityEntity;
import com.tordetix.common.bean.RentResponse;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserAuthEntity;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.bean.WebchatLoginResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIService {

    /**
     * Posts credentials as a form body. phoneType is written as its decimal text, eqNum and
     * registerId are sent beside it, and the reply's data is parsed as TokenEntity.
     */
    @FormUrlEncoded
    @POST("user/login.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> login(@Field("username") String username, @Field("password") String pwd, @Field("phoneType") int type,
                                          @Field("eqNum") String eqNum, @Field("registerId") String registerId);

    /**
     * Code-based login. Unlike login it adds userMark and a timestamp plus sign pair; these are
     * forwarded exactly as the caller built them, so the caller must compute the sign.
     */
    @FormUrlEncoded
    @POST("user/newCodeLogin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> loginByCode(@Field("username") String username, @Field("code") String code, @Field("phoneType") int type,
                                          @Field("eqNum") String eqNum, @Field("registerId") String registerId,
                                                @Field("userMark") String userMark, @Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Posts only the token. The raw Response type gives the converter no data type, as for every
     * other method here declared with plain Response.
     */
    @FormUrlEncoded
    @POST("user/logout.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> logout(@Field("token") String token);


    /**
     * Links an existing account, named by userName and a code, to the openId from WeChat, and
     * replies with a TokenEntity.
     */
    @FormUrlEncoded
    @POST("weiXinUser/bindingWeiXinUser.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> bindAccountWithWebchat(@Field("userName") String name, @Field("code") String code,
                                                           @Field("openId") String openId);


    /**
     * Registers a new account tied to a WeChat openId. It carries the same userMark, registerId,
     * timestamp and sign fields as register, plus the WeChat avatar URL and nickname.
     */
    @FormUrlEncoded
    @POST("weiXinUser/weiXinRegister.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> registerAccountWithWebchat(@Field("username") String name, @Field("password") String password, @Field("code") String code,
                                                           @Field("openId") String openId, @Field("headPortraitUrl") String headPortraitUrl,
                                                               @Field("eqNum") String eqNum, @Field("spitzname") String spitzname
                                                                , @Field("userMark") String userMark, @Field("registerId") String registerId,
                                                               @Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Logs in with WeChat identifiers (openId, unionId and the token argument) plus profile photo
     * and nickname. These are the values the two WeChat calls further down can supply.
     */
    @FormUrlEncoded
    @POST("weiXinUser/weiXinLogin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> wechatLogin(@Field("eqNum") String eqNum, @Field("registerId") String registerId,
                                                @Field("openId") String openId, @Field("unionId") String unionId, @Field("token") String token,
                                                @Field("headPortraitUrl") String photo, @Field("nickname") String nick);

    /**
     * Attaches a WeChat identity to the account that owns token, with no new token returned,
     * unlike bindAccountWithWebchat.
     */
    @FormUrlEncoded
    @POST("weiXinUser/loginBindingWeiXin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindWechatWithLogined(@Field("token") String token, @Field("openId") String openId,
                                                                 @Field("headPortraitUrl") String photo, @Field("nickname") String nick);

    /**
     * First half of a two-step phone change: proves the old number with its code. changePhoneStep2
     * then submits the new number with its own code, so the two calls must run in that order.
     */
    @FormUrlEncoded
    @POST("weiXinUser/changeOldUserName.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> changePhoneStep1(@Field("token") String token, @Field("oldUserName") String oldPhone,
                                        @Field("code") String code);

    /**
     * Second half of the phone change: submits newUserName with a code for that number.
     */
    @FormUrlEncoded
    @POST("weiXinUser/changeNewUserName.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> changePhoneStep2(@Field("token") String token, @Field("newUserName") String newPhone,
                                        @Field("code") String code);

    /**
     * Confirms removal of a WeChat link; id is an int sent as decimal text, presumably one the
     * server returned.
     */
    @FormUrlEncoded
    @POST("weiXinUser/notarizeRelieveWeiXin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> unbindWechatInfo(@Field("token") String token,@Field("id") int id);

    /**
     * GET with the token in the query, parsed as TempWechatEntity.
     */
    @GET("weiXinUser/relieveWeiXin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TempWechatEntity>> getWechatInfo(@Query("token") String token);




    /**
     * Creates a payment record. payType and type are ints, amt is a string so the caller controls
     * the decimal format, and cardCode goes beside them. The reply is parsed as WechatReqEntity.
     */
    @FormUrlEncoded
    @POST("pay/createPayRecord.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<WechatReqEntity>> createWechatOrder(@Field("token") String token, @Field("payType") int payType,
                                                          @Field("type") int type, @Field("amt") String amt,
                                                          @Field("cardCode") String cardCode);

    /**
     * Absolute URL to the public WeChat OAuth service, so the base URL and gladEyeKey are not
     * used. The reply is parsed straight into WebchatLoginResult with no Response envelope. In the
     * WeChat flow this exchange of an authorization code for an access token and openid comes
     * before getWebchatLoginInfo.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Flowable<WebchatLoginResult> getWebchatLoginToken(@Query("appid") String appid, @Query("secret") String secret,
                                                      @Query("code") String code, @Query("grant_type") String grant_type);

    /**
     * Reads the WeChat profile using the access token and openid from getWebchatLoginToken;
     * calling it without them gives the service nothing to look up.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Flowable<WebchatLoginResult> getWebchatLoginInfo(@Query("access_token") String token,
                                                     @Query("openid") String openId);




    /**
     * Sends only the phone with a timestamp and sign, and the reply is parsed as TokenEntity.
     */
    @FormUrlEncoded
    @POST("user/registerUserFirst.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> registerStep1(@Field("username") String phone,@Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Full registration. The nickname parameter is named userName but is sent under the spitzname
     * key, the same key updateUserInfo uses.
     */
    @FormUrlEncoded
    @POST("user/newRegister.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<TokenEntity>> register(@Field("username") String phone, @Field("password") String password, @Field("code") String code,
                                             @Field("eqNum") String eqNum, @Field("spitzname") String userName
                                                , @Field("userMark") String userMark, @Field("registerId") String registerId,
                                             @Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Checks a code against a phone number without logging in or returning a token.
     */
    @FormUrlEncoded
    @POST("user/checkCode.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> checkCode(@Field("username") String phone, @Field("code") String code);


    /**
     * Requests a code for a phone number. codeType is a caller-chosen string, and the timestamp
     * and sign are forwarded unchanged.
     */
    @FormUrlEncoded
    @POST("user/newSendCode.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> getVerifyCode(@Field("username") String phone, @Field("codeType") String type, @Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Sets a new pay password after proving the phone with a code; it also sends the token, unlike
     * resetPwd.
     */
    @FormUrlEncoded
    @POST("user/retrievePayPassword.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> forgetPayPassword(@Field("token") String token, @Field("payPassword") String payPassword,
                                         @Field("username") String phone, @Field("code") String code);

    /**
     * Same four fields as forgetPayPassword, posted to the setPayPassword route.
     */
    @FormUrlEncoded
    @POST("user/setPayPassword.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> setPayPassword(@Field("token") String token, @Field("payPassword") String pwd,
                                      @Field("username") String phone, @Field("code") String code);

    /**
     * Changes the login password by sending the old one with the new one.
     */
    @FormUrlEncoded
    @POST("user/updatePW.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> updatePwd(@Field("token") String token, @Field("oldPassword") String oldPwd,
                                      @Field("password") String pwd);

    /**
     * Resets the login password by phone and code, with no token.
     */
    @FormUrlEncoded
    @POST("user/retrievePW.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> resetPwd(@Field("username") String phone, @Field("password") String pwd, @Field("code") String code);

    /**
     * Profile update. gender is a boxed Integer, so passing null leaves that field out of the form
     * instead of sending a value.
     */
    @FormUrlEncoded
    @POST("user/update.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> updateUserInfo(@Field("token") String token, @Field("gender") Integer gender,
                                      @Field("avatarId") String photo, @Field("spitzname") String nick, @Field("phone") String phone);

    /**
     * Overload on the same route that sends only the avatarId, leaving the other profile fields
     * out of the request entirely.
     */
    @FormUrlEncoded
    @POST("user/update.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> updateUserInfo(@Field("token") String token,
                                      @Field("avatarId") String photo);

    /**
     * Sets a login password for the token's account with no old password field, unlike updatePwd.
     */
    @FormUrlEncoded
    @POST("user/setPassword.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> setPassword(@Field("token") String token,
                                      @Field("password") String password);

    /**
     * Changes the pay password, sending the old one with the new one.
     */
    @FormUrlEncoded
    @POST("user/updatePayPassword.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> updatePayPwd(@Field("token") String token, @Field("oldPayPassword") String oldPwd,
                                      @Field("payPassword") String pwd);



    /**
     * Saves an invoice title. id is sent as given, and defaultSort travels under the
     * defaultSelection key.
     */
    @FormUrlEncoded
    @POST("invoice/saveInvoiceRise.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> addOrUpdateUserInvoice(@Field("token") String token, @Field("id") String id,
                                            @Field("invoiceType") int invoiceType,
                                            @Field("defaultSelection") int defaultSort,
                                            @Field("riseText") String title,
                                            @Field("taxpayerIdentificationNumber") String taxNo,
                                            @Field("email") String mail);

    /**
     * Posts only the token to the userCancellation route.
     */
    @FormUrlEncoded
    @POST("user/userCancellation.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delAccount(@Field("token") String token);

    /**
     * Sends the pay password for the server to check; the result is only in the envelope.
     */
    @FormUrlEncoded
    @POST("user/checkPayPassword.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> validatePayPwd(@Field("token") String token, @Field("payPassword") String payPwd);

    /**
     * GET with an ad id and no token, so it is sent without any user identity.
     */
    @GET("fudian/advertising/advertisingClicks.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> viweAds(@Query("id") int id);

    /**
     * Same endpoint as getInvoiceRiseList, parsed into the HomeListResponse envelope instead of
     * Response wrapping a List.
     */
    @GET("invoice/getInvoiceRiseList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<HomeListResponse<FapiaoTitleEntity>> getInvoiceRiseList_(@Query("token") String token);
    /**
     * Same endpoint as getInvoiceRiseList_, read as a Response whose data is a plain List of
     * FapiaoTitleEntity.
     */
    @GET("invoice/getInvoiceRiseList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<FapiaoTitleEntity>>> getInvoiceRiseList(@Query("token") String token);

    /**
     * Submits an invoice request. The status argument goes out under the key invoiceYpe, separate
     * from invoiceType, which carries type. titleId goes under riseTextId and amount under
     * totalInvoicing.
     */
    @FormUrlEncoded
    @POST("invoice/userInvoice.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> submitUserInvoice(@Field("token") String token, @Field("orderNos") String orderNoStr,
                                         @Field("invoiceType") int type,
                                        @Field("orderNum") int orderNum,
                                         @Field("riseTextId") String titleId,
                                         @Field("totalInvoicing") String amount,
                                         @Field("invoiceYpe") int status,
                                         @Field("riseText") String title,
                                         @Field("taxpayerIdentificationNumber") String taxNo,
                                         @Field("email") String mail);

    /**
     * Cancels an invoice by invoiceId string.
     */
    @FormUrlEncoded
    @POST("invoice/cancelOrder.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> cancelUserInvoice(@Field("token") String token, @Field("invoiceId") String invoiceId);


    /**
     * One route for both marking and unmarking orders: orderNos is a single string, and the
     * collected int chooses the action.
     */
    @FormUrlEncoded
    @POST("order/collect.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> addOeDelFavoriteOrder(@Field("token") String token, @Field("orderNos") String orderNos, @Field("collected") int type);

    /**
     * No parameters; the city list is parsed as CityListResponse of CityEntity.
     */
    @GET("city/list.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CityListResponse<CityEntity>> getChargerCityList();

    /**
     * Claims a coupon by int id; both values travel in the query string.
     */
    @GET("coupon/userGetCoupon.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> receiveCoupon(@Query("couponId") int id, @Query("token") String token);

    /**
     * Parsed into the paged CommonListResponse envelope, though no page number is sent.
     */
    @GET("coupon/getCouponList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<CouponEntity>> getUnclaimedCouponList(@Query("token") String token);

    /**
     * Returns only a CouponCount, without the list itself.
     */
    @GET("coupon/getCouponCount.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<CouponCount>> getUnclaimedCouponCount(@Query("token") String token);

    /**
     * type is a boxed Integer, so a null argument drops the type pair from the URL.
     */
    @GET("fudian/advertising/findAdvertising.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ADEntity>> checkAdVersion(@Query("type") Integer type);
    /**
     * Fetches update data from a fixed absolute URL with no arguments, parsed into the same
     * UpdateEntity as appUpdate.
     */
    @GET("https://my-json-server.typicode.com/demo-user/json/charger")
    Flowable<Response<UpdateEntity>> appUpdate2();

    /**
     * The path fixes mark=1, and the token is appended after gladEyeKey.
     */
    @GET("user/get.json?mark=1&gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<UserInfo>> getUserInfo(@Query("token") String tk);


    /**
     * POST with no body: the token travels in the query string, and the reply is a List of String.
     */
    @POST("parkingManage/getPlateNumber.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<String>>> getPlateNumber(@Query("token") String tk);

    // 账户管理
    @GET("weiXinUser/accountManagement.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<UserBindEntity>> getUserAccountInfo(@Query("token") String tk);

    /**
     * type is an int filter sent with the token, and the reply uses the HomeListResponse envelope.
     */
    @GET("invoice/findInvoice.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<HomeListResponse<FapiaoEntity>> getInvoiced(@Query("token") String tk, @Query("type") int type);

    /**
     * Fetches one invoice by the invoiceId string.
     */
    @GET("invoice/findInvoiceInfo.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<FapiaoEntity>> getInvoicedDetails(@Query("token") String token, @Query("invoiceId") String fpID);

    /**
     * Lists charge orders that can be invoiced, in the HomeListResponse envelope.
     */
    @GET("invoice/getUserOrerCanInvoice.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<HomeListResponse<ChargerOrderEntity>> getChargeOrderCanInvoice(@Query("token") String tk);

    /**
     * Lists occupancy fee records that can be invoiced, parsed as OrderOccupyFreeEntity.
     */
    @GET("invoice/getUserorderOccupyFeeCanInvoice.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<HomeListResponse<OrderOccupyFreeEntity>> getOccupyFeeCanInvoice(@Query("token") String tk);


    /**
     * Tops up the card named by cardCode; amt is a string so the caller fixes its formatting.
     */
    @FormUrlEncoded
    @POST("accountRecharge/rechargeForCard.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> rechargeForCard(@Field("token") String tk, @Field("cardCode") String cardCode, @Field("amt") String amt);

    /**
     * Pages through messages; currentPage is sent as given.
     */
    @GET("message/getMessage.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<MessageEntity>> getMessageList(@Query("token") String tk, @Query("currentPage") int page);

    /**
     * Requests the same getMessage route as getMessageList with the same parameters, but parses
     * the items as GiftCardListEntity.
     */
    @GET("message/getMessage.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<GiftCardListEntity>> getGiftCardList(@Query("token") String tk, @Query("currentPage") int page);

    /**
     * Returns only the unread count entity.
     */
    @GET("message/getUnMessageNum.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<UnReadMsgEntity>> getUnReadMsgNum(@Query("token") String tk);

    /**
     * Reads the account balance, parsed as WalletEntity.
     */
    @GET("user/getMyAccount.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<WalletEntity>> getWallet(@Query("token") String tk);


    /**
     * refundAmt is a float converted with String.valueOf, so 12.5f is sent as "12.5" and 20f as
     * "20.0". ids is one string under the refundProrestiesIds key.
     */
    @FormUrlEncoded
    @POST("refund/appRefund.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<WithdrawResultEntity>> refund(@Field("token") String token, @Field("refundAmt") float refundAmt,
                                                    @Field("refundProrestiesIds") String ids, @Field("remark") String reason);

    /**
     * Pages the user's coupon list.
     */
    @GET("coupon/couponList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<CouponEntity>> getCouponList(@Query("token") String tk, @Query("currentPage") int page);


    /**
     * Registers payout details for a refund. way is an int, and the Alipay and bank fields are all
     * sent; null ones are left out.
     */
    @FormUrlEncoded
    @POST("refundUserInfo/refundUserInfoRegister.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> refundUserInfoRegister(@Field("token") String token, @Field("refundId") String refundId,
                                               @Field("refundWay") int way, @Field("alipayAccount") String aliPayAccount,
                                               @Field("accountName") String accountName, @Field("bankCard") String bankCard,
                                               @Field("bankOfDeposit") String bankOfDeposit);

    /**
     * Pages the refund history.
     */
    @GET("refund/list.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<WithdrawEntity>> getWithdrawList(@Query("token") String tk,
                                                                 @Query("currentPage") int page);


    /**
     * Reports device details with no token. The reply is parsed as UserInfo even though only
     * device fields are sent.
     */
    @FormUrlEncoded
    @POST("phoneInfo/save.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<UserInfo>> uploadPhoneInfo(@Field("phoneType") int phoneType, @Field("phoneModel") String model,
                                               @Field("version") String version,
                                                 @Field("eqNum") String eqNo, @Field("osVersion") String osVersion,
                                                 @Field("registerId") String registerId);

    /**
     * The path has no .json suffix. sign and timestamp go in the form body while gladEyeKey stays
     * in the query.
     */
    @FormUrlEncoded
    @POST("rentalCar/city/list?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<CityEntity>> getCityList(@Field("sign") String sign, @Field("timestamp") String timestamp);


    /**
     * No parameters; the data is a plain List of HomeBanner.
     */
    @GET("homepage/list.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<HomeBanner>>> getBannerList();


    // 地图搜索充电站
    @GET("site/findFilterSiteList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<ChargerEntity>>> filterChargerList(@Query("token") String tk, @Query("longitude") double longitude,
                                                              @Query("latitude") double latitude,
                                                              @Query("radius") double radius,
                                                          @QueryMap Map<String, String> type);


    /**
     * Same path as filterChargerList but without its query map. Doubles pass through
     * String.valueOf, so longitude 116.4, latitude 39.9 and radius 5.0 become
     * longitude=116.4&latitude=39.9&radius=5.0 after gladEyeKey and token.
     */
    @GET("site/findFilterSiteList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<ChargerEntity>>> getChargerList(@Query("token") String tk, @Query("longitude") double longitude,
                                                           @Query("latitude") double latitude, @Query("radius") double radius);

    // 查看电费详情
    @GET("site/pileStrategyList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<PriceEntity>> getPriceDetailsList(@Query("token") String token, @Query("siteId") String siteId,
                                                                  @Query("pileType") int type);


    /**
     * Fetches one site by id; the second argument is sent as siteId.
     */
    @GET("site/get.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerEntity>> getChargerDetails(@Query("token") String tk,@Query("siteId") String id);

    /**
     * Pages favourite sites. The coordinates go out under the start_longitude and start_latitude
     * keys beside currentPage.
     */
    @GET("site/siteCollectList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<FavoriteEntity>> getFavoriteList(@Query("token") String tk,
                                                                 @Query("start_longitude") double lon,
                                                                 @Query("start_latitude") double lat,
                                                                 @Query("currentPage") int page);

    /**
     * Pages orders marked through addOeDelFavoriteOrder's collect route.
     */
    @GET("order/collectList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<ChargerOrderEntity>> getFavoriteOrderList(@Query("token") String tk,
                                                                 @Query("currentPage") int page);

    /**
     * Fetches one order by orderNo, parsed as ChargerOrderDetailsEntity.
     */
    @GET("order/get.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerOrderDetailsEntity>> getOrderDetails(@Query("token") String tk, @Query("orderNo") String orderNo);

    /**
     * Looks up an occupancy fee record by int id under the orderOccupyFeeId key.
     */
    @GET("orderOccupyFee/getOrderOccupyFee.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<OrderOccupyFreeEntity>> getOrderOccupyDetails(@Query("token") String tk, @Query("orderOccupyFeeId") int orderId);

    /**
     * Takes only the token and returns the same detail type as getOrderDetails.
     */
    @GET("order/checkOrderInfo.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerOrderDetailsEntity>> checkChargingOrder(@Query("token") String tk);

    /**
     * Queries status by orderNo alone, with no token.
     */
    @GET("order/checkOrder.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<CheckOrderStatusEntity>> checkOrderStatus(@Query("orderNo") String orderNo);

    /**
     * Pages orders. The cId argument is sent as terminalCode, and a null cId leaves that filter
     * out.
     */
    @GET("order/list.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<ChargerOrderEntity>> getOrderList(@Query("token") String tk,
                                                                            @Query("terminalCode") String cId,
                                                                            @Query("currentPage") int currentPage);


    /**
     * Pages payment records, parsed as ChargeMondyEntity.
     */
    @GET("pay/list.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<ChargeMondyEntity>> getChargeMoneyList(@Query("token") String tk,
    @Query("currentPage") int currentPage);

    /**
     * Fetches one payment record by recordNo.
     */
    @GET("pay/get.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargeMondyEntity>> getChargeMoneyDetails(@Query("token") String tk,
                                                          @Query("recordNo") String recordNo);


    /**
     * Pages occupancy fee records.
     */
    @GET("orderOccupyFee/getOrderOccupyFeeList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<OrderOccupyFreeEntity>> getOccupyFreeList(@Query("token") String tk,
                                                          @Query("currentPage") int currentPage);


    /**
     * Submits owner certification. photo goes under licenseUrl, so it must already be a stored
     * reference such as one from uploadFile.
     */
    @FormUrlEncoded
    @POST("user/certification.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> carOwnerAuth(@Field("token") String tk,
                                    @Field("realName") String name,
                                    @Field("driverLicense") String drvLicenseId,
                                    @Field("licenseUrl") String photo);

    /**
     * Reads back the certification data, parsed as CarOwnerEntity.
     */
    @GET("user/getCertification.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<CarOwnerEntity>> getCarAuthInfo(@Query("token") String tk);

    /**
     * Multipart upload to an absolute host. The file part is unnamed in the annotation because a
     * MultipartBody.Part carries its own name. gladEyeKey travels as a multipart part here, not in
     * the query.
     */
    @Multipart
    @POST("http://file-server.example/attachmentController/uploadAjax.action")
    Flowable<FileResponse> uploadFile(@Part MultipartBody.Part file, @Part("pathKey") RequestBody pathKey, @Part("gladEyeKey") RequestBody glasEyeKey, @Part("attachRelaId") RequestBody attachRelaId);


    /**
     * Same four parts as uploadFile, posted to a different absolute host.
     */
    @Multipart
    @POST("http://203.0.113.10:8083/attachmentController/uploadAjax.action")
    Flowable<FileResponse> debugUploadFile(@Part MultipartBody.Part file, @Part("pathKey") RequestBody pathKey, @Part("gladEyeKey") RequestBody glasEyeKey, @Part("attachRelaId") RequestBody attachRelaId);

    /******************************* 预 约 管 理 ********************************************/
    @GET("reserveCharge/getReserveCharge.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerOrderedInfoEntity>> getOrderedInfo(@Query("terminalCode") String code);

    /**
     * The path fixes mark=1. Cancels by token, terminal code and order number; the third argument
     * is sent as orderNo.
     */
    @GET("reserveCharge/cancelReserveCharge.json?mark=1&gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> cancelOrdered(@Query("token") String token, @Query("terminalCode") String code, @Query("orderNo") String ordoerNo);

    /**
     * Every map entry becomes a query pair after gladEyeKey. Retrofit rejects a null key or value
     * in the map with an exception.
     */
    @GET("reserveCharge/startReserveCharge.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> orderCharge(@QueryMap Map<String ,String> map);

    /**
     * Pages the users bound to a charger. Unlike most list calls, currentPage comes before
     * terminalCode here.
     */
    @GET("pile/findPileUserList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<ChargerMemberListEntity>> getChargerMemberList(@Query("token") String token, @Query("currentPage") int page, @Query("terminalCode") String code);

    /**
     * Fixed absolute URL with no parameters, parsed as PhpListResponse of News.
     */
    @GET("http://www.baidu.com")
    Flowable<PhpListResponse<News>> getNewsList();


    /**
     * Absolute URL on a separate PHP service. user_id is posted as a string field, and no token or
     * gladEyeKey is sent.
     */
    @FormUrlEncoded
    @POST("http://car-info.example/index.php?/ajax/brands")
    Flowable<CommonListResponse<CarBrandEntity>> getCarBrandList(@Field("user_id") String user_id);

    /**
     * Posts cid as a boxed Integer, so a null id drops the field. The reply items are
     * CarSeriesEntity.
     */
    @FormUrlEncoded
    @POST("http://car-info.example/index.php?/ajax/carlist")
    Flowable<CommonListResponse<CarSeriesEntity>> getCarSeriesList(@Field("cid") Integer id, @Field("type") String uid);


    /**
     * Overload on the same carlist URL that sends only type and reads the items as CarBrandEntity
     * rather than CarSeriesEntity.
     */
    @FormUrlEncoded
    @POST("http://car-info.example/index.php?/ajax/carlist")
    Flowable<CommonListResponse<CarBrandEntity>> getCarSeriesList(@Field("type") String uid);

    /**
     * Same carlist URL again, filtered by nums and type, with items read as CarSeriesEntity.
     */
    @FormUrlEncoded
    @POST("http://car-info.example/index.php?/ajax/carlist")
    Flowable<CommonListResponse<CarSeriesEntity>> siftCars(@Field("nums") String num, @Field("type") String type);

    /**
     * GET on a URL that already contains a query marker; Retrofit appends type as a further query
     * pair.
     */
    @GET("http://car-info.example/index.php?/ajax/carinfo/type/")
    Flowable<PhpListResponse<CarLoversBanner>> getCarLoversBannerList(@Query("type") String t);

    /**
     * Same URL as getCarLoversBannerList plus a page number, parsed as CarLoversEntity.
     */
    @GET("http://car-info.example/index.php?/ajax/carinfo/type/")
    Flowable<PhpListResponse<CarLoversEntity>> getCarLoversList(@Query("type") String t, @Query("page") int page);


    /**
     * Checks for a new version by packageName, with no token.
     */
    @GET("version/getVersion.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<VersionEntity>> checkNewVersion(@Query("packageName") String id);


    /**
     * Reads charger state by terminal code alone, with no token.
     */
    @GET("pile/getPileByTerminalCode.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerStateEntity>> getChargerStatus(@Query("terminalCode") String cId);

    /**
     * Starts a session over GET with every value in the query. cardType, origin and
     * groundLockOrder may be null and are then left out. stationId is an int sent as siteId, and
     * openPreference goes under isOpen.
     */
    @GET("charge/newBeginCharge.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<StartChargeEntity>> startCharge(@Query("token") String tk, @Query("siteId") int stationId,
                                                      @Query("siteName") String stationName,
                                                      @Query("terminalCode") String cId,
                                                      @Query("pileType") int type,
                                                      @Query("isOpen") int openPreference,
                                                      @Query("cardNo") String cardNo,
                                                      @Query("cardType") Integer cardType,
                                                      @Query("origin") Integer origin,
                                                      @Query("groundLockOrder") String groundLockOrder);

    /**
     * Polls live charging data by terminal code.
     */
    @GET("order/getCurrentChargingSituation.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargingInfoEntity>> getChargingInfo(@Query("terminalCode") String cId);

    /**
     * Same route as getChargingInfo, keyed by orderNo instead of terminalCode.
     */
    @GET("order/getCurrentChargingSituation.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargingInfoEntity>> getChargingInfoByOrderNo(@Query("orderNo") String oid);

    /**
     * No parameters; returns the allowed top-up range as RechargeEntity.
     */
    @GET("pay/getPayRecordRange.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<RechargeEntity>> getRechageMoney();

    /**
     * No parameters; returns the charge limit as ChargeMinMoneyEntity.
     */
    @GET("chargelimit/getChargeLimit.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargeMinMoneyEntity>> getChargeMinMoney();

    /**
     * Fetches chart data for a terminal, parsed as CHargeAnalyticsEntity.
     */
    @GET("charge/chargingChartData.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<CHargeAnalyticsEntity>> getChargeInfo(@Query("token") String tk, @Query("terminalCode") String cId);

    /**
     * Stops a session identified by terminal and order number; closePreference goes under isOpen,
     * as openPreference does in startCharge.
     */
    @GET("charge/newStopCharge.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<StopChargeEntity>> stopCharge(@Query("token") String tk, @Query("terminalCode") String cId,
                                                    @Query("orderNo") String orderNo, @Query("isOpen") int closePreference);

    /**
     * Route planning. The start and end coordinates are single strings under startCoordinate and
     * endCoordinate, so the caller formats each pair itself. runAway is an int.
     */
    @GET("site/pathPlanning.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommentListResponse<ChargerEntity>> getSites(@Query("token") String tk,@Query("runAway") int runAway,
                                                          @Query("startCoordinate") String start_lonlat,
                                                          @Query("endCoordinate") String end_lonlat);




    /******************************自有桩节点**************************************/
    @GET("pile/findMyPileList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommentListResponse<OwnChargerEntity>> getOwnChargerList(@Query("token") String tk);



    /**
     * The path fixes mark=1. Pages comments for a site; the cId argument is sent as siteId.
     */
    @GET("comment/list.json?mark=1&gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommentListResponse<CommentEntity>> getCommentList(@Query("token") String tk,
                                                                @Query("siteId") String cId,
                                                                @Query("currentPage") int page);

    /**
     * rate is a float, so 4.5f is sent as "4.5". tags is one string under the label key.
     */
    @FormUrlEncoded
    @POST("comment/save.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> publishComment(@Field("token") String tk,
                                      @Field("siteId") String cId,
                                      @Field("siteScore") float rate,
                                      @Field("label") String tags,
                                      @Field("comment") String content);

    /**
     * Deletes a comment by int id within a site.
     */
    @FormUrlEncoded
    @POST("comment/delete.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delComment(@Field("token") String tk,
                                  @Field("siteId") String cId,
                                  @Field("id") int id);

    /**
     * Sets the like state of a comment; starStatus is an int.
     */
    @FormUrlEncoded
    @POST("comment/saveStar.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> starComment(@Field("token") String tk,
                                   @Field("id") int id,
                                   @Field("starStatus") int starStatus);

    /**
     * The second argument is sent as qrCode and the third as terminalCode, whatever their
     * parameter names.
     */
    @GET("site/qrCodeGet.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<ChargerByCodeEntity>> getChargerByQrCode(@Query("token") String tk,@Query("qrCode") String aLon,
                                                               @Query("terminalCode") String aLat);

    /**
     * Pages cards filtered by an int cardType.
     */
    @GET("card/cardList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<ChargerCardListEntity>> getChargerCardList(@Query("token") String tk, @Query("currentPage") int currentPage, @Query("cardType") int type);

    /**
     * Binds a gift card by its redeem code.
     */
    @FormUrlEncoded
    @POST("card/saveGiftCard.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindGiftCard(@Field("token") String tk, @Field("redeemCode") String redeemCode);

    /**
     * Binds a charge card. It needs the holder's name, ID number and a code alongside cardNo.
     */
    @FormUrlEncoded
    @POST("card/saveChargeCard.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindChargerCard(@Field("token") String tk, @Field("cardNo") String cId,
                                       @Field("username") String userName, @Field("idCard") String idNo,
                                       @Field("code") String code);

    /**
     * Binds a charging pile by terminal code with an alias and a code.
     */
    @FormUrlEncoded
    @POST("pile/bindChargingPile.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindCharger(@Field("token") String tk, @Field("terminalCode") String cId,
                                   @Field("username") String name, @Field("alias") String alias, @Field("code") String code);

    /**
     * Adds a user to a charger by phone number; the user's phone goes under slavePhone.
     */
    @FormUrlEncoded
    @POST("pile/bindPileUser.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> addChargerMember(@Field("token") String tk, @Field("slavePhone") String phone,
                                        @Field("alias") String alias, @Field("terminalCode") String cId);

    /**
     * Removes a user from a charger by the same slavePhone key.
     */
    @FormUrlEncoded
    @POST("pile/cancelBindSlave.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delChargerMember(@Field("token") String tk, @Field("terminalCode") String cId,
                                        @Field("slavePhone") String phone);

    /**
     * Removes a pile over GET, so the token and phone travel in the query string.
     */
    @GET("pile/deleteUserChargingPile.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delCharger(@Query("token") String tk, @Query("terminalCode") String cId,
                                        @Query("username") String phone);

    /**
     * Deletes a card by number.
     */
    @FormUrlEncoded
    @POST("card/deleteCard.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delCard(@Field("token") String tk, @Field("cardNo") String code);

    @GET
    @Streaming
    Observable<ResponseBody> downLoadFile(@Url String url);


    /**
     * Sends the feedback text under the info key.
     */
    @FormUrlEncoded
    @POST("feedback/save.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> sendFeedback(@Field("token") String tk,@Field("info") String info);

    /**
     * No token; the reply items are RepairEntity.
     */
    @GET("repairs/listRepairs.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<RepairEntity>> getRepairList();

    /**
     * Submits a repair report. photo goes under attachRelaId, the same key uploadFile takes as a
     * part.
     */
    @FormUrlEncoded
    @POST("repairs/saveRepairRecord.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> submitRepair(@Field("token") String tk,@Field("siteNumber") String siteNumber,
                                    @Field("terminalCode") String terminalCode, @Field("repairDetails") String repair,
                                    @Field("attachRelaId") String photo);


    /**
     * Absolute PHP service URL; the location string is sent as given under the location key.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=cs/cslist")
    Flowable<CommonListResponse<ChargerCustomerEntity>> getServerList(@Field("type") int type, @Field("location") String loacation);

    /**
     * Binds a plate on the parkingManage route under the plateNumber key.
     */
    @FormUrlEncoded
    @POST("parkingManage/bindPlateNumber.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindPlateNumber(@Field("token") String tk,@Field("plateNumber") String license);

    /**
     * Replaces a plate, sending the new and old numbers under the licensePlateNumber and
     * oldLicensePlateNumber keys.
     */
    @FormUrlEncoded
    @POST("user/bindUpdatePlateNumber.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindUpdatePlateNumber(@Field("token") String tk,@Field("licensePlateNumber") String license,
                                             @Field("oldLicensePlateNumber") String oldLicense);

    /**
     * vinStatus is posted as a string, not an int.
     */
    @FormUrlEncoded
    @POST("vin/bindingVin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> bindVIN(@Field("token") String tk, @Field("vin") String vin, @Field("vinStatus") String vinStatus);

    /**
     * Reads back the bound VIN, parsed as VINEntity.
     */
    @GET("vin/getUserVin.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<VINEntity>> getVIN(@Query("token") String tk);

    /**
     * Requests a parking coupon by orderNo over GET.
     */
    @GET("weiXinUser/etcpCoupon.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> getParkCoupon(@Query("token") String tk, @Query("orderNo") String orderNo);

    /**
     * The tel argument is sent as licensePlateNumber.
     */
    @FormUrlEncoded
    @POST("user/getCarParkCoupon.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> getCarParkCoupon(@Field("token") String tk, @Field("licensePlateNumber") String tel);

    /**
     * Pages the coupons usable for payment at one site.
     */
    @GET("coupon/couponPayList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<CouponEntity>> getPayCouponList(@Query("token") String tk, @Query("currentPage") int page,
                                                                @Query("siteId") String siteID);


    /**
     * Returns the payment choices as PayTypeEntity items.
     */
    @GET("card/pullDownCardList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<CommonListResponse<PayTypeEntity>> getPayTypeList(@Query("token") String tk);

    /**
     * cardId is a boxed Integer sent as couponId, so null pays without a coupon field.
     */
    @FormUrlEncoded
    @POST("order/payRecord.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> orderPay(@Field("token") String tk,@Field("couponId") Integer cardId, @Field("orderNo") String orderNo);


    /**
     * The int orderNo argument is sent as id, not as an order number string.
     */
    @FormUrlEncoded
    @POST("order/delOrder.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delOrder(@Field("token") String tk,@Field("id") int orderNo);

    /**
     * Finishes an order over GET with the token and orderNo in the query.
     */
    @GET("order/userFinishOrder.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> userFinishOrder(@Query("token") String tk,@Query("orderNo") String orderNo);

    /**
     * Removes one favourite site; the orderNo argument is sent as siteId.
     */
    @FormUrlEncoded
    @POST("site/deleteSiteCollect.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delFavorite(@Field("token") String tk,@Field("siteId") String orderNo);

    /**
     * Bulk removal: several ids joined into one string under the ids key.
     */
    @FormUrlEncoded
    @POST("site/deleteAllSiteCollect.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> delFavorites(@Field("token") String tk,@Field("ids") String orderNo);

    /**
     * Adds a favourite site; the orderNo argument is sent as siteId.
     */
    @FormUrlEncoded
    @POST("site/saveCollectSite.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> addFavorite(@Field("token") String tk,@Field("siteId") String orderNo);


    /**
     * Posts a pushId and reads the reply as UpdateEntity.
     */
    @FormUrlEncoded
    @POST("user/versionUpdate.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<UpdateEntity>> appUpdate(@Field("pushId") String id);

    /**
     * Absolute rental test host. userID goes in an HTTP header, and the other values go in the
     * form body; the reply is parsed as RentResponse.
     */
    @FormUrlEncoded
    @POST("https://rent-test-api.example/api/3/account/checkStatus")
    Flowable<RentResponse<UserAuthEntity>> debugGetRentUserInfo(@Header("userID") String userID, @Field("pushId") String registerId,
                                                                @Field("sign") String sign, @Field("timestamp") String timestamp);


    /**
     * Same request as debugGetRentUserInfo, sent to the rental production host.
     */
    @FormUrlEncoded
    @POST("https://rent-api.example/api/3/account/checkStatus")
    Flowable<RentResponse<UserAuthEntity>> getRentUserInfo(@Header("userID") String userID, @Field("pushId") String registerId,
                                                                @Field("sign") String sign, @Field("timestamp") String timestamp);
    /**
     * Test host variant; returns a raw RentResponse with no data type.
     */
    @FormUrlEncoded
    @POST("https://rent-test-api.example/api/3/cashPledge/ongoing")
    Flowable<RentResponse> getDebugOnGoingRentCarOrder(@Header("userID") String userID, @Field("sign") String sign, @Field("timestamp") String timestamp);


    /**
     * Production counterpart of getDebugOnGoingRentCarOrder.
     */
    @FormUrlEncoded
    @POST("https://rent-api.example/api/3/cashPledge/ongoing")
    Flowable<RentResponse> getOnGoingRentCarOrder(@Header("userID") String userID, @Field("sign") String sign, @Field("timestamp") String timestamp);

    // 租车权益
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/list")
    Flowable<PhpListTempResponse<CarRentalBenefits>> getCarRentalBenefitsList(@Field("user_id") String userID, @Field("page") int page);


    /**
     * Fetches one activity by its int activity_id.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/detail")
    Flowable<PhpResponse<CarRentalBenefits>> getCarRentalBenefitsDetails(@Field("user_id") String userID, @Field("activity_id") int activity_id);

    /**
     * Here activity_id is a String, while getCarRentalBenefitsDetails sends an int.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/apply")
    Flowable<PhpResponse<CarRentalBenefits>> enrollActivity(@Field("user_id") String userID, @Field("activity_id") String activity_id,
                                                            @Field("user_name") String userName, @Field("user_remarks") String userRemarks,
                                                            @Field("phone") String phone);

    /**
     * Pages the user's enrolments, in the same envelope as getCarRentalBenefitsList.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/apply-list")
    Flowable<PhpListTempResponse<CarRentalBenefits>> getEnrollActivityList(@Field("user_id") String userID, @Field("page") int page);

    /**
     * Cancels one enrolment by order_id.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/del-apply")
    Flowable<PhpResponse> cancelEnrollActivity(@Field("user_id") String userID, @Field("order_id") String order_id);

    /**
     * Bulk form of cancelEnrollActivity; order_ids carries several ids in one string.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=activity/del-applys")
    Flowable<PhpResponse> cancelEnrollsActivity(@Field("user_id") String userID, @Field("order_ids") String order_id);

    /**
     * No arguments; the path fixes gladEyeKey and type=1.
     */
    @GET("fudian/privatePileUser/activeDayNum.json?gladEyeKey=YOUR_GLAD_EYE_KEY&type=1")
    Flowable<Response> activity();

    /**
     * Loads chat history between the user's phone and a service phone. chat_type and page are
     * ints.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/appgetmessagelist")
    Flowable<ListChatResponse<ChatMsg>> getChatContent(@Field("app_user_phone") String phone, @Field("cs_phone") String cs_phone,
                                                       @Field("chat_type") int chat_type, @Field("page") int page);

    /**
     * Fetches messages for a chat_id, such as one returned by getChatContent.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/appgetnewmessage")
    Flowable<ListChatResponse<ChatMsg>> getNewChatContent(@Field("chat_id") int chat_id, @Field("cs_phone") String cs_phone);

    /**
     * Clears chats for a phone and type; the reply is read into the Java backend's Response type.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/chatclean")
    Flowable<Response> delAllChat(@Field("app_user_phone") String phone, @Field("type") int type);

    /**
     * Sends a text message; the reply is parsed as ChatResponse.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/appchat")
    Flowable<ChatResponse> sendMessage(@Field("app_user_phone") String phone, @Field("cs_phone") String cs_phone,
                                       @Field("chat_type") int chat_type, @Field("content") String content);

    /**
     * The image goes as a string form field, not as a multipart part, with chat_id linking it to a
     * chat.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/appimgchat")
    Flowable<ChatImgResponse> sendImgMessage(@Field("img") String img, @Field("app_user_phone") String phone,
                                       @Field("cs_phone") String cs_phone,
                                       @Field("chat_type") int chat_type, @Field("chat_id") int chat_id);

    /**
     * Same fields as sendMessage, posted to the cschat route.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/cschat")
    Flowable<ChatResponse> send2MeMessage(@Field("app_user_phone") String phone, @Field("cs_phone") String cs_phone,
                                       @Field("chat_type") int chat_type, @Field("content") String content);

    /**
     * Lists conversations for a phone and type.
     */
    @FormUrlEncoded
    @POST("http://service-api.example/index.php?r=chat/chatrecord")
    Flowable<CommonListResponse<ConversationListEntity>> getConversationList(@Field("type") int type,
                                                                             @Field("app_user_phone") String phone);

    // 心愿站相关

    @FormUrlEncoded
    @POST("wishstation/saveWishstation.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> saveWishPileInfo(@Field("token") String tk,@Field("latitude") double lat,
                                               @Field("longitude") double lon, @Field("place") String place,
                                                @Field("city") String city);

    /**
     * wishId is a boxed Integer, so null drops it from the query.
     */
    @GET("wishstation/cancleWish.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> cancelWishPile(@Query("token") String tk, @Query("wishId") Integer wishId);

    /**
     * Adds the user to an existing wish by wishId.
     */
    @FormUrlEncoded
    @POST("wishstation/existWishstationAdd.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response> uploadWishPile(@Field("token") String tk, @Field("wishId") Integer wishId);

    /**
     * Returns a plain List of WishPileEntity.
     */
    @GET("wishstation/wishstationList.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<Response<List<WishPileEntity>>> getWishPileList(@Query("token") String tk);

    /**
     * Takes the same coordinates and radius as getChargerList on the screeningSite route, parsed
     * into the HomeListResponse envelope.
     */
    @GET("site/screeningSite.json?gladEyeKey=YOUR_GLAD_EYE_KEY")
    Flowable<HomeListResponse<ChargerEntity>> screeningSite(@Query("token") String token,
                                                        @Query("longitude") double lon, @Query("latitude") double lat, @Query("radius") double radius);

}
