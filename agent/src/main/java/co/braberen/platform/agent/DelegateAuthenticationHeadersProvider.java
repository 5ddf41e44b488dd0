package co.braberen.platform.agent;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.interaction.scheduler.AccessDelegateDetails;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.NonNull;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Provides Authorization headers built from the Access Delegate details
 * registered for the current thread.
 */
@Component
public class DelegateAuthenticationHeadersProvider implements AuthenticationHeadersProvider {

    /**
     * The header value is "yd-del " followed by base64 of id, secret1 and secret2 joined by
     * commas.
     */
    public static final String ACCESS_DELEGATE_AUTH_HEADER_TYPE = "yd-del";
    public static final String ACCESS_DELEGATE_AUTH_HEADER_FIELD_SEPARATOR = ",";

    /**
     * Static and thread-local, so details apply only to requests made on the thread that opened
     * the scope.
     */
    private static final ThreadLocal<AccessDelegateDetails> DELEGATE_DETAILS_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Add the appropriate Access Delegate Authorization header to the HTTP headers.
     *
     * @param headers          The HTTP headers bean
     * @param accessDelegateId The Access Delegate ID
     * @param secret1          Access Delegate secret string #1
     * @param secret2          Access Delegate secret string #2
     */
    private static void addAccessDelegateSecretHeaders(
            @NonNull HttpHeaders headers,
            @NonNull String accessDelegateId,
            @NonNull String secret1,
            @NonNull String secret2) {
        // Example: id "d" with secrets "a" and "b" gives "d,a,b". That encodes to "ZCxhLGI", so
        // the header is "yd-del ZCxhLGI".
        var userPasswordKey = String.format(
                "%s%s%s%s%s",
                accessDelegateId,
                ACCESS_DELEGATE_AUTH_HEADER_FIELD_SEPARATOR,
                secret1,
                ACCESS_DELEGATE_AUTH_HEADER_FIELD_SEPARATOR,
                secret2);

        String base64key = Base64.getEncoder()
                .withoutPadding()
                .encodeToString(userPasswordKey.getBytes(StandardCharsets.UTF_8));

        var headerValue = String.format("%s %s", ACCESS_DELEGATE_AUTH_HEADER_TYPE, base64key);

        // add() appends the value, so any Authorization value already present is kept alongside
        // it.
        headers.add("Authorization", headerValue);
    }

    /**
     * Create a thread-local registration of the Access Delegate details, so that
     * <p>this.addHeaders()</p> can add the relevant Authentication header.
     *
     * @param accessDelegateDetails Details of the Access Delegate to be used
     * @return A scope wrapper that removes the thread-local when its close()
     * method is called
     */
    public AccessDelegateScope createAccessDelegateScope(@NonNull AccessDelegateDetails accessDelegateDetails) {
        // Replaces any details already set on this thread. Closing removes them entirely; it does
        // not restore an outer scope's details.
        DELEGATE_DETAILS_THREAD_LOCAL.set(accessDelegateDetails);
        return new AccessDelegateScope(DELEGATE_DETAILS_THREAD_LOCAL::remove);
    }

    /**
     * Add the relevant credentials headers (based on the thread-local Access
     * Delegate details) to the HttpHeaders bean.
     *
     * @param httpHeaders The HttpHeaders bean
     */
    @Override
    public void addHeaders(HttpHeaders httpHeaders) {
        // Requires an open scope on this thread, otherwise delegateDetails is null.
        AccessDelegateDetails delegateDetails = DELEGATE_DETAILS_THREAD_LOCAL.get();
        addAccessDelegateSecretHeaders(httpHeaders,
                delegateDetails.getDelegateId(),
                delegateDetails.getSecret1(),
                delegateDetails.getSecret2());
    }

}
