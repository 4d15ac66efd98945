/*
 * Builds SQL statement text by appending fragments to one StringBuilder in the order the methods
 * are called, and never reorders them. So the caller has to call the select, from, join, where,
 * group and order methods in the order SQL expects. The four flags record whether a clause keyword
 * has been written, so later calls in that clause write a separator instead. Join and Condition
 * collect condition lists that are only turned into text when appendJoin or Condition.appendTo
 * runs. Values are inlined as literals through the companion helpers, and a null value becomes an
 * IS NULL test.
 */
package app.database.tables

import app.common.Pair2

class QueryBuilder @JvmOverloads constructor(capacity: Int = 100, tableAlias: String? = null) {

    /**
     * Holds the whole statement; toString, and every method that embeds another builder, read this
     * text as it stands at call time.
     */
    val query = StringBuilder(capacity)
    /**
     * Each of these flags starts false and is set by the first call that writes the clause
     * keyword; after that, calls write "," or " AND " instead of the keyword.
     */
    var selectStarted = false
    var fromStarted = false
    var whereStarted = false
    var orderStarted = false

    /**
     * Writes one join clause from the Join's lists, in fixed order: key equality, MATCH, OR list,
     * AND list, AND-OR-null list, IN list, AND subgroups, OR subgroups. With alias "a" the output
     * looks like " INNER JOIN t AS a ON (a.id = o.tid AND a.x=1)".
     */
    fun appendJoin(join: Join, joinKeyword: String): QueryBuilder {
        val hasAlias = join.alias != null
        query.append(joinKeyword).append(join.tableToJoin)
        query.append(if (hasAlias) " AS " + join.alias else "")
        query.append(" ON (")
        // The extra bracket wraps the key equality, the MATCH test and the OR conditions, so the
        // OR terms do not take in the AND terms written after them.
        if (join.orConditions.isNotEmpty()) {
            query.append("(")
        }
        // The key column is written through the alias when there is one, because once the table is
        // aliased the alias is the name in scope.
        query.append(if (hasAlias) join.alias else join.tableToJoin).append(".").append(join.onColumn)
        query.append(" = ").append(join.joinColumnRef)
        // The second value is quoted, so the text reads "col MATCH 'term'".
        join.extraCondition?.let { match ->
            query.append(" AND ").append(match.first).append(" MATCH ")
            query.append(quote(match.second))
        }
        // A null value becomes " OR col IS NULL "; otherwise the operator symbol and the raw value
        // are written with no spaces, for example " OR a.x=3".
        join.orConditions.forEach { entry ->
            query.append(" OR ").append(entry.second.first)
            if (entry.second.second == null) query.append(" IS NULL ")
            else query.append(entry.first.operator).append(entry.second.second)
        }
        if (join.orConditions.isNotEmpty()) {
            query.append(")")
        }
        // These terms sit outside the OR bracket, so each one further restricts the whole join
        // condition.
        join.andConditions.forEach { entry ->
            query.append(" AND ").append(entry.second.first)
            if (entry.second.second == null) query.append(" IS NULL ")
            else
                query.append(entry.first.operator).append(entry.second.second)
        }
        // A non-null value lets the row match either the comparison or a NULL column, for example
        // " AND (a.x=3 OR a.x IS NULL )".
        join.andOrConditions.forEach { entry ->
            query.append(" AND ")
            val columnValue = entry.second
            if (columnValue.second == null) query.append(columnValue.first).append(" IS NULL ")
            else {
                query.append("(").append(columnValue.first).append(entry.first.operator).append(columnValue.second).append(" OR ").append(columnValue.first).append(" IS NULL ").append(")")
            }
        }
        join.inConditions.forEach { entry ->
            query.append(" AND ").append(entry.first).append(" IN ").append(entry.second)
        }
        // hasPrevious is passed as true, so each group starts with " AND (" or " OR (" and never
        // with WHERE. An empty group writes nothing.
        join.subgroups.forEach { group ->
            group.appendTo(query, true, false)
        }
        join.orSubgroups.forEach { group ->
            group.appendTo(query, true, true)
        }
        query.append(")")
        return this
    }

    /**
     * Writes an inline expression such as " CASE WHEN EXISTS (SELECT ...) THEN 1 ELSE 0 END ",
     * using the other builder's current text.
     */
    fun caseWhenExists(condition: QueryBuilder, thenValue: Int, elseValue: Int): QueryBuilder {
        query.append(" CASE WHEN EXISTS (").append(condition.toString()).append(") THEN ").append(thenValue).append(" ELSE ").append(elseValue).append(" END ")
        return this
    }

    /**
     * Passing no tables writes nothing and leaves fromStarted unchanged. from("a","b") writes "
     * FROM a,b", and a later from("c") adds ",c".
     */
    fun from(vararg tableNames: String): QueryBuilder {
        if (tableNames.isEmpty()) {
            return this
        }
        query.append(if (fromStarted) "," else " FROM ")
        tableNames.forEachIndexed { index, t: String ->
            query.append(t)
            if (index < tableNames.size - 1) {
                query.append(",")
            }
        }
        fromStarted = true
        return this
    }

    /**
     * Shares fromStarted with from, so these calls can be mixed: " FROM a,t x".
     */
    fun fromAlias(table: String, alias: String): QueryBuilder {
        query.append(if (fromStarted) "," else " FROM ").append(table).append(" ").append(alias)
        fromStarted = true
        return this
    }

    /**
     * No flag is kept, so each call writes its own " GROUP BY " keyword.
     */
    fun groupBy(tableName: String, column: String): QueryBuilder {
        query.append(" GROUP BY ").append(tableName).append(".").append(column)
        return this
    }

    /**
     * The operator is appended through its toString, which gives its SQL symbol, so MORE_OR_EQUAL
     * with 3 writes " HAVING COUNT(*)>=3".
     */
    fun having(operator: QueryBuilder.Operator, count: Long): QueryBuilder {
        query.append(" HAVING COUNT(*)").append(operator).append(count)
        return this
    }

    fun innerJoin(condition: QueryBuilder.Join): QueryBuilder {
        appendJoin(condition, " INNER JOIN ")
        return this
    }

    /**
     * Holds the pieces of one join condition: the table to join, an optional alias, its key
     * column, and the other side's table and column. The lists below are public and are filled
     * either by the add methods or directly by callers, then rendered by appendJoin.
     */
    class Join(val tableToJoin: String, val alias: String?, val onColumn: String, joinOn: String, joinOnColumn: String) {

        /**
         * When set, it adds a full-text MATCH test on the column named by the first value.
         */
        var extraCondition: Pair2<String, String?>? = null

        constructor(toJoin: String, toJoinColumn: String, joinOn: String, joinOnColumn: String) : this(toJoin, null, toJoinColumn, joinOn, joinOnColumn)

        /**
         * Combined once at construction into "table.column", for example "orders.id".
         */
        val joinColumnRef: String = joinOn + "." + joinOnColumn
        /**
         * Each entry pairs an operator with a column reference and an SQL value text; a null value
         * is rendered as IS NULL.
         */
        val orConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, String?>>> = ArrayList()
        val andConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, String?>>> = ArrayList()
        val andOrConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, String?>>> = ArrayList()
        val inConditions: MutableList<Pair2<String, String>> = ArrayList()
        val subgroups: MutableList<QueryBuilder.Condition> = ArrayList()
        val orSubgroups: MutableList<QueryBuilder.Condition> = ArrayList()

        /**
         * Renders the values straight away, so the entry is fixed even if the iterable changes
         * later. Values [1,"a"] on t.c store "(1,'a')" and are written as " AND t.c IN (1,'a')".
         */
        fun addIn(table: String, column: String, values: Iterable<*>): Join {
            val builder = StringBuilder(40)
            builder.append("(")
            appendValues(builder, values)
            val valuesBuilder = builder.append(")")
            val columnBuilder = StringBuilder(16)
            appendColumn(columnBuilder, table, column)
            val columnRef = columnBuilder.toString()
            val valuesSql = valuesBuilder.toString()
            inConditions.add(Pair2(columnRef, valuesSql))
            return this
        }

        /**
         * A null id adds a "table.column IS NULL" test when the join is rendered.
         */
        fun addEqualsLong(table: String, column: String, value: Long?): Join {
            addCondition(table, column, QueryBuilder.Operator.EQUAL, value?.toString())
            return this
        }

        fun addEqualsString(table: String, column: String, value: String): Join {
            addCondition(table, column, QueryBuilder.Operator.EQUAL, quote(value))
            return this
        }

        /**
         * The second column reference is stored unquoted, so it is compared as a column and not as
         * a string.
         */
        fun addColumnEquals(firstTable: String, firstColumn: String, secondTable: String, secondColumn: String): Join {
            addCondition(firstTable, firstColumn, QueryBuilder.Operator.EQUAL, "$secondTable.$secondColumn")
            return this
        }

        /**
         * All entries go to andConditions.
         */
        fun addCondition(table: String, column: String, operator: QueryBuilder.Operator, value: String?): Join {
            // Only LIKE changes the value: it is wrapped in % and quoted, so "ab" becomes '%ab%'.
            // Other operators keep the value exactly as given, which must already be valid SQL.
            val valueInSql = if (operator == QueryBuilder.Operator.LIKE) value?.let { quote("%$it%") } else value
            andConditions.add(Pair2(operator, Pair2("$table.$column", valueInSql)))
            return this
        }
    }

    /**
     * Writes "INSERT INTO t(a,b) " followed by the other builder's text, such as a SELECT. With no
     * columns the list is left out. Unlike most methods this one adds no leading space, so it is
     * meant to start the statement.
     */
    fun insertInto(table: String, values: QueryBuilder, vararg columns: String): QueryBuilder {
        query.append("INSERT INTO ").append(table)
        if (columns.isNotEmpty()) {
            query.append("(")
            columns.forEachIndexed { index, c: String ->
                query.append(c)
                if (index < columns.size - 1) {
                    query.append(",")
                }
            }
            query.append(")")
        }
        query.append(" ").append(values.toString())
        return this
    }

    fun leftJoin(condition: QueryBuilder.Join): QueryBuilder {
        appendJoin(condition, " LEFT OUTER JOIN ")
        return this
    }

    /**
     * The first call writes " ORDER BY t.c ASC ", and later calls add " , t.d DESC ". Any order
     * other than DESC is written as ASC.
     */
    fun orderBy(table: String, colum: String, orderBy: QueryBuilder.SortOrder): QueryBuilder {
        query.append(if (orderStarted) " , " else " ORDER BY ").append(table).append(".").append(colum).append(if (orderBy == QueryBuilder.SortOrder.DESC) " DESC " else " ASC ")
        orderStarted = true
        return this
    }

    /**
     * DISTINCT can be chosen only by whichever select method runs first; later calls just add ",".
     */
    fun selectLiteral(value: Long, distinct: Boolean): QueryBuilder {
        if (!selectStarted) query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        else query.append(",")
        query.append(value)
        selectStarted = true
        return this
    }

    /**
     * With no columns this selects "t.* ". Otherwise each column is qualified, for example "
     * SELECT t.a,t.b".
     */
    fun select(tableName: String, distinct: Boolean, vararg columns: String): QueryBuilder {
        if (!selectStarted) query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        else query.append(",")
        if (columns.isEmpty()) {
            query.append(tableName).append(".* ")
        }
        columns.forEachIndexed { i, s: String ->
            query.append(tableName).append(".").append(s)
            if (i < columns.size - 1) query.append(",")
        }
        selectStarted = true
        return this
    }

    /**
     * The other builder's current text is wrapped in a cast, for example " SELECT  CAST((SELECT
     * ...) AS INTEGER)".
     */
    fun selectCast(toCast: QueryBuilder, type: String): QueryBuilder {
        if (!selectStarted) query.append(" SELECT ")
        else query.append(",")
        query.append(" CAST((").append(toCast.toString()).append(") AS ").append(type).append(")")
        selectStarted = true
        return this
    }

    fun countColumn(tableName: String, column: String, distinct: Boolean): QueryBuilder {
        countExpression("$tableName.$column", distinct)
        return this
    }

    /**
     * The expression is used exactly as given; distinct puts DISTINCT inside the brackets, as in
     * "COUNT(DISTINCT t.c)".
     */
    fun countExpression(expression: String, distinct: Boolean): QueryBuilder {
        if (!selectStarted) query.append(" SELECT ")
        else query.append(",")
        query.append("COUNT(").append(if (distinct) "DISTINCT " else "").append(expression).append(")")
        selectStarted = true
        return this
    }

    fun selectMax(tableName: String, column: String): QueryBuilder {
        if (!selectStarted) query.append(" SELECT ")
        else query.append(",")
        query.append("MAX(").append(tableName).append(".").append(column).append(")")
        selectStarted = true
        return this
    }

    fun selectMin(tableName: String, column: String): QueryBuilder {
        if (!selectStarted) query.append(" SELECT ")
        else query.append(",")
        query.append("MIN(").append(tableName).append(".").append(column).append(")")
        selectStarted = true
        return this
    }

    fun selectSum(tableName: String, column: String): QueryBuilder {
        if (!selectStarted) query.append(" SELECT ")
        else query.append(",")
        query.append(" SUM(").append(tableName).append(".").append(column).append(")")
        selectStarted = true
        return this
    }

    /**
     * The other builder's text is appended unchanged, so it has to be a complete SELECT.
     */
    fun union(otherQuery: QueryBuilder): QueryBuilder {
        query.append(" UNION ").append(otherQuery.toString())
        return this
    }

    /**
     * Unlike whereFloatValue, this also accepts rows where the column is NULL: 1.5 with LESS
     * writes "(t.c<1.5 OR t.c IS NULL )". A null value writes only "t.c IS NULL".
     */
    fun whereFloat(table: String, column: String, operator: QueryBuilder.Operator, value: Float?): QueryBuilder {
        addConditionOrNull(table, column, operator, value?.toString())
        return this
    }

    /**
     * Here a null value is the only case that matches NULL columns.
     */
    fun whereFloatValue(table: String, column: String, operator: QueryBuilder.Operator, value: Float?): QueryBuilder {
        addCondition(table, column, operator, value?.toString())
        return this
    }

    override fun toString(): String {
        return query.toString()
    }

    fun whereLong(table: String, column: String, operator: QueryBuilder.Operator, value: Long?): QueryBuilder {
        addCondition(table, column, operator, value?.toString())
        return this
    }

    /**
     * The value is quoted with its single quotes doubled; a null value becomes an IS NULL test
     * whatever the operator.
     */
    fun whereString(table: String, column: String, operator: QueryBuilder.Operator, value: String?): QueryBuilder {
        addCondition(table, column, operator, quote(value))
        return this
    }

    /**
     * The value has to be ready-made SQL text, so it is quoted, a number or a column reference. A
     * null value ignores the operator and writes "t.c IS NULL".
     */
    fun addCondition(tableName: String, columnName: String, operator: QueryBuilder.Operator, valueInSql: String?): QueryBuilder {
        query.append(if (whereStarted) " AND " else " WHERE ")
        appendCondition(query, tableName, columnName, operator, valueInSql, false)
        whereStarted = true
        return this
    }

    fun whereEqualTo(table: String, column: String, value: String?): QueryBuilder {
        addCondition(table, column, QueryBuilder.Operator.EQUAL, quote(value))
        return this
    }

    fun whereColumnEquals(firstTable: String, firstColumn: String, secondTable: String, secondColumn: String): QueryBuilder {
        whereColumn(firstTable, firstColumn, QueryBuilder.Operator.EQUAL, secondTable, secondColumn)
        return this
    }

    /** Adds [condition] to the WHERE clause as one parenthesised group; [tableAlias] is not used by the group. */
    fun whereGroup(tableAlias: String?, condition: Condition): QueryBuilder {
        whereStarted = condition.appendTo(query, whereStarted, false)
        return this
    }

    /**
     * Wraps the other builder's current text, so that builder has to be complete before this call.
     */
    fun whereExists(condition: QueryBuilder): QueryBuilder {
        query.append(if (whereStarted) " AND EXISTS (" else " WHERE EXISTS (").append(condition.toString()).append(")")
        whereStarted = true
        return this
    }

    fun whereNotExists(condition: QueryBuilder): QueryBuilder {
        query.append(if (whereStarted) " AND NOT EXISTS (" else " WHERE NOT EXISTS (").append(condition.toString()).append(")")
        whereStarted = true
        return this
    }

    /**
     * Goes through the same whereStarted flag as the other where methods, so it can come before or
     * after them.
     */
    fun whereNotNull(table: String, column: String): QueryBuilder {
        query.append(if (whereStarted) " AND " else " WHERE ")
        query.append(table).append(".").append(column)
        query.append(" IS NOT NULL ")
        whereStarted = true
        return this
    }

    fun whereColumn(firstTable: String, firstColumn: String, operator: QueryBuilder.Operator, secondTable: String, secondColumn: String): QueryBuilder {
        addCondition(firstTable, firstColumn, operator, "$secondTable.$secondColumn")
        return this
    }

    /**
     * Booleans are stored as 1 and 0; a null value tests IS NULL.
     */
    fun whereBoolean(table: String, column: String, value: Boolean?): QueryBuilder {
        val valueInSql = value?.let { if (it) "1" else "0" }
        addCondition(table, column, QueryBuilder.Operator.EQUAL, valueInSql)
        return this
    }

    /**
     * Null items are skipped, numbers are written raw and everything else is quoted, as in " WHERE
     * t.c IN(1,'a')". An empty iterable gives "IN()".
     */
    fun whereIn(table: String, column: String, values: Iterable<*>): QueryBuilder {
        query.append(if (whereStarted) " AND " else " WHERE ")
        appendColumn(query, table, column)
        query.append(" IN(")
        appendValues(query, values)
        query.append(")")
        whereStarted = true
        return this
    }

    fun whereLongEqual(table: String, column: String, value: Long?): QueryBuilder {
        whereLong(table, column, QueryBuilder.Operator.EQUAL, value)
        return this
    }

    /**
     * Same as addCondition, except that a non-null value also lets NULL columns match.
     */
    fun addConditionOrNull(tableName: String, columnName: String, operator: QueryBuilder.Operator, valueInSql: String?): QueryBuilder {
        query.append(if (whereStarted) " AND " else " WHERE ")
        appendCondition(query, tableName, columnName, operator, valueInSql, true)
        whereStarted = true
        return this
    }

    /**
     * Produces " WHERE (t.c IN(1,2) OR t.c IS NULL)". The brackets keep the OR from spreading to
     * conditions joined by AND around it.
     */
    fun whereInOrNull(table: String, column: String, values: Iterable<*>): QueryBuilder {
        query.append(if (whereStarted) " AND (" else " WHERE (")
        appendColumn(query, table, column)
        query.append(" IN(")
        appendValues(query, values)
        query.append(") OR ")
        appendColumn(query, table, column)
        query.append(" IS NULL)")
        whereStarted = true
        return this
    }

    enum class SortOrder {
        ASC, DESC
    }

    /**
     * Each constant carries the SQL text written between a column and its value. Only LIKE
     * includes spaces, because it is a word.
     */
    enum class Operator(internal val operator: String) {

        EQUAL("="), NOTEQUAL("!="), LESS("<"), LESS_OR_EQUAL("<="), LIKE(" LIKE "), MORE(">"), MORE_OR_EQUAL(">=");

        /**
         * Returns the SQL symbol, which lets append(operator) write it directly.
         */
        override fun toString(): String {
            return operator
        }
    }

    /**
     * Holds one parenthesised condition group. isOr decides whether the add methods feed the AND
     * lists or the OR lists, and nested subgroups are added to the output with OR.
     */
    class Condition(val isOr: Boolean) {

        val equalityConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, String?>>> = ArrayList()
        val orEqualityConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, String?>>> = ArrayList()
        val inConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, Iterable<*>?>>> = ArrayList()
        val orInConditions: MutableList<Pair2<QueryBuilder.Operator, Pair2<String, Iterable<*>?>>> = ArrayList()
        val subgroups: MutableList<QueryBuilder.Condition> = ArrayList()
        /**
         * Both references are fixed at construction, so isOr cannot be changed for an existing
         * group.
         */
        val activeEqualities = if (isOr) orEqualityConditions else equalityConditions
        val activeIns = if (isOr) orInConditions else inConditions

        fun addLong(table: String, column: String, value: Long?): Condition {
            addConditionEntry(table, column, Operator.EQUAL, value?.toString())
            return this
        }

        fun addBoolean(table: String, column: String, value: Boolean?): Condition {
            // The boolean becomes the number 1 or 0, and a null value becomes an IS NULL test.
            addLong(table, column, value?.let { if (it) 1L else 0L })
            return this
        }

        private fun addConditionEntry(tableName: String, columnName: String, operator: Operator, valueInSql: String?): Condition {
            addToList(activeEqualities, tableName, columnName, operator, valueInSql)
            return this
        }

        /**
         * Joins table and column into one "table.column" reference when the entry is stored.
         */
        private fun addToList(list: MutableList<Pair2<Operator, Pair2<String, String?>>>, tableName: String, columnName: String, operator: Operator, valueInSql: String?): Condition {
            list.add(Pair2(operator, Pair2("$tableName.$columnName", valueInSql)))
            return this
        }

        fun addFloat(table: String, column: String, operator: Operator, value: Float?): Condition {
            addConditionEntry(table, column, operator, value?.toString())
            return this
        }

        /**
         * A null value with an operator other than LIKE stays null and is written as IS NULL.
         */
        fun addString(table: String, column: String, operator: Operator, value: String?): Condition {
            addConditionEntry(table, column, operator, if (operator == Operator.LIKE) quote("%$value%") else quote(value))
            return this
        }

        /**
         * Appends this group to [query]; returns whether a condition has been written so far.
         */
        fun appendTo(query: StringBuilder, hasPrevious: Boolean, useOr: Boolean): Boolean {
            // A group with no entries in any list writes nothing and passes hasPrevious back
            // unchanged, so the caller's where state does not change.
            if (equalityConditions.isEmpty() && orEqualityConditions.isEmpty() && inConditions.isEmpty() && orInConditions.isEmpty() && subgroups.isEmpty())
                return hasPrevious
            val hasOwn = equalityConditions.isNotEmpty() || orEqualityConditions.isNotEmpty() || inConditions.isNotEmpty() || orInConditions.isNotEmpty()
            // Chooses the lead-in: WHERE when nothing has been written yet, otherwise AND or OR as
            // the caller asks.
            query.append(if (hasPrevious) (if (useOr) " OR (" else " AND (") else " WHERE (")
            // When subgroups follow, the group's own conditions get their own bracket so that the
            // ORed subgroups apply to them as a whole.
            query.append(if (subgroups.isNotEmpty() && hasOwn) "(" else "")
            equalityConditions.forEachIndexed { index, entry ->
                if (entry.second.second == null) query.append(entry.second.first).append(" IS NULL ")
                else query.append(entry.second.first).append(entry.first.operator).append(entry.second.second)
                if (index < equalityConditions.size - 1) query.append(" AND ")
            }
            // With both lists filled, the output reads "a=1 AND b=2 AND (c=3 OR d=4", and the
            // bracket is closed once the IN lists have been written.
            if (equalityConditions.isNotEmpty() && orEqualityConditions.isNotEmpty())
                query.append(" AND (")
            orEqualityConditions.forEachIndexed { index, entry ->
                if (entry.second.second == null) query.append(entry.second.first).append(" IS NULL ")
                else query.append(entry.second.first).append(entry.first.operator).append(entry.second.second)
                if (index < orEqualityConditions.size - 1) query.append(" OR ")
            }
            // The separator before the AND-IN list depends on whether OR equalities were written,
            // because those leave an OR sequence open.
            if ((equalityConditions.isNotEmpty() || orEqualityConditions.isNotEmpty()) && inConditions.isNotEmpty())
                query.append(if (orEqualityConditions.isEmpty())" AND " else " OR ")
            inConditions.forEachIndexed { index, entry ->
                if (entry.second.second == null) query.append(entry.second.first).append(" IS NULL ")
                else {
                    query.append(entry.second.first).append(" IN(")
                    appendValues(query, entry.second.second!!)
                    query.append(")")
                }
                if (index < inConditions.size - 1) query.append(" AND ")
            }
            // Uses the same rule for the OR-IN list: OR when OR equalities came before it,
            // otherwise AND.
            if ((equalityConditions.isNotEmpty() || orEqualityConditions.isNotEmpty() || inConditions.isNotEmpty()) && orInConditions.isNotEmpty())
                query.append(if (orEqualityConditions.isNotEmpty()) " OR " else " AND ")
            orInConditions.forEachIndexed { index, entry ->
                if (entry.second.second == null) query.append(entry.second.first).append(" IS NULL ")
                else {
                    query.append(entry.second.first).append(" IN(")
                    appendValues(query, entry.second.second!!)
                    query.append(")")
                }
                if (index < orInConditions.size - 1) query.append(" OR ")
            }
            if (equalityConditions.isNotEmpty() && orEqualityConditions.isNotEmpty())
                query.append(")")
            if (subgroups.isNotEmpty()) {
                if (hasOwn) query.append(")")
                // Subgroups are always joined with OR. When the group has no conditions of its
                // own, the first written subgroup drops its leading OR.
                var joined = hasOwn
                subgroups.forEach { group ->
                    val start = query.length
                    group.appendTo(query, true, true)
                    if (!joined && query.length > start) {
                        // This removes the four characters " OR " that the nested call wrote,
                        // leaving only its opening bracket.
                        query.delete(start, start + " OR ".length)
                        joined = true
                    }
                }
            }
            query.append(")")
            // Returns true because this group wrote at least one condition; whereGroup stores the
            // result in whereStarted.
            return true
        }

        /**
         * Adds one LIKE '%word%' entry per word, always to the AND list whatever isOr is set to,
         * so every word has to match.
         */
        fun addWords(table: String, colum: String, value: String): Condition {
            // Splitting on single spaces, then reversing, dropping empty strings and reversing
            // back removes only trailing empties: "red  car " gives "red", "", "car".
            val reversedList = value.split(" ").reversed()
            for (word in reversedList.dropWhile { it.isEmpty() }.reversed()) {
                addToList(equalityConditions, table, colum, Operator.LIKE, quote("%$word%"))
            }
            return this
        }

        fun addLike(table: String, colum: String, value: String): Condition {
            addConditionEntry(table, colum, Operator.LIKE, quote("%$value%"))
            return this
        }
    }

    /**
     * Helpers that render column references, quoted literals and value lists. Instance methods,
     * Join and Condition all call them unqualified.
     */
    companion object utils {

        /**
         * Same as the constructor. The capacity is
         * only the initial StringBuilder size.
         */
        fun createBuilder(initialCapacity: Int): QueryBuilder {
            return QueryBuilder(initialCapacity)
        }

        /**
         * When toleratesNull is set, a non-null value is bracketed with an OR IS NULL alternative:
         * "(t.c=5 OR t.c IS NULL )". A null value always writes "t.c IS NULL" and ignores the
         * operator.
         */
        fun appendCondition(builder: StringBuilder, tableName: String, columnName: String, operator: QueryBuilder.Operator, valueInSql: String?, toleratesNull: Boolean) {
            if (valueInSql == null) {
                appendColumn(builder, tableName, columnName)
                builder.append(" IS NULL")
            } else {
                if (toleratesNull) builder.append("(")
                appendColumn(builder, tableName, columnName)
                builder.append(operator.operator)
                builder.append(valueInSql)
                if (toleratesNull) builder.append(" OR ").append(tableName).append(".").append(columnName).append(" IS NULL ").append(")")
            }
        }

        /**
         * Returns null for null input, which the callers turn into IS NULL tests.
         */
        fun quote(s: String?): String? {
            if (s == null) return null
            val builder = StringBuilder(s.length + 4)
            builder.append('\'')
            // Single quotes are doubled, so O'Brien becomes 'O''Brien'. Strings with no quote are
            // copied in one step.
            if (s.indexOf('\'') != -1) {
                for (ch in s) {
                    if (ch == '\'') builder.append('\'')
                    builder.append(ch)
                }
            } else builder.append(s)
            return builder.append('\'').toString()
        }

        /**
         * Returns the condition on its own, with no WHERE or AND, ready for andAll: 5 gives
         * "t.c=5" and null gives "t.c IS NULL".
         */
        fun equalsLong(tableName: String, column: String, value: Long?): String {
            val builder = StringBuilder(20)
            appendCondition(builder, tableName, column, QueryBuilder.Operator.EQUAL, value?.toString(), false)
            return builder.toString()
        }

        fun equalsString(tableName: String, column: String, value: String): String {
            val builder = StringBuilder(20)
            appendCondition(builder, tableName, column, QueryBuilder.Operator.EQUAL, quote(value), false)
            return builder.toString()
        }

        fun inClause(tableName: String, column: String, values: Collection<*>): String {
            // This only sets the starting size of the StringBuilder, which grows as needed.
            val builder = StringBuilder(values.size * 3)
            appendColumn(builder, tableName, column)
            builder.append(" IN(")
            appendValues(builder, values)
            return builder.append(")").toString()
        }

        fun appendColumn(builder: StringBuilder, tableName: String, columnName: String): StringBuilder {
            builder.append(tableName).append(".").append(columnName)
            return builder
        }

        /**
         * Writes the values separated by commas, without brackets; callers add those.
         */
        fun appendValues(builder: StringBuilder, iterable: Iterable<*>): StringBuilder {
            val iterator = iterable.iterator()
            var first = true
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Null items are left out entirely, commas included, so [1, null, "a"] gives
                // "1,'a'".
                if (item != null) {
                    if (!first) {
                        builder.append(",")
                    }
                    // Number types are written unquoted, and any other object is quoted through
                    // its toString.
                    if (item is Number) builder.append(item.toString())
                    else builder.append(quote(item.toString()))
                    first = false
                }
            }
            return builder
        }

        /**
         * Joins ready-made condition strings with " AND ": ("a=1","b=2") gives "a=1 AND b=2", and
         * no arguments give "".
         */
        fun andAll(vararg conditions: String): String {
            return StringBuilder(30 * conditions.size).apply {
                conditions.forEachIndexed { i, s: String ->
                    if (i != 0) append(" AND ")
                    append(s)
                }
            }.toString()
        }

    }
}
