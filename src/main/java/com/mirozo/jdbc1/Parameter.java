package com.mirozo.jdbc1;

/**
 * One parameter of a statement as ParameterMetaData describes it: its mode, JDBC type, type name,
 * column name, nullability, precision and scale; whether it is registered as an out parameter;
 * and, for a call, whether it is a ? of the argument list and its number among them.
 */
public class Parameter
{
  public int parIOType;
  public int parSQLType;
  public String parSYSTypeName;
  public String colName;
  public int nullable;
  public int parPrecision;
  public int parScale;
  public boolean isregist;
  public int parpos;
  public boolean isquestion;
}
