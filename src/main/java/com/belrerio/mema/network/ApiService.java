/*
 * Declares the Retrofit contract the app uses to reach its own backend and several public web
 * services. Each method maps one HTTP endpoint to an RxJava Observable. Backend calls use relative
 * paths that Retrofit resolves against its configured base URL, send a request bean serialized by
 * the configured converter, and come back wrapped in BaseResponse. Calls to outside services use
 * absolute URLs, which Retrofit uses as given, and return raw ResponseBody or Response, so the
 * caller parses them. Nothing is sent until an Observable is subscribed, and each subscription
 * issues its own request; token-based services need a token call first because the token is passed
 * into later calls.
 */
package com.belrerio.mema.network;

import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.bean.AtPeopleInfo;
import com.belrerio.mema.bean.CompetitionRank;
import com.belrerio.mema.bean.DevLedImageInfo;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.bean.RouteInfo;
import com.belrerio.mema.bean.StravaAthlete;
import com.belrerio.mema.bean.StravaRouteInfo;
import com.belrerio.mema.bean.TeamNoticeInfo;
import com.belrerio.mema.db.entity.BindInfo;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.db.entity.LevelCondEntity;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.db.entity.SensorRadioEntity;
import com.belrerio.mema.db.entity.TutorialEntity;
import com.belrerio.mema.network.bean.ActivityInfo;
import com.belrerio.mema.network.bean.AdPictureInfo;
import com.belrerio.mema.network.bean.CloudRouteInfo;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.DevVideoInfo;
import com.belrerio.mema.network.bean.DeviceUpgradeInfo;
import com.belrerio.mema.network.bean.FindDeviceResponse;
import com.belrerio.mema.network.bean.HelpInfo;
import com.belrerio.mema.network.bean.MapKeyInfo;
import com.belrerio.mema.network.bean.MarkPointRes;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.network.bean.MergeRecordInfo;
import com.belrerio.mema.network.bean.MyActivityInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.PACInfo;
import com.belrerio.mema.network.bean.PointTypeNode;
import com.belrerio.mema.network.bean.RecommendInfo;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.TeamPeoplePosInfo;
import com.belrerio.mema.network.bean.TopicInfo;
import com.belrerio.mema.network.bean.UserBikeInfo;
import com.belrerio.mema.network.bean.request.ActivationLedRequest;
import com.belrerio.mema.network.bean.request.ActivityRequest;
import com.belrerio.mema.network.bean.request.AddActivationEBikeRequest;
import com.belrerio.mema.network.bean.request.AddCommentRequest;
import com.belrerio.mema.network.bean.request.AddDevLedRequest;
import com.belrerio.mema.network.bean.request.AddDeviceRequest;
import com.belrerio.mema.network.bean.request.AddEBikeRequest;
import com.belrerio.mema.network.bean.request.AddFeedbackRequest;
import com.belrerio.mema.network.bean.request.AddHelpInfoRequest;
import com.belrerio.mema.network.bean.request.AddLDeviceRequest;
import com.belrerio.mema.network.bean.request.AddOrUpdateTeamRequest;
import com.belrerio.mema.network.bean.request.AddRecordRequest;
import com.belrerio.mema.network.bean.request.AddRouteRequest;
import com.belrerio.mema.network.bean.request.AddSensorRequest;
import com.belrerio.mema.network.bean.request.AddTailLightRequest;
import com.belrerio.mema.network.bean.request.AppUpdateRequest;
import com.belrerio.mema.network.bean.request.AuthorRequest;
import com.belrerio.mema.network.bean.request.BaiduTextTransRequest;
import com.belrerio.mema.network.bean.request.BindRequest;
import com.belrerio.mema.network.bean.request.BleLogRequest;
import com.belrerio.mema.network.bean.request.ChangePERequest;
import com.belrerio.mema.network.bean.request.CheckPhoneOrMailRequest;
import com.belrerio.mema.network.bean.request.CommunityDetailRequest;
import com.belrerio.mema.network.bean.request.CountryInfoRequest;
import com.belrerio.mema.network.bean.request.CreateActivityRequest;
import com.belrerio.mema.network.bean.request.DelCommentRequest;
import com.belrerio.mema.network.bean.request.DelNoticeRequest;
import com.belrerio.mema.network.bean.request.DeleteCommunityRequest;
import com.belrerio.mema.network.bean.request.DeleteMotionRequest;
import com.belrerio.mema.network.bean.request.DeletePointRequest;
import com.belrerio.mema.network.bean.request.DeleteRouteRequest;
import com.belrerio.mema.network.bean.request.DeviceUpdateRequest;
import com.belrerio.mema.network.bean.request.EBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.EncryptionRequest;
import com.belrerio.mema.network.bean.request.ExistRouteRequest;
import com.belrerio.mema.network.bean.request.FindDeviceRequest;
import com.belrerio.mema.network.bean.request.FitToGpxRequest;
import com.belrerio.mema.network.bean.request.FollowRequest;
import com.belrerio.mema.network.bean.request.GetCodeRequest;
import com.belrerio.mema.network.bean.request.GetCommentRequest;
import com.belrerio.mema.network.bean.request.GetCommunityListRequest;
import com.belrerio.mema.network.bean.request.GetDevVideoRequest;
import com.belrerio.mema.network.bean.request.GetFollowListRequest;
import com.belrerio.mema.network.bean.request.GetGnssInfoRequest;
import com.belrerio.mema.network.bean.request.GetLDevicePageInfoRequest;
import com.belrerio.mema.network.bean.request.GetRoutListRequest;
import com.belrerio.mema.network.bean.request.GetUserBikeRequest;
import com.belrerio.mema.network.bean.request.GetUserCommunityRequest;
import com.belrerio.mema.network.bean.request.GiveListRequest;
import com.belrerio.mema.network.bean.request.GiveRequest;
import com.belrerio.mema.network.bean.request.HRRequest;
import com.belrerio.mema.network.bean.request.InsertDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.InsertEBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.JoinTeamRequest;
import com.belrerio.mema.network.bean.request.LDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.LedDetailRequest;
import com.belrerio.mema.network.bean.request.LedUpgradeVersionRequest;
import com.belrerio.mema.network.bean.request.LevelIntegralRequest;
import com.belrerio.mema.network.bean.request.LocationsRequest;
import com.belrerio.mema.network.bean.request.MapKeyRequest;
import com.belrerio.mema.network.bean.request.MessageRequest;
import com.belrerio.mema.network.bean.request.MobileLoginRequest;
import com.belrerio.mema.network.bean.request.ModifyCommunityRequest;
import com.belrerio.mema.network.bean.request.MotionInfoRequest;
import com.belrerio.mema.network.bean.request.MotionRequest;
import com.belrerio.mema.network.bean.request.OfflineActivityRequest;
import com.belrerio.mema.network.bean.request.OpLedImageRequest;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.request.PersonCycleRequest;
import com.belrerio.mema.network.bean.request.PhoneRegisterRequest;
import com.belrerio.mema.network.bean.request.PictureRequest;
import com.belrerio.mema.network.bean.request.PowerRequest;
import com.belrerio.mema.network.bean.request.QueryActivationRequest;
import com.belrerio.mema.network.bean.request.QueryDevLedImageRequest;
import com.belrerio.mema.network.bean.request.QueryLDeviceActivationRequest;
import com.belrerio.mema.network.bean.request.QueryLedImageRequest;
import com.belrerio.mema.network.bean.request.QueryMotionInfoRequest;
import com.belrerio.mema.network.bean.request.QueryRouteRequest;
import com.belrerio.mema.network.bean.request.QueryWebUrlRequest;
import com.belrerio.mema.network.bean.request.RankingRequest;
import com.belrerio.mema.network.bean.request.ReportRequest;
import com.belrerio.mema.network.bean.request.ResetPasswordRequest;
import com.belrerio.mema.network.bean.request.RouteCollectRequest;
import com.belrerio.mema.network.bean.request.RouteRequest;
import com.belrerio.mema.network.bean.request.RouteStatisticsRequest;
import com.belrerio.mema.network.bean.request.SearchPointRequest;
import com.belrerio.mema.network.bean.request.SearchRouteTypeRequest;
import com.belrerio.mema.network.bean.request.SearchUserRequest;
import com.belrerio.mema.network.bean.request.SelectRouteRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.request.SessionUserIdRequest;
import com.belrerio.mema.network.bean.request.SignUpOpRequest;
import com.belrerio.mema.network.bean.request.SignUpRequest;
import com.belrerio.mema.network.bean.request.TeamListQuery;
import com.belrerio.mema.network.bean.request.TeamNoticeRequest;
import com.belrerio.mema.network.bean.request.TeamRankRequest;
import com.belrerio.mema.network.bean.request.TeamRequest;
import com.belrerio.mema.network.bean.request.TeamTransferRequest;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.request.TeamUserSettingRequest;
import com.belrerio.mema.network.bean.request.ThirdPartyLoginRequest;
import com.belrerio.mema.network.bean.request.ThirdUploadRequest;
import com.belrerio.mema.network.bean.request.TranslationTextRequest;
import com.belrerio.mema.network.bean.request.UpMotionInfoRequest;
import com.belrerio.mema.network.bean.request.UpdateDeviceUpgradeRequest;
import com.belrerio.mema.network.bean.request.UpdateEBikeUpgradeRequest;
import com.belrerio.mema.network.bean.request.UpdateLanguageRequest;
import com.belrerio.mema.network.bean.request.UpdateLedRequest;
import com.belrerio.mema.network.bean.request.UpdateLedSortRequest;
import com.belrerio.mema.network.bean.request.UpdateLedSyncRequest;
import com.belrerio.mema.network.bean.request.UpdateMotionRequest;
import com.belrerio.mema.network.bean.request.UpdateNickNameRequest;
import com.belrerio.mema.network.bean.request.UpdateNoticeRequest;
import com.belrerio.mema.network.bean.request.UpdatePointRequest;
import com.belrerio.mema.network.bean.request.UpdatePrivacyRequest;
import com.belrerio.mema.network.bean.request.UpdateRouteNameRequest;
import com.belrerio.mema.network.bean.request.UpdateRoutePlanRequest;
import com.belrerio.mema.network.bean.request.UpdateRouteRequest;
import com.belrerio.mema.network.bean.request.UpdateTeamPosRequest;
import com.belrerio.mema.network.bean.request.UpdateTopicRequest;
import com.belrerio.mema.network.bean.request.UpdateUserInfoRequest;
import com.belrerio.mema.network.bean.request.UploadNewsRequest;
import com.belrerio.mema.network.bean.request.UserBindingRequest;
import com.belrerio.mema.network.bean.request.VersionInsetRequest;
import com.belrerio.mema.network.bean.response.AMapStateResponse;
import com.belrerio.mema.network.bean.response.ActivityResponse;
import com.belrerio.mema.network.bean.response.AddEBikeResponse;
import com.belrerio.mema.network.bean.response.AddRouteResponse;
import com.belrerio.mema.network.bean.response.AppUpdateResponse;
import com.belrerio.mema.network.bean.response.AuthorListResponse;
import com.belrerio.mema.network.bean.response.CommentResponse;
import com.belrerio.mema.network.bean.response.CommonDataResponse;
import com.belrerio.mema.network.bean.response.CommonProblemResponse;
import com.belrerio.mema.network.bean.response.CommunityResponse;
import com.belrerio.mema.network.bean.response.CompetitionPeopleResponse;
import com.belrerio.mema.network.bean.response.CompetitionRankResponse;
import com.belrerio.mema.network.bean.response.CompetitionResponse;
import com.belrerio.mema.network.bean.response.CountryInfoResponse;
import com.belrerio.mema.network.bean.response.CurrentWeekResponse;
import com.belrerio.mema.network.bean.response.DeviceUpdateResponse;
import com.belrerio.mema.network.bean.response.DeviceUpgradeResponse;
import com.belrerio.mema.network.bean.response.EBikeLanguageResponse;
import com.belrerio.mema.network.bean.response.EBikeUpgradeResponse;
import com.belrerio.mema.network.bean.response.EBikeVersionResponse;
import com.belrerio.mema.network.bean.response.FitToGpxResponse;
import com.belrerio.mema.network.bean.response.FollowCountResponse;
import com.belrerio.mema.network.bean.response.FollowResponse;
import com.belrerio.mema.network.bean.response.GetKeyBeanResponse;
import com.belrerio.mema.network.bean.response.GnssResponse;
import com.belrerio.mema.network.bean.response.HRResponse;
import com.belrerio.mema.network.bean.response.IdResponse;
import com.belrerio.mema.network.bean.response.L1PageItemResponse;
import com.belrerio.mema.network.bean.response.L2PageItemResponse;
import com.belrerio.mema.network.bean.response.LDevicePageItemResponse;
import com.belrerio.mema.network.bean.response.LedImageResponse;
import com.belrerio.mema.network.bean.response.LevelIntegralResponse;
import com.belrerio.mema.network.bean.response.LikeListResponse;
import com.belrerio.mema.network.bean.response.LoginBeanResponse;
import com.belrerio.mema.network.bean.response.MedalResponse;
import com.belrerio.mema.network.bean.response.MergeResponse;
import com.belrerio.mema.network.bean.response.MessageResponse;
import com.belrerio.mema.network.bean.response.MotionCalendarResponse;
import com.belrerio.mema.network.bean.response.MotionCyclingNodeResponse;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;
import com.belrerio.mema.network.bean.response.MotionInfoResponse;
import com.belrerio.mema.network.bean.response.MotionRemarkResponse;
import com.belrerio.mema.network.bean.response.MotionSumResponse;
import com.belrerio.mema.network.bean.response.MotionTotalResponse;
import com.belrerio.mema.network.bean.response.MyRankResponse;
import com.belrerio.mema.network.bean.response.NoticeCountResponse;
import com.belrerio.mema.network.bean.response.PageItemResponse;
import com.belrerio.mema.network.bean.response.PersonalRankResponse;
import com.belrerio.mema.network.bean.response.PowerResponse;
import com.belrerio.mema.network.bean.response.PrivacyResponse;
import com.belrerio.mema.network.bean.response.RankingResponse;
import com.belrerio.mema.network.bean.response.RideRouteResponse;
import com.belrerio.mema.network.bean.response.SearchUserResponse;
import com.belrerio.mema.network.bean.response.SelectRouteResponse;
import com.belrerio.mema.network.bean.response.SimpleMotionResponse;
import com.belrerio.mema.network.bean.response.StravaResponse;
import com.belrerio.mema.network.bean.response.TeamApplyUserResponse;
import com.belrerio.mema.network.bean.response.TeamRankResponse;
import com.belrerio.mema.network.bean.response.TeamResponse;
import com.belrerio.mema.network.bean.response.TeamUserPageResponse;
import com.belrerio.mema.network.bean.response.TeamUserResponse;
import com.belrerio.mema.network.bean.response.UserHeadResponse;
import com.belrerio.mema.network.bean.response.UserInfoResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit implements this interface at runtime with a proxy and keeps no state in it, so one
 * instance can serve all callers. A method's annotations and parameter types fully define its
 * request: changing a path string or a request bean's serialized fields changes what the server
 * receives.
 */
public interface ApiService {
    /**
     * Sends only the session bean. The payload is typed as Object, so the data part is read
     * without a target class and callers should not rely on its shape.
     */
    @POST("reg/v101/cancellation")
    Observable<BaseResponse<Object>> cancellation(@Body SessionRequest bean);

    /**
     * Returns the same LoginBeanResponse type as mobileLogin and threePartyLogin, so a successful
     * registration yields the same shape as a login.
     */
    @POST("reg/v101/mobile")
    Observable<BaseResponse<LoginBeanResponse>> phoneOrMailRegister(@Body PhoneRegisterRequest bean);

    /**
     * Yields a bare String payload rather than a bean, so any interpretation of the server's
     * answer is left to the caller.
     */
    @POST("reg/v101/getByPhoneMail")
    Observable<BaseResponse<String>> checkPhoneOrMail(@Body CheckPhoneOrMailRequest bean);

    /**
     * 发送手机验证码或邮箱验证码
     */
    @POST("mes/v101/sendMes")
    Observable<BaseResponse<Object>> getVerificationCode(@Body GetCodeRequest bean);

    /**
     * 国家详情
     */
    @POST("country/info/v101/list")
    Observable<BaseResponse<CountryInfoResponse>> countryInfo(@Body CountryInfoRequest request);

    /**
     * 查询省市
     */
    @POST("chinaProvince/v402/queryChinaProvinceCity")
    Observable<BaseResponse<List<PACInfo>>> queryChinaProvinceCity();

    /**
     * 登录
     */
    @POST("sso/v101/mobilelogin")
    Observable<BaseResponse<LoginBeanResponse>> mobileLogin(@Body MobileLoginRequest request);

    /**
     * 修改密码
     */
    @POST("reg/v101/resetPassword")
    Observable<BaseResponse<Object>> resetPassword(@Body ResetPasswordRequest request);

    /**
     * 修改手机号或邮箱
     */
    @POST("reg/v101/changeAccount")
    Observable<BaseResponse<Object>> changePhoneOrEmail(@Body ChangePERequest request);

    /**
     * 查询用户详情
     */
    @POST("user/v401/info")
    Observable<BaseResponse<UserInfoResponse>> getUserInfo(@Body SessionAndIdRequest request);

    /**
     * 语言设置
     */
    @POST("user/data/v101/updateLanguage")
    Observable<BaseResponse<Object>> updateLanguage(@Body UpdateLanguageRequest request);

    /**
     * 修改昵称
     */
    @POST("user/data/v101/updateNickName")
    Observable<BaseResponse<Object>> updateNickName(@Body UpdateNickNameRequest request);

    /**
     * 编辑用户信息
     */
    @POST("user/data/v101/edit")
    Observable<BaseResponse<Object>> editUserInformation(@Body UpdateUserInfoRequest request);

    /**
     * 上传记录
     * 上传FIT
     */
    @Headers({
            "CONNECT_TIMEOUT:600000",
            "READ_TIMEOUT:600000",
            "WRITE_TIMEOUT:600000"})
    @Multipart
    @POST("motion/info/v201/uploadFitFile")
    Observable<BaseResponse<Integer>> uploadFitFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 上传记录
     */
    @POST("motion/info/v402/uploadRidingData")
    Observable<BaseResponse<Integer>> uploadRidingData(@Body AddRecordRequest request);

    /**
     * json
     */
    @POST("motion/info/v201/uploadMergeDataFile")
    Observable<BaseResponse<Integer>> uploadMergeDataFile(@Body AddRecordRequest request);

    /**
     * 分段查询
     */
    @POST("motion/data/v303/listCyclinInfo")
    Observable<BaseResponse<MotionInfoResponse>> listCyclinInfo(@Body MotionInfoRequest request);

    /**
     * Same path stem as listCyclinInfo, but under v401 and with PersonCycleRequest instead of
     * MotionInfoRequest. Both decode into MotionInfoResponse, so either call produces the same
     * result shape while sending different query fields.
     */
    @POST("motion/data/v401/listCyclinInfo")
    Observable<BaseResponse<MotionInfoResponse>> listPersonCyclinInfo(@Body PersonCycleRequest request);


    /**
     * queryMotionTotalData, queryWeekTotalData and queryCalendarData all take MotionRequest and
     * differ only in path and response type. One filled bean can therefore be sent to all three.
     */
    @POST("motion/data/v303/queryMotionTotalData")
    Observable<BaseResponse<MotionTotalResponse>> queryMotionTotalData(@Body MotionRequest request);


    /**
     * Week-level figures, returned as CurrentWeekResponse from the same MotionRequest used for
     * totals and calendar data.
     */
    @POST("motion/data/v303/queryWeekTotalData")
    Observable<BaseResponse<CurrentWeekResponse>> queryWeekTotalData(@Body MotionRequest request);


    /**
     * Calendar data for the same MotionRequest. Only the path and the MotionCalendarResponse
     * result type distinguish it from the two queries above.
     */
    @POST("motion/data/v303/queryCalendarData")
    Observable<BaseResponse<MotionCalendarResponse>> queryCalendarData(@Body MotionRequest request);

    /**
     * 查询运动节点
     */
    @POST("motion/data/v303/queryCyclinNodeList")
    Observable<BaseResponse<MotionCyclingNodeResponse>> queryCyclinNodeList(@Body MotionInfoRequest request);

    /**
     * 查询融合节点
     */
    @POST("motion/data/v303/queryMergeCyclinList")
    Observable<BaseResponse<MotionCyclingNodeResponse>> queryMergeCyclinList(@Body MotionInfoRequest request);

    /**
     * 查询运动空间
     */
    @POST("motion/data/v303/queryMergeMotionList")
    Observable<BaseResponse<MergeResponse>> queryMergeMotionList(@Body MotionInfoRequest request);

    /**
     * 合并数据查询
     * list
     */
    @POST("motion/data/v303/mergeListCyclinInfo")
    Observable<BaseResponse<List<MergeRecordInfo>>> queryMergeMotionInfo(@Body QueryMotionInfoRequest request);

    /**
     * 查询运动详情
     */
    @POST("motion/data/v201/queryMotionInfo")
    Observable<BaseResponse<MotionDetailsResponse>> queryMotionInfo(@Body QueryMotionInfoRequest request);

    /**
     * Takes the same QueryMotionInfoRequest as queryMotionInfo, queryMergeMotionInfo and
     * selectRecordById, so one filled bean can be sent to each of these lookups.
     */
    @POST("motion/data/v201/selectMotionRemarks")
    Observable<BaseResponse<MotionRemarkResponse>> selectMotionRemarks(@Body QueryMotionInfoRequest request);

    /**
     * Shares PersonCycleRequest with listPersonCyclinInfo under the v401 motion data paths. The
     * aggregate comes back as its own MotionSumResponse rather than inside the list response.
     */
    @POST("motion/data/v401/selectMotionSum")
    Observable<BaseResponse<MotionSumResponse>> selectMotionSum(@Body PersonCycleRequest request);

    /**
     * 根据id查询记录
     */
    @POST("motion/data/v401/selectRecordById")
    Observable<BaseResponse<SimpleMotionResponse>> selectRecordById(@Body QueryMotionInfoRequest request);

    /**
     * 编辑运动
     */
    @POST("motion/info/v201/updateMotion")
    Observable<BaseResponse<Object>> updateMotion(@Body UpdateMotionRequest request);

    /**
     * 删除运动
     */
    @POST("motion/info/v201/deleteByMotionInfo")
    Observable<BaseResponse<Object>> deleteByMotionInfo(@Body DeleteMotionRequest request);


    /**
     * 上传log
     */
    @Multipart
    @POST("device/logs/v401/insert")
    Observable<BaseResponse<Object>> addDeviceLog(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 上传蓝牙log
     */
    @POST("device/app/logs/v401/insert")
    Observable<BaseResponse<Object>> bleLogCollect(@Body BleLogRequest request);

    /**
     * 版本升级
     */
    @POST("version/update")
    Observable<BaseResponse<AppUpdateResponse>> appUpdate(@Body AppUpdateRequest request);

    /**
     * 修改头像
     */
    @Multipart
    @POST("user/data/v101/updateheaderphoto")
    Observable<BaseResponse<UserHeadResponse>> uploadPic(@PartMap Map<String, RequestBody> params);

    /**
     * 获取验证密钥
     */
    @GET("security/getkey")
    Observable<BaseResponse<GetKeyBeanResponse>> getKey();

    /**
     * Posts an EncryptionRequest and receives the server's result as a plain String in the data
     * part. getKey is a separate parameterless GET and is not called from here.
     */
    @POST("security/encryption")
    Observable<BaseResponse<String>> encryption(@Body EncryptionRequest request);

    /**
     * 添加用户反馈
     */
    @POST("feedback/v201/setUserFeedback")
    Observable<BaseResponse<Object>> addFeedback(@Body AddFeedbackRequest request);

    /**
     * 功耗设置
     */
    @POST("power/v302/select")
    Observable<BaseResponse<PowerResponse>> getPowerValue(@Body PowerRequest request);

    /**
     * Posts the same PowerRequest type that getPowerValue uses, so one bean can be sent to either
     * path. The update answers with a Long payload, not with a PowerResponse.
     */
    @POST("power/v302/update")
    Observable<BaseResponse<Long>> updatePowerValue(@Body PowerRequest request);

    /**
     * FIT转GPX
     */
    @POST("route/v302/getGPX")
    @Headers({
            "CONNECT_TIMEOUT:600000",
            "READ_TIMEOUT:600000",
            "WRITE_TIMEOUT:600000"})
    Observable<BaseResponse<FitToGpxResponse>> getGPX(@Body FitToGpxRequest fitToGpxRequest);

    /**
     * 查询路线
     */
    @POST("route/v302/list")
    Observable<BaseResponse<RideRouteResponse>> routeList(@Body GetRoutListRequest request);


    /**
     * 获取海拔
     */
    @Headers({
            "CONNECT_TIMEOUT:600000",
            "READ_TIMEOUT:600000",
            "WRITE_TIMEOUT:600000"})
    @POST("google/map/v301/elevation/get")
    Observable<BaseResponse<String>> getElevation(@Body LocationsRequest request);


    @Headers({"Is_Download:true"})
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);


    /**
     * 路线上传
     */
    @Multipart
    @POST("route/v302/add")
    Observable<BaseResponse<AddRouteResponse>> addRoute(@PartMap Map<String, RequestBody> params);

    /**
     * JSON counterpart of the multipart addRoute: v402 sends an AddRouteRequest body and returns
     * the stored RouteInfo, while v302 sends form parts and returns AddRouteResponse.
     */
    @POST("route/v402/add")
    Observable<BaseResponse<RouteInfo>> addRoute402(@Body AddRouteRequest request);

    /**
     * Renames through its own request type, separate from the fuller UpdateRouteRequest that
     * updateRoute posts to the v302 path.
     */
    @POST("route/v402/updateRouteName")
    Observable<BaseResponse<Object>> updateRouteName(@Body UpdateRouteNameRequest request);

    /**
     * Posts RouteStatisticsRequest; only the wrapper's status is meaningful, since the payload is
     * typed as Object.
     */
    @POST("route/v402/updateRouteShareDownload")
    Observable<BaseResponse<Object>> updateRouteShareDownload(@Body RouteStatisticsRequest request);

    /**
     * Sends UpdateRoutePlanRequest to the v402 route path. This is distinct from updateRoute,
     * which uses v302 and returns a String payload.
     */
    @POST("route/v402/updatePlanRoute")
    Observable<BaseResponse<Object>> updatePlanRoute(@Body UpdateRoutePlanRequest request);

    /**
     * addRouteCollect and deleteRouteCollect send the same RouteCollectRequest type to paired
     * paths, so one bean can toggle a route's collected state in either direction.
     */
    @POST("route/v402/addRouteCollect")
    Observable<BaseResponse<Object>> addRouteCollect(@Body RouteCollectRequest request);


    /**
     * Mirror of addRouteCollect; the request type and Object payload are identical, and only the
     * path differs.
     */
    @POST("route/v402/deleteRouteCollect")
    Observable<BaseResponse<Object>> deleteRouteCollect(@Body RouteCollectRequest request);

    /**
     * Decodes straight into PointTypeEntity, a class from the db entity package. That class both
     * describes stored rows and shapes how this reply is read, so editing its fields affects both.
     */
    @POST("routePoints/v402/searchSysRoutePoints")
    Observable<BaseResponse<List<PointTypeEntity>>> searchSysRoutePoints(@Body SearchRouteTypeRequest request);

    /**
     * Returns MarkPointRes items; updatePoints and deletePoints send their own request types to
     * sibling paths under route/v402.
     */
    @POST("route/v402/searchPoints")
    Observable<BaseResponse<List<MarkPointRes>>> searchPoints(@Body SearchPointRequest request);

    /**
     * Payload typed as Object; success or failure is carried by the BaseResponse wrapper.
     */
    @POST("route/v402/updatePoints")
    Observable<BaseResponse<Object>> updatePoints(@Body UpdatePointRequest request);

    /**
     * Deletes through DeletePointRequest, separate from DeleteRouteRequest used by delRoute.
     */
    @POST("route/v402/deletePoints")
    Observable<BaseResponse<Object>> deletePoints(@Body DeletePointRequest request);

    /**
     * Parameterless apart from the session, and it decodes into PointTypeNode.
     * searchSysRoutePoints, on a sibling routePoints path, decodes into PointTypeEntity instead.
     */
    @POST("routePoints/v402/selectSysRoutePoints")
    Observable<BaseResponse<List<PointTypeNode>>> selectSysRoutePoints(@Body SessionRequest request);

    /**
     * Returns a list of Strings rather than beans; callers compare these values against their own
     * route data.
     */
    @POST("route/v402/selectRouteExist")
    Observable<BaseResponse<List<String>>> selectRouteExist(@Body ExistRouteRequest request);

    /**
     * 删除路线
     */
    @POST("route/v402/deleteRoute")
    Observable<BaseResponse<String>> delRoute(@Body DeleteRouteRequest request);

    /**
     * 路线更新
     */
    @POST("route/v302/update")
    Observable<BaseResponse<String>> updateRoute(@Body UpdateRouteRequest request);

    /**
     * Returns RouteInfo, the same type addRoute402 yields. selectRouteId, on v302, returns
     * CloudRouteInfo for a RouteRequest instead.
     */
    @POST("route/v402/queryRouteById")
    Observable<BaseResponse<RouteInfo>> queryRouteById(@Body QueryRouteRequest request);

    /**
     * 根据路线id查询
     */
    @POST("route/v302/selectRouteId")
    Observable<BaseResponse<CloudRouteInfo>> selectRouteId(@Body RouteRequest request);


    /**
     * 编辑用户传E-Bike 信息
     */
    @POST("user/ebike/v401/add")
    Observable<BaseResponse<AddEBikeResponse>> addEBikeBindInfo(@Body AddEBikeRequest request);

    /**
     * 更新用户E-Bike激活状态
     */
    @POST("ebike/activation/v401/add")
    Observable<BaseResponse<String>> addActivationEBikeBindInfo(@Body AddActivationEBikeRequest request);

    /**
     * 获取用户已经绑定的E-Bike 信息
     */
    @POST("user/ebike/v401/selectUserDeviceInfo")
    Observable<BaseResponse<Object>> selectUserDeviceInfo(@Body SessionRequest request);

    /**
     * 查询E-Bike激活状态
     */
    @POST("ebike/activation/v401/query")
    Observable<BaseResponse<Long>> getEBikeActivationInfo(@Body QueryActivationRequest request);


    /**
     * 编辑用户传L-Device信息
     */
    @POST("user/navi/v401/add")
    Observable<BaseResponse<String>> addLDeviceBindInfo(@Body AddLDeviceRequest request);

    /**
     * 更新用户L-Device激活状态
     */
    @POST("navi/activation/v401/add")
    Observable<BaseResponse<String>> addLDeviceActivationBindInfo(@Body AddActivationEBikeRequest addActivationEBikeRequest);

    /**
     * 获取用户已经绑定的L-Device信息
     */
    @POST("user/navi/v401/selectUserNaviInfo")
    Observable<BaseResponse<Object>> selectUserNaviInfo(@Body SessionRequest request);

    /**
     * 查询用户L-Device激活状态
     */
    @POST("navi/activation/v401/query")
    Observable<BaseResponse<Long>> getLDeviceActivationInfo(@Body QueryLDeviceActivationRequest request);

    /**
     * 获取地图绑定key
     */
    @POST("map/v101/selectMapKeyList")
    Observable<BaseResponse<List<MapKeyInfo>>> getMapKey(@Body MapKeyRequest request);

    /**
     * 查询用户排行榜
     */
    @POST("motion/ranking/v302/selectUserRanking")
    Observable<BaseResponse<RankingResponse>> getRankingListNew(@Body RankingRequest request);
    /**
     * 查询用户排行榜
     */
    @POST("motion/ranking/v302/get")
    Observable<BaseResponse<RankingResponse>> getRankingList(@Body RankingRequest request);

    /**
     * 查询个人排名
     */
    @POST("motion/ranking/v302/getUserRanking")
    Observable<BaseResponse<MyRankResponse>> queryMyRanking(@Body RankingRequest request);

    /**
     * 添加授权
     */
    @POST("authorize/info/v201/addAuthorize")
    Observable<BaseResponse<Object>> addAuthorize(@Body AuthorRequest request);

    /**
     * 查询用户第三方绑定账号
     */
    @POST("account/v402/select/account")
    Observable<BaseResponse<List<BindInfo>>> getBindInfoList(@Body SessionRequest request);

    /**
     * 第三方解绑定
     */
    @POST("sso/v101/thirParty/unbinding")
    Observable<BaseResponse<Object>> unbindingTh(@Body BindRequest request);

    /**
     * 第三方绑定
     */
    @POST("sso/v101/thirParty/binding")
    Observable<BaseResponse<Object>> bindingTh(@Body BindRequest request);

    /**
     * 第三方登录
     */
    @POST("sso/v101/thirParty/login")
    Observable<BaseResponse<LoginBeanResponse>> threePartyLogin(@Body ThirdPartyLoginRequest request);

    /**
     * 查询阿里云server time
     */
    @GET("aliyun/v401/getAliyunTst")
    Observable<BaseResponse<String>> getAliyunTst();

    /**
     * 获取帮助信息
     */
    @POST("contentInfo/v201/queryContentInfoByType")
    Observable<BaseResponse<CommonProblemResponse>> queryContentInfoByType(@Body QueryWebUrlRequest request);
    /**
     * 获取帮助信息
     */
    @GET("contentInfo/v201/queryContentList")
    Observable<BaseResponse<List<CommonProblemResponse>>> queryContentList();

    /**
     * addAuthorize, updateAuthorize and cancelAuthorize all post AuthorRequest, while the list
     * call needs only the session and returns AuthorListResponse items.
     */
    @POST("authorize/info/v201/list")
    Observable<BaseResponse<List<AuthorListResponse>>> authList(@Body SessionRequest request);

    /**
     * Same AuthorRequest bean as addAuthorize and cancelAuthorize; the path alone selects the
     * operation.
     */
    @POST("authorize/info/v201/updateAuthorize")
    Observable<BaseResponse<Object>> updateAuthorize(@Body AuthorRequest request);

    /**
     * Same request type as the other authorize calls; the payload is typed as Object.
     */
    @POST("authorize/info/v201/cancelAuthorize")
    Observable<BaseResponse<Object>> cancelAuthorize(@Body AuthorRequest request);

    /**
     * Returns a list of DevVideoInfo for a GetDevVideoRequest.
     */
    @POST("video/info/v201/video/info")
    Observable<BaseResponse<List<DevVideoInfo>>> getDeviceInfoVideo(@Body GetDevVideoRequest request);

    /**
     * POST with no parameters. Retrofit still sends an empty request body, because POST requires
     * one.
     */
    @POST("strava/v101/selectStravaSecretkey")
    Observable<BaseResponse<StravaResponse>> selectStravaSecretkey();


    /**
     * Lists the user's bicycles; addBicycle and updateBicycle below use multipart with a file part
     * instead of a JSON body.
     */
    @POST("bicycle/v401/selectUserBicycleList")
    Observable<BaseResponse<List<UserBikeInfo>>> selectUserBicycleList(@Body GetUserBikeRequest request);

    /**
     * 添加骑行车信息
     */
    @Multipart
    @POST("bicycle/v401/addBicycle")
    Observable<BaseResponse<Object>> addBicycle(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 修改骑行车信息
     */
    @Multipart
    @POST("bicycle/v401/updateBicycle")
    Observable<BaseResponse<Object>> updateBicycle(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 删除骑行车信息
     */
    @POST("bicycle/v401/deleteBicycle")
    Observable<BaseResponse<Object>> deleteBicycle(@Body SessionAndIdRequest request);

    /**
     * Posts GetGnssInfoRequest to the backend. getBkGnssInfo is a separate absolute-URL call that
     * returns a raw body instead.
     */
    @POST("agnss/info/v101/get")
    Observable<BaseResponse<GnssResponse>> getGnssInfo(@Body GetGnssInfoRequest getGnssInfoRequest);


    /**
     * Reads with HRRequest. updateHRValue posts the same type and returns a Long, following the
     * same pattern as the power pair.
     */
    @POST("hr/v302/select")
    Observable<BaseResponse<HRResponse>> getHRValue(@Body HRRequest hrRequest);

    /**
     * Same HRRequest type as getHRValue, so one bean can be read back and then written.
     */
    @POST("hr/v302/update")
    Observable<BaseResponse<Long>> updateHRValue(@Body HRRequest hrRequest);

    /**
     * Returns FindDeviceResponse for a FindDeviceRequest.
     */
    @POST("device/latlin/info/v401/selectDeviceLatlon")
    Observable<BaseResponse<FindDeviceResponse>> selectDeviceLatlon(@Body FindDeviceRequest findDeviceRequest);

    /**
     * First of the tailLightImg/v402 group. Listing returns a LedImageResponse page, while
     * single-image calls return LedImageInfo or nothing.
     */
    @POST("tailLightImg/v402/selectTailLightImgList")
    Observable<BaseResponse<LedImageResponse>> selectTailLightImgList(@Body QueryLedImageRequest queryLedImageRequest);

    /**
     * Edits an image through UpdateLedRequest; the payload is typed as Object.
     */
    @POST("tailLightImg/v402/updateTailLightImg")
    Observable<BaseResponse<Object>> updateTailLightImg(@Body UpdateLedRequest updateLedRequest);

    /**
     * Returns the created LedImageInfo, so the caller gets the server's copy of the new image.
     */
    @POST("tailLightImg/v402/addTailLightImg")
    Observable<BaseResponse<LedImageInfo>> addTailLightImg(@Body AddTailLightRequest addTailLightRequest);

    /**
     * Fetches one image by LedDetailRequest and decodes it into the same LedImageInfo type that
     * addTailLightImg returns.
     */
    @POST("tailLightImg/v402/selectTailLightImgId")
    Observable<BaseResponse<LedImageInfo>> selectTailLightImgId(@Body LedDetailRequest ledDetailRequest);

    /**
     * Deletion, collect, uncollect and click all post OpLedImageRequest, so one bean built for an
     * image can drive any of these four paths.
     */
    @POST("tailLightImg/v402/deleteTailLightImg")
    Observable<BaseResponse<Object>> deleteTailLightImg(@Body OpLedImageRequest ledDetailRequest);

    /**
     * Shares OpLedImageRequest with the delete, uncollect and click calls.
     */
    @POST("tailLightImg/v402/addTailLightCollect")
    Observable<BaseResponse<Object>> addTailLightCollect(@Body OpLedImageRequest opLedImageRequest);

    /**
     * Reverse of addTailLightCollect, with the same request type.
     */
    @POST("tailLightImg/v402/deleteTailLightCollect")
    Observable<BaseResponse<Object>> deleteTailLightCollect(@Body OpLedImageRequest opLedImageRequest);

    /**
     * Same OpLedImageRequest as the other image operations; the server's reply data is untyped.
     */
    @POST("tailLightImg/v402/tailLightImgClick")
    Observable<BaseResponse<Object>> tailLightImgClick(@Body OpLedImageRequest opLedImageRequest);

    /**
     * updateTailLightDataList and resetTailLightData send the same UpdateLedSortRequest to
     * different paths; the method chosen decides which path is hit.
     */
    @POST("tailLightImg/v402/updateTailLightDataList")
    Observable<BaseResponse<Object>> updateTailLightDataList(@Body UpdateLedSortRequest updateLedSortRequest);

    /**
     * Takes UpdateLedSyncRequest even though its parameter is named like the sort request.
     */
    @POST("tailLightImg/v402/updateSynchronization")
    Observable<BaseResponse<Object>> updateSynchronization(@Body UpdateLedSyncRequest updateLedSortRequest);

    /**
     * Adds device image data with AddDevLedRequest; the matching read is selectTailLightData.
     */
    @POST("tailLightImg/v402/addTailLightDataList")
    Observable<BaseResponse<Object>> addTailLightDataList(@Body AddDevLedRequest opLedImageRequest);

    /**
     * Returns DevLedImageInfo items, a different type from the LedImageInfo used by the
     * image-library calls.
     */
    @POST("tailLightImg/v402/selectTailLightData")
    Observable<BaseResponse<List<DevLedImageInfo>>> selectTailLightData(@Body QueryDevLedImageRequest queryDevLedImageRequest);

    /**
     * Same UpdateLedSortRequest as updateTailLightDataList, posted to the reset path.
     */
    @POST("tailLightImg/v402/resetTailLightData")
    Observable<BaseResponse<Object>> resetTailLightData(@Body UpdateLedSortRequest updateLedSortRequest);

    /**
     * 小尾灯绑定
     */
    @POST("tailLight/activation/v402/add")
    Observable<BaseResponse<Object>> activationTailLight(@Body ActivationLedRequest addTailLightRequest);

    /**
     * Takes the same ActivationLedRequest as activationTailLight but posts to the user-side path,
     * so one bean can be sent to both.
     */
    @POST("user/tailLight/v402/add")
    Observable<BaseResponse<Object>> bindTailLight(@Body ActivationLedRequest addTailLightRequest);

    /**
     * 小尾灯升级
     */
    @POST("tailLight/v402/version/get")
    Observable<BaseResponse<DeviceUpgradeResponse>> getTailLightVersion(@Body LedUpgradeVersionRequest addTailLightRequest);

    /**
     * 查询升级列表
     */
    @POST("tailLight/upgrade/v402/list")
    Observable<BaseResponse<List<DeviceUpgradeInfo>>> getTailLightUpgradeList(@Body SessionRequest sessionRequest);

    /**
     * 小尾灯插入升级记录
     */
    @POST("tailLight/upgrade/v402/insert")
    Observable<BaseResponse<Object>> insertTailLightUpgrade(@Body InsertDeviceUpgradeRequest sessionRequest);

    /**
     * 小尾灯更新升级记录
     */
    @POST("tailLight/upgrade/v402/update")
    Observable<BaseResponse<Object>> updateTailLightUpgrade(@Body UpdateDeviceUpgradeRequest sessionRequest);

    /**
     * 骑行-组队——当前用车信息
     */
    @POST("product/v301/setProductList")
    Observable<BaseResponse<Object>> setProductList(@Body AddDeviceRequest addTailLightRequest);

    /**
     * No version segment and no body; Retrofit sends an empty POST body and decodes into the db
     * entity SensorRadioEntity.
     */
    @POST("sensor/selectAppSensorRadioList")
    Observable<BaseResponse<List<SensorRadioEntity>>> selectAppSensorRadioList();

    /**
     * 查询教程列表
     */
    @POST("product/tutorial/v402/selectTutorialList")
    Observable<BaseResponse<List<TutorialEntity>>> selectTutorialList();

    /**
     * Posts AddSensorRequest to the product path; setProductList sits on the same product/v301
     * stem with AddDeviceRequest.
     */
    @POST("product/v301/setSensorList")
    Observable<BaseResponse<Object>> addSensorList(@Body AddSensorRequest addTailLightRequest);

    /**
     *   查询第三方约骑活动
     */
    @POST("tripartiActivit/user/v402/select")
    Observable<BaseResponse<Object>> selectSignUpInfo(@Body SignUpOpRequest signUpOpRequest);

    /**
     * select and delete use the smaller SignUpOpRequest, while add and update send the fuller
     * SignUpRequest.
     */
    @POST("tripartiActivit/user/v402/delete")
    Observable<BaseResponse<Object>> deleteSignUpInfo(@Body SignUpOpRequest signUpOpRequest);

    /**
     * Update shares SignUpRequest with addSignUpInfo; only the path differs.
     */
    @POST("tripartiActivit/user/v402/update")
    Observable<BaseResponse<Object>> updateSignUpInfo(@Body SignUpRequest signUpRequest);

    /**
     * Add shares SignUpRequest with updateSignUpInfo; the payload is typed as Object.
     */
    @POST("tripartiActivit/user/v402/add")
    Observable<BaseResponse<Object>> addSignUpInfo(@Body SignUpRequest signUpRequest);

    /**
     * hardware version
     */
    @POST("hardware/v101/version/get")
    Observable<BaseResponse<DeviceUpdateResponse>> deviceUpdate(@Body DeviceUpdateRequest request);

    /**
     * 查询版本记录
     */
    @POST("hardware/upgrade/v101/list")
    Observable<BaseResponse<List<VersionInsetRequest>>> upgradeList(@Body SessionRequest request);

    /**
     * 插入升级记录
     */
    @POST("hardware/upgrade/v101/insert")
    Observable<BaseResponse<Object>> versionUpdateInset(@Body VersionInsetRequest request);

    /**
     * 更新升级记录
     */
    @POST("hardware/upgrade/v101/update")
    Observable<BaseResponse<Object>> versionUpdateUpdate(@Body VersionInsetRequest request);



    /**
     * nav升级记录
     */
    @POST("navihood/upgrade/v401/list")
    Observable<BaseResponse<List<DeviceUpgradeInfo>>> getLDeviceUpgradeList(@Body SessionRequest sessionRequest);

    /**
     * 插入升级记录
     */
    @POST("navihood/upgrade/v401/insert")
    Observable<BaseResponse<String>> insertLDeviceUpgradeInfo(@Body InsertDeviceUpgradeRequest sessionRequest);

    /**
     * 更新升级记录
     */
    @POST("navihood/upgrade/v401/update")
    Observable<BaseResponse<String>> updateLDeviceUpgradeInfo(@Body UpdateDeviceUpgradeRequest sessionRequest);

    /**
     * nav版本获取
     */
    @POST("navihoodLt/v401/version/get")
    Observable<BaseResponse<DeviceUpgradeResponse>> getLDeviceUpgradeInfo(@Body LDeviceUpgradeRequest request);

    /**
     * E-Bike版本获取
     */
    @POST("hardware/v401/ebike/version/get")
    Observable<BaseResponse<EBikeVersionResponse>> getEBikeHardwareVersion(@Body EBikeUpgradeRequest request);

    /**
     * Returns EBikeUpgradeResponse items, unlike the L-Device and tail-light lists, which return
     * DeviceUpgradeInfo.
     */
    @POST("ebike/upgrade/v401/list")
    Observable<BaseResponse<List<EBikeUpgradeResponse>>> getEBikeUpgradeList(@Body SessionRequest sessionRequest);

    /**
     * Insert returns a String payload and has its own InsertEBikeUpgradeRequest type, separate
     * from InsertDeviceUpgradeRequest.
     */
    @POST("ebike/upgrade/v401/insert")
    Observable<BaseResponse<String>> insertEBikeUpgradeInfo(@Body InsertEBikeUpgradeRequest sessionRequest);

    /**
     * POST with no parameters, so the body is empty; the result is a list of
     * EBikeLanguageResponse.
     */
    @POST("ebike/language/v401/get")
    Observable<BaseResponse<List<EBikeLanguageResponse>>> getEBikeLanguage();

    /**
     * Update counterpart of insertEBikeUpgradeInfo, also with a String payload.
     */
    @POST("ebike/upgrade/v401/update")
    Observable<BaseResponse<String>> updateEBikeUpgradeInfo(@Body UpdateEBikeUpgradeRequest sessionRequest);

    /**
     * 查询自定义路线
     */
    @POST("route/v402/selectRouteList")
    Observable<BaseResponse<SelectRouteResponse>> selectRouteList(@Body SelectRouteRequest selectRouteRequest);

    /**
     * 通用数据读取
     */
    @GET("cache/v101/select")
    Observable<BaseResponse<CommonDataResponse>> getCommonData();

    /**
     * 获取高德地图状态
     */
    @POST("amap/info/v401/getAmapStatus")
    Observable<BaseResponse<AMapStateResponse>> getAmapStatus();

    /**
     * 上传新闻
     */
    @Headers({
            "CONNECT_TIMEOUT:600000",
            "READ_TIMEOUT:600000",
            "WRITE_TIMEOUT:600000"})
    @Multipart
    @POST("community/v401/insert")
    Observable<BaseResponse<Object>> postNews(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> file);


    /**
     * JSON variant of postNews. Instead of multipart file parts it sends UploadNewsRequest as the
     * body, while carrying the same three static timeout headers.
     */
    @Headers({
            "CONNECT_TIMEOUT:600000",
            "READ_TIMEOUT:600000",
            "WRITE_TIMEOUT:600000"})
    @POST("community/v401/insertCommunity")
    Observable<BaseResponse<Object>> postNewsByUrl(@Body UploadNewsRequest params);

    /**
     * 新闻列表
     */
    @POST("community/v401/communityList")
    Observable<BaseResponse<CommunityResponse>> communityList(@Body GetCommunityListRequest params);

    /**
     * 给赞
     */
    @POST("give/v401/supportGive")
    Observable<BaseResponse<Object>> supportGive(@Body GiveRequest params);

    /**
     * 取消给赞
     */
    @POST("give/v401/cancelGive")
    Observable<BaseResponse<Object>> cancelGive(@Body GiveRequest params);
    /**
     * 赞列表
     */
    @POST("give/v401/getGiveList")
    Observable<BaseResponse<LikeListResponse>> getGiveList(@Body GiveListRequest params);

    /**
     * 评论列表
     */
    @POST("comments/v401/commentsList")
    Observable<BaseResponse<CommentResponse>> commentsList(@Body GetCommentRequest params);

    /**
     * 添加评论
     */
    @POST("comments/v401/addComments")
    Observable<BaseResponse<Object>> addComment(@Body AddCommentRequest params);

    /**
     * 删除评 评论
     */
    @POST("comments/v401/deleteCommentskeyId")
    Observable<BaseResponse<Object>> deleteCommentskeyId(@Body DelCommentRequest params);

    /**
     * 添加关注
     */
    @POST("follow/v401/followUser")
    Observable<BaseResponse<Object>> followUser(@Body FollowRequest params);

    /**
     * 取消关注
     */
    @POST("follow/v401/cancelFollowUser")
    Observable<BaseResponse<Object>> cancelFollowUser(@Body FollowRequest params);

    /**
     * 关注列表
     */
    @POST("follow/v401/followList")
    Observable<BaseResponse<FollowResponse>> followList(@Body GetFollowListRequest params);

    /**
     * 删除社区
     */
    @POST("community/v401/delete")
    Observable<BaseResponse<Object>> delCommunity(@Body DeleteCommunityRequest params);

    /**
     * 修改社区
     */
    @POST("community/v401/update")
    Observable<BaseResponse<Object>> updateCommunity(@Body ModifyCommunityRequest params);

    /**
     * 举报
     */
    @POST("report/v402/insertReportInfo")
    Observable<BaseResponse<Object>> insertReportInfo(@Body ReportRequest params);

    /**
     * 获取个人发的新闻列表
     */
    @POST("community/v401/selectUserCommunityList")
    Observable<BaseResponse<CommunityResponse>> selectUserCommunityList(@Body GetUserCommunityRequest params);

    /**
     * 新闻详情列表
     */
    @POST("community/v401/selectCommunityKeyId")
    Observable<BaseResponse<NewsInfo>> selectCommunityKeyId(@Body CommunityDetailRequest params);
    /**
     * 获取个人信息新闻列表
     */
    @POST("community/v401/userInfoCommunityList")
    Observable<BaseResponse<CommunityResponse>> userInfoCommunityList(@Body GetUserCommunityRequest params);
    /**
     * 查询个人消息数量
     */
    @POST("notice/v402/selectNoticeCount")
    Observable<BaseResponse<NoticeCountResponse>> selectNoticeCount(@Body SessionRequest sessionRequest);

    /**
     * 查询个人消息列表
     */
    @POST("notice/v402/selectNoticeList")
    Observable<BaseResponse<MessageResponse>> selectNoticeList(@Body MessageRequest messageRequest);

    /**
     * 标记消息已读
     */
    @POST("notice/v402/updateList")
    Observable<BaseResponse<Object>> markNoticeRead(@Body UpdateNoticeRequest updateNoticeRequest);

    /**
     * 删除消息
     */
    @POST("notice/v402/deleteList")
    Observable<BaseResponse<Object>> delNotice(@Body DelNoticeRequest delNoticeRequest);

    /**
     * 获取百度token
     */
    @GET("https://aip.baidubce.com/oauth/2.0/token")
    Observable<ResponseBody> getBaiduToken(@Query("grant_type") String grantType, @Query("client_id") String clientId,
                                           @Query("client_secret") String clientSecret);

    /**
     * 百度图片审核
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/solution/v1/img_censor/v2/user_defined")
    Observable<ResponseBody> checkNewsImage(@Query("access_token") String access_token, @FieldMap Map<String, String> param);


    /**
     * 百度文本审核审核
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/solution/v1/text_censor/v2/user_defined")
    Observable<ResponseBody> checkNewsText(@Query("access_token") String grantType, @FieldMap Map<String, String> text);

    /**
     * Absolute URL, so Retrofit ignores the base URL. The token goes in the access_token query
     * parameter and BaiduTextTransRequest is serialized as the body by the converter. The raw
     * ResponseBody must be parsed and closed by the caller.
     */
    @POST("https://aip.baidubce.com/rpc/2.0/mt/texttrans/v1")
    Observable<ResponseBody> texttrans(@Query("access_token") String grantType, @Body BaiduTextTransRequest param);

    /**
     * Despite the strava segment, this path is relative and goes to the app's own backend with a
     * ThirdUploadRequest body. It does not call the Strava API directly, as uploadStrava does.
     */
    @POST("strava/v101/requestStrava")
    Observable<BaseResponse<Object>> thirdUploadRecord(@Body ThirdUploadRequest param);


    /**
     * 文本翻译
     */
    @POST("translation/v401/translationText")
    Observable<BaseResponse<Object>> translationText(@Body TranslationTextRequest param);



    /**
     * Session-only request that returns a MyActivityInfo summary.
     */
    @POST("plaza/v402/selectUserActivitySum")
    Observable<BaseResponse<MyActivityInfo>> selectUserActivitySum(@Body SessionRequest param);

    /**
     * 搜索用户
     */
    @POST("follow/v401/searchUser")
    Observable<BaseResponse<SearchUserResponse>> searchUser(@Body SearchUserRequest param);

    /**
     * 推荐页面推荐好友
     */
    @POST("follow/v401/recommendUser")
    Observable<BaseResponse<List<RecommendInfo>>> recommendUser(@Body SessionRequest param);

    /**
     * 获取广告图片
     */
    @POST("picture/v101/list")
    Observable<BaseResponse<List<AdPictureInfo>>> getPicture(@Body PictureRequest param);

    /**
     * 获取关注数
     */
    @POST("follow/v401/followCount")
    Observable<BaseResponse<FollowCountResponse>> followCount(@Body SessionRequest param);

    /**
     * 隐私设置
     */
    @POST("userPrivacy/v401/insertOrUpdatePrivacy")
    Observable<BaseResponse<Object>> insertOrUpdatePrivacy(@Body UpdatePrivacyRequest param);

    /**
     * Read side of insertOrUpdatePrivacy, which writes with UpdatePrivacyRequest; this call needs
     * only the session.
     */
    @POST("userPrivacy/v401/selectPrivacyList")
    Observable<BaseResponse<PrivacyResponse>> selectPrivacyList(@Body SessionRequest param);






    /**
     * selectUserHelpInfo and deleteUserHelpInfo need only the session, while insertUserHelpInfo
     * posts AddHelpInfoRequest.
     */
    @POST("user/help/v401/selectUserHelpInfo")
    Observable<BaseResponse<HelpInfo>> selectUserHelpInfo(@Body SessionRequest param);

    /**
     * Session-only delete; no id is sent, so the server decides which record is removed.
     */
    @POST("user/help/v401/deleteUserHelpInfo")
    Observable<BaseResponse<Object>> deleteUserHelpInfo(@Body SessionRequest param);

    /**
     * Insert with AddHelpInfoRequest; the payload is typed as Object.
     */
    @POST("user/help/v401/insertUserHelpInfo")
    Observable<BaseResponse<Object>> insertUserHelpInfo(@Body AddHelpInfoRequest param);


    /**
     * 用户绑定账号
     */
    @POST("userActions/v301/userBindingAccount")
    Observable<BaseResponse<Object>> userBindingAccount(@Body UserBindingRequest userBindingRequest);

    /**
     * Posts the same UserBindingRequest as userBindingAccount, so one bean can be used to bind or
     * unbind.
     */
    @POST("userActions/v301/userUnbindmailbox")
    Observable<BaseResponse<Object>> userUnbindmailbox(@Body UserBindingRequest userBindingRequest);

    /**
     * 勋章 get
     */
    @POST("medal/v402/getUserMedal")
    Observable<BaseResponse<MedalResponse>> getUserMedal(@Body SessionUserIdRequest request);

    /**
     * Strava查询路线
     */
    @GET("https://www.strava.com/api/v3/athletes/{id}/routes?")
    Observable<List<StravaRouteInfo>> getStravaRouteList(@Path("id") String id, @Header("Authorization") String accessToken,
                                                         @Query("page") int page, @Query("per_page") int per_page);
    /**
     * Strava查询路线详细
     */
    @GET("https://www.strava.com/api/v3/routes/{id}")
    Observable<ResponseBody> getStravaRouteDetail(@Path("id") long id, @Header("Authorization") String accessToken);

    /**
     * Strava下载路线
     */
    @GET("https://www.strava.com/api/v3/routes/{id}/export_gpx")
    Observable<ResponseBody> getStravaRouteFile(@Path("id") long id, @Header("Authorization") String accessToken);

    /**
     * Strava授权
     */
    @FormUrlEncoded
    @POST("https://www.strava.com/api/v3/oauth/token")
    Observable<Response<Object>> getStravaAuthToken(@FieldMap Map<String, String> param);

    /**
     * Strava上传
     */
    @Multipart
    @POST("https://www.strava.com/api/v3/uploads")
    Observable<Response<Object>> uploadStrava(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file,
                                              @Header("Authorization") String access_token);


    /**
     * Strava获取用户信息
     */
    @GET("https://www.strava.com/api/v3/athlete")
    Observable<Response<StravaAthlete>> getStravaAthleteInfo(@Header("Authorization") String access_token);
    /**
     * Strava获取用户活动信息
     */
    @GET("https://www.strava.com/api/v3/athlete/activities")
    Observable<Response<Object>> getStravaActivity(@Header("Authorization") String access_token);

    /**
     * Strava 取消授权
     */
    @FormUrlEncoded
    @POST("https://www.strava.com/api/v3/oauth/deauthorize")
    Observable<Response<Object>> cancelAuthStr(@Field("access_token") String access_token);

    /**
     * wx授权
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?")
    Observable<ResponseBody> getWxLoginInfo(@Query("appid") String app_id,
                                            @Query("secret") String secret,
                                            @Query("code") String code,
                                            @Query("grant_type") String grant_type);

    /**
     * wx获取用户信息
     */
    @GET("https://api.weixin.qq.com/sns/userinfo?")
    Observable<ResponseBody> getWxLoginUserInfo(@Query("access_token") String access_token,
                                                @Query("openid") String openid);

    /**
     * 查询标签列表
     */
    @POST("topicInfo/v401/list")
    Observable<BaseResponse<List<TopicInfo>>> getTopicList(@Body SessionRequest request);

    /**
     * 编辑分类
     */
    @POST("topicInfo/v401/update")
    Observable<BaseResponse<Object>> updateTopic(@Body UpdateTopicRequest request);

    /**
     * 更新挂件或背景
     */
    @Multipart
    @POST("level/v402/updatePendantOrBackground")
    Observable<BaseResponse<Object>> updatePendantOrBackground(@PartMap Map<String, RequestBody> params);


    @Multipart
    @POST("level/v402/updatePendantOrBackground")
    Observable<BaseResponse<Object>> updatePendantOrBackground(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    /**
     * 形象选中
     */
    @POST("level/v402/getAvatarPendant")
    Observable<BaseResponse<List<PendantInfoEntity>>> getAvatarPendant(@Body SessionRequest request);

    /**
     * 用户等级
     */
    @POST("level/v402/getUserlevel")
    Observable<BaseResponse<LevelIntegralResponse>> getUserlevel(@Body SessionRequest request);

    /**
     * 查询等级条件
     */
    @POST("level/v402/getlevel")
    Observable<BaseResponse<List<LevelCondEntity>>> getlevel(@Body SessionRequest request);

    /**
     * 等级奖励
     */
    @POST("level/v402/levelAward")
    Observable<BaseResponse<List<LevelAward>>> levelAward(@Body SessionRequest request);

    /**
     * 设置等级积分
     */
    @POST("level/v402/setLevelIntegral")
    Observable<BaseResponse<LevelIntegralResponse>> setLevelIntegral(@Body LevelIntegralRequest request);

    /**
     * 勋章编辑
     */
    @POST("medal/v402/updateMedal")
    Observable<BaseResponse<Object>> updateMedal(@Body SessionAndIdRequest request);

    /**
     * 勋章完成条件展示
     */
    @POST("medal/v402/userMedalTips")
    Observable<BaseResponse<List<MedalInfo>>> userMedalTips(@Body SessionRequest request);


    /**
     * selectUserTeamActivityList and selectRecomdTeamActivityList both take OfflineActivityRequest
     * and return ActivityResponse; teamActivity returns the same type for an ActivityRequest.
     */
    @POST("teamActivity/v402/selectUserTeamActivityList")
    Observable<BaseResponse<ActivityResponse>> selectUserTeamActivityList(@Body OfflineActivityRequest request);

    /**
     * Same request and response types as selectUserTeamActivityList; only the path differs.
     */
    @POST("teamActivity/v402/selectRecomdTeamActivityList")
    Observable<BaseResponse<ActivityResponse>> selectRecomdTeamActivityList(@Body OfflineActivityRequest request);

    /**
     * Posts to teamUser/v402/addTeamInfo. The method named addTeamInfo posts to teamInfo/v402/add
     * instead, so go by path, not by method name.
     */
    @POST("teamUser/v402/addTeamInfo")
    Observable<BaseResponse<Object>> joinTeam(@Body JoinTeamRequest request);

    /**
     * queryTeamUserByPage, queryTeamTransferUserByPage and queryApplyJoinTeamUser all take
     * TeamUserPageRequest. Only the last returns TeamApplyUserResponse instead of
     * TeamUserPageResponse.
     */
    @POST("teamUser/v402/selectTeamUserPageList")
    Observable<BaseResponse<TeamUserPageResponse>> queryTeamUserByPage(@Body TeamUserPageRequest request);

    /**
     * Returns TeamInfo, the same type as queryTeamInfo with a TeamRequest.
     */
    @POST("teamUser/v402/selectTeamUserInfo")
    Observable<BaseResponse<TeamInfo>> queryTeamUserSetting(@Body TeamRequest request);

    /**
     * updateTeamSetting and updateTeamUserSetting send the same TeamUserSettingRequest to
     * updateTeamUser and updateAuditTeamUser respectively; the method called picks the path.
     */
    @POST("teamUser/v402/updateTeamUser")
    Observable<BaseResponse<Object>> updateTeamSetting(@Body TeamUserSettingRequest request);

    /**
     * Posts to the audit path with the same bean type as updateTeamSetting.
     */
    @POST("teamUser/v402/updateAuditTeamUser")
    Observable<BaseResponse<Object>> updateTeamUserSetting(@Body TeamUserSettingRequest request);

    /**
     * Full member list for a TeamRequest, returned as TeamUserResponse rather than a page.
     */
    @POST("teamUser/v402/selectTeamUserList")
    Observable<BaseResponse<TeamUserResponse>> queryTeamUserList(@Body TeamRequest request);

    /**
     * Positions are read with SessionAndIdRequest and written through updateTeamUserLatLon with
     * UpdateTeamPosRequest.
     */
    @POST("teamUser/v402/selectTeamUserPositionList")
    Observable<BaseResponse<List<TeamPeoplePosInfo>>> selectTeamUserPositionList(@Body SessionAndIdRequest request);

    /**
     * Write side of the team position data read by selectTeamUserPositionList.
     */
    @POST("teamUser/v402/updateTeamUserLatLon")
    Observable<BaseResponse<Object>> updateTeamUserLatLon(@Body UpdateTeamPosRequest request);

    /**
     * addTeamNotice and updateTeamNotice share TeamNoticeRequest; the path alone decides whether a
     * notice is added or changed.
     */
    @POST("teamNotification/v402/addTeamNotifica")
    Observable<BaseResponse<Object>> addTeamNotice(@Body TeamNoticeRequest request);

    /**
     * Same TeamNoticeRequest as addTeamNotice, posted to the update path.
     */
    @POST("teamNotification/v402/updateTeamNotifica")
    Observable<BaseResponse<Object>> updateTeamNotice(@Body TeamNoticeRequest request);

    /**
     * Single-notice read, delete, list read and delete-all all use SessionAndIdRequest; the id's
     * meaning depends on which path is called.
     */
    @POST("teamNotification/v402/selectTeamNotifica")
    Observable<BaseResponse<TeamNoticeInfo>> selectTeamNotice(@Body SessionAndIdRequest request);

    /**
     * Deletes with SessionAndIdRequest; compare delAllTeamNotice, which posts the same type to the
     * list-delete path.
     */
    @POST("teamNotification/v402/deleteTeamNotifica")
    Observable<BaseResponse<Object>> delTeamNotice(@Body SessionAndIdRequest request);

    /**
     * Returns IdResponse, so the caller gets the new team's id back; updateTeamInfo reuses
     * AddOrUpdateTeamRequest.
     */
    @POST("teamInfo/v402/add")
    Observable<BaseResponse<IdResponse>> addTeamInfo(@Body AddOrUpdateTeamRequest request);

    /**
     * Same request type as addTeamInfo, but with an Object payload instead of an id.
     */
    @POST("teamInfo/v402/update")
    Observable<BaseResponse<Object>> updateTeamInfo(@Body AddOrUpdateTeamRequest request);

    /**
     * First of two queryTeamInfo overloads: a TeamRequest argument selects this path and a
     * TeamInfo result, while a TeamListQuery selects selectTeamInfoList and a TeamResponse.
     */
    @POST("teamInfo/v402/query")
    Observable<BaseResponse<TeamInfo>> queryTeamInfo(@Body TeamRequest request);

    /**
     * Session-only call that returns a single TeamInfo.
     */
    @POST("teamInfo/v402/selectHeadTeamUserId")
    Observable<BaseResponse<TeamInfo>> selectHeadTeamUserId(@Body SessionRequest request);

    /**
     * Overload chosen by the static type TeamListQuery; it hits a different path and returns a
     * paged TeamResponse, not TeamInfo.
     */
    @POST("teamInfo/v402/selectTeamInfoList")
    Observable<BaseResponse<TeamResponse>> queryTeamInfo(@Body TeamListQuery request);

    /**
     * deleteTeam and exitTeam take the same TeamRequest but go to teamInfo delete and teamUser
     * leaveTheTeam respectively.
     */
    @POST("teamInfo/v402/delete")
    Observable<BaseResponse<Object>> deleteTeam(@Body TeamRequest request);

    /**
     * Same TeamRequest as deleteTeam, posted to the member-side path.
     */
    @POST("teamUser/v402/leaveTheTeam")
    Observable<BaseResponse<Object>> exitTeam(@Body TeamRequest request);

    /**
     * Posts TeamTransferRequest; candidates come from queryTeamTransferUserByPage.
     */
    @POST("teamInfo/v402/teamTransfer")
    Observable<BaseResponse<Object>> transferTeam(@Body TeamTransferRequest request);

    /**
     * Same paging request as queryTeamUserByPage, sent to the transfer-candidate path.
     */
    @POST("teamUser/v402/selectTransferTeamUserPageList")
    Observable<BaseResponse<TeamUserPageResponse>> queryTeamTransferUserByPage(@Body TeamUserPageRequest request);

    /**
     * Same paging request type, but decoded into TeamApplyUserResponse.
     */
    @POST("teamUser/v402/selectAuditTeamUserPageList")
    Observable<BaseResponse<TeamApplyUserResponse>> queryApplyJoinTeamUser(@Body TeamUserPageRequest request);

    /**
     * Session-only call that returns a plain list of TeamInfo, not a page object.
     */
    @POST("teamInfo/v402/selectUserTeamList")
    Observable<BaseResponse<List<TeamInfo>>> selectUserTeamList(@Body SessionRequest request);

    /**
     * Takes TeamRankRequest and returns TeamRankResponse.
     */
    @POST("teamUser/ranking/v402/getTeamRankingList")
    Observable<BaseResponse<TeamRankResponse>> teamRank(@Body TeamRankRequest teamRankRequest);

    /**
     * List form of selectTeamNotice, returning a list of TeamNoticeInfo.
     */
    @POST("teamNotification/v402/selectTeamNotificaList")
    Observable<BaseResponse<List<TeamNoticeInfo>>> selectTeamNoticeList(@Body SessionAndIdRequest request);

    /**
     * Deletes by SessionAndIdRequest on the list path; compare delTeamNotice for a single notice.
     */
    @POST("teamNotification/v402/deleteTeamNotificaList")
    Observable<BaseResponse<Object>> delAllTeamNotice(@Body SessionAndIdRequest request);

    /**
     * Returns ActivityResponse, the same type as the user and recommended activity lists, for an
     * ActivityRequest.
     */
    @POST("teamActivity/v402/selectTeamActivityList")
    Observable<BaseResponse<ActivityResponse>> teamActivity(@Body ActivityRequest activityRequest);

    /**
     * Returns ActivitySummaryInfo items rather than an ActivityResponse page.
     */
    @POST("teamActivity/v402/selectTeamNotOverActivityList")
    Observable<BaseResponse<List<ActivitySummaryInfo>>> teamHomeActivity(@Body SessionAndIdRequest request);

    /**
     * Single activity detail, decoded into ActivityInfo from a SessionAndIdRequest.
     */
    @POST("teamActivity/v402/selectTeamActivityId")
    Observable<BaseResponse<ActivityInfo>> teamActivityDetail(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * Participants are returned as AtPeopleInfo items.
     */
    @POST("teamActivity/v402/selectTeamActivityUserList")
    Observable<BaseResponse<List<AtPeopleInfo>>> selectTeamActivityUserList(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * addTeamActivity and exitTeamActivity post the same SessionAndIdRequest to add and delete
     * paths for the activity's user list.
     */
    @POST("teamActivity/v402/addTeamActivityUser")
    Observable<BaseResponse<Object>> addTeamActivity(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * Mirror of addTeamActivity, with the same request type.
     */
    @POST("teamActivity/v402/deleteTeamActivityUser")
    Observable<BaseResponse<Object>> exitTeamActivity(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * createTeamActivity and updateTeamActivity share CreateActivityRequest; the path alone
     * decides create or update.
     */
    @POST("teamActivity/v402/createTeamActivity")
    Observable<BaseResponse<Object>> createTeamActivity(@Body CreateActivityRequest sessionAndIdRequest);

    /**
     * Same CreateActivityRequest as createTeamActivity, posted to the update path.
     */
    @POST("teamActivity/v402/updateTeamActivity")
    Observable<BaseResponse<Object>> updateTeamActivity(@Body CreateActivityRequest sessionAndIdRequest);

    /**
     * Deletes by SessionAndIdRequest; the payload is typed as Object.
     */
    @POST("teamActivity/v402/deleteTeamActivityId")
    Observable<BaseResponse<Object>> deleteTeamActivityId(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * Posts UpMotionInfoRequest under the motion/info/v201 stem, next to the record upload calls,
     * not under the onlineActivity paths.
     */
    @POST("motion/info/v201/upCompetition")
    Observable<BaseResponse<Object>> upCompetition(@Body UpMotionInfoRequest params);

    /**
     * selectL1PageInfo and selectLtData both need only the session but decode into different page
     * item types.
     */
    @POST("navihood/oneData/v401/select")
    Observable<BaseResponse<List<L1PageItemResponse>>> selectL1PageInfo(@Body SessionRequest request);


    /**
     * Returns L2PageItemResponse items, the same type selectEliteStData returns from its own path.
     */
    @POST("navihood/twoData/v401/selectNewLtData")
    Observable<BaseResponse<List<L2PageItemResponse>>> selectLtData(@Body SessionRequest request);

    /**
     * Unlike the session-only page calls, this one takes GetLDevicePageInfoRequest and returns
     * LDevicePageItemResponse items.
     */
    @POST("navihood/groupData/v401/select")
    Observable<BaseResponse<List<LDevicePageItemResponse>>> getAboveL2PageInfo(@Body GetLDevicePageInfoRequest request);

    /**
     * Session-only call returning PageItemResponse items.
     */
    @POST("ebike/oneData/v401/select")
    Observable<BaseResponse<List<PageItemResponse>>> selectEBikePageInfo(@Body SessionRequest request);

    /**
     * Absolute URL fixed in the annotation. Each map entry becomes a query parameter, and a null
     * map, key or value makes Retrofit throw when the request is built. The raw ResponseBody must
     * be parsed and closed by the caller.
     */
    @GET("http://203.0.113.10:8888/EPH/")
    Observable<ResponseBody> getBkGnssInfo(@QueryMap Map<String, String> params);

    /**
     * FieldMap entries are form-encoded into the body. Response<Object> lets the caller inspect
     * status and headers, because a non-2xx reply arrives in onNext instead of onError.
     */
    @FormUrlEncoded
    @POST("https://oauth.trainingpeaks.com/oauth/token")
    Observable<Response<Object>> getTPAuthToken(@FieldMap Map<String, String> param);

    /**
     * The Authorization value is sent verbatim, so any scheme prefix must already be in the
     * string. Response<Void> drops the body, leaving status and headers as the only result.
     */
    @FormUrlEncoded
    @POST("https://api.trainingpeaks.com/v3/file")
    Observable<Response<Void>> uploadTP(@Header("Authorization") String token, @FieldMap Map<String, String> fileMap);

    /**
     * The token and its type travel as query parameters here, unlike uploadTP, which sends the
     * token in a header.
     */
    @GET("https://api.trainingpeaks.com/v1/athlete/profile")
    Observable<Response<Object>> getTPProfile(@Query("access_token") String access_token, @Query("token_type") String token_type);

    /**
     * Form-encoded revoke call with the header passed verbatim. Response<Void> reports success
     * through its status code only.
     */
    @FormUrlEncoded
    @POST("https://oauth.trainingpeaks.com/oauth/deauthorize")
    Observable<Response<Void>> cancelTPAuth(@Header("Authorization") String authorization, @FieldMap Map<String, String> param);


    /**
     * Takes both an Authorization header and form fields. As with the other Response<Object>
     * calls, error statuses must be checked by the caller rather than caught in onError.
     */
    @FormUrlEncoded
    @POST("https://auth.komoot.de/oauth/token")
    Observable<Response<Object>> getKomootAuthToken(@Header("Authorization") String authorization, @FieldMap Map<String, String> param);

    /**
     * DELETE with no body; the refresh token travels as a query parameter. Response<Void> reduces
     * the reply to status and headers.
     */
    @DELETE("https://auth.komoot.de/v1/clients/YOUR_CLIENT_ID/refresh_tokens/?")
    Observable<Response<Void>> cancelKomootAuth(@Query("refresh_token") String refreshToken, @Header("Authorization") String authorization);

    /**
     * The RequestBody is passed through unchanged, so its media type is whatever the caller built.
     * The fixed query string in the URL stays, and Retrofit appends nothing to it.
     */
    @POST("https://external-api.komoot.de/v007/tours/?data_type=fit")
    Observable<Response<Object>> uploadKomoot(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * page and limit are ints, so they are always sent. For example, page 2 and limit 20 add
     * page=2&limit=20 after the type parameter. The username is percent-encoded into the path.
     */
    @GET("https://external-api.komoot.de/v007/users/{username}/tours/")
    Observable<ResponseBody> getKomootRouteList(@Path("username") String username, @Header("Authorization") String accessToken,
                                                @Query("type") String type, @Query("page") int page, @Query("limit") int limit);

    /**
     * The int id is written into the path as text. For example, 42 gives tours/42.gpx.
     */
    @GET("https://external-api.komoot.de/v007/tours/{id}.gpx")
    Observable<ResponseBody> getKomootGpx(@Path("id") int id, @Header("Authorization") String accessToken);


    /**
     * The search text is percent-encoded into the path segment before .json.
     * getMapBoxGeoCodingLimit and both getMapBoxGeoCoding overloads hit the same template and
     * differ only in query parameters.
     */
    @GET("https://api.mapbox.com/geocoding/v5/mapbox.places/{search_text}.json")
    Observable<ResponseBody> getMapBoxPlaces(@Path("search_text") String searchText, @Query("proximity") String location,
                                             @Query("access_token") String accessToken);
    /**
     * Key, keywords and region are optional query parameters: Retrofit omits any that are null
     * instead of failing.
     */
    @GET("https://restapi.amap.com/v5/place/text?")
    Observable<ResponseBody> getAMapPoi(@Query("key") String key, @Query("keywords") String searchText,
                                        @Query("region") String location);
    /**
     * Reverse geocoding call; a null extensions value is omitted from the query rather than sent
     * empty.
     */
    @GET("https://restapi.amap.com/v3/geocode/regeo?")
    Observable<ResponseBody> getAMapGeoCoding(@Query("key") String key, @Query("location") String location,@Query("extensions") String extensions);

    /**
     * getAMapDrivingRoute and getAMapBicyclingRoute take the same four parameters in the same
     * order, so callers can switch mode by switching method only.
     */
    @GET("https://restapi.amap.com/v5/direction/driving?")
    Observable<ResponseBody> getAMapDrivingRoute(@Query("origin") String origin, @Query("destination") String destination,
                                                 @Query("key") String key, @Query("show_fields") String show_fields);
    /**
     * Same signature as getAMapDrivingRoute, with the bicycling path.
     */
    @GET("https://restapi.amap.com/v5/direction/bicycling?")
    Observable<ResponseBody> getAMapBicyclingRoute(@Query("origin") String origin, @Query("destination") String destination,
                                                   @Query("key") String key, @Query("show_fields") String show_fields);

    /**
     * Both path values land in one segment joined by a semicolon. For example, start "a" and end
     * "b" give cycling/a;b. The boolean is written as text, so true adds steps=true.
     */
    @GET("https://api.mapbox.com/directions/v5/mapbox/cycling/{start};{end}")
    Observable<ResponseBody> getMapBoxCyclingRoute(@Path("start") String start, @Path("end") String end,
                                                   @Query("access_token") String accessToken, @Query("steps") boolean steps, @Query("geometries") String geometries);

    /**
     * Takes more query options than the cycling variant. Note the parameter order: access token,
     * annotations, geometries, overview, then steps.
     */
    @GET("https://api.mapbox.com/directions/v5/mapbox/driving/{start};{end}")
    Observable<ResponseBody> getMapBoxDrivingRoute(@Path("start") String start, @Path("end") String end,
                                                   @Query("access_token") String accessToken, @Query("annotations") String annotations,
                                                   @Query("geometries") String geometries, @Query("overview") String overview, @Query("steps") boolean steps);

    /**
     * The int limit is always sent, while a null types or token is left out of the query.
     */
    @GET("https://api.mapbox.com/geocoding/v5/mapbox.places/{search_text}.json")
    Observable<ResponseBody> getMapBoxGeoCodingLimit(@Path("search_text") String searchText, @Query("types") String types,
                                                     @Query("access_token") String accessToken, @Query("limit") int limit);

    /**
     * Overload with a language parameter; Java picks it when four arguments are passed, and a null
     * language is simply omitted.
     */
    @GET("https://api.mapbox.com/geocoding/v5/mapbox.places/{search_text}.json")
    Observable<ResponseBody> getMapBoxGeoCoding(@Path("search_text") String searchText, @Query("types") String types,
                                                @Query("access_token") String accessToken, @Query("language") String language);

    /**
     * Three-argument overload of the same URL template, so no language parameter is sent.
     */
    @GET("https://api.mapbox.com/geocoding/v5/mapbox.places/{search_text}.json")
    Observable<ResponseBody> getMapBoxGeoCoding(@Path("search_text") String searchText, @Query("types") String types,
                                                @Query("access_token") String accessToken);


    /**
     * Returns the same L2PageItemResponse type as selectLtData, from an elite path and a
     * session-only request.
     */
    @POST("elite/stwoData/v401/selectEliteStData")
    Observable<BaseResponse<List<L2PageItemResponse>>> selectEliteStData(@Body SessionRequest request);

    /**
     * selectCompetitionList, queryActivityRankList, joinActivityPeople and selectMyCompetitionList
     * all take PageSessionRequest, while single-item calls take SessionAndIdRequest.
     */
    @POST("onlineActivity/v402/selectOnlineActivityList")
    Observable<BaseResponse<CompetitionResponse>> selectCompetitionList(@Body PageSessionRequest pageSessionRequest);

    /**
     * Paged ranking list returned as CompetitionRankResponse; the single-user rank comes from
     * queryActivityRank instead.
     */
    @POST("onlineActivity/v402/selectOnActivityRankingList")
    Observable<BaseResponse<CompetitionRankResponse>> queryActivityRankList(@Body PageSessionRequest pageSessionRequest);

    /**
     * Session-only request, decoded into PersonalRankResponse.
     */
    @POST("onlineActivity/user/v402/selectOnActivityUserData")
    Observable<BaseResponse<PersonalRankResponse>> queryActivityUserData(@Body SessionRequest sessionRequest);

    /**
     * Paged participant list, decoded into CompetitionPeopleResponse.
     */
    @POST("onlineActivity/v402/selectOnActivityJoinList")
    Observable<BaseResponse<CompetitionPeopleResponse>> joinActivityPeople(@Body PageSessionRequest pageSessionRequest);

    /**
     * Returns one CompetitionRank, the bean type used directly rather than a response wrapper
     * class.
     */
    @POST("onlineActivity/v402/selectOnActivityUserRanking")
    Observable<BaseResponse<CompetitionRank>> queryActivityRank(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * Same request and response types as selectCompetitionList, but on the user-scoped path.
     */
    @POST("onlineActivity/user/v402/selectOnActivityUserList")
    Observable<BaseResponse<CompetitionResponse>> selectMyCompetitionList(@Body PageSessionRequest pageSessionRequest);


    /**
     * Registers with SessionAndIdRequest; the payload is typed as Object, so only the wrapper's
     * status is usable.
     */
    @POST("onlineActivity/user/v402/registUserOnoActivity")
    Observable<BaseResponse<Object>> joinActivity(@Body SessionAndIdRequest sessionAndIdRequest);

    /**
     * Detail of a single online activity, returned as CompetitionInfo for a SessionAndIdRequest.
     */
    @POST("onlineActivity/v402/selectOnlineActivityInfo")
    Observable<BaseResponse<CompetitionInfo>> getCompetitionDetail(@Body SessionAndIdRequest sessionAndIdRequest);
}
