/*
 * Binds the agent's settings under the "yda" prefix into one bean that Spring Boot validates when
 * binding, because of @Validated. @Valid carries the checks into the nested services schema,
 * worker target, paths, task types, output directories and schedule. Lombok @Data generates the
 * accessors the binder uses.
 */
package co.braberen.platform.agent.configuration;

import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.model.CloudProvider;
import co.braberen.platform.model.NodeWorkerTarget;
import co.braberen.platform.model.ServicesSchema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Data
@ConfigurationProperties("yda")
@Validated
public class AgentConfigurationProperties implements ServicesSchemaConfigurationProperties {

    @Valid
    @NotNull
    private ServicesSchema servicesSchema;

    private CloudProvider provider;
    private String region;
    private String sourceName;
    private String instanceType;
    @NotBlank
    private String instanceId;
    private String hostname;
    private String privateIpAddress;
    private String publicIpAddress;
    private Double vcpus;
    private Double ram;
    @Valid
    private NodeWorkerTarget createWorkers;
    private String workerTag;
    @NotBlank
    private String token;
    @Valid
    @NotNull
    private Paths paths;
    /**
     * At least one task type is required, and each entry must be non-null and valid.
     */
    @NotEmpty
    private List<@Valid @NotNull TaskType> taskTypes;
    /**
     * Both retry intervals are in milliseconds, and each must be at least 1.
     */
    @Min(1)
    private int retryInitialIntervalMillis;
    @Min(1)
    private int retryMaxIntervalMillis;
    /**
     * May be absent, but any listed entry must be non-null and is validated.
     */
    private List<@Valid @NotNull OutputDirectory> outputSources;
    @Valid
    private Schedule schedule;
}
