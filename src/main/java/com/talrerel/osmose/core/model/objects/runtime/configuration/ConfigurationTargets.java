/*
 * Builds lists of ConfigurableTarget objects for one Configuration from the assembly locations and
 * zones that its modifiables expose. The public methods choose a TargetStyle and a TargetSorting.
 * targetsInternal or targetsForModifiableSelection then collect (parent instance id, target) pairs
 * through targetsAndParentIds. addTargets turns each pair into a PartInstance and either wraps it
 * in a new ConfigurableTarget or folds it into an existing one when the target applies everywhere.
 * The static commonTargetsOf intersects the lists of several configurations, reaching each through
 * its own targets field, and every list is sorted by ConfigurableTarget's natural order before it
 * is returned.
 */
package com.talrerel.osmose.core.model.objects.runtime.configuration;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;
import app.common.Pair2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds nothing but the configuration, so every list is rebuilt from the configuration's current
 * state on each call and no result is cached.
 */
public class ConfigurationTargets {

    private final Configuration configuration;

    public ConfigurationTargets( Configuration configuration ) {
        this.configuration = configuration;
    }

    /**
     * Appends to targets one ConfigurableTarget per pair, except for auto-apply-everywhere
     * targets: a pair joins an earlier group if it has the same target id, if its config tags
     * overlap a tag already registered, or, for assembly locations, if its tags are compatible
     * with an earlier group. The lookup maps are local, so merging only happens among the pairs of
     * a single call. The caller's list is sorted in place.
     */
    private void addTargets(
            List< ConfigurableTarget< ? > > targets,
            List< ? extends Pair2< Long, ? extends BaseTarget > > parentIdAndTargets,
            boolean isGlobal,
            TargetSorting sorting
    ) {
        HashMap< Long, ConfigurableTarget< ? > > targetByTargetId = new HashMap<>();
        HashMap< String, ConfigurableTarget< ? > > targetByKey = new HashMap<>();

        // The sort compares targets only, and the first pair of each equal run in this order
        // becomes the group that later pairs merge into.
        Collections.sort( parentIdAndTargets, TargetPairComparator.INSTANCE );

        for ( Pair2< Long, ? extends BaseTarget > parentIdAndTarget : parentIdAndTargets ) {
            long parentId = parentIdAndTarget.first;
            BaseTarget target = parentIdAndTarget.second;
            Modifiable parent = configuration.modifiableForInstanceId( parentId, false );
            // Pairs whose parent id resolves to no modifiable are dropped without error.
            if ( parent == null ) {
                continue;
            }

            long linkedModuleId;
            PartInstance.PartLocation partLocation;
            // A zone part sits at the parent's own level and targets the zone's material ids,
            // compatible with the dressing id. An assembly location part sits one level deeper at
            // the location's internal id, compatible with the assembly id.
            if ( target instanceof Zone ) {
                linkedModuleId = configuration.furniture().dressingId();

                partLocation = new PartInstance.PartLocation( parent.level(), parentId, PartInstance.PartTarget.from( ( ( Zone ) target ).materialIds() ) );
            } else if ( target instanceof AssemblyLocation ) {
                linkedModuleId = configuration.furniture().assemblyId();

                partLocation = new PartInstance.PartLocation( parent.level() + 1, parentId, PartInstance.PartTarget.fromAsList( ( ( AssemblyLocation ) target ).internalId(), null ) );
            } else {
                // Any other BaseTarget subtype aborts the whole call, including pairs not yet
                // processed.
                throw new IllegalArgumentException( "Unsupported type " + target.getClass() );
            }

            PartInstance instance = PartInstance.from(
                    null,
                    partLocation,
                    new PartInstance.PartCompatibility( linkedModuleId, target.id() )
            );

            if ( target.autoApplyEverywhere() ) {
                // The accessory is looked up by the pair's parent id, which the instance location
                // carries.
                Accessory accessory = configuration.accessoryForInstanceId( instance.location().parentId );

                Set< String > targetTags = target.configTargets( configuration, accessory );

                boolean newTarget = false;

                // Checks run in a fixed order: same target id, then shared tag, then tag
                // compatibility. For example, two accessories that both expose the location with
                // id 7 yield one ConfigurableTarget holding two instances.
                if ( targetByTargetId.containsKey( target.id() ) ) {
                    targetByTargetId.get( target.id() ).addInstance( instance );
                } else if ( targetTags != null && CommonUtils.containsAny( targetByKey.keySet(), targetTags )  ) {
                    // The first map entry whose key is in targetTags wins, so when several groups
                    // match, the choice follows HashMap iteration order.
                    for ( Map.Entry< String, ConfigurableTarget< ? > > entry : targetByKey.entrySet() ) {
                        if ( targetTags.contains( entry.getKey() ) ) {
                            entry.getValue().addInstance( instance );
                            break;
                        }
                    }
                } else if ( target instanceof AssemblyLocation ) {

                    boolean addedToExisting = false;

                    // Joins only the first compatible group found; if none is compatible, a new
                    // group is created below.
                    for ( ConfigurableTarget< ? > targetObj : targetByTargetId.values() ) {
                        if ( ( ( AssemblyLocation ) target ).tags().isCompatibleWith( ( ( AssemblyLocation ) targetObj.baseTarget ).tags() ) ) {
                            targetObj.addInstance( instance );
                            addedToExisting = true;
                            break; // Only add to the first one.
                        }
                    }

                    newTarget = !addedToExisting;
                } else {
                    newTarget = true;
                }

                // A new group is registered under its target id and under every tag, so that later
                // pairs in this call can find it.
                if ( newTarget ) {
                    ConfigurableTarget< ? > targetObj = new ConfigurableTarget<>(
                            configuration,
                            target,
                            instance,
                            isGlobal,
                            sorting
                    );

                    targets.add( targetObj );
                    targetByTargetId.put( target.id(), targetObj );

                    if ( targetTags != null ) {
                        for ( String newTargetTag : targetTags ) {
                            targetByKey.put( newTargetTag, targetObj );
                        }
                    }
                }
            } else {
                // Targets that do not apply everywhere always get their own ConfigurableTarget,
                // even when the same target id repeats under different parents.
                targets.add( new ConfigurableTarget<>(
                        configuration,
                        target,
                        instance,
                        isGlobal,
                        sorting
                ) );
            }
        }
    }

    /**
     * Every location and zone, whether configurable or not, global or local, with classic sorting.
     */
    public final List< ConfigurableTarget< ? > > allTargets() {
        return this.targetsInternal( TargetStyle.ALL, TargetSorting.CLASSIC );
    }

    /**
     * Same set as allTargets, but each ConfigurableTarget receives GROUP_SHADES_WITH_ACCESSORIES
     * as its sorting.
     */
    public final List< ConfigurableTarget< ? > > allTargetsGrouped() {
        return this.targetsInternal( TargetStyle.ALL, TargetSorting.GROUP_SHADES_WITH_ACCESSORIES );
    }

    public final List< ConfigurableTarget< ? > > globalTargets() {
        return globalTargets( true, true );
    }

    public final List< ConfigurableTarget< ? > > allOverridableTargets() {
        return allOverridableTargets( true, true );
    }

    /**
     * Maps the two flags to a global style; for example (false, true) gives GLOBAL_ZONES. Both
     * false returns an empty mutable list without reading the configuration.
     */
    public final List< ConfigurableTarget< ? > > globalTargets( boolean includeLocations, boolean includeZones ) {
        final TargetStyle style;
        if ( includeLocations ) {
            style = includeZones ? TargetStyle.GLOBAL : TargetStyle.GLOBAL_LOCATIONS;
        } else if ( includeZones ) {
            style = TargetStyle.GLOBAL_ZONES;
        } else {
            return new ArrayList<>();
        }
        return this.targetsInternal( style, TargetSorting.CLASSIC );
    }

    /**
     * Same flag mapping as globalTargets, but onto the configurable styles, which keep both global
     * and local targets.
     */
    public final List< ConfigurableTarget< ? > > allOverridableTargets( boolean includeLocations, boolean includeZones ) {
        final TargetStyle style;
        if ( includeLocations ) {
            style = includeZones ? TargetStyle.CONFIGURABLES : TargetStyle.CONFIGURABLE_LOCATIONS;
        } else if ( includeZones ) {
            style = TargetStyle.CONFIGURABLE_ZONES;
        } else {
            return new ArrayList<>();
        }
        return this.targetsInternal( style, TargetSorting.CLASSIC );
    }

    /**
     * For a selected accessory whose parent location is overridable, that location is added first
     * as a global entry under the accessory's relationship parent id. The selection's local zones,
     * its overridable locations and those of the accessories below are then added as non-global
     * entries. The final sort discards this insertion order.
     */
    public final List< ConfigurableTarget< ? > > targetsForModifiableSelection( Modifiable selected ) {
        final ArrayList< ConfigurableTarget< ? > > targets = new ArrayList<>();

        // Add the accessory's parent location if this modifiable is an accessory
        if ( selected instanceof Accessory ) {
            Accessory selectedAccessory = ( ( Accessory ) selected );
            AssemblyLocation parentLocation = selectedAccessory.parentLocation();
            if ( parentLocation != null && parentLocation.overridable() ) {
                final ArrayList< Pair2< Long, BaseTarget > > parentLocationPartPair = new ArrayList<>();
                parentLocationPartPair.add( new Pair2<>(
                        selectedAccessory.relationship().location().parentId,
                        parentLocation
                ) );
                this.addTargets(
                        targets,
                        parentLocationPartPair,
                        true,
                        TargetSorting.CLASSIC
                );
            }
        }

        // At this top-level call, sub locations are followed only in the modular case tested in
        // the private overload.
        final List< Pair2< Long, BaseTarget > > pairs = targetsForModifiableSelection( selected, true );

        this.addTargets(
                targets,
                pairs,
                false,
                TargetSorting.CLASSIC
        );

        Collections.sort( targets );

        return targets;
    }

    /**
     * Returns an empty list when there is no furniture. Locations are gathered only if the style
     * includes them and an assembly id exists, and zones only if a dressing id exists. Each kind
     * goes through its own addTargets call, so locations and zones are never merged together.
     */
    private List< ConfigurableTarget< ? > > targetsInternal( TargetStyle style, TargetSorting sorting ) {
        final ArrayList< ConfigurableTarget< ? > > targets = new ArrayList<>();

        final Furniture furniture = configuration.furniture();

        if ( furniture != null ) {
            if ( style.includeLocations && furniture.assemblyId() != null ) {
                final List< Pair2< Long, BaseTarget > > locations = targetsAndParentIds(
                        null,
                        Modifiable.ModifiableType.ACCESSORIES,
                        style
                );
                addTargets(
                        targets,
                        locations,
                        false,
                        sorting
                );
            }
            if ( style.includeZones && furniture.dressingId() != null ) {
                final List< Pair2< Long, BaseTarget > > zones = targetsAndParentIds(
                        null,
                        Modifiable.ModifiableType.SHADES,
                        style
                );
                addTargets(
                        targets,
                        zones,
                        false,
                        sorting
                );
            }
        }

        Collections.sort( targets );
        return targets;
    }

    /**
     * A null selection walks every modifiable of the configuration; otherwise only the selected
     * one. T is chosen by the caller's assignment, so it must match what the modifiable returns
     * for the requested type.
     */
    private < T extends BaseTarget > List< Pair2< Long, T > > targetsAndParentIds( Modifiable selectedModifiable, Modifiable.ModifiableType type, TargetStyle style ) {
        ArrayList< Pair2< Long, T > > list = new ArrayList<>();

        final List< Modifiable > modifiables;
        if ( selectedModifiable == null ) {
            modifiables = configuration.allModifiables();
        } else {
            modifiables = new ArrayList<>();
            modifiables.add( selectedModifiable );
        }

        for ( Modifiable modifiable : modifiables ) {
            // Only ALL leaves onlyConfigurable false and reads every target; every other style
            // reads only the overridable ones.
            final Collection< T > targets = style.onlyConfigurable ? modifiable.< T >overridableTargets( type ) : modifiable.< T >allTargets( type );
            final long parentId = modifiable.idAsParent();

            for ( final T target : targets ) {
                boolean autoApplyEverywhere = target.autoApplyEverywhere();
                // With this setting, zones count as local for filtering only: GLOBAL styles drop
                // them and LOCAL keeps them, while addTargets still reads the target's own
                // autoApplyEverywhere.
                if ( target.isZone() && ModelConfiguration.isShadeAlwaysDisplayedAsLocal ) {
                    autoApplyEverywhere = false;
                }
                // GLOBAL styles keep only auto-apply targets, LOCAL keeps only the rest, and all
                // other styles keep both.
                if ( ( style.onlyGlobal && !autoApplyEverywhere ) || ( style.onlyLocal && autoApplyEverywhere ) ) {
                    continue;
                }
                list.add( new Pair2<>( parentId, target ) );
            }
        }

        return list;
    }

    /**
     * Collects the selection's local zones, then walks all of its assembly locations and looks up
     * the accessory mounted in each one. Locations that are empty or hold a modular accessory are
     * skipped. The others contribute the location itself when it is overridable and not
     * auto-applied, and they may also contribute the targets found below.
     */
    private List< Pair2< Long, BaseTarget > > targetsForModifiableSelection( Modifiable selectedModifiable, boolean checkSubLocations ) {
        final ArrayList< Pair2< Long, BaseTarget > > result = new ArrayList<>( targetsAndParentIds(
                selectedModifiable,
                Modifiable.ModifiableType.SHADES,
                TargetStyle.LOCAL
        ) );

        long selfParentId = selectedModifiable.idAsParent();

        List< Pair2< Long, AssemblyLocation > > selfLocations = targetsAndParentIds( selectedModifiable, Modifiable.ModifiableType.ACCESSORIES, TargetStyle.ALL );
        for ( Pair2< Long, AssemblyLocation > locationObj : selfLocations ) {
            long locationId = locationObj.first;
            AssemblyLocation location = locationObj.second;
            Accessory childAccessory = configuration.accessoryOnParentAndLocation( selfParentId, location.id() );
            if ( childAccessory == null ) {
                continue;
            }

            if ( childAccessory.isModular ) {
                continue;
            }

            // Overridable locations that apply everywhere are left out here; the public method
            // adds only an accessory's parent location as global.
            if ( location.overridable() && !location.autoApplyEverywhere() ) {
                result.add( new Pair2<>( selfParentId, location ) );
            }

            // Sub locations are only followed below the top level, or for a modular accessory in a modular furniture
            if ( !checkSubLocations || ( configuration.furniture().isModular && selectedModifiable instanceof Accessory && ( ( Accessory ) selectedModifiable ).isModular ) ) {
                result.addAll( targetsForModifiableSelection( childAccessory, false ) );
            }
        }

        return result;
    }

    /**
     * fetchGlobals chooses between the global-only list and the list of every overridable target.
     */
    private static List< ConfigurableTarget< ? > > targetsOfConfig( Configuration configuration, boolean includeLocation, boolean includeZone, boolean fetchGlobals ) {
        if ( fetchGlobals ) {
            return configuration.targets.globalTargets( includeLocation, includeZone );
        } else {
            return configuration.targets.allOverridableTargets( includeLocation, includeZone );
        }
    }

    /**
     * Returns an empty list for no configurations, or when any configuration lacks furniture.
     * Otherwise the assembly id (if locations are wanted) and the dressing id (if zones are
     * wanted) must be equal across all configurations, with null equal only to null. The first
     * configuration's targets are then kept only if isContainedIn holds for each other
     * configuration's list.
     */
    public static List< ConfigurableTarget< ? > > commonTargetsOf( List< Configuration > configurations, boolean includeLocation, boolean includeZone, boolean fetchGlobals ) {
        HashMap< BaseTarget, List< Configuration > > configIdPerTarget = new HashMap<>();

        if ( configurations.isEmpty() ) {
            return new ArrayList<>();
        }

        for ( Configuration configuration : configurations ) {
            if ( !configuration.hasFurniture() ) {
                return new ArrayList<>();
            }
        }

        Configuration firstConfig = configurations.get( 0 );
        List< ConfigurableTarget< ? > > firstConfigTargets = targetsOfConfig( firstConfig, includeLocation, includeZone, fetchGlobals );

        // A single configuration's list is returned as is, and its allConfigurationInstanceIds are
        // left untouched.
        if ( configurations.size() == 1 ) {
            return firstConfigTargets;
        }

        List< Configuration > subConfigurations = configurations.subList( 1, configurations.size() );

        if ( includeLocation ) {
            Long assemblyId = firstConfig.furniture().assemblyId();
            for ( Configuration configuration : subConfigurations ) {
                if ( !CommonUtils.equalsNullSafe( configuration.furniture().assemblyId(), assemblyId ) ) {
                    return new ArrayList<>();
                }
            }
        }

        if ( includeZone ) {
            Long dressingId = firstConfig.furniture().dressingId();
            for ( Configuration configuration : subConfigurations ) {
                if ( !CommonUtils.equalsNullSafe( configuration.furniture().dressingId(), dressingId ) ) {
                    return new ArrayList<>();
                }
            }
        }

        // Gathers the instance ids of every configuration except the first; the survivors receive
        // these ids below.
        HashSet< Long > configInstanceIds = new HashSet<>();

        for ( Configuration configuration : subConfigurations ) {
            configInstanceIds.add( configuration.instanceId() );
            List< ConfigurableTarget< ? > > targets = targetsOfConfig( configuration, includeLocation, includeZone, fetchGlobals );
            // Removing in place is possible because targetsInternal builds a fresh list on each
            // call, so it shares no state with the configuration.
            final Iterator< ConfigurableTarget< ? > > iterator = firstConfigTargets.iterator();
            while ( iterator.hasNext() ) {
                ConfigurableTarget< ? > target = iterator.next();
                if ( !target.isContainedIn( targets ) ) {
                    iterator.remove();
                }
            }
        }

        for ( ConfigurableTarget< ? > t : firstConfigTargets ) {
            t.allConfigurationInstanceIds.addAll( configInstanceIds );
        }

        return firstConfigTargets;
    }

    /**
     * Orders pairs by their target alone through compareNullSafe, ignoring the parent id, and
     * treats a null pair like a null target. Collections.sort is stable, so pairs with equal
     * targets keep their collection order.
     */
    public static class TargetPairComparator implements Comparator< Pair2< Long, ? extends BaseTarget > > {
        private static final TargetPairComparator INSTANCE = new TargetPairComparator();

        private TargetPairComparator() {
        }

        @Override
        public int compare( Pair2< Long, ? extends BaseTarget > o1, Pair2< Long, ? extends BaseTarget > o2 ) {
            return CommonUtils.compareNullSafe(
                    o1 != null ? o1.second : null,
                    o2 != null ? o2.second : null
            );
        }
    }

    /**
     * onlyConfigurable chooses overridable targets, and onlyGlobal and onlyLocal filter on
     * auto-apply. includeLocations and includeZones are read only by targetsInternal, so LOCAL and
     * ALL use them nowhere when targetsForModifiableSelection uses those styles.
     */
    public enum TargetStyle {

        /**
         * All targets.
         */
        ALL( false, false, false, true, true ),

        /**
         * All subject to be configured targets.
         */
        CONFIGURABLES( true, false, false, true, true ),

        /**
         * All subject to be configured locations.
         */
        CONFIGURABLE_LOCATIONS( true, false, false, true, false ),

        /**
         * All subject to be configured zones.
         */
        CONFIGURABLE_ZONES( true, false, false, false, true ),

        /**
         * Only globals that are subject to be configured.
         */
        GLOBAL( true, true, false, true, true ),

        /**
         * Only global locations that are subject to be configured.
         */
        GLOBAL_LOCATIONS( true, true, false, true, false ),

        /**
         * Only global zones that are subject to be configured.
         */
        GLOBAL_ZONES( true, true, false, false, true ),

        /**
         * Only local targets that are subject to be configured.
         */
        LOCAL( true, false, true, true, true );

        private final boolean onlyConfigurable;
        private final boolean onlyGlobal;
        private final boolean onlyLocal;
        private final boolean includeLocations;
        private final boolean includeZones;

        /**
         * Argument order is onlyConfigurable, onlyGlobal, onlyLocal, includeLocations,
         * includeZones, matching the constants above.
         */
        TargetStyle(
                boolean onlyConfigurable,
                boolean onlyGlobal,
                boolean onlyLocal,
                boolean includeLocations,
                boolean includeZones
        ) {
            this.onlyConfigurable = onlyConfigurable;
            this.onlyGlobal = onlyGlobal;
            this.onlyLocal = onlyLocal;
            this.includeLocations = includeLocations;
            this.includeZones = includeZones;
        }
    }
}
