/*
 * Checks ChunkUtils chunk arithmetic, HashUtils per-chunk and summary MD5 hashes, and FileUtils
 * file helpers against values the test computes on its own. The summary case cuts a 25-byte buffer
 * into 10-byte chunks, hashes each one, and compares the result with an MD5 over the decoded chunk
 * hashes in order.
 */
package co.braberen.platform.services.objectstore.util;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ObjectStoreUtilsTest {

  @Test
  void chunkSizesAndOffsets() {
    // 25 bytes in 10-byte chunks give 3 chunks of 10, 10 and 5; chunks are numbered from 1, so
    // chunk 3 starts at offset 20.
    assertThat(ChunkUtils.calculateChunkCount(10, 25)).isEqualTo(3);
    assertThat(ChunkUtils.getSpecificChunkSize(2, 3, 10, 25)).isEqualTo(10);
    assertThat(ChunkUtils.getSpecificChunkSize(3, 3, 10, 25)).isEqualTo(5);
    assertThat(ChunkUtils.calculateChunkOffset(1, 10)).isZero();
    assertThat(ChunkUtils.calculateChunkOffset(3, 10)).isEqualTo(20);
    // With 3 chunks of 10, a total of 21 bytes passes, while 20 (which fits in 2 chunks) and 31
    // (which needs 4) fail.
    assertThat(ChunkUtils.validateChunkValues(3, 10, 21)).isTrue();
    assertThat(ChunkUtils.validateChunkValues(3, 10, 20)).isFalse();
    assertThat(ChunkUtils.validateChunkValues(3, 10, 31)).isFalse();
  }

  @Test
  void summaryHashOfAFileSpanningSeveralChunks() throws Exception {
    byte[] data = new byte[25];
    new Random(1).nextBytes(data);
    List<String> chunkHashes = new ArrayList<>();
    MessageDigest summary = MessageDigest.getInstance("MD5");
    for (int chunk = 1; chunk <= ChunkUtils.calculateChunkCount(10, data.length); chunk++) {
      int offset = (int) ChunkUtils.calculateChunkOffset(chunk, 10);
      byte[] bytes = Arrays.copyOfRange(data, offset, offset + ChunkUtils.getSpecificChunkSize(chunk, 3, 10, 25));
      String hash = HashUtils.md5AsBase64(bytes);
      assertThat(hash).isEqualTo(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes)));
      chunkHashes.add(hash);
      // The summary digest takes the raw 16-byte digests, not their Base64 text, in chunk order.
      summary.update(Base64.getDecoder().decode(hash));
    }
    String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(summary.digest());
    assertThat(HashUtils.summaryMD5AsBase64Url(chunkHashes)).isEqualTo(expected);
    // Reversing the chunks must change the summary, so the order of the hashes matters.
    Collections.reverse(chunkHashes);
    assertThat(HashUtils.summaryMD5AsBase64Url(chunkHashes)).isNotEqualTo(expected);
  }

  @Test
  void fileHelpers(@TempDir Path temp) throws Exception {
    Path file = temp.resolve("data/file.bin");
    assertThat(FileUtils.buildInProgressFilePath(file)).isEqualTo(temp.resolve("data/file.bin.inprogress"));

    Path leaf = temp.resolve("a/b/c");
    FileUtils.createDirectories(leaf);
    // Removes the empty directories c, b and a going upward, but stops at temp, which must remain.
    FileUtils.deleteEmptyDirectories(leaf, temp);
    assertThat(temp.resolve("a")).doesNotExist();
    assertThat(temp).exists();

    Path source = Files.writeString(temp.resolve("source"), "new");
    Path target = Files.writeString(temp.resolve("target"), "old");
    // Renaming onto an existing target replaces its content and removes the source; 2000 is the
    // wait limit passed to the helper.
    FileUtils.waitForRenameReplaceFile(source, target, 2000);
    assertThat(target).hasContent("new");
    assertThat(source).doesNotExist();
    FileUtils.waitForDeleteFile(target, 2000);
    assertThat(target).doesNotExist();

    Path mapped = Files.write(temp.resolve("mapped"), new byte[] {1, 2, 3});
    try (FileChannel channel = FileChannel.open(mapped, StandardOpenOption.READ)) {
      MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, 3);
      FileUtils.unmapBuffer(buffer);
    }
    // A total size of Long.MAX_VALUE must overflow the last-chunk arithmetic and raise
    // ArithmeticException instead of wrapping around.
    assertThatThrownBy(() -> ChunkUtils.calculateLastChunkSize(2, 1, Long.MAX_VALUE))
      .isInstanceOf(ArithmeticException.class);
  }
}
