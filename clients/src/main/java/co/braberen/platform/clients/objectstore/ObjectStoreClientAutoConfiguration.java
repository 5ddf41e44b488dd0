/*
 * Spring configuration that wires the Object Store client, taking effect only when a
 * ServicesSchemaConfigurationProperties bean exists and ydc.objectstore.enabled is exactly "true".
 * Properties are read from a classpath file and bound into
 * ObjectStoreClientConfigurationProperties, which the constructor uses to build one event
 * executor. That executor and the same properties are given to both the upload and the download
 * engine. Both engines share the single proxy bean, and the client bean combines the proxy with
 * both engines.
 */
package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.model.ServicesSchema;

import java.util.concurrent.Executor;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@PropertySource(value = "classpath:co.braberen.platform.clients.objectstore.properties")
@EnableConfigurationProperties({
        ObjectStoreClientConfigurationProperties.class
})
@ConditionalOnBean(ServicesSchemaConfigurationProperties.class)
@ConditionalOnProperty(name = "ydc.objectstore.enabled", havingValue = "true")
class ObjectStoreClientAutoConfiguration {

    private final Executor eventExecutor;
    private final ObjectStoreClientConfigurationProperties configurationProperties;

    @Autowired
    public ObjectStoreClientAutoConfiguration(
            @NonNull final ObjectStoreClientConfigurationProperties configurationProperties) {
        // The executor is held in a field rather than declared as a bean, so both engine beans
        // receive this same instance.
        this.eventExecutor = buildEventExecutor(configurationProperties.getEventThreads());
        this.configurationProperties = configurationProperties;
    }

    /**
     * Build the event Executor.
     *
     * @param eventThreads number of threads
     * @return event executor
     */
    private static Executor buildEventExecutor(int eventThreads) {
        final var executor = new ThreadPoolTaskExecutor();
        // Core and maximum sizes match, because with an unbounded queue no thread beyond the core
        // size is ever started.
        executor.setCorePoolSize(eventThreads);
        executor.setMaxPoolSize(eventThreads);
        executor.setThreadNamePrefix("ydos-event-");
        // Daemon threads do not keep the JVM running once all non-daemon threads have finished.
        executor.setDaemon(true);
        // Needed because this executor is not a Spring bean, so the container never initializes
        // it; without this call, submitting tasks fails with an IllegalStateException.
        executor.initialize();
        return executor;
    }

    @Bean
    public ObjectStoreClientProxy objectStoreServiceProxy(@NonNull final ServicesSchemaConfigurationProperties servicesSchemaConfigurationProperties,
                                                          @NonNull final RetryTemplateFactory retryTemplateFactory,
                                                          @NonNull final AuthenticationHeadersProvider authenticationHeadersProvider) {
        // A missing service URL throws ServicesSchemaMissingUrlException naming
        // objectStoreServiceUrl, which fails creation of this bean and of every bean that depends
        // on it.
        final String baseUrl = servicesSchemaConfigurationProperties
                .getOrDefaultUrl(ServicesSchema::getObjectStoreServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("objectStoreServiceUrl"));
        return new ObjectStoreClientProxy(baseUrl, retryTemplateFactory, authenticationHeadersProvider);
    }

    @Bean
    public UploadEngine uploadEngine(final ObjectStoreClientProxy proxy) {
        // Each engine bean gets the one proxy bean injected, so uploads and downloads share it.
        return new UploadEngine(proxy, eventExecutor, configurationProperties);
    }

    @Bean
    public DownloadEngine downloadEngine(final ObjectStoreClientProxy proxy) {
        return new DownloadEngine(proxy, eventExecutor, configurationProperties);
    }

    @Bean
    public ObjectStoreClient objectStoreClient(final ObjectStoreClientProxy proxy,
                                               final UploadEngine uploadEngine,
                                               final DownloadEngine downloadEngine) {
        return new ObjectStoreClientImpl(proxy, uploadEngine, downloadEngine);
    }
}
