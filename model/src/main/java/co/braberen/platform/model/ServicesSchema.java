package co.braberen.platform.model;

import java.io.Serializable;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The URLs of the platform's services. A service URL left null falls back to
 * {@link #defaultUrl}.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor
public class ServicesSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    private String defaultUrl;
    private String accountServiceUrl;
    private String cloudInfoServiceUrl;
    private String computeServiceUrl;
    private String imagesServiceUrl;
    private String objectStoreServiceUrl;
    private String schedulerServiceUrl;
    private String usageServiceUrl;

    /**
     * Reconnection settings of subscriptions; a default instance unless another is set.
     */
    @Valid
    @NotNull
    @Builder.Default
    private RetryProperties retry = new RetryProperties();

}
