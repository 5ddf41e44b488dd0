package co.braberen.platform.model;

/**
 * The operating system type of a machine image.
 */
public enum ImageOsType {
    LINUX, WINDOWS
}
