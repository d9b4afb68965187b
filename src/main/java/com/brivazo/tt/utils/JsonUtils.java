package com.brivazo.tt.utils;

import com.alibaba.fastjson.JSON;
import com.torrivia.android.basic.util.JsonUtil;

/**
 * 消息内容与JSON之间的转换
 */
public class JsonUtils {

    public static String beanToJson(Object bean) {
        return JSON.toJSONString(bean);
    }

    /** Null when the text is not JSON of that shape. */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return JsonUtil.parseJsonObject(json, clazz);
    }
}
