/*
 * Splits a string into tokens at any character of the delimiter set, except where that character
 * lies inside single or double quotes; the quote marks stay in the token. The constructor builds
 * the whole token list up front, and hasMoreTokens and nextToken then walk it by index.
 */
package com.mirozo.util;

import java.util.Vector;

public class KBStringTokenizer {

	private Vector vec = null;
	private int count = 0;
	private int index = 0;

	/**
	 * Runs of delimiters give no empty tokens; with delimiter " ", the input a  'b c' d yields a,
	 * 'b c' and d.
	 */
	public KBStringTokenizer(String str, String delim) {
		if(str != null) {
			vec = new Vector();
			boolean doubleQuotes = false;
			boolean singleQuotes = false;
			StringBuffer stb = new StringBuffer();
			for(int i = 0; i < str.length(); i++) {
				int c = str.charAt(i);
				if(c == '\"' && !singleQuotes) {
					doubleQuotes = !doubleQuotes;
					stb.append((char)c);
	                if (i == str.length() - 1) {
						vec.add(count, stb.toString());
						stb = new StringBuffer();
						count++;
	                }
				} else if(c == '\'' && !doubleQuotes) {
					singleQuotes = !singleQuotes;
					stb.append((char)c);
					if (i == str.length() - 1) {
						vec.add(count, stb.toString());
						stb = new StringBuffer();
						count++;
					}
				} else if(delim.indexOf(c) < 0) {
					stb.append((char)c);
					if (i == str.length() - 1) {
						vec.add(count, stb.toString());
						stb = new StringBuffer();
						count++;
					}
				} else if(singleQuotes || doubleQuotes) {
					stb.append((char)c);
				} else {
	                if (stb.length() > 0) {
						vec.add(count, stb.toString());
						stb = new StringBuffer();
						count++;
					}
				}
			}
		}
	}

	public String nextToken() {
		return (String) vec.get(index++);
	}

	public boolean hasMoreTokens() {
		return index < count;
			

	}

}
