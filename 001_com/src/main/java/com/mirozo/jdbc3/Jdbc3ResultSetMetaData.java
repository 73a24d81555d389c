package com.mirozo.jdbc3;

import com.mirozo.Field;
import com.mirozo.jdbc2.AbstractJdbc2ResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.util.Vector;

public class Jdbc3ResultSetMetaData extends AbstractJdbc2ResultSetMetaData implements ResultSetMetaData
{

	public Jdbc3ResultSetMetaData(Vector rows,Field[] fields){
		super(rows,fields);
	}
}
