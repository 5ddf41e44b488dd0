package co.braberen.platform.agent.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named local directory that task outputs of source OTHER_DIRECTORY upload from.
 */
@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class OutputDirectory {

    /**
     * The directory name a task output refers to. Must be unique among the output sources.
     */
    @NotBlank
    private String name;

    @NotNull
    private Path path;

}
