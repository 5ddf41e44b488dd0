/*
 * A retry policy that retries every failure without limit, except an ObjectTransferException whose
 * error type is session-fatal.
 */
package co.braberen.platform.agent;

import co.braberen.platform.clients.objectstore.ObjectTransferException;

import org.springframework.retry.RetryContext;
import org.springframework.retry.policy.AlwaysRetryPolicy;

public class AgentRetryPolicy extends AlwaysRetryPolicy {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean canRetry(RetryContext context) {
        Throwable lastThrowable = context.getLastThrowable();

        // Any other throwable, and a null one (instanceof is false for null), falls through to
        // return true.
        if (lastThrowable instanceof ObjectTransferException) {
            ObjectTransferException ote = (ObjectTransferException) lastThrowable;

            // If it's a fatal error, don't retry
            return !ote.getErrorType().isSessionFatal();
        }

        return true;
    }

}
