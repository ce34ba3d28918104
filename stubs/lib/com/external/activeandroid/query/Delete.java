// Stand-in for ActiveAndroid's Delete query: new Delete().from(X.class).where(clause, args).execute() on the app's SQLite database.
package com.external.activeandroid.query;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnevio.ecmobile.MyUtils;
import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.lang.reflect.Field;

/**
 * Deletes the rows of a model's table that match the where clause, with its arguments bound as
 * parameters. The table is made from the model's @Table and @Column annotations if it is not
 * there yet.
 */
public class Delete
{
	private Class<? extends Model> mType;
	private String mWhere;
	private Object[] mArgs = new Object[0];

	/**
	 * from returns this Delete here, where ActiveAndroid's returns a From object that carries
	 * where and execute.
	 */
	public Delete from(Class<? extends Model> type)
	{
		mType = type;
		return this;
	}

	public Delete where(String clause, Object... args)
	{
		mWhere = clause;
		mArgs = args;
		return this;
	}

	public void execute()
	{
		Table table = mType.getAnnotation(Table.class);
		String name = table != null ? table.name() : mType.getSimpleName();
		// Opens the database on every execute and creates the table first, where ActiveAndroid
		// deletes on the database its initialisation opened and set up.
		SQLiteDatabase db = MyUtils.context.openOrCreateDatabase("ecmobile.db", Context.MODE_PRIVATE, null);
		try
		{
			db.execSQL(createSql(name));
			db.execSQL("DELETE FROM " + name + (mWhere == null ? "" : " WHERE " + mWhere), mArgs);
		}
		finally
		{
			db.close();
		}
	}

	/** CREATE TABLE IF NOT EXISTS with one column per @Column field, and an Id key unless a column is so named. */
	private String createSql(String name)
	{
		StringBuilder columns = new StringBuilder();
		boolean hasId = false;
		for (Class<?> c = mType; c != null && c != Model.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				Column column = field.getAnnotation(Column.class);
				if (column != null)
				{
					Class<?> t = field.getType();
					String type = t == int.class || t == long.class || t == boolean.class || t == Integer.class
							|| t == Long.class || t == Boolean.class ? "INTEGER"
							: t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL" : "TEXT";
					columns.append(", ").append(column.name()).append(' ').append(type);
					hasId |= column.name().equalsIgnoreCase("Id");
				}
			}
		}
		String all = (hasId ? "" : ", Id INTEGER PRIMARY KEY AUTOINCREMENT") + columns;
		return "CREATE TABLE IF NOT EXISTS " + name + " (" + all.substring(2) + ")";
	}
}
