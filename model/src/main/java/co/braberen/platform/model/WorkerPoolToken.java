package co.braberen.platform.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A WorkerPool token.
 *
 * @Data -- provide the <code>getX()</code> getters and <code>toString()</code>
 * @Builder -- Lombok builder pattern
 * @AllArgsConstructor (access = AccessLevel.PACKAGE) -- for Lombok builder
 * @NoArgsConstructor (access = AccessLevel.PRIVATE) (default constructor needed for Jackson)
 * @see #builder()
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WorkerPoolToken implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The token secret.
   */
  private String secret;

  /**
   * The time the token expires.
   */
  private Instant expiryTime;

}
