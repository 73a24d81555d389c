/*
 * Wraps one TCP socket with 8 KB buffers on both sides and reads and writes the protocol's
 * big-endian integers, raw byte runs and zero-terminated strings. Writes stay in the buffer until
 * flush, so every message a caller builds must be flushed before it waits for a reply. Every read
 * throws EOFException once the server closes the socket.
 */
package com.mirozo.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * The socket to the server, with the integer and string encodings of the version 3 protocol
 * (network byte order, strings ended by a zero byte).
 */
public class PGStream
{
  private final Socket socket;
  private final InputStream in;
  private final OutputStream out;

  public PGStream(String host, int port) throws IOException
  {
    socket = new Socket(host, port);
    // Turns off Nagle's algorithm so each flushed message leaves at once.
    socket.setTcpNoDelay(true);
    in = new BufferedInputStream(socket.getInputStream(), 8192);
    out = new BufferedOutputStream(socket.getOutputStream(), 8192);
  }

  public void sendChar(int c) throws IOException
  {
    out.write(c);
  }

  public void sendInteger4(int v) throws IOException
  {
    // write keeps only the low 8 bits, so the four shifts send the most significant byte first: 10
    // goes out as 00 00 00 0A.
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }

  public void sendInteger2(int v) throws IOException
  {
    out.write(v >>> 8);
    out.write(v);
  }

  public void send(byte[] buf) throws IOException
  {
    out.write(buf);
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  public int receiveChar() throws IOException
  {
    int c = in.read();
    if (c < 0)
      throw new EOFException("The server closed the connection");
    return c;
  }

  public int receiveInteger4() throws IOException
  {
    return (receiveChar() << 24) | (receiveChar() << 16) | (receiveChar() << 8) | receiveChar();
  }

  public int receiveInteger2() throws IOException
  {
    // The short cast sign-extends, so bytes FF FF give -1, not 65535.
    return (short) ((receiveChar() << 8) | receiveChar());
  }

  public byte[] receive(int len) throws IOException
  {
    byte[] buf = new byte[len];
    int off = 0;
    // read may return fewer bytes than asked, so this loops until all len bytes are in; len 0
    // gives an empty array.
    while (off < len) {
      int n = in.read(buf, off, len - off);
      if (n < 0)
        throw new EOFException("The server closed the connection");
      off += n;
    }
    return buf;
  }

  public String receiveString(Charset encoding) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int c;
    while ((c = receiveChar()) != 0)
      buf.write(c);
    return new String(buf.toByteArray(), encoding);
  }

  public void close() throws IOException
  {
    socket.close();
  }
}
