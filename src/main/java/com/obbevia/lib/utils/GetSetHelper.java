/*
 * Converts between underscore column names and camel-case Java names, and finds public accessor
 * methods on a class by reflection. Getter and setter lookups first pass the column through an
 * optional rename map, capitalise its first character and prefix get or set. The string variants
 * convert the underscore name instead and prefix getString or setString.
 */
package com.obbevia.lib.utils;

import java.lang.reflect.Method;
import java.util.Map;

public class GetSetHelper 
{
	/**
	 * Drops every underscore and uppercases the first character and each character after an
	 * underscore, so user_name gives UserName; repeated or trailing underscores leave no trace.
	 */
	public static String convertToJavaName(String col)
	{
		char[] s = col.toCharArray();
		StringBuffer sb = new StringBuffer();
		boolean uppercaseNext = true;
		
		for ( int i = 0 ; i < s.length ; i++ )
		{
			boolean skip = false;
			char c = s[i];
			char newC = c;
			
			if ( uppercaseNext && c != '_' )
			{
				newC = Character.toUpperCase(c);
				uppercaseNext = false;
			}
			
			if ( c == '_' ) 
			{
				skip = true;
				uppercaseNext = true;
			}
			
			if ( !skip )
				sb.append(newC);
		}
		
		return(sb.toString());
	}
	
	/**
	 * Puts an underscore before each uppercase letter except at index 0 and lowercases the letter,
	 * so UserName gives user_name.
	 */
	public static String convertToUnderscoreName(String col)
	{
		char[] s = col.toCharArray();
		StringBuffer sb = new StringBuffer();
		
		for ( int i = 0 ; i < s.length ; i++ )
		{
			char c = s[i];
			char newC = c;
			
			if ( Character.isUpperCase(c) )
			{
				if ( i > 0 )
					sb.append('_');
				newC = Character.toLowerCase(c);
			}
			
			sb.append(newC);
		}
		
		return(sb.toString());
	}
	
	/**
	 * col must be non-empty, or reading chs[0] throws.
	 */
	private static String getCapsName(String col)
	{
		char[] chs = col.toCharArray();
		
		chs[0] = Character.toUpperCase(chs[0]);
		
		return(new String(chs));
	}
	
	/**
	 * A null map, or a column absent from the map, keeps its own name.
	 */
	private static String getColName(Map<String,String> map, String col)
	{
		if ( map != null )
		{
			String mCol = map.get(col);
			if (mCol == null) mCol = col;
			col = mCol;
		}
		
		return(col);
	}

	public static Method getGetter(Class<?> cls, Map<String,String> map, String col) throws Exception
	{
		String mCol = getColName(map, col);
		String get = "get" + getCapsName(mCol);
		
		return(cls.getMethod(get, null));
	}

	public static Method getSetter(Class<?> cls, Map<String,String> map, String col, Class<?> arg) throws Exception
	{
		String mCol = getColName(map, col);
		String set = "set" + getCapsName(mCol);
		
		return(cls.getMethod(set, arg));
	}

	/**
	 * For first_name this looks up getStringFirstName(); getMethod throws NoSuchMethodException
	 * when it does not exist.
	 */
	public static Method getStringGetter(Class<?> cls, String col) throws Exception
	{
		String mCol = convertToJavaName(col);
		String get = "getString" + mCol;
		
		return(cls.getMethod(get, null));
	}
	
	public static Method getStringSetter(Class<?> cls, String col) throws Exception
	{
		String mCol = convertToJavaName(col);
		String set = "setString" + mCol;
		
		return(cls.getMethod(set, String.class));
	}
	
}
