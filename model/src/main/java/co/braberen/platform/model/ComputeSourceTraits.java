package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Describes the operations available for an instance provided by a particular
 * Compute Source.
 */
@lombok.Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString @EqualsAndHashCode
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE)
@JsonDeserialize(builder = ComputeSourceTraits.Builder.class)
public class ComputeSourceTraits implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Specifies if start/stop is available for this Compute Source.
     */
    private final boolean canStopStart;

    /**
     * Specifies if restart is available for this Compute Source.
     */
    private final boolean canRestart;

    /**
     * Specifies if scale-out/scale-in is available for this Compute Source.
     */
    private final boolean canScaleOut;

    /**
     * Specifies whether the compute resources specified by this Compute Source
     * are self-maintained.
     */
    private final boolean isSelfMaintained;

    public boolean canStopStart() {
        return canStopStart;
    }

    public boolean canRestart() {
        return canRestart;
    }

    public boolean canScaleOut() {
        return canScaleOut;
    }

    public boolean isSelfMaintained() {
        return isSelfMaintained;
    }

    /**
     * The builder methods carry the property names without a "with" prefix.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }

}
