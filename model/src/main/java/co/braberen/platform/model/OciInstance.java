/*
 * Instance with the OCI compartment and flex shape sizing added. Equality and hashCode also
 * compare the Instance fields, through callSuper.
 */
package co.braberen.platform.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * OCI-specific instance
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class OciInstance extends Instance {

    private static final long serialVersionUID = 1L;

    private String compartmentId;
    private Float flexOcpus;
    private Float flexRam;
}
