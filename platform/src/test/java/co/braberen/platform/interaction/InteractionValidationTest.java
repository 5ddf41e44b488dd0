/*
 * Runs two request classes through a default javax.validation Validator and compares the violation
 * messages they produce. The messages helper turns each result into a set of message texts, so the
 * assertions ignore order and property paths. One test gives an InstanceUsageFilter a valid past
 * time range, then a range that starts in the future. The other builds AddNodeActionsRequest
 * objects in two ways. build() throws ConstraintViolationException when a constraint fails, while
 * buildUnchecked() returns the object so that messages() can inspect its violations.
 */
package co.braberen.platform.interaction;

import co.braberen.platform.interaction.scheduler.AddNodeActionsRequest;
import co.braberen.platform.interaction.usage.InstanceUsageFilter;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.NodeCreateWorkersAction;
import co.braberen.platform.model.NodeIdFilter;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class InteractionValidationTest {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    private static Set<String> messages(Object bean) {
        return VALIDATOR.validate(bean).stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }

    @Test
    void filterValidatorReportsReversedAndFutureTimes() {
        InstanceUsageFilter filter = new InstanceUsageFilter();
        Instant now = Instant.now();
        filter.setFromTime(now.minusSeconds(60));
        filter.setUntilTime(now);
        assertThat(messages(filter)).isEmpty();

        // With fromTime an hour ahead and untilTime left at now, both rules fail at once: fromTime
        // is after untilTime and also in the future, so exactly these two messages appear.
        filter.setFromTime(now.plusSeconds(3600));
        assertThat(messages(filter)).containsExactlyInAnyOrder(
            "cannot have fromTime after untilTime", "cannot have fromTime in the future");
    }

    /**
     * Builds a request with one action group that holds a single create-workers action (2 workers)
     * using the given filter. nodeIds may be null, which tests a request with no node id list.
     */
    private static AddNodeActionsRequest.Builder nodeActions(NodeIdFilter filter, List<String> nodeIds) {
        NodeCreateWorkersAction action = NodeCreateWorkersAction.builder().nodeIdFilter(filter).totalWorkers(2).build();
        return AddNodeActionsRequest.builder()
            .nodeIdFilterList(nodeIds)
            .actionGroups(List.of(NodeActionGroup.builder().actions(action).build()));
    }

    @Test
    void addNodeActionsValidatorTiesNodeIdListToListFilterAndRejectsEvent() {
        assertThat(nodeActions(NodeIdFilter.LIST, List.of("n1")).build().getNodeIdFilterList()).containsExactly("n1");
        // ALL with no node id list breaks no rule, so the set is empty.
        assertThat(messages(nodeActions(NodeIdFilter.ALL, null).buildUnchecked())).isEmpty();

        String listMessage = "must specify nodeIdFilterList if, and only if, NodeIdFilter.LIST is used in at least one action";
        assertThatThrownBy(() -> nodeActions(NodeIdFilter.ALL, List.of("n1")).build())
            .isInstanceOf(ConstraintViolationException.class)
            .hasMessageContaining(listMessage);
        // The list rule works both ways: LIST without a list gives the same message that a list
        // with only ALL gave above.
        assertThat(messages(nodeActions(NodeIdFilter.LIST, null).buildUnchecked())).containsExactly(listMessage);
        // EVENT with no list gives only the EVENT message, so the list rule does not fire here.
        assertThat(messages(nodeActions(NodeIdFilter.EVENT, null).buildUnchecked())).containsExactly(
            "must not specify NodeIdFilter.EVENT in actions provided outside of node event configuration");
    }
}
