package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.osmose.core.model.interfaces.parts.ProjectListener;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import app.common.CommonUtils;
import app.common.Pair2;
import d.a.a.b.g.geometry.Placement;
import app.configurator3.AppHelpersKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A project: identity, local tags, configurations and environment, with its saved-for-user/modified state.
 */
public class Project implements Taggable<LocalTag>, Comparable<Project>, ConfigurationListener {

    /** Project names longer than this are truncated in {@link #setName(String)}. */
    public static final int PROJECT_NAME_MAX_LENGTH = 50;

    /**
     * Set by setModified, cleared by setSavedForUser and removeAllIds; equals and hashCode ignore
     * it.
     */
    private boolean isUserModified;

    private boolean isUserSaved;

    private long id = -1L;

    private String name = "";

    /**
     * Starts at construction time; copyIn does not copy it, so a copy keeps its own creation date.
     */
    private Date last_update = new Date();

    /**
     * Ids handed out by prepareConfigurationsToAdd and not yet consumed by addConfiguration; they
     * count as taken so no other configuration can grab them meanwhile.
     */
    private final Set<Long> incomingInstanceIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Basic configurations only; the room configuration is carried by `environment`.
    public final Map<Long, Configuration> configurations = new ConcurrentHashMap<>();

    private final EnvironmentManager environment = new EnvironmentManager();

    /**
     * Transient and never copied by copyIn; a copy starts without a listener until one is
     * assigned.
     */
    public transient ProjectListener projectListener;

    private String photo;

    private final Collection<LocalTag> tags = new HashSet<>();

    /**
     * Total order for sorting: the chosen key first, then newest date, then name, environment and
     * finally id, each tie-breaker skipped if the chosen key already used it.
     */
    @Override
    public int compareTo(final Project another) {
        final ProjectSorting projectSorting = ItemSorting.projectSorting();
        int result = 0;
        boolean dateCompared = false;
        boolean nameAlreadyCompared = false;
        switch (projectSorting) {
            case DATE:
                // Arguments swapped so the most recent project sorts first.
                result = CommonUtils.compareNullSafe(another.last_update, last_update);
                dateCompared = true;
                break;
            case NAME:
                result = CommonUtils.compareStrings(name, another.name);
                nameAlreadyCompared = true;
                break;
            case NAME_INVERSED:
                result = CommonUtils.compareStrings(another.name, name);
                nameAlreadyCompared = true;
                break;
            case PRICE:
                result = CommonUtils.compareNullSafe(getTotalPrice(), another.getTotalPrice());
                break;
            case PRICE_INVERSED:
                result = CommonUtils.compareNullSafe(another.getTotalPrice(), getTotalPrice());
                break;
            // Unknown sorting values fall through to DATE_INVERSED, oldest first.
            default:
            case DATE_INVERSED:
                result = CommonUtils.compareNullSafe(last_update, another.last_update);
                dateCompared = true;
                break;
        }
        if (result == 0 && !dateCompared) {
            result = CommonUtils.compareNullSafe(another.last_update, last_update);
        }
        if (result == 0 && !nameAlreadyCompared) {
            result = CommonUtils.compareStrings(name, another.name);
        }
        // Equal date and name still need separating, so environment and then id break the tie.
        if (result == 0) {
            result = CommonUtils.compareNullSafe(environment, another.environment);
        }
        if (result == 0) {
            result = CommonUtils.compareNullSafe(id, another.id);
        }
        return result;
    }

    /**
     * Add a configuration to the appropriate container: the standard BasicFurniture `configurations` map, or the
     * integrated-room `environment` if the configuration carries a room.
     *
     * @param configuration Desired configuration.
     * @return Instance id of the added copy.
     */
    public long addConfiguration(final Configuration configuration) {
        // The caller's instance is never stored; later edits to it do not reach the project.
        final Configuration copy = configuration.copy();
        // A negative id or one already used by a stored configuration, a reserved id or the room
        // forces a fresh id.
        boolean needToFindNewId =
                copy.instanceId() < 0 || !isIdentifierAvailable(copy.instanceId());
        // An id reserved by prepareConfigurationsToAdd is unavailable only because of its own
        // reservation, so it is consumed and kept instead of being renumbered.
        if (needToFindNewId && incomingInstanceIds.contains(copy.instanceId())) {
            incomingInstanceIds.remove(copy.instanceId());
            needToFindNewId = false;
        }
        if (needToFindNewId) {
            copy.setInstanceId(nextAvailableIdentifier());
        }
        // A room replaces the environment's room configuration and gets no listener; only basic
        // configurations report accessory changes.
        if (copy.isRoom()) {
            environment.setType(EnvironmentType.ROOM_3D);
            environment.room().setConfiguration(copy);
        } else {
            configurations.put(copy.instanceId(), copy);
            copy.configurationListener = this;
        }
        return copy.instanceId();
    }

    /**
     * Adds several configurations and returns their instance ids.
     *
     * @param newConfigurations Collection of the desired configurations.
     * @return List of the instance ids of the added configurations.
     */
    public List<Long> addConfigurations(final Collection<Configuration> newConfigurations) {
        // Ids come back in the iteration order of the input collection.
        final List<Long> ids = new ArrayList<>();
        for (final Configuration configuration : newConfigurations) {
            ids.add(addConfiguration(configuration));
        }
        return ids;
    }

    /**
     * Adds a tag unless its name is empty or the category already holds a tag of that name; a tag
     * of another category throws.
     */
    public boolean addTagOfCategory(
            final LocalTag tag, final LocalTag.ProjectTagCategory projectTagCategory) {
        if (!tag.category().equals(projectTagCategory.dbValue)) {
            throw new IllegalArgumentException("The given tag must be of the given category ! "
                    + "tag category : " + tag.category() + " category : " + projectTagCategory.dbValue);
        }
        if (tag.name().isEmpty()) {
            return false;
        }
        final List<LocalTag> alreadyExisting = tagsOfCategory(projectTagCategory);
        for (final LocalTag existing : alreadyExisting) {
            if (existing.name().equals(tag.name())) {
                return false;
            }
        }
        tags.add(tag);
        return true;
    }

    /**
     * A hidden room is left out; use roomConfiguration(true) to reach it.
     */
    public List<Configuration> allConfigurations() {
        final List<Configuration> all = new ArrayList<>(basicConfigurations());
        if (environment.room().isVisible()) {
            all.add(environment.room().configuration());
        }
        return all;
    }

    /**
     * Live view of the map, not a copy; removals through it bypass the listener handling in
     * removeConfiguration.
     */
    public Collection<Configuration> basicConfigurations() {
        return configurations.values();
    }

    /**
     * Wipes children and, unless kept, identity.
     *
     * @param keepIdentity {@code false} resets id, name, tags, photo ; {@code true} keeps identity, only clearing
     *     children.
     */
    public void clear(final boolean keepIdentity) {
        if (!keepIdentity) {
            this.id = -1L;
            this.name = "";
            this.tags.clear();
            this.photo = null;
        }
        clearConfigurations();
        environment().clear();
        // Pending reservations are dropped too, so ids prepared before clear are no longer
        // protected.
        this.incomingInstanceIds.clear();
    }

    /** Wipes configurations and releases their back-reference. */
    public void clearConfigurations() {
        for (final Configuration configuration : configurations.values()) {
            configuration.configurationListener = null;
        }
        configurations.clear();
    }

    /**
     * Deep copy (identity + children).
     *
     * @return Copy of this.
     */
    public final Project copy() {
        final Project copy = new Project();
        copyIn(copy);
        return copy;
    }

    /**
     * Deep copy into a provided target.
     *
     * @param target Target project.
     */
    public final void copyIn(final Project target) {
        // Clearing the target first keeps its old configurations, tags and reservations from
        // mixing with the copied ones.
        target.clear(false);
        target.setId(this.id);
        target.isUserSaved = this.isUserSaved;
        target.isUserModified = this.isUserModified;
        target.setName(this.name);
        this.environment().copyIn(target.environment);
        target.clearConfigurations();
        for (final Map.Entry<Long, Configuration> entry : this.configurations.entrySet()) {
            // Each configuration is copied and re-pointed at the target, so events from the copy
            // never reach this project.
            final Configuration configCopy = entry.getValue().copy();
            target.configurations.put(entry.getKey(), configCopy);
            configCopy.configurationListener = target;
        }
        target.setPhoto(this.photo);
        // The tag objects themselves are shared with the copy, not duplicated.
        target.tags.addAll(this.tags);
    }

    public boolean displayPrice() {
        return displayPrice(null);
    }

    public EnvironmentManager environment() {
        return environment;
    }

    /**
     * The modified/saved flags, last update date and listener do not take part in equality.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final Project project = (Project) object;
        if (id != project.id()) {
            return false;
        }
        if (!environment.equals(project.environment)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(name, project.name)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(tags, project.tags)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(photo, project.photo)) {
            return false;
        }
        return configurations.equals(project.configurations);
    }

    /**
     * Returns null when no tag has that category; set iteration order decides which tag is first.
     */
    public LocalTag firstTagOfCategory(final LocalTag.ProjectTagCategory projectTagCategory) {
        for (final LocalTag tag : tags) {
            if (CommonUtils.equalsNullSafe(tag.category(), projectTagCategory.dbValue)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Return a configuration in project by its instanceId.
     *
     * @param instanceId Configuration's id.
     * @param includeRoomConfiguration Search in room configuration too.
     * @return Configuration with this instanceId or null.
     */
    public Configuration getConfiguration(final long instanceId, final boolean includeRoomConfiguration) {
        final Configuration conf = configurations.get(instanceId);
        // The room is searched only in a 3D room environment and only when the basic map has no
        // match.
        if (conf == null && includeRoomConfiguration && environment.type() == EnvironmentType.ROOM_3D) {
            return environment.room().configurationIfMatch(instanceId);
        }
        return conf;
    }

    /**
     * Return a configuration in project by its Database id.
     *
     * @param databaseId Configuration's id.
     * @return Configuration with this id or null.
     */
    public Configuration getConfigurationByDBId(final long databaseId) {
        for (final Configuration conf : configurations.values()) {
            if (conf.getId() == databaseId) {
                return conf;
            }
        }
        return null;
    }

    public Date getLastUpdateDate() {
        return last_update;
    }

    /**
     * Only basic configurations contribute; the room configuration is never priced.
     */
    public BigDecimal getTotalEcotax() {
        BigDecimal total = BigDecimal.ZERO;
        for (final Configuration conf : configurations.values()) {
            total = total.add(conf.ecotax());
        }
        return total;
    }

    public BigDecimal getTotalPrice() {
        return getTotalPrice(null);
    }

    public String getTotalPriceAsStringWithMoneySymbol() {
        return getTotalPriceAsStringWithMoneySymbol(null);
    }

    public final boolean hasConfigurationWithVariants() {
        for (Configuration configuration : basicConfigurations()) {
            if (configuration.hasFurniture() && configuration.furniture().hasMultipleVariants()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the project has a room configuration that is not visible.
     *
     * @return True if the project has a hidden room configuration.
     */
    public final boolean hasHiddenRoomConfiguration() {
        // A room with content but not visible counts as hidden, e.g. after hideRoomConfiguration.
        return !environment.room().isVisible() && !environment.room().isEmpty();
    }

    @Override
    public int hashCode() {
        int result = CommonUtils.combineHash(0, id);
        result = CommonUtils.combineHash(result, environment.hashCode());
        result = CommonUtils.combineHash(result, name);
        result = CommonUtils.combineHash(result, tags);
        result = CommonUtils.combineHash(result, photo);
        result = CommonUtils.combineHash(result, configurations);
        return result;
    }

    /** Deactivate room configuration. */
    public void hideRoomConfiguration() {
        // Setting the instance id to -1 is what makes the room count as not visible and frees its
        // id for reuse.
        environment.room().configuration().setInstanceId(-1L);
    }

    public long id() {
        return id;
    }

    /**
     * A stored project has a positive id; -1 means not yet saved.
     */
    public final boolean isSaved() {
        return id > 0;
    }

    public final boolean isSavedForUser() {
        return isUserSaved && isSaved();
    }

    /**
     * Whether the user modified the project since it was last saved for the user.
     *
     * @return True if this item was modified
     */
    public final boolean isUserModified() {
        return isUserModified;
    }

    /**
     * Compute current last Configuration of basicConfigurations.
     *
     * @return Last Configuration
     */
    public final Configuration lastConfiguration() {
        Configuration last = null;
        for (final Configuration conf : configurations.values()) {
            // Ties keep the first found, which depends on map iteration order; null when there are
            // no basic configurations.
            if (last == null || conf.getCreationDate().after(last.getCreationDate())) {
                last = conf;
            }
        }
        return last;
    }

    // Priority:
    //
    // 1. project photo file
    // 2. environment photo
    // 3. first configuration photo found
    public final String mainPhoto() {
        // The photo path is used only if the file exists; a dangling path falls through to the
        // environment photo.
        String main = (Model.files().fileIfExist(photo) != null) ? AppHelpersKt.toFileUrl(photo) : null;
        if (main == null) {
            main = environment.mainPhoto();
        }
        if (main == null) {
            for (final Configuration conf : configurations.values()) {
                main = conf.mainPhoto();
                if (main != null) {
                    break;
                }
            }
        }
        return main;
    }

    /**
     * Move an accessory of a given configuration.
     *
     * @param configurationId Id corresponding to the configuration.
     * @param instanceId Id corresponding to the accessory.
     * @param placement Placement.
     * @return The configuration and the move status.
     */
    public Pair2<Configuration, Pair2<Accessory, Boolean>> moveAccessory(
            final long configurationId, final long instanceId, final Placement placement) {
        Pair2<Configuration, Pair2<Accessory, Boolean>> result = null;
        boolean moved = false;
        Accessory accessory = null;
        final Configuration configuration = configurations.get(configurationId);
        // The accessory is looked up whenever the configuration exists.
        if (configuration != null) {
            accessory = configuration.accessoryForInstanceId(instanceId);
            if (accessory != null && !accessory.transformations().equals(placement)) {
                accessory.setTransformations(placement);
                moved = true;
            }
        }
        // Null means no such configuration or accessory; a non-null result with false means it was
        // already at that placement.
        if (accessory != null) {
            result = new Pair2<Configuration, Pair2<Accessory, Boolean>>(
                    configuration, new Pair2<Accessory, Boolean>(accessory, moved));
        }
        return result;
    }

    /**
     * Move a basic configuration.
     *
     * @param configurationId Instance id of the configuration.
     * @param placement Placement.
     * @return The configuration and the move status.
     */
    public Pair2<Configuration, Boolean> moveConfiguration(
            final long configurationId, final Placement placement) {
        boolean moved = false;
        Configuration configuration = configurations.get(configurationId);
        if (configuration != null && !configuration.transformations().equals(placement)) {
            configuration.setTransformations(placement);
            moved = true;
        }
        // Null when the id is unknown; false when the configuration was already at that placement.
        if (configuration != null) {
            return new Pair2<>(configuration, moved);
        }
        return null;
    }

    public String name() {
        return name;
    }

    /**
     * Called by an updated configuration when an accessory is added. Forwarded to the project listener.
     *
     * @param configuration Configuration updated.
     * @param addedAccessory Added accessory.
     */
    @Override
    public void onAccessoryAdded(final Configuration configuration, final Accessory addedAccessory) {
        if (projectListener != null) {
            projectListener.onAccessoryAdded(configuration, addedAccessory);
        }
    }

    /** @see ConfigurationListener#onAccessoryRemoved(Configuration, Accessory, Accessory) */
    @Override
    public void onAccessoryRemoved(
            final Configuration configuration,
            final Accessory removedAccessory,
            final Accessory removedCaster) {
        if (projectListener != null) {
            projectListener.onAccessoryRemoved(configuration, removedAccessory, removedCaster);
        }
    }

    public String photo() {
        return photo;
    }

    /**
     * Reserves a unique instance id for each configuration before they are added to this project.
     *
     * @param newConfigurations Configurations to add to this project.
     */
    public void prepareConfigurationsToAdd(final Collection<Configuration> newConfigurations) {
        // Ids are reserved one by one, so each reservation makes the next search skip it: on an
        // empty project three configurations get 1, 2 and 3.
        for (final Configuration configuration : newConfigurations) {
            final long id = nextAvailableIdentifier();
            incomingInstanceIds.add(id);
            configuration.setInstanceId(id);
        }
    }

    /**
     * Clean the project content before saving it, and possibly back up the project photo. Removes all ids, since a new
     * project needs to be saved with new ids.
     *
     * @param environmentBackup Passed to the environment preparation.
     * @param backupPhoto Copy photo file if true.
     * @param forQuotation Drop the project photo if true.
     */
    public final void prepareForCreation(
            final boolean environmentBackup, final boolean backupPhoto, final boolean forQuotation) {
        // Ids go first so the copy is saved as a new record rather than overwriting the stored
        // one.
        removeAllIds();
        if (forQuotation) {
            photo = null;
        }
        // Runs after the quotation check, so a quotation never copies a photo file.
        if (backupPhoto && photo != null) {
            final String photoCopy = Model.files()
                    .fileFor(DirectoryType.PROJECT_SCREENSHOT, CommonUtils.generateJpgName());
            photo = Model.files().copyFile(photo, photoCopy);
        }
        environment.prepareForCreation(environmentBackup);
    }

    /** Remove all local ids for this entity and its children. */
    public final void removeAllIds() {
        this.id = -1L;
        // A freshly reset project is not considered modified by the user.
        isUserModified = false;
        environment.removeAllIds();
        for (final Configuration configuration : this.basicConfigurations()) {
            configuration.setId(-1L);
        }
        for (final LocalTag tag : this.tags) {
            tag.setId(-1L);
        }
    }

    /**
     * Remove a basic configuration based on its instance id and notify the project listener. The room is cleared if
     * it matches the id.
     *
     * @param instanceId Instance identifier of the configuration to delete.
     */
    public void removeConfiguration(final long instanceId) {
        final Configuration removed = configurations.remove(instanceId);
        if (removed != null) {
            removed.configurationListener = null;
            if (projectListener != null) {
                projectListener.onConfigurationRemoved(removed);
            }
        }
        // Also runs when no basic configuration matched; the room listener is not notified.
        if (environment.room().matches(instanceId)) {
            environment.room().clear();
        }
    }

    /**
     * Replace an unique tag of category.
     *
     * @param nullableProjectTag Tag to add, if null just remove previously defined tag of this type.
     * @param projectTagCategory Category of the tag.
     */
    public void replaceUniqueTagOfCategory(
            final LocalTag nullableProjectTag,
            final LocalTag.ProjectTagCategory projectTagCategory) {
        if (nullableProjectTag != null && !nullableProjectTag.category().equals(projectTagCategory.dbValue)) {
            throw new IllegalArgumentException("The given tag must be of the given category ! "
                    + "tag category : " + nullableProjectTag.category() + " category : " + projectTagCategory.dbValue);
        }
        // Every tag of the category is removed, not just one, so at most one remains afterwards.
        final List<LocalTag> oldTags = tagsOfCategory(projectTagCategory);
        tags.removeAll(oldTags);
        if (nullableProjectTag != null) {
            tags.add(nullableProjectTag);
        }
    }

    /**
     * Null when the environment is not a 3D room, the room is empty, or it is hidden and hidden
     * rooms were not requested.
     */
    public final Configuration roomConfiguration(final boolean includeDisabledRoomConfiguration) {
        if (environment.type() == EnvironmentType.ROOM_3D) {
            if (environment.room().isEmpty()) {
                return null;
            }
            if (includeDisabledRoomConfiguration || environment.room().isVisible()) {
                return environment.room().configuration();
            }
        }
        return null;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setLastUpdateDate(final Date lastUpdateDate) {
        this.last_update = lastUpdateDate;
    }

    public void setModified() {
        this.isUserModified = true;
    }

    public void setName(final String name) {
        String newName = name;
        // Longer names are cut to the first 50 characters; null becomes an empty name.
        if (newName != null && newName.length() > PROJECT_NAME_MAX_LENGTH) {
            newName = newName.substring(0, PROJECT_NAME_MAX_LENGTH);
        }
        this.name = (newName != null) ? newName : "";
    }

    public void setPhoto(final String photo) {
        this.photo = photo;
    }

    public final void setSavedForUser() {
        this.isUserSaved = true;
        this.isUserModified = false;
    }

    @Override
    public long taggableId() {
        return id;
    }

    @Override
    public TaggableType taggableType() {
        return TaggableType.PROJECT;
    }

    @Override
    public Collection<LocalTag> tags() {
        return tags;
    }

    public List<LocalTag> tagsOfCategory(final LocalTag.ProjectTagCategory projectTagCategory) {
        final List<LocalTag> filtered = new ArrayList<>();
        for (final LocalTag tag : tags) {
            if (CommonUtils.equalsNullSafe(tag.category(), projectTagCategory.dbValue)) {
                filtered.add(tag);
            }
        }
        return filtered;
    }

    /**
     * An id is free only if it is not reserved, not a basic configuration key, and not the room's
     * id.
     */
    private boolean isIdentifierAvailable(final long id) {
        return !incomingInstanceIds.contains(id)
                && !configurations.containsKey(id)
                && !environment.room().matches(id);
    }

    /**
     * Linear search from 1 returns the smallest free id, so gaps left by removals are filled
     * first.
     */
    private long nextAvailableIdentifier() {
        long id = 1L;
        while (!isIdentifierAvailable(id)) {
            id++;
        }
        return id;
    }

    /**
     * Whether the total price regarding only some configurations is positive.
     *
     * @param configurationsForPrice Null if all configurations else only specific ones
     * @return True if the total price is greater than zero
     */
    public boolean displayPrice(final List<Long> configurationsForPrice) {
        final BigDecimal projectPrice = getTotalPrice(configurationsForPrice);
        return projectPrice.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * The total project price regarding only some configurations
     *
     * @param configurationsForPrice Null if all configurations else only specific ones
     * @return The total project price
     */
    public BigDecimal getTotalPrice(final List<Long> configurationsForPrice) {
        BigDecimal total = BigDecimal.ZERO;
        for (final Configuration conf : configurations.values()) {
            // An empty list prices nothing and yields zero, unlike null which prices everything.
            if (configurationsForPrice == null || configurationsForPrice.contains(conf.instanceId())) {
                total = total.add(conf.price());
            }
        }
        return total;
    }

    /**
     * The total project price regarding only some configurations, formatted with the money symbol
     *
     * @param configurationsForPrice Null if all configurations else only specific ones
     * @return The formatted total project price
     */
    public String getTotalPriceAsStringWithMoneySymbol(final List<Long> configurationsForPrice) {
        // The money format comes from the first configuration that has a catalog, else the main
        // catalog.
        Catalog catalog = null;
        for (Configuration configuration : configurations.values()) {
            catalog = configuration.catalog();
            if (catalog != null) {
                break;
            }
        }
        if (catalog == null) {
            catalog = Model.controller().mainCatalog();
        }
        return PriceUtils.priceAsString(catalog, getTotalPrice(configurationsForPrice));
    }
}
