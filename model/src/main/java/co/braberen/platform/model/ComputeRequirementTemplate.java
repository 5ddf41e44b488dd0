package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.validation.customvalidators.ComputeRequirementTemplateValidator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.util.Map;

import javax.validation.constraints.Size;

/**
 * A reusable template describing the compute resources required for a Compute
 * Requirement.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
@ValidatedBy(ComputeRequirementTemplateValidator.class)
public interface ComputeRequirementTemplate extends Identified, Named, Serializable {
    
    /**
     * The unique ID of the Compute Requirement Template.
     */
    @Override
    String getId();
    
    /**
     * Sets the Compute Requirement Template's ID.
     */
    void setId(String id);
    
    /**
     * The Compute Requirement Template's name.
     */
    @Override
    String getName();
    
    /**
     * The namespace of the Template.
     */
    String getNamespace();
    
    /**
     * A description of the Compute Requirement Template.
     */
    String getDescription();
    
    /**
     * The allocation strategy type to use for this Compute Requirement Template.
     */
    String getStrategyType();
    
    /**
     * The ID of the images used by this Compute Requirement Template.
     */
    String getImagesId();

    /**
     * The user-data script passed to provisioned instances.
     */
    String getUserData();
    
    /**
     * Custom tags for instances, as key-value pairs. Up to 5 tags can be
     * specified.
     */
    @Size(max = 5)
    Map<String, String> getInstanceTags();
    
}
