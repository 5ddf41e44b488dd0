/*
 * Registers an AllowancesClient Spring bean when a ServicesSchemaConfigurationProperties bean
 * exists and ydc.allowances.enabled is true. The usage service URL is read from the configured
 * services schema and wrapped in a proxy-backed AllowancesClientImpl.
 */
package co.braberen.platform.clients.usage;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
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
 * Spring Boot autoconfiguration of the Usage allowance client
 * <p>
 * This will be instantiated only if a {@link ServicesSchemaConfigurationProperties} bean is instantiated
 */
@Configuration
@ConditionalOnBean(value = ServicesSchemaConfigurationProperties.class)
@SuppressWarnings("unused")
public class AllowancesClientAutoConfiguration {
    /**
     * If the property is absent or has any value other than true, no AllowancesClient bean is
     * created, so anything that injects one must allow for that.
     */
    @Bean
    @ConditionalOnProperty(name = "ydc.allowances.enabled",
            havingValue = "true")
    public AllowancesClient allowancesClient(
            final @NonNull ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
            final @NonNull RetryTemplateFactory retryTemplateFactory,
            final @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // The URL is resolved when the bean is created. A schema without a usage service URL
        // therefore fails start-up with ServicesSchemaMissingUrlException naming usageServiceUrl,
        // not on the first call.
        final String baseUrl = servicesSchemaConfigurationProperties.getOrDefaultUrl(ServicesSchema::getUsageServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("usageServiceUrl"));

        // AllowancesClientImpl.create does the same wiring for an explicit schema outside Spring,
        // so the two should stay in step.
        return new AllowancesClientImpl(new AllowancesClientProxy(baseUrl, retryTemplateFactory, authenticationHeadersProvider));
    }
}
