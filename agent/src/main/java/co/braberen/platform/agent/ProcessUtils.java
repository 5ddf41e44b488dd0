/*
 * Starts an external process in the given working directory. Its stdout and stderr are merged and
 * appended to a file. Arguments are optional, and extra environment variables are added to the
 * inherited environment.
 */
package co.braberen.platform.agent;

import co.braberen.util.CollectionUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class ProcessUtils {

    public static Process start(
            @NonNull String command,
            @NonNull Path workingDirectory,
            @NonNull Path outputFile,
            List<String> arguments,
            Map<String, String> environment) throws IOException {
        ProcessBuilder processBuilder = new ProcessBuilder()
                .directory(workingDirectory.toFile())
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(outputFile.toFile()));
        // With null or empty arguments, only the command runs. Otherwise the command comes first:
        // "run" with ["-a", "b"] becomes ["run", "-a", "b"].
        if (CollectionUtils.isNullOrEmpty(arguments)) {
            processBuilder.command(command);
        } else {
            var commandWithArguments = Stream.concat(Stream.of(command), arguments.stream()).toArray(String[]::new);
            processBuilder.command(commandWithArguments);
        }
        if (environment != null) {
            // These entries are added on top of the inherited environment and replace any variable
            // with the same name.
            processBuilder.environment().putAll(environment);
        }
        return processBuilder.start();
    }

}
