package com.branoro.liteavlib.widget;

/**
 * Each method uses its own state codes: playType uses 0/1, liveMode uses 0 to 4,
 * updateVodPlayState uses 0 to 2 and updatePlayState uses 0 to 4. A value from one method means
 * something else in another, so don't pass codes between them.
 */
public interface IController {

    /**
     * 视频完成操作，评论显示
     *
     * @param commentJson 评论数据json串
     */
    public void VideoFinish(String commentJson);

    /**
     * 直播时跳播状态,0 普通回放，1直播
     *
     * @param mode 0-回放 1-直播
     */
    public void playType(int mode);

    /**
     * 点播视频播放进度
     *
     * @param current 当前播放时间
     * @param count   视频总时间
     */
    public void updateVideoProgress(long current, long count);

    /**
     * 点播视频播放状态
     *
     * @param playState 播放状态 0-播放 1-暂停 2-结束
     */
    public void updateVodPlayState(int playState);

    /**
     * 显示控制器
     */
    public void show();

    /**
     * 隐藏控制器
     */
    public void hide();

    /**
     * 直播回放状态
     *
     * @param mode 0-回放 1-直播 2-结束 3-未开始 4-不展示回放
     */
    public void liveMode(int mode);

    /**
     * 展示聊天室与礼物相关信息
     */
    public void start();

    /**
     * 设置静音
     *
     * @param isMute 是否静音
     */
    public void setMute(boolean isMute);

    /**
     * 结束直播后设置点赞信息
     *
     * @param likes 点赞数string
     */
    public void setLikes(String likes);

    /**
     * 直播结束
     */
    public void liveFinished(String liveJson);

    /**
     * 点播结束
     */
    public void anchorMode();

    /**
     * 直播未开始
     */
    void liveNotStart();

    /**
     * 更新观众人数
     *
     * @param num 观众人数
     */
    public void updateAudienceNum(String num);

    /**
     * 弹幕状态
     *
     * @param isShowDanmu 是否展示弹幕
     */
    public void setDanmu(boolean isShowDanmu);

    /**
     * 设置弹幕控制器背景颜色
     *
     * @param isLight true：为白色 false:为黑色
     */
    public void setDanmuBackGround(boolean isLight);

    /**
     * 设置控制器title
     *
     * @param title 标题
     */
    public void setTitle(String title);

    /**
     * 断联情况处理
     *
     * @param err 错误码
     */
    public void updateConnectStatus(int err);

    /**
     * 禁联情况处理
     *
     * @param isCanConnect 是否允许连麦
     */
    public void forbidConnect(boolean isCanConnect);

    /**
     * 设置当前播放状态
     *
     * @param state 播放状态（播放/暂停）（true/false）
     */
    public void setIsPlaying(boolean state);

    /**
     * 跟新播放状态
     *
     * @param playState 播放状态 0-未开始 1-准备好 2-播放 3-暂停 4-结束
     */
    public void updatePlayState(int playState);


}
