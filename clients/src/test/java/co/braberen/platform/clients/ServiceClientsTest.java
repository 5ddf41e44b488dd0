/*
 * Exercises the keyring, cloud info, image and allowance clients over HTTP against one in-process
 * stub platform server, started before all tests and closed after them. Each test builds its
 * client from the shared schema, the retry factory and the bearer header provider, so every call
 * goes through the real client code and the server's real answers. Tests share the server's state,
 * so counts such as exactly one keyring, two families in namespace ns or two allowances hold only
 * while no other test adds to those collections. The last test builds the same clients through the
 * registered auto-configurations instead of the factory methods.
 */
package co.braberen.platform.clients;

import co.braberen.platform.account.credentials.AwsCredential;
import co.braberen.platform.clients.account.KeyringClient;
import co.braberen.platform.clients.account.KeyringClientImpl;
import co.braberen.platform.clients.cloudinfo.CloudInfoClient;
import co.braberen.platform.clients.cloudinfo.CloudInfoClientImpl;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.images.ImagesClient;
import co.braberen.platform.clients.images.ImagesClientImpl;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.usage.AllowancesClient;
import co.braberen.platform.clients.usage.AllowancesClientImpl;
import co.braberen.platform.interaction.account.KeyringSummary;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.RegionSearch;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.cloudinfo.SubRegionSearch;
import co.braberen.platform.interaction.images.MachineImageFamilySearch;
import co.braberen.platform.interaction.images.MachineImageFamilySummary;
import co.braberen.platform.interaction.usage.AllowanceExhaustedNotification;
import co.braberen.platform.model.Allowance;
import co.braberen.platform.model.CloudProvider;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ImageOsType;
import co.braberen.platform.model.Instance;
import co.braberen.platform.model.InstanceStatus;
import co.braberen.platform.model.Keyring;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;
import co.braberen.platform.model.RequirementsAllowance;
import co.braberen.platform.model.ServicesSchema;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.util.ClassUtils;

import stubs.platform.PlatformStubApplication;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The keyrings, cloud info, images and allowances clients against the stand-in platform server,
 * which serves under /api and answers cloud info in slices of at most two.
 */
class ServiceClientsTest {

    /**
     * Ignores the logger it is handed and returns a plain template, so a client built with it gets
     * Spring Retry's default policy of three attempts.
     */
    private static final RetryTemplateFactory RETRY = logger -> new RetryTemplate();
    /**
     * Every request the clients send carries the fixed bearer token test.
     */
    private static final AuthenticationHeadersProvider AUTH = headers -> headers.setBearerAuth("test");

    /**
     * Static because JUnit runs the static start and stop once for the class, so every test talks
     * to this one server.
     */
    private static ConfigurableApplicationContext standIn;
    private static ServicesSchema schema;

    @BeforeAll
    static void start() {
        // Port 0 lets the server pick a free port, read back from local.server.port below; the
        // base path puts every endpoint under /api, and the slice size of two makes a listing of
        // five regions span several slices.
        standIn = SpringApplication.run(PlatformStubApplication.class, "--server.port=0",
                "--spring.webflux.base-path=/api", "--stubs.platform.cloud-info.max-slice-size=2");
        // The default URL must end in /api to match the base path the server was started with, or
        // the clients would miss its endpoints.
        schema = ServicesSchema.builder()
                .defaultUrl("http://localhost:" + standIn.getEnvironment().getProperty("local.server.port") + "/api")
                .build();
    }

    @AfterAll
    static void stop() {
        // Shuts the server down after the last test so its port is released.
        standIn.close();
    }

    @Test
    void keyrings() {
        KeyringClient keyrings = KeyringClientImpl.create(schema, RETRY, AUTH);
        Keyring keyring = keyrings.createKeyring("cloud", "Cloud accounts");
        keyrings.putCredential(keyring, AwsCredential.builder().name("aws").accessKeyId("id").secretAccessKey("s").build());
        // Deleting a credential answers with the keyring it was removed from, here named cloud.
        assertThat(keyrings.deleteCredential(keyring, "aws").getName()).isEqualTo("cloud");
        // This second delete names the keyring by string and finds the credential already gone,
        // which the client reports as a ClientErrorException.
        assertThatThrownBy(() -> keyrings.deleteCredential("cloud", "aws")).isInstanceOf(ClientErrorException.class);
        assertThat(keyrings.findAllKeyrings()).extracting(KeyringSummary::getName).containsExactly("cloud");
        keyrings.deleteKeyring(keyring);
        assertThat(keyrings.findAllKeyrings()).isEmpty();
        // A missing keyring gives HTTP 404, and the exception's string carries both the status and
        // the server's message in the form checked here.
        assertThatThrownBy(() -> keyrings.deleteKeyring("cloud"))
                .isInstanceOfSatisfying(ClientErrorException.class, e -> assertThat(e).hasToString(
                        "ClientErrorException: [HTTP 404] Keyring not found: cloud"));
    }

    @Test
    void cloudInfo() {
        CloudInfoClient cloudInfo = CloudInfoClientImpl.create(schema, RETRY, AUTH);
        // Filtering sub-regions by the region name West Europe leaves exactly one sub-region.
        assertThat(cloudInfo.findSubRegions(SubRegionSearch.builder().regions(List.of("West Europe")).build()))
                .extracting(SubRegion::getName).containsExactly("West Europe 1");
        // Five regions come in three slices.
        assertThat(cloudInfo.streamRegions(new RegionSearch()).map(Region::getName))
                .containsExactly("East US", "West Europe", "eu-west-1", "europe-west1", "us-east-1");
        // Filtering by AWS leaves few enough regions for one slice of at most two, so that first
        // slice has no next slice id to follow.
        assertThat(cloudInfo.sliceRegions(RegionSearch.builder().providers(List.of(CloudProvider.AWS)).build())
                .getNextSliceId()).isEmpty();
    }

    @Test
    void images() {
        ImagesClient images = ImagesClientImpl.create(schema, RETRY, AUTH);
        // Two families share namespace ns, so the paged search below has two matches to split.
        MachineImageFamily family = images.addImageFamily(
                MachineImageFamily.builder().namespace("ns").name("linux").osType(ImageOsType.LINUX).build());
        images.addImageFamily(MachineImageFamily.builder().namespace("ns").name("windows").osType(ImageOsType.WINDOWS).build());
        images.addImageGroup(family, MachineImageGroup.builder().name("v1").osType(ImageOsType.LINUX).build());
        // v2 is added after v1, and it is the group the latest-group lookups below must return.
        MachineImageGroup v2 = images.addImageGroup(family, MachineImageGroup.builder().name("v2").osType(ImageOsType.LINUX).build());
        MachineImage image = images.addImage(v2, MachineImage.builder().provider(CloudProvider.AWS).osType(ImageOsType.LINUX).build());

        // The stored image reads back equal to the one the add call returned.
        assertThat(images.getImage(image.getId())).isEqualTo(image);
        assertThat(images.getImageFamily(family.getId()).getImageGroups()).extracting(MachineImageGroup::getName)
                .containsExactly("v1", "v2");
        assertThat(images.getImageFamily("ns", "linux").getId()).isEqualTo(family.getId());
        assertThat(images.getImageGroup("ns", "linux", "v1").getImages()).isEmpty();
        assertThat(images.getImageGroup(v2.getId()).getImages()).containsExactly(image);
        // The latest group is the same whether the family is named by id or by namespace and name,
        // and it is v2, the one added last.
        assertThat(images.getLatestImageGroupByFamily(family.getId())).isEqualTo(images.getLatestImageGroupByFamily("ns", "linux"))
                .extracting(MachineImageGroup::getName).isEqualTo("v2");

        // PageRequest.of(1, 1) asks for the second page, counted from zero, of size one, so with
        // two matching families the page holds only the second, windows, while the total still
        // reports 2.
        Page<MachineImageFamilySummary> page = images.searchImageFamilies(
                MachineImageFamilySearch.builder().namespace("ns").build(), PageRequest.of(1, 1));
        assertThat(page.getTotalElements()).isEqualTo(2);
        assertThat(page.getContent()).extracting(MachineImageFamilySummary::getName).containsExactly("windows");
        // The unpaged search filtered by OS type returns only the Linux family.
        assertThat(images.searchImageFamilies(MachineImageFamilySearch.builder().osType(ImageOsType.LINUX).build()))
                .extracting(MachineImageFamilySummary::getName).containsExactly("linux");
    }

    @Test
    void allowances() {
        AllowancesClient allowances = AllowancesClientImpl.create(schema, RETRY, AUTH);
        Allowance allowance = allowances.addAllowance(
                RequirementsAllowance.builder().description("ten hours").namespace("ns").allowedHours(10).build());
        // This allowance is on namespace other, so it doesn't cover the requirement in ns and must
        // not appear in the exhaustion check.
        allowances.addAllowance(RequirementsAllowance.builder().namespace("other").allowedHours(1).build());
        Instance instance = new Instance();
        instance.setStatus(InstanceStatus.RUNNING);
        // Backdating the creation by twelve hours makes the running instance count as twelve hours
        // of use, two over the ten allowed.
        instance.setCreatedTime(Instant.now().minus(Duration.ofHours(12)));
        ComputeRequirement requirement = ComputeRequirement.builder().namespace("ns").instances(List.of(instance)).buildUnchecked();

        // Twelve hours used: only the allowance on namespace ns covers the requirement, and it is exhausted until boosted.
        assertThat(allowances.checkComputeRequirementExhaustion(requirement))
                .extracting(AllowanceExhaustedNotification::getAllowanceId).containsExactly(allowance.getId());
        // Boosting by four raises the cover to 10 + 4 = 14 hours, above the 12 used, so the next
        // check reports nothing.
        assertThat(allowances.boostAllowance(allowance, 4).getBoostHours()).isEqualTo(4);
        assertThat(allowances.checkComputeRequirementExhaustion(requirement)).isEmpty();
        // Both allowances added above are listed, which holds only while no other test adds
        // allowances.
        assertThat(allowances.findAllAllowances()).hasSize(2);
    }

    @Test
    void autoConfigurationsGiveEnabledClients() {
        // Reads the class names listed under the EnableAutoConfiguration key in
        // META-INF/spring.factories and keeps those in this library's packages; the null class
        // loaders make both calls use their defaults.
        Class<?>[] registered = SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null).stream()
                .filter(name -> name.startsWith("co.braberen.platform.clients."))
                .map(name -> ClassUtils.resolveClassName(name, null))
                .toArray(Class<?>[]::new);
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(registered))
                .withBean(ServicesSchemaConfigurationProperties.class, () -> () -> schema)
                .withBean(RetryTemplateFactory.class, () -> RETRY)
                .withBean(AuthenticationHeadersProvider.class, () -> AUTH)
                .withPropertyValues("ydc.keyring.enabled=true", "ydc.cloud-info.enabled=true", "ydc.images.enabled=true",
                        "ydc.allowances.enabled=true")
                .run(context -> {
                    assertThat(context.getBean(KeyringClient.class).findAllKeyrings()).isNotNull();
                    // findRegions returns all five regions although the server hands them out in
                    // slices of two, and matches the count the streaming test saw.
                    assertThat(context.getBean(CloudInfoClient.class).findRegions(new RegionSearch())).hasSize(5);
                    assertThat(context.getBean(ImagesClient.class).getAllImageFamilies()).isNotNull();
                    assertThat(context.getBean(AllowancesClient.class).findAllAllowances()).isNotNull();
                });
    }
}
