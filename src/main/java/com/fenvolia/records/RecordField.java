/*
 * Describes one record field by a name, a column and a type name, and uses that type name as the
 * key into four static tables built once when the class loads: the Java class, the JDBC type code,
 * the ResultSet getter and the PreparedStatement setter. getFromResultSet and
 * setOnPreparedStatement look up the matching Method and invoke it by reflection. fromString and
 * toString convert between text and typed values through one branch per type name. The type must
 * be set, and must be one of the names registered in the static block, before any of these calls.
 */
package com.fenvolia.records;

import com.fenvolia.j.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class RecordField {
	/**
	 * All four maps are keyed by the same type names, such as "int" or "Timestamp", and are filled
	 * only in the static block below.
	 */
	private static Map resultClasses = new HashMap();
	private static Map resultTypes = new HashMap();
	private static Map resultGetters = new HashMap();
	private static Map resultSetters = new HashMap();
	/**
	 * Each instance has its own formatters; the pattern keeps hours and minutes only, so a Time of
	 * 14:30:45 formats as "14:30" and parses back as 14:30:00.
	 */
	private SimpleDateFormat defaultTimeFormatter = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat defaultTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String name;
	private String type;

	// Maps each supported type name to its Java class, JDBC type code and ResultSet/PreparedStatement accessors.
	static {
		Class rsc = ResultSet.class;
		Class psc = PreparedStatement.class;
		// Every getter takes the single int column index, so one parameter array serves all
		// lookups.
		Class[] getpar = {int.class};
		try {
			resultClasses.put("BigDecimal",BigDecimal.class);
			resultTypes.put("BigDecimal", new Integer(Types.NUMERIC));
			resultGetters.put("BigDecimal", rsc.getMethod("getBigDecimal", getpar));
			resultSetters.put("BigDecimal", psc.getMethod("setBigDecimal", new Class[] {int.class, BigDecimal.class} ));

			resultClasses.put("Blob", Blob.class);
			resultTypes.put("Blob", new Integer(Types.BLOB));
			resultGetters.put("Blob", rsc.getMethod("getBlob", getpar));
			resultSetters.put("Blob", psc.getMethod("setBlob", new Class[] {int.class, Blob.class} ));

			resultClasses.put("boolean",boolean.class);
			resultTypes.put("boolean", new Integer(Types.BIT));
			resultGetters.put("boolean", rsc.getMethod("getBoolean", getpar));
			resultSetters.put("boolean", psc.getMethod("setBoolean", new Class[] {int.class, boolean.class} ));

			// The wrapper names reuse the primitive getter and setter, because Method.invoke
			// unwraps a Boolean argument to the boolean parameter and boxes the boolean result.
			resultClasses.put("Boolean",Boolean.class);
			resultTypes.put("Boolean", new Integer(Types.BIT));
			resultGetters.put("Boolean", rsc.getMethod("getBoolean", getpar));
			resultSetters.put("Boolean", psc.getMethod("setBoolean", new Class[] {int.class, boolean.class} ));

			resultClasses.put("Date",Date.class);
			resultTypes.put("Date", new Integer(Types.DATE));
			resultGetters.put("Date", rsc.getMethod("getDate", getpar));
			resultSetters.put("Date", psc.getMethod("setDate", new Class[] {int.class, Date.class} ));

			resultClasses.put("double",double.class);
			resultTypes.put("double", new Integer(Types.DOUBLE));
			resultGetters.put("double", rsc.getMethod("getDouble", getpar));
			resultSetters.put("double", psc.getMethod("setDouble", new Class[] {int.class, double.class} ));

			resultClasses.put("Double",Double.class);
			resultTypes.put("Double", new Integer(Types.DOUBLE));
			resultGetters.put("Double", rsc.getMethod("getDouble", getpar));
			resultSetters.put("Double", psc.getMethod("setDouble", new Class[] {int.class, double.class} ));

			resultClasses.put("float",float.class);
			resultTypes.put("float", new Integer(Types.FLOAT));
			resultGetters.put("float", rsc.getMethod("getFloat", getpar));
			resultSetters.put("float", psc.getMethod("setFloat", new Class[] {int.class, float.class} ));

			resultClasses.put("Float",Float.class);
			resultTypes.put("Float", new Integer(Types.FLOAT));
			resultGetters.put("Float", rsc.getMethod("getFloat", getpar));
			resultSetters.put("Float", psc.getMethod("setFloat", new Class[] {int.class, float.class} ));

			resultClasses.put("int",int.class);
			resultTypes.put("int", new Integer(Types.INTEGER));
			resultGetters.put("int", rsc.getMethod("getInt", getpar));
			resultSetters.put("int", psc.getMethod("setInt", new Class[] {int.class, int.class} ));

			resultClasses.put("Integer",Integer.class);
			resultTypes.put("Integer", new Integer(Types.INTEGER));
			resultGetters.put("Integer", rsc.getMethod("getInt", getpar));
			resultSetters.put("Integer", psc.getMethod("setInt", new Class[] {int.class, int.class} ));

			resultClasses.put("long",long.class);
			resultTypes.put("long", new Integer(Types.BIGINT));
			resultGetters.put("long", rsc.getMethod("getLong", getpar));
			resultSetters.put("long", psc.getMethod("setLong", new Class[] {int.class, long.class} ));

			resultClasses.put("Long",Long.class);
			resultTypes.put("Long", new Integer(Types.BIGINT));
			resultGetters.put("Long", rsc.getMethod("getLong", getpar));
			resultSetters.put("Long", psc.getMethod("setLong", new Class[] {int.class, long.class} ));

			resultClasses.put("short",short.class);
			resultTypes.put("short", new Integer(Types.SMALLINT));
			resultGetters.put("short", rsc.getMethod("getShort", getpar));
			resultSetters.put("short", psc.getMethod("setShort", new Class[] {int.class, short.class} ));

			resultClasses.put("Short",Short.class);
			resultTypes.put("Short", new Integer(Types.SMALLINT));
			resultGetters.put("Short", rsc.getMethod("getShort", getpar));
			resultSetters.put("Short", psc.getMethod("setShort", new Class[] {int.class, short.class} ));

			resultClasses.put("String",String.class);
			resultTypes.put("String", new Integer(Types.VARCHAR));
			resultGetters.put("String", rsc.getMethod("getString", getpar));
			resultSetters.put("String", psc.getMethod("setString", new Class[] {int.class, String.class} ));

			resultClasses.put("Time",Time.class);
			resultTypes.put("Time", new Integer(Types.TIME));
			resultGetters.put("Time", rsc.getMethod("getTime", getpar));
			resultSetters.put("Time", psc.getMethod("setTime", new Class[] {int.class, Time.class} ));

			resultClasses.put("Timestamp",Timestamp.class);
			resultTypes.put("Timestamp", new Integer(Types.TIMESTAMP));
			resultGetters.put("Timestamp", rsc.getMethod("getTimestamp", getpar));
			resultSetters.put("Timestamp", psc.getMethod("setTimestamp", new Class[] {int.class, Timestamp.class} ));
		} catch (NoSuchMethodException e) {
			// All lookups share one try, so a single missing method stops registration of every
			// type after it, and those names then have no map entries.
			System.err.println("ContentDef result init exception: "+e);
		}

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	private String column;

	/**
	 * @return the column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * @param column the column to set
	 */
	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	public Class fieldClass() {
		// Returns the primitive class for lowercase names, for example int.class for "int", and
		// null for a name with no entry.
		return (Class)resultClasses.get(type);
	}

	/**
	 * Returns null when StringUtils.n4s gives null for the input, except for "String", which
	 * returns the input unchanged; parse failures surface as NumberFormatException,
	 * IllegalArgumentException from Date.valueOf, or ParseException from the formatters, and an
	 * unregistered type returns null.
	 */
	public Object fromString(String v) throws ParseException {
		String t = getType();
		if ("BigDecimal".equals(t))
			return StringUtils.n4s(v)==null?null:new BigDecimal(v);
		if ("boolean".equals(t))
			return StringUtils.n4s(v)==null?null:Boolean.valueOf(v);
		if ("Boolean".equals(t))
			return StringUtils.n4s(v)==null?null:Boolean.valueOf(v);
		if ("Date".equals(t))
			return StringUtils.n4s(v)==null?null:Date.valueOf(v);
		if ("double".equals(t))
			return StringUtils.n4s(v)==null?null:Double.valueOf(v);
		if ("Double".equals(t))
			return StringUtils.n4s(v)==null?null:Double.valueOf(v);
		if ("float".equals(t))
			return StringUtils.n4s(v)==null?null:Float.valueOf(v);
		if ("Float".equals(t))
			return StringUtils.n4s(v)==null?null:Float.valueOf(v);
		if ("int".equals(t))
			return StringUtils.n4s(v)==null?null:Integer.valueOf(v);
		if ("Integer".equals(t))
			return StringUtils.n4s(v)==null?null:Integer.valueOf(v);
		if ("long".equals(t))
			return StringUtils.n4s(v)==null?null:Long.valueOf(v);
		if ("Long".equals(t))
			return StringUtils.n4s(v)==null?null:Long.valueOf(v);
		if ("short".equals(t))
			return StringUtils.n4s(v)==null?null:Short.valueOf(v);
		if ("Short".equals(t))
			return StringUtils.n4s(v)==null?null:Short.valueOf(v);
		if ("String".equals(t))
			return v;
		// "09:05" parses through the HH:mm formatter to a Time of 09:05:00.
		if ("Time".equals(t))
			return StringUtils.n4s(v)==null?null:new Time(defaultTimeFormatter.parse(v).getTime());
		if ("Timestamp".equals(t))
			return StringUtils.n4s(v)==null?null:new Timestamp(defaultTimestampFormatter.parse(v).getTime());
		return null;
	}

	/**
	 * Null maps to null for every type; for the other non-time types both ""+v and v.toString()
	 * give the value's own toString text, which matches what fromString parses for those types.
	 */
	public String toString(Object v) {
		if (v==null)
			return null;
		String t = getType();
		if ("BigDecimal".equals(t))
			return ""+v;
		if ("boolean".equals(t))
			return ""+v;
		if ("Boolean".equals(t))
			return v.toString();
		if ("Date".equals(t))
			return ""+v;
		if ("double".equals(t))
			return ""+v;
		if ("Double".equals(t))
			return v.toString();
		if ("float".equals(t))
			return ""+v;
		if ("Float".equals(t))
			return v.toString();
		if ("int".equals(t))
			return ""+v;
		if ("Integer".equals(t))
			return v.toString();
		if ("long".equals(t))
			return ""+v;
		if ("Long".equals(t))
			return v.toString();
		if ("short".equals(t))
			return ""+v;
		if ("Short".equals(t))
			return v.toString();
		// A value that is not a String throws ClassCastException here, as the Time and Timestamp
		// casts below do for the wrong class.
		if ("String".equals(t))
			return (String)v;
		// Formats with the same patterns fromString parses, so time values round-trip at minute
		// precision.
		if ("Time".equals(t))
			return defaultTimeFormatter.format((Time)v);
		if ("Timestamp".equals(t))
			return defaultTimestampFormatter.format((Timestamp)v);
		return null;
	}

	/**
	 * Reads column index (1-based per JDBC) with the getter registered for the type and returns
	 * the boxed result, such as an Integer for "int".
	 */
	public Object getFromResultSet(ResultSet rs, int index) throws IllegalAccessException, InvocationTargetException, SQLException {
		Method mg = (Method)resultGetters.get(getType());
		Object o = mg.invoke(rs, new Object[] {new Integer(index)});
		// wasNull must follow the read, since JDBC reports on the last column fetched; primitive
		// getters return 0 or false for SQL NULL, so a NULL integer column gives getInt 0, wasNull
		// true, and the method returns null instead of 0.
		if (rs.wasNull())
			return null;
		return o;
	}

	/**
	 * Writes o at the 1-based parameter index; o must be an instance the registered setter
	 * accepts, boxed for primitive types, or Method.invoke throws IllegalArgumentException.
	 */
	public void setOnPreparedStatement(PreparedStatement ps, int index, Object o) throws SQLException, IllegalAccessException, InvocationTargetException {
		if (o!=null) {
			Method ms = (Method)resultSetters.get(getType());
			ms.invoke(ps, new Object[] {new Integer(index), o});
		} else
			ps.setNull(index, ((Integer)resultTypes.get(getType())).intValue());
	}
}
