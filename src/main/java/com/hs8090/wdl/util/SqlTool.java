/*
 * Wraps one SQLite database for three tables: wdlfriend for contacts, qunchat for broadcast
 * messages and msg for chat messages. The constructor gets the database from MyOpenHelper, and
 * every method then uses that same handle. Writes pass ContentValues straight through, while the
 * query methods map cursor rows to FriendsObj, QunFaObj or MsgEntity objects. Queries catch any
 * exception, print it and close the cursor in finally, so a failure returns whatever rows were
 * read so far, possibly an empty list. The msg methods skip a uid that is null, "" or "0".
 */
package com.hs8090.wdl.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hs8090.entity.MsgEntity;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.QunFaObj;

import java.util.ArrayList;
import java.util.List;

public class SqlTool {

	private SQLiteDatabase db;
	private MyOpenHelper helper;
	private Context context;

	public SqlTool(Context context) {

		helper = new MyOpenHelper(context);
		// Kept open for the life of this object; no method here closes it.
		db = helper.getReadableDatabase();
		this.context = context;
	}

	public void add(ContentValues values) {
		try {
			// SQLiteDatabase.insert returns -1 instead of throwing on failure such as a constraint
			// conflict, which triggers the update below.
			long rowId = db.insert("wdlfriend", null, values);
			if (rowId == -1) {
				// If values lacks tag_uid, String.valueOf yields the text "null" and the update
				// targets rows with that literal value.
				String tag_uid = String.valueOf(values.get("tag_uid"));
				String whereClause = "tag_uid=?";
				String[] whereArgs = { tag_uid };
				db.update("wdlfriend", values, whereClause, whereArgs);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 增加群发消息 表记录
	 * 
	 * @param values
	 */
	public void AddQunChat(ContentValues values) {

		// Plain insert with no fallback; a failed insert is silently dropped.
		db.insert("qunchat", null, values);
	}

	public void del_frid(String id) {
		String sql = "delete from wdlfriend where tag_uid=?";
		// Deletes matching rows for every uid, not just the current user's.
		db.execSQL(sql, new Object[] { id });
	}

	/**
	 * 根据关键词搜索
	 * 
	 * @param keyword
	 * @param uid
	 * @return
	 */
	public List<FriendsObj> querySearchFriends(String keyword, String uid) {
		List<FriendsObj> friends = new ArrayList<FriendsObj>();
		Cursor c = null;
		try {
			// The keyword is wrapped as "%keyword%", so "li" matches any seach value containing
			// "li"; % or _ inside the keyword act as wildcards, and an empty keyword matches every
			// non-null seach for that uid.
			c = db.rawQuery("select * from wdlfriend where uid=? and  seach like ?",
					new String[] { String.valueOf(uid), "%" + keyword + "%" });
			while (c.moveToNext()) {
				FriendsObj friendsObj = new FriendsObj();
				friendsObj.setAcc(c.getString(c.getColumnIndex("acc")));
				friendsObj
						.setHead_img(c.getString(c.getColumnIndex("head_img")));
				friendsObj.setNickName(c.getString(c.getColumnIndex("nickname")));
				friendsObj.setTag_uid(c.getString(c.getColumnIndex("tag_uid")));
				friends.add(friendsObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Logs only the row count.
		Log.e("TAG", friends.size() + "");
		return friends;
	}

	/**
	 * 查询群发消息
	 * 
	 * @param uid
	 * @return
	 */
	public List<QunFaObj> QueryQunFa(String uid) {

		List<QunFaObj> list = new ArrayList<QunFaObj>();
		Cursor c = null;
		try {
			// Newest first by the time column; uid is bound as a parameter.
			c = db.rawQuery("select * from qunchat where uid = ? order by time desc",
					new String[] { String.valueOf(uid) });
			while (c.moveToNext()) {
				QunFaObj qun = new QunFaObj();
				qun.setToJid(c.getString(c.getColumnIndex("toJid")));
				qun.setTime(c.getString(c.getColumnIndex("time")));
				qun.setTxt(c.getString(c.getColumnIndex("txt")));
				qun.setUid(c.getString(c.getColumnIndex("uid")));
				list.add(qun);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		Log.e("TAG", list.size() + "");
		return list;
	}

	/**
	 * 查询名称
	 * 
	 * @param keyword
	 * @return
	 */
	public String QueryName(String keyword) {
		String name = "";
		Cursor c = null;
		try {
			String pattern = "%" + keyword + "%";
			// Unlike querySearchFriends, this matches across all uids, on either acc or nickname.
			c = db.rawQuery("select * from wdlfriend where acc like ? or  nickname like ?",
					new String[] { pattern, pattern });
			while (c.moveToNext()) {
				FriendsObj friendsObj = new FriendsObj();
				friendsObj.setAcc(c.getString(c.getColumnIndex("acc")));
				friendsObj
						.setHead_img(c.getString(c.getColumnIndex("head_img")));
				friendsObj.setNickName(c.getString(c.getColumnIndex("nickname")));
				friendsObj.setTag_uid(c.getString(c.getColumnIndex("tag_uid")));
				// Overwritten on each row, so the last matching row's nickname wins; with no match
				// the result stays "".
				name = friendsObj.getNickName();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return name;
	}

	/**
	 * 往消息表 插入数据
	 * 
	 * @param uid
	 * @param values
	 */
	public void addMsgItem(String uid, ContentValues values) {

		if (uid == null || "0".equals(uid) || "".equals(uid))
			return;
		// Adds uid to the caller's ContentValues object, so the caller sees the change.
		values.put("uid", uid);
		db.insert("msg", null, values);
	}

	public void updateMsgRead(String uid, ContentValues values) {

		if (uid == null || "0".equals(uid) || "".equals(uid))
			return;
		// Marks every message of this uid as read, and also writes any other columns the caller
		// put in values.
		values.put("isRead", 1);

		String whereClause = "uid=?";
		String[] whereArgs = { uid };
		db.update("msg", values, whereClause, whereArgs);
	}

	/**
	 * 查询聊天信息
	 * 
	 * @param uid
	 * @return
	 */
	public List<MsgEntity> queryMsgList(String uid) {

		List<MsgEntity> msgs = new ArrayList<MsgEntity>();
		if (uid == null || "0".equals(uid) || "".equals(uid))
			return msgs;

		Cursor c = null;
		try {
			c = db.rawQuery("select * from msg where uid = ?",
					new String[] { uid });
			// moveToFirst guards the do-while so an empty result adds nothing.
			if (c.moveToFirst()) {
				do {
					MsgEntity msg = new MsgEntity(
							c.getString(c.getColumnIndex("cont")),
							c.getString(c.getColumnIndex("sdate")),
							c.getInt(c.getColumnIndex("isRead")));
					msgs.add(msg);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return msgs;
	}

	/**
	 * 删除一个 聊天室 消息记录
	 * 
	 * @param uid
	 */
	public void delAllmsg(String uid) {

		// No uid guard here, unlike the other msg methods; every message row for that uid is
		// removed.
		db.delete("msg", "uid=?", new String[] { uid });
	}

	/**
	 * 根据uid查询friends
	 * 
	 * @param uid
	 * @return
	 */
	public List<FriendsObj> queryFriends(String uid) {
		List<FriendsObj> friends = new ArrayList<FriendsObj>();
		Cursor c = null;
		try {
			// A null uid becomes the text "null" through String.valueOf, which then matches only
			// rows storing that literal.
			c = db.rawQuery("select * from wdlfriend  where  uid=? ",
					new String[] { String.valueOf(uid) });
			while (c.moveToNext()) {
				FriendsObj friendsObj = new FriendsObj();
				friendsObj.setAcc(c.getString(c.getColumnIndex("acc")));
				friendsObj
						.setHead_img(c.getString(c.getColumnIndex("head_img")));
				friendsObj.setNickName(c.getString(c.getColumnIndex("nickname")));
				friendsObj.setTag_uid(c.getString(c.getColumnIndex("tag_uid")));
				friends.add(friendsObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		Log.e("TAG", friends.size() + "");
		return friends;
	}

}
