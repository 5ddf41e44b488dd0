/*
 * Groups the agent's directory locations. Each must be set and, through PathExists, exist as a
 * directory with the listed access modes: home needs read only, data and workers need read, write
 * and execute, and actions needs read and write.
 */
package co.braberen.platform.agent.configuration;

import co.braberen.beanvalidation.PathExists;

import java.nio.file.AccessMode;
import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class Paths {
    @NotNull
    @PathExists(type = PathExists.FileType.DIRECTORY, access = AccessMode.READ)
    private Path home;
    @NotNull
    @PathExists(type = PathExists.FileType.DIRECTORY, access =
        {AccessMode.READ, AccessMode.WRITE, AccessMode.EXECUTE})
    private Path data;
    @NotNull
    @PathExists(type = PathExists.FileType.DIRECTORY,
        access = {AccessMode.READ, AccessMode.WRITE, AccessMode.EXECUTE})
    private Path workers;
    @NotNull
    @PathExists(type = PathExists.FileType.DIRECTORY, access = {AccessMode.READ, AccessMode.WRITE})
    private Path actions;
}
