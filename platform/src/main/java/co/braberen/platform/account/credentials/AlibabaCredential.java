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
 * An Alibaba Cloud credential defined by an Access Key ID and a Secret Access key.
 *
 * Attributes:
 *     name              (Internal)            A user-defined identifying label
 *     description       (Internal)            A user-settable description field
 *     accessKeyId       (Alibaba-assigned)    The Alibaba Cloud Access Key ID
 *     secretAccessKey   (Alibaba-assigned)    The Alibaba Cloud Secret Access Key
 * </pre>
 */
@JsonTitle("Alibaba Cloud Credential")
@JsonClassDescription("Alibaba Cloud access key credential")
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class AlibabaCredential implements Credential {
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
	@JsonTitle("Access Key ID")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Alibaba Cloud Access Key ID")	
	String accessKeyId;
	
	@Getter
	@NotBlank
	@JsonTitle("Secret Access Key")
	@JsonProperty(required = true)
	@JsonPropertyDescription("The Alibaba Cloud Secret Access Key")	
	String secretAccessKey;

	public static class Builder extends ValidatedBuilder<AlibabaCredential>
			implements CredentialBuilder<AlibabaCredential> {
	}
}
