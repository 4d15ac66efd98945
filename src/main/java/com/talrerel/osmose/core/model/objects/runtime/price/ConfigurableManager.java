package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Applies price configurations to prices. */
public final class ConfigurableManager implements Serializable {
  /**
   * Used to turn a percent value into a fraction when applying PERCENT_FURNITURE_PRICE.
   */
  private static final BigDecimal PERCENT_DIVIDER = new BigDecimal(100);

  /**
   * For each {@link PriceConfiguration} id, store the list of {@link PriceConfigurable}s
   * which are currently applying their effect.
   */
  private final Map<Long, List<PriceConfigurable>> activatedRules;

  /**
   * For each {@link PriceConfiguration} id, store the list of {@link PriceConfigurable}s
   * which are (or would be) applying their effect, in their order of addition.
   */
  private final Map<Long, List<PriceConfigurable>> applicableRules;

  private final ConfigurationPrices configPrice;

  public ConfigurableManager(final ConfigurationPrices configPrice) {
    this.activatedRules = new HashMap<>();
    this.applicableRules = new HashMap<>();
    this.configPrice = configPrice;
  }

  /**
   * Apply the effect of the {@link PriceConfiguration} on the {@link PriceConfigurable} and return
   * the new price.
   *
   * @param configuration The price configuration to apply, giving the rule logic.
   * @param configurable The configurable applying the effect, giving the rule value.
   * @param currentPrice The price to modify.
   * @param isApplicable If the rule is activated for this configurable.
   * @return The new price after the application of the effect.
   */
  private BigDecimal applyRuleFor(
      final PriceConfiguration configuration,
      final PriceConfigurable configurable,
      final BigDecimal currentPrice,
      final boolean isApplicable) {
    // Each variable decides how the price changes. PERCENT_FURNITURE_PRICE replaces the current
    // price, not adds to it. For example, a furniture price of 200 with value 15 gives 200*15/100
    // = 30. When the rule is inactive it gives 0.
    switch (configuration.variable()) {
      case PERCENT_FURNITURE_PRICE:
        return isApplicable
            ? this.configPrice
                .furniture()
                .price()
                .multiply(configurable.mainValueFor(configuration.variable()))
                .divide(PERCENT_DIVIDER, 4)
            : BigDecimal.ZERO;
      case IGNORE_PRICE:
        // An active IGNORE_PRICE makes the item free. When inactive, the price passes through
        // unchanged.
        return isApplicable ? BigDecimal.ZERO : currentPrice;
      default:
        throw new IllegalArgumentException("Price configuration variable not supported");
    }
  }

  /**
   * Only BasePart instances can count as placed in the configuration. Any other configurable
   * always returns false here.
   */
  private boolean isInConfiguration(final PriceConfigurable configurable) {
    return configurable instanceof BasePart
        && this.configPrice.configuration.containsPartInstance((BasePart) configurable);
  }

  /**
   * Compute a price configurable mapping where the key is the target id and the value the
   * priceConfigurable List
   *
   * @param priceConfigurables The list of items having price configurations on the configuration.
   */
  private static Map<Long, List<PriceConfigurable>> priceConfigurablesByTarget(
      final Collection<PriceConfigurable> priceConfigurables) {
    // Groups the items by target id, keeping their input order within each group. A null input
    // gives an empty map.
    final HashMap<Long, List<PriceConfigurable>> associatedPriceConfigurables = new HashMap<>();
    if (priceConfigurables == null) {
      return associatedPriceConfigurables;
    }

    for (final PriceConfigurable priceConfigurable : priceConfigurables) {
      final long targetId = priceConfigurable.priceConfigurableInfo().targetId();
      List<PriceConfigurable> concernedPriceConfigurables = associatedPriceConfigurables.get(targetId);
      if (concernedPriceConfigurables == null) {
        concernedPriceConfigurables = new ArrayList<>();
        associatedPriceConfigurables.put(targetId, concernedPriceConfigurables);
      }

      concernedPriceConfigurables.add(priceConfigurable);
    }

    return associatedPriceConfigurables;
  }

  /**
   * Get the items of the applicableItem collection having the given target id.
   *
   * @param applicableItem The items in the current configuration with price configurations.
   * @param targetId The target id to look for.
   * @return A {@code List} of all the applicable configurables corresponding to the target id.
   */
  private static List<PriceConfigurable> priceConfigurablesOfTarget(
      final Collection<PriceConfigurable> applicableItem, final long targetId) {
    // Rebuilds the whole grouping on every call. The returned list is new each time (or the
    // immutable empty list), so callers may only modify it when it is non-empty.
    final List<PriceConfigurable> configurations =
        priceConfigurablesByTarget(applicableItem).get(targetId);
    if (configurations == null) {
      return Collections.emptyList();
    } else {
      return configurations;
    }
  }

  private boolean shouldActivateRule(
      final PriceConfigurable configurable,
      final PriceConfiguration priceConfiguration,
      final boolean isInConfiguration) {
    boolean shouldBeActivated = false;
    // Items already in the configuration only read the activation state that updateRule has built.
    // The rest of this method answers a hypothetical: would this item activate the rule if it were
    // added?
    if (isInConfiguration) {
      shouldBeActivated =
          this.activatedRules.containsKey(priceConfiguration.id())
              && this.activatedRules.get(priceConfiguration.id()).contains(configurable);
      return shouldBeActivated;
    }

    final List<PriceConfigurable> currentlyActivated =
        this.activatedRules.get(priceConfiguration.id());
    switch (priceConfiguration.application()) {
      case ACCESSORIES:
        shouldBeActivated = true;
        /** A configurable without target cannot activate the rule. */
        final long targetId = configurable.priceConfigurableInfo().targetId();
        // A target id of -1 means the item has no target, so the rule stays inactive.
        if (targetId == -1) {
          shouldBeActivated = false;
        }
        break;
      case ONCE_BY_CONFIGURATION:
        /** The rule can be activated when nothing is active yet. */
        final boolean canBeActivated =
            currentlyActivated == null || currentlyActivated.isEmpty();
        /**
         * A rule may be applied on this configurable if the list of currently activated rules
         * contains a configurable at the same location.
         */
        final boolean replacesConfigurable =
            !canBeActivated && willReplaceIn(configurable, currentlyActivated);
        shouldBeActivated = canBeActivated || replacesConfigurable;
        break;
      case ALL_BUT_ONE_BY_TARGET:
        final long currentParametricPriceConfigurationId = priceConfiguration.id();
        final long modelId = configurable.priceConfigurableInfo().targetId();

        /** Nothing can be activated if no applicable configurable shares this target. */
        final List<PriceConfigurable> concernedPriceConfigurables =
            priceConfigurablesOfTarget(
                this.applicableRules.get(currentParametricPriceConfigurationId), modelId);
        // Returning here also keeps the removeAll below away from the immutable empty list.
        if (concernedPriceConfigurables.isEmpty()) {
          shouldBeActivated = false;
          break;
        }

        final List<PriceConfigurable> activatedConfigurables =
            priceConfigurablesOfTarget(
                this.activatedRules.get(currentParametricPriceConfigurationId), modelId);
        /** Keep only the applicable configurables which are not activated yet. */
        concernedPriceConfigurables.removeAll(activatedConfigurables);

        // The item activates the rule unless it would take the place of the one non-activated item
        // at its location. That item is the one left at full price.
        shouldBeActivated = !willReplaceIn(configurable, concernedPriceConfigurables);
        break;
      default:
        throw new IllegalArgumentException(
            "Price configuration application not " + "supported");
    }

    return shouldBeActivated;
  }

  /**
   * Update the rules concerned by the event happened on the configurable.
   *
   * @param priceConfiguration The rule to update.
   */
  private void updateRule(final PriceConfiguration priceConfiguration) {
    final List<PriceConfigurable> applicableList =
        this.applicableRules.get(priceConfiguration.id());
    // Leaves the activation list untouched, even if stale entries are still in it.
    if (applicableList == null || applicableList.isEmpty()) {
      /** The rule isn't applicable anywhere, so nothing to do. */
      return;
    }
    List<PriceConfigurable> activationList = this.activatedRules.get(priceConfiguration.id());
    if (activationList == null) {
      activationList = new ArrayList<>();
      this.activatedRules.put(priceConfiguration.id(), activationList);
    }

    switch (priceConfiguration.application()) {
      case ACCESSORIES:
        for (final PriceConfigurable configurable : applicableList) {
          final long targetId = configurable.priceConfigurableInfo().targetId();
          if (targetId != -1 && !activationList.contains(configurable)) {
            activationList.add(configurable);
          }
        }

        break;

      case ONCE_BY_CONFIGURATION:
        if (activationList.isEmpty()) {
          // Only the first applicable item, in order of addition, gets the rule. It stays active
          // until it is removed.
          activationList.add(applicableList.get(0));
        }
        break;

      case ALL_BUT_ONE_BY_TARGET:
        /** Get the mapping of applicable and current ids by model id */
        final Map<Long, List<PriceConfigurable>> applicableItemsByModelId =
            priceConfigurablesByTarget(applicableList);
        final Map<Long, List<PriceConfigurable>> activeItemsByModelId =
            priceConfigurablesByTarget(activationList);

        /** Process for each model id */
        final Set<Long> modelIds =
            Sets.newHashSet(applicableItemsByModelId.keySet());
        modelIds.addAll(activeItemsByModelId.keySet());
        // Items in the active list are also in the applicable list, because removal takes items
        // out of both. So model ids that are only active are skipped at the continue.
        for (final long modelId : modelIds) {
          List<PriceConfigurable> newApplicableItems = applicableItemsByModelId.get(modelId);
          if (newApplicableItems == null || newApplicableItems.isEmpty()) {
            continue;
          }

          List<PriceConfigurable> newActiveItems = activeItemsByModelId.get(modelId);
          if (newActiveItems == null) {
            newActiveItems = new ArrayList<>();
          }
          // All are active once the one left at full price is removed: the first is left again.
          if (newApplicableItems.size() == newActiveItems.size()) {
            activationList.remove(newApplicableItems.get(0));
          }
          /** The active item list is filled enough. */
          if (newApplicableItems.size() == newActiveItems.size() - 1) {
            continue;
          }

          /** Remove the items already active. */
          newApplicableItems.removeAll(newActiveItems);

          /** Skip the first item and add the other items to the activation list. */
          for (int indexApplicableItem = 1;
              indexApplicableItem < newApplicableItems.size();
              indexApplicableItem++) {
            // Starts at index 1, so one non-activated item is always left per model id. Because
            // already-active items were removed first, each call may add more of the remaining
            // items.
            activationList.add(newApplicableItems.get(indexApplicableItem));
          }
        }
        break;
      default:
        throw new IllegalArgumentException("Price configuration application not supported");
    }
  }

  /**
   * Return true if the configurable has the same location as one of the collection elements.
   *
   * @param configurable The configurable to compare to the collection elements.
   * @param priceConfigurables The configurables to compare the configurable location to.
   * @return Either or not the location of configurable is in the collection.
   */
  private static boolean willReplaceIn(
      final PriceConfigurable configurable,
      final Collection<PriceConfigurable> priceConfigurables) {
    if (priceConfigurables == null) {
      return false;
    }
    // Locations are compared by hash code only. Two different locations with equal hashes count as
    // the same.
    final int randomLocationHashcode = configurable.locationHashcode();

    for (final PriceConfigurable concernedPriceConfigurable : priceConfigurables) {
      final int currentLocationHashcode = concernedPriceConfigurable.locationHashcode();
      if (currentLocationHashcode == randomLocationHashcode) {
        return true;
      }
    }
    return false;
  }

  public BigDecimal adjustPriceOf(
      final PriceConfigurable priceConfigurable, final BigDecimal currentPrice) {
    // Items with no price configuration keep their price unchanged and never touch the rule maps.
    if (!priceConfigurable.hasPriceConfigurations()) {
      return currentPrice;
    }

    BigDecimal adjustedPrice = currentPrice;
    final boolean isApplicable = this.isInConfiguration(priceConfigurable);
    // Rules are applied in the item's own order, and each one receives the price from the previous
    // rule. An IGNORE_PRICE that comes after a percent rule wipes it out to 0.
    for (final PriceConfiguration priceConfiguration :
        priceConfigurable.priceConfigurations()) {
      adjustedPrice =
          this.applyRuleFor(
              priceConfiguration,
              priceConfigurable,
              adjustedPrice,
              this.shouldActivateRule(priceConfigurable, priceConfiguration, isApplicable));
    }
    return adjustedPrice;
  }

  /**
   * Return true if the priceConfiguration is activated on the priceConfigurable.
   *
   * @param priceConfigurable The item with PriceConfiguration that can be active or not.
   * @param priceConfiguration The priceConfiguration the item may apply.
   * @return If the priceConfiguration is active on the priceConfigurable.
   */
  public boolean isRuleActivated(
      final PriceConfigurable priceConfigurable,
      final PriceConfiguration priceConfiguration) {
    final List<PriceConfigurable> concernedPriceConfigurables =
        this.activatedRules.get(priceConfiguration.id());
    return concernedPriceConfigurables != null && concernedPriceConfigurables.contains(priceConfigurable);
  }

  /**
   * Notify that a priceConfigurable has been added to the configuration, updating the related rules
   * if necessary.
   * @param priceConfigurable The item added in the configuration.
   */
  public void notifyItemAdded(final PriceConfigurable priceConfigurable) {
    for (final PriceConfiguration priceConfiguration :
        priceConfigurable.priceConfigurations()) {
      if (this.applicableRules.containsKey(priceConfiguration.id())) {
        final List<PriceConfigurable> applicableList =
            this.applicableRules.get(priceConfiguration.id());
        // Stops the same item from being listed twice for one rule.
        if (!applicableList.contains(priceConfigurable)) {
          applicableList.add(priceConfigurable);
        }
      } else {
        this.applicableRules.put(
            priceConfiguration.id(), Lists.newArrayList(priceConfigurable));
      }
      // Activation only grows here. An item already active is never deactivated when others are
      // added.
      this.updateRule(priceConfiguration);
    }
  }

  /**
   * Notify that a priceConfigurable has been removed from the configuration, updating the related
   * rules if necessary.
   * @param priceConfigurable The item removed from the configuration.
   */
  public void notifyItemRemoved(final PriceConfigurable priceConfigurable) {
    for (final PriceConfiguration priceConfiguration :
        priceConfigurable.priceConfigurations()) {
      if (this.activatedRules.containsKey(priceConfiguration.id())) {
        // The item is removed from both lists before the update, so the update cannot pick it
        // again.
        this.activatedRules.get(priceConfiguration.id()).remove(priceConfigurable);
      }
      if (this.applicableRules.containsKey(priceConfiguration.id())) {
        this.applicableRules.get(priceConfiguration.id()).remove(priceConfigurable);
      }
      this.updateRule(priceConfiguration);
    }
  }
}
