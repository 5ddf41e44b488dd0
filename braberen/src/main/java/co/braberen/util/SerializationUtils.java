package co.braberen.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility methods for serialization
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SerializationUtils {

    /**
     * Shared by all calls. An ObjectMapper can be used from many threads once configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void serialize(final @NonNull Serializable value, final @NonNull OutputStream outputStream) {
        try {
            // Closing the ObjectOutputStream also closes the caller's outputStream.
            try (final ObjectOutputStream out = new ObjectOutputStream(outputStream)) {
                out.writeObject(value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Serialize a serializable object as a String (in theory, the ObjectOutputStream
     * transform)
     */
    public static String serialize(final @NonNull Serializable value) {
        // Each byte written by Java serialization becomes one ISO-8859-1 character, so the
        // string's characters give back the original bytes.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        serialize(value, outputStream);
        return new String(outputStream.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Deserialize a serializable object from an {@link InputStream}
     */
    @SuppressWarnings({"unchecked", "resource"})
    public static <T extends Serializable> T deserialize(final @NonNull InputStream inputStream) {
        try {
            // The constructor reads the stream header, so empty or truncated input fails here with
            // an IOException. Closing also closes the caller's inputStream.
            try (final ObjectInputStream in = new ObjectInputStream(inputStream)) {
                // The cast is unchecked. A wrong T surfaces as a ClassCastException at the
                // caller's use site.
                return (T) in.readObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            // An unknown class in the stream is reported as bad input rather than as an I/O
            // failure.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Serialize a value as Json to an {@link OutputStream}
     */
    public static void toJson(final @NonNull Object value, final @NonNull OutputStream outputStream) {
        try {
            // By default Jackson closes the target stream after writing.
            OBJECT_MAPPER.writeValue(outputStream, value);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Serialize a value to a Json string
     */
    public static String toJson(final @NonNull Object value) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        toJson(value, outputStream);
        return toString(outputStream);
    }

    /**
     * Deserialize from a Json {@link InputStream} into an object of type T
     */
    public static <T> T fromJson(
            final @NonNull InputStream inputStream, final @NonNull Class<T> objectType)
    {
        try {
            // Parse errors are JsonProcessingExceptions, which are IOExceptions, so they also
            // become UncheckedIOException. By default the stream is closed afterwards.
            return OBJECT_MAPPER.readValue(inputStream, objectType);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deserialize from a Json {@link InputStream} into an object of type T
     */
    public static <T> T fromJson(
            final @NonNull InputStream inputStream, final @NonNull TypeReference<T> typeReference)
    {
        try {
            return OBJECT_MAPPER.readValue(inputStream, typeReference);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deserialize from a Json string into an object of type T
     */
    public static <T> T fromJson(final @NonNull String value, final @NonNull Class<T> objectType) {
        try {
            return OBJECT_MAPPER.readValue(value, objectType);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String toString(final ByteArrayOutputStream out) {
        try {
            // UTF-8 is a standard charset on every JVM, so this catch is not expected to run.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
