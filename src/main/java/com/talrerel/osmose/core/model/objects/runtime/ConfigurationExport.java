/*
 * Builds the export plan for a configuration as a list of items, each naming a folder, its model
 * files, its photos and a text file describing it. generateItems walks the tree recursively from
 * the structure, emitting each item before those of the accessories and shades placed on it, and
 * records in the parent's text each subfolder it creates per 3D target. exportDataFor is the entry
 * point; exportData picks the title, the photos and the root download folder.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Photo;

import app.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfigurationExport implements Serializable {

    private final static String ACCESSORY_PREFIX = "accessory_";
    private final static String SHADE_PREFIX = "shade_";

    private final Configuration configuration;

    private ConfigurationExport(final Configuration configuration) {
        this.configuration = configuration;
    }

    public static List<ExportItem> exportDataFor(Configuration configuration, final String reference,
                                                 final String generatedStructureFileRef, boolean useAccessoriesImages) {
        return new ConfigurationExport(configuration)
                .exportData(reference, generatedStructureFileRef, useAccessoriesImages);
    }

    /**
     * A null parentId means no children are looked up; shades recurse with null, so they never get
     * child items, while accessories recurse with their relationship id.
     */
    private void generateItems(List<ExportItem> items, String reference, Modelable modelable, Long parentId, String subFolder,
                               List<Photo> photos, String structureFileRef) {
        List<BasePart> accessories = new ArrayList<>();
        if (parentId != null) {
            accessories.addAll(configuration.accessoriesOnParent(parentId));
            accessories.addAll(configuration.shadesOnParent(parentId));
        }
        ExportItem item = new ExportItem(subFolder, reference);
        List<Document> documents = modelable.models();
        for (Document document : documents) {
            // When a generated structure file is given, model documents of fileableType
            // "structure" are exported as that reference instead of their own file; the reference
            // is passed down to every child.
            if (structureFileRef != null && document.fileableType().equals("structure") && document.fileType().equals("model"))
                item.files.add(structureFileRef);
            else
                item.files.add(Model.files().file(document, false));
        }
        // Sorts the list in place; children always receive an empty list, so only the root item
        // has photos.
        Collections.sort(photos);
        for (Photo photo : photos) {
            item.photos.add(Model.files().file(photo.asDocument(), false));
        }

        // Added before recursing, so items come out in pre-order with the structure first.
        items.add(item);
        for (BasePart part : accessories) {
            List<String> uniqueTargets = part.relationship().location().targetsFor3D;
            final String part_prefix;
            if (part.partType().equals(ModelType.accessory)) {
                parentId = part.relationship().id();
                part_prefix = ACCESSORY_PREFIX;
            } else {
                parentId = null;
                part_prefix = SHADE_PREFIX;
            }
            // One child item, folder and matching line per 3D target of the part, so a part with
            // two targets is exported twice.
            for (String targetUniqueCode : uniqueTargets) {
                // For example, an accessory on target code "top" gets a folder built from
                // "accessory_top" after sanitizing, placed under the parent's folder.
                String folderPath = StringUtils.sanitizeFileName(part_prefix + targetUniqueCode);
                item.addMatchingFor(folderPath, targetUniqueCode);
                generateItems(items, part.reference(),
                        part, parentId, Model.files().file(subFolder, folderPath),
                        Collections.emptyList(), structureFileRef);
            }
        }
    }

    /**
     * Generates data for exporting configuration into multiple folders
     *
     * @return one item per exported element, starting with the structure
     */
    private List<ExportItem> exportData(final String defaultTitle, final String generatedStructureFileRef, boolean useAccessoriesImages) {
        String title = defaultTitle;
        // A null title falls back to the furniture's internal reference, or "noref" when that is
        // empty.
        if (title == null) {
            if (configuration.furniture().internalReference().isEmpty())
                title = "noref";
            else
                title = configuration.furniture().internalReference();
        }
        final List<Photo> photos;
        if (useAccessoriesImages) {
            // -1 is the root parent id, also used for the structure below.
            final List<Accessory> accessoriesDirectlyOnParent = configuration.accessoriesOnParent(-1L);
            if (accessoriesDirectlyOnParent.isEmpty()) {
                photos = Collections.emptyList();
            } else {
                // Only the first accessory on the root is used, and only its single photo.
                final Accessory accessory = accessoriesDirectlyOnParent.get(0);
                if (accessory.photo() != null) {
                    photos = new ArrayList<>();
                    photos.add(accessory.photo());
                } else {
                    photos = Collections.emptyList();
                }
            }
        } else {
            photos = configuration.furniture().photos();
        }
        final String downloadPath = Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, title);
        final List<ExportItem> items = new ArrayList<>();
        // The root item uses the structure's reference and the download folder named by the title.
        generateItems(items, configuration.structure().getReference(), configuration.structure(), -1L, downloadPath,
                photos, generatedStructureFileRef);
        return items;
    }

    public static class ExportItem {

        /**
         * A HashSet, so duplicate file paths collapse and insertion order is not kept.
         */
        public final Set<String> files;
        public final List<String> photos;
        public final String folder;
        public final String photosFolder;
        public final String fileName;
        private final StringBuilder fileContent;

        private ExportItem(String subFolder, String itemReference) {
            files = new HashSet<>();
            photos = new ArrayList<>();
            this.fileContent = new StringBuilder(150);
            this.folder = subFolder;
            this.photosFolder = subFolder + "/_images";
            // Characters other than letters, digits, space, underscore, hyphen and dot become
            // underscores: reference "A/B 1" gives "__A_B 1.txt".
            this.fileName = "__" + itemReference.replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_")
                    + ".txt";
            // The text starts with the item reference; addMatchingFor appends one "folder ->
            // target" line per child.
            fileContent.append("item_reference : ").append(itemReference).append('\n');
        }

        private void addMatchingFor(String folder, String uniqueTarget) {
            fileContent.append(folder).append(" -> ").append(uniqueTarget).append('\n');
        }

        public final String fileContent() {
            return fileContent.toString();
        }

        public final boolean hasPhotos() {
            return !photos.isEmpty();
        }

    }
}
