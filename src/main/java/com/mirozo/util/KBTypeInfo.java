/*
 * Holds a fixed table of the database's column types, built once in a static block, whose fields
 * are named after the columns of JDBC's DatabaseMetaData.getTypeInfo. getAllTypeInfo hands the
 * table out whole, while getSQLDataType and getDatabaseTypeName look a type up by its OID with a
 * linear scan that stops at the first match. All interval types share one OID, so
 * getDatabaseTypeName resolves their names through a server query on the column's type modifier
 * instead of the table.
 */
package com.mirozo.util;

import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class KBTypeInfo {

	/**
	 * Each field holds the value for the getTypeInfo column of the same name; COLUMN_SIZE is the
	 * one read back under another name, through getPrecision.
	 */
	private int TYPE_OID;
	private String TYPE_NAME;
	private int DATA_TYPE;
	private int COLUMN_SIZE;
	private String LITERAL_PREFIX;
	private String LITERAL_SUFFIX;
	private String CREATE_PARAMS;
	private int NULLABLE;
	private boolean CASE_SENSITIVE;
	private int SEARCHABLE;
	private boolean UNSIGNED_ATTRIBUTE;
	private boolean FIXED_PREC_SCALE;
	private boolean AUTO_INCREMENT;
	private String LOCAL_TYPE_NAME;
	private int MINIMUM_SCALE;
	private int MAXIMUM_SCALE;
	private int SQL_DATA_TYPE;
	private int SQL_DATETIME_SUB;
	private int NUM_PREC_RADIX;

	/**
	 * OID carried by all eight interval rows, indices 16 to 23; getDatabaseTypeName handles it
	 * apart from the table scan.
	 */
	private static final int intervalOID = 1186;
	private static KBTypeInfo[] allTypeInfo = null;
	static {
		// Arguments follow the constructor order. NULLABLE 1 is DatabaseMetaData.typeNullable, and
		// SEARCHABLE uses its constants: 0 (typePredNone) for BLOB and CLOB, 3 (typeSearchable)
		// for TEXT, CHAR and VARCHAR, 2 (typePredBasic) for the rest. The array size must match
		// the rows filled below, since both lookups read every slot up to its length.
		allTypeInfo = new KBTypeInfo[31];
		allTypeInfo[0] = new KBTypeInfo(16, "BOOLEAN", Types.BOOLEAN, 1, null, null,
				null, 1, false, 2, false, false, false, "BOOLEAN", 0, 0, -1,
				-1, 10);
		allTypeInfo[1] = new KBTypeInfo(17, "BYTEA", Types.VARBINARY, 65536, "X'", "'", null,
				1, false, 2, false, false, false, "BYTEA", 0, 0, -1, -1, 2);
		allTypeInfo[2] = new KBTypeInfo(20, "BIGINT", Types.BIGINT, 19, null, null, null,
				1, false, 2, false, false, false, "BIGINT", 0, 0, -1, -1, 10);
		allTypeInfo[3] = new KBTypeInfo(21, "SMALLINT", Types.SMALLINT, 5, null, null, null,
				1, false, 2, false, false, false, "SMALLINT", 0, 0, -1, -1, 10);
		allTypeInfo[4] = new KBTypeInfo(23, "INTEGER", Types.INTEGER, 10, null, null, null,
				1, false, 2, false, false, false, "INTEGER", 0, 0, -1, -1, 10);
		allTypeInfo[5] = new KBTypeInfo(25, "TEXT", Types.LONGVARCHAR, 65536, "'", "'", null,
				1, false, 3, false, false, false, "TEXT", 0, 0, -1, -1, 2);
		allTypeInfo[6] = new KBTypeInfo(90, "BLOB", Types.BLOB, Integer.MAX_VALUE, "X'",
				"'", null, 1,false, 0, false, false, false, "BLOB", 0,0,-1,-1,2);
		allTypeInfo[7] = new KBTypeInfo(91, "CLOB", Types.CLOB, Integer.MAX_VALUE, "'",
				"'", null, 1, false, 0,false, false, false, "CLOB", 0,0,-1,-1,2);
		allTypeInfo[8] = new KBTypeInfo(700, "REAL", Types.REAL, 7, null, null, null, 1,
				false, 2, false, false, false, "REAL", 0, 0, -1, -1, 10);
		allTypeInfo[9] = new KBTypeInfo(701, "DOUBLE", Types.DOUBLE, 15, null, null, null,
				1, false, 2, false, false, false, "DOUBLE", 0, 0, -1, -1, 10);
		allTypeInfo[10] = new KBTypeInfo(1042, "CHAR", Types.CHAR, 8000, "'", "'",
				"length", 1, true, 3, false, false, false, "CHAR", 0, 0, -1,
				-1, 2);
		allTypeInfo[11] = new KBTypeInfo(1043, "VARCHAR", Types.VARCHAR, 8000, "'", "'",
				"max length", 1, true, 3, false, false, false, "VARCHAR", 0, 0,
				-1, -1, 2);
		allTypeInfo[12] = new KBTypeInfo(1082, "DATE", Types.DATE, 10, "'", "'", null,
				1, false, 2, false, false, false, "DATE", 0, 0, -1, -1, 10);
		allTypeInfo[13] = new KBTypeInfo(1083, "TIME", Types.TIME, 6, "'", "'", "scale",
				1, false, 2, false, false, false, "TIME", 0, 6, -1, -1, 10);
		allTypeInfo[14] = new KBTypeInfo(1114, "TIMESTAMP", Types.TIMESTAMP, 6, "'", "'",
				"scale", 1, false, 2, false, false, false, "TIMESTAMP", 0, 6,
				-1, -1, 10);
		allTypeInfo[15] = new KBTypeInfo(1184, "TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP, 6, "'",
				"'", "scale", 1, false, 2, false, false, false,
				"TIMESTAMP WITH TIME ZONE", 0, 6, -1, -1, 10);
		// The interval rows differ only in name, CREATE_PARAMS and MAXIMUM_SCALE; as they share
		// one OID, getSQLDataType stops at this row and reports Types.OTHER for all of them.
		allTypeInfo[16] = new KBTypeInfo(intervalOID, "INTERVAL YEAR",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL YEAR", 0, 0, -1, -1, 10);
		allTypeInfo[17] = new KBTypeInfo(intervalOID, "INTERVAL MONTH",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL MONTH", 0, 0, -1, -1, 10);
		allTypeInfo[18] = new KBTypeInfo(intervalOID, "INTERVAL DAY",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL DAY", 0, 0, -1, -1, 10);
		allTypeInfo[19] = new KBTypeInfo(intervalOID, "INTERVAL HOUR",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL HOUR", 0, 0, -1, -1, 10);
		allTypeInfo[20] = new KBTypeInfo(intervalOID, "INTERVAL MINUTE",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL MINUTE", 0, 0, -1, -1, 10);
		allTypeInfo[21] = new KBTypeInfo(intervalOID, "INTERVAL SECOND",
                Types.OTHER, 9, "'", "'", "precision,scale", 1, false, 2, false, false, false, "INTERVAL SECOND", 0, 6, -1, -1, 10);
		allTypeInfo[22] = new KBTypeInfo(intervalOID, "INTERVAL YEAR TO MONTH",
                Types.OTHER, 9, "'", "'", "precision", 1, false, 2, false, false, false, "INTERVAL YEAR TO MONTH", 0, 0, -1, -1, 10);
		allTypeInfo[23] = new KBTypeInfo(intervalOID, "INTERVAL DAY TO SECOND",
                Types.OTHER, 9, "'", "'", "precision,scale", 1, false, 2, false, false, false, "INTERVAL DAY TO SECOND", 0, 6, -1, -1, 10);
		allTypeInfo[24] = new KBTypeInfo(1266, "TIME WITH TIME ZONE", Types.TIME, 6, "'",
				"'", "scale", 1, false, 2, false, false, false,
				"TIME WITH TIME ZONE", 0, 6, -1, -1, 10);
		allTypeInfo[25] = new KBTypeInfo(1560, "BIT", Types.BIT, 64000, "B'", "'", "length",
				1, false, 2, false, false, false, "BIT", 0, 0, -1, -1, 2);
		allTypeInfo[26] = new KBTypeInfo(1562, "BIT VARYING", Types.BIT, 64000, "B'", "'",
				"max length", 1, false, 2, false, false, false, "BIT VARYING",
				0, 0, -1, -1, 2);
		allTypeInfo[27] = new KBTypeInfo(1700, "NUMERIC", Types.NUMERIC, 38, null, null,
				"precision,scale", 1, false, 2, false, false, false, "NUMERIC",
				0, 38, -1, -1, 10);
		allTypeInfo[28] = new KBTypeInfo(8098, "TINYINT", Types.TINYINT, 3, null, null, null,
				1, false, 2, false, false, false, "TINYINT", 0, 0, -1, -1, 10);
		// Reuses OID 701 from DOUBLE, so an OID lookup stops at DOUBLE at index 9 and never
		// returns this row; DECIMAL below likewise loses to NUMERIC at index 27.
		allTypeInfo[29] = new KBTypeInfo(701, "FLOAT", Types.FLOAT, 53, null, null, "precision",
				1, false, 2, false, false, false, "FLOAT", 0, 53, -1, -1, 2);
		allTypeInfo[30] = new KBTypeInfo(1700, "DECIMAL", Types.DECIMAL, 38, null, null,
				"precision,scale", 1, false, 2, false, false, false, "DECIMAL",
				0, 38, -1, -1, 10);

	}

	/**
	 * Returns the static array itself, so a change a caller makes to an entry is seen by every
	 * later caller.
	 */
	public static KBTypeInfo[] getAllTypeInfo() {
		return allTypeInfo;
	}

	/**
	 * Maps an OID to its java.sql.Types code; the first matching row wins, so 1186 gives
	 * Types.OTHER and 1700 gives Types.NUMERIC. An unknown OID yields Integer.MAX_VALUE as the
	 * not-found result.
	 */
	public static int getSQLDataType(int oid) {
		int i = 0;
		int type = Integer.MAX_VALUE;
		for (i = 0; i < allTypeInfo.length; i++) {
			if (oid == allTypeInfo[i].TYPE_OID) {
				type = allTypeInfo[i].DATA_TYPE;
				break;
			}

		}
		return type;
	}

	/**
	 * For the interval OID on a server whose version number is at least 40100, a typmod of zero or
	 * less gives plain INTERVAL, and a positive typmod is passed to sys_interval_type, whose first
	 * column is appended, so a result of DAY TO SECOND gives INTERVAL DAY TO SECOND. Other OIDs
	 * take their name from the table. Whenever no name is found, including an interval on an older
	 * server or a query with no row, originName is returned unchanged.
	 */
	public static String getDatabaseTypeName(int oid, int attrTypmod, Connection connect,
																String originName) throws SQLException {
		int i = 0;
		String typeName = null;
		if(oid == intervalOID) {
			// The cast needs this driver's AbstractJdbc1Connection; any other Connection throws
			// ClassCastException here.
			if(((AbstractJdbc1Connection)connect).getDatabaseVersion() >= 40100) {
				if (attrTypmod <= 0)
					typeName = "INTERVAL";
				else {
					Statement statement = connect.createStatement();
					// The statement is closed also when the query throws.
					try {
						// Only the first column of the first row is read; an empty result leaves
						// typeName null, so the originName fallback below applies.
						ResultSet rs = statement.executeQuery("select sys_interval_type(" + attrTypmod + ")");
						if (rs.next()) {
							typeName = "INTERVAL " + rs.getString(1);
						}
						if (rs != null) {
							rs.close();
						}
					} finally {
						statement.close();
					}
				}
			}
		} else {
			for (i = 0; i < allTypeInfo.length; i++) {
				if (oid == allTypeInfo[i].TYPE_OID) {
					typeName = allTypeInfo[i].TYPE_NAME;
					break;
				}
			}
		}
		if(typeName == null)
			typeName = originName;
		return typeName;
	}

	/**
	 * Copies each argument into the field of the same name without checks; the rows in the static
	 * table are written in this parameter order.
	 */
	public KBTypeInfo(int TYPE_OID, String TYPE_NAME, int DATA_TYPE,
			int COLUMN_SIZE, String LITERAL_PREFIX, String LITERAL_SUFFIX,
			String CREATE_PARAMS, int NULLABLE, boolean CASE_SENSITIVE,
			int SEARCHABLE, boolean UNSIGNED_ATTRIBUTE,
			boolean FIXED_PREC_SCALE, boolean AUTO_INCREMENT,
			String LOCAL_TYPE_NAME, int MINIMUM_SCALE, int MAXIMUM_SCALE,
			int SQL_DATA_TYPE, int SQL_DATETIME_SUB, int NUM_PREC_RADIX) {
		this.TYPE_OID = TYPE_OID;
		this.TYPE_NAME = TYPE_NAME;
		this.DATA_TYPE = DATA_TYPE;
		this.COLUMN_SIZE = COLUMN_SIZE;
		this.LITERAL_PREFIX = LITERAL_PREFIX;
		this.LITERAL_SUFFIX = LITERAL_SUFFIX;
		this.CREATE_PARAMS = CREATE_PARAMS;
		this.NULLABLE = NULLABLE;
		this.CASE_SENSITIVE = CASE_SENSITIVE;
		this.SEARCHABLE = SEARCHABLE;
		this.UNSIGNED_ATTRIBUTE = UNSIGNED_ATTRIBUTE;
		this.FIXED_PREC_SCALE = FIXED_PREC_SCALE;
		this.AUTO_INCREMENT = AUTO_INCREMENT;
		this.LOCAL_TYPE_NAME = LOCAL_TYPE_NAME;
		this.MINIMUM_SCALE = MINIMUM_SCALE;
		this.MAXIMUM_SCALE = MAXIMUM_SCALE;
		this.SQL_DATA_TYPE = SQL_DATA_TYPE;
		this.SQL_DATETIME_SUB = SQL_DATETIME_SUB;
		this.NUM_PREC_RADIX = NUM_PREC_RADIX;

	}

	public int getTypeOid() {
		return TYPE_OID;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	public int getDataType() {
		return DATA_TYPE;
	}

	public int getPrecision() {
		return COLUMN_SIZE;
	}

	public String getLiteralPrefix() {
		return LITERAL_PREFIX;
	}

	public String getLiteralSuffix() {
		return LITERAL_SUFFIX;
	}

	public String getCreateParams() {
		return CREATE_PARAMS;
	}

	public int getNullable() {
		return NULLABLE;
	}

	public boolean getCaseSensitive() {
		return CASE_SENSITIVE;
	}

	public int getSearchable() {
		return SEARCHABLE;
	}

	public boolean getUnsignedAttribute() {
		return UNSIGNED_ATTRIBUTE;
	}

	public boolean getFixedPrecScale() {
		return FIXED_PREC_SCALE;
	}

	public boolean getAutoIncrement() {
		return AUTO_INCREMENT;
	}

	public String getLocalTypeName() {
		return LOCAL_TYPE_NAME;
	}

	public int getMinimumScale() {
		return MINIMUM_SCALE;
	}

	public int getMaximumScale() {
		return MAXIMUM_SCALE;
	}

	public int getSqlDataType() {
		return SQL_DATA_TYPE;
	}

	public int getSqlDatetimeSub() {
		return SQL_DATETIME_SUB;
	}

	public int getNumPrecRadix() {
		return NUM_PREC_RADIX;
	}
	/**
	 * The only mutator; because entries are shared through getAllTypeInfo, a new prefix applies to
	 * every user of the table.
	 */
	public void setLiteralPrefix(String literalPrefix) {
		LITERAL_PREFIX = literalPrefix;
	}
}
