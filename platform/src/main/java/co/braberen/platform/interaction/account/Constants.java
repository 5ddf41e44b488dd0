/*
 * Holds shared limits used when validating account requests, such as password length.
 */
package co.braberen.platform.interaction.account;

public class Constants {

    public static final int PASSWORD_MAX_SIZE = 50;
}
