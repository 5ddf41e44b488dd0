/*
 * Checks that Jackson's default ObjectMapper writes an AwsCredential with its full class name
 * under "type". It also checks that reading the JSON back through the Credential supertype gives
 * an equal AwsCredential.
 */
package co.braberen.platform.account.credentials;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class CredentialJsonTest {

    @Test
    void credentialSurvivesJsonRoundTripWithItsType() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Credential credential = AwsCredential.builder()
            .name("aws").description("d").accessKeyId("AKIA").secretAccessKey("secret").build();

        String json = mapper.writeValueAsString(credential);
        Credential read = mapper.readValue(json, Credential.class);

        assertThat(json).contains("\"type\":\"" + AwsCredential.class.getName() + "\"");
        assertThat(read).isInstanceOf(AwsCredential.class).isEqualTo(credential);
    }
}
