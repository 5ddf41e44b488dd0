package co.braberen.platform.interaction.search;

import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.sort.SortDirection;

/**
 * A search request.
 */
public interface Search {

  /**
   * Gets a reference to the slice of results wanted.
   *
   * @return a reference to the slice of results wanted
   */
  SliceReference getSliceReference();

  /**
   * Gets the name of the field to use for sorting.
   *
   * @return the name of the field to use for sorting
   */
  String getSortField();

  /**
   * Gets the direction in which to sort: {@link SortDirection#ASCENDING} (from
   * lowest to highest) or {@link SortDirection#DESCENDING} (from highest to
   * lowest).
   *
   * @return the sort direction
   */
  SortDirection getSortDirection();

}
