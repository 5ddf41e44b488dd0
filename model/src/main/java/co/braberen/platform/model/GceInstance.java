/*
 * Extends the base instance with a preemptible flag; Lombok equality also compares inherited
 * fields.
 */
package co.braberen.platform.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GceInstance extends Instance {
    private static final long serialVersionUID = 1L;

    private boolean preemptible;

}
