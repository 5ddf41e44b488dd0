/*
 * Drives the compute client against the stub platform server, which Spring Boot starts on a random
 * port for this class, with a fresh client made before each test and closed after it. Requirements
 * are built from simulated or AWS spot sources under a waterfall strategy in namespace test, then
 * moved through add, stop, reprovision and terminate while the helper futures wait for the status
 * each step leads to. Listener tests check both the events the client delivers to registered
 * listeners and, by calling a listener's update method directly, which changes it chooses to
 * report. Template tests cover source and requirement templates, a trial run of a requirement
 * template and its provisioning.
 */
package co.braberen.platform.clients.compute;

import co.braberen.platform.clients.ClientErrorException;
import co.braberen.platform.clients.compute.listeners.ComputeRequirementInstancesChangedEventListener;
import co.braberen.platform.clients.compute.listeners.ComputeRequirementSourceErrorEventListener;
import co.braberen.platform.clients.compute.listeners.ComputeRequirementStatusChangedEventListener;
import co.braberen.platform.interaction.compute.ComputeRequirementSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.compute.ComputeSourceTemplateSummary;
import co.braberen.platform.model.AwsSpotComputeSource;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementStatus;
import co.braberen.platform.model.ComputeRequirementTemplate;
import co.braberen.platform.model.ComputeSource;
import co.braberen.platform.model.ComputeSourceStatus;
import co.braberen.platform.model.ComputeSourceTemplate;
import co.braberen.platform.model.Instance;
import co.braberen.platform.model.InstanceStatus;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.SimulatorComputeSource;
import co.braberen.platform.model.WaterfallProvisionStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import lombok.Data;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.retry.support.RetryTemplate;

import stubs.platform.PlatformStubApplication;

import static co.braberen.platform.model.ComputeRequirementStatus.PENDING;
import static co.braberen.platform.model.ComputeRequirementStatus.RUNNING;
import static co.braberen.platform.model.ComputeRequirementStatus.STOPPED;
import static co.braberen.platform.model.ComputeRequirementStatus.TERMINATED;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.boot.test.context.SpringBootTest.WebEnvironment.RANDOM_PORT;

/**
 * The compute client against the stand-in platform server.
 */
@SpringBootTest(classes = PlatformStubApplication.class, webEnvironment = RANDOM_PORT)
class ComputeClientTest {

    /**
     * Filled by Spring with the random port the stub server bound, and used to build the client's
     * URL.
     */
    @LocalServerPort
    int port;

    /**
     * Made before and closed after each test, so each test works with a client of its own.
     */
    ComputeClientImpl client;

    /**
     * A requirement template as a user of the library writes one.
     */
    @Data
    static class Template implements ComputeRequirementTemplate {
        /**
         * The getters and setters Lombok's Data generates for these fields implement the template
         * interface; the cast after adding a template relies on the client returning an object of
         * this class.
         */
        private String id;
        private String name;
        private String namespace;
        private String description;
        private String strategyType;
        private String imagesId;
        private String userData;
        private Map<String, String> instanceTags;
    }

    @BeforeEach
    void createClient() {
        // Points at the server's root with no base path, a plain retry template and a fixed bearer
        // token.
        client = ComputeClientImpl.create(ServicesSchema.builder().defaultUrl("http://localhost:" + port).build(),
                logger -> new RetryTemplate(), headers -> headers.setBearerAuth("test"));
    }

    @AfterEach
    void closeClient() {
        client.close();
    }

    static SimulatorComputeSource simulated(int limit) {
        return SimulatorComputeSource.builder().name("simulated").limit(limit).buildUnchecked();
    }

    /**
     * The stub server can't provision this source, so a requirement or template using it gets that
     * source errored or rejected, as the listener and template tests check.
     */
    static AwsSpotComputeSource aws() {
        return AwsSpotComputeSource.builder().name("aws").limit(1).buildUnchecked();
    }

    /**
     * Every requirement shares namespace test, so its name alone picks it out when read back by
     * namespace and name.
     */
    static ComputeRequirement requirement(String name, List<ComputeSource> sources) {
        return ComputeRequirement.builder().namespace("test").name(name)
                .provisionStrategy(WaterfallProvisionStrategy.builder().sources(sources).buildUnchecked())
                .buildUnchecked();
    }

    /**
     * Polls every 20 ms for up to 500 tries, about ten seconds, then asserts once more so a
     * condition still false fails the test instead of passing unnoticed.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    @Test
    void requirementReachesTheStatusOfATransition() throws Exception {
        ComputeRequirement added = client.addComputeRequirement(requirement("transitions", List.of(simulated(2))));
        assertThat(added.getStatus()).isEqualTo(PENDING);
        // The helper's future completes with the requirement once it reports RUNNING; the
        // ten-second timeout keeps a stuck provision from hanging the test.
        ComputeRequirement running = client.getComputeRequirementHelper(added)
                .whenRequirementStatusIs(RUNNING).get(10, SECONDS);
        assertThat(running.getInstances()).hasSize(2).allMatch(i -> i.getStatus() == InstanceStatus.RUNNING);
        assertThat(client.findAllComputeRequirements()).extracting(ComputeRequirementSummary::getId)
                .contains(added.getId());

        // Stopping answers with the requirement already in STOPPED.
        assertThat(client.stopComputeRequirement(running).getStatus()).isEqualTo(STOPPED);
        // Reprovisioning by id sends it back to PENDING, and until it runs again the client
        // reports it as updating.
        assertThat(client.reprovisionComputeRequirement(added.getId()).getStatus()).isEqualTo(PENDING);
        assertThat(client.isComputeRequirementUpdating(added)).isTrue();
        assertThat(client.getComputeRequirementHelper(added.getId()).whenRequirementStatusIs(RUNNING)
                .get(10, SECONDS).getInstances()).extracting(Instance::getStatus)
                .containsOnly(InstanceStatus.RUNNING);
        // Once RUNNING is reached again the requirement no longer counts as updating.
        assertThat(client.isComputeRequirementUpdating(added.getId())).isFalse();

        // The requirement is read back by namespace and name before being terminated, and the
        // answer is already TERMINATED.
        assertThat(client.terminateComputeRequirement(client.getComputeRequirement("test", "transitions"))
                .getStatus()).isEqualTo(TERMINATED);
        // A terminated requirement can't be started again; the server's refusal arrives as a
        // ClientErrorException.
        assertThatThrownBy(() -> client.startComputeRequirement(added)).isInstanceOf(ClientErrorException.class);
    }

    @Test
    void listenersAreToldOfTheirChanges() throws Exception {
        ComputeRequirement added = client.addComputeRequirement(requirement("listeners", List.of(simulated(1))));
        ComputeRequirement running = client.getComputeRequirementHelper(added)
                .whenRequirementStatusIs(RUNNING).get(10, SECONDS);

        // Copy-on-write lists because listeners may append while the test thread reads them.
        List<ComputeRequirementStatus> statuses = new CopyOnWriteArrayList<>();
        List<Instance> changedInstances = new CopyOnWriteArrayList<>();
        List<String> sourceErrors = new CopyOnWriteArrayList<>();
        client.addComputeRequirementListener(added, new ComputeRequirementStatusChangedEventListener() {
            @Override
            protected void requirementStatusChanged(EventData eventData) {
                // Each status event hands over the requirement's latest status, so the list
                // records the order of transitions.
                statuses.add(eventData.getLatestStatus());
            }
        });
        client.addComputeRequirementListener(added.getId(), new ComputeRequirementInstancesChangedEventListener() {
            @Override
            protected void instancesChanged(EventData eventData) {
                changedInstances.addAll(eventData.getChangedInstances());
            }
        });
        client.addComputeRequirementListener(added, new ComputeRequirementSourceErrorEventListener() {
            @Override
            protected void computeSourceError(EventData eventData) {
                // Records the errored source's name and its message as name: message, which the
                // last assertion checks by prefix.
                sourceErrors.add(eventData.getComputeComputeSource().getName() + ": " + eventData.getErrorMessage());
            }
        });
        // The first listener opened the stream; the others may first hear of the requirement at its next change.
        await(() -> !statuses.isEmpty());

        // Adds a source that the stand-in can't provision, so it errors.
        List<ComputeSource> sources = List.of(running.getProvisionStrategy().getSources().get(0), aws());
        // Reusing the requirement's id makes this an update of the existing requirement, which
        // takes it from RUNNING through PENDING back to RUNNING, the order the status listener
        // must record.
        client.updateComputeRequirement(requirement("listeners", sources).toBuilder().id(added.getId()).buildUnchecked(),
                true);
        client.getComputeRequirementHelper(added).whenRequirementStatusIs(RUNNING).get(10, SECONDS);
        // Stops the requirement's own instances, which the instances listener must report as a
        // change to STOPPED.
        client.stopInstances(running, running.getInstances());

        // Two instance changes are awaited; the second must be the stopped instance, matched by id
        // against the running requirement's first instance.
        await(() -> changedInstances.size() == 2);
        assertThat(changedInstances.get(1).getId()).isEqualTo(running.getInstances().get(0).getId());
        assertThat(changedInstances.get(1).getStatus()).isEqualTo(InstanceStatus.STOPPED);
        assertThat(statuses).containsExactly(RUNNING, PENDING, RUNNING);
        // Exactly one error arrives, and it comes from the AWS source.
        assertThat(sourceErrors).hasSize(1).allMatch(e -> e.startsWith("aws: "));
    }

    /**
     * Builds a simulator source with a fixed id and status so a listener can be fed updates
     * directly, without the server.
     */
    static ComputeSource simulated(String id, ComputeSourceStatus status) {
        ComputeSource source = simulated(1);
        source.setId(id);
        source.setStatus(status);
        return source;
    }

    @Test
    void aSourceThatTurnsErroredIsReportedThoughItsMessageIsUnchanged() {
        List<String> sourceErrors = new ArrayList<>();
        var listener = new ComputeRequirementSourceErrorEventListener() {
            @Override
            protected void computeSourceError(EventData eventData) {
                sourceErrors.add(eventData.getComputeComputeSource().getId());
            }
        };
        // The same source goes ACTIVE, then ERRORED, then ERRORED again, and none of the three
        // sets an error message.
        listener.updated(requirement("errors", List.of(simulated("s", ComputeSourceStatus.ACTIVE))));
        listener.updated(requirement("errors", List.of(simulated("s", ComputeSourceStatus.ERRORED))));
        // This repeat changes neither status nor message, so it must not be reported again and
        // only the one transition is recorded.
        listener.updated(requirement("errors", List.of(simulated("s", ComputeSourceStatus.ERRORED))));

        assertThat(sourceErrors).containsExactly("s");
    }

    @Test
    void stoppingInstancesOutsideTheRequirementIsRefusedBeforeAnyCall() {
        Instance own = new Instance();
        own.setId("own");
        Instance other = new Instance();
        other.setId("other");
        // The server knows no such requirement, so a call would fail with a ClientErrorException.
        ComputeRequirement unknown = ComputeRequirement.builder().id("unknown").instances(List.of(own)).buildUnchecked();

        // An IllegalArgumentException rather than a ClientErrorException shows the client compares
        // the instances with the requirement's own list and refuses before calling the server.
        assertThatThrownBy(() -> client.stopInstances(unknown, List.of(own, other)))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void templatesAreManagedAndProvisioned() throws Exception {
        ComputeSourceTemplate simulated = client.addComputeSourceTemplate(ComputeSourceTemplate.builder()
                .name("simulated").source(simulated(0)).buildUnchecked());
        ComputeSourceTemplate aws = client.addComputeSourceTemplate(ComputeSourceTemplate.builder()
                .name("aws").source(aws()).buildUnchecked());
        simulated.setDescription("updated");
        assertThat(client.updateComputeSourceTemplate(simulated).getDescription()).isEqualTo("updated");
        // The source reads back as a SimulatorComputeSource, so the concrete source type survives
        // the round trip.
        assertThat(client.getComputeSourceTemplate(simulated.getId()).getSource())
                .isInstanceOf(SimulatorComputeSource.class);
        assertThat(client.findAllComputeSourceTemplates()).extracting(ComputeSourceTemplateSummary::getId)
                .contains(simulated.getId(), aws.getId());

        Template template = new Template();
        template.setNamespace("test");
        template.setName("template");
        Template added = (Template) client.addComputeRequirementTemplate(template);
        added.setDescription("updated");
        client.updateComputeRequirementTemplate(added);
        assertThat(client.getComputeRequirementTemplate(added.getId()).getDescription()).isEqualTo("updated");
        // containsExactly holds only while no other test adds requirement templates.
        assertThat(client.findAllComputeRequirementTemplates()).extracting(ComputeRequirementTemplateSummary::getId)
                .containsExactly(added.getId());

        // Asks for a requirement named from-template with three instances, built from the template
        // just updated.
        ComputeRequirementTemplateUsage usage = ComputeRequirementTemplateUsage.builder()
                .requirementTemplateId(added.getId()).requirementName("from-template").targetInstanceCount(3).build();
        // The trial run rejects the AWS source template, the one the server can't provision.
        assertThat(client.testComputeRequirementTemplate(usage).getReport().getRejectedSourceTemplateIds())
                .containsExactly(aws.getId());
        ComputeRequirement provisioned = client.provisionComputeRequirementTemplate(usage);
        assertThat(client.getComputeRequirementHelper(provisioned).whenRequirementStatusIs(RUNNING)
                .get(10, SECONDS).getInstances()).hasSize(3);
        // The report for the provisioned requirement selects only the simulated source template.
        assertThat(client.getBestComputeSourceReportByComputeRequirement(provisioned.getId())
                .getSelectedSourceTemplateIds()).containsExactly(simulated.getId());

        // Templates are deleted both by object and by id, covering both forms of each call.
        client.deleteComputeRequirementTemplate(added);
        client.deleteComputeSourceTemplate(simulated);
        client.deleteComputeSourceTemplate(aws.getId());
        assertThatThrownBy(() -> client.getComputeRequirementTemplate(added.getId()))
                .isInstanceOf(ClientErrorException.class);
        // The list is empty only while no other test leaves source templates behind.
        assertThat(client.findAllComputeSourceTemplates()).isEmpty();
    }
}
