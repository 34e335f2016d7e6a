/*
 * Turns a list of comments into right-to-left scrolling danmaku for a replayed video. parse()
 * walks the list, builds one item per comment with non-empty content from the context's factory,
 * and sets each item's time with getSecond, which measures the comment's send time against the
 * video start time. Any failure on one comment is logged and only that comment is dropped.
 */
package com.branoro.liteavlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.drarezo.util.SizeUtils;
import com.branoro.liteavlib.rest.CommentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 评论弹幕
 */

public class CommentDanmuParser extends BaseDanmakuParser {

    private List<CommentData.Comment> list;
    private DanmakuContext danmakuContext;
    private Context context;
    private SimpleDateFormat dateFormat;
    private String StartTime;

    /**
     * Never reset by parse, so a second parse continues numbering from where the first stopped.
     */
    public int dammuIndex = 0;

    /**
     * @param data
     * @param danmakuContext
     * @param context
     * @param startTime      点播视频的开始时间
     */

    public CommentDanmuParser(List<CommentData.Comment> data, DanmakuContext danmakuContext, Context context, String startTime) {
        this.list = data;
        this.danmakuContext = danmakuContext;
        this.context = context;
        // Both the start time and every comment send time must match this pattern, or getSecond's
        // parse fails.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StartTime = startTime;
    }

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        String content;
        for (CommentData.Comment comment :
                list) {
            try {
                content = comment.getContent();
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                // mContext and mTimer come from the base parser and must be set before parse runs.
                BaseDanmaku item = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mContext);
                item.text = comment.getContent();
                item.padding = 5;
                item.priority = 0;
                item.isLive = false;
                // Offset in milliseconds from the video start, so the comment scrolls at the
                // matching playback position.
                item.setTime(getSecond(StartTime, comment.getSendTime()));
                item.textSize = SizeUtils.dp2px(context, 8.0F);
                item.textColor = Color.WHITE;
                item.index = dammuIndex++;
                item.setTimer(mTimer);
                item.flags = mContext.mGlobalFlagValues;
                danmakus.addItem(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }


    /**
     * 换算评论发送时间的毫秒数（只计不足一天的部分，另加少量随机偏移）
     */
    private long getSecond(String startTime, String nowTime) {
        long second = 0L;
        try {
            long startTimeSecond = dateFormat.parse(startTime).getTime();
            long diff = dateFormat.parse(nowTime).getTime() - startTimeSecond;
            // Only the part under one day counts: a diff of 1 day 1h 2m 3.5s gives 1 hour, 2
            // minutes and 3 seconds, so second is 3723.
            int hours = (int) (diff % 86400000L / 3600000L);
            int minutes = (int) (diff % 86400000L % 3600000L) / 60000;
            second = (int) (diff % 86400000L % 3600000L % 60000L) / 1000 + minutes * 60 + hours * 60 * 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds a random 0–100 ms, and on a ParseException second stays 0, so the item appears near
        // the start.
        return (long) (second * 1000L + Math.random() * 101.0);
    }


}
