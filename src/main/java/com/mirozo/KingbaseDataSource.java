package com.mirozo;

import com.mirozo.jdbc3.Jdbc3SimpleDataSource;

/**
 * The driver's data source: set server, port, database, user and password, then getConnection().
 */
public class KingbaseDataSource extends Jdbc3SimpleDataSource
{
}
