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
 * An AWS credential defined by an Access Key ID and a Secret Access key.
 *
 * Attributes:
 *     name              (Internal)            A user-defined identifying label
 *     description       (Internal)            A user-settable description field
 *     accessKeyId       (Amazon-assigned)     The AWS Access Key ID
 *     secretAccessKey   (Amazon-assigned)     The AWS Secret Access Key
 * </pre>
 */
@JsonTitle("Amazon Web Services Credential")
@JsonClassDescription("Amazon Web Services (AWS) access key credential")
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class AwsCredential implements Credential {
	/**
	 * Keep this value fixed, since a new one makes earlier serialized credentials unreadable.
	 */
	private static final long serialVersionUID = -309078713851318579L;

	@Getter
	String name;
	
	@Getter
	String description;
	
	/**
	 * Both key fields must be non-blank when validated, so null, empty or whitespace-only values
	 * are rejected.
	 */
	@Getter
	@NotBlank
	@JsonTitle("Access Key ID")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The AWS Access Key ID")	
	String accessKeyId;
	
	@Getter
	@NotBlank
	@JsonTitle("Secret Access Key")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The AWS Secret Access Key")	
	String secretAccessKey;

	public static class Builder extends ValidatedBuilder<AwsCredential> implements CredentialBuilder<AwsCredential> {
	}
}
