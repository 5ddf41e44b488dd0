/*
 * Loads a properties resource into an annotated class and validates the result. loadProperties
 * reads the class's ConfigurationProperties annotation, whose value is the key prefix to bind
 * under. It then binds the resource's properties to a new instance through a Binder. Bean
 * Validation runs only when the runtime class carries Validated. Reading or binding failures
 * surface as IllegalArgumentException, constraint failures as ConstraintViolationException.
 */
package co.braberen.platform.clients.utils;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.ConfigurationPropertySources;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.validation.annotation.Validated;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConfigurationPropertiesUtils {

    /**
     * One validator, built from the default factory when the class loads, is shared by every call.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    public static <T> T loadProperties(String resourcePath, Class<T> propertiesClass) {

        // Checked before the resource is opened, so a class without the annotation fails with its
        // own message instead of being wrapped by the catch below.
        var configurationPropertiesAnnotation =
                getConfigurationPropertiesAnnotation(propertiesClass);

        T configurationProperties;

        try {
            var propertySource = new ResourcePropertySource(resourcePath);
            var binder = new Binder(ConfigurationPropertySources.from(propertySource));

            // Only keys under the annotation's prefix are bound: with prefix "client", the key
            // "client.url" fills the field url. If nothing binds under the prefix, get() throws
            // and the catch turns that into IllegalArgumentException.
            configurationProperties = binder.bind(
                    configurationPropertiesAnnotation.value(),
                    Bindable.of(propertiesClass)).get();

        } catch (Exception ex) {
            throw new IllegalArgumentException("Unable to load properties from specified path into specified class", ex);
        }

        // Runs outside the try block so a ConstraintViolationException reaches the caller
        // unwrapped.
        validateConfigurationProperties(configurationProperties);

        return configurationProperties;
    }

    private static ConfigurationProperties getConfigurationPropertiesAnnotation(Class<?> propertiesClass) {
        var configurationPropertiesAnnotation = propertiesClass.getAnnotation(ConfigurationProperties.class);

        if (configurationPropertiesAnnotation == null) {
            throw new IllegalArgumentException(
                    "Properties class is not annotated with ConfigurationProperties");
        }

        return configurationPropertiesAnnotation;
    }

    private static <T> void validateConfigurationProperties(T configurationProperties) {

        // The runtime class is checked, so an instance without Validated is returned with no
        // validation at all.
        var validatedAnnotation = configurationProperties.getClass().getAnnotation(Validated.class);

        if (validatedAnnotation != null) {

            Set<ConstraintViolation<T>> violations = VALIDATOR.validate(configurationProperties);

            if (!violations.isEmpty()) {
                throw new ConstraintViolationException(
                        "Configuration properties loaded from specified path are not valid", violations);
            }

        }

    }

}
