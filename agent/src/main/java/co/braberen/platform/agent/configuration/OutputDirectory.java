package co.braberen.platform.agent.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A named local directory that task outputs of source OTHER_DIRECTORY upload from.
 */
@Data
public class OutputDirectory {

    /**
     * The directory name a task output refers to. Must be unique among the output sources.
     */
    @NotBlank
    private String name;

    @NotNull
    private Path path;

}
