/*
 * Carries what a node reports about its machine when it registers: provider, location, instance,
 * addresses, size, worker tag and supported task types. There are no constraints, so any field may
 * be null.
 */
package co.braberen.platform.model;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes a node (the machine the agent runs on) when it registers.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NodeDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private CloudProvider provider;
    private String region;
    private String sourceName;
    private String instanceType;
    private String instanceId;
    private String hostname;
    private String privateIpAddress;
    private String publicIpAddress;
    /**
     * The sizes are boxed, so an unreported value stays null rather than 0. They may also be
     * fractional.
     */
    private Double vcpus;
    private Double ram;
    private String workerTag;
    private List<String> supportedTaskTypes;

}
