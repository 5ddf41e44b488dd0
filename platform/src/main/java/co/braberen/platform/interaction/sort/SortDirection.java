package co.braberen.platform.interaction.sort;

/**
 * The direction in which to sort.
 */
public enum SortDirection {

  /**
   * Sort from lowest to highest.
   */
  ASCENDING,

  /**
   * Sort from highest to lowest.
   */
  DESCENDING

}
