/*
 * Contract for one form event: takes the request JSON and returns the reply map.
 */
package kd.qmc.pqt.new8d.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 新 8D 表单自定义控件事件的处理器，返回回传给控件的数据
 */
public interface EventHandler {

    Map<String, Object> handle(JSONObject requestData);
}
