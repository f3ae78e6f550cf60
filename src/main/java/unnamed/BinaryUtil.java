/*
 * Binary helpers: UTF-8 and empty-array constants, a null check that reports through NullFailures,
 * and a hash of a long.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class BinaryUtil {
   public static final Charset UTF_8 = Charset.forName("UTF-8");
   public static final byte[] EMPTY_BYTE_ARRAY;

   static {
      Charset.forName("US-ASCII");
      Charset.forName("ISO-8859-1");
      EMPTY_BYTE_ARRAY = new byte[0];
      ByteBuffer.wrap(EMPTY_BYTE_ARRAY);
      ByteArrayDecoder decoder = new ByteArrayDecoder(EMPTY_BYTE_ARRAY, 0, 0, false);

      try {
         // The static initializer cannot throw checked exceptions, so InvalidDataException is
         // wrapped in IllegalArgumentException.
         decoder.pushLimit(0);
      } catch (InvalidDataException e) {
         throw new IllegalArgumentException(e);
      }
   }

   public static void requireNonNull(Object value, String message) {
      if (value == null) {
         NullFailures.fail(message);
      }

   }

   public static int hashLong(long value) {
      // XOR of the high and low 32 bits; for example, 0x0000000100000002L hashes to 1 ^ 2 = 3.
      return (int)(value >>> 32 ^ value);
   }
}
