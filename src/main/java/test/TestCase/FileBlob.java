package test.TestCase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A read-only java.sql.Blob over the bytes a file holds when the blob is made.
 */
public class FileBlob extends ByteBlob
{
  public FileBlob(File file) throws IOException
  {
    super(Files.readAllBytes(file.toPath()));
  }
}
