/*
 * Fetches a teacher's consultation schedule, formats it into RecentFragment's shared fields and
 * caches it in preferences, then posts MSG_SCHEDULE_OK. When the call returns null, it posts
 * MSG_SCHEDULE_ERROR instead. MessageHandler then reads allowChat, weekdaysText and timeRangeText
 * as set here. The cached start time lets loadSchedule skip this task next time.
 */
package com.evlerix.im.fragment;

import com.evlerix.im.api.ClassApi;
import com.evlerix.im.sdk.base.BaseTask;
import com.evlerix.im.util.UserPrefs;

class ScheduleLoader extends BaseTask {

    final RecentFragment owner;

    ScheduleLoader(RecentFragment owner){
        this.owner = owner ;
    }

    @Override
    public void runTask() {
        owner.weekdaysBuilder = new StringBuilder();
        owner.timeRangeBuilder = new StringBuilder();
        String [] result = ClassApi.getChatSchedule();
        if (result != null) {
            // 1 表示开启  0 表示关闭
            owner.allowChat = "1".equals(result[0]);
            // result[1] is a colon-separated list of weekday numbers, and anything other than 1 to
            // 6 maps to 周日. For example, "1:3:5" appends 周一、周三、周五、 and the cut below then gives
            // 周一、周三、周五.
            String arr [] = result[1].split(":") ;
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals("1")) {
                    owner.weekdaysBuilder.append("周一、");
                } else if (arr[i].equals("2")) {
                    owner.weekdaysBuilder.append("周二、");
                } else if (arr[i].equals("3")) {
                    owner.weekdaysBuilder.append("周三、");
                } else if (arr[i].equals("4")) {
                    owner.weekdaysBuilder.append("周四、");
                } else if (arr[i].equals("5")) {
                    owner.weekdaysBuilder.append("周五、");
                } else if (arr[i].equals("6")) {
                    owner.weekdaysBuilder.append("周六、");
                } else {
                    owner.weekdaysBuilder.append("周日、");
                }
            }
            // Drops the 、 appended after the last day.
            owner.weekdaysBuilder.deleteCharAt(owner.weekdaysBuilder.length() - 1);
            owner.timeRangeBuilder.append(result[2] + " — " + result[3]);

            owner.weekdaysText = owner.weekdaysBuilder.toString();
            owner.timeRangeText = owner.timeRangeBuilder.toString();

            UserPrefs.setTeacherAllowChat(owner.allowChat);
            UserPrefs.setTeacherWeek(owner.weekdaysText);
            // Storing the start time is what makes loadSchedule read the cache instead of starting
            // this task.
            UserPrefs.setTeacherStartTime(result[2]);
            UserPrefs.setTeacherEndTime(result[3]);

            owner.handler.sendEmptyMessage(RecentFragment.MSG_SCHEDULE_OK);
        }else{
            owner.handler.sendEmptyMessage(RecentFragment.MSG_SCHEDULE_ERROR);
        }
    }
}
