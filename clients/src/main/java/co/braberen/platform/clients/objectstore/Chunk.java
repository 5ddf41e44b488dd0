package co.braberen.platform.clients.objectstore;

import lombok.Value;

/**
 * A downloaded chunk: its bytes and the Base64 MD5 hash sent with them.
 */
@Value
class Chunk {

    byte[] data;
    String hash;
}
