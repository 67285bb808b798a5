/*
 * Sends a command and blocks the calling thread until the reply arrives, so it belongs off the
 * main thread. The method builds a head from the command plus device and app info, posts it with
 * the shared OkHttp client, and maps the outcome to one int: transport failures, unparsable
 * replies, server error codes or success. The command carries data both ways: its cmd, seq, param
 * and result class go out, and the reply head and parsed result are set back on it.
 */
package com.lanveno.common.channel;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lanveno.common.AppEnvironment;
import com.lanveno.common.channel.net.HttpClientManager;
import com.lanveno.common.channel.protocol.MsgHead;
import com.lanveno.common.channel.protocol.RspMsgHead;
import com.lanveno.common.util.DeviceInfo;
import com.lanveno.common.util.JsonHelper;
import com.lanveno.common.util.NetworkUtils;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.ApiConstants;
import com.lanveno.vservice.meizu.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one command synchronously: POSTs {"head": MsgHead, "body": param} as JSON to the server
 * URL + the command's path, and reads back {"head": RspMsgHead, "body": result}. Returns 0, the
 * reply's nonzero errorcode, or a local code from ErrorMessages.
 */
public class CommandSender {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private final AppEnvironment env;

	public CommandSender(AppEnvironment env) {
		this.env = env;
	}

	/**
	 * Gson serializes these by field name, which gives the JSON keys head and body.
	 */
	private static class Envelope {
		MsgHead head;
		Object body;
	}

	/**
	 * body is kept as a raw JsonElement so it can be parsed later into the command's own result
	 * class.
	 */
	private static class Reply {
		RspMsgHead head;
		JsonElement body;
	}

	public <T> int send(ChannelCommand<T> cmd) {
		Context ctx = env.getContext();
		Envelope envelope = new Envelope();
		envelope.head = new MsgHead();
		envelope.head.setCmd(cmd.getCmd());
		envelope.head.setSeq(cmd.getSeq());
		envelope.head.setNetwork(NetworkUtils.getNetworkType(ctx));
		envelope.head.setImei(DeviceInfo.getDeviceId2(env));
		envelope.head.setLang(DeviceInfo.getLanguage(ctx));
		envelope.head.setVersion(StringUtils.getVersionName(ctx));
		envelope.head.versioncode = StringUtils.getVersionCode(ctx);
		envelope.head.appid = ctx.getPackageName();
		envelope.body = cmd.getParam();

		// The base URL is read from resources only once and kept in the static
		// ApiConstants.serverUrl; a value already set there is used instead.
		if (ApiConstants.serverUrl == null) {
			ApiConstants.serverUrl = ctx.getString(R.string.server_url);
		}
		// The command string is both the path appended to the base URL and the request's tag.
		Request request = new Request.Builder().url(ApiConstants.serverUrl + cmd.getCmd()).tag(cmd.getCmd())
				.post(RequestBody.create(JSON, JsonHelper.toJson(envelope))).build();
		String text;
		boolean httpOk;
		try {
			Response response = HttpClientManager.getInstance().getClient().newCall(request).execute();
			httpOk = response.isSuccessful();
			text = response.body().string();
		} catch (SocketTimeoutException e) {
			return -1003;
		} catch (UnknownHostException e) {
			return -1004;
		} catch (ConnectException e) {
			return -1002;
		} catch (IOException e) {
			return -1005;
		}

		Reply reply = JsonHelper.fromJson(text, Reply.class);
		// A reply that cannot be parsed, or one without a head, gives -1000 when the HTTP status
		// was 2xx and -1005 otherwise.
		if (reply == null || reply.head == null) {
			return httpOk ? -1000 : -1005;
		}
		// The head is stored before errorcode is checked, so callers can read errormsg on failure
		// too.
		cmd.setResponse(reply.head);
		// The server's code wins over the HTTP status; e.g. a 500 reply carrying errorcode 2001
		// returns 2001.
		if (reply.head.errorcode != 0) {
			return reply.head.errorcode;
		}
		if (!httpOk) {
			return -1005;
		}
		// The body is re-serialized and parsed into the command's result class. A missing body
		// sets a null result but still returns 0.
		cmd.setResult(reply.body == null ? null : JsonHelper.fromJson(reply.body.toString(), cmd.getResultClass()));
		return 0;
	}
}
