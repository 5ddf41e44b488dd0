package co.braberen.platform.model;

import co.braberen.platform.model.validation.ValidationGroup;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Validates model objects built with buildUnchecked, so invalid objects can be made and then
 * inspected. Helpers reduce the violations to sorted messages or sorted property paths for exact
 * list assertions. The cases cover field formats, the NewEntity group, cross-field rules,
 * toBuilder copying, and build() throwing on invalid input.
 */
class ModelValidationTest {

    /**
     * Built once for every test from the default provider.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Passing no groups validates the Default group. Sorting gives a fixed order, and duplicate
     * messages are kept.
     */
    private static List<String> messages(Object bean, Class<?>... groups) {
        return VALIDATOR.validate(bean, groups).stream().map(ConstraintViolation::getMessage).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Paths such as "taskGroups[0].name" locate each violating property, including nested ones
     * reached through cascades.
     */
    private static List<String> paths(Object bean, Class<?>... groups) {
        return VALIDATOR.validate(bean, groups).stream().map(v -> v.getPropertyPath().toString()).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void namesNamespacesIdsAndSystemGeneratedValues() {
        // Valid under NewEntity, which extends Default, so both the default constraints and the id
        // and status null checks run and pass.
        WorkRequirement requirement = WorkRequirement.builder().namespace("renders.in-1").name("frames 1-100")
                .taskGroup(TaskGroup.builder().name("g").buildUnchecked()).buildUnchecked();
        assertThat(messages(requirement, ValidationGroup.NewEntity.class)).isEmpty();

        // system-set values are fine on a stored entity but not on a new one
        WorkRequirement stored = requirement.toBuilder().id("wr:1").status(WorkRequirementStatus.WORKING).buildUnchecked();
        // With no groups only Default runs, so the NewEntity-only @SystemGenerated checks on id
        // and status are skipped.
        assertThat(messages(stored)).isEmpty();
        // Under NewEntity, the set id and status each yield one violation, listed in sorted path
        // order.
        assertThat(paths(stored, ValidationGroup.NewEntity.class)).containsExactly("id", "status");

        // Each value breaks one rule: "wr 1" has a space, "renders/in" has a '/', "1st" starts
        // with a digit, and the 51-character group name is over the 50 limit.
        WorkRequirement broken = requirement.toBuilder().id("wr 1").namespace("renders/in").name("1st")
                .clearTaskGroups().taskGroup(TaskGroup.builder().name("g".repeat(51)).buildUnchecked())
                .buildUnchecked();
        // The nested group failure is reported through the taskGroups cascade, with its list
        // index.
        assertThat(paths(broken)).containsExactly("id", "name", "namespace", "taskGroups[0].name");
    }

    @Test
    void computeSourceRules() {
        // The tag value "" is valid, since the value rule only limits length.
        GceInstancesComputeSource gce = GceInstancesComputeSource.builder().name("gce").credential("keys/gcp")
                .project("p").region("europe-west1").zone("europe-west1-b").machineType("n1-standard-1")
                .image("img").limit(2).instanceTag("env", "").buildUnchecked();
        assertThat(messages(gce)).isEmpty();

        // Five faults, one message each: a credential without '/', a tag key " " with no non-space
        // character, a 257-character value, an acceleratorType with no count, and specifyMinimum
        // with a limit of 0.
        GceInstancesComputeSource broken = gce.toBuilder().credential("gcp").acceleratorType("nvidia-t4")
                .specifyMinimum(true).limit(0).instanceTag(" ", "v".repeat(257)).buildUnchecked();
        // In any order, since some messages come from field constraints and others from
        // class-level checks.
        assertThat(messages(broken)).containsExactlyInAnyOrder(
                "must be a credential name of the form keyring/credential",
                "must be a valid instance tag key",
                "must be a valid instance tag value",
                "must specify acceleratorCount > 0 when acceleratorType is specified",
                "must specify limit between 1..1000 when specifyMinimum is true");

        AzureInstancesComputeSource azure = AzureInstancesComputeSource.builder().name("az").credential("keys/az")
                .networkResourceGroupName("rg").networkName("net").subnetName("sub").vmSize("Standard_B1s")
                .region("uksouth").imageId("img").buildUnchecked();
        assertThat(messages(azure)).isEmpty();
        // useSpot true with no price breaks the Azure cross-field rule; adding 0.5 below clears
        // it.
        assertThat(messages(azure.toBuilder().useSpot(true).buildUnchecked()))
                .containsExactly("must have spotMaxPrice set when useSpot is true");
        assertThat(messages(azure.toBuilder().useSpot(true).spotMaxPrice(0.5).buildUnchecked())).isEmpty();
    }

    @Test
    void boundsRules() {
        // Equal bounds pass, even with an int min and a double max; only a min greater than the
        // max fails.
        assertThat(messages(NumericAttributeConstraint.builder().attribute("vcpus").min(2).max(2.0).buildUnchecked()))
                .isEmpty();
        assertThat(messages(NumericAttributeConstraint.builder().attribute("vcpus").buildUnchecked()))
                .containsExactly("must have at least min or max specified");
        assertThat(messages(NumericAttributeConstraint.builder().attribute("vcpus").min(4).max(2.5).buildUnchecked()))
                .containsExactly("must not have min greater than max");
        // One bound is enough; a range with no bounds, or min 3 over max 1, fails.
        assertThat(messages(NumericAttributeRange.builder().min(1).buildUnchecked())).isEmpty();
        assertThat(messages(NumericAttributeRange.builder().buildUnchecked()))
                .containsExactly("must have at least min or max specified");
        assertThat(messages(NumericAttributeRange.builder().min(3).max(1).buildUnchecked()))
                .containsExactly("must not have min greater than max");
        // Range compares generic values, here Strings: "b" before "a" breaks the order rule.
        assertThat(messages(Range.<String>builder().min("a").max("b").buildUnchecked())).isEmpty();
        assertThat(messages(Range.<String>builder().min("b").max("a").buildUnchecked()))
                .containsExactly("must not have min value greater than max value");
        // The same min-not-above-max rule applies to workers and nodes: 1/1 and 0/3 pass, while
        // 2/1 and 4/3 fail.
        assertThat(messages(RunSpecification.builder().minWorkers(1).maxWorkers(1).buildUnchecked())).isEmpty();
        assertThat(messages(RunSpecification.builder().minWorkers(2).maxWorkers(1).buildUnchecked()))
                .containsExactly("must not have minWorkers greater than maxWorkers");
        assertThat(messages(ProvisionedWorkerPoolProperties.builder().minNodes(0).maxNodes(3).buildUnchecked()))
                .isEmpty();
        assertThat(messages(ProvisionedWorkerPoolProperties.builder().minNodes(4).maxNodes(3).buildUnchecked()))
                .containsExactly("must not have minNodes greater than maxNodes");
    }

    @Test
    void oneOfRules() {
        // A fractional count such as 0.5 is accepted for a PER_VCPU target.
        NodeWorkerTarget perVcpu = NodeWorkerTarget.builder()
                .targetType(NodeWorkerTarget.TargetType.PER_VCPU).targetCount(0.5).buildUnchecked();
        assertThat(messages(NodeCreateWorkersAction.builder().nodeWorkers(perVcpu).buildUnchecked())).isEmpty();
        // Having neither field, and having both (below), give the same message, because the rule
        // asks for exactly one.
        assertThat(messages(NodeCreateWorkersAction.builder().buildUnchecked()))
                .containsExactly("must specify exactly one of nodeWorkers or totalWorkers");
        assertThat(messages(NodeCreateWorkersAction.builder().nodeWorkers(perVcpu).totalWorkers(2).buildUnchecked()))
                .containsExactly("must specify exactly one of nodeWorkers or totalWorkers");
        // count alone passes; adding min breaks the rule that the two cannot both be set.
        assertThat(messages(NodeType.builder().name("big").count(2).buildUnchecked())).isEmpty();
        assertThat(messages(NodeType.builder().name("big").count(2).min(1).buildUnchecked()))
                .containsExactly("must not specify both count and min");
        NumericAttributeRange range = NumericAttributeRange.builder().min(1).buildUnchecked();
        assertThat(messages(NumericAttributeDefinition.builder().range(range).buildUnchecked())).isEmpty();
        // range and options exclude each other.
        assertThat(messages(NumericAttributeDefinition.builder().range(range).options(List.of(1, 2)).buildUnchecked()))
                .containsExactly("must not have both range and options specified");
        assertThat(messages(StringAttributeConstraint.builder().attribute("os").anyOf("linux").buildUnchecked()))
                .isEmpty();
        // Two of the three string matchers is one too many.
        assertThat(messages(StringAttributeConstraint.builder().attribute("os").anyOf("linux").pattern("l.*")
                .buildUnchecked())).containsExactly("must have exactly one of anyOf, noneOf or pattern specified");
        assertThat(messages(StringAttributePreference.builder().attribute("os").preferredValue("linux")
                .buildUnchecked())).isEmpty();
        // A preference with neither values nor patterns fails.
        assertThat(messages(StringAttributePreference.builder().attribute("os").buildUnchecked()))
                .containsExactly("must specify exactly one of preferredValues or preferredPatterns");
    }

    @Test
    void allowancesNeedSomethingToApplyTo() {
        // A namespace gives the allowance a target. A blank tag " " does not count, so the rule
        // reports every candidate field.
        assertThat(messages(RequirementsAllowance.builder().allowedHours(10).namespace("renders").buildUnchecked()))
                .isEmpty();
        assertThat(messages(RequirementsAllowance.builder().allowedHours(10).tag(" ").buildUnchecked()))
                .containsExactly("must specify at least one of "
                        + "requirementCreatedById, requirementCreatedFromId, namespace, tag");
        // One region is enough for a sources allowance; with none of the listed fields set, it
        // fails.
        assertThat(messages(SourcesAllowance.builder().allowedHours(10).region("eu").buildUnchecked())).isEmpty();
        assertThat(messages(SourcesAllowance.builder().allowedHours(10).buildUnchecked()))
                .containsExactly("must specify at least one of sourceCreatedFromId, credentialName, instanceTypes,"
                        + " provider, regions");
    }

    @Test
    void taskInputsAndOutputsAndTheValidatingBuilder() {
        // The Task builder helpers add one namespace input and two outputs, and build() succeeds,
        // so the helpers produce a valid task.
        Task task = Task.builder().name("t1").taskType("bash").inputFromNamespace("assets", "scene.*")
                .outputFromDirectory("results", "out/.*").outputFromTaskProcess().build();
        assertThat(task.getOutputs()).hasSize(2);

        // Rebuilt with one bad input and one bad output; the cascade validates each of them.
        Task broken = task.toBuilder().clearInputs().clearOutputs()
                .input(TaskInput.builder().source(TaskInputSource.TASK_NAMESPACE).namespace("assets")
                        .objectNamePattern("x").buildUnchecked())
                .output(TaskOutput.builder().source(TaskOutputSource.WORKER_DIRECTORY).directoryName("results")
                        .buildUnchecked())
                .buildUnchecked();
        // WORKER_DIRECTORY with a directoryName breaks the directory rule, and the missing
        // filePattern breaks the pattern rule.
        assertThat(messages(broken)).containsExactlyInAnyOrder(
                "must have namespace set if and only if source is OTHER_NAMESPACE",
                "must have directoryName set if and only if source is OTHER_DIRECTORY",
                "must have filePattern set unless source is PROCESS_OUTPUT");
        // build(), unlike buildUnchecked(), throws ConstraintViolationException for this object,
        // and the exception message includes the violation text.
        assertThatThrownBy(() -> broken.toBuilder().build())
                .isInstanceOf(ConstraintViolationException.class)
                .hasMessageContaining("must have filePattern set unless source is PROCESS_OUTPUT");
        // A blank taskType alone is enough for build() to throw.
        assertThatThrownBy(() -> Task.builder().taskType(" ").build())
                .isInstanceOf(ConstraintViolationException.class);
    }

    @Test
    void machineImageRules() {
        // linuxGpu and linuxGpuEu differ only in regions, so they do not count as duplicates.
        MachineImage linuxGpu = MachineImage.builder().provider(CloudProvider.AWS).osType(ImageOsType.LINUX)
                .metadata(Map.of("gpu", "yes")).buildUnchecked();
        MachineImage linuxGpuEu = linuxGpu.toBuilder().regions(List.of("eu")).buildUnchecked();
        MachineImageGroup group = MachineImageGroup.builder().name("g").osType(ImageOsType.LINUX)
                .metadataSpecification(Map.of("gpu", "yes")).images(List.of(linuxGpu, linuxGpuEu)).buildUnchecked();
        MachineImageFamily family = MachineImageFamily.builder().name("f").osType(ImageOsType.LINUX)
                .metadataSpecification(Map.of("gpu", "yes")).imageGroups(List.of(group)).buildUnchecked();
        assertThat(messages(family)).isEmpty();

        // Windows with empty metadata breaks the group's OS and metadata rules. Like linuxGpu, it
        // is AWS with no regions or instanceType, so it is also a duplicate.
        MachineImage windowsNoGpu = linuxGpu.toBuilder().osType(ImageOsType.WINDOWS).metadata(Map.of())
                .buildUnchecked();
        MachineImageGroup brokenGroup = group.toBuilder().images(List.of(linuxGpu, windowsNoGpu)).buildUnchecked();
        assertThat(messages(brokenGroup)).containsExactlyInAnyOrder(
                "must only contain machine images that meet the metadata specification defined for the machine"
                        + " image group",
                "must only contain machine images with the same OS type as the group",
                "must not contain duplicate images for the same provider, region and instanceType combination");

        // otherSpec keeps the name "g", changes the OS and sets gpu to "no", so the family sees a
        // name clash, an OS mismatch and a spec conflict.
        MachineImageGroup otherSpec = group.toBuilder().osType(ImageOsType.WINDOWS)
                .metadataSpecification(Map.of("gpu", "no")).images(List.of()).buildUnchecked();
        MachineImageFamily brokenFamily = family.toBuilder()
                .imageGroups(List.of(group, otherSpec))
                .metadataSpecification(Map.of("gpu", "yes")).buildUnchecked();
        assertThat(messages(brokenFamily)).containsExactlyInAnyOrder(
                "must not contain machine image groups with metadata specification values that conflict with"
                        + " family specification",
                "must only contain machine image groups with the same OS type as the family",
                "must not contain more than one image group with the same name");
    }

    @Test
    void toBuilderLeavesTheSourceUnchanged() {
        // Adding through a copy's builder must not change the original preferredValues list.
        StringAttributePreference preference = StringAttributePreference.builder().attribute("os")
                .preferredValues("linux").buildUnchecked();
        // The built copy is discarded; only the source is checked afterwards.
        preference.toBuilder().preferredValue("windows").buildUnchecked();
        assertThat(preference.getPreferredValues()).containsExactly("linux");

        NodeAction action = NodeCreateWorkersAction.builder().totalWorkers(1).buildUnchecked();
        WorkerPoolNodeConfiguration configuration = WorkerPoolNodeConfiguration.builder()
                .defaultNodeType("small").nodeEvent(NodeEvent.NODE_REGISTERED, action).build();
        // The first group under the event holds two actions in the copy, so the second nodeEvent
        // call replaced that event's entry without touching the original.
        WorkerPoolNodeConfiguration copy = configuration.toBuilder().nodeEvent(NodeEvent.NODE_REGISTERED,
                NodeActionGroup.builder().actions(action, action).buildUnchecked()).build();
        assertThat(configuration.getNodeEvents().get(NodeEvent.NODE_REGISTERED).get(0).getActions()).hasSize(1);
        assertThat(copy.getNodeEvents().get(NodeEvent.NODE_REGISTERED).get(0).getActions()).hasSize(2);
    }

    @Test
    void aSourceRebuiltThroughToBuilderKeepsItsSettings() {
        // maintainCapacity and createElasticFabricAdapter are set through setters after building,
        // and toBuilder must carry them over for the copy to be equal.
        AwsFleetComputeSource fleet = AwsFleetComputeSource.builder().name("fleet")
                .purchaseOption(AwsFleetPurchaseOption.ON_DEMAND_ONLY).buildUnchecked();
        fleet.setMaintainCapacity(true);
        fleet.setCreateElasticFabricAdapter(true);
        assertThat(fleet.toBuilder().buildUnchecked()).isEqualTo(fleet);

        OciInstancePoolComputeSource pool = OciInstancePoolComputeSource.builder().name("pool").buildUnchecked();
        // Float flex sizes set after building must also survive the copy through toBuilder.
        pool.setFlexOcpus(2f);
        pool.setFlexRam(16f);
        assertThat(pool.toBuilder().buildUnchecked()).isEqualTo(pool);
    }
}
