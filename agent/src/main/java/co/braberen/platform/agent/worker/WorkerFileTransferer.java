/*
 * Moves a worker's files between a local working directory and the object store around a task run.
 * The expected sequence is: create the working directory, write the task data into it, download
 * inputs into it, collect outputs from it and from named extra directories and upload them, then
 * empty it. Both transfer methods gather sources on a builder and record each required entry that
 * matched nothing. They pass any batch that was built to completeTransferBatch, which starts it
 * and blocks until it finishes. All paths and the two fixed file names resolve against the one
 * workingDirectory, so writeTaskDataFile needs that directory to exist first.
 */
package co.braberen.platform.agent.worker;

import co.braberen.platform.clients.objectstore.DownloadBatch;
import co.braberen.platform.clients.objectstore.DownloadBatchBuilder;
import co.braberen.platform.clients.objectstore.ObjectStoreClient;
import co.braberen.platform.clients.objectstore.TransferBatch;
import co.braberen.platform.clients.objectstore.TransferDirection;
import co.braberen.platform.clients.objectstore.TransferStatistics;
import co.braberen.platform.clients.objectstore.TransferStatus;
import co.braberen.platform.clients.objectstore.UploadBatch;
import co.braberen.platform.clients.objectstore.UploadBatchBuilder;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventListener;
import co.braberen.platform.clients.objectstore.events.SessionStatusEventListener;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskInput;
import co.braberen.platform.model.TaskOutput;
import co.braberen.platform.model.TaskStatus;
import co.braberen.util.BinaryUnit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;

import static co.braberen.util.FunctionUtils.executeQuietly;
import static co.braberen.util.ObjectUtils.formatBinaryValue;
import static co.braberen.util.StreamUtils.streamOfNullable;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * Object for handling transferring of input/output files (to/from a worker).
 */
@Slf4j
class WorkerFileTransferer {

    /**
     * Name of the file in the working directory that PROCESS_OUTPUT outputs upload; its resolved
     * path is exposed through the taskOutputFile getter.
     */
    private static final String TASK_OUTPUT_FILE_NAME = "taskoutput.txt";
    /**
     * Name of the file that writeTaskDataFile fills with the task's data.
     */
    private static final String TASK_DATA_FILE_NAME = "taskdata.txt";

    private final ObjectStoreClient objectStoreClient;
    private final String workerId;
    private final String accountId;
    @Getter
    private final Path workingDirectory;
    private final Path taskDataFile;
    @Getter
    private final Path taskOutputFile;
    /**
     * Keyed by directory name; OTHER_DIRECTORY outputs look up their source folder here, and an
     * unknown name fails the upload.
     */
    private final Map<String, Path> outputSources;

    WorkerFileTransferer(
            @NonNull String workerId,
            @NonNull String accountId,
            @NonNull Path workingDirectory,
            @NonNull ObjectStoreClient objectStoreClient,
            @NonNull Map<String, Path> outputSources) {
        this.workerId = workerId;
        this.accountId = accountId;
        this.workingDirectory = workingDirectory;
        // Both file paths are fixed at construction as children of workingDirectory, so they sit
        // in the folder that cleanWorkingDirectory empties.
        this.taskDataFile = workingDirectory.resolve(TASK_DATA_FILE_NAME);
        this.taskOutputFile = workingDirectory.resolve(TASK_OUTPUT_FILE_NAME);
        this.objectStoreClient = objectStoreClient;
        this.outputSources = outputSources;
    }

    void createWorkingDirectory() {
        try {
            // Creates any missing parents and does not fail if the directory already exists, so
            // repeated calls are harmless.
            Files.createDirectories(workingDirectory);
        } catch (IOException ex) {
            throw new WorkerException("Unable to create working directory: " + workingDirectory, ex);
        }
    }

    void writeTaskDataFile(String taskData) {
        // Null, empty or whitespace-only data writes nothing and only logs, so no data file is
        // created for that task.
        if (isNotBlank(taskData)) {
            log.trace("|{}| Writing task data (file: {}) {{}}", accountId, taskDataFile, workerId);
            try {
                // CREATE with TRUNCATE_EXISTING replaces earlier content instead of appending;
                // getBytes uses the platform default charset.
                Files.write(taskDataFile, taskData.getBytes(), StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException ex) {
                throw new WorkerException("Unable to write task data to file: " + taskDataFile, ex);
            }
        } else {
            log.trace("|{}| No task data specified {{}}", accountId, workerId);
        }
    }

    /**
     * Builds a single download batch from every task input, with the working directory as
     * destination; a required input that matches no object fails the call before anything is
     * downloaded.
     */
    void downloadInputs(@NonNull Task task) throws Exception {
        log.debug("|{}| Downloading task inputs {task={}, worker={}}", accountId, task.getId(), workerId);

        // Supplies the namespace used for TASK_NAMESPACE inputs.
        FullyQualifiedTaskName fullyQualifiedTaskName = new FullyQualifiedTaskName(task);

        DownloadBatchBuilder downloadBatchBuilder = objectStoreClient.buildDownloadBatch()
                .destinationFolder(workingDirectory)
                .flattenFilePaths(task.getFlattenInputPaths());

        List<String> unsatisfiedInputs = new ArrayList<>();
        String namespace;
        for (TaskInput input : task.getInputs()) {
            // Size before adding this input, compared afterwards to tell whether its pattern
            // matched any object.
            int current = downloadBatchBuilder.count();
            String objectNamePattern = input.getObjectNamePattern();
            switch (input.getSource()) {
                case TASK_NAMESPACE:
                    namespace = fullyQualifiedTaskName.getNamespace();
                    break;
                case OTHER_NAMESPACE:
                    namespace = input.getNamespace();
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognised task input source: " + input.getSource());
            }
            downloadBatchBuilder.sourceObjects(namespace, objectNamePattern);
            if (input.isRequired() && current == downloadBatchBuilder.count()) {
                unsatisfiedInputs.add(String.format("%s/%s", namespace, objectNamePattern));
            }
        }

        // Thrown before the batch is built, so a missing required input prevents every download,
        // and all missing inputs are reported in one message.
        if (!unsatisfiedInputs.isEmpty()) {
            throw new WorkerException("Not all required inputs found to download: "
                    + String.join(", ", unsatisfiedInputs));
        }

        // Empty when no input matched any object, such as when all inputs are optional and
        // unmatched; that case only warns.
        Optional<DownloadBatch> downloadBatch = downloadBatchBuilder.buildIfObjectsFound();

        if (downloadBatch.isPresent()) {
            completeTransferBatch(downloadBatch.get(), task);
        } else {
            log.warn("|{}| No input objects found to download {task={}, worker={}}",
                    accountId, task.getId(), workerId);
        }
    }

    /**
     * Uploads the selected outputs into the task's namespace. Unlike downloads, it reports missing
     * required outputs only after uploading whatever was found.
     */
    void uploadOutputs(@NonNull Task task) throws Exception {
        log.debug("|{}| Uploading task outputs {task={}, worker={}}", accountId, task.getId(), workerId);

        FullyQualifiedTaskName fullyQualifiedTaskName = new FullyQualifiedTaskName(task);

        // Each file name is prefixed by the task's path; for example, "result.csv" for work
        // requirement wr, group g and task t becomes "wr/g/t/result.csv".
        UploadBatchBuilder uploadBatchBuilder = objectStoreClient.buildUploadBatch()
                .namespace(fullyQualifiedTaskName.getNamespace())
                .objectNameMapper(name -> String.format("%s/%s/%s/%s",
                        fullyQualifiedTaskName.getWorkRequirementName(),
                        fullyQualifiedTaskName.getTaskGroupName(),
                        fullyQualifiedTaskName.getTaskName(),
                        name));

        // For a FAILED task, only outputs flagged uploadOnFailed are kept, and streamOfNullable
        // lets a null outputs list yield no outputs in that branch.
        List<TaskOutput> outputs = task.getStatus() != TaskStatus.FAILED
                ? task.getOutputs()
                : streamOfNullable(task.getOutputs()).filter(TaskOutput::isUploadOnFailed).collect(Collectors.toList());

        List<String> unsatisfiedOutputs = new ArrayList<>();
        Path sourceDirectoryPath;
        String sourceFilePattern;
        for (TaskOutput output : outputs) {
            // Size before adding this output, compared afterwards to detect a pattern that matched
            // no file.
            int current = uploadBatchBuilder.count();
            switch (output.getSource()) {
                // Ignores any file pattern on the output and always takes the fixed task output
                // file.
                case PROCESS_OUTPUT:
                    sourceDirectoryPath = workingDirectory;
                    sourceFilePattern = TASK_OUTPUT_FILE_NAME;
                    break;
                case WORKER_DIRECTORY:
                    sourceDirectoryPath = workingDirectory;
                    sourceFilePattern = output.getFilePattern();
                    break;
                case OTHER_DIRECTORY:
                    sourceDirectoryPath = outputSources.get(output.getDirectoryName());
                    // An unknown directory name throws during the loop, so nothing is uploaded.
                    if (sourceDirectoryPath == null) {
                        throw new IllegalArgumentException(String.format(
                                "No output source directory is configured with the name '%s'",
                                output.getDirectoryName()));
                    }
                    sourceFilePattern = output.getFilePattern();
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognised task output source: " + output.getSource());
            }
            uploadBatchBuilder.sourceFiles(sourceDirectoryPath, sourceFilePattern);
            if (output.isRequired() && current == uploadBatchBuilder.count()) {
                unsatisfiedOutputs.add(String.format("%s/%s", sourceDirectoryPath, sourceFilePattern));
            }
        }

        // Empty when no output matched any file; that case only warns before the required-output
        // check runs.
        Optional<UploadBatch> uploadBatch = uploadBatchBuilder.buildIfFilesFound();

        if (uploadBatch.isPresent()) {
            completeTransferBatch(uploadBatch.get(), task);
        } else {
            log.warn("|{}| No output files found to upload {task={}, worker={}}",
                    accountId, task.getId(), workerId);
        }

        // Checked after the upload so that outputs that were found reach the object store even
        // when required ones are missing.
        if (!unsatisfiedOutputs.isEmpty()) {
            throw new WorkerException("Not all required outputs found to upload: "
                    + String.join(", ", unsatisfiedOutputs));
        }
    }

    /**
     * Deletes the directory's contents but keeps the directory itself; failures are logged rather
     * than thrown, so cleanup cannot fail the caller.
     */
    void cleanWorkingDirectory() {
        // Clean off the work folder
        try {
            FileUtils.cleanDirectory(workingDirectory.toFile());
        } catch (Exception ex) {
            log.error("|{}| Unable to clean working folder: {} {{}}",
                    accountId, ex.getMessage(), workerId, ex);
        }
    }

    /**
     * Blocks until the batch finishes. Throws unless it ends COMPLETED; if interrupted, the batch is
     * aborted and the interrupt stays set.
     */
    private void completeTransferBatch(TransferBatch<?> transferBatch, Task task) throws ExecutionException {
        // Session errors are always logged. The cast selects which session listener type the
        // lambda implements.
        transferBatch.addSessionListener((SessionErrorEventListener) (session, eventData) -> log.error(
                "|{}| Error transferring '{}' (namespace: {}): {} {task={}, worker={}}",
                accountId, eventData.getObjectName(), eventData.getNamespace(),
                eventData.getMessage(), task.getId(), workerId));

        // Per-batch and per-session status listeners are only attached when debug logging is on,
        // so they add no work otherwise.
        if (log.isDebugEnabled()) {
            transferBatch.addBatchListener((batch, eventData) -> log.debug(
                    "|{}| Batch {} {} object(s) {task={}, worker={}}",
                    accountId, eventData.getTransferStatus(),
                    transferBatch.getTransferSessions().size(), task.getId(), workerId));

            transferBatch.addSessionListener((SessionStatusEventListener) (session, eventData) -> log.debug(
                    "|{}| {} object '{}' (namespace: {}) {task={}, worker={}}",
                    accountId, eventData.getTransferStatus(), eventData.getObjectName(),
                    eventData.getNamespace(), task.getId(), workerId));
        }

        // The finish future is obtained before start(), so the wait is in place before the batch
        // can change status.
        Future<?> finishedFuture = transferBatch.whenStatusMatches(TransferStatus::isFinished);
        transferBatch.start();
        try {
            // An ExecutionException from the wait propagates to the caller unchanged.
            finishedFuture.get();
        } catch (InterruptedException e) {
            // After an interrupt the batch is aborted and the transfer fails.
            log.warn("|{}| Interrupted whilst {} object(s) {task={}, worker={}}",
                    accountId, transferBatch.getDirection().name().toLowerCase(), task.getId(), workerId);
            // Abort failures are swallowed so that the WorkerException below is still thrown with
            // the interrupt as its cause.
            executeQuietly(transferBatch::abort);
            Thread.currentThread().interrupt();
            throw new WorkerException(String.format("Object %s batch was interrupted",
                    transferBatch.getDirection().toString().toLowerCase()), e);
        }
        // Reaching a finished status is not enough: any final status other than COMPLETED becomes
        // a WorkerException naming that status.
        TransferStatus batchStatus = transferBatch.getStatus();
        if (batchStatus != TransferStatus.COMPLETED) {
            throw new WorkerException(String.format("Object %s batch has %s",
                    transferBatch.getDirection().toString().toLowerCase(), batchStatus));
        }
        // Statistics are only read when debug logging is on.
        if (log.isDebugEnabled()) {
            TransferStatistics statistics = transferBatch.getStatistics();
            log.debug("|{}| {} object(s) {} ({} at {}ps) {task={}, worker={}}",
                    accountId, transferBatch.getTransferSessions().size(),
                    transferBatch.getDirection() == TransferDirection.UPLOAD ? "uploaded" : "downloaded",
                    formatBinaryValue(statistics.getBytesTransferred(), BinaryUnit.BYTE),
                    formatBinaryValue(statistics.getTransferSpeedBitsPerSecond(), BinaryUnit.BIT),
                    task.getId(), workerId);
        }
    }
}
