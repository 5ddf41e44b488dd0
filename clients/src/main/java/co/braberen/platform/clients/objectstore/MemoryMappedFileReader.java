package co.braberen.platform.clients.objectstore;

import co.braberen.platform.services.objectstore.util.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import lombok.NonNull;

/** 
 * Synchronous read-only memory-mapped file accessor for reading arrays of bytes. Reads are done synchronously
 * and the map is unmapped after each read.
 */
class MemoryMappedFileReader implements AutoCloseable {

    private RandomAccessFile file;

    MemoryMappedFileReader(@NonNull Path filePath) throws IOException {
        this.file = new RandomAccessFile(filePath.toFile(), FileUtils.READ_FILE_OPEN_MODE);
    }
    
    @Override
    public void close() throws IOException {
        if (file != null)
            this.file.close();
    }

    /**
     * Synchronized so only one map, copy and unmap runs at a time on the shared channel.
     */
    synchronized byte[] readBytes(long position, int countBytes) throws IOException {
        final byte[] bytes = new byte[countBytes];
        MappedByteBuffer mbb = file.getChannel().map(FileChannel.MapMode.READ_ONLY, position, countBytes);
        mbb.get(bytes);
        // The mapping is released straight after copying, so the returned array is independent of
        // the file.
        FileUtils.unmapBuffer(mbb);
        return bytes;
    }
    
}
