package co.braberen.platform.model;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An application given access to an account through an API key.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Application implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String description;

}
