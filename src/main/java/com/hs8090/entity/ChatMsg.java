/*
 * Chat message record of nine public strings, converted to and from flat JSON with the same key
 * names. getMsgFormJson needs every key present, and getJsonFormChatMsg writes the current time
 * instead of the message's own time field, so a round trip keeps every field but time.
 */
package com.hs8090.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg {
	public String toJid;
	public String fromUid;
	public String fromJid;
	public String fromJName;
	public String fromJHeadUrl;
	public String type;
	public String content;
	public String soundTime;
	public String time;

	public ChatMsg() {
		super();
	}

	public ChatMsg(String toJid, String fromUid, String fromJid,
			String fromJName, String fromJHeadUrl, String type, String content,
			String soundTime, String time) {
		super();
		this.toJid = toJid;
		this.fromUid = fromUid;
		this.fromJid = fromJid;
		this.fromJName = fromJName;
		this.fromJHeadUrl = fromJHeadUrl;
		this.type = type;
		this.content = content;
		this.soundTime = soundTime;
		this.time = time;
	}

	public static ChatMsg getMsgFormJson(String json) {
		ChatMsg msg = null;
		try {
			JSONObject _json = new JSONObject(json);
			// getString throws JSONException for an absent key, so one missing field makes the
			// whole parse fail.
			String toJid = _json.getString("toJid");
			String fromUid = _json.getString("fromUid");
			String fromJid = _json.getString("fromJid");
			String fromJName = _json.getString("fromJName");
			String fromJHeadUrl = _json.getString("fromJHeadUrl");
			String type = _json.getString("type");
			String content = _json.getString("content");
			String soundTime = _json.getString("soundTime");
			String time = _json.getString("time");
			msg = new ChatMsg(toJid, fromUid, fromJid, fromJName, fromJHeadUrl,
					type, content, soundTime, time);
		} catch (JSONException e) {
			// On any parse failure the trace is printed and msg stays null, so callers must check
			// the result for null.
			e.printStackTrace();
		}
		return msg;
	}

	public static String getJsonFormChatMsg(ChatMsg msg) {
		String json = null;

		try {
			JSONObject _json = new JSONObject();
			// Android's JSONObject.put drops the key when the value is null, so a null field is
			// left out and that JSON would not parse back through getMsgFormJson.
			_json.put("toJid", msg.toJid);
			_json.put("fromUid", msg.fromUid);
			_json.put("fromJid", msg.fromJid);
			_json.put("fromJName", msg.fromJName);
			_json.put("fromJHeadUrl", msg.fromJHeadUrl);
			_json.put("type", msg.type);
			_json.put("content", msg.content);
			_json.put("soundTime", msg.soundTime);
			// Stamped with the local time at serialisation in the default time zone, pattern
			// yyyy-MM-dd HH:mm:ss.
			_json.put("time",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			json = _json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public String toString() {
		return "ChatMsg [toJid=" + toJid + ", fromUid=" + fromUid
				+ ", fromJid=" + fromJid + ", fromJName=" + fromJName
				+ ", fromJHeadUrl=" + fromJHeadUrl + ", type=" + type
				+ ", content=" + content + ", soundTime=" + soundTime
				+ ", time=" + time + "]";
	}
	
}
