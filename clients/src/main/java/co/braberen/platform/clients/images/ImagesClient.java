package co.braberen.platform.clients.images;

import co.braberen.platform.interaction.images.MachineImageFamilySearch;
import co.braberen.platform.interaction.images.MachineImageFamilySummary;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Client for the Images API
 * <p>
 * Manages machine image families, the image groups within them and the images within those groups.
 * </p>
 */
public interface ImagesClient {

    /**
     * Add a new image family
     *
     * @param imageFamily the image family to add.
     *
     * @return the image family added
     */
    MachineImageFamily addImageFamily(MachineImageFamily imageFamily);

    /**
     * Add a new image group into the specified family
     *
     * @param imageFamily the target image family
     * @param imageGroup  the image group to add
     *
     * @return the image group added
     */
    MachineImageGroup addImageGroup(MachineImageFamily imageFamily, MachineImageGroup imageGroup);

    /**
     * Add a new image into the specified group
     *
     * @param imageGroup the target image group
     * @param image      the image to add
     *
     * @return the image added
     */
    MachineImage addImage(MachineImageGroup imageGroup, MachineImage image);

    /**
     * Update an image family
     *
     * @param imageFamily the image family to update
     *
     * @return the updated image family
     */
    MachineImageFamily updateImageFamily(MachineImageFamily imageFamily);

    /**
     * Update an image group
     *
     * @param imageGroup the image group to update
     *
     * @return the updated image group
     */
    MachineImageGroup updateImageGroup(MachineImageGroup imageGroup);

    /**
     * Update an image
     *
     * @param image the image to update
     *
     * @return the updated image
     */
    MachineImage updateImage(MachineImage image);

    /**
     * Delete an image family
     *
     * @param imageFamily the image family to delete
     */
    void deleteImageFamily(MachineImageFamily imageFamily);

    /**
     * Delete an image group
     *
     * @param imageGroup the image group to delete
     */
    void deleteImageGroup(MachineImageGroup imageGroup);

    /**
     * Delete an image
     *
     * @param image the image to delete
     */
    void deleteImage(MachineImage image);

    /**
     * Get an image family with a specified namespace and name
     *
     * @param namespace  the image family namespace
     * @param familyName the image family name
     *
     * @return the image family with the specified namespace and family name
     */
    MachineImageFamily getImageFamily(String namespace, String familyName);

    /**
     * Get an image family with a specified ID
     *
     * @param imageFamilyId the image family ID
     *
     * @return the image family with the specified ID
     */
    MachineImageFamily getImageFamily(String imageFamilyId);

    /**
     * Get latest image group in an image family specified by namespace and family name.
     *
     * @param namespace  the image family namespace
     * @param familyName the image family name
     *
     * @return the latest image group in a family with a specified namespace and family name
     */
    MachineImageGroup getLatestImageGroupByFamily(String namespace, String familyName);

    /**
     * Get latest image group in an image family, specified by image family ID.
     *
     * @param imageFamilyId the image family ID
     *
     * @return the latest image group in a family with a specified ID
     */
    MachineImageGroup getLatestImageGroupByFamily(String imageFamilyId);

    /**
     * Get an image group with a specified family namespace, family name and image group name
     *
     * @param namespace  the image family namespace
     * @param familyName the image family name
     * @param name       the image group name
     *
     * @return the image group with the specified name in a family with a specified namespace and
     *     family name
     */
    MachineImageGroup getImageGroup(String namespace, String familyName, String name);

    /**
     * Get an image group with a specified ID
     *
     * @param imageGroupId the image group ID
     *
     * @return the image group with a specified ID
     */
    MachineImageGroup getImageGroup(String imageGroupId);

    /**
     * Get an image with a specified ID
     *
     * @param imageId the image ID
     *
     * @return the image with a specified ID
     */
    MachineImage getImage(String imageId);

    /**
     * Get all image families.
     *
     * @return all image families
     */
    List<MachineImageFamilySummary> getAllImageFamilies();

    /**
     * Search for image families. Paging is disabled for this method.
     *
     * @param search the search
     *
     * @return the list of matched image families (without paging.)
     */
    List<MachineImageFamilySummary> searchImageFamilies(MachineImageFamilySearch search);

    /**
     * Search for image families.
     * <p>
     * Pagination support
     * available.
     * </p>
     *
     * @param search   the search object
     * @param pageable the paging to request (zero-based page index, size)
     *
     * @return a Page of the requested image families.
     */
    Page<MachineImageFamilySummary> searchImageFamilies(MachineImageFamilySearch search,
            Pageable pageable);
}
