package co.braberen.platform.interaction.usage;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A notification that a particular allowance has been exhausted. The
 * notification includes a list of all the sources for this allowance that have
 * been exhausted.
 */
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public class AllowanceExhaustedNotification {

  /**
   * The unique identifier of the exhausted allowance.
   *
   * @param allowanceId the unique identifier of the exhausted allowance
   * @return the unique identifier of the exhausted allowance
   */
  private String allowanceId;

  /**
   * The description of the exhausted allowance.
   *
   * @param allowanceDescription the description of the exhausted allowance
   * @return the description of the exhausted allowance
   */
  private String allowanceDescription;

  /**
   * The short names of all the sources that have been exhausted for the
   * allowance id.
   *
   * @param exhaustedSourceIds the short names of all the sources that have
   *                           been exhausted for the allowance id
   * @return the short names of all the sources that have been exhausted for
   * the allowance id
   */
  private List<String> exhaustedSourceIds;

}
