package co.braberen.platform.model;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BestComputeSourceReportImage implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * The image ID that was requested.
     */
    private String id;

    /**
     * The native supplied ID that was requested.
     */
    private String suppliedId;

    /**
     * The OS type that was requested.
     */
    private ImageOsType osType;

    /**
     * A list of availability reports.
     */
    private List<BestComputeSourceReportImageAvailability> availability;

}
