package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import app.common.Pair2;
import app.common.function.Mapper;
import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.exceptions.InvalidConfigurationIdException;
import com.talrerel.osmose.core.model.exceptions.PartNotFoundException;
import com.talrerel.osmose.core.model.exceptions.TargetNotFoundException;
import com.talrerel.osmose.core.model.interfaces.ConfigurationCreator;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode;
import com.talrerel.osmose.core.model.utils.parts.PartsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converter that allows to express / read a {@link Configuration} with plain text.
 *
 * <p>To generate the text expressing a configuration, call the configurationId method : each
 * part instance of the configuration and its part are written as a part info.
 *
 * <p>To create back a Configuration, call the readConfigurationId method with the
 * configuration text and the object creating the product, parts and themes. If the text
 * cannot be read, a configuration of the product with its default parts is returned.
 *
 * <p>A configuration id written has this format: product_ref||style_code||part_info1||part_info2||...
 *
 * <p>A part info written has this format: part_type|[parent_ref1|parent_ref2|...|]target_ref|part_ref
 */
public final class ConfigurationConverter implements Serializable {

    /**
     * Regular expression matching the separator between the blocs of info in the configuration id
     */
    private static final String SEPARATOR = "\\|\\|";

    /**
     * The configuration data represent by this converter
     */
    private final Configuration configuration;

    /**
     * Create the configuration converter that will operate with the given configuration.
     *
     * @param configuration Configuration to represent as a whole : id, parts, ...
     */
    public ConfigurationConverter(final Configuration configuration) {
        this.configuration = configuration;
    }

    // ==========================================================================================================
    //
    // READING
    //
    // ==========================================================================================================

    /**
     * Create a configuration based on the given configuration id.
     *
     * @param configurationId A valid configuration id written using the
     * {@link ConfigurationConverter#configurationId(ConfigurationIdStyle)} method
     * @param itemsCreator Object to use the create the product, parts and themes
     * @param doCreateDefaultParts When creating configuration shall defaults parts be added ?
     * @return The configuration created, or a configuration with only its default parts if
     * the configuration id cannot be read
     */
    public static Configuration readConfigurationId(
        final String configurationId,
        final ConfigurationCreator itemsCreator,
        final boolean doCreateDefaultParts
    ) {
        return readConfigurationId(configurationId, itemsCreator, null, doCreateDefaultParts);
    }

    /**
     * Read a part configuration id and return the item that it identifies and its parent.
     *
     * @param itemsCreator Object used to check that the parts are available
     * @param configurationText Some text representing one of the parts of a configuration
     * @return The item and its parent represented by the given text or null if no part
     * represented by the given configuration text is available
     */
    public final ItemToDisplay readPartConfigurationId(
        final PartsCreator itemsCreator,
        final String configurationText
    ) {
        final Pair2<String, List<PartToDisplay>> info = textToPartInfo(
            itemsCreator,
            configurationText,
            null,
            null,
            true,
            false
        );
        final String theme = info.first;
        final List<PartToDisplay> partsToUse = info.second;
        if (theme != null) {
            return ItemToDisplay.from(theme);
        } else {
            return partsToUse.isEmpty() ? null : ItemToDisplay.from(partsToUse.get(0));
        }
    }

    /**
     * This method creates and return the configuration id with a specific {@link
     * ConfigurationIdStyle} of the given parts
     *
     * <p>This method does not verify that the configuration id of the configuration of
     * parts is valid or complete.
     *
     * @param configurationId Basic configuration id to use : only the ref shall be
     * specified
     * @param partsInfo Couples of
     * String The target reference of the target instance of the part
     * String The part reference
     * @return The string formatted correctly : productRef||styleCode||partInfo1||partInfo2... See
     * {@link #partInfoToText(PartToConvert, ConfigurationIdStyle, boolean)}
     */
    public static String configurationId(
        final String configurationId,
        final List<Pair2<String, String>> partsInfo
    ) {
        final List<String> partInfos = new ArrayList<>();
        final ConfigurationIdStyle style = ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE;
        for (final Pair2<String, String> info : partsInfo) {
            final String targetConfigChoice = info.first;
            final String partRef = info.second;
            final String partInfo = buildPartConfigurationId(
                style,
                false,
                "U",
                null,
                targetConfigChoice,
                partRef
            );
            partInfos.add(partInfo);
        }
        return buildConfigurationId(configurationId, style, partInfos);
    }

    public static class SecondaryThemeRetriever
        implements Mapper<Configuration, Theme> {

        private final List<String> partsText;

        private final ConfigurationCreator configCreator;

        private final ConfigurationIdStyle configurationIdStyle;

        private SecondaryThemeRetriever(
            final List<String> partsText,
            final ConfigurationCreator configCreator,
            final ConfigurationIdStyle configurationIdStyle
        ) {
            this.partsText = partsText;
            this.configCreator = configCreator;
            this.configurationIdStyle = configurationIdStyle;
        }

        @Override
        public Theme call(final Configuration configuration) {
            for (final Iterator<String> iterator = partsText.iterator(); iterator.hasNext(); ) {
                final String partText = iterator.next();
                final Pair2<String, List<PartToDisplay>> result =
                    configuration.convert.textToPartInfo(
                        configCreator,
                        partText,
                        null,
                        configurationIdStyle,
                        true,
                        true
                    );
                if (result.first != null) {
                    iterator.remove();
                    final String secondaryThemeRef = result.first;
                    final Theme secondaryTheme = configCreator.createTheme(
                        configuration,
                        null,
                        secondaryThemeRef
                    );
                    return secondaryTheme;
                }
            }
            return null;
        }
    }

    /**
     * Create a configuration based on the given configuration id.
     *
     * @param configurationId A valid configuration id written using the
     * {@link ConfigurationConverter#configurationId(ConfigurationIdStyle)} method
     * @param itemsCreator Object to use the create the product, parts and themes
     * @param themeObjectsFactories Objects allowing to create the themes no matter the source
     * @param doCreateDefaultParts When creating configuration shall defaults parts be added ?
     * @return The configuration created, or a configuration with only its default parts if
     * the configuration id cannot be read
     */
    public static Configuration readConfigurationId(
        final String configurationId,
        final ConfigurationCreator itemsCreator,
        final List<Mapper<Configuration, Theme>> themeObjectsFactories,
        final boolean doCreateDefaultParts
    ) {
        final String[] configurationBlocs = splitConfigurationId(configurationId);
        // Throws ArrayIndexOutOfBoundsException on an empty configuration id, before the try
        // block, since String.split returns one empty bloc and not zero; this error is not caught
        // by the fallback below.
        final String productReference = readProductReference(configurationId, configurationBlocs);
        // An id with no pipe at all holds only the product reference, so it is read as simplified
        // whatever style is found, and default parts get added.
        final boolean isRefOnly = isRefOnly(configurationId);
        try {
            final String styleCode = readStyle(configurationId, configurationBlocs);
            final ConfigurationIdStyle style = ConfigurationIdStyle.unsafeFromCode(styleCode);
            // The style bloc is only skipped when it names a known style; with an unknown code,
            // bloc 1 is kept as the first part info. For example "P||SMR||a|b|c" skips 2 blocs,
            // while "P||x|y|z" skips 1.
            final // the number of blocs to skip lies ..
                int offset = style != null
                    ? 2 // in the 2 blocs : style and product ref
                    : 1; // in the only bloc read : product ref
            boolean createConfigurationSuccess = false;
            // read style is unknown : use the default one
            final ConfigurationIdStyle configurationIdStyle = style != null
                ? style
                : ConfigurationIdStyle.CLASSIC;
            final boolean isSimplifiedStyle = configurationIdStyle.isSimplified || isRefOnly;
            // The flag given to createConfiguration is the inverse of doCreateDefaultParts and is
            // only set for simplified ids, so default parts are stored below from PartsUtils and
            // not by the creator.
            final boolean shallCreateDefaultParts = !doCreateDefaultParts && isSimplifiedStyle;
            // The list is copied so that SecondaryThemeRetriever can remove the theme bloc it
            // consumes; that removal happens during createConfiguration, so the loop below no
            // longer sees the theme bloc.
            final List<String> partInfos = new ArrayList<>(
                Arrays.asList(configurationBlocs)
                    .subList(offset, configurationBlocs.length)
            );
            final List<Mapper<Configuration, Theme>> allThemeObjectFactories = new ArrayList<>();
            // The secondary theme retriever is put first so it picks the theme bloc from the id
            // before any caller-given factory runs.
            allThemeObjectFactories.add(
                new SecondaryThemeRetriever(
                    partInfos, itemsCreator, configurationIdStyle
                )
            );
            if (themeObjectsFactories != null) {
                allThemeObjectFactories.addAll(themeObjectsFactories);
            }
            final Configuration configuration = itemsCreator.createConfiguration(
                productReference,
                allThemeObjectFactories,
                shallCreateDefaultParts
            );
            if (isSimplifiedStyle) {
                // Default parts are added only when the creator did not already build this
                // configuration from an id; otherwise they would be stored twice.
                if (!configuration.wasCreatedFromConfigurationId) {
                    final List<BasePart<?>> defaultParts =
                        PartsUtils.defaultPartsOfEmptyConfiguration(
                            configuration, itemsCreator
                        );
                    for (final BasePart<?> part : defaultParts) {
                        configuration.storeDisplayedPart(part);
                    }
                }
                // In simplified style the configuration already holds its default parts, so
                // reading may end with no part found without raising an error.
                createConfigurationSuccess = true;
            }
            if (!partInfos.isEmpty()) {
                // parts with fewer separators are read first
                Collections.sort(partInfos, new SeparatorCounter());
                readPartsWithRetry(
                    partInfos,
                    itemsCreator,
                    configuration,
                    configurationIdStyle,
                    createConfigurationSuccess
                );
            }
            // Runs after all parts are read so the creator receives every accessory and shade,
            // keyed by part type and id.
            registerAllParts(itemsCreator, configuration);
            configuration.wasCreatedFromConfigurationId = true;
            itemsCreator.onConfigurationReady(configuration);
            return configuration;
        } catch (Exception e) {
            itemsCreator.onNonFatalError(e);
            final Configuration configuration = itemsCreator.createConfiguration(
                productReference,
                null,
                !doCreateDefaultParts
            );
            if (!configuration.wasCreatedFromConfigurationId) {
                final List<BasePart<?>> defaultParts =
                    PartsUtils.defaultPartsOfEmptyConfiguration(configuration, itemsCreator);
                for (final BasePart<?> part : defaultParts) {
                    configuration.storeDisplayedPart(part);
                }
            }
            itemsCreator.onConfigurationReady(configuration);
            return configuration;
        }
    }

    // Reads the given parts : the ones whose part or target cannot be found are read again
    // as long as at least one other part could be read
    private static void readPartsWithRetry(
        final List<String> partsText,
        final ConfigurationCreator itemsCreator,
        final Configuration configuration,
        final ConfigurationIdStyle currentStyle,
        final boolean fineWithNoParts
    ) {
        // Blocs with fewer pipes, meaning fewer parent references, are read first, so a parent
        // accessory is in place before a child that refers to it.
        Collections.sort(partsText, new SeparatorCounter());
        List<String> partsNotFound = null;
        boolean retry = false;
        RuntimeException sourceError = null;
        for (final String partText : partsText) {
            try {
                final Pair2<String, List<PartToDisplay>> result =
                    configuration.convert.textToPartInfo(
                        itemsCreator,
                        partText,
                        null,
                        currentStyle,
                        false,
                        false
                    );
                // allFound starts true and becomes false as soon as one part of the bloc is added;
                // the bloc counts as not found only when every candidate part failed.
                PartNotFoundException notFoundError = null;
                boolean allFound = true;
                for (final PartToDisplay part : result.second) {
                    try {
                        final BasePart<?> loadedPart =
                            addPartToDisplay(
                                itemsCreator, configuration, part
                            );
                        // Loading an accessory can replace accessories that conflict with it and
                        // bring its own default parts, so both are applied right after it is
                        // added.
                        if (loadedPart.partType() == ModelType.accessory) {
                            final List<Accessory> accessoriesToRemove =
                                PartsUtils.accessoriesToRemoveOnAccessoryLoad(
                                    configuration,
                                    (Accessory) loadedPart,
                                    Collections.emptyList(),
                                    null
                                );
                            for (final Accessory accToRemove : accessoriesToRemove) {
                                configuration.cleanAnchorConfiguration(accToRemove);
                            }
                            final List<BasePart<?>> defaultParts =
                                PartsUtils.defaultPartsOnAccessoryLoad(
                                    configuration,
                                    itemsCreator,
                                    (Accessory) loadedPart,
                                    Collections.emptyList(),
                                    ModelConfiguration
                                        .isApproximativeAccessoryMatchingEnabled
                                );
                            for (final BasePart<?> part2 : defaultParts) {
                                configuration.storeDisplayedPart(part2);
                            }
                        } else {
                            if (loadedPart.partType() == ModelType.shade) {
                                final List<BasePart<?>> defaultParts =
                                    PartsUtils.defaultPartsOnShadeLoad(
                                        configuration,
                                        itemsCreator,
                                        (Shade) loadedPart,
                                        AutoApplyMode.DEFAULT
                                    );
                                for (final BasePart<?> part2 : defaultParts) {
                                    configuration.storeDisplayedPart(part2);
                                }
                            }
                        }
                        // if part could be added, it means that key exist :
                        // so we must not throw
                        allFound = false;
                    } catch (PartNotFoundException e) {
                        notFoundError = e;
                    }
                }
                // A bloc that yielded no PartToDisplay at all leaves notFoundError null and is
                // treated as read.
                if (allFound && notFoundError != null) {
                    throw notFoundError;
                }
                // Marks that at least one bloc was read in this pass, which is the condition for
                // trying the failed blocs again.
                retry = true;
            } catch (RuntimeException e) {
                // Only part and target not found errors are kept for retry; any other runtime
                // error aborts reading and reaches the fallback in readConfigurationId.
                if (isItemNotFoundError(e)) {
                    if (partsNotFound == null) {
                        partsNotFound = new ArrayList<>();
                    }
                    partsNotFound.add(partText);
                    if (!fineWithNoParts) {
                        // The error is kept only when the configuration needs at least one part;
                        // in simplified style, unreadable blocs are dropped silently.
                        sourceError = e;
                    }
                } else {
                    throw e;
                }
            }
        }
        if (partsNotFound != null) {
            // Recursion ends because each pass reads at least one bloc, so the list of missing
            // blocs shrinks every time; a pass where nothing is read stops it.
            if (retry) {
                readPartsWithRetry(
                    partsNotFound,
                    itemsCreator,
                    configuration,
                    currentStyle,
                    fineWithNoParts
                );
            } else {
                if (sourceError != null) {
                    throw sourceError;
                }
            }
        }
    }

    // ==========================================================================================================
    //
    // WRITING
    //
    // ==========================================================================================================

    /**
     * Create the configuration id of this configuration.
     *
     * @param style Style of the configuration id
     * @return the returned string is formatted as follows : product ref||style code||part
     * info1||part info2||...
     * @see #partInfoToText(PartToConvert, ConfigurationIdStyle, boolean)
     */
    public final String configurationId(final ConfigurationIdStyle style) {
        // Throws IllegalStateException because the product reference is the first bloc of every
        // id.
        if (!configuration.hasFurniture()) {
            throw new IllegalStateException(
                "Cannot generate a configuration id without a furniture."
            );
        }
        final List<String> partInfos = new ArrayList<>();
        final Set<Map.Entry<PartInstance, Accessory>> accessoryEntries =
            configuration.accessories().entrySet();
        for (final Map.Entry<PartInstance, Accessory> entry : accessoryEntries) {
            final String partInfo = partInfoToText(
                PartToConvert.fromPart(entry.getKey(), entry.getValue()),
                style,
                false
            );
            partInfos.add(partInfo);
        }
        final Set<Map.Entry<PartInstance, Shade>> shadeEntries =
            configuration.shades().entrySet();
        for (final Map.Entry<PartInstance, Shade> entry : shadeEntries) {
            final String partInfo = partInfoToText(
                PartToConvert.fromPart(entry.getKey(), entry.getValue()),
                style,
                false
            );
            partInfos.add(partInfo);
        }
        final String result = buildConfigurationId(
            configuration.furniture().internalReference(),
            style,
            partInfos
        );
        return result;
    }

    /**
     * Builds productRef||styleCode[||partInfo...]; with no part, no trailing separator is written,
     * e.g. "P||C".
     */
    private static String buildConfigurationId(
        final String modelRef,
        final ConfigurationIdStyle currentStyle,
        final List<String> partInfos
    ) {
        final StringBuilder result = new StringBuilder(100);
        result.append(modelRef);
        result.append("||");
        result.append(currentStyle.code);
        if (!partInfos.isEmpty()) {
            result.append("||");
            // Part infos use a single pipe inside, so the double pipe stays a reliable bloc
            // separator only while references hold no pipe.
            Joiner.on("||").appendTo(result, partInfos);
        }
        return result.toString();
    }

    /**
     * Create the configuration text of the given part, starting with the code of the style.
     * <!-- -->• For the output to be accepted by the {@link #textToPartInfo(PartsCreator, String,
     * Modifiable.ModifiableType, ConfigurationIdStyle, boolean, boolean)} method, parent, target and part references
     * used shall not contain any pipe character (|).
     *
     * <!-- -->• To read back the data stored in the text returned by this method use the {@link
     * #textToPartInfo(PartsCreator, String, Modifiable.ModifiableType, ConfigurationIdStyle, boolean, boolean)} method.
     *
     * @param partInstance Instance of the part that lies on the scene to represent relation
     * between a target and an existing part
     * @param part The part that is linked to the instance, the real item to display on scene.
     * @param style Style of the output
     * @return The following format :
     * style code|[modifiableType header|][parent ref|]*target ref[|part ref]
     * @see #textToPartInfo(PartsCreator, String, Modifiable.ModifiableType, ConfigurationIdStyle, boolean, boolean)
     */
    public final String configurationIdOfPart(
        final PartInstance partInstance,
        final BasePart<?> part,
        final ConfigurationIdStyle style
    ) {
        final String result = partInfoToText(
            PartToConvert.fromPart(partInstance, part), style, true
        );
        return result;
    }

    public final String partInstanceToRawLocation(
        final Modifiable.ModifiableType type,
        final PartInstance part
    ) {
        // The old system format holds no style code and no type header: a null part leaves only
        // parent refs and the target ref.
        return partInfoToText(PartToConvert.oldSystem(type, part), ConfigurationIdStyle.CLASSIC, false);
    }

    public final PartInstance rawLocationToPartInstance(
        final Modifiable.ModifiableType type,
        final String rawLocation
    ) {
        // A null parts creator skips the availability filter, so the single candidate built from
        // the location is always returned.
        final List<PartToDisplay> parts = textToPartInfo(
            null,
            rawLocation,
            type, null, false, false
        ).second;
        // Throws IndexOutOfBoundsException if no target matched, although readPartToDisplay throws
        // TargetNotFoundException before that can happen.
        return parts.get(0).partInstance;
    }

    /**
     * Create a text representing the given part and its location on the configuration
     *
     * @param partToBeExpressed <!-- -->• The part information to be converted. See {@link PartToConvert} for more
     *                          details.
     * @param style             <!-- -->• Style of the output
     * @param isGlobalPart      <!-- -->• If set to true, the code of the style will be declared in the
     *                          output string.
     * @return <!-- -->• The following format :
     * [style code|]
     * [header|]
     * [parent ref|]*
     * target ref[|part ref]
     */
    private String partInfoToText(
        final PartToConvert partToBeExpressed,
        final ConfigurationIdStyle style,
        final boolean isGlobalPart
    ) {
        final Modifiable.ModifiableType type = partToBeExpressed.type;
        final PartInstance partInstance = partToBeExpressed.partInstance;
        final BasePart<?> part = partToBeExpressed.part;
        if (partInstance == null) {
            throw new IllegalArgumentException("Part instance is null");
        }
        final Modifiable modifiable =
            configuration.modifiableForInstanceId(partInstance.location().parentId, false);
        if (modifiable == null) {
            throw new IllegalArgumentException(
                "Cannot find parent for the given part instance : " + partInstance
            );
        }
        final List<String> parentIds = new ArrayList<>();
        // Parent references are written only in non simplified styles and only when the holder is
        // an accessory of level above 0; simplified styles locate a target by its reference alone.
        if (!style.isSimplified && modifiable.level() > 0) {
            Accessory loopedAccessory = (Accessory) modifiable;
            boolean doContinue = true;
            // Walks from the holding accessory up to the root, inserting each reference at the
            // front so the list runs from the outermost parent inward; a parent id of -1 ends the
            // walk.
            do {
                final long parentId = loopedAccessory.relationship().location().parentId;
                final Modifiable parent =
                    configuration.modifiableForInstanceId(parentId, false);
                doContinue = parentId != -1l;
                final BaseTarget target = configuration.targetForInstance(
                    loopedAccessory.relationship(), Modifiable.ModifiableType.ACCESSORIES
                );
                final String parentIdToUse = refToUse(
                    Modifiable.ModifiableType.ACCESSORIES,
                    configuration,
                    loopedAccessory,
                    target,
                    style.useMatchingReference
                );
                parentIds.add(0, parentIdToUse);
                if (doContinue) {
                    // The cast expects every parent above level 0 to be an accessory; the root
                    // parent is not used because the loop stops on parentId -1.
                    loopedAccessory = (Accessory) parent;
                }
            } while (doContinue);
        }
        // Throws TargetNotFoundException, one of the errors that make reading retry, if the
        // instance's target id is missing from its holder.
        final BaseTarget target = modifiable
            .targets(type)
            .get(partInstance.compatibility().targetId);
        if (target == null) {
            throw new TargetNotFoundException(
                "Cannot find target "
                    + partInstance.compatibility().targetId
                    + " on "
                    + modifiable
            );
        }
        final Accessory accessoryParent =
            (modifiable instanceof Accessory) ? ((Accessory) modifiable) : null;
        final String targetId =
            refToUse(
                type,
                configuration,
                accessoryParent,
                target,
                style.useMatchingReference
            );
        final String partId = refToUse(part, style.useMatchingReference);
        return buildPartConfigurationId(
            style,
            isGlobalPart,
            type.simplifiedName,
            parentIds,
            targetId,
            partId
        );
    }

    private static String refToUse(
        final Modifiable.ModifiableType type,
        final Configuration configuration,
        final Accessory parent,
        final BaseTarget target,
        final boolean useConfigChoices
    ) {
        final Set<String> references = refsToUse(type, configuration, parent, target, useConfigChoices);
        // Only the first reference of the set is written; with several matching references, which
        // one is chosen depends on set iteration order.
        return references.iterator().next();
    }

    private static Set<String> refsToUse(
        final Modifiable.ModifiableType type,
        final Configuration configuration,
        final Accessory parent,
        final BaseTarget target,
        final boolean useConfigChoices
    ) {
        if (!useConfigChoices) {
            final Set<String> result = new HashSet<>();
            if (type.equals(Modifiable.ModifiableType.ACCESSORIES)) {
                // Internal references: an assembly location gives its internal id, and a zone
                // gives only its first material id.
                result.add(((AssemblyLocation) target).internalId());
            } else {
                result.add(((Zone) target).materialIds().get(0));
            }
            return result;
        } else {
            final Set<String> result = target.configTargets(configuration, parent);
            if (result == null || result.isEmpty()) {
                final Set<String> noMatchResult = new HashSet<>();
                // Placeholder for a target with no matching reference; it cannot be read back as a
                // real reference, since it starts with a space.
                noMatchResult.add(" NO MATCHING REF FOR : " + target.toString());
                return noMatchResult;
            }
            return result;
        }
    }

    private static String refToUse(
        final BasePart<?> part, final boolean useConfigChoices
    ) {
        // A null part gives a null reference, so the part reference and its type header are left
        // out of the text.
        if (part == null) {
            return null;
        }

        final Set<String> references = refsToUse(part, useConfigChoices);
        return references.iterator().next();
    }

    private static Set<String> refsToUse(
        final BasePart<?> part, final boolean useConfigChoices
    ) {
        if (part == null) {
            return null;
        }
        final Set<String> result;
        if (useConfigChoices) {
            final Set<String> configChoices = part.configChoices;
            if (configChoices != null && !configChoices.isEmpty()) {
                // The part's own set is returned as is, not copied.
                result = configChoices;
            } else {
                result = new HashSet<>();
                result.add(" NO MATCHING REF FOR : " + configChoices);
            }
        } else {
            result = new HashSet<>();
            result.add(part.internalReference());
        }
        return result;
    }

    /**
     * Read the data of the given part information and convert it to {@link PartToDisplay} objects.
     * Some text formats use "matching references" as reference for parts (shades and accessories)
     * and some of them use internal references. This method can read both types of references
     *
     * @param partsCreator          <!-- -->• The object that checks that the parts are available. If this object
     *                              is null, the parts are not filtered by availability
     * @param configurationMetaText <!-- -->• The part information text
     * @param onlyModifiableTypeSpecified <!-- -->• The type of modifiable to read, or null if the text
     *                              declares it
     * @param style                 <!-- -->• Style of the text, or null if the text declares it
     * @param readThemeReferences   <!-- -->• If set to true and the target reference is a theme target of the
     *                              furniture, the method will return the part reference as
     *                              {@link Pair2#first first} without
     *                              trying to find the {@link PartToDisplay}
     * @param onlyForModifiableTypeSpecified <!-- -->• If set to true, only theme references are read : a couple
     *                              of nulls is returned for other texts
     * @return <!-- -->• couple<br>
     * .String : The theme reference if read text is a theme reference<br>
     * .List of {@link PartToDisplay} Parts identified by the given text, without the ones that
     * are not available
     */
    private Pair2<String, List<PartToDisplay>> textToPartInfo(
        final PartsCreator partsCreator,
        final String configurationMetaText,
        final Modifiable.ModifiableType onlyModifiableTypeSpecified,
        final ConfigurationIdStyle style,
        final boolean readThemeReferences,
        final boolean onlyForModifiableTypeSpecified
    ) {
        if (configurationMetaText == null) {
            throw new InvalidConfigurationIdException("Text is null");
        }
        if (configurationMetaText.isEmpty()) {
            throw new InvalidConfigurationIdException("Text is empty");
        }
        final Furniture furniture = configuration.furniture();
        // Split on a single pipe; consecutive pipes give empty blocs, while trailing empty blocs
        // are dropped by String.split.
        final String[] textBlocs = configurationMetaText.split("\\|");
        ConfigurationIdStyle styleUsed;
        int offset;
        // With no style given, the first bloc is taken as a style code only if it matches one;
        // otherwise the text is read as CLASSIC from bloc 0.
        if (style == null) {
            ConfigurationIdStyle usedStyle;
            if (textBlocs.length > 0) {
                usedStyle = ConfigurationIdStyle.unsafeFromCode(textBlocs[0]);
            } else {
                // Never reached, because String.split always returns at least one element.
                usedStyle = style;
            }
            if (usedStyle != null) {
                offset = 1;
                styleUsed = usedStyle;
            } else {
                styleUsed = ConfigurationIdStyle.CLASSIC;
                offset = 0;
            }
        } else {
            styleUsed = style;
            offset = 0;
        }
        if (textBlocs.length <= offset) {
            throw new InvalidConfigurationIdException(
                "Text ("
                    + configurationMetaText
                    + ") is too short with offset "
                    + offset
            );
        }
        final int infoBlocCount = textBlocs.length - offset;
        final String[] textBlocs2 = new String[infoBlocCount];
        System.arraycopy(textBlocs, offset, textBlocs2, 0, infoBlocCount);
        final String parentRef, partRef;
        Modifiable.ModifiableType type;
        String[] parentRefs;
        if (onlyModifiableTypeSpecified == null) {
            // Needs at least type, target and part: "A|t|p" has no parent refs, and "A|p1|p2|t|p"
            // has two parents.
            if (infoBlocCount < 3) {
                throw new InvalidConfigurationIdException(
                    "Text does not contain enought information " + configurationMetaText
                );
            }
            final String typeCode = textBlocs2[0];
            switch (typeCode) {
                case "A":
                    type = Modifiable.ModifiableType.ACCESSORIES;
                    break;
                case "U":
                    // Type U does not say whether the part is an accessory or a shade; it is
                    // resolved below, first as a theme, then as an accessory, then as a shade.
                    type = null;
                    break;
                case "S":
                    type = Modifiable.ModifiableType.SHADES;
                    break;
                default:
                    throw new InvalidConfigurationIdException(
                        "Unrecognized type " + textBlocs2[0]
                    );
            }
            final int parentRefsCount = infoBlocCount - 3;
            parentRefs = new String[parentRefsCount];
            System.arraycopy(textBlocs2, 1, parentRefs, 0, parentRefsCount);
            parentRef = textBlocs2[infoBlocCount - 2];
            partRef = textBlocs2[infoBlocCount - 1];
        } else {
            type = onlyModifiableTypeSpecified;
            if (infoBlocCount < 1) {
                throw new InvalidConfigurationIdException(
                    "Text does not contain enought information for old system "
                        + configurationMetaText
                );
            }
            final int parentRefCount = infoBlocCount - 1;
            // In the old system format every bloc before the last is a parent ref and the last is
            // the target; there is no part reference.
            parentRefs = new String[parentRefCount];
            System.arraycopy(textBlocs2, 0, parentRefs, 0, parentRefCount);
            parentRef = textBlocs2[parentRefCount];
            partRef = null;
        }
        if (type == null) {
            if (readThemeReferences) {
                final Set<String> themeTargets = furniture.themeConfigTargets;
                // When the target reference is one of the furniture's theme config targets, the
                // part reference is a theme reference and no PartToDisplay is built.
                if (themeTargets != null && themeTargets.contains(parentRef)) {
                    return new Pair2<>(
                        partRef, new ArrayList<PartToDisplay>()
                    );
                }
            }
            if (onlyForModifiableTypeSpecified) {
                // Returns null for both parts, so callers asking only for themes must check first
                // before using second.
                return new Pair2<>(null, null);
            }
            try {
                return readPartToDisplay(
                    partsCreator,
                    Modifiable.ModifiableType.ACCESSORIES,
                    styleUsed,
                    configuration,
                    parentRefs,
                    parentRef,
                    partRef
                );
            } catch (RuntimeException e) {
                // When no accessory target matches, the same text is read again as a shade; any
                // other error goes up unchanged.
                if (isItemNotFoundError(e)) {
                    return readPartToDisplay(
                        partsCreator,
                        Modifiable.ModifiableType.SHADES,
                        styleUsed,
                        configuration,
                        parentRefs,
                        parentRef,
                        partRef
                    );
                } else {
                    throw e;
                }
            }
        } else {
            if (onlyForModifiableTypeSpecified) {
                return new Pair2<>(null, null);
            }
            return readPartToDisplay(
                partsCreator, type, styleUsed, configuration, parentRefs, parentRef, partRef
            );
        }
    }

    private static Pair2<String, List<PartToDisplay>> readPartToDisplay(
        final PartsCreator partsCreator,
        final Modifiable.ModifiableType type,
        final ConfigurationIdStyle style,
        final Configuration configuration,
        final String[] parentRefs,
        final String parentRef,
        final String partRef
    ) {
        final Furniture furniture = configuration.furniture();
        Long configurationVersionId;
        if (type.equals(Modifiable.ModifiableType.ACCESSORIES)) {
            configurationVersionId = furniture.assemblyId();
        } else {
            configurationVersionId = furniture.dressingId();
        }
        if (configurationVersionId == null) {
            // A missing assembly or dressing id is stored as -1 in the part compatibility.
            configurationVersionId = -1l;
        }
        final List<Pair2<Modifiable, BaseTarget>> parents = new ArrayList<>();
        if (!style.isSimplified) {
            // Walks down from the structure: each parent reference selects, among the accessories
            // on the current parent, the first one whose parent target matches it.
            Modifiable loopedParent = configuration.structure();
            for (final String targetRef : parentRefs) {
                final List<Accessory> currentLevelModifiers = configuration.accessoriesOnParent(
                    loopedParent.idAsParent()
                );
                BaseTarget currentTarget = null;
                boolean doContinue = true;
                for (final Iterator<Accessory> iterator = currentLevelModifiers
                    .iterator(); iterator.hasNext() && doContinue; ) {
                    final Accessory currentAccessory = iterator.next();
                    final BaseTarget target = currentAccessory.parentTarget();
                    if (target != null
                        && refsToUse(
                            Modifiable.ModifiableType.ACCESSORIES,
                            configuration,
                            currentAccessory,
                            target,
                            style.useMatchingReference
                        ).contains(targetRef)) {
                        currentTarget = target;
                        loopedParent = currentAccessory;
                        doContinue = false;
                    }
                }
                // A reference that matches no accessory ends the walk with
                // TargetNotFoundException, which lets the bloc be retried once its parent
                // accessory has been read.
                doContinue = currentTarget != null && loopedParent instanceof Accessory;
                if (!doContinue) {
                    throw new TargetNotFoundException(
                        "Cannot find target for location '" + targetRef + "'"
                    );
                }
            }
            final Modifiable modifiable = loopedParent;
            BaseTarget parentTarget = null;
            // Only the first target of the final holder whose references contain the target
            // reference is used, so this style gives at most one part.
            for (final BaseTarget target : modifiable.allTargets(type)) {
                final Set<String> refsToUse = refsToUse(
                    type,
                    configuration,
                    (modifiable instanceof Accessory) ? ((Accessory) modifiable) : null,
                    target,
                    style.useMatchingReference
                );
                boolean found = false;
                if (refsToUse.contains(parentRef)) {
                    parentTarget = target;
                    found = true;
                }
                if (found) {
                    parents.add(new Pair2<Modifiable, BaseTarget>(modifiable, parentTarget));
                    break;
                }
            }
            if (parentTarget == null) {
                throw new TargetNotFoundException(
                    "Cannot find target " + parentRef + " for " + modifiable.toString()
                );
            }
        } else {
            // Simplified style searches every modifiable and keeps every matching target, so one
            // bloc can place the same part at several locations.
            for (final Modifiable modifierToLoop : configuration.allModifiables()) {
                for (final BaseTarget targetToLoop : modifierToLoop.allTargets(type)) {
                    final Set<String> refsToUse = refsToUse(
                        type,
                        configuration,
                        (modifierToLoop instanceof Accessory) ? ((Accessory) modifierToLoop) : null,
                        targetToLoop,
                        style.useMatchingReference
                    );
                    if (refsToUse.contains(parentRef)) {
                        parents.add(
                            new Pair2<Modifiable, BaseTarget>(modifierToLoop, targetToLoop)
                        );
                    }
                }
            }
            if (parents.isEmpty()) {
                final String message = "Cannot find target for matching reference '";
                throw new TargetNotFoundException(
                    message + parentRef + "'"
                );
            }
        }
        final List<PartToDisplay> result = new ArrayList<>();
        for (final Pair2<Modifiable, BaseTarget> parent : parents) {
            final Modifiable modifiable = parent.first;
            final BaseTarget target = parent.second;
            // Accessories sit one level deeper than the modifiable holding them; shades stay at
            // their holder's level.
            long depth = modifiable.level();
            if (type.equals(Modifiable.ModifiableType.ACCESSORIES)) {
                depth++;
            }
            final List<PartInstance.PartTarget> targets;
            if (target.isZone()) {
                // A zone target lists all its material ids, while an assembly location gives one
                // non-material target with its internal id.
                targets = PartInstance.PartTarget.from(((Zone) target).materialIds());
            } else {
                targets = PartInstance.PartTarget.fromAsList(
                    false, ((AssemblyLocation) target).internalId()
                );
            }
            final PartInstance partModel = PartInstance.from(
                null,
                new PartInstance.PartLocation(depth, modifiable.idAsParent(), targets),
                new PartInstance.PartCompatibility(configurationVersionId, target.id())
            );
            if (style.useMatchingReference) {
                result.add(
                    PartToDisplay.fromConfigChoice(
                        type, partModel, modifiable, partRef
                    )
                );
            } else {
                result.add(
                    PartToDisplay.fromReference(type, partModel, modifiable, partRef)
                );
            }
        }
        // Unavailable candidates are removed, so the list may be empty; an empty list is not an
        // error for callers.
        if (partsCreator != null) {
            final Iterator<PartToDisplay> iterator = result.iterator();
            while (iterator.hasNext()) {
                final boolean isAvailable = partsCreator.isPartAvailable(
                    configuration, iterator.next()
                );
                if (!isAvailable) {
                    iterator.remove();
                }
            }
        }
        return new Pair2<String, List<PartToDisplay>>(null, result);
    }

    /**
     * Add the part with the data found in the given data wrapper into the given
     * configuration.
     *
     * @param creator Object creating the part and filling its data
     * @param configuration The configuration to put the part into
     * @param partToDisplayData Info to retrieve the part
     */
    private static BasePart<?> addPartToDisplay(
        final ConfigurationCreator creator,
        final Configuration configuration,
        final PartToDisplay partToDisplayData
    ) {
        final FurniturePart part = creator.createPart(configuration, partToDisplayData);
        if (part == null) {
            final StringBuilder searchDescription = new StringBuilder(15);
            // The message tells which key was searched: the part id when present, else its config
            // choice or reference text.
            if (partToDisplayData.partId == null) {
                if (partToDisplayData.usesConfigChoice) {
                    searchDescription.append("config choice : ");
                } else {
                    searchDescription.append("reference : ");
                }
                searchDescription.append(partToDisplayData.partAsText);
            } else {
                searchDescription.append("id : ");
                searchDescription.append(partToDisplayData.partId);
            }
            final String errorMessage = "Cannot find part for ";
            throw new PartNotFoundException(errorMessage + searchDescription.toString());
        }
        final Catalog catalog = configuration.requireCatalog();
        switch (part.partType()) {
            case shade:
                final Shade castedShade = ((Shade) part);
                final List<Shade> shades = new ArrayList<>();
                shades.add(castedShade);
                // The data is filled before storing and applying so the theme instance gets a
                // complete shade; accessories below follow the same order.
                creator.fillShadesData(catalog, shades);
                configuration.storeDisplayedPart(castedShade);
                configuration.themeInstance().applyPart(castedShade);
                return castedShade;
            case accessory:
                final Accessory castedAccessory = ((Accessory) part);
                final List<Accessory> accessories = new ArrayList<>();
                accessories.add(castedAccessory);
                creator.fillAccessoryData(catalog, accessories);
                configuration.storeDisplayedPart(castedAccessory);
                configuration.assemblyThemeInstance().applyPart(castedAccessory);
                return castedAccessory;
            default:
                // Reported as PartNotFoundException, so an unsupported type is handled like a
                // missing part and the bloc may be retried.
                throw new PartNotFoundException("Unsupported part type " + part.partType());
        }
    }

    /**
     * Retrieve the product reference of the given configuration text.
     *
     * @param configurationIdFormattedText The configuration id
     * @return The product reference : the first bloc of the configuration id
     */
    public static String readProductReference(final String configurationIdFormattedText) {
        final String[] configurationBlocs = splitConfigurationId(configurationIdFormattedText);
        final String result =
            readProductReference(configurationIdFormattedText, configurationBlocs);
        return result;
    }

    private static String readProductReference(
        final String configurationIdFormattedText, final String[] configurationBlocs
    ) {
        // Never true, since String.split returns at least one bloc; an empty id gives one empty
        // product reference.
        if (configurationBlocs.length <= 0) {
            throw new InvalidConfigurationIdException(
                "Configuration id is invalid " + configurationIdFormattedText
            );
        }
        return configurationBlocs[0];
    }

    private static boolean isRefOnly(final String configurationIdFormattedText) {
        return !configurationIdFormattedText.contains("|");
    }

    private static String readStyle(final String configurationIdFormattedText, final String[] configurationBlocs) {
        final String result;
        if (configurationBlocs.length > 1) {
            result = configurationBlocs[1];
        } else {
            // An empty style matches no code, so callers fall back to the CLASSIC style and to an
            // offset of 1.
            result = "";
        }
        return result;
    }

    /**
     * Indicate if the given error denotes a problem in the creation of the configuration
     * due to a format error of the configuration id. Those errors can be that :
     * <ul>
     * <li>Configuration text does not contain required text informations
     * <li>A part cannot be found
     * <li>A target cannot be found
     * </ul>
     *
     * @param error An error to analyse
     * @return True if the error is known to be related to an invalid configuration id or to an
     * item (part or target) not found during the reading of a configuration. See static methods
     * of this class to have more details about the errors detected by this method.
     */
    public static boolean isConfigurationReadingError(final Throwable error) {
        final boolean result =
            error instanceof InvalidConfigurationIdException || isItemNotFoundError(error);
        return result;
    }

    /**
     * Indicate if the given error denotes a problem due to the inability to find an item.
     *
     * @param error An error to analyse
     * @return True if the error is known to be related to an item not found during the
     * reading of a configuration. See static methods of this class to have more details
     * about the errors detected by this method.
     */
    public static boolean isItemNotFoundError(final Throwable error) {
        final boolean result =
            error instanceof PartNotFoundException
                || error instanceof TargetNotFoundException;
        return result;
    }

    private static void registerAllParts(
        final ConfigurationCreator configurationCreator,
        final Configuration configuration
    ) {
        final Map<Pair2<ModelType, Long>, BasePart<?>> partsById = new HashMap<>();
        for (final Accessory accessory : configuration.accessories().values()) {
            // Keyed by part type and id, so an accessory and a shade with the same id are both
            // kept, and duplicates of one part are registered once.
            partsById.put(new Pair2<>(accessory.partType(), accessory.id()), accessory);
        }
        for (final Shade shade : configuration.shades().values()) {
            partsById.put(new Pair2<>(shade.partType(), shade.id()), shade);
        }

        configurationCreator.registerNewPart(partsById);
    }

    private static String buildPartConfigurationId(
        final ConfigurationIdStyle style,
        final boolean isGlobalPart,
        final String modifiableTypeSimplifiedName,
        final List<String> parentReferences,
        final String targetReference,
        final String partReference
    ) {
        final StringBuilder part = new StringBuilder(150);
        // A global part starts with the style code so its text can be read alone; part infos
        // inside a full id leave it out, since the id already states the style.
        if (isGlobalPart) {
            part.append(style.code);
            part.append('|');
        }
        // The type header is written only with a part reference, matching the reader: the typed
        // format needs three blocs, and the old system format has neither header nor part.
        if (partReference != null) {
            part.append(modifiableTypeSimplifiedName);
            part.append('|');
        }
        if (parentReferences != null && !parentReferences.isEmpty()) {
            Joiner.on('|').appendTo(part, parentReferences);
            part.append('|');
        }
        part.append(targetReference);
        if (partReference != null) {
            part.append('|');
            part.append(partReference);
        }
        return part.toString();
    }

    /**
     * Returns a configuration id corresponding to the given reference ('partRef') for
     * part and target ('targetRef').
     */
    public static String configurationIdOfPart(final String targetRef, final String partRef) {
        // Writes SMR|U|targetRef|partRef, which is read without parent refs, and whose type is
        // resolved while reading.
        return buildPartConfigurationId(
            ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE,
            true,
            "U",
            null,
            targetRef,
            partRef
        );
    }

    private static String[] splitConfigurationId(final String configurationId) {
        return configurationId.split(SEPARATOR);
    }

    /**
     * Configuration Id style to know how it is written
     *
     * <p>
     * CLASSIC style is the base one : configuration id refers to internal ref of parts and
     * targets
     * MATCHING_REFERENCE style makes the configuration ids refer to matching references of
     * parts and targets instead of internal ones.
     * SIMPLIFIED_MATCHING_REFERENCE style makes the configuration ids refer parts only
     * using the last parent target's matching reference. Default parts will be added
     * automatically on creation of configuration.
     */
    public static enum ConfigurationIdStyle {
        /**
         * Each code is written into ids and matched exactly on reading, so changing one makes ids
         * already stored unreadable.
         */
        CLASSIC("C", false, false),
        MATCHING_REFERENCE("MR", true, false),
        SIMPLIFIED_MATCHING_REFERENCE("SMR", true, true);

        /**
         * Code representing this style in a configuration id
         */
        private final String code;
        /**
         * Shall converter use matching references or internal references ?
         */
        private final boolean useMatchingReference;
        /**
         * Shall part info text omit the references of the parent accessories ?
         */
        private final boolean isSimplified;

        /**
         * Create an enum object
         *
         * @param code Code representing this style
         * @param useMatchingReference True if this style contain only parts matching
         * reference, false else
         * @param isSimplified True if this style omits the references of the parent accessories
         */
        ConfigurationIdStyle(
            final String code, final boolean useMatchingReference, final boolean isSimplified
        ) {
            this.code = code;
            this.useMatchingReference = useMatchingReference;
            this.isSimplified = isSimplified;
        }

        /**
         * Retrieve the style enum object that the given string represent
         *
         * <p>This method is unsafe because the given code has not been verified before
         * usage, it can return null.
         *
         * @param code One of the possible code of this enum
         * @return The enum object associated to the given code or null if the code was
         * not recognized
         */
        private static ConfigurationIdStyle unsafeFromCode(final String code) {
            // Linear search through three styles; a null or unknown code gives null.
            final ConfigurationIdStyle[] styleCount = ConfigurationIdStyle.values();
            for (final ConfigurationIdStyle currentStyle : styleCount) {
                if (currentStyle.code.equals(code)) {
                    return currentStyle;
                }
            }
            return null;
        }
    }

    /**
     * Comparator comparing the number of separator of two strings
     */
    public static class SeparatorCounter
        implements Comparator<String> {

        private SeparatorCounter() {
        }

        /**
         * Count the number of times the separator character is declared in the given
         * String.
         *
         * @param text String to search in
         * @return Number of separators in the text
         */
        private int countSeparators(final String text) {
            int count = 0;
            // Only single pipe characters are counted, so a double pipe counts as two.
            for (int index = 0; index < text.length(); ++index) {
                final char currentChar = text.charAt(index);
                if (currentChar == '|') {
                    ++count;
                }
            }
            return count;
        }

        @Override
        public int compare(final String first, final String second) {
            final int firstDepth = countSeparators(first);
            final int secondDepth = countSeparators(second);
            // Ascending order puts blocs with fewer parent references first; Collections.sort is
            // stable, so blocs with equal counts keep their order.
            return Integer.compare(firstDepth, secondDepth);
        }
    }
}
