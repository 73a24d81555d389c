/*
 * Stands in for the whole range of DatabaseMetaData questions: server and driver identity,
 * identifier rules, SQL feature probes, size limits, transaction behaviour, catalog listings and
 * result set abilities. Each method ignores its arguments and throws whatever
 * Driver.notImplemented() builds. Nothing here reads the connection or the server. The only state
 * is what the constructor passes up to AbstractJdbc1DatabaseMetaData, so a subclass that needs a
 * real answer has to override the method in question.
 */
package com.mirozo.jdbc2;

import com.mirozo.Driver;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.jdbc1.AbstractJdbc1DatabaseMetaData;

import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The DatabaseMetaData methods that no job of the driver needs.
 */
public abstract class AbstractJdbc2DatabaseMetaData extends AbstractJdbc1DatabaseMetaData
{
  /**
   * Takes the connection only to pass it up; no method of this class reads it afterwards.
   */
  public AbstractJdbc2DatabaseMetaData(AbstractJdbc1Connection connection)
  {
    // The argument reaches the superclass unchanged, with no null check or cast of its own.
    super(connection);
  }

  /**
   * URL and user name are not answered, so code that logs connection details through metadata gets
   * an exception instead of null or an empty string.
   */
  public String getURL() throws SQLException { throw Driver.notImplemented(); }
  public String getUserName() throws SQLException { throw Driver.notImplemented(); }
  /**
   * No default of false is given for read-only mode; any caller that checks it must be ready to
   * catch the exception.
   */
  public boolean isReadOnly() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Version and driver strings are not reported, so a caller cannot branch on the server or driver
   * version through this object.
   */
  public String getDatabaseProductVersion() throws SQLException { throw Driver.notImplemented(); }
  public String getDriverVersion() throws SQLException { throw Driver.notImplemented(); }
  /**
   * No quote string is offered, so code that builds quoted identifiers must know the quote
   * character itself; the LIKE escape string on the next line is withheld the same way.
   */
  public String getIdentifierQuoteString() throws SQLException { throw Driver.notImplemented(); }
  public String getSearchStringEscape() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Transaction support is neither confirmed nor denied; a caller that reads this to decide on
   * commit handling gets the exception instead of a boolean.
   */
  public boolean supportsTransactions() throws SQLException { throw Driver.notImplemented(); }
  /**
   * The connection given to the constructor is not handed back here, even though the constructor
   * received it.
   */
  public java.sql.Connection getConnection() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Both Wrapper methods throw rather than answering false, so a pool or framework that probes for
   * driver classes through unwrap or isWrapperFor has to catch the exception.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { throw Driver.notImplemented(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { throw Driver.notImplemented(); }
  /**
   * Questions on whether all procedures can be called or all tables selected are not answered; the
   * caller cannot learn its privileges from these.
   */
  public boolean allProceduresAreCallable() throws SQLException { throw Driver.notImplemented(); }
  public boolean allTablesAreSelectable() throws SQLException { throw Driver.notImplemented(); }
  /**
   * None of the four NULL ordering questions has an answer, so sorting code cannot learn from here
   * where NULLs fall.
   */
  public boolean nullsAreSortedHigh() throws SQLException { throw Driver.notImplemented(); }
  public boolean nullsAreSortedLow() throws SQLException { throw Driver.notImplemented(); }
  public boolean nullsAreSortedAtStart() throws SQLException { throw Driver.notImplemented(); }
  public boolean nullsAreSortedAtEnd() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Product and driver names are withheld too, so tools that label a connection by them get the
   * exception.
   */
  public String getDatabaseProductName() throws SQLException { throw Driver.notImplemented(); }
  public String getDriverName() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Whether the server keeps tables in local files is not reported, per table or overall.
   */
  public boolean usesLocalFiles() throws SQLException { throw Driver.notImplemented(); }
  public boolean usesLocalFilePerTable() throws SQLException { throw Driver.notImplemented(); }
  /**
   * All eight questions on how quoted and unquoted identifiers are cased throw, so code that folds
   * names before matching the catalog has to know the rule elsewhere.
   */
  public boolean supportsMixedCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesUpperCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesLowerCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesMixedCaseIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Keyword and function lists are not given; the caller receives the exception, not an empty
   * comma-separated list.
   */
  public String getSQLKeywords() throws SQLException { throw Driver.notImplemented(); }
  public String getNumericFunctions() throws SQLException { throw Driver.notImplemented(); }
  public String getStringFunctions() throws SQLException { throw Driver.notImplemented(); }
  public String getSystemFunctions() throws SQLException { throw Driver.notImplemented(); }
  public String getTimeDateFunctions() throws SQLException { throw Driver.notImplemented(); }
  public String getExtraNameCharacters() throws SQLException { throw Driver.notImplemented(); }
  /**
   * From here through supportsLimitedOuterJoins, every probe of DDL and query features throws,
   * whatever the question.
   */
  public boolean supportsAlterTableWithAddColumn() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsColumnAliasing() throws SQLException { throw Driver.notImplemented(); }
  public boolean nullPlusNonNullIsNull() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsConvert() throws SQLException { throw Driver.notImplemented(); }
  /**
   * The two type codes are ignored; both supportsConvert forms end in the same exception.
   */
  public boolean supportsConvert(int a, int b) throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsTableCorrelationNames() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsExpressionsInOrderBy() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsOrderByUnrelated() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsGroupBy() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsGroupByUnrelated() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsGroupByBeyondSelect() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsLikeEscapeClause() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsMultipleResultSets() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsMultipleTransactions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsNonNullableColumns() throws SQLException { throw Driver.notImplemented(); }
  /**
   * No grammar level or ANSI conformance level is reported, so a caller cannot choose SQL by level
   * from this object.
   */
  public boolean supportsMinimumSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCoreSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsExtendedSQLGrammar() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsANSI92FullSQL() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsOuterJoins() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsFullOuterJoins() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsLimitedOuterJoins() throws SQLException { throw Driver.notImplemented(); }
  /**
   * The schema, procedure and catalog terms and the catalog separator are withheld, so builders of
   * qualified names cannot take them from here.
   */
  public String getSchemaTerm() throws SQLException { throw Driver.notImplemented(); }
  public String getProcedureTerm() throws SQLException { throw Driver.notImplemented(); }
  public String getCatalogTerm() throws SQLException { throw Driver.notImplemented(); }
  public boolean isCatalogAtStart() throws SQLException { throw Driver.notImplemented(); }
  public String getCatalogSeparator() throws SQLException { throw Driver.notImplemented(); }
  /**
   * None of the questions on where schema or catalog qualifiers may appear in statements is
   * answered.
   */
  public boolean supportsSchemasInDataManipulation() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Positioned updates and deletes, SELECT FOR UPDATE and stored procedure support are not
   * reported.
   */
  public boolean supportsPositionedDelete() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsPositionedUpdate() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSelectForUpdate() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsStoredProcedures() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSubqueriesInComparisons() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSubqueriesInExists() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSubqueriesInIns() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsCorrelatedSubqueries() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsUnion() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsUnionAll() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Whether cursors and statements stay open across commit and rollback is not reported.
   */
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Every size and count limit from here through getMaxUserNameLength throws instead of giving a
   * number, so no caller reads a limit of zero from these.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxCharLiteralLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnsInGroupBy() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnsInIndex() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnsInOrderBy() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnsInSelect() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxColumnsInTable() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxConnections() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxCursorNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxIndexLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxSchemaNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxProcedureNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxCatalogNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxRowSize() throws SQLException { throw Driver.notImplemented(); }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxStatementLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxStatements() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxTableNameLength() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxTablesInSelect() throws SQLException { throw Driver.notImplemented(); }
  public int getMaxUserNameLength() throws SQLException { throw Driver.notImplemented(); }
  /**
   * Neither the default isolation level nor support for a given level is reported; the level
   * passed in is never looked at.
   */
  public int getDefaultTransactionIsolation() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsTransactionIsolationLevel(int a) throws SQLException { throw Driver.notImplemented(); }
  /**
   * How DDL behaves inside a transaction is not answered by any of these four methods.
   */
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw Driver.notImplemented(); }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw Driver.notImplemented(); }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw Driver.notImplemented(); }
  /**
   * No catalog listing returns a ResultSet; the name patterns and type filters passed in are
   * ignored.
   */
  public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getTables(String a, String b, String c, String[] d) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getSchemas() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getCatalogs() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getTableTypes() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  /**
   * The scope and nullable flags are ignored along with the names.
   */
  public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw Driver.notImplemented(); }
  /**
   * Result set type and concurrency support are not reported here, whatever codes are passed.
   */
  public boolean supportsResultSetType(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { throw Driver.notImplemented(); }
  /**
   * The visibility and detection questions ignore the result set type passed in and always throw.
   */
  public boolean ownUpdatesAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean ownDeletesAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean ownInsertsAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean othersUpdatesAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean othersDeletesAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean othersInsertsAreVisible(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean updatesAreDetected(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean deletesAreDetected(int a) throws SQLException { throw Driver.notImplemented(); }
  public boolean insertsAreDetected(int a) throws SQLException { throw Driver.notImplemented(); }
  /**
   * Batch update support is not reported, so a caller cannot decide on batching from this method.
   */
  public boolean supportsBatchUpdates() throws SQLException { throw Driver.notImplemented(); }
  /**
   * User-defined type listings, the RowId lifetime and the pattern form of getSchemas all throw.
   */
  public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw Driver.notImplemented(); }
  public RowIdLifetime getRowIdLifetime() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getSchemas(String a, String b) throws SQLException { throw Driver.notImplemented(); }
  /**
   * The remaining newer DatabaseMetaData questions through generatedKeyAlwaysReturned throw as
   * well, including the client info property and pseudo-column listings.
   */
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw Driver.notImplemented(); }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getClientInfoProperties() throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw Driver.notImplemented(); }
  public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw Driver.notImplemented(); }
  public boolean generatedKeyAlwaysReturned() throws SQLException { throw Driver.notImplemented(); }
}
