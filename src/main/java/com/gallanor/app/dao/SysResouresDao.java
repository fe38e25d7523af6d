/*
 * Contract for storing, reading by type and clearing system resource rows, each through a database
 * handle that the caller passes in.
 */
package com.gallanor.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.gallanor.app.entity.SysResouresData;

import java.util.List;

public interface SysResouresDao {
	public void insert(SQLiteDatabase db,List<SysResouresData> entity);
	public List<SysResouresData> getSysResouresByType(SQLiteDatabase db,int ctype);
	public void delect(SQLiteDatabase db);
}
