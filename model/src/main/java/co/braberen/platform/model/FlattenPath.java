package co.braberen.platform.model;

/**
 * How the path of a downloaded task input is flattened into the working directory.
 */
public enum FlattenPath {
    /**
     * Keep only the file name: {@code a/b/c.txt} becomes {@code c.txt}.
     */
    FILE_NAME_ONLY,
    /**
     * Replace each path separator: {@code a/b/c.txt} becomes {@code a_b_c.txt}.
     */
    REPLACE_PATH_SEPERATOR
}
