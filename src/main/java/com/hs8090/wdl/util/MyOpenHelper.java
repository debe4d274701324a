/*
 * Opens the app's local SQLite database and, the first time it is created, builds three tables: a
 * friend cache, a group-chat log and a message table. The message table's column names are public
 * constants, so other code can query it without repeating the strings.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyOpenHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it calls onUpgrade on existing databases.
	 */
	private static int version = 1;
	public static final String MSG_TABLENAME="msg";
	public static final String UID="uid";
	public static final String IS_READ="isRead";
	public static final String MSG_SDATE="sdate";
	public static final String MSG_CONT="cont";
	public MyOpenHelper(  Context context) {
		super(context, "mywdl", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tag_uid is the key, so inserting a second row with the same tag_uid fails.
		db.execSQL("create table wdlfriend(tag_uid text unique primary key," +
				"uid text ,"+
				"acc text,nickname text,head_img text,seach text)");
		db.execSQL("create table qunchat(id int identity(1,1) primary key," +
				"toJid text,time text,txt text,uid text)");
		db.execSQL(createMSGTab());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	private String createMSGTab(){
		StringBuilder sb=new StringBuilder();
		// Builds: create table msg(_id int primary key,uid text,isRead int,sdate text,cont text).
		sb.append("create table ").append(MSG_TABLENAME).append("(")
			.append("_id int primary key,")
			.append(UID).append(" text,")
			.append(IS_READ).append(" int,")//是否为已读
			.append(MSG_SDATE).append(" text,")
			.append(MSG_CONT).append(" text")
			.append(")");
		return sb.toString();
	}

}
