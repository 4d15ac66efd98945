/*
 * Custom ViewGroup that anchors groups of buttons to one edge, read once from the edge attribute.
 * Each group's first button is placed in a strip along that edge, and the remaining buttons are
 * chained outward from it. insertGroup and addGroup register groups and add their views. onMeasure
 * runs measureGroups, twice under STRECH, to fill the shared content Bounds. onLayout then runs
 * layoutGroups once, or twice for SIDES, and each run drives the shared LayoutCursor. replaceGroup
 * swaps a group in place: it records the old rectangles and fades the old views out through
 * animateButton, and ButtonSnapshot keeps those views placed until their fade ends.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.cache.ipc.StyleableIds
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.common.CommonUtils
import app.configurator.buttons.ConfiguratorMenu
import app.ui.buttons.actions.BordersEnabledQuery
import app.ui.buttons.actions.ShowButtonAnimation
import com.google.common.collect.Maps
import com.talrerel.osmose.android.jcbordelet.R
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out groups of buttons along one side of the layout, with optional borders
 * and animations when groups are replaced.
 */
class TalrerelButtonLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    /**
     * CLASSIC measures the buttons once. STRECH adds a second pass in which buttons whose layout
     * size is neither fixed nor MATCH_PARENT get an exact cross-axis spec equal to the thickest
     * group leader from the first pass.
     */
    enum class ExpandPolicy {
        CLASSIC, STRECH
    }

    private var lastWidthSpec = 0
    private var lastHeightSpec = 0

    /** Cross-axis size of the content from the last measure, used to place the borders. */
    var contentExtent = 0
    /**
     * Called at the end of each onMeasure with the desired width and height, before
     * resolveSizeAndState fits them to the parent's specs.
     */
    var sizeListener: SizeListener? = null
    /**
     * Assigned once in init from the edge attribute, so every later measure, layout and animation
     * choice reads the same edge.
     */
    lateinit var position: Position
        private set
    /**
     * onMeasure reads this to split the main axis, onLayout to choose one or two layoutGroups
     * passes, and layoutGroups to decide whether to rebuild the border path.
     */
    var repartition: Repartition = Repartition.EVEN
    var expandPolicy: ExpandPolicy = ExpandPolicy.CLASSIC

    /**
     * Views of buttons still fading out after their group was removed. layoutGroups keeps placing
     * them at their recorded spot until the fade's end handler drops them from here.
     */
    val snapshots = ArrayList<ButtonSnapshot>()

    /** Ordered list of groups. */
    val groups = ArrayList<ButtonGroup>()

    /** Group by identifier. */
    val groupMap = HashMap<ConfiguratorMenu.ButtonKey, ButtonGroup>()

    /** Buttons by key */
    val buttonMap = HashMap<ConfiguratorMenu.ButtonKey, Button>()
    /**
     * Rebuilt by layoutGroups only when borders are enabled and repartition is EVEN. It stays null
     * before that, and onDraw draws nothing while it is null.
     */
    private var borderPath: Path? = null
    /**
     * Created only when borders are enabled, which is why onDraw can assert it non-null inside its
     * own enableBorders check.
     */
    private var borderPaint: Paint? = null

    /** Clear rectangle bound around the content. */
    val content = Bounds()

    /** Cursor used for the layout. */
    val cursor = LayoutCursor()

    // - Private Delegation

    private val enableBorders by lazy { BordersEnabledQuery(this)() }

    // - Setup

    init {
        // Turns off clipping of children to their bounds and to the padding area, so button
        // content drawn past those edges during the slide and fade animations is not cut off here.
        setClipChildren(false)
        setClipToPadding(false)
        if (enableBorders) {
            // ViewGroups skip onDraw by default; clearing this flag lets onDraw stroke the border
            // path.
            setWillNotDraw(false)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = ResourceHelper.getColorCompat(context, R.color.primaryTextColor)
            paint.style = Paint.Style.STROKE
            // The stroke is 1dp truncated to whole pixels: on a density of 2.625 the 2.625 px
            // value becomes 2 px.
            paint.strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                context.resources.displayMetrics
            ).toInt().toFloat()
            borderPaint = paint
        }
        // The edge is read under its name: aapt can't give it the id of StyleableIds.attrsQuaternary.
        val attributes: TypedArray =
            getContext().obtainStyledAttributes(attrs, intArrayOf(R.attr.edge))
        val index: Int = attributes.getInt(0, 0)
        attributes.recycle()
        // Clamps the attribute into the enum range. A negative value picks LEFT, anything past 3
        // picks BOTTOM, and the default 0 gives LEFT.
        position = Position.values()[max(index, 0).coerceAtMost(Position.values().size - 1)]
    }

    // - Group & Button Managemnet

    /**
     * Append at the end of the group list.
     *
     * @param group Group to append.
     */
    fun addGroup(group: ButtonGroup) {
        // Passing the current size appends, since that is the one index past the end that
        // ArrayList.add accepts.
        insertGroup(group, groups.size)
    }

    /**
     * Insert the group at the given index and add its button views.
     *
     * @param group Group to insert.
     * @param index Index in the group list.
     */
    @SuppressLint("RtlHardcoded")
    fun insertGroup(group: ButtonGroup, index: Int) {
        // The index must lie between 0 and groups.size or ArrayList.add throws. Views are always
        // appended to the end of the child list, because layout order comes from groups, not from
        // child order.
        groups.add(index, group)
        // Any later group with the same key overwrites this map entry.
        groupMap[group.groupIdentifier] = group
        for (button in group.buttons) {
            buttonMap[button.identifier] = button
            // addView passes through checkLayoutParams and generateLayoutParams, so each button
            // ends up with the MarginLayoutParams that measureGroups and layoutGroups cast to.
            addView(button.view)
        }
    }

    /**
     * Remove the button from the view and run the onEnd callback after the animation.
     *
     * @param button Button to run the animation and remove from the hierarchy.
     * @param mainInstance First button of the group; it only fades out, without the slide animation.
     * @param containerWidth Width of the whole layout.
     * @param containerHeight Height of the hole layout.
     * @param useAnimations Apply animation when removing.
     * @param onFinished Run the block after the animation is completed.
     */
    fun animateButton(
        button: Button,
        mainInstance: Button?,
        containerWidth: Int,
        containerHeight: Int,
        useAnimations: Boolean,
        onFinished: (() -> Unit)?
    ) {
        // A missing callback becomes a no-op, so both branches can call finished unconditionally.
        val finished = onFinished ?: {}
        if (useAnimations) {
            // Records where the view sits now, with gaps measured against the container size
            // passed in. layoutGroups can then keep the view in place while it fades, even though
            // its group is already gone from groups.
            val snapshot = ButtonSnapshot(button.view, containerWidth, containerHeight)
            snapshots.add(snapshot)
            // Only non-leader buttons slide; the group's first button just fades.
            if (button !== mainInstance) {
                val slideOut = AnimationBuilder(button.view, animationForPosition(), null)
                slideOut.setInterpolator(DecelerateInterpolator(1.9f))
                slideOut.duration = 250
                slideOut.start()
            }
            val fadeOut = AnimationBuilder(button.view, AnimationType.ALPHA_OUT, null)
            fadeOut.duration = 250
            fadeOut.reversed = true
            // Cleanup waits for the fade to end. The snapshot is dropped so layoutGroups stops
            // placing the view, the view leaves the hierarchy, and then the caller's callback
            // runs.
            fadeOut.onEnd = {
                snapshots.remove(snapshot)
                removeView(button.view)
                finished()
            }
            fadeOut.start()
        } else {
            // Without animations the view is removed and the callback runs synchronously, before
            // animateButton returns.
            removeView(button.view)
            finished()
        }
    }

    /**
     * Finds if a group is registered under the given key.
     *
     * @param groupKey Key to lookup.
     * @return True if the key is present, false otherwise.
     */
    fun containsGroup(groupKey: ConfiguratorMenu.ButtonKey): Boolean {
        return groupMap.containsKey(groupKey)
    }

    /** Find the correct animation depending on the position of the container
     * view.
     *
     * @return The animation depending on the whole parent view positions.
     */
    fun animationForPosition(): AnimationType {
        val animationType: AnimationType
        // Each edge maps to the AnimationType named for the same side. The when covers every
        // Position, so it needs no else branch.
        animationType = when (position) {
            Position.LEFT -> AnimationType.TO_THE_LEFT
            Position.RIGHT -> AnimationType.TO_THE_RIGHT
            Position.TOP -> AnimationType.TO_THE_TOP
            Position.BOTTOM -> AnimationType.TO_THE_BOTTOM
        }
        return animationType
    }

    /**
     * @param currentLayoutRepartition Current layout, between start, end, evenly or side to side.
     * @param childStart Starting child id in side to side mode.
     * @param childLimit Ending child id in side to side mode.
     */
    fun layoutGroups(currentLayoutRepartition: Repartition, childStart: Int, childLimit: Int) {
        // groupIndex is reused three times: to filter groups, to build the border, and to walk the
        // groups.
        var groupIndex: Int
        val filteredGroups: List<ButtonGroup>
        // Negative bounds mean unbounded, so both negative keeps every group. Otherwise group i is
        // kept when childStart <= i < childLimit, ignoring a negative side. With 5 groups under
        // SIDES, onLayout passes (-1, 2) to get groups 0 and 1, then (2, -1) to get groups 2, 3
        // and 4.
        if (childLimit < 0 && childStart < 0) {
            filteredGroups = groups
        } else {
            filteredGroups = ArrayList<ButtonGroup>()
            groupIndex = 0
            for (group in groups) {
                if ((childStart < 0 || groupIndex >= childStart) && (childLimit < 0 || groupIndex < childLimit)) {
                    filteredGroups.add(group)
                }
                groupIndex++
            }
        }
        val CHILD_COUNT = filteredGroups.size
        // The content box is a strip along the anchored edge, inside the padding. Its thickness is
        // content.sumWidth for LEFT and RIGHT and content.maxWidth for TOP and BOTTOM.
        // measureGroups sets both to the largest leader extent across the edge, margins included.
        when (position) {
            Position.LEFT -> content.setBounds(paddingLeft, paddingTop, paddingLeft + content.sumWidth, measuredHeight - paddingBottom)
            Position.RIGHT -> content.setBounds(measuredWidth - paddingRight - content.sumWidth, paddingTop, measuredWidth - paddingRight, measuredHeight - paddingBottom)
            Position.TOP -> content.setBounds(paddingLeft, paddingTop, measuredWidth - paddingRight, paddingTop + content.maxWidth)
            Position.BOTTOM -> content.setBounds(paddingLeft, measuredHeight - paddingBottom - content.maxWidth, measuredWidth - paddingRight, measuredHeight - paddingBottom)
        }
        val isHorizontal = position.isHorizontal
        // Under EVEN with more than one group, the strip is cut into equal slots along the edge,
        // one per group. A TOP strip 600 px wide with 3 groups gives 200 px slots, and integer
        // division drops any remainder. Otherwise one slot spans the whole strip.
        if (CHILD_COUNT > 1 && currentLayoutRepartition == Repartition.EVEN) {
            if (isHorizontal) {
                cursor.slotWidth = content.width / CHILD_COUNT
                cursor.slotHeight = content.height
            } else {
                cursor.slotWidth = content.width
                cursor.slotHeight = content.height / CHILD_COUNT
            }
        } else {
            cursor.slotWidth = content.width
            cursor.slotHeight = content.height
        }
        // LEFT always starts from the left and RIGHT from the right. TOP and BOTTOM start from the
        // right under END and from the left otherwise. startFromTop follows the same rule on the
        // vertical axis.
        cursor.startFromLeft = position === Position.LEFT ||
            (currentLayoutRepartition != Repartition.END && position !== Position.RIGHT)
        cursor.startFromTop = position === Position.TOP ||
            (currentLayoutRepartition != Repartition.END && position !== Position.BOTTOM)
        // A stack flag centers the leader in its slot on the other axis: stackVertically centers
        // it within slotWidth, stackHorizontally within slotHeight. EVEN sets both. Otherwise only
        // the cross-axis flag is set, and along the edge the leader sits one margin past the
        // running anchor.
        cursor.stackHorizontally = currentLayoutRepartition == Repartition.EVEN || position.isHorizontal
        cursor.stackVertically = currentLayoutRepartition == Repartition.EVEN || !position.isHorizontal
        // centerX and centerY form a running anchor. It starts at the content corner the cursor
        // begins from and advances after each group.
        cursor.centerX = if (cursor.startFromLeft) content.left else content.right
        cursor.centerY = if (cursor.startFromTop) content.top else content.bottom
        // The border check reads the field repartition, not the argument. SIDES passes therefore
        // leave any earlier path untouched.
        if (enableBorders && repartition === Repartition.EVEN) {
            val borderRepartition = repartition
            check(borderRepartition == Repartition.EVEN) { "Cannot compute border for $borderRepartition" }
            val path = Path()
            // minY sits contentExtent above the view's bottom, and maxY one slot height below it.
            // Each step draws a segment along the top of a slot and down its right side, then
            // shifts right by slotWidth, starting at x = 0.
            val minY = (height - contentExtent).toFloat()
            val maxY = cursor.slotHeight + minY
            val slotWidth = cursor.slotWidth.toFloat()
            var segmentLeft = 0.0f
            var segmentRight = slotWidth
            groupIndex = 0
            while (groupIndex <= CHILD_COUNT) {
                path.moveTo(segmentLeft, minY)
                path.lineTo(segmentRight, minY)
                path.lineTo(segmentRight, maxY)
                segmentLeft += slotWidth
                segmentRight += slotWidth
                groupIndex++
            }
            borderPath = path
        }
        // Groups are walked from the far end when the cursor does not start on the leading side.
        val reverseLayout = if (isHorizontal) !cursor.startFromLeft else !cursor.startFromTop
        // TOP under END starts from the right and takes the last group first, so the list still
        // reads left to right on screen.
        groupIndex = if (reverseLayout) CHILD_COUNT - 1 else 0
        while (if (reverseLayout) 0 <= groupIndex else groupIndex < CHILD_COUNT) {
            val group = filteredGroups[groupIndex]
            // Empty groups never move the anchor, in any repartition.
            if (!group.buttons.isEmpty()) {
                val groupLeader = group.buttons[0]
                var groupLeaderLayoutParams: MarginLayoutParams? = null
                for (button in group.buttons) {
                    val isGroupLeader = button === groupLeader
                    val buttonView = button.view
                    // A GONE button gets no layout. When the first button is GONE, no leader is
                    // recorded and the anchor does not advance for that group.
                    if (buttonView.getVisibility() == GONE) {
                        continue
                    }
                    val buttonLayoutParams = buttonView.getLayoutParams() as MarginLayoutParams
                    val buttonIndexInGroup = group.buttons.indexOf(button)
                    // The first button is the group leader: it is clamped to its slot minus
                    // margins and placed from the anchor into the placed fields. Later buttons
                    // take the follower branch.
                    if (buttonIndexInGroup == 0) {
                        // With a measured width of 240, margins of 10 and 10 and a slotWidth of
                        // 200, the leader is clamped to 180.
                        val buttonWidth = min(
                            buttonView.getMeasuredWidth(),
                            cursor.slotWidth - (buttonLayoutParams.leftMargin + buttonLayoutParams.rightMargin)
                        )
                        val buttonHeight = min(
                            buttonView.getMeasuredHeight(),
                            cursor.slotHeight - (buttonLayoutParams.topMargin + buttonLayoutParams.bottomMargin)
                        )
                        // In the centered case, centerX 0, slotWidth 200 and buttonWidth 80 give
                        // placedLeft 60 and placedRight 140. In the packed case the leader starts
                        // one margin inside the anchor.
                        if (cursor.stackVertically) {
                            if (cursor.startFromLeft) {
                                cursor.placedLeft =
                                    cursor.centerX + cursor.slotWidth / 2 - buttonWidth / 2
                            } else {
                                cursor.placedRight =
                                    cursor.centerX - cursor.slotWidth / 2 + buttonWidth / 2
                            }
                        } else {
                            if (cursor.startFromLeft) {
                                cursor.placedLeft = cursor.centerX + buttonLayoutParams.leftMargin
                            } else {
                                cursor.placedRight =
                                    cursor.centerX - buttonLayoutParams.rightMargin
                            }
                        }
                        // The far side is derived from the near side, so the placed rectangle
                        // always has the clamped size.
                        if (cursor.startFromLeft) {
                            cursor.placedRight = cursor.placedLeft + buttonWidth
                        } else {
                            cursor.placedLeft = cursor.placedRight - buttonWidth
                        }
                        if (cursor.stackHorizontally) {
                            if (cursor.startFromTop) {
                                cursor.placedTop =
                                    cursor.centerY + cursor.slotHeight / 2 - buttonHeight / 2
                            } else {
                                cursor.placedBottom =
                                    cursor.centerY - cursor.slotHeight / 2 + buttonHeight / 2
                            }
                        } else {
                            if (cursor.startFromTop) {
                                cursor.placedTop = cursor.centerY + buttonLayoutParams.topMargin
                            } else {
                                cursor.placedBottom =
                                    cursor.centerY - buttonLayoutParams.bottomMargin
                            }
                        }
                        if (cursor.startFromTop) {
                            cursor.placedBottom = cursor.placedTop + buttonHeight
                        } else {
                            cursor.placedTop = cursor.placedBottom - buttonHeight
                        }
                    } else {
                        // Followers chain away from the edge, starting one margin past the
                        // previous box's far side and centered on its middle across the chain.
                        // With LEFT, a previous box from 100 to 160 and a follower 40 tall, the
                        // follower spans 110 to 150. Followers are not clamped to the slot.
                        val centerY = cursor.top + (cursor.bottom - cursor.top) / 2
                        val centerX = cursor.left + (cursor.right - cursor.left) / 2
                        val buttonHalfHeight = buttonView.getMeasuredHeight() / 2
                        val buttonHalfWidth = buttonView.getMeasuredWidth() / 2
                        when (position) {
                            Position.LEFT -> {
                                cursor.left += buttonLayoutParams.leftMargin
                                cursor.right = cursor.left + buttonView.getMeasuredWidth()
                                cursor.bottom = centerY + buttonHalfHeight
                                cursor.top = centerY - buttonHalfHeight
                            }
                            Position.RIGHT -> {
                                cursor.right = cursor.right - buttonLayoutParams.rightMargin
                                cursor.left = cursor.right - buttonView.getMeasuredWidth()
                                cursor.bottom = centerY + buttonHalfHeight
                                cursor.top = centerY - buttonHalfHeight
                            }
                            Position.TOP -> {
                                cursor.top += buttonLayoutParams.topMargin
                                cursor.bottom = cursor.top + buttonView.getMeasuredHeight()
                                cursor.right = centerX + buttonHalfWidth
                                cursor.left = centerX - buttonHalfWidth
                            }
                            Position.BOTTOM -> {
                                cursor.bottom = cursor.bottom - buttonLayoutParams.bottomMargin
                                cursor.top = cursor.bottom - buttonView.getMeasuredHeight()
                                cursor.right = centerX + buttonHalfWidth
                                cursor.left = centerX - buttonHalfWidth
                            }
                        }
                    }
                    if (isGroupLeader) {
                        groupLeaderLayoutParams = buttonLayoutParams
                    }
                    // The leader uses the placed rectangle; followers use the cursor box.
                    if (isGroupLeader) {
                        buttonView.layout(
                            cursor.placedLeft,
                            cursor.placedTop,
                            cursor.placedRight,
                            cursor.placedBottom
                        )
                    } else {
                        buttonView.layout(cursor.left, cursor.top, cursor.right, cursor.bottom)
                    }
                    // The cursor box becomes the laid-out view grown by its margins, then
                    // collapses to its far side on the cross axis. With LEFT, a view ending at 140
                    // with rightMargin 8 leaves both left and right at 148, where the next
                    // follower starts.
                    cursor.left = buttonView.left - buttonLayoutParams.leftMargin
                    cursor.right = buttonView.right + buttonLayoutParams.rightMargin
                    cursor.bottom = buttonView.bottom + buttonLayoutParams.bottomMargin
                    cursor.top = buttonView.top - buttonLayoutParams.topMargin
                    when (position) {
                        Position.LEFT -> cursor.left = cursor.right
                        Position.RIGHT -> cursor.right = cursor.left
                        Position.TOP -> cursor.top = cursor.bottom
                        Position.BOTTOM -> cursor.bottom = cursor.top
                    }
                }
                // The anchor advances only when the leader was laid out. Packed repartitions move
                // it just past the leader and its trailing margin. EVEN steps one slot, clamped to
                // the content edge: content from 0 to 600 with 200 px slots steps 0, 200, 400,
                // 600.
                if (groupLeaderLayoutParams != null) {
                    val isHorizontal = position.isHorizontal
                    if (currentLayoutRepartition != Repartition.EVEN) {
                        if (isHorizontal) {
                            cursor.centerX = if (cursor.startFromLeft) cursor.placedRight + groupLeaderLayoutParams.rightMargin else cursor.placedLeft - groupLeaderLayoutParams.leftMargin
                        } else {
                            cursor.centerY = if (cursor.startFromTop) cursor.placedBottom + groupLeaderLayoutParams.bottomMargin else cursor.placedTop - groupLeaderLayoutParams.topMargin
                        }
                    } else {
                        if (isHorizontal) {
                            cursor.centerX = (if (cursor.startFromLeft) minOf(
                                cursor.centerX + cursor.slotWidth,
                                content.right
                            ) else maxOf(
                                cursor.centerX - cursor.slotWidth,
                                content.left
                            ))
                        } else {
                            cursor.centerY = (if (cursor.startFromTop) minOf(
                                cursor.centerY + cursor.slotHeight,
                                content.bottom
                            ) else maxOf(
                                cursor.centerY - cursor.slotHeight,
                                content.top
                            ))
                        }
                    }
                }
            }
            groupIndex += if (reverseLayout) -1 else 1
        }
        // Fading views are placed again on every pass, measured from their anchored edge. LEFT and
        // TOP keep the saved left and top. RIGHT keeps its gap to content.sumHeight and BOTTOM its
        // gap to content.maxHeight. For example, RIGHT with rightGap 20, width 60 and sumHeight
        // now 250 gives left 170.
        for (snapshot in snapshots) {
            val snapshotHeight = snapshot.view.measuredHeight
            val snapshotWidth = snapshot.view.measuredWidth
            var snapshotLeft: Int
            var snapshotTop: Int
            when (position) {
                Position.LEFT -> {
                    snapshotLeft = snapshot.left
                    snapshotTop = snapshot.top
                }
                Position.RIGHT -> {
                    snapshotLeft = content.sumHeight - snapshot.rightGap - snapshotWidth
                    snapshotTop = snapshot.top
                }
                Position.TOP -> {
                    snapshotLeft = snapshot.left
                    snapshotTop = snapshot.top
                }
                Position.BOTTOM -> {
                    snapshotLeft = snapshot.left
                    snapshotTop = content.maxHeight - snapshot.bottomGap - snapshotHeight
                }
            }
            snapshot.view.layout(
                snapshotLeft,
                snapshotTop,
                snapshotLeft + snapshotWidth,
                snapshotTop + snapshotHeight
            )
        }
    }

    /**
     * Measures each visible button and rebuilds the content sums, returning the combined child
     * state. For TOP and BOTTOM: sumWidth adds leader widths, sumHeight adds each group's widest
     * button, maxWidth is the tallest leader and maxHeight the largest per-group sum of heights.
     * For LEFT and RIGHT: sumWidth is the widest leader, sumHeight the largest per-group sum of
     * widths, maxWidth adds leader heights and maxHeight adds each group's tallest button. Margins
     * are included throughout.
     */
    fun measureGroups(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        parentWidth: Int,
        parentHeight: Int
    ): Int {
        // Resetting first keeps a second STRECH pass from adding onto the first pass's sums.
        content.sumWidth = 0
        content.sumHeight = 0
        content.maxWidth = 0
        content.maxHeight = 0
        val maxMeasureWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val maxMeasureHeight: Int = MeasureSpec.getSize(heightMeasureSpec)
        var composedMeasureState = 0
        for (group in groups) {
            val buttonCount = group.buttons.size
            var groupContentHeight = 0
            var groupContentWidth = 0
            var groupTotalHeight = 0
            var groupTotalWidth = 0
            for (groupIndex in 0 until buttonCount) {
                val isGroupMaster = groupIndex == 0
                val button = group.buttons[groupIndex]
                if (button.view.visibility == GONE) {
                    continue
                }
                val buttonLayout = button.view.layoutParams as MarginLayoutParams
                var hMeasureSpec: Int = heightMeasureSpec
                // A fixed size becomes an EXACTLY spec capped at the spec size, so height 300
                // against a 200 spec gives exactly 200. MATCH_PARENT takes the parent size minus
                // margins. Wrap content keeps the incoming spec, which onMeasure may have divided
                // per slot or, under STRECH, made exact.
                if (buttonLayout.height >= 0) {
                    hMeasureSpec = MeasureSpec.makeMeasureSpec(min(maxMeasureHeight, buttonLayout.height), MeasureSpec.EXACTLY)
                } else if (button.view.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                    hMeasureSpec = MeasureSpec.makeMeasureSpec(
                        parentHeight - buttonLayout.bottomMargin - buttonLayout.topMargin,
                        MeasureSpec.EXACTLY
                    )
                }
                var wMeasureSpec: Int = widthMeasureSpec
                if (buttonLayout.width >= 0) {
                    wMeasureSpec = MeasureSpec.makeMeasureSpec(min(maxMeasureWidth, buttonLayout.width), MeasureSpec.EXACTLY)
                } else if (button.view.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                    wMeasureSpec = MeasureSpec.makeMeasureSpec(
                        parentWidth - buttonLayout.leftMargin - buttonLayout.rightMargin,
                        MeasureSpec.EXACTLY
                    )
                }
                button.view.measure(wMeasureSpec, hMeasureSpec)
                val buttonHeight =
                    button.view.measuredHeight + buttonLayout.topMargin + buttonLayout.bottomMargin
                val buttonWidth =
                    button.view.measuredWidth + buttonLayout.leftMargin + buttonLayout.rightMargin
                if (position.isHorizontal) {
                    if (isGroupMaster) {
                        groupTotalHeight += buttonHeight
                        groupContentHeight = max(groupContentHeight, buttonWidth)
                    }
                    groupTotalWidth += buttonHeight
                    groupContentWidth = max(groupContentWidth, buttonWidth)
                } else {
                    if (isGroupMaster) {
                        groupTotalHeight = max(groupTotalHeight, buttonHeight)
                        groupContentHeight += buttonWidth
                    }
                    groupTotalWidth = max(groupTotalWidth, buttonHeight)
                    groupContentWidth += buttonWidth
                }
                composedMeasureState =
                    combineMeasuredStates(composedMeasureState, button.view.getMeasuredState())
            }
            if (position.isHorizontal) {
                content.sumWidth += groupContentHeight
                content.sumHeight += groupContentWidth
            } else {
                content.sumWidth = max(content.sumWidth, groupContentHeight)
                content.sumHeight = max(content.sumHeight, groupContentWidth)
            }
            if (position.isHorizontal) {
                content.maxWidth = max(content.maxWidth, groupTotalHeight)
                content.maxHeight = max(content.maxHeight, groupTotalWidth)
            } else {
                content.maxWidth += groupTotalHeight
                content.maxHeight += groupTotalWidth
            }
        }
        return composedMeasureState
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // Defaults match the cross axis and wrap along the edge: TOP and BOTTOM get wrap width and
        // match height, LEFT and RIGHT the reverse. Reads position, which init has already set.
        return if (position.isHorizontal) {
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        } else {
            MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    public override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(getContext(), attrs)
    }

    public override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * Any other params fail this check, so addView converts them through generateLayoutParams(p),
     * keeping the MarginLayoutParams casts valid.
     */
    public override fun checkLayoutParams(p: LayoutParams): Boolean {
        return p is MarginLayoutParams
    }

    /**
     * Swaps the group under the key for replacement, or drops it when replacement is null, keeping
     * its index in groups. Old buttons are recorded and passed to animateButton, animated only
     * when the groups differ. New buttons sharing an identifier are first laid out at the old
     * rectangle. callback rides only on the last button's path: the last old button without a
     * replacement, otherwise the last new one. An unknown key runs callback at once.
     */
    fun replaceGroup(
        groupKeyToReplace: ConfiguratorMenu.ButtonKey,
        replacement: ButtonGroup?,
        callback: (() -> Unit)?
    ) {
        val toReplace = groupMap.remove(groupKeyToReplace)
        if (toReplace != null) {
            // Group equality compares the identifier reference and the button lists, whose buttons
            // compare by identifier reference. A null replacement counts as changed, so the old
            // buttons animate out.
            val changed: Boolean = toReplace != replacement
            val toReplacePosition = groups.indexOf(toReplace)
            groups.remove(toReplace)
            groupMap.remove(toReplace.groupIdentifier)
            val toReplaceFirstButton: Button? = toReplace.firstButton()
            val toReplaceButtonLefts: HashMap<ConfiguratorMenu.ButtonKey, Int> =
                Maps.newHashMapWithExpectedSize(toReplace.buttons.size)
            val toReplaceButtonTops: HashMap<ConfiguratorMenu.ButtonKey, Int> =
                Maps.newHashMapWithExpectedSize(toReplace.buttons.size)
            val toReplaceButtonRights: HashMap<ConfiguratorMenu.ButtonKey, Int> =
                Maps.newHashMapWithExpectedSize(toReplace.buttons.size)
            val toReplaceButtonBottoms: HashMap<ConfiguratorMenu.ButtonKey, Int> =
                Maps.newHashMapWithExpectedSize(toReplace.buttons.size)
            // These are the sizes layoutGroups measures snapshot gaps against: content.sumHeight
            // for RIGHT and content.maxHeight for BOTTOM.
            val containerWidth = content.sumHeight
            val containerHeight = content.maxHeight
            var replaceGroupCallback: (() -> Unit)?
            for ((buttonPosition, button) in toReplace.buttons.withIndex()) {
                replaceGroupCallback =
                    if (replacement == null && buttonPosition == toReplace.buttons.size - 1) callback else null
                val replacementButton = button
                // Rectangles are keyed by identifier, so a new button with the same key can take
                // over the old one's spot before the next layout.
                toReplaceButtonLefts[replacementButton.identifier] = button.view.left
                toReplaceButtonTops[replacementButton.identifier] = button.view.top
                toReplaceButtonRights[replacementButton.identifier] = button.view.right
                toReplaceButtonBottoms[replacementButton.identifier] = button.view.bottom
                animateButton(
                    button,
                    toReplaceFirstButton,
                    containerWidth,
                    containerHeight,
                    changed,
                    replaceGroupCallback
                )
            }
            if (replacement != null) {
                // Inserting at the old index keeps the group's place in the list.
                insertGroup(replacement, toReplacePosition)
                val replacementFirstButton: Button? = replacement.firstButton()
                for ((left, button) in replacement.buttons.withIndex()) {
                    replaceGroupCallback =
                        if (left == replacement.buttons.size - 1) callback else null
                    val replacementLeft = toReplaceButtonLefts[button.identifier]
                    if (replacementLeft != null) {
                        val replacementTop = toReplaceButtonTops[button.identifier]
                        val replacementRight = toReplaceButtonRights[button.identifier]
                        val replacementBottom = toReplaceButtonBottoms[button.identifier]
                        // The four maps are filled together, so a left entry implies the other
                        // three.
                        button.view.layout(replacementLeft, replacementTop!!, replacementRight!!, replacementBottom!!)
                    }
                    // Buttons flagged animated are handed to animateButton with animations on.
                    if (button.animated) {
                        animateButton(
                            button,
                            replacementFirstButton,
                            containerWidth,
                            containerHeight,
                            true,
                            replaceGroupCallback
                        )
                    } else {
                        val onEndAction = replaceGroupCallback ?: {}
                        // In a changed group, non-animated buttons start invisible, and
                        // ShowButtonAnimation runs once the view has been laid out.
                        // replacementFirstButton is never null here, because the loop only runs
                        // when the replacement has buttons. Buttons of an unchanged group show at
                        // once and call the callback now.
                        if (changed) {
                            button.view.setAlpha(0f)
                            ViewUtils.runAfterLayout(
                                button.view,
                                ShowButtonAnimation(
                                    this,
                                    button,
                                    replacementFirstButton!!,
                                    onEndAction
                                )
                            )
                        } else {
                            button.view.setAlpha(1f)
                            onEndAction()
                        }
                    }
                }
            }
            // Requests a new measure and layout so the groups reflow around the replaced one.
            requestLayout()
        } else {
            // With nothing to replace, the callback still runs, synchronously.
            callback?.invoke()
        }
    }

    override fun removeAllViews() {
        // The registries are cleared along with the views, so later lookups and layouts find no
        // stale groups.
        groups.clear()
        groupMap.clear()
        buttonMap.clear()
        super.removeAllViews()
    }

    override fun toString(): String {
        // position is lateinit, so its initialization is checked before it is read.
        return if (::position.isInitialized) position.name else "no position"
    }

    /**
     * Collect keys present on the current layout into the parameter collection.
     *
     * @param output Collection received.
     */
    fun collectGroupKeys(output: MutableList<ConfiguratorMenu.ButtonKey>) {
        // Keys are appended in group order; output is not cleared first.
        for (group in groups) {
            output.add(group.groupIdentifier)
        }
    }

    /** Draws the border path when borders are enabled. */
    override fun onDraw(canvas: Canvas) {
        if (enableBorders) {
            val path: Path? = borderPath
            if (path != null) {
                // borderPaint is non-null whenever borders are enabled, since init creates it
                // under the same check.
                canvas.drawPath(path, borderPaint!!)
            }
        }
    }

    /** Apply the given parameters to layout views under this layout. */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // SIDES splits the groups at size / 2: the first half packs from the start and the rest
        // from the end, so 5 groups give 2 at the start and 3 at the end. Each layoutGroups call
        // recomputes the content box and the cursor's start.
        if (repartition == Repartition.SIDES) {
            layoutGroups(Repartition.START, -1, groups.size / 2)
            layoutGroups(Repartition.END, groups.size / 2, -1)
        } else {
            layoutGroups(repartition, -1, -1)
        }
    }

    /**
     * Measure the whole content and all its views which sets the final dimensions.
     *
     * @param widthMeasureSpec Provided by parent.
     * @param heightMeasureSpec Provided by parent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        lastHeightSpec = heightMeasureSpec
        lastWidthSpec = widthMeasureSpec
        val parentWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight: Int = MeasureSpec.getSize(lastHeightSpec)
        var maxHeight: Int
        var maxWidth: Int
        // Along the edge the layout takes the parent's full size; across it the size comes from
        // measureGroups below.
        if (position.isHorizontal) {
            maxWidth = parentWidth
            maxHeight = 0
        } else {
            maxHeight = parentHeight
            maxWidth = 0
        }
        // Children get AT_MOST specs of the parent size. Under EVEN the edge direction is divided
        // by the group count, so a TOP layout 900 px wide with 3 groups offers each button at most
        // 300 px.
        var vMeasureSpec: Int = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST)
        var hMeasureSpec: Int = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST)
        if (!groups.isEmpty() && repartition === Repartition.EVEN) {
            if (position.isHorizontal) {
                hMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth / groups.size, MeasureSpec.AT_MOST)
            } else {
                vMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight / groups.size, MeasureSpec.AT_MOST)
            }
        }
        var state: Int = measureGroups(hMeasureSpec, vMeasureSpec, parentWidth, parentHeight)
        // The second pass fixes the cross-axis spec to the thickest leader from the first pass:
        // content.maxWidth for TOP and BOTTOM, content.sumWidth for LEFT and RIGHT.
        if (expandPolicy === ExpandPolicy.STRECH) {
            if (position.isHorizontal) {
                vMeasureSpec = MeasureSpec.makeMeasureSpec(content.maxWidth, MeasureSpec.EXACTLY)
            } else {
                hMeasureSpec = MeasureSpec.makeMeasureSpec(content.sumWidth, MeasureSpec.EXACTLY)
            }
            state = measureGroups(hMeasureSpec, vMeasureSpec, parentWidth, parentHeight)
        }
        // The cross-axis size is the longest chain of a leader and its followers:
        // content.maxHeight for TOP and BOTTOM, content.sumHeight for LEFT and RIGHT.
        if (position.isHorizontal) {
            maxHeight = content.maxHeight
        } else {
            maxWidth = content.sumHeight
        }
        val maxMeasuredHeight: Int = max(maxHeight, getSuggestedMinimumHeight())
        val maxMeasuredWidth: Int = max(maxWidth, getSuggestedMinimumWidth())
        // layoutGroups reads contentExtent to place the border's top line.
        contentExtent = content.maxWidth
        val measuredHeight: Int
        val measuredWidth: Int
        val measuredState = intArrayOf(maxMeasuredHeight, maxMeasuredWidth, state)
        measuredHeight = measuredState[0]
        measuredWidth = measuredState[1]
        // The children's state goes in unshifted for the width and shifted into the height bits
        // for the height, as resolveSizeAndState expects.
        setMeasuredDimension(
            resolveSizeAndState(measuredWidth, widthMeasureSpec, state),
            resolveSizeAndState(
                measuredHeight,
                heightMeasureSpec,
                state shl View.MEASURED_HEIGHT_STATE_SHIFT
            )
        )
        // The listener gets the desired sizes from before resolution, which can differ from the
        // final measured dimensions.
        if (sizeListener != null) {
            sizeListener!!.onSizeChanged(measuredWidth, measuredHeight)
        }
    }

    /**
     * Receives the desired size computed in each onMeasure.
     */
    interface SizeListener {
        fun onSizeChanged(width: Int, height: Int)
    }

    /** [listener] gets the measured width and height after each measure. */
    fun setSizeListener(listener: (width: Int, height: Int) -> Unit) {
        // Wraps the lambda in a SizeListener, replacing any listener set before.
        sizeListener = object : SizeListener {
            override fun onSizeChanged(width: Int, height: Int) = listener(width, height)
        }
    }

    /**
     * Equality uses the reference identity of identifier. ButtonGroup equality and the indexOf
     * call in layoutGroups rely on it.
     */
    class Button(val view: View, val identifier: ConfiguratorMenu.ButtonKey) {
        /**
         * When set, replaceGroup hands this replacement button to animateButton instead of showing
         * it.
         */
        var animated = false
        override fun equals(other: Any?): Boolean {
            if (other !is Button) {
                return false
            }
            return identifier === other.identifier
        }

        override fun hashCode(): Int {
            return CommonUtils.combineHash(0, identifier)
        }
    }

    class ButtonGroup(
        val groupIdentifier: ConfiguratorMenu.ButtonKey,
        val buttons: List<Button>
    ) {

        /**
         * In leading layouts (start, end, left, top), the placement is dictated by the first layouted position.
         *
         * @return The first button set in the [buttons] property.
         */
        fun firstButton(): Button? {
            // Returns null only for an empty group.
            return if (buttons.isEmpty()) null else buttons[0]
        }

        override fun equals(other: Any?): Boolean {
            if (other !is ButtonGroup) {
                return false
            }
            if (groupIdentifier !== other.groupIdentifier) {
                return false
            }
            // List equality compares buttons pairwise through Button.equals, so order matters.
            return buttons == other.buttons
        }

        override fun hashCode(): Int {
            return CommonUtils.combineHash(CommonUtils.combineHash(0, groupIdentifier), buttons)
        }
    }

    /**
     * Values are fixed at creation: left and top as laid out now, and the gaps from the view's
     * right and bottom to the container size given. containerWidth 300 with right 280 gives
     * rightGap 20.
     */
    class ButtonSnapshot(buttonView: View, containerWidth: Int, containerHeight: Int) {
        val view: View
        val left: Int
        val top: Int
        val rightGap: Int
        val bottomGap: Int

        init {
            view = buttonView
            left = buttonView.left
            top = buttonView.top
            rightGap = containerWidth - buttonView.right
            bottomGap = containerHeight - buttonView.bottom
        }
    }

    /** Side of the layout the buttons are anchored to. */
    enum class Position(val isHorizontal: Boolean) {
        /**
         * isHorizontal is true for TOP and BOTTOM, whose groups run along a horizontal edge.
         * Measure and layout use it to pick their axes.
         */
        LEFT(false), RIGHT(false), TOP(true), BOTTOM(true)
    }



    /** Arrangement of the group related to the size of this holding container. */
    enum class Repartition {
        /**
         * START and END pack groups from that end of the edge, and EVEN gives each group an equal
         * slot. onLayout splits SIDES into a START pass and an END pass.
         */
        END, EVEN, SIDES, START
    }

    // - Bounds

    class Bounds {
        /** Sum of the buttons dimension for the [position]. */
        var sumWidth = 0
        /**
         * For LEFT and RIGHT, onMeasure uses this as the layout width, and replaceGroup passes it
         * as the snapshot container width.
         */
        var sumHeight = 0

        /** Maximum of the buttons groups dimension of the [position]. */
        var maxWidth = 0
        /**
         * For TOP and BOTTOM, onMeasure uses this as the layout height, and replaceGroup passes it
         * as the snapshot container height.
         */
        var maxHeight = 0

        /** Layout related dimensions. */
        var width = 0
        var height = 0

        /** Bounds of the content inside this layout. */
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        /**
         * width and height are derived here, so they always match the four edges.
         */
        fun setBounds(newLeft: Int, newTop: Int, newRight: Int, newBottom: Int) {
            left = newLeft
            top = newTop
            right = newRight
            bottom = newBottom
            width = right - left
            height = bottom - top
        }
    }

    // - Types

    class LayoutCursor {
        /**
         * Slot size along and across the edge, set on each layoutGroups call.
         */
        var slotWidth = 0
        var slotHeight = 0
        /**
         * Running anchor from which the next group's leader is placed.
         */
        var centerX = 0
        var centerY = 0
        /**
         * Rectangle of the current group's leader.
         */
        var placedLeft = 0
        var placedRight = 0
        var placedTop = 0
        var placedBottom = 0
        /**
         * Box of the last laid-out button grown by its margins, then collapsed to its far side;
         * followers chain from it.
         */
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        /**
         * Start corner and centering flags, set at the start of each layoutGroups call.
         */
        var startFromLeft = false
        var startFromTop = false
        var stackVertically = false
        var stackHorizontally = false
    }

    companion object {
        val defaultFlags = 0
    }


}
