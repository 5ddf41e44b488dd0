/*
 * AWS Instance that adds the instance lifecycle string.
 */
package co.braberen.platform.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AwsInstance extends Instance {
    private static final long serialVersionUID = 1L;

    private String instanceLifecycle;
}
