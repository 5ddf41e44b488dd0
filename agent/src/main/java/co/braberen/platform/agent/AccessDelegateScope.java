package co.braberen.platform.agent;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Auto-closeable class for wrapping the use of Access Delegate credentials.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public final class AccessDelegateScope implements AutoCloseable {

    /**
     * Action run by close(). It is null only through the private no-args constructor, and then
     * close() does nothing.
     */
    private final Runnable close;

    /**
     * Closes (reverts) the temporary use of the Access Delegate credentials.
     */
    @Override
    public void close() {
        if (close != null) {
            close.run();
        }
    }

}
