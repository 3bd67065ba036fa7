/*
 * Opens or creates the SQLite file ztit_temp.db at schema version 1, holding a records table with
 * autoincrement ids and a name column declared varchar(200).
 */
package com.zt.pm2.projectmanagerPerformanceArchives;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {

    private static String name = "ztit_temp.db"; //数据库名称   
    private static Integer version = 1; //数据库版本   

    public RecordSQLiteOpenHelper(Context context) {
        //第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类   
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库  
    	db.execSQL("create table if not exists records(id integer primary key autoincrement,name varchar(200))");
    }

    /**
     * Does nothing, so raising version leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
