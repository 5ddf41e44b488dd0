package co.braberen.platform.account.credentials;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * An Azure credential for login on provisioned compute instances.
 * 
 * <pre>
 * Attributes:
 *     name          (Internal)            A user-defined identifying label
 *     description   (Internal)            A user-settable description field
 *     adminUsername (Instance)            The root/admin login username
 *     adminPassword (Instance defined)    The root/admin login password (if blank, a random password
 *                                         is generated which prevents login)
 * </pre>
 */
@JsonTitle("Azure Instances Credential")
@JsonClassDescription("Azure instances credential that defines login for provisioned instances")
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class AzureInstanceCredential implements AzureComputeCredential {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	@Getter
	String name;

	@Getter
	String description;

	@Getter
	@NotBlank
	@JsonProperty(required = true)
	@JsonTitle("Admin Username")
	@JsonPropertyDescription("The admin/root username")
	String adminUsername;

	@Getter
	@JsonProperty(required = false)
	@JsonTitle("Admin Password")
	@JsonPropertyDescription("The admin/root password (if blank a random password is generated which prevents login)")
	String adminPassword;

	/**
	 * Lombok supplies the setters and buildUnchecked for this class. buildUnchecked does not check
	 * that adminUsername is non-blank.
	 */
	public static class Builder extends ValidatedBuilder<AzureInstanceCredential>
			implements CredentialBuilder<AzureInstanceCredential> {
	}
}
