/*
 * Runs one TR-069 session for a single device on its own thread, driven by the Inform that opened
 * the session. The run method looks up the device record, then handles the inform's events, forces
 * the periodic inform interval, reads GPS data, refreshes and saves the device record, optionally
 * starts a configuration upload, and finally queues an end-of-session marker. Each RPC goes out
 * through invoke, which hands it over a one-slot request queue and waits on a one-slot response
 * queue; receiveRequest and sendResponse serve the other end of those queues. Tunnel state is kept
 * in step between the database record, the tunnel server reached through TunnelService and the
 * device's tunnel parameters.
 */
package com.ys.acs.web.service;

import com.alibaba.fastjson.JSON;
import com.ys.acs.Application;
import com.ys.acs.dao.domain.AlarmMessageStruct;
import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;
import com.ys.acs.redis.MyJedisPool;
import com.ys.acs.redis.bean.AlarmMessage;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.rpc.Fault;
import com.ys.acs.tr069.rpc.GetParameterValues;
import com.ys.acs.tr069.rpc.GetParameterValuesResponse;
import com.ys.acs.tr069.rpc.Inform;
import com.ys.acs.tr069.rpc.SetParameterValues;
import com.ys.acs.tr069.rpc.SetParameterValuesResponse;
import com.ys.acs.tr069.rpc.TR069ServiceEnding;
import com.ys.acs.tr069.rpc.Upload;
import com.ys.acs.tr069.rpc.UploadResponse;
import com.ys.acs.tr069.rpc.X_Yeastar_GetAlarm;
import com.ys.acs.tr069.rpc.X_Yeastar_GetAlarmResponse;
import com.ys.acs.tr069.struct.EventStruct;
import com.ys.acs.tr069.struct.ParameterValueStruct;
import com.ys.acs.web.ResponseMessage;
import com.ys.util.MyStringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * Extends Thread so the whole RPC sequence in run can block on queue waits without holding up the
 * threads that call receiveRequest and sendResponse.
 */
public class TR069Service extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(TR069Service.class);
    /**
     * Device serial number taken from the Inform; it keys every database, tunnel-server and log
     * call in this session.
     */
    private String deviceKey;
    private Inform lastInform;
    /**
     * Device record loaded in run. Handlers change it only in memory and updateHostStatusInfo
     * saves it, so it must be non-null before any handler runs, which run checks.
     */
    private DeviceInfo host;
    private List<EventStruct> events;
    /**
     * Carries RPCs from this thread, and finally the TR069ServiceEnding marker, to whoever calls
     * receiveRequest.
     */
    private BlockingQueue<Message> reqQueue;
    /**
     * Carries the device's reply from sendResponse back to the invoke call that is waiting for it.
     */
    private BlockingQueue<Message> respQueue;

    public TR069Service(Inform inform) {
        lastInform = inform;
        // Capacity one on both queues means only one RPC can be outstanding: a second offer waits
        // until receiveRequest takes the first, up to the timeout.
        reqQueue = new LinkedBlockingQueue<>(1);
        respQueue = new LinkedBlockingQueue<>(1);
    }

    @Override
    public void run() {
        // These fields are filled when the thread starts rather than in the constructor, so they
        // are only valid once run has begun.
        deviceKey = lastInform.getSerialNumber();
        events = lastInform.getEventStructs();
        LOG.info("## {} tr069 service task starting ##", deviceKey);

        try {
            // A FinderException is only logged, leaving host null so the check below ends the
            // session.
            host = DeviceService.findDevice(deviceKey);
        } catch (FinderException e) {
            LOG.warn("{} db query error", deviceKey);
        }
        if (host == null) {
            LOG.warn("{} device does not belong to anyone", deviceKey);
            // The end marker is still queued for an unknown device, so a caller of receiveRequest
            // gets it instead of waiting for a request that never comes.
            tr069Ending();
            return;
        }

        //先更新device_info event
        handleHostEvents();

        //检查参数
        checkParameters();

        // Order matters: the event, parameter and GPS steps only change host in memory,
        // updateHostStatusInfo then writes it in one save, the upload step runs after that save,
        // and the end marker goes last so no RPC is queued after it.
        getGpsInfo();

        updateHostStatusInfo();

        handleUploadEvents();

        tr069Ending();
    }

    /**
     * 处理host 事件
     * 云平台与设备关联, 更新状态
     * 判断事件类型
     */
    protected void handleHostEvents() {
        // Event handling is exclusive at the top: a bootstrap inform only removes any tunnel and a
        // boot inform only re-checks the tunnel with boot=1, and both return, so the alarm,
        // connection-request, value-change and protocol-change steps below run only for other
        // informs.
        LOG.info("-- {} Handling event: {} --", deviceKey, events.toString());
        // Any inform marks the device active; a value-change inform below may turn this into
        // disable, and updateHostStatusInfo persists whichever state is left.
        host.setState("active");

        //恢复出厂设置(0 BOOTSTRAP)
        //清除内网穿透配置
        if (lastInform.isEvent("0 BOOTSTRAP")) {
            //清除内网穿透
            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
            if (tunnel != null) {
                // cleanupTunnel drops the server-side config and deletes the database tunnel
                // record.
                cleanupTunnel(tunnel);
            }

            return;
        }

        //重启(1 BOOT)
        if (lastInform.isEvent("1 BOOT")) {
            // boot=1 makes a connected tunnel get punched again instead of only having its
            // remaining time synced.
            checkTunnelState(1);

            // Reset only after checkTunnelState, because its no-tunnel branch reads the closing
            // trigger before it is cleared here.
            host.setTriggerEvent(CpeReconnectService.TRIGGER_NONE);

            return;
        }

        //周期性上报(2 PERIODIC)
        //上报告警消息
        if (lastInform.isEvent("2 PERIODIC") || lastInform.isEvent("1 BOOT")) {
            String alarmCountStr = lastInform.getParameter("Device.Yeastar.Alarm.AlarmCounts");
            // The alarm count comes from the Inform itself; the alarm list is fetched with an
            // extra RPC only when the count parses above zero, e.g. "3" triggers the fetch while
            // "0" or a missing parameter skips it. A non-numeric value throws
            // NumberFormatException out of run.
            if (alarmCountStr != null && Integer.parseInt(alarmCountStr) > 0) {
                Message m_gpvr;
                LOG.debug("alarmCount : {}", Integer.parseInt(alarmCountStr));
                m_gpvr = invoke(new X_Yeastar_GetAlarm(), Application.WAIT_TIMEOUT);
                // A Fault or a timed-out (null) reply fails the instanceof test, so no alarms are
                // pushed for this inform.
                if (m_gpvr instanceof X_Yeastar_GetAlarmResponse) {
                    X_Yeastar_GetAlarmResponse resp = (X_Yeastar_GetAlarmResponse) m_gpvr;
                    List<AlarmMessageStruct> alarmMessageStructs = resp.getAlarmMessage();
                    System.out.println("alamMessgeStructs is:" + alarmMessageStructs.toString());
                    String[] alarmJsonArray = alarmMsgs2JsonStrArray(lastInform.getSerialNumber(), alarmMessageStructs);
                    // Each alarm becomes its own JSON element in the Redis list named alarm, which
                    // another consumer reads.
                    pushAlarmJson2Queue(alarmJsonArray);
                }
            }
        }

        // Periodic and connection-request informs only sync the tunnel with boot=0; the
        // value-change branch runs only when neither of those events is present.
        if (lastInform.isEvent("2 PERIODIC") || lastInform.isEvent("6 CONNECTION REQUEST")) {
            //检查内网穿透是否符合状态, 该触发则触发
            checkTunnelState(0);

            host.setTriggerEvent(CpeReconnectService.TRIGGER_NONE);
        } else if (lastInform.isEvent("4 VALUE CHANGE")) {
            String remainTime = lastInform.getParameter("Device.Yeastar.Tunnel.RemainTime");
            String opening = lastInform.getParameter("Device.Yeastar.Tunnel.Opening");
            String enableCWMP = lastInform.getParameter("Device.ManagementServer.EnableCWMP");
            String webProtocol = lastInform.getParameter("Device.Yeastar.Tunnel.WebProtocol");
            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);

            // Any of the three parameters reported as "0" means the device has stopped its tunnel
            // or management link, so the server side is torn down; a missing parameter is null and
            // never matches.
            if ("0".equals(remainTime) || "0".equals(opening) || "0".equals(enableCWMP)) {
                LOG.debug("{} remainTime: {}, opening: {}, enablecwmp: {}, webprotocol: {}", deviceKey, remainTime, opening, enableCWMP, webProtocol);
                if (tunnel != null) {
                    cleanupTunnel(tunnel);
                }
            }

            // Turning CWMP off marks the device disable unless it is already abandon, which this
            // step never overrides.
            if ("0".equals(enableCWMP) && !"abandon".equals(host.getState())) {
                LOG.info("{} disable client!", deviceKey);
                host.setState("disable");
            }

            // changeNginxConfig itself ignores values other than http and https, so only the null
            // check is needed here.
            if (webProtocol != null) {
                changeNginxConfig(webProtocol);
            }

            // Runs for every value-change inform and compares the Inform URL with the stored one
            // before updateHostStatusInfo overwrites the stored URL.
            checkDeviceOuterIP();
        }

        //处理协议修改
        String protocolChange = lastInform.getParameter("Device.Yeastar.Tunnel.ProtocolChanging");
        LOG.info("=======protocolChage {}=======", protocolChange);
        AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
        // Only a ProtocolChanging value of exactly "1" with a database tunnel rebuilds the
        // mappings: old ports are cleared, protocol and ports are re-read from the device by RPC,
        // new mappings are built, then the record is saved.
        if (protocolChange != null && protocolChange.equals("1") && tunnel != null) {
            tunnel.clearMappingPort();
            getTunnelProtocol(tunnel);
            tunnel.buildMappingPort();
            tunnel.update();
        }
    }

    protected void handleUploadEvents() {
        deployUploadEvents();
    }

    /**
     * 支持 Up Configuration File
     * 分别针对 0 BOOTSTRAP, 1 BOOT, 2 PERIODIC
     */
    protected void deployUploadEvents() {
        //判断是否要上传
        if (!lastInform.isEvent("0 BOOTSTRAP") && !lastInform.isEvent("1 BOOT") &&
                !(lastInform.isEvent("2 PERIODIC") && TransferService.isNeedUploadConfig(deviceKey))) {
            // Uploads are deployed on every bootstrap or boot inform, but on periodic informs only
            // when TransferService reports the config is due; any other inform returns here.
            LOG.debug("~~ {} no need to deploy upload config task", deviceKey);
            return;
        }

        LOG.info("-- deploy upload config task to {} --", deviceKey);
        TransFileTask tft = TransferService.deployUploadConfigTask(deviceKey);
        // A negative task id marks a failed insert, so no Upload RPC is sent for a task that has
        // no row.
        if (tft.getTask_id() < 0) {
            LOG.error("~~ insert upload task failed");
            return;
        }

        sendUploadRpc(tft);
    }

    protected void sendUploadRpc(TransFileTask tft) {
        Upload ul = new Upload();
        ul.setDelaySeconds(0);
        ul.setFileType("1 Vendor Configuration File");
        ul.setUrl(TransferService.getUploadUrl(tft.getSn()));
        // The command key carries the task id; per TR-069 the device echoes CommandKey when it
        // reports the transfer, which ties the result back to this task. A delay of 0 asks the
        // device to start at once.
        ul.setCommandKey(tft.getTask_id().toString());

        int status;
        Message m_tr = invoke(ul, Application.WAIT_TIMEOUT);

        if (m_tr instanceof UploadResponse) {
            UploadResponse ulResponse = (UploadResponse) m_tr;
            status = ulResponse.getStatus();
        } else if (m_tr instanceof Fault) {
            status = -1;
            Fault f = (Fault) m_tr;
            LOG.error("{} Upload reponse fault, code: {} {}, detail: {}", deviceKey, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        } else {
            status = -2;
            LOG.error("{} Upload response is not expect.", deviceKey);
        }

        LOG.info("Upload response status {}", status);
        // Status 0 moves the task to STAGE_START; any other device status, the -1 used for a Fault
        // and the -2 used for any other or missing reply all mark it STAGE_FAILED.
        if (status == 0) {
            tft.setStage(TransferService.STAGE_START);
            TransferService.updateTransFileTaskStage(tft);
        } else {
            tft.setStage(TransferService.STAGE_FAILED);
            TransferService.updateTransFileTaskStage(tft);
        }
    }

    //将告警信息的json字符串放入redis中
    private boolean pushAlarmJson2Queue(String[] alarmJsonArray) {
        long count;
        Jedis jedis = MyJedisPool.getJedisObject();
        try {
            count = jedis.lpush("alarm", alarmJsonArray);
        } finally {
            // The connection goes back to the pool even when lpush throws.
            MyJedisPool.recycleJedisOjbect(jedis);
        }
        // lpush returns the list length after the push, so any successful push of one or more
        // elements gives a count above zero.
        return count > 0;
    }

    //上层消费redis告警信息
    private String popJsonFromQueue(String name) {
        String str;
        Jedis jedis = MyJedisPool.getJedisObject();
        try {
            // rpop takes from the opposite end to lpush, so together they make the list first-in
            // first-out; it returns null when the list is empty.
            str = jedis.rpop(name);
        } finally {
            MyJedisPool.recycleJedisOjbect(jedis);
        }

        return str;
    }

    //将AlarmMessageStruct转换为AlarmMessage的json字符串数组
    private static String[] alarmMsgs2JsonStrArray(String sn, List<AlarmMessageStruct> alarmMessageStructs) {
        List<String> alarmMsgList = new ArrayList<>();
        AlarmMessage tempMsg;
        for (AlarmMessageStruct ams : alarmMessageStructs) {
            // Each AlarmMessage gets the serial number, event id, params serialized by
            // MyStringUtil and the current Unix time in seconds, taken per element so entries of
            // one batch can differ by a second.
            tempMsg = new AlarmMessage(sn, ams.getEventId(), MyStringUtil.params2JsonStr(ams.getParams()), Long.toString(System.currentTimeMillis() / 1000));
            LOG.debug("push tempMsg to alarm queue : " + tempMsg.toString());
            alarmMsgList.add(JSON.toJSONString(tempMsg));
        }
        String[] alarmJsonArray = new String[alarmMsgList.size()];

        // An empty struct list yields an empty array.
        return alarmMsgList.toArray(alarmJsonArray);
    }

    /**
     * 重启时(Event Inform 1 BOOT),或者周期性上报inform(Event Inform 2 PERIODIC),检查内网穿透是否与数据库一致
     * 数据库中无tunnel时, 若需要则清除设备上已过期的内网穿透
     * 状态为punch或failed时, 建立内网穿透
     * 状态为connected时, boot=1重新建立内网穿透, boot=0同步剩余时间
     * 状态为closing时, 清除内网穿透
     */
    protected void checkTunnelState(int boot) {
        LOG.debug("{} server check, whether to re-establish tunnel", deviceKey);

        // A port in close-wait is resolved first: if the device still reports a running tunnel it
        // is told to close by writing RemainTime 0, otherwise the server port is released at once.
        if (TunnelService.portIsWait(deviceKey)) {
            LOG.info("{} tunnel is close_wait", deviceKey);
            if (deviceTunnelIsRunning()) {
                setTunnelRemainTime(0);
            } else {
                TunnelService.setPortUnused(deviceKey);
            }
        }

        AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
        if (tunnel == null) {
            /*
            * 如果服务端此时tunnel是空表示服务端已经过期, 若没有清除设备上的内网穿透,需要在此清除
            * */
            if (host.getTriggerEvent() == CpeReconnectService.TRIGGER_TUNNEL_CLOSING) {
                LOG.info("{} expire tunnel need clean on device", deviceKey);
                setTunnelRemainTime(0);
                try {
                    ResponseMessage msg = TunnelService.forceQuit(deviceKey);
                    if (!msg.getSuccess()) {
                        LOG.error("{} remove nginx config failed. msg: {}", deviceKey, msg);
                    }
                } catch (IOException e) {
                    LOG.error("{} remove nginx config failed. network failed.", deviceKey);
                }
            }

            LOG.info("{} do not need to establish a tunnel", deviceKey);
            return;
        }

        String tunnelState = tunnel.getState();

        LOG.info("{} need to establish a tunnel, db tunnel state {}", deviceKey, tunnelState);

        // punch and failed always punch; connected punches again only for boot=1 and otherwise
        // syncs remaining time; closing tells the device to stop and deletes the record; any other
        // state is left alone.
        switch (tunnelState) {
            case "punch":
            case "failed":
                establishTunnel(tunnel);
                break;
            case "connected":
                if (boot == 1) {
                    establishTunnel(tunnel);
                } else {
                    modifyTunnelRemainingTime(tunnel);
                }
                break;
            case "closing":
                setTunnelRemainTime(0);
                cleanupTunnel(tunnel);
                break;
            default:
                break;
        }
    }

    /**
     * 检查参数上报时间
     */
    protected void checkParameters() {
        checkPeriodicInformInterval();
    }

    /**
     * 检查设备外网IP
     * 判断同步设备外网IP地址是否发生变化(Inform.Url)
     */
    protected void checkDeviceOuterIP() {
        //若无URL参数,直接退出
        String currentDeviceOuterAddress = lastInform.getUrl();
        // Both addresses must be present: no Inform URL or an empty stored URL skips the check.
        if (currentDeviceOuterAddress == null) {
            return;
        }

        String lastDeviceOuterAddress = host.getUrl();
        if (StringUtils.isEmpty(lastDeviceOuterAddress)) {
            return;
        }

        //只取IP部分
        String lastDeviceOuterIP = lastDeviceOuterAddress.substring(0, lastDeviceOuterAddress.lastIndexOf(':'));
        String currentDeviceOuterIP = currentDeviceOuterAddress.substring(0, currentDeviceOuterAddress.lastIndexOf(':'));

        if (lastDeviceOuterAddress.startsWith("udp://") && !lastDeviceOuterIP.equals(currentDeviceOuterIP)) {
            LOG.info("{} udp reconnect ip changed {} -> {}", deviceKey, lastDeviceOuterIP, currentDeviceOuterIP);

            AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);
            if (tunnel != null) {
                //重新建立隧道
                setTunnelRemainTime(0);
                establishTunnel(tunnel);
            }
        }
    }

    /**
     * convert "yyyyMMdd HH:mm:ss" to long
     *
     * @param dateStr "yyyyMMdd HH:mm:ss"
     * @return Unix时间戳(秒), 解析失败返回-1
     */
    public static Long gpsDateStringToLong(String dateStr) {
        Long timeLong;
        // A new SimpleDateFormat is made per call because that class is not thread-safe and this
        // static method can be reached from several session threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd' 'HH:mm:ss");
        // The text is read as UTC and milliseconds are divided down to Unix seconds; a parse
        // failure is logged and returns -1.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdf.parse(dateStr);
            timeLong = date.getTime() / 1000;
        } catch (ParseException e) {
            LOG.error("Date parse error:", e);
            timeLong = -1L;
        }

        LOG.info("-- {} {} --", date, timeLong);
        return timeLong;
    }

    /**
     * convert "* KM/h" to float
     *
     * @param speedStr "* KM/h"
     * @return km/h
     */
    public static Float gpsSpeedStringToFload(String speedStr) {
        // Only the text before the first space is parsed, e.g. "12.5 KM/h" gives 12.5; text
        // without a leading number throws NumberFormatException.
        String[] sub = speedStr.split(" ");
        Float speed = Float.parseFloat(sub[0]);
        return speed;
    }

    /**
     * 当设备获取GPS详细信息时 GET commands:
     * - Device.Yeastar.GpsInfo.Latitude
     * - Device.Yeastar.GpsInfo.Longtitude
     * - Device.Yeastar.GpsInfo.Time
     * - Device.Yeastar.GpsInfo.Speed
     *
     * @param deviceGpsInfo 判空后传入参数
     * @return 是否成功
     */
    private Boolean getGpsInfoDetail(DeviceGpsInfo deviceGpsInfo) {
        Boolean res = true;
        Integer time = 0;
        LOG.debug("{} get gps detail", deviceKey);

        //GetParameterValues Device.Yeastar.GpsInfo.
        //gpsRoot eg: Device.
        String gpsRoot = lastInform.getRoot() + ".Yeastar.GpsInfo.";
        String lat = gpsRoot + "Latitude";
        String lng = gpsRoot + "Longtitude";
        String time1 = gpsRoot + "Time";
        String speed = gpsRoot + "Speed";

        GetParameterValues gpv = new GetParameterValues(gpsRoot);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse resp = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = resp.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                LOG.info("gpv {} {}", p.getName(), p.getValue());

                // Any of the four fields present but empty aborts with false even if others were
                // already set; fields the device did not return stay unset and still count as
                // success.
                if (p.getName().equals(lat)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", lat);
                        return false;
                    }
                    deviceGpsInfo.setLat(Float.parseFloat(p.getValue()));
                } else if (p.getName().equals(lng)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", lng);
                        return false;
                    }
                    deviceGpsInfo.setLng(Float.parseFloat(p.getValue()));
                } else if (p.getName().equals(time1)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", time1);
                        return false;
                    }
                    // A bad time string is stored as -1 by gpsDateStringToLong rather than failing
                    // this method.
                    deviceGpsInfo.setTime(gpsDateStringToLong(p.getValue()));
                } else if (p.getName().equals(speed)) {
                    if (p.getValue().isEmpty()) {
                        LOG.error("{} is empty", speed);
                        return false;
                    }
                    deviceGpsInfo.setSpeed(gpsSpeedStringToFload(p.getValue()));
                }
            }
        } else {
            LOG.error("get gps info failed!!!");
            res = false;
        }

        return res;
    }

    /**
     * 如果设备启用了GPS
     * 步骤:
     * 1. GET Device.Yeastar.GpsInfo.Enable
     * 2. GET Device.Yeastar.GpsInfo.[Latitude, Longtitude, Time, Speed]
     * 3. 将获取的信息存入数据库, 并更新DeviceInfo.gps
     */
    protected void getGpsInfo() {
        String gpsEnable;
        Integer deviceId = host.getId();

        DeviceGpsInfo deviceGpsInfo = null;

        gpsEnable = lastInform.getParameter("Device.Yeastar.GpsInfo.Enable");

        // A missing, "0" or empty Enable parameter counts as disabled; any other value sets gps to
        // "1" and queries the device.
        if ((gpsEnable == null) || ("0".equals(gpsEnable)) || gpsEnable.isEmpty()) {
            LOG.info("device {} gps function is disabled", deviceKey);
            host.setGps("0");
        } else {
            LOG.info("now try to get device {} gps information", deviceKey);
            host.setGps("1");
            if (deviceGpsInfo == null) {
                deviceGpsInfo = new DeviceGpsInfo();
                deviceGpsInfo.setDeviceId(deviceId);//set device_id
            }

            // A GPS row is added only when the device answered the detail read with no empty field.
            if (getGpsInfoDetail(deviceGpsInfo)) {
                DeviceGpsService.add(deviceGpsInfo);
            }
        }
    }

    protected void updateHostStatusInfo() {
        // Version, event and model fields are copied straight from the Inform; GMTLast is the
        // current Unix time in seconds.
        host.setFirmware(lastInform.getSoftwareVersion());
        host.setHardware(lastInform.getHardwareVersion());
        host.setEvent(lastInform.getEventStructs().toString());
        host.setModel(lastInform.getDeviceIdStruct().getProductClass());
        host.setGMTLast(Calendar.getInstance().getTimeInMillis() / 1000); //GMT时间

        // The Inform's uptime string is only a fallback: the value read by RPC below replaces it
        // when positive.
        if (!StringUtils.isEmpty(lastInform.getUptime())) {
            host.setUptime(lastInform.getUptime());
        }

        if (!StringUtils.isEmpty(lastInform.getUrl())) {
            host.setUrl(lastInform.getUrl());
        }

        // getDeviceUptime returns -3 or -2 when the read fails, so only a real positive count is
        // formatted, e.g. 90061 becomes "1 day(s), 01:01:01".
        long uptime = getDeviceUptime();
        if (uptime > 0) {
            String uptimeStr = convertToReadableTime(uptime);
            host.setUptime(uptimeStr); // 格式为d day(s), h:m:s
        }

        // This single save persists everything earlier steps changed on host, including state,
        // trigger event, gps flag and URL.
        boolean isUpdated = DeviceService.updateDevice(host);
        LOG.info("{}: update device status {}", deviceKey, isUpdated ? "success" : "failed");
    }

    protected void tr069Ending() {
        LOG.info("## {} tr069 service task ending ##", deviceKey);
        try {
            // The end marker uses the same one-slot queue, so it waits up to WAIT_TIMEOUT seconds
            // for the previous request to be taken; a slot still full after that makes offer
            // return false, which leaves no log line, and only an interrupt is logged.
            reqQueue.offer(new TR069ServiceEnding(), Application.WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error("{} offer tr069Ending Event to reqQueue failed.", deviceKey);
        }
    }

    /**
     * 检查设备上报时间, 不为60秒时重设为60秒
     */
    protected void checkPeriodicInformInterval() {
        LOG.debug("{} check periodic time", deviceKey);
        int periodicTime;

        String pii = lastInform.getRoot() + ".ManagementServer.PeriodicInformInterval";
        GetParameterValues gpv = new GetParameterValues(pii);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        // -3 remains when no reply or no matching name arrives and -2 when the value is null; both
        // go through the same comparison, so a failed read normally leads to writing
        // PERIODIC_TIME.
        periodicTime = -3;
        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse resp = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> params = resp.getParameterValueStructs();

            for (ParameterValueStruct p : params) {
                if (p.getName().equals(pii)) {
                    String periodicTimeStr = p.getValue();
                    periodicTime = (periodicTimeStr != null) ? Integer.parseInt(periodicTimeStr) : -2;
                    break;
                }
            }
        }

        // Any reported interval different from PERIODIC_TIME gets one SetParameterValues with the
        // configured value; the reply only decides which log line appears.
        if (periodicTime != Application.PERIODIC_TIME) {
            SetParameterValues spv = new SetParameterValues();
            spv.addParameterValueStruct(new ParameterValueStruct(pii, Integer.toString(Application.PERIODIC_TIME)));

            Message m_spvr = invoke(spv, Application.WAIT_TIMEOUT);
            if (m_spvr instanceof SetParameterValuesResponse)
                LOG.info("{} sync periodic time to {} seconds", deviceKey, Application.PERIODIC_TIME);
            else
                LOG.error("{} sync periodic time to {} seconds failed", deviceKey, Application.PERIODIC_TIME);
        } else {
            LOG.info("{} periodic time is {} seconds", deviceKey, Application.PERIODIC_TIME);
        }
    }

    /**
     * 建立SSH内网穿透
     *
     * @param tunnel 内网穿透信息
     */
    protected void establishTunnel(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS SSHTunnelInfo is NULL");
            return;
        }

        // A mapping port of 0 means the server has not assigned one; a free ip and port are
        // requested from TunnelService, and a refusal ends the method before punching or saving.
        if (tunnel.getWebMappingPort() == 0) {
            try {
                ResponseMessage msg = TunnelService.getFreePort(deviceKey);
                if (!msg.getSuccess()) {
                    LOG.error("{} get free port failed. msg: {}", deviceKey, msg);
                    return;
                }
                Map<String, Object> map = msg.getData();
                tunnel.setLocalIp((String) map.get("ip"));
                tunnel.setWebMappingPort((Integer) map.get("port"));
                LOG.info("{} get ip {} and port {}", deviceKey, tunnel.getDeviceIp(), tunnel.getWebMappingPort());
            } catch (IOException e) {
                LOG.error("{} get free port failed. network failed. ", deviceKey);
            }
        }

        LOG.info("ready to punch {} tunnel", tunnel.typeOut());
        // punchTunnel sends the device RPC and lets the tunnel object set its own state from the
        // reply, which the check below reads.
        punchTunnel(tunnel);
        LOG.info("{} tunnel : {}, state {}", tunnel.typeOut(), tunnel.toString(), tunnel.getState());

        String state = tunnel.getState();

        // Only a connected tunnel has its device protocol and ports read, the server proxy loaded
        // with that protocol (storing the returned domain on success) and its mapping ports built.
        if ("connected".equals(state)) {
            getTunnelProtocol(tunnel);
            try {
                ResponseMessage msg = TunnelService.establishTunnel(deviceKey, tunnel.getDeviceWebProtocol());
                if (msg.getSuccess()) {
                    Map<String, Object> map = msg.getData();
                    tunnel.setDomain((String) map.get("domain"));
                } else {
                    LOG.error("{} load tunnel config failed. msg: {}", deviceKey, msg);
                }
            } catch (IOException e) {
                LOG.error("{} load tunnel config failed. network request failed.", deviceKey);
            }

            tunnel.buildMappingPort();
        }

        // The record is saved whatever state the punch left, so a failed punch is recorded too.
        tunnel.update();
    }

    /**
     * 修改tunnel剩余时间<br/>
     * 设备剩余时间为0, 且数据库剩余时间超过30秒时, 重新打洞<br/>
     * 设备与数据库剩余时间相差超过5秒时, 以数据库为准下发剩余时间<br/>
     * python运行状态变化时, 更新数据库<br/>
     */
    protected void modifyTunnelRemainingTime(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS N2NTunnelInfo is NULL");
            return;
        }

        long deviceRemainingTime = getTunnelRemainTime();
        // Database remaining time is gmtExpire minus the current Unix seconds, floored at 0.
        long remainingTimeInDB = tunnel.getGmtExpire() - Calendar.getInstance().getTimeInMillis() / 1000;
        remainingTimeInDB = remainingTimeInDB > 0 ? remainingTimeInDB : 0;

        // Example: the device reports 0 and the database has 120 s left, so the tunnel is punched
        // again; with 20 s left nothing is sent. Device 290 against database 300 differs by 10,
        // over the 5 s tolerance, so 300 is written; 298 against 300 is left alone. A failed read
        // gives -3, which takes the difference branch.
        if (deviceRemainingTime == 0) {
            if (remainingTimeInDB > 30) {
                LOG.info("{} tunnel remaining time in db has {}, so re-establish a tunnel", deviceKey, remainingTimeInDB);
                punchTunnel(tunnel, true);
            } else {
                LOG.info("{} tunnel remaining time is less than 30 seconds and not re-establish a tunnel", deviceKey);
            }
        } else if (Math.abs(deviceRemainingTime - remainingTimeInDB) > 5){
            LOG.info("{} set tunnel expire time in {} seconds(={} minutes)", tunnel.getSn(), remainingTimeInDB, remainingTimeInDB / 60);
            setTunnelRemainTime(remainingTimeInDB);
        }

        if (getPythonRunning(tunnel)) { //Python状态变化时, 会生成python端口号, 需要记录
            tunnel.update();
        }
    }

    /**
     * 下发内网穿透打洞请求
     */
    protected void punchTunnel(AbstractTunnel tunnel) {
        punchTunnel(tunnel, false);
    }

    protected void punchTunnel(AbstractTunnel tunnel, boolean repunch) {
        LOG.info("In punch {} Tunnel", tunnel.typeOut());

        if (tunnel == null) {
            LOG.warn("ARGS TunnelInfo is NULL");
            return;
        }

        // The tunnel message is built before the server port is cleaned; a failed clean is only
        // logged and the RPC is still sent.
        Message x_tunnel = tunnel.generate_x_tunnel_msg();
        // 清理服务端端口
        try {
            ResponseMessage msg = TunnelService.cleanPort(deviceKey);
            if (!msg.getSuccess()) {
                LOG.error("{} clean port failed. msg {}", deviceKey, msg);
            }
        } catch (IOException e) {
            LOG.error("{} clean port failed. network request failed.", deviceKey);
        }
        LOG.info("{} clear SSH port on server {}:{}", deviceKey, tunnel.getLocalIp(), tunnel.getWebMappingPort());

        Message m_tr = invoke(x_tunnel, Application.WAIT_TIMEOUT);

        // The reply, null on timeout, is passed as is to the tunnel object, which decides the
        // resulting state.
        tunnel.handle_x_tunnel_msgrsp(m_tr, deviceKey);
    }

    protected void cleanupTunnel(AbstractTunnel tunnel) {
        if (tunnel == null) {
            LOG.warn("ARGS {} TunnelInfo is NULL", tunnel.typeOut());
            return;
        }
        LOG.info("{} cleanup tunnel", deviceKey);

        try {

            // Server-side config removal is tried first, but the database record is deleted
            // whether or not it succeeded.
            ResponseMessage msg = TunnelService.forceQuit(deviceKey);
            if (!msg.getSuccess()) {
                LOG.error("{} remove nginx config failed. msg: {}", deviceKey, msg);
            }
        } catch (IOException e) {
            LOG.error("{} remove nginx config failed. network request failed.", deviceKey);
        }

        tunnel.delete();
    }

    /**
     * 改变nginx代理类型
     * @param webProtocol 设备上报的web协议(http/https)
     */
    private void changeNginxConfig(String webProtocol) {
        LOG.info("{} change nginx proxy type to {}", deviceKey, webProtocol);
        // Only http or https, in any letter case, are acted on, and the server is asked to reload
        // the tunnel proxy with that protocol only when a database tunnel exists.
        if (webProtocol == null || (!webProtocol.equalsIgnoreCase("http") && !webProtocol.equalsIgnoreCase("https"))){
            return;
        }

        AbstractTunnel tunnel = TunnelService.getTunnelBySn(deviceKey);

        if (tunnel != null) {
            try {
                ResponseMessage msg = TunnelService.establishTunnel(deviceKey, webProtocol);
                if (!msg.getSuccess()) {
                    LOG.error("{} change nginx proxy failed. msg: {}", deviceKey, msg);
                }
            } catch (IOException e) {
                LOG.error("{} change nginx proxy failed. network request failed.", deviceKey);
            }
        }
    }

    /**
     * 向设备下发隧道剩余时间参数(RemainTime)
     * 用来控制设备关闭时间
     *
     * @param remainingTime 隧道剩余时间(秒)
     */
    protected void setTunnelRemainTime(long remainingTime) {
        LOG.debug("{} set tunnel remainTime", deviceKey, remainingTime);

        // Writing 0 is how the rest of this class tells the device to close its tunnel; a positive
        // value sets how many seconds it stays open.
        String rt = lastInform.getRoot() + ".Yeastar.Tunnel.RemainTime";
        SetParameterValues spv = new SetParameterValues();
        spv.addParameterValueStruct(new ParameterValueStruct(rt, Long.toString(remainingTime)));

        Message m_spvr = invoke(spv, Application.WAIT_TIMEOUT);
        if (m_spvr instanceof SetParameterValuesResponse) {
            SetParameterValuesResponse spvr = (SetParameterValuesResponse) m_spvr;
            // The log shows whether the reply status was 0; no outcome here changes any state.
            LOG.info("{} set device remainTime {}, {}", deviceKey, spvr.getStatus() == 0, remainingTime);
        } else if (m_spvr instanceof Fault) {
            Fault f = (Fault) m_spvr;
            LOG.error("{} SetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rt, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} SetParameterValues {} response is not expect.", deviceKey, rt);
        }
    }

    /**
     * 获取设备内网穿透是否正在运行
     * @return true 表示设备上连接开启,false表示已关闭
     */
    protected boolean deviceTunnelIsRunning() {
        String tr = lastInform.getRoot() + ".Yeastar.Tunnel.TunnelRunning";
        GetParameterValues gpv = new GetParameterValues(tr);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);
        boolean running = false;

        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();
            for (ParameterValueStruct p : parameterValueStructs) {
                if (p.getName().equals(tr)) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other value, a Fault or a timeout leaves false.
                    running = Boolean.parseBoolean(p.getValue());
                    LOG.info("{} get tunnel running {}", deviceKey, p.getValue());
                    break;
                }
            }
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, tr, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        }

        return running;
    }

    /**
     * 根据Inform中的PythonRunning参数更新tunnel的python状态和映射端口
     * @param tunnel 内网穿透信息
     * @return true 表示python运行状态发生变化, false表示无变化
     */
    protected boolean getPythonRunning(AbstractTunnel tunnel) {
        // running holds the stored state as 1 for "yes" and 0 for anything else or null; the
        // Inform's PythonRunning value is compared with it to report a change.
        int running = 0;
        if (tunnel.getPythonRunning() != null) {
            running = (tunnel.getPythonRunning().equals("yes")) ? 1 : 0;
        }
        String pr = lastInform.getParameter("Device.Yeastar.Tunnel.PythonRunning");

        //设备端python未开启
        if(pr == null || "0".equals(pr) || pr.isEmpty()){
            tunnel.setPythonRunning("no");
            if(1 == running){ //由启动状态变为关闭时
                return true;
            }
        }else{ //设备端python开启
            tunnel.setPythonRunning(pr.equals("1") ? "yes" : "no");
            // The python mapping port is derived from the web mapping port, e.g. 20000 gives
            // 30000; it is only set while the device reports python running.
            tunnel.setPythonMappingPort(tunnel.getWebMappingPort() + 10000);
            if(0 == running){ //由关闭状态变为开启时
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备内网穿透的协议和端口
     * Inform参数:
     * - Device.Yeastar.Tunnel.SshdEnable  0 关闭 1 开启
     * GET commands (Device.Yeastar.Tunnel.):
     * - Device.Yeastar.Tunnel.WebProtocol http or https
     * - Device.Yeastar.Tunnel.WebPort
     * - Device.Yeastar.Tunnel.SshdPort
     */
    protected void getTunnelProtocol(AbstractTunnel tunnel) {
        LOG.info("{} get {} tunnel protocol", deviceKey, tunnel.typeOut());
        String rq = lastInform.getRoot() + ".Yeastar.Tunnel.";
        String wpro = lastInform.getRoot() + ".Yeastar.Tunnel.WebProtocol";
        String wport = lastInform.getRoot() + ".Yeastar.Tunnel.WebPort";
        String sport = lastInform.getRoot() + ".Yeastar.Tunnel.SshdPort";
        String sen = lastInform.getParameter("Device.Yeastar.Tunnel.SshdEnable");

        // Only "1" enables sshd; the sshd mapping port is then the web mapping port plus one, e.g.
        // 20000 gives 20001.
        if (sen == null || "0".equals(sen) || sen.isEmpty()){
            tunnel.setSshdEnable("disable");
        } else {
            tunnel.setSshdEnable(sen.equals("1")? "enable" : "disable");
            tunnel.setSshdMappingPort(tunnel.getWebMappingPort() + 1);
        }

        // Called for its side effects on the tunnel; the change flag it returns is not used here.
        getPythonRunning(tunnel); //设置tunnel中python的信息

        // The subtree query returns all tunnel parameters; only protocol, web port and sshd port
        // are copied, with the ports parsed as integers.
        GetParameterValues gpv = new GetParameterValues(rq);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);
        if (m_gpvr instanceof GetParameterValuesResponse) {
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse) m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : parameterValueStructs) {
                LOG.info("get {} : {}", p.getName(), p.getValue());
                if (p.getName().equals(wpro)) {
                    tunnel.setDeviceWebProtocol(p.getValue());
                } else if (p.getName().equals(wport)) {
                    tunnel.setDeviceWebPort(Integer.parseInt(p.getValue()));
                } else if (p.getName().equals(sport)) {
                    tunnel.setDeviceSshdPort(Integer.parseInt(p.getValue()));
                }
            }
        } else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rq, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect.", deviceKey, rq);
        }
    }

    /**
     * @return 获取设备运行时间
     */
    protected long getDeviceUptime() {
        LOG.debug("{} get device uptime", deviceKey);
        String ut = lastInform.getRoot() + ".DeviceInfo.UpTime";
        GetParameterValues gpv = new GetParameterValues(ut);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        // -3 means no reply of the right type or no matching name and -2 a null value; the
        // GetParameterValuesResponse branch returns early, and any Fault or other reply is logged
        // before -3 is returned.
        long uptime = -3;
        if(m_gpvr instanceof GetParameterValuesResponse){
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse)m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();

            for (ParameterValueStruct p : parameterValueStructs) {
                if (p.getName().equals(ut)) {
                    String uptimeStr = p.getValue();
                    uptime = (uptimeStr != null) ? Long.parseLong(uptimeStr) : -2;
                    break;
                }
            }
            LOG.info("{} device uptime {} ({})",
                    deviceKey,
                    uptime,
                    convertToReadableTime(uptime));

            return uptime;
        }else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, ut, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect {}.", deviceKey, ut, m_gpvr);
        }
        return uptime;
    }

    /**
     * @return 获取设备上的内网穿透剩余时间
     */
    protected long getTunnelRemainTime() {
        LOG.debug("{} get tunnel remainTime", deviceKey);
        String rt = lastInform.getRoot()+".Yeastar.Tunnel.RemainTime";
        GetParameterValues gpv = new GetParameterValues(rt);
        Message m_gpvr = invoke(gpv, Application.WAIT_TIMEOUT);

        // Same sentinels as getDeviceUptime: -3 for no usable reply or name and -2 for a null
        // value, which modifyTunnelRemainingTime then treats as non-zero.
        long remainTime = -3;
        if(m_gpvr instanceof GetParameterValuesResponse){
            GetParameterValuesResponse gpvr = (GetParameterValuesResponse)m_gpvr;
            List<ParameterValueStruct> parameterValueStructs = gpvr.getParameterValueStructs();

            for(ParameterValueStruct p : parameterValueStructs) {
                if(p.getName().equals(rt)) {
                    String remainTimeStr = p.getValue();
                    remainTime = (remainTimeStr != null) ? Long.parseLong(p.getValue()) : -2;
                    break;
                }
            }
            LOG.info("{} device tunnel remainTime {} seconds(={} minutes)", deviceKey, remainTime, remainTime / 60);
            return remainTime;
        }else if (m_gpvr instanceof Fault) {
            Fault f = (Fault) m_gpvr;
            LOG.error("{} GetParameterValues {} reponse fault, code: {} {}, detail: {}", deviceKey, rt, f.getFaultCode()
                    , f.getFaultString(), f.getDetailFault());
        } else {
            LOG.error("{} GetParameterValues {} response is not expect.",  deviceKey, rt);
        }
        return remainTime;
    }

    /**
     * @param uptime 设备运行时间
     * @return 用要打印的字符串格式, d day(s), h:m:s
     */
    private String convertToReadableTime(long uptime) {
        // formatting hms
        StringBuilder builder = new StringBuilder();
        // Example: 90061 seconds gives d=1, h=1, m=1, s=1 and "1 day(s), 01:01:01"; 125 gives
        // "02:05" because zero days and hours are left out. Days wrap at 365, so 400 days shows as
        // 35.
        long s = uptime % 60;
        long m = (uptime / 60) % 60;
        long h = (uptime / (60 * 60)) % 24;
        long d = (uptime / (60 * 60 * 24)) % 365;

        if (d > 0) {
            builder.append(d).append(" day(s), ");
        }

        if (h > 0) {
            builder.append(String.format("%02d:", h));
        }

        builder.append(String.format("%02d:%02d", m, s));

        return builder.toString();
    }

    /**
     * Takes the next RPC queued by invoke, or the end marker, and returns null if nothing arrives
     * within timeout seconds or the wait is interrupted. Both this and sendResponse lock the
     * session object, while invoke runs without the lock on the session thread.
     */
    public synchronized Message receiveRequest(long timeout) {
        Message msg = null;
        try {
            msg = reqQueue.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
        }
        return msg;
    }

    /**
     * Hands the device's reply to the invoke call waiting on respQueue; a null reply is dropped,
     * so that invoke then times out. put blocks while an earlier reply is still unread.
     */
    public synchronized void sendResponse(Message msg) {
        if (msg != null) {
            try {
                respQueue.put(msg);
            } catch (InterruptedException e) {
                LOG.error(e.getMessage());
            }
        }
    }

    /**
     * Sends one RPC and waits for its reply: the offer waits up to timeout seconds for the request
     * slot and the poll waits up to timeout seconds again, so one call can take about twice the
     * timeout. If the slot stays full, the poll still runs and usually ends in null; a null msg
     * returns null at once.
     */
    protected Message invoke(Message msg, int timeout) {
        Message msgr = null;

        if (msg != null) {
            try {
                reqQueue.offer(msg, timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.error("{} offer invoke {} Event to reqQueue failed", deviceKey, msg.getId());
            }

            try {
                msgr = respQueue.poll(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.error(e.getMessage());
            }
        }

        return msgr;
    }
}
