/*
 * Models a multiple-choice search field whose selection lives in one map from tag to a selected
 * flag, with one sub-item row per tag. A default tag with a negative id stands for no filter and
 * is selected exactly when no tag with a non-negative id is selected; loadSelection, setSelected
 * and reset keep that rule. setSelected also mirrors changes into the given ShadeSearch under this
 * item's position, while loadSelection and reset only touch the map.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Defines an element of a search view corresponding to a multiple-value field.
 *
 */
public class SearchItemMultiple extends SearchItem {

    /**
     * Ordered by ServerTag's natural ordering; sub-items read their selection from here through
     * isSelected.
     */
    private final SortedMap<ServerTag, Boolean> choices = new TreeMap<>();
    private final TreeSet<SearchItemMultipleSubItem> subItems = new TreeSet<>();
    private final ServerTag defaultTag;

    private boolean isExpanded;

    public SearchItemMultiple(
        Catalog catalog,
        String defaultLabel,
        String label,
        int position
    ) {
        super(
            SearchItemType.MULTIPLE,
            position,
            label
        );
        // Its negative id is what the id tests below use to tell it apart from real tags.
        defaultTag = new ServerTag(
            Long.MIN_VALUE,
            defaultLabel,
            catalog,
            Integer.MIN_VALUE
        );
        choices.put(defaultTag, true);
        subItems.add(new SearchItemMultipleSubItem(this, defaultTag, position + 1, true));
    }

    public void addChoices(List<ServerTag> tags) {
        // New rows follow the existing ones: with position 10 the default row sits at 11, so two
        // added tags get 12 and 13.
        long position = this.position + subItems.size() + 1L;
        for (ServerTag choice : tags) {
            choices.put(choice, false);
            subItems.add(new SearchItemMultipleSubItem(this, choice, position));
            position++;
        }
    }

    public Map<ServerTag, Boolean> choices() {
        return choices;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isSelected(SearchItemMultipleSubItem subItem) {
        return choices.get(subItem.tag());
    }

    /**
     * Only tags whose id is in the list stay selected, and the default is then selected when none
     * are.
     */
    public void loadSelection(List<Long> subItemsIds) {
        for (Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            if (entry.getKey().id() >= 0L) {
                entry.setValue(subItemsIds.contains(entry.getKey().id()));
            }
        }
        choices.put(defaultTag, Boolean.valueOf(selectedItemsCount() <= 0));
    }

    @Override
    public void reset() {
        for (Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            entry.setValue(Boolean.valueOf(entry.getKey().id() < 0L));
        }
    }

    public int selectedItemsCount() {
        int count = 0;
        for (Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
            if (entry.getKey().id() >= 0L) {
                if (entry.getValue().booleanValue()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setSelected(
        ServerTag tag,
        boolean isSelected,
        ShadeSearch shadeSearch
    ) {
        // Selecting the default clears every real selection and removes each from the search;
        // deselecting it leaves the search alone, and the recount below selects it again if
        // nothing else is.
        if (tag.id() < 0L) {
            if (isSelected) {
                for (Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
                    if (entry.getKey().id() >= 0L) {
                        if (entry.getValue()) {
                            entry.setValue(false);
                            shadeSearch.removeTag(
                                position,
                                entry.getKey().id()
                            );
                        }
                    }
                }
            }
        } else if (isSelected) {
            shadeSearch.addTag(position, tag.id());
        } else {
            shadeSearch.removeTag(position, tag.id());
        }
        // A tag missing from the map is still forwarded to the search but is not added here.
        if (choices.containsKey(tag)) {
            choices.put(tag, isSelected);
        }
        choices.put(defaultTag, Boolean.valueOf(selectedItemsCount() <= 0));
    }

    public Set<SearchItemMultipleSubItem> subItems() {
        return subItems;
    }

}
