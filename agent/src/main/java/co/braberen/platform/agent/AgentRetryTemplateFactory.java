/*
 * Builds a new RetryTemplate for each caller. Each template combines AgentRetryPolicy, an
 * exponential back-off with random jitter bounded by the configured millisecond intervals, and a
 * listener that logs to the caller's logger.
 */
package co.braberen.platform.agent;

import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.clients.retry.LoggingRetryListener;
import co.braberen.platform.clients.retry.RetryTemplateFactory;

import lombok.NonNull;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.retry.RetryListener;
import org.springframework.retry.backoff.ExponentialRandomBackOffPolicy;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.stereotype.Component;

@Component
public class AgentRetryTemplateFactory implements RetryTemplateFactory {

    private final AgentConfigurationProperties agentConfiguration;

    @Autowired
    public AgentRetryTemplateFactory(@NonNull AgentConfigurationProperties agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
    }

    @Override
    public RetryTemplate getRetryTemplate(@NonNull Logger logger) {
        // The initial interval sets the first wait, and the maximum interval caps how far the
        // exponential growth can go.
        var backOffPolicy = new ExponentialRandomBackOffPolicy();
        backOffPolicy.setInitialInterval(agentConfiguration.getRetryInitialIntervalMillis());
        backOffPolicy.setMaxInterval(agentConfiguration.getRetryMaxIntervalMillis());

        var retryTemplate = new RetryTemplate();
        retryTemplate.setRetryPolicy(new AgentRetryPolicy());
        retryTemplate.setBackOffPolicy(backOffPolicy);
        // Each call builds its own template and listener, so retry messages appear under the
        // logger the caller passed in.
        retryTemplate.setListeners(new RetryListener[]{new LoggingRetryListener(logger)});

        return retryTemplate;
    }

}
