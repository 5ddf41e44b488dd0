/*
 * Validator whose @AssertTrue check requires a sources allowance to set at least one of its five
 * filters.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.SourcesAllowance;
import co.braberen.util.CollectionUtils;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class SourcesAllowanceValidator extends CustomValidator<SourcesAllowance> {

    @AssertTrue(message = "must specify at least one of sourceCreatedFromId, credentialName, instanceTypes," +
            " provider, regions")
    private boolean isAtLeastOnePropertySpecified() {
        // Strings count only when not blank, collections only when not empty, and provider
        // whenever it is non-null. For example, an empty regions list with every other field null
        // fails.
        return StringUtils.isNotBlank(getTarget().getSourceCreatedFromId())
                || StringUtils.isNotBlank(getTarget().getCredentialName())
                || !CollectionUtils.isNullOrEmpty(getTarget().getInstanceTypes())
                || getTarget().getProvider() != null
                || !CollectionUtils.isNullOrEmpty(getTarget().getRegions());
    }

}
