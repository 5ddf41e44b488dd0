package co.braberen.platform.services.objectstore.util;

import lombok.experimental.UtilityClass;

/**
 * Common utility methods for operations that involve breaking files into chunks.
 */
@UtilityClass
public class ChunkUtils {
  /**
   * Validate the chunk values.
   *
   * @param chunkCount The number of chunks provided.
   * @param chunkSize  The size of each chunk.
   * @param objectSize The size of the object to be chunked.
   * @return Flag indicating whether or not the chunk values are valid.
   */
  public static boolean validateChunkValues(
      int chunkCount, int chunkSize, long objectSize) {
    // Cast to long before multiplying so large counts and sizes don't overflow int. For example, 3
    // chunks of 10 give a maximum of 30.
    long maxChunkedSize = (long) chunkCount * chunkSize;

    // The last chunk must hold at least one byte, so 3 chunks of 10 accept sizes 21 to 30. With a
    // chunk size of zero, min keeps the lower bound from exceeding the upper.
    long minChunkedSize = Math.min(
        maxChunkedSize - chunkSize + 1,
        maxChunkedSize);

    return objectSize >= minChunkedSize && objectSize <= maxChunkedSize;
  }

  /**
   * Calculate minimum required chunk size.
   * Assume a maximum of {@link Integer#MAX_VALUE} chunks.
   *
   * @param objectSize The size of the object to be chunked.
   * @return The minimum required chunk size.
   */
  public static double calculateMinimumChunkSize(long objectSize) {
    // Rounds up so the count stays within int. For example, an object of 2 * Integer.MAX_VALUE + 1
    // bytes needs a chunk size of 3.
    return Math.ceil(objectSize / (double) Integer.MAX_VALUE);
  }

  /**
   * Calculate the chunk count.
   *
   * @param chunkSize  The size of each chunk.
   * @param objectSize The size of the object to be chunked.
   * @return The chunk count.
   */
  public static int calculateChunkCount(int chunkSize, long objectSize) {
    // Rounds up so a partial final chunk is counted. For example, 25 bytes in chunks of 10 give 3
    // chunks.
    return (int) Math.ceil(objectSize / (double) chunkSize);
  }

  /**
   * Get the size of a specific chunk.
   *
   * @param chunkNumber The specific chunk number.
   * @param chunkCount  The total chunk count.
   * @param chunkSize   The size of each chunk.
   * @param objectSize  The size of the object to be chunked.
   * @return The size of the specified chunk.
   */
  public static int getSpecificChunkSize(
      int chunkNumber,
      int chunkCount,
      int chunkSize,
      long objectSize) {
    // Chunk numbers start at 1. Only chunk number chunkCount or above gets the remainder size.
    return chunkNumber < chunkCount
        ? chunkSize
        : calculateLastChunkSize(chunkCount, chunkSize, objectSize);
  }

  /**
   * Calculate the size of the final chunk.
   *
   * @param chunkCount The total chunk count.
   * @param chunkSize  The size of each chunk.
   * @param objectSize The size of the object to be chunked.
   * @return The size of the final chunk.
   */
  public static int calculateLastChunkSize(int chunkCount, int chunkSize, long objectSize) {
    // For example, 25 bytes in 3 chunks of 10 leave 25 - 20 = 5. Throws ArithmeticException if the
    // result doesn't fit in an int.
    return Math.toIntExact(objectSize - ((long) chunkSize * (chunkCount - 1)));
  }

  /**
   * Calculate the chunk offset.
   *
   * @param chunkNumber The chunk number to calculate the offset for.
   * @param chunkSize   The size of each chunk.
   * @return The chunk offset.
   */
  public static long calculateChunkOffset(int chunkNumber, int chunkSize) {
    // Chunk 1 starts at offset 0, so chunk 3 of size 10 starts at 20.
    return (long) (chunkNumber - 1) * chunkSize;
  }
}
