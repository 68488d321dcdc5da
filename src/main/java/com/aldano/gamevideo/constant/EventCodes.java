package com.aldano.gamevideo.constant;

/**
 * 说明：事件编号（通过sendEvent发送，eventhandler接收事件）
 */
public class EventCodes {
	public final static int EVENT_4097 = 0x1001;
	public final static int EVENT_4098 = 0x1002;
	public final static int EVENT_4099 = 0x1003;
	public final static int EVENT_4100 = 0x1004;
	public final static int EVENT_4101 = 0x1005;
	public final static int EVENT_4102 = 0x1006;
	public final static int EVENT_8193 = 0x2001;
	public final static int EVENT_8194 = 0x2002;
	public final static int EVENT_12289 = 0x3001;
	public final static int EVENT_12290 = 0x3002;
	public final static int EVENT_12291 = 0x3003;
	public final static int EVENT_12292 = 0x3004;
	public final static int EVENT_12293 = 0x3005;
	public final static int EVENT_12294 = 0x3006;
	public final static int EVENT_12295 = 0x3007;
	public final static int EVENT_12296 = 0x3008;
	public final static int EVENT_12297 = 0x3009;
	public final static int EVENT_12304 = 0x3010;
	public final static int EVENT_12305 = 0x3011;
	public final static int EVENT_16385 = 0x4001;
	public final static int EVENT_16386 = 0x4002;
}
