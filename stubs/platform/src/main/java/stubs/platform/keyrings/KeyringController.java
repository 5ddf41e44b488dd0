// Stand-in for the platform's services (in memory), not the platform itself.
package stubs.platform.keyrings;

import co.braberen.platform.account.credentials.Credential;
import co.braberen.platform.interaction.account.CreateKeyringRequest;
import co.braberen.platform.interaction.account.CreateKeyringResponse;
import co.braberen.platform.interaction.account.KeyringSummary;
import co.braberen.platform.model.Keyring;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the platform's services: the account service's keyrings, each holding its
 * credentials by name, in memory.
 */
@RestController
@RequestMapping("/keyrings")
public class KeyringController {

    private final Map<String, Keyring> keyrings = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Credential>> credentials = new ConcurrentHashMap<>();

    @GetMapping
    public List<KeyringSummary> findAllKeyrings() {
        return keyrings.values().stream()
                .map(k -> KeyringSummary.builder().id(k.getId()).name(k.getName()).description(k.getDescription()).build())
                .collect(Collectors.toList());
    }

    @PostMapping
    public CreateKeyringResponse createKeyring(@RequestBody CreateKeyringRequest request) {
        final Keyring keyring = Keyring.builder()
                .id(UUID.randomUUID().toString())
                .name(request.getName())
                .description(request.getDescription())
                .build();
        if (keyrings.putIfAbsent(request.getName(), keyring) != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Keyring exists: " + request.getName());
        }
        credentials.put(request.getName(), new ConcurrentHashMap<>());
        return CreateKeyringResponse.builder().keyring(keyring).keyringPassword(UUID.randomUUID().toString()).build();
    }

    @DeleteMapping("/{keyringName}")
    public void deleteKeyring(@PathVariable String keyringName) {
        get(keyringName);
        keyrings.remove(keyringName);
        credentials.remove(keyringName);
    }

    @PutMapping("/{keyringName}/credentials")
    public Keyring putCredential(@PathVariable String keyringName, @RequestBody Credential credential) {
        final Keyring keyring = get(keyringName);
        credentials.get(keyringName).put(credential.getName(), credential);
        return keyring;
    }

    @DeleteMapping("/{keyringName}/credentials/{credentialName}")
    public Keyring deleteCredential(@PathVariable String keyringName, @PathVariable String credentialName) {
        final Keyring keyring = get(keyringName);
        if (credentials.get(keyringName).remove(credentialName) == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Credential not found: " + credentialName);
        }
        return keyring;
    }

    private Keyring get(String keyringName) {
        final Keyring keyring = keyrings.get(keyringName);
        if (keyring == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Keyring not found: " + keyringName);
        }
        return keyring;
    }
}
