package app.dorraren

import app.common.CommonUtils
import app.configurator3.compareNullable
import app.configuration.ConfigPoint
import app.visualization.selection.EditRecorder.ChangeType
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.io.Serializable
import java.math.BigDecimal

/**
 * Loads the parts shown in the part chooser and applies the choices made in it.
 */
interface DorraRen : TargetLoaderFactory {

  /**
   * Describes what the part chooser loads parts for.
   */
  class PartLoadingInfo(
    val id: Long,
    val mode: ChangeType,
    val target: TargetType
  ) : Serializable {
    @JvmField
    val ids: MutableList<Long> = mutableListOf()
    var modifiable: Modifiable? = null
    @JvmField
    var sequence: Long = 0
    @JvmField
    var position: Long = 0
    @JvmField
    val targets = mutableListOf<PartInstance.PartTarget>()

    enum class TargetType {
      ACCESSORY,
      CONFIGURATION,
      STRUCTURE
    }

    val targetNames: List<String>
      get() = targets.map(PartInstance.PartTarget::targetForCompatibility)

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      // Instances of subclasses never equal a PartLoadingInfo, because the classes are compared
      // exactly.
      if (other == null || PartLoadingInfo::class.java != other.javaClass) {
        return false
      }
      val second = other as PartLoadingInfo
      // The mode is not compared, so two infos that differ only in mode are equal.
      when {
        !CommonUtils.equalsNullSafe(id, second.id) -> return false
        !CommonUtils.equalsNullSafe(ids, second.ids) -> return false
        !CommonUtils.equalsNullSafe(target, second.target) -> return false
        !CommonUtils.equalsNullSafe(modifiable, second.modifiable) -> return false
        !CommonUtils.equalsNullSafe(sequence, second.sequence) -> return false
        !CommonUtils.equalsNullSafe(position, second.position) -> return false
        !CommonUtils.equalsNullSafe(targets, second.targets) -> return false
        else -> return true
      }
    }

    /**
     * This hashes the same fields that equals compares, so equal infos always share a hash code.
     */
    override fun hashCode(): Int {
      var hashCode = 0
      hashCode = CommonUtils.combineHash(hashCode, id)
      hashCode = CommonUtils.combineHash(hashCode, ids)
      hashCode = CommonUtils.combineHash(hashCode, target)
      hashCode = CommonUtils.combineHash(hashCode, modifiable)
      hashCode = CommonUtils.combineHash(hashCode, sequence)
      hashCode = CommonUtils.combineHash(hashCode, position)
      hashCode = CommonUtils.combineHash(hashCode, targets)
      return hashCode
    }

    /**
     * This returns null for any target other than ACCESSORY, even when modifiable is set.
     */
    fun getAccessory(): Accessory? {
      return if (target != TargetType.ACCESSORY) null else this.modifiable as Accessory?
    }
  }

  fun observeChooser(input: PartLoadingInfo): Maybe<ChooserConfiguration>

  fun countPartsForChooser(configuration: ChooserConfiguration?): Single<Long>

  fun observeSectionsFor(loadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

  fun observeTargets(loadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

  fun loadConfigurableTargets(request: ConfigPoint): Single<List<ConfigurableTarget<*>>>

  fun applyItem(item: DorraRenItem, section: ChooserConfiguration, autoApplyMode: AutoApplyMode)

  fun selectItem(item: DorraRenItem): Unit

  fun unselectItem(item: DorraRenItem): Unit

  fun applySection(
    section: Section,
    isShadeCategoryApplied: Boolean,
    autoApplyMode: AutoApplyMode
  )

  fun countParts(
    searchParameters: ChooserConfiguration
  ): Single<Long>

  fun searchParts(loadingInfo: ChooserConfiguration): Single<SearchResult>

  fun searchShades(configuration: ChooserConfiguration): Single<SearchResult>

  fun searchPartsWithPrice(
    searchParameters: ChooserConfiguration, priceCap: BigDecimal, onlyHighlighted: Boolean
  ): Single<SearchResult>

  fun chooserItems(configuration: ChooserConfiguration, sections: List<Section>): List<DorraRenItem>

  fun searchItems(configuration: ChooserConfiguration, sections: List<Section>): List<DorraRenItem>

  fun flattenItems(sections: List<Section>): List<DorraRenItem>

  fun categoriesOf(items: List<DorraRenItem>, section: Section): List<Category2>

  fun selectSection(section: Section)

  /**
   * Kind of parts the part chooser shows.
   */
  enum class ChooserTab {
    ACCESSORIES,
    SHADES,
    THEMES,
  }

  /**
   * A `PartGroup` wraps parts that appear together in the `DorraRen`.
   */
  class PartGroup(
    val id: Long,
    val instances: List<PartInstance>,
    @JvmField
    val name: String?,
    val guidance: String?,
    val visible: Boolean,
    val enabled: Boolean,
    val required: Boolean
  ) : Serializable, Comparable<PartGroup> {

    constructor(
      id: Long,
      configuration: Configuration,
      loadingInfo: PartLoadingInfo,
      instance: PartInstance,
      target: BaseTarget,
      visible: Boolean,
      enabled: Boolean,
      required: Boolean
    ) : this(
      id,
      mutableListOf(instance),
      target.name(configuration, loadingInfo.getAccessory()),
      target.guidance(configuration, loadingInfo.getAccessory()),
      visible, enabled, required
    ) {
      clearOriginalRotation =
        target is Zone && configuration.instanceState(instance.location().parentId).isRotated()
    }

    /**
     * True for a shade zone whose parent shows its original rotation (its rotated instance state
     * forces the shade's angle): applying the section then clears that rotation instead of
     * rotating the shade.
     */
    @JvmField
    var clearOriginalRotation: Boolean = false

    /**
     * Only id and instances decide equality; name, guidance and the flags are ignored.
     */
    override fun equals(other: Any?): Boolean {
      if (other == null) {
        return false
      }
      if (other !is PartGroup) {
        return false
      }
      if (id != other.id) {
        return false
      }
      if (instances != other.instances) {
        return false
      }
      return true
    }

    override fun hashCode(): Int {
      var hashCode: Int = 0
      hashCode = CommonUtils.combineHash(hashCode, id)
      hashCode = CommonUtils.combineHash(hashCode, instances)
      return hashCode
    }

    /**
     * This orders by id first and then by name, guidance and visible. Two groups that differ only
     * in instances compare as 0 while staying unequal.
     */
    override fun compareTo(other: PartGroup): Int {
      var result = if (id < other.id) -1 else if (id == other.id) 0 else 1
      result = if (result == 0) compareNullable(name, other.name) else result
      result = if (result == 0) compareNullable(guidance, other.guidance) else result
      result = if (result == 0) compareNullable(visible, other.visible) else result
      return result
    }
  }

  /**
   * A category of the part chooser; it holds either sub-categories or items.
   */
  class Category2(
    @JvmField var type: CategoryType,
    @JvmField var id: Long,
    @JvmField val selectable: Boolean,
    @JvmField var name: String,
    @JvmField var title: String,
    photo: Photo?
  ) : Serializable, Comparable<Category2> {
    /**
     * In the shade springboard, Section sets this to a header built from the shade category name.
     */
    @JvmField // Header shown above the items of this category.
    var sectionHeader: DorraRenItem? = null

    /**
     * The section owning this category.
     */
    var section: Section? = null

    /**
     * Id matched by [findById]; starts as [id].
     */
    @JvmField
    var entryId: Long = id
    @JvmField
    var subCategories: MutableList<Category2> = mutableListOf()
    @JvmField
    var items: MutableList<DorraRenItem> = mutableListOf()
    @JvmField
    var photoUrl = photo?.asDocument()?.let { photoDocument -> Model.files().filePathOrUrl(photoDocument) }
    @JvmField
    var shadeCategory: ShadeCategory? = null
    /**
     * Set when the category is rendered on its own; its chain of single sub-categories is then
     * kept as it is.
     */
    @JvmField
    var singleRenderMode: Boolean = false

    /**
     * Default constructor
     */
    constructor() : this(CategoryType.DEFAULT, -1, true, "", "", null)

    enum class CategoryType {
      DEFAULT,
      SHADE
    }

    /**
     * Adds a sub-category; only warns if this category already holds items.
     */
    fun addSubCategory(subCategory: Category2) {
      // The category keeps both lists when this happens; the message goes to stderr and nothing is
      // rejected.
      if (!items.isEmpty()) {
        System.err.println(
          "Cannot add sub-category to part chooser category : this category already contains child items"
        )
      }
      subCategories.add(subCategory)
    }

    /**
     * Takes over the kind, id, names, children, photo and shade category of [other]; the lists are
     * copied, so adding to this category leaves [other] as it is.
     */
    fun copyFrom(other: Category2) {
      type = other.type
      id = other.id
      name = other.name
      title = other.title
      entryId = other.entryId
      subCategories = other.subCategories.toMutableList()
      items = other.items.toMutableList()
      photoUrl = other.photoUrl
      shadeCategory = other.shadeCategory
    }

    fun hasSubCategories(): Boolean {
      return !this.subCategories.isEmpty()
    }

    /**
     * Adds an item; only warns if this category already holds sub-categories.
     */
    fun addItem(item: DorraRenItem) {
      if (!subCategories.isEmpty()) {
        System.err.println(
          "Cannot add child item to part chooser category : this category already contains sub-categories"
        )
      }
      items.add(item)
    }

    /**
     * @param[id] the id to search
     * @return this category or the first sub-category, searched recursively, whose [entryId]
     * equals the given id, or `null` if there is none.
     */
    fun findById(id: Long): Category2? {
      // This matches on entryId, not id, so a changed entryId hides the original id from the
      // search.
      if (this.entryId == id) {
        return this
      }
      // The search is depth-first in insertion order, and the first match wins.
      for (entry in subCategories) {
        val result = entry.findById(id)
        if (result != null) {
          return result
        }
      }
      return null
    }

    /**
     * Categories are equal on type, name and shadeCategory; id, title and children are ignored.
     */
    override fun equals(other: Any?): Boolean {
      if (other == null || Category2::class.java != other.javaClass) {
        return false
      }
      val second = other as Category2
      when {
        !CommonUtils.equalsNullSafe(this.type, second.type) -> return false
        !CommonUtils.equalsNullSafe(this.name, second.name) -> return false
        !CommonUtils.equalsNullSafe(this.shadeCategory, second.shadeCategory) -> return false
        else -> return true
      }
    }

    override fun hashCode(): Int {
      var hashCode = 0
      hashCode = CommonUtils.combineHash(hashCode, this.type)
      hashCode = CommonUtils.combineHash(hashCode, this.name)
      hashCode = CommonUtils.combineHash(hashCode, this.shadeCategory)
      // The hash mixes in subCategories, which equals does not compare. Two equal categories with
      // different children can therefore hash differently.
      hashCode = CommonUtils.combineHash(hashCode, this.subCategories)
      return hashCode
    }

    override fun compareTo(other: Category2): Int {
      // Categories of different types sort by enum order, so DEFAULT comes before SHADE.
      val result = CommonUtils.compareNullSafe<Int>(this.type.ordinal, other.type.ordinal)
      if (result != 0) {
        return result
      }

      return when (type) {
        CategoryType.DEFAULT -> CommonUtils.compareStrings<String>(name, other.name)
        // Shade categories sort by their ShadeCategory, not by name.
        CategoryType.SHADE -> CommonUtils.compareNullSafe<ShadeCategory>(this.shadeCategory, other.shadeCategory)
        else -> throw IllegalArgumentException("Unsupported category type : $type")
      }
    }

    override fun toString(): String = this.title
  }

  /**
   * A section of the part chooser: the sorted leaf categories of [content] and their items,
   * under an optional header.
   */
  class Section(
    val chooserConfiguration: ChooserConfiguration,
    val group: PartGroup?,
    val content: Category2
  ) : Serializable, Comparable<Section> {
    @JvmField
    var currentCategory: Category2? = null
    @JvmField
    val items: MutableSet<DorraRenItem> = LinkedHashSet()
    @JvmField
    val visited: MutableList<Category2> = ArrayList()
    /**
     * Only leaf categories are kept. They come from a set, so equal leaves collapse into one, and
     * they are then sorted through compareTo.
     */
    @JvmField
    val categories: List<Category2> = ArrayList<Category2>().apply {
      // Collecting the categories also sets the section of every category in the tree to this one,
      // including the non-leaf ones.
      addAll(collectCategories(content))
      sort()
    }
    /**
     * A shared header exists only when there are at least two groups, a group is present, and
     * accessory sections are enabled where the tab is ACCESSORIES.
     */
    @JvmField
    var sectionHeader: DorraRenItem? = if (
      chooserConfiguration.entries.size > 1
      && group != null
      && (chooserConfiguration.type != ChooserTab.ACCESSORIES || ModelConfiguration.areAccessorySectionsEnabled)
    ) {
      DorraRenItem(group.id, group.name)
    } else {
      null
    }

    init {
      categories.forEachIndexed { index, category ->
        if (ModelConfiguration.isShadeSpringboardEnabled && chooserConfiguration.type == ChooserTab.SHADES) {
          // visited uses equals, so a later category with the same type, name and shade keeps the
          // items' sectionHeader unset.
          if (!visited.contains(category)) {
            visited.add(category)
            // Create springboard header item from shade category name
            val header = category.shadeCategory?.let { shadeCategory ->
              DorraRenItem(index.toLong(), shadeCategory.name())
            }
            // This is null when the category has no shade category, which clears any header that
            // was there before.
            category.sectionHeader = header
            category.items.forEach { item ->
              item.setSectionHeader(header)
            }
          }
        } else {
          category.items.forEach { item ->
            item.setSectionHeader(this.sectionHeader)
          }
        }
        // The LinkedHashSet drops duplicate items and keeps them in category order.
        this@Section.items.addAll(category.items)
      }
    }

    override operator fun compareTo(other: Section): Int {
      // Ties fall through from group to header to content, and the first nonzero comparison
      // decides.
      return CommonUtils.compareNullSafe(group, other.group).takeIf { it != 0 }
        ?: CommonUtils.compareNullSafe(sectionHeader, other.sectionHeader).takeIf { it != 0 }
        ?: CommonUtils.compareNullSafe(content, other.content)
    }

    override fun equals(other: Any?): Boolean {
      other ?: return false

      if (this === other) {
        return true
      }

      if (other !is Section) {
        return false
      }

      if (!CommonUtils.equalsNullSafe(group, other.group)) {
        return false
      }
      if (!CommonUtils.equalsNullSafe(sectionHeader, other.sectionHeader)) {
        return false
      }
      if (!CommonUtils.equalsNullSafe(content, other.content)) {
        return false
      }
      return true
    }

    override fun hashCode(): Int {
      var hashCode = 0
      hashCode = CommonUtils.combineHash(hashCode, group)
      hashCode = CommonUtils.combineHash(hashCode, sectionHeader)
      hashCode = CommonUtils.combineHash(hashCode, content)
      return hashCode
    }

    override fun toString(): String = content.title

    fun collectCategories(category: Category2): Set<Category2> {
      // This has a side effect: it claims the category for this section while collecting.
      category.section = this
      return mutableSetOf<Category2>().also { categories: MutableSet<Category2> ->
        if (category.hasSubCategories()) {
          category.subCategories.forEach { subCategory ->
            categories.addAll(collectCategories(subCategory))
          }
        } else {
          categories.add(category)
        }
      }
    }
  }

  /**
   * What the part chooser shows.
   *
   * @param[type] Kind of parts shown
   * @param[entries] Part groups shown; the first one's name gives the title
   * @param[query] The search string
   * @param[loadingInfo] What the parts are loaded for
   */
  class ChooserConfiguration(
    val type: ChooserTab,
    val entries: List<PartGroup>,
    val query: String?,
    val loadingInfo: PartLoadingInfo
  ) : Serializable {
    /**
     * An absent, empty or blank first group name falls back to the localized title for the tab.
     */
    val title: String = entries.firstOrNull()?.name
      .takeUnless { it.isNullOrBlank() }
      ?: run {
        // The when is exhaustive over ChooserTab, so adding a tab makes this fail to compile until
        // it is handled here.
        when (type) {
          ChooserTab.SHADES, ChooserTab.THEMES -> Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
          ChooserTab.ACCESSORIES -> Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
        }
      }

    companion object
  }

  /**
   * The loading info and mode to open the part chooser with.
   */
  class ChooserRequest(val partLoadingInfo: PartLoadingInfo, val mode: ChooserMode) : Serializable {
    /** The chooser's section title; null clears the title of the chooser shown before. */
    var name: String? = null

    enum class ChooserMode {
      ACCESSORIES, ACCESSORY_SHADES, STRUCTURE_SHADES, THEMES, BOTH
    }
  }

  /**
   * Result of a part search.
   *
   * @property[sectionData] sections to display
   * @property[searchItems] items matching the search
   * @property[categoryIds] ids of the categories of the search
   */
  class SearchResult(val sectionData: List<Section>, val searchItems: List<SearchItem>) : Serializable {
    /**
     * This is mutable so that it can be filled in after the search, as CategoryIdsApplier does.
     */
    var categoryIds: List<Long> = emptyList()
  }
}
