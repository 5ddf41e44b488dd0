package co.braberen.platform.clients.objectstore;

/**
 * Bandwidth cap for a transfer. The value 0 is reserved to mean no limit, so a cap of zero bytes
 * per second cannot be expressed.
 */
public interface BytesPerSecond {
  /**
   * A number of bytes per second to represent an unlimited download bandwidth.
   */
  int UNLIMITED = 0;

  /**
   * Get the maximum number of bytes-per-second to use for this transfer.
   *
   * Returns {@value #UNLIMITED} if no limit should be imposed.
   *
   * @return The maximum number of bytes-per-second to use for this transfer.
   */
  int getMaxBytesPerSecond();

  /**
   * Set the maximum number of bytes-per-second to use for this transfer.
   *
   * Pass {@value #UNLIMITED} if no limit should be imposed.
   *
   * @param maxBytesPerSecond The maximum number of bytes-per-second to use for
   *   this transfer.
   */
  void setMaxBytesPerSecond(int maxBytesPerSecond);
}
