/*
 * Reports a Spring Retry template's progress to a client's logger: a warning for each failed
 * attempt, with its count and message, and one more warning when a failed run gives up.
 */
package co.braberen.platform.clients.retry;

import lombok.NonNull;

import org.slf4j.Logger;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.listener.RetryListenerSupport;

/**
 * Logs each failed attempt, and the giving up of retries, to the client's logger.
 */
public class LoggingRetryListener extends RetryListenerSupport {

    private final Logger logger;

    public LoggingRetryListener(@NonNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public <T, E extends Throwable> void onError(RetryContext context,
                                                 RetryCallback<T, E> callback,
                                                 Throwable throwable) {
        logger.warn("Attempt {} failed: {}", context.getRetryCount(), throwable.getMessage());
    }

    @Override
    public <T, E extends Throwable> void close(RetryContext context,
                                               RetryCallback<T, E> callback,
                                               Throwable throwable) {
        // close also runs after a successful run, with a null throwable, so only a failed run is
        // reported.
        if (throwable != null) {
            logger.warn("Giving up after {} attempts: {}", context.getRetryCount(), throwable.getMessage());
        }
    }

}
