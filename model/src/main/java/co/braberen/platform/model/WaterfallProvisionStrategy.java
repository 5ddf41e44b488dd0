/*
 * Describes a compute provision strategy as an ordered list of compute sources, each marked
 * non-null and validated in cascade, built through the Lombok builder. getCredentials reports the
 * credentials of all sources combined.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

@Getter
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@Setter
public class WaterfallProvisionStrategy implements ComputeProvisionStrategy {

    private static final long serialVersionUID = 1L;

    @Singular
    private List<@NotNull @Valid ComputeSource> sources;

    @Override
    public Set<String> getCredentials() {
        return Credentialed.combineCredentials(sources);
    }

    /**
     * Builder filled in by Lombok; validation on build is provided by {@link ValidatedBuilder}.
     */
    public static class Builder extends ValidatedBuilder<WaterfallProvisionStrategy> {
    }
}
