/*
 * Contract for reading and storing city rows through a database handle that the caller passes in.
 */
package com.gallanor.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.gallanor.app.entity.Citys;

import java.util.List;

public interface CitysDao {
	public List<Citys> findAll(SQLiteDatabase db);
	public void insert(SQLiteDatabase db,List<Citys> entity);
	public List<Citys> findByKey(SQLiteDatabase db,String key);
}
