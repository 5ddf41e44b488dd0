package co.braberen.platform.interaction.scheduler;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Provides details for accessing the Delegate.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
public class AccessDelegateDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the delegate ID.
     */
    String delegateId;

    /**
     * Returns the first secret.
     */
    String secret1;

    /**
     * Returns the second secret.
     */
    String secret2;

}
