package co.braberen.platform.model;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A keyring, which stores credentials under names.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class Keyring implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * A description of the intended use of the keyring.
     */
    private String description;

}
