/*
 * Declares the message-center HTTP calls, each returning an RxJava Observable of the server's
 * Result wrapper. RestBean builds the implementation, so every call passes through
 * AuthInterceptor.
 */
package com.drarezo.msg_center.rest;

import com.drarezo.http.result.Result;
import com.branoro.serviceno.info.ServiceHistoryPage;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The first path has no leading slash and resolves against the base URL's path, while the other
 * two start with "/" and resolve from the host root. The two forms give the same URL only while
 * baseUrl has no path.
 */
public interface NotificationRestClient {

    //获取服务号概览列表
    //?showAll=是否查询出服务号对应的所有未读消息数（true：是，false：否）
    @GET("mpm/v5/app/notify/getUnreadMsgSummary")
    Observable<Result<List<Notification>>> getNotificationList(@Query("showAll") boolean showAll);


    /**
     * 获取服务号推送历史
     */
    @GET("/mpm/v5/app/notify/getPushHistory")
    Observable<Result<ServiceHistoryPage>> getNotificationHistory(@Query("sid") String sid,
                                                                  @Query("endPushId") String endPushId,
                                                                  @Query("pageNum") String pageNum);

    /**
     * 确认收到消息
     */
    @GET("/mpm/v5/app/push/confirmReceived")
    Observable<Result> confirmHasReceived(@Query("sid") String sid, @Query("lastId") String lastId);


}
