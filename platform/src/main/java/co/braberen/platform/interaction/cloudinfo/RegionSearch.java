package co.braberen.platform.interaction.cloudinfo;

import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.search.Search;
import co.braberen.platform.interaction.sort.SortDirection;
import co.braberen.platform.model.CloudProvider;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A search for cloud regions. Every field is sent as a query parameter; unset fields don't filter.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class RegionSearch implements Search {

    /**
     * The slice of results wanted; null means the first slice.
     */
    private SliceReference sliceReference;

    private String sortField;

    private SortDirection sortDirection;

    /**
     * The cloud providers to include.
     */
    private List<CloudProvider> providers;
}
