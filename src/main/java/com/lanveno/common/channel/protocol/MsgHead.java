/*
 * Header fields for a protocol message: protocol and app versions, command, network, sequence
 * number and identity values. pver starts from ApiConstants.apiVersion and has no setter, though
 * it is public. version and cmd start empty, the other strings null and the ints 0. toString
 * prints only the command, for example cmd:abc when cmd is "abc".
 */
package com.lanveno.common.channel.protocol;

import com.lanveno.vservice.ApiConstants;

public class MsgHead {
	//协议版本号
	public String pver = ApiConstants.apiVersion;
	//版本号
	public String version = "";
	//操作代码
	public String cmd = "";
	//网络
	public int network;
	//序列
	public int seq;
	//Sid
	public String sid;
	//Uid
	public String uid;
	//Imei
	public String imei;
	//Csig
	public String csig;
	//Lang
	public String lang;
	//app唯一标识
	public String appid;
	//版本号
	public int versioncode;
	/**
	 * Read and written through getAuthKey and setAuthKey; like every field here it can also be
	 * assigned directly.
	 */
	public String auth_key;
	
	public void setAuthKey(String auth_key) {
		this.auth_key = auth_key;
	}
	
	public String getAuthKey() {
		return auth_key;
	}
	
	public void setCsig(String csig) {
		this.csig = csig;
	}
	
	public String getCsig() {
		return csig;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getLang() {
		return lang;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getImei() {
		return imei;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUid() {
		return uid;
	}
	
	public String getPver() {
		return pver;
	}
	
	public String getCmd() {
		return cmd;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getNetwork() {
		return network;
	}
	
	public void setNetwork(int network) {
		this.network = network;
	}
	
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	@Override
	public String toString() {
		return "cmd:" + cmd;
	}
}
