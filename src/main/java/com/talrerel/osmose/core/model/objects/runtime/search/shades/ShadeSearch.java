/*
 * Holds a user's shade search state and flattens it into a ShadeSearchOutput snapshot through
 * simplifiedOutput. The state is made of selected tags grouped by tag group, free text, and an
 * optional section and category restriction. addTag creates a group's set on first use and
 * removeTag drops the group once its set is empty. reset clears everything, while resetUserValues
 * clears only tags and text and keeps the section and category. The output splits the category
 * list into positive ids and the raw list.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.shades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShadeSearch implements Serializable {
  /**
   * Keyed by tag group id, and each set holds that group's selected tag ids, so adding the same
   * tag twice keeps one entry.
   */
  private final Map<Long, Set<Long>> selectedSearchTagIds = new HashMap<>();
  private final long otherShadeCategoryId;
  private List<Long> categoryIds;
  private String currentSearchString;
  private Long sectionNumber;

  public ShadeSearch(long otherShadeCategoryId) {
    this.otherShadeCategoryId = otherShadeCategoryId;
  }

  public void addTag(long groupId, long tagId) {
    Set<Long> groupTags = selectedSearchTagIds.get(groupId);
    if (groupTags == null) {
      groupTags = new HashSet<>();
      selectedSearchTagIds.put(groupId, groupTags);
    }
    groupTags.add(tagId);
  }

  public String currentSearchString() {
    return currentSearchString;
  }

  public boolean isActive() {
    // Only selected tags or non-empty text make the search active, and a section or category alone
    // does not.
    return !(selectedSearchTagIds.isEmpty() && (currentSearchString == null || currentSearchString.isEmpty()));
  }

  public void removeTag(long groupId, long tagId) {
    Set<Long> groupTags = selectedSearchTagIds.get(groupId);
    if (groupTags != null) {
      groupTags.remove(tagId);
      // Dropping the emptied group lets selectedTagIds return null and isActive return false once
      // the last tag of the last group is removed.
      if (groupTags.isEmpty()) {
        selectedSearchTagIds.remove(groupId);
      }
    }
  }

  public void reset() {
    resetUserValues();
    sectionNumber = null;
    categoryIds = null;
  }

  public void resetUserValues() {
    selectedSearchTagIds.clear();
    currentSearchString = null;
  }

  /** @return null if no tag is selected, else the selected tag ids of each non-empty group */
  public List<List<Long>> selectedTagIds() {
    final List<List<Long>> result = new ArrayList<>();
    for (Map.Entry<Long, Set<Long>> group : selectedSearchTagIds.entrySet()) {
      if (!group.getValue().isEmpty()) result.add(new ArrayList<>(group.getValue()));
    }
    // Returns null instead of an empty list, and the order of the groups follows HashMap iteration
    // rather than the order in which they were added.
    return !result.isEmpty() ? result : null;
  }

  public List<Long> selectedTagIdsForGroup(long groupId) {
    final List<Long> result = new ArrayList<>();
    Set<Long> selectedTags = selectedSearchTagIds.get(groupId);
    if (selectedTags != null) {
      result.addAll(selectedTags);
    }
    return result;
  }

  public void setSearchString(String searchString) {
    currentSearchString = searchString;
  }

  /**
   * Replaces any earlier category list with a new one-element list, so only the latest category is
   * kept.
   */
  public final void setSectionAndCategory(long sectionNumber, long categoryId) {
    this.categoryIds = new ArrayList<>();
    this.categoryIds.add(categoryId);
    this.sectionNumber = sectionNumber;
  }

  public final ShadeSearchOutput simplifiedOutput() {
    final ShadeSearchOutput result = new ShadeSearchOutput(otherShadeCategoryId);
    result.tagIds = selectedTagIds();
    result.text = currentSearchString();
    // Goes through setCategoryIds so that the positive ids are split out, and the output keeps a
    // reference to this search's category list as its raw list.
    result.setCategoryIds(categoryIds);
    result.sectionNumber = sectionNumber;
    return result;
  }

  public static class ShadeSearchOutput implements Serializable {
    private final long otherShadeCategoryId;
    private List<Long> shadeCategories;
    private List<Long> categoryIds;
    private List<List<Long>> tagIds;
    private String text;
    private Long sectionNumber;
    private List<Long> categoryIdsWithFakes;

    public ShadeSearchOutput(long otherShadeCategoryId) {
      this.otherShadeCategoryId = otherShadeCategoryId;
    }

    /**
     * Uses Long.MIN_VALUE as the other-category id of an output that has no search behind it.
     */
    public static ShadeSearchOutput empty() {
      return new ShadeSearchOutput(Long.MIN_VALUE);
    }

    /**
     * True gives only the positive ids, which stay null when none were positive, and false gives
     * the raw list as it was set.
     */
    public final List<Long> categoryIds(boolean trueValidCategories) {
      if (trueValidCategories) return categoryIds;
      return categoryIdsWithFakes;
    }

    public final boolean hasCategories(boolean trueValidCategories) {
      if (trueValidCategories) return categoryIds != null && !categoryIds.isEmpty();
      return categoryIdsWithFakes != null && !categoryIdsWithFakes.isEmpty();
    }

    public final boolean hasTags() {
      return tagIds != null && !tagIds.isEmpty();
    }

    public final boolean hasText() {
      return text != null && !text.isEmpty();
    }

    public final boolean matchesSection(long sectionNumber) {
      // The Long is unboxed and compared by value, and a null section matches every section
      // number.
      return this.sectionNumber == null || this.sectionNumber == sectionNumber;
    }

    public final boolean onlyItemsWithoutCategories() {
      // True only when the raw list, not the positive-only list, contains the other-category id.
      return categoryIdsWithFakes != null && categoryIdsWithFakes.contains(otherShadeCategoryId);
    }

    public final void setCategoryIds(List<Long> categoryIds) {
      this.categoryIdsWithFakes = categoryIds;
      if (categoryIds != null) {
        // Only positive ids are kept as real categories
        for (final Long categoryId : categoryIds) {
          // For example, the list [3, -1, null, 7] leaves categoryIds as [3, 7] while
          // categoryIdsWithFakes keeps all four entries, and no positive id leaves categoryIds
          // null.
          if (categoryId != null && categoryId > 0l) {
            if (this.categoryIds == null) this.categoryIds = new ArrayList<Long>();
            this.categoryIds.add(categoryId);
          }
        }
      }
    }

    public final List<List<Long>> tags() {
      return tagIds;
    }

    public final String text() {
      return text;
    }
  }
}
