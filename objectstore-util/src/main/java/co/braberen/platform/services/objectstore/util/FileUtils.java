package co.braberen.platform.services.objectstore.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileLock;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * Common utility methods related to file operations.
 */
@Slf4j
@UtilityClass
public class FileUtils {
  public static final String IN_PROGRESS_SUFFIX = ".inprogress";
  public static final String READ_FILE_OPEN_MODE = "r";
  /**
   * In this RandomAccessFile mode, content and metadata changes are written synchronously to
   * storage.
   */
  public static final String WRITE_FILE_OPEN_MODE = "rws";
  private static final int FILE_WAIT_SLEEP_MILLIS = 500;

  /**
   * Checked once, against the default file system, for every path passed in.
   */
  private static final boolean POSIX_COMPLIANT =
      FileSystems.getDefault().supportedFileAttributeViews().contains("posix");

  /**
   * Unmap the contents of a {@link MappedByteBuffer} so it can be overwritten, if unmapping is
   * supported.
   *
   * @param buffer The buffer.
   */
  public static void unmapBuffer(@NonNull MappedByteBuffer buffer) {
    // Failures are logged and never thrown. Without unmap support, the mapping stays until the
    // buffer is garbage collected.
    if (CleanerUtil.UNMAP_SUPPORTED) {
      try {
        CleanerUtil.getCleaner().freeBuffer(buffer);
      } catch (Exception ex) {
        log.warn("Unable to unmap buffer", ex);
      }
    }
  }

  /**
   * Wait for a file to be released (i.e. wait for a file lock to be released.)
   *
   * @param filePath             The path to the file to wait for.
   * @param timeoutMilliseconds Time to wait for the lock to be released in milliseconds.
   * @throws IOException A general I/O exception or a timeout has been exceeded.
   */
  public static void waitForFile(
      @NonNull Path filePath,
      long timeoutMilliseconds) throws IOException {
    long startMilliseconds = System.currentTimeMillis();
    File file = filePath.toFile();
    boolean released = false;

    // Any failure to open or lock is retried every 500 ms until the timeout passes, then rethrown.
    // The timeout is checked only after a failure, not during a blocking lock wait.
    while (!released) {
      try {
        // Opening in append mode creates the file if it is missing.
        acquireFileLock(file);
        // Even on success, every call takes at least 500 ms.
        sleepThread(FILE_WAIT_SLEEP_MILLIS);
        released = true;
      } catch (Exception ex) {
        long currentMilliseconds = System.currentTimeMillis();
        if (currentMilliseconds - startMilliseconds > timeoutMilliseconds) {
          throw ex;
        }
        sleepThread(FILE_WAIT_SLEEP_MILLIS);
      }
    }
  }

  /**
   * Try to add overall group write permission to a file: works only on POSIX compliant file systems.
   *
   * @param filePath The file path.
   * @return Flag indicating if permissions were set.
   * @throws IOException A general I/O exception.
   */
  public static boolean tryAddGroupWritePermission(@NonNull Path filePath) throws IOException {
    // Returns false without changes on non-POSIX systems. I/O errors propagate.
    if (POSIX_COMPLIANT) {
      Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(filePath);
      permissions.add(PosixFilePermission.GROUP_WRITE);
      Files.setPosixFilePermissions(filePath, permissions);
      return true;

    }

    return false;
  }

  /**
   * Build an "in progress" file path from a file path. This will be a sibling of the target file.
   *
   * @param filePath The file path to an in progress file.
   * @return The "in progress" file path.
   */
  public static Path buildInProgressFilePath(@NonNull Path filePath) {
    // For example, data/file.bin becomes data/file.bin.inprogress. A path with no file name, such
    // as a root, fails here.
    return filePath.resolveSibling(filePath.getFileName().toString().concat(IN_PROGRESS_SUFFIX));
  }

  /**
   * Delete a file: wait for it to be accessible, if necessary.
   *
   * @param filePath      The path to the a file.
   * @param timeoutMillis Time to wait for the lock to be released in milliseconds.
   * @throws IOException A general I/O exception or a timeout has been exceeded.
   */
  public static void waitForDeleteFile(
      @NonNull Path filePath,
      long timeoutMillis) throws IOException {
    // Checked first because waitForFile would otherwise create an empty file.
    if (Files.exists(filePath)) {
      waitForFile(filePath, timeoutMillis);
      Files.deleteIfExists(filePath);
    } else {
      log.warn("No file found to delete: {}", filePath);
    }
  }

  /**
   * Rename a file: replace any existing file.
   *
   * @param sourceFilePath      The path to the source file.
   * @param destinationFilePath The path to the file to replace (delete if possible).
   * @param timeoutMillis       Time to wait for the lock to be released in milliseconds.
   * @throws IOException A general I/O exception or a timeout has been exceeded.
   */
  public static void waitForRenameReplaceFile(
      @NonNull Path sourceFilePath,
      @NonNull Path destinationFilePath,
      long timeoutMillis) throws IOException {
    waitForFile(sourceFilePath, timeoutMillis);
    // Deleted first because a rename onto an existing file can fail. The destination is absent
    // until the rename completes.
    Files.deleteIfExists(destinationFilePath);

    // renameTo signals failure by returning false, not by throwing.
    if (!sourceFilePath.toFile().renameTo(destinationFilePath.toFile())) {
      throw new IOException(String.format("Failed to rename %s to %s",
          sourceFilePath, destinationFilePath));
    }
  }

  /**
   * Creates directories for the provided path.
   *
   * @param directoryPath The directory path.
   * @throws IOException A general I/O exception.
   */
  public static void createDirectories(Path directoryPath) throws IOException {
    // A null path is silently ignored.
    if (directoryPath != null) {
      Files.createDirectories(directoryPath);
    }
  }

  /**
   * Delete all empty directories up to the root path (which should not be deleted.) Will not delete
   * empty files.
   *
   * @param leafDirectoryPath The leaf directory, from which to start the search.
   * @param rootDirectoryPath The root directory, which will not be deleted even if empty.
   */
  public static void deleteEmptyDirectories(
      @NonNull Path leafDirectoryPath,
      @NonNull Path rootDirectoryPath) throws IOException {
    Path currentPath = leafDirectoryPath;

    // Stops at the root or at the first non-empty directory. The paths must share the same form
    // for equals to match. If the leaf is not below the root, deletion continues up to the first
    // non-empty ancestor.
    while (!currentPath.equals(rootDirectoryPath) && isEmptyDirectory(currentPath)) {
      log.debug("Deleting empty directory: {}", currentPath);
      Files.delete(currentPath);
      currentPath = currentPath.getParent();
    }
  }

  /**
   * Determines if a path points to an empty directory.
   *
   * @param directoryPath The directory to check.
   * @return Flag indicating if the path is an empty directory, or not.
   */
  public static boolean isEmptyDirectory(Path directoryPath) {
    if (!Files.isDirectory(directoryPath)) {
      return false;
    }

    try {
      try (Stream<Path> children = Files.list(directoryPath)) {
        // Reads at most one entry. Closing the stream releases the directory handle.
        return children.findFirst().isEmpty();
      }

    } catch (IOException e) {
      // An unreadable directory counts as non-empty, so it is never deleted.
      return false;
    }
  }

  /**
   * Sleep the current thread.
   *
   * @param millis The time in milliseconds.
   */
  private static void sleepThread(int millis) {
    // An interrupt ends the sleep early and is otherwise dropped.
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Ignore
    }
  }

  /**
   * Acquire an exclusive lock on a file, so long as nobody else has it.
   *
   * @param file The file to lock.
   * @throws IOException A general I/O exception.
   */
  private static void acquireFileLock(File file) throws IOException {
    // Append mode avoids truncating the existing contents.
    try (FileOutputStream out = new FileOutputStream(file, true)) {
      // Blocks until the lock is available, then releases it straight away
      try (FileLock lock = out.getChannel().lock()) {
      }
    }
  }
}
