package co.braberen.platform.interaction.account;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Set a new login password.
 *
 */
@NoArgsConstructor
@Data
public class ChangePasswordRequest {

    /**
     * Existing password
     */
    @NotBlank
    private String oldPassword;

    /**
     * Desired new password, at most 50 characters long.
     */
    @NotBlank
    @Size(max = Constants.PASSWORD_MAX_SIZE)
    private String newPassword;

}
