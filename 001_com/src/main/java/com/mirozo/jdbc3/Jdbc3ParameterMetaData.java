package com.mirozo.jdbc3;

import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.jdbc1.Parameter;
import com.mirozo.jdbc1.ParameterMetaData;
import com.mirozo.util.KSQLException;

import java.sql.SQLException;
import java.sql.Types;

public class Jdbc3ParameterMetaData extends ParameterMetaData implements java.sql.ParameterMetaData {

	public Jdbc3ParameterMetaData(int paracount, AbstractJdbc1Statement st)
	throws SQLException
	{
		super(paracount,st);
	}

	public Jdbc3ParameterMetaData(int parcount,Parameter parameters[])
	throws SQLException
	{
		super(parcount,parameters);
	}

	public String getParameterClassName(int param) throws SQLException{
		if (param>getParameterCount())
			throw new KSQLException ("kingbase.par.colIndex");
		switch( parameters[getParIndex(param)].parSQLType )
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return "String";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return "byte[]";
			case Types.BIT:
			case Types.BOOLEAN:
				return "Boolean";
			case Types.NUMERIC:
				return "java.math.BigDecimal";
			case Types.INTEGER:
				return "Integer";
			case Types.BIGINT:
				return "Long";
			case Types.REAL:
				return "Float";
			case Types.DOUBLE:
				return "Double";
			case Types.DATE:
				return "java.sql.Date";
			case Types.TIME:
				return "java.sql.Time";
			case Types.TIMESTAMP:
				return "java.sql.Timestamp";
			case Types.DATALINK:
				return "java.net.URL";
			case Types.ARRAY:
				return "java.sql.Array";
			case Types.BLOB:
				return "java.sql.Blob";
			case Types.CLOB:
				return "java.sql.Clob";
			case Types.REF:
				return "java.sql.Ref";
			case Types.JAVA_OBJECT:
				return "Java class";
			case Types.STRUCT:
				return "java.sql.Struct";
			case Types.OTHER:
			case Types.NULL:
			default:
				return "";
		}
	}
}
