package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表应答（Gson 解析，字段名即 JSON 键名）
 */
public class VideoItem {
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String id;       //视频id，拼在详情地址后
        public String title;    //标题
        public String cover;    //封面图片地址
        public String readcnt;  //播放次数
        public int ispaid;      //0 免费，其它 付费
    }
}
