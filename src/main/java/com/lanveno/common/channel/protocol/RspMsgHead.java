package com.lanveno.common.channel.protocol;

/**
 * Head of a server reply: the request head's fields echoed back, plus the result code. errorcode 0
 * means success; any other value is reported to the callback with errormsg.
 */
public class RspMsgHead extends MsgHead {
	public int errorcode;
	public String errormsg;
}
