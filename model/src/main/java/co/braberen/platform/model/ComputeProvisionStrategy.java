package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The way a Compute Requirement obtains its instances from one or more Compute Sources.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface ComputeProvisionStrategy extends Credentialed, Serializable {

    /**
     * The Compute Sources the strategy provisions from.
     */
    List<ComputeSource> getSources();

}
