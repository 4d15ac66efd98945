/*
 * An edit text for bounded decimal numbers. Attributes or defaults set the digit counts and the
 * bounds. configureFormat builds a typing filter that rejects edits going past those digit counts,
 * plus a DecimalFormat with '.' as its separator. When focus leaves, validateAndFormat clamps the
 * typed number into [minValue, maxValue], rewrites the text in that format and reports it to the
 * listener.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import app.cache.ipc.StyleableIds
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

class DecimalEditText : TalrerelEditText {
    private var maxValue: BigDecimal?
    private var minValue: BigDecimal?
    private var format: DecimalFormat? = null
    /**
     * When true, an empty field on focus loss becomes minValue instead of staying empty, because
     * the empty text fails to parse.
     */
    private var useDefaultValue = true
    private var listener: ((Context, Double) -> Unit)? = null

    class DecimalInputFilter(digitsBefore: Int, digitsAfter: Int) : InputFilter {
        private val pattern: Pattern
        private var lastText: String? = null
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            destStart: Int,
            destEnd: Int
        ): CharSequence? {
            // The filter tests the text as it would read after the edit: dest before the replaced
            // range, then the new source, then dest after it.
            val matcherText = StringBuilder(6)
                .append(dest, 0, destStart)
                .append(source, start, end)
                .append(dest, destEnd, dest.length)
                .toString()
            lastText = matcherText
            // Empty source, as in a deletion, is always accepted; otherwise returning "" drops the
            // input. With 3 digits before and 2 after, "12.34" passes and "12.345" is rejected.
            return if (pattern.matcher(matcherText).matches() || source.length <= 0) {
                null
            } else ""
        }

        init {
            // Allows up to digitsBefore digits, then an optional point with up to digitsAfter
            // digits; the empty and lone "." alternatives let the field be cleared or start with a
            // point.
            val patternBuilder = "[0-9]{0," +
                digitsBefore +
                "}+((\\.[0-9]{0," +
                digitsAfter +
                "})?)||(\\.)?"
            pattern = Pattern.compile(patternBuilder)
        }
    }

    constructor(context: Context) : super(context) {
        minValue = BigDecimal.ZERO
        maxValue = BigDecimal.ZERO
        // applyAttributes replaces these zero bounds with the attribute values or ±1,000,000, and
        // sets the digit counts.
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        minValue = BigDecimal.ZERO
        maxValue = BigDecimal.ZERO
        applyAttributes(attrs)
    }

    fun configureFormat(
        digitsAfter: Int,
        digitsBefore: Int,
        maxValue: BigDecimal,
        minValue: BigDecimal
    ) {
        this.minValue = minValue
        this.maxValue = maxValue
        val formatBuilder = StringBuilder(6)
        for (i in 0 until digitsBefore) {
            formatBuilder.append('#')
        }
        if (digitsAfter > 0) {
            formatBuilder.append(".")
        }
        for (i in 0 until digitsAfter) {
            formatBuilder.append('#')
        }
        format = DecimalFormat(formatBuilder.toString())
        val symbols = format!!.decimalFormatSymbols
        symbols.decimalSeparator = '.'
        format!!.decimalFormatSymbols = symbols
        filters = arrayOf<InputFilter>(DecimalInputFilter(digitsBefore, digitsAfter))
    }

    fun validateAndFormat(authorizeNull: Boolean): BigDecimal? {
        var value: BigDecimal?
        if (authorizeNull && (text == null || text!!.isEmpty())) {
            value = null
        } else {
            try {
                // Parses the text and clamps it: with bounds 0..100, "250" gives 100 and "-5"
                // gives 0, while text that will not parse becomes minValue.
                val max = max(minValue!!.toDouble(), min(maxValue!!.toDouble(), "${text}".toDouble()))
                value = BigDecimal(max)
            } catch (nfe: NumberFormatException) {
                value = minValue
            }
        }
        setText(if (value != null) format!!.format(value) else null)
        return value
    }

    fun applyAttributes(attrs: AttributeSet?) {
        var digitsBefore: Int
        var digitsAfter: Int
        minValue = BigDecimal(-1000000)
        maxValue = BigDecimal(1000000)
        setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, StyleableIds.attrsSecondary)
            // Index 1 holds digitsBefore (default 3), index 0 digitsAfter (default 2), index 3 the
            // minimum and index 2 the maximum.
            digitsBefore = arr.getInteger(1, 3)
            digitsAfter = arr.getInteger(0, 2)
            minValue = BigDecimal(
                arr.getFloat(
                    3,
                    minValue!!.toFloat()
                ).toDouble()
            )
            maxValue = BigDecimal(
                arr.getFloat(
                    2,
                    maxValue!!.toFloat()
                ).toDouble()
            )
            arr.recycle()
        } else {
            digitsAfter = 2
            digitsBefore = 3
        }
        configureFormat(digitsAfter, digitsBefore, maxValue!!, minValue!!)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!focused) {
            val value = validateAndFormat(!useDefaultValue)
            if (value != null && listener != null) {
                // Only non-null values reach the listener, so an allowed empty field is not
                // reported.
                listener!!(context, value.toDouble())
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    fun setListener(pListener: ((Context, Double) -> Unit)?) {
        listener = pListener
    }

    fun setMaxValue(maxValue: BigDecimal) {
        this.maxValue = maxValue
    }

    fun setMinValue(minValue: BigDecimal) {
        this.minValue = minValue
    }

    fun setUseDefaultValue(useDefaultValue: Boolean) {
        this.useDefaultValue = useDefaultValue
    }

    fun setValue(pValue: BigDecimal) {
        var value = pValue
        // Out-of-range values are clamped before formatting, as on focus loss.
        if (maxValue!!.compareTo(value) < 0) {
            value = maxValue!!
        } else if (minValue!!.compareTo(value) > 0) {
            value = minValue!!
        }
        setText(format!!.format(value.toDouble()))
    }
}
