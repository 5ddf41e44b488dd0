/*
 * Checks rules that span fields of the request returned by getTarget(). Both assertions depend on
 * a helper that scans every action for a given node id filter.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.NodeIdFilter;
import co.braberen.util.CollectionUtils;
import co.braberen.util.StreamUtils;

import java.util.Collection;
import java.util.Objects;

import javax.validation.constraints.AssertTrue;

public class AddNodeActionsRequestValidator extends CustomValidator<AddNodeActionsRequest> {

    /**
     * Null groups, null action lists and null actions are skipped. This returns true when no
     * action uses the filter, and also when actionGroups is null or empty.
     */
    private boolean isFilterNotSpecified(NodeIdFilter filter) {
        return StreamUtils.streamOfNullable(getTarget().getActionGroups())
            .filter(Objects::nonNull)
            .map(NodeActionGroup::getActions)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .filter(Objects::nonNull)
            .map(NodeAction::getNodeIdFilter)
            .noneMatch(filter::equals);
    }

    @AssertTrue(message = "must specify nodeIdFilterList if, and only if, " +
        "NodeIdFilter.LIST is used in at least one action")
    @SuppressWarnings("unused")
    private boolean isNodeIdsListPresentIffNodeIdFilterListSpecified() {
        // No list and no LIST filter gives true == true, which passes. A list with no LIST filter
        // gives false == true, and a LIST filter with a null list gives true == false, so both
        // fail.
        return CollectionUtils.isNullOrEmpty(getTarget().getNodeIdFilterList())
            == isFilterNotSpecified(NodeIdFilter.LIST);
    }

    @AssertTrue(message = "must not specify " +
        "NodeIdFilter.EVENT in actions provided outside of node event configuration")
    @SuppressWarnings("unused")
    private boolean isNotNodeIdFilterEventSpecified() {
        // Passes only when no action at all uses NodeIdFilter.EVENT.
        return isFilterNotSpecified(NodeIdFilter.EVENT);
    }
}
