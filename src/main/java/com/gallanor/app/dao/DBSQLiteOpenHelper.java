package com.gallanor.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade on existing databases. New installs go straight to onCreate at
	 * this version.
	 */
	private static final int version = 3;// 数据库版本
	private static final String name = "gallanor";// 数据库名字

	public DBSQLiteOpenHelper(Context context) {
		//参数...1:上下文，2:数据库名字，3:cursor 工厂，4:数据库版本，现在直接赋值 
		super(context, name, null, version);
		Log.v("DBSQLiteOpenHelper", "构造器.....");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {// 只执行一次。
		String city = "create table citys(personid integer primary key autoincrement,code varchar(20),name varchar(20),nameen varchar(20),shortnameen varchar(20),fchar varchar(20))";
		String sys = "create table sysresoures(id integer primary key ,name varchar(20),ctype integer)";
		db.execSQL(city);// 执行SQL语句
		db.execSQL(sys);
		Log.v("DBSQLiteOpenHelper", "onCreate...创建执行第一次。");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// 每次更新时都执行。
		// The alter is version 2's change, so it runs only on a database older than that.
		String sql = "alter table citys add account integer";
		if (oldVersion < 2)
			db.execSQL(sql);// 执行SQL语句
		Log.v("DBSQLiteOpenHelper", "每次更新时都执行.....");
	}
}
