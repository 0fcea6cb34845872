package com.obnevo.puzzlebook;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
  /** Default buffer size */
  private static final int BUFFER_SIZE = 2048;
  /**
   * Private constructor to prevent the creation of instances.
   */
  private IOUtils() {
  }

  /**
   * Copy bytes from an InputStream to an OutputStream.
   *
   * @param input the InputStream to read from
   * @param output the OutputStream to write to
   * @return the number of bytes copied
   * @throws Exception
   */
  public static int copy(InputStream input, OutputStream output)  throws Exception, IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
    BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
    int count = 0, n = 0;
    try {
      while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
        out.write(buffer, 0, n);
        count += n;
      }
      out.flush();
    } finally {
      try {
        // Each close is guarded separately, so the input is still closed if closing the output
        // fails.
        out.close();
      } catch (IOException e) {
        DBUtil.postError(e);
      }
      try {
          in.close();
      } catch (IOException e) {
          DBUtil.postError(e);
      }
    }
    return count;
  }  
}
