/*
 * Non-pooling data source that overrides only its JNDI reference and its description text.
 */
package com.mirozo.jdbc3;

import com.mirozo.jdbc2.optional.SimpleDataSource;

import javax.naming.Reference;

public class Jdbc3SimpleDataSource extends SimpleDataSource
{
	protected Reference createReference()
	{
        // The reference records this runtime class and Jdbc3ObjectFactory as its factory; the null
        // location means the factory is loaded from the local classpath.
        return new Reference (getClass().getName(),
        		Jdbc3ObjectFactory.class.getName(), null);
	}
	public String getDescription()
	{
		return "JDBC3 Non-Pooling DataSource ";
	}
}
