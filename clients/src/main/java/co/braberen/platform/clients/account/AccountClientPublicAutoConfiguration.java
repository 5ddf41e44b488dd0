/*
 * Registers a KeyringClient bean for Spring Boot applications. The bean is built only when a
 * ServicesSchemaConfigurationProperties bean exists and ydc.keyring.enabled is "true". The bean
 * method looks up the account service URL from those properties. It wraps that URL in a
 * KeyringClientProxy along with the injected retry factory and header provider, then hands the
 * proxy to KeyringClientImpl.
 */
package co.braberen.platform.clients.account;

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
 * Spring auto-configuration for the various client classes available to public
 * customers.
 */
@Configuration
@ConditionalOnBean(ServicesSchemaConfigurationProperties.class)
public class AccountClientPublicAutoConfiguration {

    /**
     * If ydc.keyring.enabled is absent or set to anything other than "true", no KeyringClient bean
     * is created.
     */
    @Bean
    @ConditionalOnProperty(name = "ydc.keyring.enabled", havingValue = "true")
    public KeyringClient keyringClient(
            @NonNull ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        return new KeyringClientImpl(
                new KeyringClientProxy(
                        getAccountServiceUrl(servicesSchemaConfigurationProperties),
                        retryTemplateFactory,
                        authenticationHeadersProvider)
        );
    }

    private String getAccountServiceUrl(ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties) {
        // An empty Optional throws ServicesSchemaMissingUrlException naming accountServiceUrl, so
        // a missing URL fails bean creation at startup rather than producing a client with no
        // target.
        return servicesSchemaConfigurationProperties.getOrDefaultUrl(ServicesSchema::getAccountServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("accountServiceUrl"));
    }
}
