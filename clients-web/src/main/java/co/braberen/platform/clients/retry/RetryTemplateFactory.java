package co.braberen.platform.clients.retry;

import org.slf4j.Logger;
import org.springframework.retry.support.RetryTemplate;

/**
 * Builds the retry template of one client; the logger names the client in retry logs.
 */
public interface RetryTemplateFactory {

    RetryTemplate getRetryTemplate(Logger logger);

}
