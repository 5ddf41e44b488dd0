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
 * <pre>
 * An Azure credential for compute operations defined by a Client ID, a Tenant ID,
 * a Subscription ID and a Key.
 *
 * Attributes:
 *     name           (Internal)            A user-defined identifying label
 *     description    (Internal)            A user-settable description field
 *     clientId       (Azure-assigned)      The Azure Client ID
 *     tenantId       (Azure-assigned)      The Azure Tenant ID
 *     subscriptionId (Azure-assigned)      The Azure Subscription ID
 *     key            (Azure-assigned)      The Azure Key
 * </pre>
 */
@JsonTitle("Azure Credential")
@JsonClassDescription("Azure credential that provides access to Azure Cloud")
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class AzureClientCredential implements AzureComputeCredential {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Name and description carry no constraint and may stay null.
	 */
	@Getter
	String name;

	@Getter
	String description;

	@Getter
	@NotBlank
	@JsonTitle("Client ID")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Azure Client ID")
	String clientId;

	@Getter
	@NotBlank
	@JsonTitle("Tenant ID")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Azure Tenant ID")
	String tenantId;

	@Getter
	@NotBlank
	@JsonTitle("Subscription ID")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Azure Subscription ID")
	String subscriptionId;
	
	@Getter
	@NotBlank
	@JsonTitle("Key")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Azure Key")
	String key;

	public static class Builder extends ValidatedBuilder<AzureClientCredential>
			implements CredentialBuilder<AzureClientCredential> {
	}
}
