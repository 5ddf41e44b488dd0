package co.braberen.platform.model;

import java.io.Serializable;

import javax.validation.constraints.Min;

import lombok.Data;

/**
 * How long to wait before reconnecting a lost subscription: from the initial interval, growing
 * up to the maximum interval.
 */
@Data
public class RetryProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    @Min(1)
    private long initialIntervalMillis = 1000;

    @Min(1)
    private long maxIntervalMillis = 60000;

}
