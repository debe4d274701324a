/*
 * Stand-in for the chat SDK's com.easemob.chat.EMMessage (Easemob IM SDK): one text or command
 * message. For TXT the body is the text (the app sends ChatMsg JSON), for CMD the body is the action.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {
	public enum Type {
		TXT, CMD
	}

	Type type;
	String msgId;
	String from;
	String to;
	String body;
	JSONObject ext = new JSONObject();

	public EMMessage(Type type, String to, String body) {
		this.type = type;
		this.to = to;
		this.body = body;
	}

	/** 服务器返回的一条消息: {id,from,to,type,body} */
	static EMMessage fromJson(JSONObject j) {
		EMMessage m = new EMMessage("cmd".equals(j.optString("type")) ? Type.CMD : Type.TXT,
				j.optString("to"), j.optString("body"));
		m.msgId = j.optString("id");
		m.from = j.optString("from");
		return m;
	}

	public void setAttribute(String key, String value) {
		try {
			ext.put(key, value);
		} catch (JSONException e) {
		}
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getBody() {
		return body;
	}
}
