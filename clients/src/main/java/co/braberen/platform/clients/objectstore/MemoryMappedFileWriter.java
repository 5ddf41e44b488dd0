package co.braberen.platform.clients.objectstore;

import co.braberen.platform.services.objectstore.util.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import lombok.NonNull;

/**
 * Synchronous read-write memory-mapped file accessor for writing arrays of bytes. Writes are done synchronously
 * and the map is unmapped after each write.
 */
class MemoryMappedFileWriter implements AutoCloseable {

    private RandomAccessFile file;

    MemoryMappedFileWriter(@NonNull Path filePath) throws IOException {
        this.file = new RandomAccessFile(filePath.toFile(), FileUtils.WRITE_FILE_OPEN_MODE);
    }
    
    @Override
    public void close() throws IOException {
        if (file != null)
            this.file.close();
    }

    synchronized void writeBytes(long position, byte[] bytes) throws IOException {
        // A READ_WRITE mapping grows the file when the region runs past its end, so chunks need
        // not arrive in order.
        MappedByteBuffer mbb = file.getChannel().map(FileChannel.MapMode.READ_WRITE, position, bytes.length);
        mbb.put(bytes);
        FileUtils.unmapBuffer(mbb);
    }
    
}
