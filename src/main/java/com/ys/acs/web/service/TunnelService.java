/*
 * Connects the ACS to its tunnel back end in two ways: local tunnel objects chosen by the
 * configured tunnel type, and an HTTP tunnel server. The server allocates, cleans, force-quits and
 * establishes per-device ports. getTunnel returns an SSHTunnel only for the SSH type and null
 * otherwise, and the sn-based wrappers turn that null into null or false. Each HTTP call builds a
 * form with sn, a proxy where needed, a millisecond timestamp and a sig field, then hands it to
 * post, which parses the JSON reply into a ResponseMessage.
 */
package com.ys.acs.web.service;

import com.alibaba.fastjson.JSON;
import com.ys.acs.Application;
import com.ys.acs.web.ResponseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TunnelService {

    public static final String STATE_UNUSED = "unused";
    public static final String STATE_PUNCH = "punch";
    public static final String STATE_CONNECTED = "connected";
    public static final String STATE_CLOSING = "closing";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_WAIT = "close_wait";

    /*
     * 根据配置的隧道类型创建对应的隧道实现，不支持的类型返回null
     */
    private static AbstractTunnel getTunnel(){
        // A new tunnel object is created on every call, so this class keeps no tunnel state
        // between calls.
        AbstractTunnel tunnel = null;
        Application app = Application.getInstance();
        if(Application.TunnelType.SSH == app.getTunnelType()){
            tunnel = new SSHTunnel();
        }
        return tunnel;
    }
    /*
     * 通过SN标识恢复隧道
     */
    public static AbstractTunnel getTunnelBySn(String sn) {
        AbstractTunnel tunnel = getTunnel();
        if(tunnel == null){
            return null;
        }
        return tunnel.select(sn);
    }

    /*
     * 查看SN对应的端口是否处于WAIT状态
     */
    public static boolean portIsWait(String sn) {
        AbstractTunnel tunnel = getTunnel();
        if(tunnel == null){
            return false;
        }
        return tunnel.portIsWait(sn);
    }

    /*
     * 将SN对应的端口置为未使用
     */
    public static boolean setPortUnused(String sn) {
        AbstractTunnel tunnel = getTunnel();
        if(tunnel == null){
            return false;
        }
        return tunnel.setPortUnused(sn);
    }


    private static final String GET_FREE_PORT = "/getFreePort";
    private static final String CLEAN_TUNNEL = "/cleanPort";
    private static final String FORCE_QUIT_TUNNEL = "/forceQuit";
    private static final String ESTABLISH_TUNNEL = "/establish";
    /**
     * Read once while the class initializes, so the value is whatever Application holds when
     * TunnelService is first loaded, and later changes are not seen.
     */
    private static final String TUNNEL_SERVER = Application.getInstance()
                                           .getTunnlHttpServer();
    /**
     * 注册SN到隧道协议分配一个可用端口。
     * <p/>
     * 接口：
     * POST /getFreePort
     * <p/>
     * Request:
     * sn      CPE的序列号
     * ts      时间戳（毫秒）
     * sig     签名
     */
    public static ResponseMessage getFreePort(String sn)
            throws IOException {
        // The endpoint URL is the server base plus the endpoint constant, joined by plain
        // concatenation; each constant supplies its own leading slash.
        String url = TUNNEL_SERVER + GET_FREE_PORT;
        // Milliseconds since the epoch, sent as a decimal string in the ts field.
        long timestamp = Calendar.getInstance()
                                      .getTimeInMillis();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("sn", sn));
        pairs.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
        pairs.add(new BasicNameValuePair("sig", "signature"));
        return post(url, pairs);
    }

    /**
     * 通过传入一个SN序列号，为CPE清除之前可能存在的端口开启记录。
     * <p/>
     * 接口：
     * POST /cleanPort
     * <p/>
     * Request:
     * sn      CPE的序列号
     * ts      时间戳（毫秒）
     * sig     签名
     */
    public static ResponseMessage cleanPort(String sn)
            throws IOException {

        String url = TUNNEL_SERVER + CLEAN_TUNNEL;
        long timestamp = Calendar.getInstance()
                                      .getTimeInMillis();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("sn", sn));
        pairs.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
        pairs.add(new BasicNameValuePair("sig", "signature"));
        return post(url, pairs);
    }

    /**
     * 通过传入一个SN序列号，为CPE清除正在开启的中的端口信息。
     * <p/>
     * 接口：
     * POST /forceQuit
     * <p/>
     * Request:
     * sn      CPE的序列号
     * ts      时间戳（毫秒）
     * sig     签名
     */
    public static ResponseMessage forceQuit(String sn)
            throws IOException {

        String url = TUNNEL_SERVER + FORCE_QUIT_TUNNEL;
        long timestamp = Calendar.getInstance()
                                      .getTimeInMillis();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("sn", sn));
        pairs.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
        pairs.add(new BasicNameValuePair("sig", "signature"));

        return post(url, pairs);
    }


    /**
     * 为SN建立隧道。
     * <p/>
     * 接口：
     * POST /establish
     * <p/>
     * Request:
     * sn      CPE的序列号
     * proxy   代理服务器地址
     * ts      时间戳（毫秒）
     * sig     签名
     */
    public static ResponseMessage establishTunnel(String sn, String proxy)
            throws IOException {
        String url = TUNNEL_SERVER + ESTABLISH_TUNNEL;
        long timestamp = Calendar.getInstance()
                                      .getTimeInMillis();

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("sn", sn));
        // The proxy address is the only extra field, and it is sent in the order shown, between sn
        // and ts.
        pairs.add(new BasicNameValuePair("proxy", proxy));
        pairs.add(new BasicNameValuePair("ts", Long.toString(timestamp)));
        pairs.add(new BasicNameValuePair("sig", "signature"));
        return post(url, pairs);
    }

    private static ResponseMessage post(String url, List<NameValuePair> pairs)
            throws IOException {
        // The pairs go as a form-urlencoded body; UrlEncodedFormEntity without a charset argument
        // encodes them as ISO-8859-1.
        HttpPost httpPost = new HttpPost(url);

        httpPost.setEntity(new UrlEncodedFormEntity(pairs));
        // A new client is created for every request, and try-with-resources closes both the client
        // and the response, so no connection is reused across calls.
        try (CloseableHttpClient closeableHttpClient = HttpClients.createDefault();
             CloseableHttpResponse response = closeableHttpClient.execute(httpPost)) {
            HttpEntity respEntity = response.getEntity();
            // The body is parsed as JSON whatever the HTTP status. Connection or read failures
            // reach the caller as IOException, and a body that fastjson cannot parse makes it
            // throw its own runtime exception.
            return JSON.parseObject(EntityUtils.toString(respEntity),
                                    ResponseMessage.class);
        }
    }
}
