/*
 * Builds a CSV report listing, for one configuration's furniture, the parts that can go at each
 * overridable accessory location and shade zone. generateData walks every modifiable and makes a
 * PartInstance for each overridable target. It turns each one into a location string, either a
 * config target or a raw location, and asks the matching mapper for candidate parts, filling two
 * maps keyed by location. merge unions in another report for the same furniture, and toCSV or
 * appendFormatedReport turns both maps into sorted CSV lines. generateData must run first, or only
 * the header is written.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.Pair2;
import app.common.function.BiMapper;
import app.configurator3.AppHelpersKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("CodeBlock2Expr")
public class ConfigurationReport implements Serializable {

    private final Configuration configuration;
    /**
     * Accessory location string mapped to pairs of part reference and either part name or config
     * choice. A null value means the location was recorded without a mapper, and formatting then
     * writes it as a line with only the four leading columns.
     */
    private final Map<String, Set<Pair2<String, String>>> accessoryLocations = new HashMap<>();
    /**
     * Same layout as accessoryLocations, filled from overridable shade zones.
     */
    private final Map<String, Set<Pair2<String, String>>> shadeLocations = new HashMap<>();

    public ConfigurationReport(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The header has five or six columns depending on the flags. useConfig picks config_target
     * over location as the fourth column. extended adds part_reference plus either config_choice
     * or part_name. The data lines come from appendFormatedReport, which does not look at
     * extended.
     */
    public static String toCSV(
        final ConfigurationReport report,
        final boolean extended,
        final boolean writeHeader,
        final boolean useConfig
    ) {
        final StringBuilder result = new StringBuilder(500);
        if (writeHeader) {
            final ArrayList<String> values = new ArrayList<>();
            values.add("opt_type");
            values.add("furniture_reference");
            values.add("furniture_id");
            if (useConfig) {
                values.add("config_target");
            } else {
                values.add("location");
            }
            if (extended) {
                values.add("part_reference");
                if (useConfig) {
                    values.add("config_choice");
                } else {
                    values.add("part_name");
                }
            }
            result.append(AppHelpersKt.toCsv(values));
        }
        // Data lines follow the optional header in the same buffer.
        report.appendFormatedReport(result);
        return result.toString();
    }

    /**
     * Each location yields one line per stored pair, or a single line without part columns when
     * its set is null or empty. Lines from both maps are gathered into one list and sorted as
     * strings. This makes the output order independent of HashMap iteration order.
     */
    public final void appendFormatedReport(final StringBuilder result) {
        final String furnitureReference = configuration.reference();
        final String furnitureID = Long.toString(configuration.furniture().id());
        final ArrayList<String> lines = new ArrayList<>();
        for (final Map.Entry<String, Set<Pair2<String, String>>> entry : accessoryLocations.entrySet()) {
            final String location = entry.getKey();
            final Set<Pair2<String, String>> parts = entry.getValue();
            final ArrayList<String> values = new ArrayList<>();
            values.add("accessory");
            values.add(furnitureReference);
            values.add(furnitureID);
            values.add(location);
            if (parts == null || parts.isEmpty()) {
                lines.add(AppHelpersKt.toCsv(values));
                continue;
            }
            for (Pair2<String, String> part : parts) {
                // The four shared leading values are copied per pair, so each line gets its own
                // list.
                final ArrayList<String> lineValues = new ArrayList<>(values);
                lineValues.add(part.first);
                lineValues.add(part.second);
                lines.add(AppHelpersKt.toCsv(lineValues));
            }
        }
        for (final Map.Entry<String, Set<Pair2<String, String>>> entry : shadeLocations.entrySet()) {
            final String location = entry.getKey();
            final Set<Pair2<String, String>> parts = entry.getValue();
            final ArrayList<String> values = new ArrayList<>();
            values.add("shade");
            values.add(furnitureReference);
            values.add(furnitureID);
            values.add(location);
            if (parts == null || parts.isEmpty()) {
                lines.add(AppHelpersKt.toCsv(values));
                continue;
            }
            for (Pair2<String, String> part : parts) {
                final ArrayList<String> lineValues = new ArrayList<>(values);
                lineValues.add(part.first);
                lineValues.add(part.second);
                lines.add(AppHelpersKt.toCsv(lineValues));
            }
        }
        // Sorting covers accessory and shade lines together, not each map on its own.
        Collections.sort(lines);
        for (final String line : lines) {
            result.append(line);
        }
    }

    /**
     * Works in two phases: first every candidate PartInstance is collected with its type, then
     * each is resolved to a location and its parts are recorded. Repeated calls add into the same
     * maps.
     */
    public final void generateData(
        final BiMapper<Configuration, PartInstance, List<BasePart<?>>> accessoryDataMapper,
        final BiMapper<Configuration, PartInstance, List<BasePart<?>>> shadeDataMapper,
        final boolean useConfig
    ) {
        ArrayList<Pair2<Modifiable.ModifiableType, PartInstance>> partInstances = new ArrayList<>();
        {
            final Long dressingId = configuration.furniture().dressingId();
            final Long assemblyId = configuration.furniture().assemblyId();
            // Accessory targets are scanned only when the furniture has an assembly id, and shade
            // zones only when it has a dressing id.
            final boolean hasAssembly = assemblyId != null;
            final boolean hasDressing = dressingId != null;

            for (final Modifiable modifiable : configuration.allModifiables()) {
                if (hasAssembly) {
                    for (final AssemblyLocation assemblyLocation : modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                        // Only overridable assembly locations become report entries.
                        if (!assemblyLocation.overridable()) {
                            continue;
                        }
                        // An accessory instance sits one level below its modifiable: a modifiable
                        // at level 0 yields an instance at level 1. Its target is the assembly
                        // location's internal id, and its compatibility pairs the assembly id with
                        // the location id.
                        final PartInstance partInstance = PartInstance.from(
                            null,
                            new PartInstance.PartLocation(
                                modifiable.level() + 1L,
                                modifiable.idAsParent(),
                                PartInstance.PartTarget.fromAsList(
                                    false,
                                    assemblyLocation.internalId()
                                )
                            ),
                            new PartInstance.PartCompatibility(
                                assemblyId,
                                assemblyLocation.id()
                            )
                        );
                        partInstances.add(new Pair2<>(Modifiable.ModifiableType.ACCESSORIES, partInstance));
                    }
                }
                if (hasDressing) {
                    for (final Zone zoneLocation : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                        if (!zoneLocation.overridable()) {
                            continue;
                        }
                        // A shade instance keeps the modifiable's own level, targets the zone's
                        // material ids, and pairs the dressing id with the zone id.
                        final PartInstance partInstance = PartInstance.from(
                            null,
                            new PartInstance.PartLocation(
                                modifiable.level(),
                                modifiable.idAsParent(),
                                PartInstance.PartTarget.from(zoneLocation.materialIds())
                            ),
                            new PartInstance.PartCompatibility(
                                dressingId,
                                zoneLocation.id()
                            )
                        );
                        partInstances.add(new Pair2<>(Modifiable.ModifiableType.SHADES, partInstance));
                    }
                }
            }
        }

        for (final Pair2<Modifiable.ModifiableType, PartInstance> item : partInstances) {
            final Modifiable.ModifiableType type = item.first;
            final PartInstance partInstance = item.second;

            final String locationString;

            // In config mode the parent modifiable is found from the instance's parentId, and the
            // target is looked up in the parent's targets of this type by the compatibility
            // targetId. If either is missing, the instance is skipped.
            if (useConfig) {
                final Modifiable parent = configuration.modifiableForInstanceId(
                    partInstance.location().parentId,
                    false
                );
                if (parent == null) {
                    continue;
                }
                final BaseTarget target = parent.targets(type).get(partInstance.compatibility().targetId);
                if (target == null) {
                    continue;
                }
                // configTarget gets the parent as an Accessory only when it is one, and null
                // otherwise.
                locationString = target.configTarget(configuration, parent instanceof Accessory ? (Accessory) parent : null);
            } else {
                // Raw location of the part instance.
                locationString = configuration.convert.partInstanceToRawLocation(type, partInstance);
            }
            // Instances that resolve to no location are left out of the report.
            if (locationString == null) {
                continue;
            }

            final boolean isAccessory = type == Modifiable.ModifiableType.ACCESSORIES;

            final BiMapper<Configuration, PartInstance, List<BasePart<?>>> dataMapper = isAccessory
                ? accessoryDataMapper
                : shadeDataMapper;

            final Map<String, Set<Pair2<String, String>>> reportLocation = isAccessory
                ? accessoryLocations
                : shadeLocations;

            // Without useConfig, only the first instance that reaches a given raw location is
            // processed, and later ones are ignored. With useConfig, every instance is processed,
            // so several instances sharing a config target add to the same set.
            if (!(reportLocation.containsKey(locationString) && !useConfig)) {
                if (dataMapper == null) {
                    // With no mapper for this type, the location is listed with a null set, so it
                    // formats as a line without part columns.
                    reportLocation.put(locationString, null);
                } else {
                    // An existing set is reused so that parts from several instances at one
                    // location accumulate.
                    Set<Pair2<String, String>> parts = reportLocation.get(locationString);
                    if (parts == null) {
                        parts = new HashSet<>();
                        reportLocation.put(locationString, parts);
                    }
                    final List<BasePart<?>> basePartList = dataMapper.apply(configuration, partInstance);
                    for (final BasePart<?> part : basePartList) {
                        // In config mode a part adds one pair per config choice, so a part with
                        // null choices adds nothing. Otherwise it adds one pair of reference and
                        // name.
                        if (useConfig) {
                            final Set<String> configChoices = part.configChoices;
                            if (configChoices != null) {
                                for (final String choice : configChoices) {
                                    parts.add(new Pair2<>(part.rawReference(), choice));
                                }
                            }
                        } else {
                            parts.add(new Pair2<>(part.rawReference(), part.name()));
                        }
                    }
                }
            }
        }

    }

    /**
     * Unions the other report's locations and pairs into this one. A location that holds null in
     * the other report becomes an empty set here. Both format as a line without part columns.
     */
    public final void merge(final ConfigurationReport report) {
        // Reports for different furniture ids are rejected before anything is changed.
        if (report.configuration.furniture().id() != this.configuration.furniture().id()) {
            throw new IllegalArgumentException("Cannot merge reports of different furnitures.");
        }
        for (final Map.Entry<String, Set<Pair2<String, String>>> entry : report.accessoryLocations.entrySet()) {
            final String location = entry.getKey();

            Set<Pair2<String, String>> parts = this.accessoryLocations.get(location);
            if (parts == null) {
                parts = new HashSet<>();
                this.accessoryLocations.put(location, parts);
            }
            final Set<Pair2<String, String>> otherParts = entry.getValue();
            if (otherParts != null) {
                parts.addAll(otherParts);
            }
        }
        for (final Map.Entry<String, Set<Pair2<String, String>>> entry : report.shadeLocations.entrySet()) {
            final String location = entry.getKey();

            Set<Pair2<String, String>> parts = this.shadeLocations.get(location);
            if (parts == null) {
                parts = new HashSet<>();
                this.shadeLocations.put(location, parts);
            }
            final Set<Pair2<String, String>> otherParts = entry.getValue();
            if (otherParts != null) {
                parts.addAll(otherParts);
            }
        }
    }

}
