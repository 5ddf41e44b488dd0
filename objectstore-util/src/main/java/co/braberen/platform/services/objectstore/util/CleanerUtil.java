/*
 * Builds, once at class load, a cleaner that frees a byte buffer's native memory or mapping at
 * once by reflectively calling invokeCleaner on the JDK's internal Unsafe instance. Callers get it
 * from getCleaner and should check UNMAP_SUPPORTED first, because the cleaner is null when that
 * lookup fails.
 */
package co.braberen.platform.services.objectstore.util;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Frees direct and mapped byte buffers at once, without waiting for garbage collection.
 */
final class CleanerUtil {

  /**
   * Frees the memory or mapping of a buffer.
   */
  interface BufferCleaner {
    void freeBuffer(ByteBuffer buffer) throws IOException;
  }

  private static final BufferCleaner CLEANER = createCleaner();

  static final boolean UNMAP_SUPPORTED = CLEANER != null;

  private CleanerUtil() {
  }

  static BufferCleaner getCleaner() {
    return CLEANER;
  }

  private static BufferCleaner createCleaner() {
    try {
      Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
      Field field = unsafeClass.getDeclaredField("theUnsafe");
      field.setAccessible(true);
      MethodHandle invokeCleaner = MethodHandles.lookup()
        .findVirtual(unsafeClass, "invokeCleaner", MethodType.methodType(void.class, ByteBuffer.class))
        .bindTo(field.get(null));
      return buffer -> {
        try {
          invokeCleaner.invokeExact(buffer);
        } catch (Throwable ex) {
          // Any failure inside the call, including an error thrown by the JDK, reaches the caller
          // as an IOException.
          throw new IOException("Unable to free buffer", ex);
        }
      };
    } catch (ReflectiveOperationException | RuntimeException ex) {
      // A missing class, field or method, or refused access, leaves the cleaner null instead of
      // failing class loading.
      return null;
    }
  }

}
