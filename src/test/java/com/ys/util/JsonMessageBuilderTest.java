package com.ys.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class JsonMessageBuilderTest {

    @Test
    public void pageInfoIsWrittenBesideTheData() {
        JSONObject json = JSON.parseObject(JsonMessageBuilder.success("rows", new PageInfo(2, 20, 41)));
        assertEquals(200, json.getIntValue("code"));
        assertEquals("rows", json.getString("data"));
        assertEquals(2, json.getJSONObject("pageInfo").getIntValue("pageNum"));
        assertEquals(20, json.getJSONObject("pageInfo").getIntValue("pageSize"));
        assertEquals(41, json.getJSONObject("pageInfo").getLongValue("total"));

        JSONObject failure = JSON.parseObject(JsonMessageBuilder.failure(84002, "no device"));
        assertEquals(false, failure.getBoolean("success"));
        assertEquals("no device", failure.getString("message"));
    }
}
