/*
 * Registers a CloudInfoClient bean when a ServicesSchemaConfigurationProperties bean exists and
 * ydc.cloud-info.enabled is "true". The bean method looks up the cloud info service URL and builds
 * a CloudInfoProxy with it plus the injected retry factory and header provider. It then wraps the
 * proxy in CloudInfoClientImpl, the same wiring that CloudInfoClientImpl.create performs from a
 * plain ServicesSchema.
 */
package co.braberen.platform.clients.cloudinfo;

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
 * Spring Boot auto-configuration for the {@link CloudInfoClient}.
 */
@Configuration
@ConditionalOnBean(ServicesSchemaConfigurationProperties.class)
public class CloudInfoClientAutoConfiguration {

    /**
     * If ydc.cloud-info.enabled is absent or set to anything other than "true", no CloudInfoClient
     * bean is created.
     */
    @Bean
    @ConditionalOnProperty(name = "ydc.cloud-info.enabled", havingValue = "true")
    public CloudInfoClient cloudInfoClient(@NonNull ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
                                           @NonNull RetryTemplateFactory retryTemplateFactory,
                                           @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        return new CloudInfoClientImpl(
                new CloudInfoProxy(
                        getServiceUrl(servicesSchemaConfigurationProperties),
                        retryTemplateFactory,
                        authenticationHeadersProvider)
        );
    }

    private String getServiceUrl(ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties) {
        // A missing URL throws ServicesSchemaMissingUrlException naming cloudInfoServiceUrl, which
        // aborts creation of the bean at startup.
        return servicesSchemaConfigurationProperties.getOrDefaultUrl(ServicesSchema::getCloudInfoServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("cloudInfoServiceUrl"));
    }
}
