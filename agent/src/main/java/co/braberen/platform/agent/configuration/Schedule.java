/*
 * Holds the startup and shutdown cron expression lists; either list may be absent, but no entry
 * may be null.
 */
package co.braberen.platform.agent.configuration;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class Schedule {
    private boolean enabled;
    private List<@NotNull String> startup;
    private List<@NotNull String> shutdown;
}
