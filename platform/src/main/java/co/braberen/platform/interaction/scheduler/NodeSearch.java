/*
 * Lombok supplies accessors, a public no-argument constructor and a builder; a field left null
 * adds no filter, and sortField with sortDirection choose the ordering.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.interaction.sort.SortDirection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A search for nodes; unset fields don't filter.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NodeSearch {

    private String workerPoolId;

    private String workerTag;

    private String sortField;

    private SortDirection sortDirection;
}
