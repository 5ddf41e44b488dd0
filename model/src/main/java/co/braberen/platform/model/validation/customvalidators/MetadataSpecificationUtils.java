/*
 * Decides whether metadata meets a key/value specification: a null specification value only
 * requires the key to be present, and any other value must match exactly.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.util.CollectionUtils;

import java.util.Map;

import lombok.NonNull;

public class MetadataSpecificationUtils {
    static boolean meetsSpecification(Map<String, String> metadata, @NonNull Map<String, String> specification) {
        // An empty specification passes even when the metadata is null.
        return specification.isEmpty() || (!CollectionUtils.isNullOrEmpty(metadata)
                && specification.entrySet().stream()
                .allMatch(e -> e.getValue() == null ? metadata.containsKey(e.getKey())
                        : e.getValue().equals(metadata.get(e.getKey()))));
    }
}
