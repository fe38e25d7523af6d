/*
 * Reads, adds and clears rows of the sysresoures table. insert and delect each close the handle
 * they get, so a caller must open a new one after either call. getSysResouresByType leaves the
 * handle open.
 */
package com.gallanor.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanor.app.entity.SysResouresData;

import java.util.ArrayList;
import java.util.List;

public class SysResouresDaoImpl implements SysResouresDao {

	@Override
	public List<SysResouresData> getSysResouresByType(SQLiteDatabase db,int ctype) {
		List<SysResouresData> ens = new ArrayList<SysResouresData>();
		// The type number is written straight into the SQL text as a quoted literal, so no bind
		// arguments are passed.
		String sql = "select * from sysresoures where ctype = " + "\"" + ctype + "\"";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){//循环输出 
			SysResouresData en = new SysResouresData();
			en.ID = cursor.getInt(cursor.getColumnIndex("id"));
			en.Name = cursor.getString(cursor.getColumnIndex("name"));
			en.CType = cursor.getInt(cursor.getColumnIndex("ctype"));
			ens.add(en);
		}
		cursor.close();
		return ens;
	}
	
	@Override
	public void insert(SQLiteDatabase db, List<SysResouresData> entity) {
		if(db.isOpen()){
			// id is the table's primary key, so an id that is already stored makes execSQL throw
			// partway through the list.
			for (int j = 0; j < entity.size(); j++) {
				db.execSQL("insert into sysresoures(id,name,ctype) values(?,?,?)", 
						new Object[] {entity.get(j).ID,entity.get(j).Name,entity.get(j).CType});
			}
			db.close();
		}
	}
	
	@Override
	public void delect(SQLiteDatabase db) {
		if(db.isOpen()){
			db.execSQL("delete from sysresoures");
		}
		// The handle is closed even when it was not open and no rows were deleted.
		db.close();
	}
}
