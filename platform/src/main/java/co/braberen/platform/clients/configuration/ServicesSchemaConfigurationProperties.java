package co.braberen.platform.clients.configuration;

import co.braberen.platform.model.ServicesSchema;

import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Provides access to a service {@link ServicesSchema}
 */
public interface ServicesSchemaConfigurationProperties {

    ServicesSchema getServicesSchema();

    /**
     * Returns the URL selected by getUrl, falling back to {@link ServicesSchema#getDefaultUrl()}
     *
     */
    default Optional<String> getOrDefaultUrl(Function<ServicesSchema, String> getUrl) {
        return getOrDefaultUrl(getServicesSchema(), getUrl);
    }

    static Optional<String> getOrDefaultUrl(ServicesSchema servicesSchema, Function<ServicesSchema, String> getUrl) {
        // Falls back only when getUrl yields null; the result is empty only if the default URL is
        // null too.
        String url = ObjectUtils.defaultIfNull(getUrl.apply(servicesSchema), servicesSchema.getDefaultUrl());
        return Optional.ofNullable(url);
    }
}
