/*
 * Holds four optional trait flags named like those of ComputeSourceTraits, built through a Lombok
 * builder whose toBuilder copies an existing filter for changes.
 */
package co.braberen.platform.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder(builderClassName = "Builder", toBuilder = true)
@Getter @Setter @NoArgsConstructor(access = AccessLevel.PRIVATE) @AllArgsConstructor(access = AccessLevel.PACKAGE)
@ToString @EqualsAndHashCode
public class ComputeSourceTraitsFilter {

    /**
     * Boxed Boolean, not boolean, so each flag stays null when the builder never sets it.
     */
    private Boolean canStopStart;
    private Boolean canRestart;
    private Boolean canScaleOut;
    private Boolean isSelfMaintained;

}
