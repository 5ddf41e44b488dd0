/*
 * Serializes model objects with one shared mapper, reads them back and compares them with the
 * originals. The tests check that values typed as ComputeSource, Instance or NodeAction come back
 * as their concrete classes. A strict default mapper is used where any property the model cannot
 * read must fail.
 */
package co.braberen.platform.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * JSON round trips of the polymorphic model types, read as the clients read them (unknown
 * properties ignored).
 */
class ModelJsonTest {

    /**
     * Built once and shared across tests. Unknown properties are skipped, so extra output fields
     * such as derived getters do not break reads.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    /**
     * Writes the value to a JSON string and reads it as the given class, so subtypes in nested
     * fields must be restored from the JSON alone.
     */
    private static <T> T roundTrip(T value, Class<T> type) throws Exception {
        return MAPPER.readValue(MAPPER.writeValueAsString(value), type);
    }

    @Test
    void computeRequirementKeepsStrategySourcesAndInstances() throws Exception {
        GceInstancesComputeSource gce = GceInstancesComputeSource.builder()
                .name("gce").credential("ring/gce").project("p").region("europe-west1").zone("europe-west1-b")
                .machineType("n1-standard-1").image("projects/p/global/images/i").limit(5).specifyMinimum(true)
                .assignPublicIp(false).instanceTag("team", "a")
                .build();
        gce.setId("src-1");
        AwsSpotComputeSource aws = AwsSpotComputeSource.builder()
                .name("aws").credential("ring/aws").region("eu-west-1").instanceType("t3.small")
                .imageId("ami-1").spotPriceMax(0.5).limit(2)
                .build();
        aws.setId("src-2");
        AwsInstance awsInstance = new AwsInstance();
        awsInstance.setId("i-1");
        awsInstance.setStatus(InstanceStatus.RUNNING);
        awsInstance.setInstanceLifecycle("spot");
        Instance plain = new Instance();
        plain.setId("i-2");

        // The sources are added in order, GCE and then AWS, and the assertions below rely on that
        // order by index.
        ComputeRequirement requirement = ComputeRequirement.builder()
                .name("req").namespace("ns")
                .provisionStrategy(WaterfallProvisionStrategy.builder().source(gce).source(aws).build())
                .instances(List.of(awsInstance, plain))
                .build();

        ComputeRequirement read = roundTrip(requirement, ComputeRequirement.class);

        // Relies on equals covering every field, so any value lost or changed in JSON fails here.
        assertEquals(requirement, read);
        List<ComputeSource> sources = read.getProvisionStrategy().getSources();
        GceInstancesComputeSource readGce = assertInstanceOf(GceInstancesComputeSource.class, sources.get(0));
        assertFalse(readGce.isAssignPublicIp());
        assertTrue(readGce.isSpecifyMinimum());
        assertInstanceOf(AwsSpotComputeSource.class, sources.get(1));
        // The credentials of both sources are gathered into one set; with Set.of, the order does
        // not matter.
        assertEquals(Set.of("ring/gce", "ring/aws"), read.getProvisionStrategy().getCredentials());
        assertEquals("spot", assertInstanceOf(AwsInstance.class, read.getInstances().get(0)).getInstanceLifecycle());
        // Compares the exact class, since an instanceof check would also pass if the plain
        // Instance came back as a subtype.
        assertEquals(Instance.class, read.getInstances().get(1).getClass());
    }

    @Test
    void nodeActionsKeepTheirConcreteType() throws Exception {
        NodeCreateWorkersAction action = NodeCreateWorkersAction.builder()
                .nodeIdFilter(NodeIdFilter.LIST).totalWorkers(3).build();

        // The anonymous subclass keeps the List<NodeAction> element type, which a class literal
        // would lose.
        TypeReference<List<NodeAction>> type = new TypeReference<>() { };

        // writerFor(type) writes the list with its declared NodeAction element type rather than
        // the runtime list type, so each element gets the type data that the reader needs.
        List<NodeAction> read = MAPPER.readValue(MAPPER.writerFor(type).writeValueAsString(List.of(action)), type);

        assertEquals(List.of(action), read);
    }

    @Test
    void computeSourceTraitsAndSupportedOperationsFlagsSurviveJson() throws Exception {
        ComputeSourceTraits traits = ComputeSourceTraits.builder()
                .canStopStart(true).canRestart(true).canScaleOut(false).isSelfMaintained(true).build();

        assertEquals(traits, roundTrip(traits, ComputeSourceTraits.class));
        // A strict reader recognises every property the builder writes.
        assertEquals(traits, JsonMapper.builder().build()
                .readValue(MAPPER.writeValueAsString(traits), ComputeSourceTraits.class));

        // Checked only with the strict reader: any property the builder writes that the model
        // cannot read would fail here.
        ComputeRequirementSupportedOperations operations = ComputeRequirementSupportedOperations.builder()
                .canStopStart(true).canScaleOut(false).canReprovision(true).build();
        assertEquals(operations, JsonMapper.builder().build()
                .readValue(MAPPER.writeValueAsString(operations), ComputeRequirementSupportedOperations.class));
    }

}
