/*
 * Implements ImagesClient by passing every call to one ImagesClientProxy, which carries the
 * service base URL, retry factory and authentication headers. An instance is built either through
 * the package-private constructor, as the Spring auto-configuration does, or through the static
 * create method outside Spring. Parameters marked with Lombok @NonNull throw NullPointerException
 * on null before the proxy is called. The update methods lack that check, so a null reaches the
 * proxy. The add methods send only the parent's id, and the unpaged search reuses the paged
 * search.
 */
package co.braberen.platform.clients.images;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.images.MachineImageFamilySearch;
import co.braberen.platform.interaction.images.MachineImageFamilySummary;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;
import co.braberen.platform.model.ServicesSchema;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Implementation of the Images Client
 */
public class ImagesClientImpl implements ImagesClient {

    /**
     * The only state. It is final and set once, so the instance holds no per-call data.
     */
    private final ImagesClientProxy proxy;

    /**
     * Package-private, so outside code must use create or the auto-configuration bean.
     */
    ImagesClientImpl(@NonNull final ImagesClientProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Create a new instance of {@link ImagesClientImpl} in Standalone Mode - i.e., when this client
     * is being used outside the Spring Framework
     *
     * @param servicesSchema                the Services Schema
     * @param retryTemplateFactory          a factory for creating Spring Retry objects
     * @param authenticationHeadersProvider an {@link AuthenticationHeadersProvider} to enable
     *                                      authentication HTTP headers to be added to every request
     *                                      header
     *
     * @return a new instance of Images Client
     */
    public static ImagesClientImpl create(
            @NonNull final ServicesSchema servicesSchema,
            @NonNull final RetryTemplateFactory retryTemplateFactory,
            @NonNull final AuthenticationHeadersProvider authenticationHeadersProvider) {

        // The same URL lookup and failure as the auto-configuration, except that the schema object
        // is passed in directly instead of coming from a configuration bean.
        String imagesServiceUrl = ServicesSchemaConfigurationProperties
                .getOrDefaultUrl(servicesSchema, ServicesSchema::getImagesServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("imagesServiceUrl"));

        ImagesClientProxy proxy = new ImagesClientProxy(
                imagesServiceUrl, retryTemplateFactory, authenticationHeadersProvider);

        // A missing URL throws before this point, so no client is returned without one.
        return new ImagesClientImpl(proxy);
    }

    @Override
    public MachineImageFamily addImageFamily(
            @NonNull final MachineImageFamily family) {
        return proxy.addImageFamily(family);
    }

    @Override
    public MachineImageGroup addImageGroup(
            @NonNull final MachineImageFamily family,
            @NonNull final MachineImageGroup group) {
        // Only the family's id is sent, so the family must already carry an id, such as one
        // returned by addImageFamily or getImageFamily.
        return proxy.addImageGroup(family.getId(), group);
    }

    @Override
    public MachineImage addImage(
            @NonNull final MachineImageGroup group,
            @NonNull final MachineImage image) {
        // As with groups, only the parent group's id is used, and the group object itself is not
        // sent.
        return proxy.addImage(group.getId(), image);
    }

    @Override
    public MachineImageFamily updateImageFamily(final MachineImageFamily family) {
        // Without @NonNull, a null family is passed on to the proxy unchecked.
        return proxy.updateImageFamily(family);
    }

    @Override
    public MachineImageGroup updateImageGroup(final MachineImageGroup group) {
        return proxy.updateImageGroup(group);
    }

    @Override
    public MachineImage updateImage(final MachineImage image) {
        return proxy.updateImage(image);
    }

    @Override
    public void deleteImageFamily(@NonNull final MachineImageFamily family) {
        // The whole family object is handed over, and the proxy decides which of its fields
        // identify it.
        proxy.deleteImageFamily(family);
    }

    @Override
    public void deleteImageGroup(
            @NonNull final MachineImageGroup group) {
        proxy.deleteImageGroup(group);
    }

    @Override
    public void deleteImage(
            @NonNull final MachineImage image) {
        proxy.deleteImage(image);
    }

    @Override
    public MachineImageFamily getImageFamily(
            @NonNull final String namespace,
            @NonNull final String familyName) {
        return proxy.getImageFamily(namespace, familyName);
    }

    @Override
    public MachineImageFamily getImageFamily(@NonNull final String familyId) {
        return proxy.getImageFamily(familyId);
    }

    @Override
    public MachineImageGroup getLatestImageGroupByFamily(@NonNull final String namespace,
                                                         @NonNull final String familyName) {

        // The proxy resolves which group counts as latest; this method only forwards the names.
        return proxy.getLatestImageGroupByFamily(namespace, familyName);
    }

    @Override
    public MachineImageGroup getLatestImageGroupByFamily(
            @NonNull final String familyId) {

        return proxy.getLatestImageGroupByFamily(familyId);
    }

    @Override
    public MachineImageGroup getImageGroup(@NonNull final String namespace,
                                           @NonNull final String familyName,
                                           @NonNull final String groupName) {
        return proxy.getImageGroup(namespace, familyName, groupName);
    }

    @Override
    public MachineImageGroup getImageGroup(@NonNull final String groupId) {

        return proxy.getImageGroup(groupId);
    }

    @Override
    public MachineImage getImage(@NonNull final String imageId) {
        return proxy.getImage(imageId);
    }

    @Override
    public List<MachineImageFamilySummary> getAllImageFamilies() {

        return proxy.getAllImageFamilies();
    }

    /**
     * The unpaged call returns every match in a single page, so getContent yields the full result
     * list.
     */
    @Override
    public List<MachineImageFamilySummary> searchImageFamilies(
            @NonNull final MachineImageFamilySearch search) {

        // Passing an 'unpaged' Pageable disables paging
        return searchImageFamilies(search, Pageable.unpaged()).getContent();
    }

    @Override
    public Page<MachineImageFamilySummary> searchImageFamilies(
            @NonNull final MachineImageFamilySearch search,
            @NonNull final Pageable pageable) {

        // The paged search is the single search path to the proxy, and the Pageable sets the
        // zero-based page index and size.
        return proxy.searchImageFamilies(search, pageable);
    }
}
