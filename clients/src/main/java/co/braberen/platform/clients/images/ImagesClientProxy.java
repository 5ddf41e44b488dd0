/*
 * Package-private client for a remote image registry service that manages image families, the
 * groups inside a family and the images inside a group. The constructor adds the "images" path
 * segment to the base URL and builds one PlatformWebClient with a retry template and
 * authentication headers. Every method then makes a single call through that shared client: POST
 * to create, PUT to update or search, DELETE, or GET. Path arguments fill the braced placeholders
 * in the order given, and the reply is read as the requested model type.
 */
package co.braberen.platform.clients.images;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.RestPageImpl;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.images.MachineImageFamilySearch;
import co.braberen.platform.interaction.images.MachineImageFamilySummary;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.util.DefaultUriBuilderFactory;

@Slf4j
class ImagesClientProxy {

    /**
     * Added as its own path segment, so a base URL ending in ".../api" gives a service URL ending
     * in ".../api/images".
     */
    private static final String IMAGE_REGISTRY_SERVICE_PATH = "images";

    /**
     * Built once in the constructor and shared by every call, so all requests get the same retry
     * and authentication setup.
     */
    private final PlatformWebClient webClient;

    // -----------------------------------------------------------------------------------------------------------------
    // Construction

    ImagesClientProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // Uses a URI builder instead of string concatenation, so the segment is joined to the base
        // URL as a proper path segment.
        final String serviceUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(IMAGE_REGISTRY_SERVICE_PATH)
                .build()
                .toString();

        log.debug("Connect to Images service at {}", serviceUrl);

        // Passes this class's logger to the retry factory, then attaches the authentication
        // headers provider.
        this.webClient = PlatformWebClient
                .builder(serviceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Create methods

    MachineImageFamily addImageFamily(@NonNull MachineImageFamily family) {
        // Sends the family as JSON and returns the family object the service sends back.
        return webClient
                .post("/families")
                .withJsonBody(family)
                .request(MachineImageFamily.class);
    }

    /**
     * Creates the group under the family named by familyId, which fills the {familyId}
     * placeholder.
     */
    MachineImageGroup addImageGroup(@NonNull String familyId, @NonNull MachineImageGroup group) {
        return webClient
                .post("/families/{familyId}/groups", familyId)
                .withJsonBody(group)
                .request(MachineImageGroup.class);
    }

    /**
     * Creates the image inside the group named by groupId.
     */
    MachineImage addImage(@NonNull String groupId, @NonNull MachineImage image) {
        return webClient
                .post("/groups/{groupId}/images", groupId)
                .withJsonBody(image)
                .request(MachineImage.class);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Update methods

    MachineImageFamily updateImageFamily(@NonNull MachineImageFamily family) {
        // The URL carries no id, so the service can only tell which family to update from the JSON
        // body.
        return webClient
                .put("/families")
                .withJsonBody(family)
                .request(MachineImageFamily.class);
    }

    MachineImageGroup updateImageGroup(@NonNull MachineImageGroup group) {
        return webClient
                .put("/groups")
                .withJsonBody(group)
                .request(MachineImageGroup.class);
    }

    MachineImage updateImage(@NonNull MachineImage image) {
        return webClient
                .put("/images")
                .withJsonBody(image)
                .request(MachineImage.class);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Delete methods

    void deleteImageFamily(@NonNull MachineImageFamily family) {
        // Only the family's id is used; this request asks for no response type and returns
        // nothing.
        webClient
                .delete("/families/{familyId}", family.getId())
                .request();
    }

    void deleteImageGroup(@NonNull MachineImageGroup group) {
        webClient
                .delete("/groups/{groupId}", group.getId())
                .request();
    }

    void deleteImage(@NonNull MachineImage image) {
        webClient
                .delete("/images/{imageId}", image.getId())
                .request();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Fetch methods

    MachineImageFamily getImageFamily(@NonNull String familyId) {
        return webClient.get("/families/{familyId}", familyId)
                .request(MachineImageFamily.class);
    }

    MachineImageGroup getImageGroup(@NonNull String groupId) {
        return webClient.get("/groups/{groupId}", groupId)
                .request(MachineImageGroup.class);
    }

    MachineImage getImage(@NonNull String imageId) {
        return webClient.get("/images/{imageId}", imageId)
                .request(MachineImage.class);
    }

    /**
     * Uses the literal "latest" segment, so the service picks the group; the caller does not name
     * it.
     */
    MachineImageGroup getLatestImageGroupByFamily(@NonNull String familyId) {
        return webClient
                .get("/families/{familyId}/groups/latest", familyId)
                .request(MachineImageGroup.class);
    }

    /**
     * Overload that finds a family by namespace and family name instead of by id. The two values
     * fill the placeholders in that order.
     */
    MachineImageFamily getImageFamily(
            @NonNull String namespace,
            @NonNull String familyName) {

        return webClient
                .get("/namespaces/{namespace}/families/{familyName}",
                        namespace, familyName)
                .request(MachineImageFamily.class);
    }

    MachineImageGroup getLatestImageGroupByFamily(
            @NonNull String namespace,
            @NonNull String familyName) {

        return webClient
                .get("/namespaces/{namespace}/families/{familyName}/groups/latest",
                        namespace, familyName)
                .request(MachineImageGroup.class);
    }

    /**
     * Finds one group by all three names. The arguments are bound in the order namespace,
     * familyName, groupName.
     */
    MachineImageGroup getImageGroup(
            @NonNull String namespace,
            @NonNull String familyName,
            @NonNull String groupName) {

        return webClient
                .get("/namespaces/{namespace}/families/{familyName}/groups/{groupName}",
                        namespace, familyName, groupName)
                .request(MachineImageGroup.class);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Search methods

    List<MachineImageFamilySummary> getAllImageFamilies() {
        // Returns every family summary as a plain list, with no paging.
        return webClient
                .get("/families")
                .requestList(MachineImageFamilySummary.class);
    }

    /**
     * Uses PUT instead of GET so the search criteria can travel as a JSON body. Only the page
     * number and size are taken from the Pageable, so any sort it holds is not sent.
     */
    Page<MachineImageFamilySummary> searchImageFamilies(
            @NonNull MachineImageFamilySearch search,
            @NonNull Pageable pageable) {

        // An unpaged Pageable becomes page=0&size=Integer.MAX_VALUE, so everything comes back in
        // one page; PageRequest.of(2, 20) becomes page=2&size=20. The type reference keeps the
        // generic element type so the reply can be read as RestPageImpl.
        return webClient
                .put("/families/search?page={page}&size={size}",
                        pageable.isPaged() ? pageable.getPageNumber() : 0,
                        pageable.isPaged() ? pageable.getPageSize() : Integer.MAX_VALUE)
                .withJsonBody(search)
                .request(new ParameterizedTypeReference<RestPageImpl<MachineImageFamilySummary>>() {});
    }
}
