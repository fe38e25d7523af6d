/*
 * Maps rows of the citys table to Citys objects over a SQLiteDatabase that the caller supplies.
 * findAll reads every row, and insert fills the table only while it is still empty. find and
 * findByKey look rows up by a name pattern. insert closes the handle it is given, so later queries
 * need a new handle.
 */
package com.gallanor.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanor.app.entity.Citys;

import java.util.ArrayList;
import java.util.List;

public class CitysDaoImpl implements CitysDao{

	@Override
	public void insert(SQLiteDatabase db,List<Citys> entity) {
		if(db.isOpen()){
			// Screens fetch the list when they find the table empty and more than one answer may
			// come back, so only a list for a still empty table is stored.
			if (findAll(db).isEmpty()) {
				for (int j = 0; j < entity.size(); j++) {
					db.execSQL("insert into citys(code,name,nameen,shortnameen,fchar) values(?,?,?,?,?)", 
							new Object[] {entity.get(j).Code,entity.get(j).Name,entity.get(j).NameEn,entity.get(j).ShortNameEn,entity.get(j).FChar});
				}
			}
			// This close also ends the caller's handle, and it runs even when the table already
			// held rows and nothing was written.
			db.close();
		}
	}

	/**
	 * Returns an empty list, not null, when the handle is closed. Indices 0 to 4 follow the order
	 * of the select list.
	 */
	@Override
	public List<Citys> findAll(SQLiteDatabase db) {
		List<Citys> ens = new ArrayList<Citys>();
		if(db.isOpen()){
			Cursor cursor= db.rawQuery("select code,name,nameen, shortnameen,fchar from citys", null);
			while(cursor.moveToNext()){
				Citys en = new Citys();
				en.Code = cursor.getString(0);
				en.Name = cursor.getString(1);
				en.NameEn = cursor.getString(2);
				en.ShortNameEn = cursor.getString(3);
				en.FChar = cursor.getString(4);
				ens.add(en);
			}
			cursor.close();
		}
		return ens;
	}
	
	/**
	 * Matches the text anywhere in the stored name, so "an" matches every name containing "an",
	 * and only the first row is kept. With no match or a closed handle, the result is a new Citys
	 * with its fields left unset, not null.
	 */
	public Citys find(SQLiteDatabase db,String name){
		Citys e = new Citys();
		if(db.isOpen()){
			Cursor cursor= db.rawQuery("select code,name,nameen, shortnameen,fchar from citys where name like ?", new String[] {"%"+name+"%"});
			if(cursor.moveToFirst()){
				e.Code = cursor.getString(0);
				e.Name = cursor.getString(1);
				e.NameEn = cursor.getString(2);
				e.ShortNameEn = cursor.getString(3);
				e.FChar = cursor.getString(4);
			}
					
			cursor.close();
		}
		return e;
	}

	/**
	 * Prefix match sorted by fchar: the key "Be" becomes the pattern "Be%", and an empty key
	 * matches every row. Columns are read by name because the query selects every column,
	 * including personid.
	 */
	@Override
	public List<Citys> findByKey(SQLiteDatabase db, String key) {
		List<Citys> ens = new ArrayList<Citys>();
		String sql = "SELECT * FROM citys WHERE name LIKE ? ORDER BY fchar";
		Cursor cursor = db.rawQuery(sql, new String[] {key + "%"});
		while(cursor.moveToNext()){//循环输出 
			Citys en = new Citys();
			en.Code = cursor.getString(cursor.getColumnIndex("code"));
			en.Name = cursor.getString(cursor.getColumnIndex("name"));
			en.NameEn = cursor.getString(cursor.getColumnIndex("nameen"));
			en.ShortNameEn = cursor.getString(cursor.getColumnIndex("shortnameen"));
			en.FChar = cursor.getString(cursor.getColumnIndex("fchar"));
			ens.add(en);
		}
		cursor.close();
		return ens;
	}
}
