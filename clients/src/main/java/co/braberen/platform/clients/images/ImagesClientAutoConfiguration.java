/*
 * Registers an ImagesClient bean built from the services schema configuration. The images service
 * URL is looked up once, when the bean is created, and a missing URL fails creation with
 * ServicesSchemaMissingUrlException. The URL, retry factory and authentication headers go into an
 * ImagesClientProxy, which the returned ImagesClientImpl wraps.
 */
package co.braberen.platform.clients.images;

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
 * Autoconfiguration for the Images Client
 *
 * <p>Enabled if:</p>
 *
 * <ol>
 *
 *     <li>There is a bean for {@link ServicesSchemaConfigurationProperties} available.</li>
 *
 *     <li>{@code ydc.images.enabled} is set to {@code true}.</li>
 *
 * </ol>
 */
@Configuration
@ConditionalOnBean(ServicesSchemaConfigurationProperties.class)
public class ImagesClientAutoConfiguration {

    /**
     * The property must equal "true"; when it is absent or has any other value, no ImagesClient
     * bean is created from this method.
     */
    @Bean
    @ConditionalOnProperty(name = "ydc.images.enabled", havingValue = "true")
    public ImagesClient imagesClient(
            @NonNull final ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
            @NonNull final RetryTemplateFactory retryTemplateFactory,
            @NonNull final AuthenticationHeadersProvider authenticationHeadersProvider) {

        // An empty Optional from the lookup becomes an exception naming "imagesServiceUrl", so the
        // client is never built without a base URL.
        String baseUrl = servicesSchemaConfigurationProperties
                .getOrDefaultUrl(ServicesSchema::getImagesServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("imagesServiceUrl"));

        // The package-private ImagesClientImpl constructor is reachable here because both classes
        // share a package.
        return new ImagesClientImpl(new ImagesClientProxy(baseUrl,
                retryTemplateFactory, authenticationHeadersProvider));
    }
}
