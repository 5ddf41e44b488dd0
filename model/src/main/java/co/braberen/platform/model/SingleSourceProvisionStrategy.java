/*
 * Wraps a list meant to hold exactly one compute source and reports that source's credentials as
 * the strategy's own. The size, non-null and valid-element rules are declared as constraints. The
 * Lombok builder collects sources one at a time through @Singular.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.util.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A strategy that provides compute from exactly one source.
 */
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public class SingleSourceProvisionStrategy implements ComputeProvisionStrategy {
    
    private static final long serialVersionUID = 1L;

    @Singular
    @Size(min = 1, max = 1, message = "must contain exactly one compute source")
    private List<@NotNull @Valid ComputeSource> sources;

    @Override
    public Set<String> getCredentials() {
        // Only the first source is consulted; when findFirst yields nothing, orElseGet supplies an
        // empty set instead of null.
        return CollectionUtils.findFirst(sources)
                .map(Credentialed::tryGetCredentials)
                .orElseGet(Collections::emptySet);
    }

    public static class Builder extends ValidatedBuilder<SingleSourceProvisionStrategy> {
    }
}
