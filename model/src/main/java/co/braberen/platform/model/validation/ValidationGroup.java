package co.braberen.platform.model.validation;

import javax.validation.groups.Default;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Validation groups of the model.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ValidationGroup {

    /**
     * Checks an entity about to be created: the default constraints, and that system-generated
     * values are not set.
     */
    public interface NewEntity extends Default {
    }

}
