/*
 * Static helpers that subtract and format clock-style durations as HH:MM:SS or MM:SS strings, plus
 * the list of aspect-ratio choices for the crop view.
 */
package com.obreto.zhuanhuan.util;

import com.edmodo.cropper.model.AspectRatio;
import com.obreto.zhuanhuan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeUtils {

    /**
     * 计算时分秒的持续时间
     *
     * @param start  "00:00:00"
     * @param finish "00:00:00"
     */
    public static String calcDuration(String start, String finish) {
        // Subtracts field by field with borrowing: 00:01:20 from 00:02:05 gives h=0, m=1, s=-15,
        // then s=45 and m=0, so 00:00:45. If finish is earlier than start, h goes negative and is
        // printed with a minus sign. Any parse or index failure returns 00:00:00.
        try {
            String[] sStart = start.split(":");
            String[] sFinish = finish.split(":");
            int h = Integer.parseInt(sFinish[0]) - Integer.parseInt(sStart[0]);
            int m = Integer.parseInt(sFinish[1]) - Integer.parseInt(sStart[1]);
            int s = Integer.parseInt(sFinish[2]) - Integer.parseInt(sStart[2]);

            if (s < 0) {
                m -= 1;
                s += 60;
            }
            if (m < 0) {
                h -= 1;
                m += 60;
            }
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);

        } catch (Exception e) {
            e.printStackTrace();
            return "00:00:00";
        }
    }


    /**
     * 获取裁剪控件的配置数据
     */
    public static List<AspectRatio> getAspectRatios() {
        // The first entry is the free-form option with no ratio, and 1:1 is given as 10 by 10,
        // which is the same ratio.
        List<AspectRatio> list = new ArrayList<>();
        list.add(new AspectRatio(R.mipmap.cj_ryu, false, "自定义"));
        list.add(new AspectRatio(R.mipmap.cj_916u, true, 9, 16, "9:16"));
        list.add(new AspectRatio(R.mipmap.cj_169u, true, 16, 9, "16:9"));
        list.add(new AspectRatio(R.mipmap.cj_11u, true, 10, 10, "1:1"));
        list.add(new AspectRatio(R.mipmap.cj_43u, true, 4, 3, "4:3"));
        return list;
    }


    /**
     * @param duration ms
     */
    public static String formatDuration(int duration) {
        // Integer division truncates, so 3,725,999 ms gives 3725 s, then 62 min and 1 h, printed
        // as 01:02:05; hours are not wrapped at 24.
        int second = duration / 1000;
        int minute = second / 60;
        int hour = minute / 60;

        minute = minute % 60;
        second = second % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 拼接开始和结束时间，如 "00:00:05-00:01:20"
     */
    public static String formatRange(String start, String end) {
        return start + "-" + end;
    }

    /**
     * Minutes are not wrapped into hours, so 3,725,000 ms prints as 62:05.
     */
    public static String formatShortDuration(long duration) {
        long second = duration / 1000;
        long minutes = second / 60;
        second = second % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, second);
    }

}
