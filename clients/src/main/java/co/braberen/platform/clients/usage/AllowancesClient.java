package co.braberen.platform.clients.usage;

import co.braberen.platform.interaction.usage.AllowanceExhaustedNotification;
import co.braberen.platform.model.Allowance;
import co.braberen.platform.model.ComputeRequirement;

import java.util.List;

/**
 * Client for the Usage service allowances.
 *
 * The allowance client allows control of allowances, and the checking of compute-requirement expenditure against allowances.
 */
public interface AllowancesClient {
    /**
     * Adds an allowance.
     *
     * @param allowance the allowance to add
     * @return the added allowance
     */
    Allowance addAllowance(Allowance allowance);

    /**
     * Deletes an allowance from the system.
     *
     * @param allowance the allowance to delete
     */
    void deleteAllowance(Allowance allowance);

    /**
     * Deletes an allowance from the system
     *
     * @param allowanceId the ID of the allowance to delete
     */
    void deleteAllowance(String allowanceId);

    /**
     * Gets a single allowance.
     *
     * @param allowance the allowance to get
     * @return the allowance with the specified ID
     */
    Allowance getAllowance(Allowance allowance);

    /**
     * Gets a single allowance.
     *
     * @param allowanceId the allowance to get
     * @return the allowance with the specified ID
     */
    Allowance getAllowance(String allowanceId);

    /**
     * Boosts an allowance.
     *
     * @param allowance  the allowance to be boosted
     * @param boostHours the boost value in hours
     * @return the boosted allowance
     */
    Allowance boostAllowance(Allowance allowance, int boostHours);

    /**
     * Boosts an allowance.
     *
     * @param allowanceId the ID of the allowance to be boosted
     * @param boostHours  the boost value in hours
     * @return the boosted allowance
     */
    Allowance boostAllowance(String allowanceId, int boostHours);

    /**
     * Gets allowances.
     *
     * @return a list of allowances
     */
    List<Allowance> findAllAllowances();

    /**
     * Checks the exhaustion of allowances for a given compute requirement.
     *
     * @param computeRequirement the compute requirement to be checked
     * @return a list of any exhausted allowances
     */
    List<AllowanceExhaustedNotification> checkComputeRequirementExhaustion(ComputeRequirement computeRequirement);
}
