package com.mirozo.jdbc3;

import com.mirozo.jdbc2.optional.SimpleDataSource;

import javax.naming.Reference;

public class Jdbc3SimpleDataSource extends SimpleDataSource
{
	protected Reference createReference()
	{
        return new Reference (getClass().getName(),
        		(jdbc3ObjectFactoryClass == null
                    ? (jdbc3ObjectFactoryClass = classForName("com.mirozo.jdbc3.Jdbc3ObjectFactory"))
        	        : jdbc3ObjectFactoryClass).getName(), null);
	}
   static Class jdbc3ObjectFactoryClass;
	public String getDescription()
	{
		return "JDBC3 Non-Pooling DataSource ";
	}
	    static Class classForName(String name)
		{
	        try
			{
	            return Class.forName(name);
	        }
			catch (ClassNotFoundException e)
			{
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	    }

}
