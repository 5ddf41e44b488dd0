package co.braberen.platform.model;

import co.braberen.json.JsonTitle;

import java.io.Serializable;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Class representing the root configuration of authentication properties for
 * the BrabeRen Platform account.
 *
 * Currently, this contains only the details of Azure authentication, if it is
 * to be used.
 *
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountAuthenticationProperties implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Valid
    @JsonTitle("Azure Active Directory")
    private AzureAccountAuthenticationProperties azure;

}
