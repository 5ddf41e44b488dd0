// Stand-in for the platform's services (in memory), not the platform itself.
package stubs.platform.images;

import co.braberen.platform.interaction.images.MachineImageFamilySearch;
import co.braberen.platform.interaction.images.MachineImageFamilySummary;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the platform's services: the machine image registry. Families hold groups in the
 * order they were added (the last one is the latest) and groups hold images; a family or group is
 * returned with its current groups or images filled in. Nested groups and images in a posted body
 * are not added: they are added through their own calls.
 */
@RestController
@RequestMapping("/images")
public class ImagesController {

    private final Map<String, MachineImageFamily> families = new ConcurrentHashMap<>();
    private final Map<String, MachineImageGroup> groups = new ConcurrentHashMap<>();
    private final Map<String, MachineImage> images = new ConcurrentHashMap<>();
    private final Map<String, List<String>> familyGroupIds = new ConcurrentHashMap<>();
    private final Map<String, List<String>> groupImageIds = new ConcurrentHashMap<>();

    @PostMapping("/families")
    public synchronized MachineImageFamily addImageFamily(@RequestBody MachineImageFamily family) {
        if (findFamily(family.getNamespace(), family.getName()) != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Image family exists: " + family.getName());
        }
        family.setId(UUID.randomUUID().toString());
        families.put(family.getId(), family);
        familyGroupIds.put(family.getId(), new ArrayList<>());
        return getImageFamily(family.getId());
    }

    @PostMapping("/families/{familyId}/groups")
    public synchronized MachineImageGroup addImageGroup(@PathVariable String familyId, @RequestBody MachineImageGroup group) {
        final List<String> groupIds = found(familyGroupIds.get(familyId), "Image family", familyId);
        if (groupIds.stream().anyMatch(id -> Objects.equals(groups.get(id).getName(), group.getName()))) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Image group exists: " + group.getName());
        }
        group.setId(UUID.randomUUID().toString());
        groups.put(group.getId(), group);
        groupImageIds.put(group.getId(), new ArrayList<>());
        groupIds.add(group.getId());
        return getImageGroup(group.getId());
    }

    @PostMapping("/groups/{groupId}/images")
    public synchronized MachineImage addImage(@PathVariable String groupId, @RequestBody MachineImage image) {
        final List<String> imageIds = found(groupImageIds.get(groupId), "Image group", groupId);
        image.setId(UUID.randomUUID().toString());
        images.put(image.getId(), image);
        imageIds.add(image.getId());
        return image;
    }

    @PutMapping("/families")
    public synchronized MachineImageFamily updateImageFamily(@RequestBody MachineImageFamily family) {
        found(families.get(family.getId()), "Image family", family.getId());
        families.put(family.getId(), family);
        return getImageFamily(family.getId());
    }

    @PutMapping("/groups")
    public synchronized MachineImageGroup updateImageGroup(@RequestBody MachineImageGroup group) {
        found(groups.get(group.getId()), "Image group", group.getId());
        groups.put(group.getId(), group);
        return getImageGroup(group.getId());
    }

    @PutMapping("/images")
    public synchronized MachineImage updateImage(@RequestBody MachineImage image) {
        found(images.get(image.getId()), "Image", image.getId());
        images.put(image.getId(), image);
        return image;
    }

    @DeleteMapping("/families/{familyId}")
    public synchronized void deleteImageFamily(@PathVariable String familyId) {
        found(families.remove(familyId), "Image family", familyId);
        new ArrayList<>(familyGroupIds.get(familyId)).forEach(this::deleteImageGroup);
        familyGroupIds.remove(familyId);
    }

    @DeleteMapping("/groups/{groupId}")
    public synchronized void deleteImageGroup(@PathVariable String groupId) {
        found(groups.remove(groupId), "Image group", groupId);
        groupImageIds.remove(groupId).forEach(images::remove);
        familyGroupIds.values().forEach(ids -> ids.remove(groupId));
    }

    @DeleteMapping("/images/{imageId}")
    public synchronized void deleteImage(@PathVariable String imageId) {
        found(images.remove(imageId), "Image", imageId);
        groupImageIds.values().forEach(ids -> ids.remove(imageId));
    }

    @GetMapping("/families/{familyId}")
    public synchronized MachineImageFamily getImageFamily(@PathVariable String familyId) {
        return found(families.get(familyId), "Image family", familyId).toBuilder()
                .imageGroups(familyGroupIds.get(familyId).stream().map(this::getImageGroup).collect(Collectors.toList()))
                .buildUnchecked();
    }

    @GetMapping("/groups/{groupId}")
    public synchronized MachineImageGroup getImageGroup(@PathVariable String groupId) {
        return found(groups.get(groupId), "Image group", groupId).toBuilder()
                .images(groupImageIds.get(groupId).stream().map(images::get).collect(Collectors.toList()))
                .buildUnchecked();
    }

    @GetMapping("/images/{imageId}")
    public MachineImage getImage(@PathVariable String imageId) {
        return found(images.get(imageId), "Image", imageId);
    }

    @GetMapping("/families/{familyId}/groups/latest")
    public synchronized MachineImageGroup getLatestImageGroup(@PathVariable String familyId) {
        final List<String> groupIds = found(familyGroupIds.get(familyId), "Image family", familyId);
        return getImageGroup(found(groupIds.isEmpty() ? null : groupIds.get(groupIds.size() - 1),
                "Latest image group of family", familyId));
    }

    @GetMapping("/namespaces/{namespace}/families/{familyName}")
    public synchronized MachineImageFamily getImageFamily(@PathVariable String namespace, @PathVariable String familyName) {
        return getImageFamily(familyId(namespace, familyName));
    }

    @GetMapping("/namespaces/{namespace}/families/{familyName}/groups/latest")
    public synchronized MachineImageGroup getLatestImageGroup(@PathVariable String namespace, @PathVariable String familyName) {
        return getLatestImageGroup(familyId(namespace, familyName));
    }

    @GetMapping("/namespaces/{namespace}/families/{familyName}/groups/{groupName}")
    public synchronized MachineImageGroup getImageGroup(@PathVariable String namespace, @PathVariable String familyName,
                                                        @PathVariable String groupName) {
        return familyGroupIds.get(familyId(namespace, familyName)).stream()
                .filter(id -> groupName.equals(groups.get(id).getName()))
                .findFirst()
                .map(this::getImageGroup)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Image group not found: " + groupName));
    }

    @GetMapping("/families")
    public List<MachineImageFamilySummary> getAllImageFamilies() {
        return search(new MachineImageFamilySearch());
    }

    /**
     * Answers with the fields of a Spring page: the content of page number {@code page} and the
     * total number of families found.
     */
    @PutMapping("/families/search")
    public Map<String, Object> searchImageFamilies(@RequestBody MachineImageFamilySearch search,
                                                   @RequestParam int page, @RequestParam int size) {
        final List<MachineImageFamilySummary> found = search(search);
        final int from = (int) Math.min(found.size(), (long) page * size);
        return Map.of("content", found.subList(from, (int) Math.min(found.size(), (long) from + size)),
                "number", page, "size", size, "totalElements", found.size());
    }

    private List<MachineImageFamilySummary> search(MachineImageFamilySearch search) {
        return families.values().stream()
                .filter(f -> search.getNamespace() == null || search.getNamespace().equals(f.getNamespace()))
                .filter(f -> search.getName() == null || search.getName().equals(f.getName()))
                .filter(f -> search.getOsType() == null || search.getOsType() == f.getOsType())
                .sorted((a, b) -> (a.getNamespace() + "/" + a.getName()).compareTo(b.getNamespace() + "/" + b.getName()))
                .map(f -> MachineImageFamilySummary.builder()
                        .id(f.getId()).namespace(f.getNamespace()).name(f.getName()).osType(f.getOsType()).build())
                .collect(Collectors.toList());
    }

    private MachineImageFamily findFamily(String namespace, String name) {
        return families.values().stream()
                .filter(f -> Objects.equals(f.getNamespace(), namespace) && Objects.equals(f.getName(), name))
                .findFirst()
                .orElse(null);
    }

    private String familyId(String namespace, String familyName) {
        return found(findFamily(namespace, familyName), "Image family", namespace + "/" + familyName).getId();
    }

    private static <T> T found(T value, String what, String id) {
        if (value == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, what + " not found: " + id);
        }
        return value;
    }
}
