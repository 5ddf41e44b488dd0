package co.braberen.platform.model;

import co.braberen.json.JsonSchemaIgnore;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * A potential source of compute resources that an allocator can request.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
public interface ComputeSource extends Identified, Named, Serializable {

    boolean DEFAULT_ASSIGN_PUBLIC_IP = true;

    /**
     * The generic traits of the compute resources specified by the Compute Source.
     */
    @JsonSchemaIgnore
    ComputeSourceTraits getTraits();

    /**
     * Returns the Compute Provider type of the Compute Source.
     */
    @JsonSchemaIgnore
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    CloudProvider getProvider();

    /**
     * The ID of the Compute Source.
     */
    @Override
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    String getId();

    /**
     * Sets the ID of the Compute Source.
     */
    void setId(String id);

    /**
     * The ID of the entity the Compute Source was created from.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    String getCreatedFromId();

    /**
     * Sets the ID of the entity the Compute Source was created from.
     */
    void setCreatedFromId(String createdFromId);

    /**
     * The user-definable name of the Compute Source.
     */
    @Override
    @Name
    @NotBlank
    @Pattern(regexp = "^[a-zA-Z](?:[\\w- ]*[\\w-])?$")
    @Size(max = 50)
    @JsonTitle("Name")
    @JsonPropertyDescription("The compute source name")
    @JsonProperty(required = true)
    String getName();

    /**
     * Sets the user-defined name for the Compute Source.
     */
    void setName(String name);

    /**
     * A limit on number of instances that can be provisioned per requirement.
     */
    @Min(0)
    @JsonTitle("Limit")
    @JsonPropertyDescription("The limit in number of instances that can be provisioned per requirement from this source")
    int getLimit();
    
    /**
     * Sets the limit on number of instances that can be provisioned per
     * requirement.
     */
    void setLimit(int limit);

    /**
     * Returns the status of the Compute Source.
     */
    @JsonSchemaIgnore
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    ComputeSourceStatus getStatus();

    /**
     * Sets the status of the Compute Source.
     */
    void setStatus(ComputeSourceStatus status);

    /**
     * Returns the message associated with the current status of the Compute Source.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    String getStatusMessage();

    /**
     * Sets the message associated with the current status of the Compute Source.
     */
    void setStatusMessage(String statusMessage);

    /**
     * Returns the exhaustion status of this Compute Source.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    ComputeSourceExhaustionStatus getExhaustionStatus();

    /**
     * Sets the exhaustion status of this Compute Source.
     */
    void setExhaustionStatus(ComputeSourceExhaustionStatus exhaustionStatus);

    /**
     * Returns the time when instances provisioned using this Compute Source are
     * expected to terminate.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    Instant getExpectedExhaustionTermination();

    /**
     * Sets the time when instances provisioned using this Compute Source are
     * expected to terminate.
     */
    void setExpectedExhaustionTermination(Instant expectedExhaustionTermination);

    /**
     * The provider-specific region where instances will be provisioned (required).
     */
    @NotBlank
    @JsonTitle("Region")
    @JsonPropertyDescription("The provider-specific region where instances will be provisioned")
    @JsonProperty(required = true)
    String getRegion();

    /**
     * The provider-specific subregion where instances will be provisioned.
     */
    @JsonTitle("Subregion")
    @JsonPropertyDescription("The provider-specific subregion where instances will be provisioned")
    String getSubregion();

    /**
     * The provider-specific instance type of the instances that will be provisioned
     * using the Compute Source (required).
     */
    @NotBlank
    @JsonTitle("Instance Type")
    @JsonPropertyDescription("The provider-specific instance type of the instances that will be provisioned")
    @JsonProperty(required = true)
    String getInstanceType();

    /**
     * Sets the instance type of the instances that will be provisioned using the
     * Compute Source.
     */
    void setInstanceType(String instanceType);

    /**
     * The image ID to use for the instances that will be provisioned using the
     * Compute Source (required).
     */
    @NotBlank
    @JsonTitle("Image ID")
    @JsonPropertyDescription("The image ID to use for the instances that will be provisioned")
    @JsonProperty(required = true)
    String getImageId();

    /**
     * Sets the image ID to use for the instances that will be provisioned
     * using the Compute Source.
     */
    void setImageId(String imageId);

    /**
     * The user-data script to be passed to the provisioned instance at startup.
     */
    @JsonTitle("User Data")
    @JsonPropertyDescription("The user-data script to be passed to the provisioned instance at startup")
    String getUserData();

    /**
     * Sets the user-data script to be passed to the provisioned instance at
     * startup.
     */
    void setUserData(String userData);

    /**
     * Custom tags for instances provisioned using this Compute Source, as key-value
     * pairs (not more than 5 tags).
     */
    @JsonTitle("Instance Tags")
    @JsonPropertyDescription("Custom instance tags to be set on the provisioned instance at startup")
    @Size(max = 5)
    Map<String, String> getInstanceTags();

    /**
     * Sets the custom tags for instances provisioned using this Compute Source.
     */
    void setInstanceTags(Map<String, String> instanceTags);
    
}
