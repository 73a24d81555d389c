package com.mirozo.largeobject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The text of a large object, decoded as one stream in the given encoding, so a character split
 * between two reads stays whole; mark and reset count characters.
 */
public class ClobReader extends BufferedReader {

  public ClobReader(CharLargeObject lo, String encoding)
  {
    this(lo, 4096, encoding);
  }

  public ClobReader(CharLargeObject lo, int bsize, String encoding)
  {
    super(new InputStreamReader(new ClobInputStream(lo, bsize), Charset.forName(encoding)), bsize);
  }
}
