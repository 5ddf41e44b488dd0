package co.braberen.platform.services.objectstore.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collection;
import java.util.zip.CRC32;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.apache.commons.codec.binary.Hex;
import org.springframework.util.DigestUtils;

/**
 * Common utility methods for generating hashes.
 */
@UtilityClass
public class HashUtils {
  /**
   * Convert a Base64 hash to hexadecimal.
   *
   * @param base64 The hash to convert in Base64.
   * @return Hash converted to hexadecimal.
   */
  public static String base64ToHex(@NonNull String base64) {
    // Expects standard Base64, not URL-safe. Invalid input throws IllegalArgumentException.
    byte[] hashBytes = Base64.getDecoder().decode(base64);
    return Hex.encodeHexString(hashBytes);
  }

  /**
   * Generate MD5 hash (128bit) as Base64.
   *
   * @param data The data to hash.
   * @return Hashed data as Base64.
   */
  public static String md5AsBase64(@NonNull byte[] data) {
    byte[] hash = DigestUtils.md5Digest(data);
    return Base64.getEncoder().encodeToString(hash);
  }

  /**
   * Generate a summary MD5 hash over a collection of Base64 hashes, as unpadded URL-safe Base64.
   *
   * @param hashesAsBase64 Collection of hashes (Base64), which constitute a chunked file
   * @return Summary MD5 hash as unpadded URL-safe Base64.
   */
  public static String summaryMD5AsBase64Url(@NonNull Collection<String> hashesAsBase64) {
    try {
      MessageDigest hash = MessageDigest.getInstance("MD5");
      // Hashes the decoded digests in iteration order, so order changes the result. An empty
      // collection gives the MD5 of empty input.
      hashesAsBase64.stream().map(Base64.getDecoder()::decode).forEach(hash::update);
      // Unlike md5AsBase64, the output uses URL-safe characters with no padding.
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash.digest());

    } catch (NoSuchAlgorithmException exNoAlgo) {
      // Every Java platform must provide MD5, so this is not expected.
      throw new RuntimeException("Unable to create MD5 hash.", exNoAlgo);
    }
  }

  /**
   * Generate the CRC32 value for a given byte array as a hexadecimal string (without leading
   * zeros).
   *
   * @param data The byte array to hash.
   * @return Hexadecimal representation of the CRC32 value.
   */
  public static String crc32AsHex(@NonNull byte[] data) {
    CRC32 crc32 = new CRC32();
    crc32.update(data);
    // Between 1 and 8 characters. For example, 0x0000abcd becomes "abcd".
    return Long.toHexString(crc32.getValue());
  }
}
