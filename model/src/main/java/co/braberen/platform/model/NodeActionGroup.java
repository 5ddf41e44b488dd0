/*
 * Holds an ordered list of node actions that must be non-empty, with every element non-null and
 * validated in turn. Both builder overloads end up storing a fresh copy of what they are given.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Node actions that are performed together, in order.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NodeActionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotEmpty
    private List<@NotNull @Valid NodeAction> actions;

    public static class Builder extends ValidatedBuilder<NodeActionGroup> {

        public Builder actions(NodeAction... actions) {
            return actions(Arrays.asList(actions));
        }

        /**
         * Replaces the actions with a copy of the given ones.
         */
        public Builder actions(Collection<? extends NodeAction> actions) {
            // Copying keeps later changes to the caller's collection out of the builder. Null
            // stays null and then fails @NotEmpty.
            this.actions = actions == null ? null : new ArrayList<>(actions);
            return this;
        }

    }

}
