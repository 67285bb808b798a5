/*
 * Groups protocol request and response bodies as static nested classes that all extend the empty
 * BaseMsg, so one type can carry any of them. Each is a set of public fields, and some add
 * getters, setters or a toString for logging.
 */
package com.lanveno.common.channel.protocol;

public class MsgBody {
	/**
	 * Has no members; it serves only as the common supertype.
	 */
	public static class BaseMsg {
	}
	
	public static class IndexRsp extends BaseMsg {
		public int log;
		public int invalid;
		public int upgrade;
        public int tips;
        public String tipstr;
        public String tipimage;
        public String tipurl;
        public String tipid;
        public String tiptitle;
        
		@Override
		public String toString() {
			// Prints log through tipurl; tipid and tiptitle are left out.
			StringBuilder builder = new StringBuilder();
			builder.append("log:").append(log);
			builder.append(",invalid:").append(invalid);
			builder.append(",upgrade:").append(upgrade);
			builder.append(",tips:").append(tips);
			builder.append(",tipstr:").append(tipstr);
			builder.append(",tipimage:").append(tipimage);
			builder.append(",tipurl:").append(tipurl);
			return builder.toString();
		}
	}
	
	/**
	 * 获取index请求通信协议对象
	 */
	public static class IndexReq extends BaseMsg {
		public String imei;
		public String serial_no;
		public String model;
		public String platform_sdk_version;
		public String sid;
	}
	
	/**
	 * Carries one field, sn.
	 */
	public static class EmptyRsp extends BaseMsg {
		public String sn;
	}
	
	/**
	 * 反馈建议请求通信协议对象
	 */
	public static class AdviceReq extends BaseMsg {
		public String advice;
		public String email;
	}
	
	/**
	 * 检查软件升级响应通信协议对象
	 */
	public static class CheckVersionRsp extends BaseMsg {
		/**
		 * upgrade is an int while versioncode is kept as a String.
		 */
		public int upgrade;
		public String download_url;
		public String versiontips;
		public String versioncode;
	}
	
	/**
	 * The fields are public, so the accessors below are only another way to reach them. action is
	 * declared further down, after its accessors.
	 */
	public static class VerifyReq extends BaseMsg {
		public String vid;
		public String vcode;
		public String sig;
		public String model;             //Model 手机型号
		public String imei;              //Device Serial no 设备串号
		public String csig;

		public int getAction() {
			return action;
		}
		
		public void setAction(int action) {
			this.action = action;
		}
		public String getVid() {
			return vid;
		}
		
		public void setVid(String vid) {
			this.vid = vid;
		}
		public String getVcode() {
			return vcode;
		}
		
		public void setVcode(String vcode) {
			this.vcode = vcode;
		}
		public String getSig() {
			return sig;
		}
		
		public void setSig(String sig) {
			this.sig = sig;
		}
		public String getModel() {
			return model;
		}
		
		public void setModel(String model) {
			this.model = model;
		}
		public String getImei() {
			return imei;
		}
		
		public void setImei(String imei) {
			this.imei = imei;
		}
		public String getCSig() {
			return csig;
		}
		
		public void setCsig(String csig) {
			this.csig = csig;
		}
		public int action;
		
		@Override
		public String toString() {
			// action is not included in the output.
			StringBuffer buffer = new StringBuffer();
			buffer.append("vid=").append(vid).append("; ");
			buffer.append("vcode=").append(vcode).append("; ");
			buffer.append("model=").append(model).append("; ");
			buffer.append("imei=").append(imei).append("; ");
			buffer.append("sig=").append(sig).append("; ");
			buffer.append("csig=").append(csig).append("; ");
			return buffer.toString();
		} // toString
	}
	
	/**
	 * Twenty-nine public String fields, named as they stand, with no accessors or toString.
	 */
	public static class VerifyRsp extends BaseMsg {
		public String sc;
		public String csaes;
		public String fh;
		public String ps;
		public String sbc;
		public String csaeh;
		public String csaeheoohs;
		public String aci;
		public String as;
		public String pe;
		public String acmftssw;
		public String wpv;
		public String acc;
		public String asr;
		public String paccr;
		public String paci;
		public String paccrjls;
		public String pjlsiaci;
		public String pjlsjls;
		public String pjlszaci;
		public String plccnaci;
		public String plcilcccn;
		public String apss;
        public String accn;
        public String cvms;
        public String gcr;
        public String gi;
        public String i;
        public String lhm;
	}
	
	/**
	 * start and end are public and also have getters and setters.
	 */
	public static class GetIndexRsp extends BaseMsg {
		public int start;
		public int end;

		public int getStart() {
			return start;
		}
		
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		
		public void setEnd(int end) {
			this.end = end;
		}
	}
}
