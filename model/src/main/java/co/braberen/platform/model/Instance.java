package co.braberen.platform.model;

import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.Data;

/**
 * An instance provisioned for a Compute Requirement. Provider-specific details are held by the
 * subclasses; instances of sources without such details are plain {@code Instance}s.
 */
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public class Instance implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ID of the instance.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * The status of the instance.
     */
    private InstanceStatus status;

    /**
     * The time the instance was created, to {@link #getCreatedTimeAccuracy()}.
     */
    private Instant createdTime;

    /**
     * The accuracy of {@link #getCreatedTime()} that the provider offers.
     */
    @JsonIgnore
    public ChronoUnit getCreatedTimeAccuracy() {
        return ChronoUnit.SECONDS;
    }

}
