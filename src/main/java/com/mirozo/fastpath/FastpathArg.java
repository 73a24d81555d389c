package com.mirozo.fastpath;

import java.nio.ByteBuffer;

/**
 * An argument of a server function call, in binary format.
 */
public class FastpathArg
{
  final byte[] bytes;

  /** A 4-byte integer, big-endian. */
  public FastpathArg(int value)
  {
    bytes = ByteBuffer.allocate(4).putInt(value).array();
  }

  public FastpathArg(byte[] bytes)
  {
    this.bytes = bytes;
  }
}
