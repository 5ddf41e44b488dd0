/*
 * Runnable that runs its wrapped action and also holds a fixed chunk size.
 */
package co.braberen.platform.clients.objectstore;

import lombok.Value;

@Value
class ChunkTask implements Runnable {

    int chunkSize;
    Runnable action;

    @Override
    public void run() {
        action.run();
    }
}
