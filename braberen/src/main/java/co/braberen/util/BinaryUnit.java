package co.braberen.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Utility class that contains static constants representing units of binary data.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class BinaryUnit {

  /**
   * Constant representing the number of bits.
   */
  public static final char BIT  = 'b';

  /**
   * Constant representing the number of bytes.
   */
  public static final char BYTE = 'B';

}
