/*
 * Azure Instance with no fields of its own.
 */
package co.braberen.platform.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class AzureInstance extends Instance {
    private static final long serialVersionUID = 1L;
}
