package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.model.ServicesSchema;

import lombok.NonNull;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Provides Spring autoconfiguration for the Platform {@link AgentClient}.
 */
@Configuration
@ConditionalOnBean(ServicesSchemaConfigurationProperties.class)
public class AgentClientAutoConfiguration {

    /**
     * Spring autoconfiguration for the Node lifecycle support service
     * @param servicesSchemaConfigurationProperties the Platform URLs to use
     * @param retryTemplateFactory the factory of retry templates to use for network operations
     * @return the Node agent service API
     */
    @Bean
    @ConditionalOnProperty(name = "ydc.agent.enabled", havingValue = "true")
    public AgentClient agentClient(
            @NonNull ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
            @NonNull RetryTemplateFactory retryTemplateFactory) {
        // Resolve the scheduler URL from the configured properties or their default. If none
        // resolves, startup fails with ServicesSchemaMissingUrlException instead of creating a
        // client with no base URL.
        final String baseUrl = servicesSchemaConfigurationProperties.getOrDefaultUrl(
                ServicesSchema::getSchedulerServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("schedulerServiceUrl"));
        // Pass the bare scheduler URL here, because AgentClientProxy appends the "agent" path
        // segment itself.
        return new AgentClientImpl(new AgentClientProxy(baseUrl, retryTemplateFactory));
    }

}
