/*
 * Bean carrying one alarm: device serial, alarm type id, detail text and time as strings, plus an
 * integer message type.
 */
package com.ys.acs.redis.bean;

public class AlarmMessage {
	/**
	 * Defaults to 0; neither constructor sets it, so only setMsgType changes it.
	 */
	private int msgType = 0;
	private String sn;
	private String alarmTypeId;
	private String msgDetail;
	private String time;
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getAlarmTypeId() {
		return alarmTypeId;
	}
	public void setAlarmTypeId(String alarmTypeId) {
		this.alarmTypeId = alarmTypeId;
	}
	public String getMsgDetail() {
		return msgDetail;
	}
	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Fills every field except msgType, which keeps its default of 0.
	 */
	public AlarmMessage(String sn, String alarmTypeId, String msgDetail,
			String time) {
		super();
		this.sn = sn;
		this.alarmTypeId = alarmTypeId;
		this.msgDetail = msgDetail;
		this.time = time;
	}
	public AlarmMessage() {
		
	}
	
	
}
