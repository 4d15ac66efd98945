/*
 * Groups the part instances that a configuration places on one target and orders such groups for
 * display; a Zone target means shades, any other BaseTarget means accessories. A group is created
 * around its first instance and grows through addInstance, which re-sorts all instances with a
 * per-target PartInstanceComparator. compareTo has two modes chosen by TargetSorting. CLASSIC
 * orders by kind, self-replacement and base target. GROUP_SHADES_WITH_ACCESSORIES first orders by
 * where the main instance sits in the shared configuration. equals reuses compareTo, and hashCode
 * uses the base target only.
 */
package com.talrerel.osmose.core.model.objects.runtime.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A zone (for shades) or another target (for accessories) of a configuration, together with
 * the part instances placed on it.
 */
public class ConfigurableTarget<TARGET extends BaseTarget> implements Serializable, Comparable<ConfigurableTarget<?>> {

    /**
     * Seeded with the main configuration's instance id; nothing in this class adds further ids.
     */
    public final Set<Long> allConfigurationInstanceIds = new HashSet<>();
    /**
     * Holds at least the constructor's instance; index 0 is what mainInstance returns, and after a
     * sort that is the first instance in comparator order rather than the one passed in.
     */
    public final List<PartInstance> allInstances = new ArrayList<>();
    public final Configuration mainConfiguration;
    public final TARGET baseTarget;
    public final boolean isForShades;
    public final boolean isSelfReplacement;
    /**
     * A target will be sorted by this property, with the concrete target itself
     * being used only if the previous sorting conditions are equal.
     */
    public final TargetSorting sorting;
    private final PartInstanceComparator partInstanceComparator;

    public ConfigurableTarget(
            Configuration mainConfiguration,
            TARGET baseTarget,
            PartInstance mainInstance,
            boolean isSelfReplacement,
            TargetSorting sorting
    ) {
        this.mainConfiguration = mainConfiguration;
        allConfigurationInstanceIds.add(mainConfiguration.instanceId());
        this.baseTarget = baseTarget;
        allInstances.add(mainInstance);
        // Any Zone base target makes this a shades target; every other target type is treated as
        // accessories, which selects the lookups used by hasPrice, photo and both comparisons.
        isForShades = baseTarget instanceof Zone;
        partInstanceComparator = new PartInstanceComparator(mainConfiguration, isForShades);
        this.isSelfReplacement = isSelfReplacement;
        this.sorting = sorting;
    }

    /**
     * Orders two instances by their placement in one configuration. A shade is keyed by the parent
     * location of the modifiable that owns it, and an accessory by its target for the ACCESSORIES
     * type. Ties are broken by kind, then by target, and finally by the instances themselves.
     */
    private static int compare(
            Configuration configuration, PartInstance instance1, boolean isFor1Shades, PartInstance instance2, boolean isFor2Shades
    ) {
        final Modifiable.ModifiableType modifiableType1 = isFor1Shades ? Modifiable.ModifiableType.SHADES : Modifiable.ModifiableType.ACCESSORIES;
        final Modifiable.ModifiableType modifiableType2 = isFor2Shades ? Modifiable.ModifiableType.SHADES : Modifiable.ModifiableType.ACCESSORIES;
        int value = CommonUtils.compareNullSafe(
                isFor1Shades ? locationOfParent(configuration, instance1) : targetOf(configuration, instance1, modifiableType1),
                isFor2Shades ? locationOfParent(configuration, instance2) : targetOf(configuration, instance2, modifiableType2)
        );
        // On a tie, an accessory sorts before a shade: an accessory instance1 against a shade
        // instance2 gives -1, the reverse gives 1, and two shades are compared by their SHADES
        // targets.
        if (value == 0 && (isFor1Shades || isFor2Shades)) {
            if (isFor1Shades && !isFor2Shades)
                value = 1;
            else if (!isFor1Shades)
                value = -1;
            else
                value = CommonUtils.compareNullSafe(
                        targetOf(configuration, instance1, modifiableType1),
                        targetOf(configuration, instance2, modifiableType2)
                );
        }
        if (value == 0)
            value = CommonUtils.compareNullSafe(instance1, instance2);

        return value;
    }

    private static AssemblyLocation locationOfParent(
            final Configuration configuration,
            final PartInstance instance
    ) {
        // When no modifiable is found for the parent id, null is returned and left for
        // compareNullSafe to order.
        final Modifiable parent = configuration.modifiableForInstanceId(instance.location().parentId, false);
        return parent == null ? null : parent.parentLocation();
    }

    private static BaseTarget targetOf(
            final Configuration configuration,
            final PartInstance instance,
            final Modifiable.ModifiableType modifiableType
    ) {
        return configuration.targetForInstance(instance, modifiableType);
    }

    public void addInstance(PartInstance instance) {
        allInstances.add(instance);
        // The whole list is re-sorted on every add, so the first element, and with it
        // mainInstance, may change.
        Collections.sort(allInstances, partInstanceComparator);
    }

    @Override
    public boolean equals(final Object other) {
        // Both objects must use the same sorting mode, since compareTo throws
        // IllegalStateException otherwise; an instance of a subclass never equals one of this
        // class.
        if (other == null || other.getClass() != ConfigurableTarget.class)
            return false;
        if (other == this)
            return true;

        final ConfigurableTarget otherConfigurableTarget = (ConfigurableTarget) other;
        return compareTo(otherConfigurableTarget) == 0;
    }

    @Override
    public int hashCode() {
        // Equal targets always have equal base targets (compareTo ends on them), so this stays
        // consistent with equals; adapters use the hash as a stable id.
        return baseTarget.hashCode();
    }

    /**
     * @return Whether this target has a price in this configuration.
     */
    public final boolean hasPrice() {
        // Stops at the first instance whose resolved part has a price; an empty list or unresolved
        // parts give false. Each instance is resolved by its location parent id and compatibility
        // target id, through the shade or accessory lookup as isForShades dictates.
        for (PartInstance instance : allInstances) {
            final BasePart part;
            if (isForShades)
                part = mainConfiguration.shadeOnParentAndZone(
                        instance.location().parentId,
                        instance.compatibility().targetId
                );
            else
                part = mainConfiguration.accessoryOnParentAndLocation(
                        instance.location().parentId,
                        instance.compatibility().targetId
                );

            if (part != null && part.hasPrice())
                return true;
        }
        return false;
    }

    /**
     * Matches on the base target's equals only, ignoring sorting, configuration and instances,
     * unlike equals on this class.
     */
    public boolean isContainedIn(final List<ConfigurableTarget<?>> targets) {
        for (final ConfigurableTarget currentTarget : targets) {
            if (currentTarget.baseTarget.equals(baseTarget))
                return true;
        }
        return false;
    }

    public final PartInstance mainInstance() {
        return allInstances.get(0);
    }

    public final String name() {
        return baseTarget.name(mainConfiguration, null);
    }

    public final String photo() {
        // The base target's own photo wins; only when it has none is the main instance's part
        // used, taken from the shades or accessories map by kind.
        Photo photo = baseTarget.photo();
        if (photo == null) {
            final BasePart part;
            if (isForShades)
                part = mainConfiguration.shades().get(mainInstance());
            else
                part = mainConfiguration.accessories().get(mainInstance());

            if (part != null)
                photo = part.photo();
        }

        if (photo != null)
            return Model.files().filePathOrUrl(photo.asDocument());
        else
            return null;
    }

    @Override
    public String toString() {
        return baseTarget.toString();
    }

    @Override
    public int compareTo(ConfigurableTarget<?> other) {
        // Mixing sorting modes is rejected so that every pair in one ordering is compared by the
        // same rules.
        if (sorting != other.sorting)
            throw new IllegalStateException("Cannot compare two targets with different sorting modes");

        switch (sorting) {
            // Accessories come before shades, then self-replacement targets first, then base
            // target order; the configuration and instances are not consulted in this mode.
            case CLASSIC:
                if (isForShades != other.isForShades)
                    return isForShades ? 1 : -1;
                if (isSelfReplacement != other.isSelfReplacement)
                    return isSelfReplacement ? -1 : 1;
                return baseTarget.compareTo(other.baseTarget);

            case GROUP_SHADES_WITH_ACCESSORIES:
                break;

            default:
                throw new IllegalArgumentException("Unsupported sorting: " + sorting);
        }

        int value = 0;
        // Instance positions are compared only when both targets hold the very same Configuration
        // object; targets from different configurations go straight to base target order.
        if (mainConfiguration == other.mainConfiguration)
            value = compare(
                    mainConfiguration,
                    mainInstance(),
                    isForShades,
                    other.mainInstance(),
                    other.isForShades
            );

        // Ending on the base target means two targets compare equal only when their base targets
        // do.
        if (value == 0)
            value = baseTarget.compareTo(other.baseTarget);

        return value;
    }

    /**
     * Sorts the instances within a single target; because both sides get the same isForShades
     * flag, the shade-versus-accessory tie rule in compare never applies here.
     */
    public static class PartInstanceComparator implements Comparator<PartInstance> {
        private final Configuration configuration;
        private final boolean isForShades;

        /**
         * Private, so only the enclosing class creates these, one per target at construction.
         */
        private PartInstanceComparator(
                Configuration configuration,
                boolean isForShades
        ) {
            this.configuration = configuration;
            this.isForShades = isForShades;
        }

        @Override
        public int compare(PartInstance instance1, PartInstance instance2) {
            return ConfigurableTarget.compare(
                    configuration,
                    instance1,
                    isForShades,
                    instance2,
                    isForShades
            );
        }
    }
}
