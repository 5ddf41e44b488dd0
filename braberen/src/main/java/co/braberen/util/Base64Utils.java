package co.braberen.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility class for working with Base64 encoding and decoding. Encodes and decodes using
 * Base64Url Encoding (a Base64 variant that uses URL-safe character substitutions), and can
 * convert Base64 strings to Base64Url.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Base64Utils {

  private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

  private static final Base64.Decoder DECODER = Base64.getUrlDecoder();

  public static String encode(@NonNull byte[] value) {
    return ENCODER.encodeToString(value);
  }

  public static String encode(@NonNull String value) {
    return encode(value.getBytes(StandardCharsets.UTF_8));
  }

  public static String decode(@NonNull byte[] value) {
    return new String(DECODER.decode(value), StandardCharsets.UTF_8);
  }

  public static String decode(@NonNull String value) {
    return decode(value.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Serializes the supplied object to a string, using Java serialization.
   */
  public static String serialize(@NonNull Serializable value) {
    return toString(encode(out -> SerializationUtils.serialize(value, out)));
  }

  /**
   * Deserializes the result to a Java object of the expected type, using Java deserialization.
   */
  public static <T extends Serializable> T deserialize(@NonNull byte[] value) {
    return SerializationUtils.deserialize(decodeToStream(value));
  }

  /**
   * Deserializes the result to a Java object of the expected type, using Java deserialization.
   */
  public static <T extends Serializable> T deserialize(@NonNull String value) {
    return deserialize(value.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Serializes the supplied object to JSON, and then further serializes the result to a Base64Url
   * string.
   */
  public static String toJson(@NonNull Object value) {
    return toString(encode(out -> SerializationUtils.toJson(value, out)));
  }

  /**
   * Deserializes the result to a Java object of the specified type.
   */
  public static <T> T fromJson(@NonNull byte[] value, @NonNull Class<T> objectType) {
    return SerializationUtils.fromJson(decodeToStream(value), objectType);
  }

  /**
   * Deserializes the result to a Java object of the specified type.
   */
  public static <T> T fromJson(@NonNull String value, @NonNull Class<T> objectType) {
    return fromJson(value.getBytes(StandardCharsets.UTF_8), objectType);
  }

  /**
   * Deserializes the result to a Java object of the type indicated by the specified type reference.
   */
  public static <T> T fromJson(@NonNull byte[] value, @NonNull TypeReference<T> typeReference) {
    return SerializationUtils.fromJson(decodeToStream(value), typeReference);
  }

  /**
   * Deserializes the result to a Java object of the type indicated by the specified type reference.
   */
  public static <T> T fromJson(@NonNull String value, @NonNull TypeReference<T> typeReference) {
    return fromJson(value.getBytes(StandardCharsets.UTF_8), typeReference);
  }

  /**
   * Converts a Base64 string to a Base64Url string.
   * 
   * @throws NullPointerException if {@code base64} is null.
   */
  public static String toBase64Url(@NonNull String base64) {
    return base64
      .replace('+', '-')
      .replace('/', '_')
      .replace("=", "");
  }

  private static ByteArrayOutputStream encode(Consumer<OutputStream> consumer) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    consumer.accept(ENCODER.wrap(out));
    return out;
  }

  private static ByteArrayInputStream decodeToStream(byte[] value) {
    var bytes = DECODER.decode(value);
    return new ByteArrayInputStream(bytes);
  }

  private static String toString(ByteArrayOutputStream out) {
    try {
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      throw new UncheckedIOException(e);
    }
  }

}
