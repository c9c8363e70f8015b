/*
 * Produces JSON response strings with fastjson from small HashMaps. The success variants set code
 * 200 and success true, while failure sets the caller's code with success false. Every call adds a
 * fresh random UUID as requestId.
 */
package com.ys.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JsonMessageBuilder {
    //定义常用Json返回数据格式
    public static final String success(){
        Map<String,Object> mapper=new HashMap<>(3);
        mapper.put("code", 200);
        mapper.put("success", true);
        mapper.put("requestId", generateRequestId());
        return JSON.toJSONString(mapper);
    }
    
    public static final String success(Object data){
        Map<String,Object> mapper=new HashMap<>(4);
        mapper.put("code", 200);
        mapper.put("success", true);
        mapper.put("requestId", generateRequestId());
        mapper.put("data", data);
        return JSON.toJSONString(mapper);
    }
    
    /**
     * Adds pageInfo under its own key beside data.
     */
    public static final String success(Object data,PageInfo pageInfo){
        Map<String,Object> mapper=new HashMap<>(5);
        mapper.put("code", 200);
        mapper.put("success",true );
        mapper.put("requestId", generateRequestId());
        mapper.put("data", data);
        mapper.put("pageInfo", pageInfo);
        return JSON.toJSONString(mapper);
    }
    
    /**
     * code is passed through unchanged, so any Integer, even 200, appears alongside success false.
     */
    public static final String failure(Integer code,String message){
        Map<String,Object> mapper=new HashMap<>(4);
        mapper.put("code", code);
        mapper.put("success",false);
        mapper.put("requestId",generateRequestId());
        mapper.put("message", message);
        return JSON.toJSONString(mapper);
    }
    

    /**
     * Returns a new version-4 random UUID on each call, as a 36-character hyphenated string.
     */
    public static final String generateRequestId(){
        return UUID.randomUUID().toString();
    }


}
