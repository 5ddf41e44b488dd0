package co.braberen.platform.model;

import java.time.temporal.ChronoUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Class representing the user-visible properties of an instance hosted on
 * Alibaba Cloud.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AlibabaInstance extends Instance {

    private static final long serialVersionUID = 1L;

    /**
     * Created times of Alibaba Cloud instances are accurate to the minute.
     */
    @Override
    public ChronoUnit getCreatedTimeAccuracy() {
        // This overrides the Instance default, so created times on these instances count only to
        // the whole minute.
        return ChronoUnit.MINUTES;
    }

}
