/*
 * Holds one delegation of account access to a subject: a validated id, the creator, the subject, a
 * description and the creation time. Lombok generates the accessors, equality and a Builder, and
 * the all-args constructor is limited to this package.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import java.io.Serializable;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Class representing an AccessDelegate.
 *
 * An AccessDelegate entity represents the delegation of access to the
 * account to a subject.
 *
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AccessDelegate implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Ydid rule always applies, while the SystemGenerated check runs only when validation is
     * invoked with the NewEntity group.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;
    private String creator;
    private String subject;
    private String description;
    private Instant createdTime;

}
