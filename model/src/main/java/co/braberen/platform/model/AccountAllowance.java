package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * Class representing an account-level compute allowance.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountAllowance extends Allowance {

    /**
     * Start compute allowance definition
     *
     * @param description a description for the allowance
     * @param effectiveFrom the date/time when the allowance becomes effective
     * @param effectiveUntil the date/time when the allowance expires
     * @param allowedHours the allowed worker-compute hours
     * @param boostHours the number of boost hours to apply if the allowance is
     * breached
     * @param resetType the timing type for allowance recurrence
     * @param resetInterval if the reset type is set to
     * {@code AllowanceResetType.INTERVAL_DAYS}, this is the interval in days
     * over which the allowance will be recurred
     * @param limitEnforcement the approach to be used to enforce the limit
     * @param hardLimitGraceMinutes the number of minutes allowed grace time for
     * the enforcement of the limit
     * @param monitoredStatuses the instance statuses that are to be monitored
     */
    @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
    public AccountAllowance(String description,
            Instant effectiveFrom,
            Instant effectiveUntil,
            int allowedHours,
            Integer boostHours,
            AllowanceResetType resetType,
            Integer resetInterval,
            AllowanceLimitEnforcement limitEnforcement,
            Integer hardLimitGraceMinutes,
            @Singular List<InstanceStatus> monitoredStatuses) {

        // Every argument goes to Allowance unchanged and in the same order, so this list must
        // track the Allowance constructor's parameter order.
        super(description,
                effectiveFrom,
                effectiveUntil,
                allowedHours,
                boostHours,
                resetType,
                resetInterval,
                limitEnforcement,
                hardLimitGraceMinutes,
                monitoredStatuses);
    }

    public static class Builder extends ValidatedBuilder<AccountAllowance> {
    }

}
