/*
 * Parses audience rule trees from JSON, evaluates them against an agent's values, and writes them
 * back to JSON. fromJson picks a value source and an operator, maps the operator to a ValueType
 * through the static typeByOperator table, and reads the operand shape that type needs, recursing
 * for groups. evaluate dispatches on that ValueType: scalar, list, set and map leaves resolve the
 * source value once and compare it with the operand, group nodes combine child results in
 * three-valued logic where null means undecidable, and attribute leaves query the ValueLookup
 * directly. Text used as JSON keys, charset names, regular expressions and log messages comes from
 * the STRINGS table, which the static initializer fills before any member is used. The static
 * loopGuard flag is shared by every instance and changes how far the group and list loops scan.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Represents a condition of a rule for whether to include an agent into an audience.
 * </p>
 * <p>
 * Audience conditions come in the form of expression trees. Logical operators such as and, or,
 * and not split the expression tree into multiple audience condition objects. These each have a
 * different value type such as boolean logic vs. string vs. int and are evaluated independently.
 * </p>
 */
public class AudienceCondition {
    /**
     * Decoded text, looked up by index, used for JSON keys, charset names, regular expressions and
     * log messages across the class; filled once in the static initializer.
     */
    private static final String[] STRINGS;

    /**
     * Tag passed to every Logger call; it is the class's simple name.
     */
    static final String LOG_TAG;

    // fields

    /**
     * Represents the value on the left of the audience condition.
     */
    private final ValueSource source;

    /**
     * A {@link Operator} representing the operator to be applied to the leaf value and the operand.
     */
    private final Operator operator;

    /**
     * This may be a scalar, List of conditions, Set or List of values, or Map of pairs depending on the type.
     */
    private final Object operand;

    /**
     * Surfaces the type of the values involved in the condition's comparison.
     */
    private final ValueType valueType;

    /**
     * Client context to hold evaluation context.
     */
    private ClientContext context;

    // static fields

    private final static Map<Operator, ValueType> typeByOperator;

    /**
     * Checked inside loops; while it is zero, loops stop at the first decisive element,
     * otherwise after the first element.
     */
    public static int loopGuard;

    /**
     * Compiled once from a decoded string; compareVersions runs find() on it repeatedly and parses
     * each match with Integer.parseInt.
     */
    private static final Pattern versionPattern;

    static {
        // Each entry is decoded by XOR with a repeating five-value key.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Index positions are kept, so STRINGS[i] is the decoded form of encoded[i].
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }

        LOG_TAG = AudienceCondition.class.getSimpleName();

        // Table consulted by typeOf; fromJson uses its result to choose which JSON shape to read
        // as the operand, and evaluate uses it to pick the evaluation path. Operators not put
        // here, such as UNSUPPORTED, map to ValueType.UNSUPPORTED.
        typeByOperator = new HashMap<Operator, ValueType>();

        // Comparison, regex and IS_TRUE operators take a single operand and go through
        // compareValues.
        typeByOperator.put(Operator.EQUALS, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        typeByOperator.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        typeByOperator.put(Operator.NOT_MATCHES_REGEX, ValueType.SCALAR);
        typeByOperator.put(Operator.GREATER_THAN, ValueType.SCALAR);
        typeByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_THAN, ValueType.SCALAR);
        typeByOperator.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        typeByOperator.put(Operator.IS_TRUE, ValueType.SCALAR);

        // MATCHES_PAIRS is the only MAP operator; fromJson and evaluateMapAtLeast both check for
        // it.
        typeByOperator.put(Operator.MATCHES_PAIRS, ValueType.MAP);

        // Membership operators take a list operand; evaluateList negates its result for
        // NOT_IN_LIST.
        typeByOperator.put(Operator.IN_LIST, ValueType.LIST);
        typeByOperator.put(Operator.NOT_IN_LIST, ValueType.LIST);

        // INTERSECTS is the only SET operator; its operand is read as a set of strings.
        typeByOperator.put(Operator.INTERSECTS, ValueType.SET);

        // Group operators hold child conditions and are combined by evaluateGroup.
        typeByOperator.put(Operator.AND, ValueType.GROUP);
        typeByOperator.put(Operator.OR, ValueType.GROUP);
        typeByOperator.put(Operator.NOT, ValueType.GROUP);
        typeByOperator.put(Operator.CONDITION_IS_NULL, ValueType.GROUP);
        typeByOperator.put(Operator.CONDITION_IS_NOT_NULL, ValueType.GROUP);

        // Attribute operators are evaluated by evaluateLeaf against the ValueLookup, without a
        // value source.
        typeByOperator.put(Operator.ATTRIBUTE_IS_NULL, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.ATTRIBUTE_IS_NOT_NULL, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.ATTRIBUTE_IS_DEFINED, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.ATTRIBUTE_IS_NOT_DEFINED, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.OPERATOR_IS_SUPPORTED, ValueType.ATTRIBUTE);
        typeByOperator.put(Operator.OPERATOR_IS_UNSUPPORTED, ValueType.ATTRIBUTE);

        versionPattern = Pattern.compile(decode(""));
    }

    /**
     * Each character's key is chosen by its index modulo 5, so characters at index 0, 5 and 10
     * share one key. The same transform applied twice returns the input, and the result is
     * interned so equal decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // static methods

    private AudienceCondition(ValueType valueType, ValueSource source, Operator operator, Object operand, ClientContext context) {
        // Only fromJson calls this constructor; valueType must agree with typeOf(operator), since
        // evaluate and toJson cast the operand based on it.
        this.valueType = valueType;
        this.source = source;
        this.operator = operator;
        this.operand = operand;
        this.context = context;
    }

    /**
     * Read an AudienceCondition tree from JSON.
     *
     * @param json an AudienceCondition node from the experiments dictionary
     * @return an AudienceCondition
     */
    public static AudienceCondition fromJson(JSONObject json, ClientContext context) {
        // Any failure, a checked JSONException included, is rethrown unchecked by the outer catch,
        // so callers can see it although the method declares none.
        try {
            // Source keys are checked in a fixed order and each non-null one overwrites the
            // previous, so when several are present the last in the order literal, number, URL
            // pattern, attribute, session is kept.
            ValueSource source = null;

            String literalValue = json.optString(STRINGS[9], null);
            if (literalValue != null) {
                source = new LiteralValueSource(literalValue);
            }

            String numberValue = json.optString(STRINGS[16], null);
            if (numberValue != null) {
                source = new StaticValueSource(numberValue);
            }

            String urlPattern = json.optString(STRINGS[6], null);
            if (urlPattern != null) {
                source = new ExpressionValueSource(urlPattern);
            }

            String attribName = json.optString(STRINGS[10], null);
            if (attribName != null) {
                source = new ContextValueSource(attribName, context);
            }

            String sessionName = json.optString(STRINGS[17], null);
            if (sessionName != null) {
                source = new NamedValueSource(sessionName);
            }

            // If parseOperator yields UNSUPPORTED, typeOf maps it to ValueType.UNSUPPORTED, so the
            // condition still parses but evaluate returns null for it.
            Operator operator = parseOperator(json.optString(STRINGS[5]));

            ValueType valueType = typeOf(operator);

            Object operand = null;

            if (valueType == ValueType.GROUP) {
                // A group holds a nested list of conditions, each parsed recursively.
                JSONArray conditionsJson = json.optJSONArray(STRINGS[7]);
                if (conditionsJson != null) {
                    List<AudienceCondition> children = new ArrayList<AudienceCondition>();
                    for (int i = 0; i != conditionsJson.length(); i++) {
                        AudienceCondition item;

                        // A child that fails to parse is stored as null instead of aborting the
                        // parent, keeping positions; evaluateGroup treats a null child as
                        // undecided and toJson writes it as JSON null.
                        try {
                            JSONObject conditionJson = conditionsJson.getJSONObject(i);
                            item = AudienceCondition.fromJson(conditionJson, context);
                        } catch (Exception error) {
                            item = null;
                        }

                        children.add(item);
                    }
                    // Wrapped unmodifiable so the child list cannot be changed through the operand
                    // after parsing.
                    operand = Collections.unmodifiableList(children);
                }
            } else if (valueType == ValueType.LIST) {
                // This leaf condition refers to a list of values, so we read them all in as basic types.
                JSONArray valuesJson = json.optJSONArray(STRINGS[15]);
                if (valuesJson != null) {
                    List<Object> values = new ArrayList<Object>();
                    for (int i = 0; i != valuesJson.length(); i++) {
                        // Nulls, and any value that is neither String nor Number such as a
                        // boolean, array or object, are kept as null entries, which make
                        // evaluateList undecided unless a match is found.
                        if (valuesJson.isNull(i)) {
                            values.add(null);
                        } else {
                            Object value = valuesJson.get(i);
                            if (value instanceof String || value instanceof Number) {
                                values.add(valuesJson.get(i));
                            } else {
                                values.add(null);
                            }
                        }
                    }
                    operand = Collections.unmodifiableList(values);
                }
            } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                // Set values are read in as strings.
                JSONArray valuesJson = json.optJSONArray(STRINGS[18]);
                if (valuesJson != null) {
                    Set<String> values = new HashSet<String>();
                    for (int i = 0; i != valuesJson.length(); i++) {
                        if (valuesJson.isNull(i)) {
                            values.add(null);
                        } else {
                            Object value = valuesJson.get(i);
                            if (value instanceof String) {
                                values.add((String) valuesJson.get(i));
                            } else if (value instanceof Integer || value instanceof Number) {
                                values.add(valuesJson.get(i).toString());
                            } else {
                                values.add(null);
                            }
                        }
                    }
                    operand = Collections.unmodifiableSet(values);
                }
            } else if (valueType == ValueType.MAP && operator == Operator.MATCHES_PAIRS) {
                // A missing or non-object value leaves the operand null, which makes
                // evaluateMapAtLeast return null.
                JSONObject kvJson = json.optJSONObject(STRINGS[4]);

                if (kvJson == null) {
                    operand = null;
                } else {
                    operand = Collections.unmodifiableMap(AgentInfo.typedMap(JsonMapper.toMap(kvJson), String.class));
                }
            } else if (valueType == ValueType.SCALAR || valueType == ValueType.ATTRIBUTE) {
                // JSON null or an operand that is neither String nor Number is stored as null; for
                // attribute operators evaluateLeaf then returns a fixed result that depends only
                // on the operator.
                if (json.isNull(STRINGS[14])) {
                    operand = null;
                } else {
                    operand = json.get(STRINGS[11]);

                    if (!(operand instanceof String || operand instanceof Number)) {
                        operand = null;
                    }
                }
            } else {
                // Remaining types, UNSUPPORTED among them, keep the raw JSON value as operand with
                // no type check.
                Logger.info(LOG_TAG, STRINGS[12]);
                operand = json.opt(STRINGS[13]);
            }

            // Of the source keys, the literal, number, attribute and session values are counted;
            // more than one raises JSONException, which the outer catch rethrows unchecked.
            int nonNulls = AgentInfo.countNonNull(literalValue, numberValue, attribName, sessionName);
            if (nonNulls > 1) {
                throw new JSONException(STRINGS[8]);
            }
            return new AudienceCondition(valueType, source, operator, operand, context);
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Serializes this node and, recursively, its children; the operand shape written follows
     * valueType, and a null operand leaves only the source and operator in the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The source writes its own key, so which key appears depends on the ValueSource subclass.
        if (source != null)
            source.writeTo(json);
        // The operator is written unconditionally, so even a node with a null operand keeps its
        // operator.
        json.put(STRINGS[24], AudienceCondition.operatorName(operator));
        if (operand == null) {
            return json;
        } else if (valueType == ValueType.GROUP) {
            List<AudienceCondition> children = (List<AudienceCondition>) operand;
            JSONArray conditionsArray = new JSONArray();
            for (AudienceCondition child : children) {
                // Null children from a failed parse are written as JSON null so positions are
                // preserved.
                if (child == null) {
                    conditionsArray.put(JSONObject.NULL);
                } else {
                    conditionsArray.put(child.toJson());
                }
            }
            json.put(STRINGS[20], conditionsArray);
        } else if (valueType == ValueType.LIST) {
            List<Object> values = (List<Object>) operand;
            JSONArray valuesArray = new JSONArray();
            for (Object value : values) {
                valuesArray.put(value);
            }
            json.put(STRINGS[22], valuesArray);
        } else if (valueType == ValueType.SET) {
            Set<Object> values = (Set<Object>) operand;
            JSONArray valuesArray = new JSONArray();
            for (Object value : values) {
                valuesArray.put(value);
            }
            json.put(STRINGS[19], valuesArray);
        } else if (valueType == ValueType.MAP && operator == Operator.MATCHES_PAIRS) {
            Map<String, String> kv = (Map<String, String>) operand;
            JSONObject kvObject = new JSONObject(kv);
            json.put(STRINGS[21], kvObject);
        } else {
            // Scalar, attribute and other operands are written as they are.
            json.put(STRINGS[23], operand);
        }
        return json;
    }

    /**
     * Each element must be non-null, since toJson is called on it directly.
     */
    public static JSONArray toJsonArray(List<AudienceCondition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (AudienceCondition condition : conditions) {
            array.put(condition.toJson());
        }
        return array;
    }

    /**
     * Returns a JSONObject that is a subtree of the condition together with
     * the resolved source value; only returns a non-NULL value for scalar
     * and list conditions.
     *
     * @param context  The context for the evaluation, which contains
     *                 the user's agent info.
     * @return JSONObject representing the root of the condition
     * subtree.
     */
    public JSONObject toJsonFor(EvaluationContext context) throws JSONException {
        // Only scalar and list nodes carry a single resolved value worth reporting; groups, sets,
        // maps and attribute nodes yield null, which toJsonArrayFor skips.
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        }

        JSONObject json = toJson();
        // resolveValue calls source.onValueMissing when the value is absent, so reporting has the
        // same side effect as evaluation.
        json.put(STRINGS[0], this.resolveValue(context));
        return json;
    }

    /**
     * Returns a set of audience conditions that match the given agent.
     *
     * @param conditions the list of all audience conditions
     * @param context    the evaluation context wrapping the user's agent info.
     * @return the set of all conditions for the user's agent
     */
    static public Set<AudienceCondition> filterMatching(List<AudienceCondition> conditions, EvaluationContext context) {
        Set<AudienceCondition> matches = new HashSet<AudienceCondition>();

        for (AudienceCondition condition : conditions) {

            Boolean result = condition.evaluate(context);
            // Only a definite true counts; false and null (undecidable) results are both left out.
            if (result != null && result) {
                matches.add(condition);
            }
        }

        return matches;
    }

    /**
     * Returns a set of audience conditions that do not match the given agent.
     *
     * @param conditions the list of all audience conditions
     * @param context    the evaluation context wrapping the user's agent info
     * @return the set of all conditions that do not match the user's agent
     */
    static public Set<AudienceCondition> filterNotMatching(List<AudienceCondition> conditions, EvaluationContext context) {
        // No equals or hashCode override exists here, so the set works by identity and repeated
        // references collapse to one; removing the matches leaves conditions that evaluated to
        // false or null. Each condition is evaluated once, inside filterMatching.
        Set<AudienceCondition> complement = new HashSet<AudienceCondition>(conditions);

        complement.removeAll(
                filterMatching(conditions, context)
        );

        return complement;
    }

    static public JSONArray toJsonArrayFor(Collection<AudienceCondition> matches, EvaluationContext context) throws JSONException {
        JSONArray array = new JSONArray();

        for (AudienceCondition condition : matches) {
            // Null JSON from non-scalar, non-list nodes is skipped, so the array can be shorter
            // than matches.
            JSONObject json = condition.toJsonFor(context);
            if (json != null) {
                array.put(json);
            }
        }

        return array;
    }

    // instance methods

    /**
     * Evaluates on a particular agent.
     *
     * @param context a wrapped ValueLookup
     * @return true or false if evaluation was successful (can be null)
     */
    public Boolean evaluate(EvaluationContext context) {
        // Returns TRUE, FALSE, or null when the condition cannot be decided, such as for an
        // unknown operator, a missing source, a missing value or a type mismatch; filterMatching
        // treats null as not matching.
        if (valueType == ValueType.UNSUPPORTED) {
            Logger.info(LOG_TAG, STRINGS[78]);
            return null;
        } else if (valueType == ValueType.SCALAR || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (source == null) {
                Logger.warn(LOG_TAG, STRINGS[76]);
                return null;
            }
            // Read before resolving the value and passed to the scalar and list comparisons, where
            // true switches string comparison to version comparison.
            boolean useInitialCacheValue = source.usesInitialCacheValue(context);
            // resolveValue has already called source.onValueMissing when this is null.
            Object value = resolveValue(context);
            if (value == null) {
                return null;
            }

            if (valueType == ValueType.SCALAR) {
                return evaluateWithValue(value, useInitialCacheValue);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(value, useInitialCacheValue);
            } else if (valueType == ValueType.SET) {
                return evaluateSet(value);
            } else {
                return evaluateMapAtLeast(value);
            }
        } else if (valueType == ValueType.GROUP) {
            // This node is a group (logical operation), so evaluate all children.
            return evaluateGroup(context);
        } else if (valueType == ValueType.ATTRIBUTE) {
            // This node is a leaf that checks the agent's attribute lookup
            ValueLookup agentInfo = context.getValueLookup();
            return evaluateLeaf(agentInfo);
        } else {
            Logger.error(LOG_TAG, STRINGS[77] + valueType);
            return null;
        }
    }

    /**
     * Compare the {@link AudienceCondition} to the runtime agent info.
     *
     * @param left                 the raw value from the agent info
     * @param useInitialCacheValue the flag from the source, passed on to the comparison
     * @return true or false depending on whether the values match;
     * or null if any error occurs, such as a type mismatch
     */
    private Boolean evaluateWithValue(Object left, boolean useInitialCacheValue) {
        // Guards against calls on non-scalar nodes; evaluate only reaches here for SCALAR.
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }

        if (left == null) {
            Logger.info(LOG_TAG, STRINGS[1]);
            return null;
        }

        return AudienceCondition.compareValues(left, operator, operand, useInitialCacheValue);
    }

    /**
     * Coerces numbers and numeric strings toward a common type, then dispatches to string, number
     * or boolean comparison; a mismatch that coercion cannot fix yields null.
     */
    private static Boolean compareValues(Object left, Operator operator, Object operand, boolean useInitialCacheValue) {
        if (left == null) {
            return null;
        }

        // A numeric agent value with a string operand tries to parse the operand, e.g. left 3 and
        // operand "3.0" compare as 3.0 and 3.0; if parsing fails the operand stays a String and
        // the Number branch below returns null.
        if (left instanceof Number && operand instanceof String) {
            try {
                operand = Double.valueOf((String) operand);
            } catch (NumberFormatException error) {
                // This is expected, just keep going.
            }
        }

        // The reverse case parses the agent string, e.g. left "2.5" with operand 2 compares 2.5
        // with 2.0; an unparseable string stays a String and the String branch returns null
        // because the operand is not a String.
        if (left instanceof String && operand instanceof Number) {
            try {
                left = Double.valueOf((String) left);
            } catch (NumberFormatException error) {
                // This is expected, just keep going.
            }
        }

        if (left instanceof String) {
            if (operand == null) {
                Logger.notice(LOG_TAG, STRINGS[62]);
                return null;
            }
            if (!(operand instanceof String)) {
                Logger.notice(LOG_TAG, STRINGS[71] + operand + STRINGS[65] + operand.getClass() + STRINGS[68]);
                return null;
            }
            return AudienceCondition.compareStrings((String) left, operator, (String) operand, useInitialCacheValue);
        }

        if (left instanceof Number) {
            if (operand == null) {
                Logger.notice(LOG_TAG, STRINGS[70]);
                return null;
            }
            if (!(operand instanceof Number)) {
                Logger.notice(LOG_TAG, STRINGS[64] + operand + STRINGS[61] + operand.getClass() + STRINGS[63]);
                return null;
            }
            return AudienceCondition.compareDoubles(((Number) left).doubleValue(), operator, ((Number) operand).doubleValue());
        }

        // A Boolean agent value with IS_TRUE and no operand is its own result.
        if (left instanceof Boolean && operand == null) {
            if (operator == Operator.IS_TRUE) {
                return (Boolean) left;
            }
        }

        if (!(left instanceof Boolean)) {
            return null;
        }
        // Otherwise the operand must be a String equal to one of two decoded words, mapped to true
        // and false; any other operand yields null.
        if (!(operand instanceof String)) {
            return null;
        }
        boolean right;
        if (operand.equals(STRINGS[67])) {
            right = true;
        } else if (operand.equals(STRINGS[69])) {
            right = false;
        } else {
            Logger.notice(LOG_TAG, STRINGS[66] + operand);
            return null;
        }
        return AudienceCondition.compareBooleans((Boolean) left, operator, right);
    }

    /**
     * Only EQUALS is defined for booleans; any other operator logs and yields null.
     */
    private static Boolean compareBooleans(boolean left, Operator operator, boolean right) {
        Logger.verbose(LOG_TAG, STRINGS[52] + operatorName(operator) + STRINGS[53] + left + STRINGS[51] + right);

        if (operator == Operator.EQUALS) {
            return left == right;
        } else {
            Logger.notice(LOG_TAG, STRINGS[54] + operator);
            return null;
        }
    }

    private static Boolean compareDoubles(double left, Operator operator, double right) {
        Logger.verbose(LOG_TAG, STRINGS[27] + operatorName(operator) + STRINGS[26] + left + STRINGS[25] + right);

        // Comparisons allow a tolerance of 1e-8: 2.0 against 2.000000001 gives delta -1e-9, so
        // EQUALS and both OR_EQUAL operators are true while GREATER_THAN and LESS_THAN are false.
        // A delta of exactly epsilon is neither EQUALS nor NOT_EQUALS.
        final double epsilon = 0.00000001d;
        final double delta = left - right;

        if (operator == Operator.EQUALS) {
            return Math.abs(delta) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(delta) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return delta > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return delta > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return delta < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return delta < epsilon;
        }

        // Operators with no numeric meaning, such as the regex ones, yield null.
        return null;
    }

    /**
     * Regex operators apply to any pair of strings; otherwise useInitialCacheValue picks the mode:
     * false allows only case-insensitive equality, so ordering operators yield null, and true
     * compares both sides with compareVersions, which also supports the four ordering operators.
     */
    private static Boolean compareStrings(String left, Operator operator, String right, boolean useInitialCacheValue) {
        Logger.verbose(LOG_TAG, STRINGS[42] + operatorName(operator) + STRINGS[43] + left + STRINGS[45] + right);

        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(left, right);
        } else if (operator == Operator.NOT_MATCHES_REGEX) {
            // A bad pattern stays null rather than being flipped to true.
            Boolean result = matchesRegex(left, right);
            if (result == null) {
                return null;
            }
            return !result;
        }

        if (!useInitialCacheValue) {
            if (operator == Operator.EQUALS) {
                return left.toLowerCase().equals(right.toLowerCase());
            } else if (operator == Operator.NOT_EQUALS) {
                return !left.toLowerCase().equals(right.toLowerCase());
            }
            return null;
        }
        // If compareVersions cannot parse a matched piece as an int, the NumberFormatException is
        // logged and the result is null.
        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(left, right) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(left, right) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(left, right) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(left, right) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(left, right) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(left, right) <= 0;
            }
        } catch (NumberFormatException error) {
            Logger.errorWithCause(LOG_TAG, STRINGS[44], error);
            return null;
        }

        return null;
    }

    /**
     * The pattern is compiled on every call, case-insensitive, and must match the whole value, not
     * a substring: "ab.*" matches "ABC" but not "xabc". Invalid syntax is logged and yields null.
     */
    private static Boolean matchesRegex(String value, String pattern) {
        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        } catch (PatternSyntaxException error) {
            Logger.critical(LOG_TAG, STRINGS[81] + pattern);
            return null;
        }
    }

    /**
     * Takes a set per condition node and fills it with all the keys
     *
     * @param keys    set to fill with required keys from this condition
     * @param context an agent info like wrapper
     */
    private void collectKeys(Set<String> keys, EvaluationContext context) {
        // Groups recurse into non-null children; every other node, a group with a null operand
        // included, contributes its resolved key. Only named-source leaves produce a key, and null
        // or empty keys are skipped.
        if ((null != operand) && (valueType == ValueType.GROUP)) {
            List<AudienceCondition> children = (List<AudienceCondition>) operand;
            for (AudienceCondition child : children) {
                if (child != null) {
                    child.collectKeys(keys, context);
                }
            }
        } else {
            String key = resolveKeyName(context);
            if (key == null || "".compareTo(key) == 0) {
                return;
            }
            keys.add(key);
        }
    }

    /**
     * Returns the key name used for a condition
     */
    private String resolveKeyName(EvaluationContext wrapper) {
        // For a NamedValueSource the name is looked up in the state's named values to get a URL
        // pattern, which buildRequestUrl fills from the session attributes and the app key. A
        // missing entry raises ConditionException, rethrown unchecked so it escapes
        // getRequiredKeys; any other source gives null.
        try {
            if (source instanceof NamedValueSource) {
                NamedValueSource named = (NamedValueSource) source;
                String key = null;
                String lookup = named.getName();
                if (lookup != null) {
                    key = (String) wrapper.getState().getNamedValues().get(lookup);
                }
                if (key == null) {
                    throw new ConditionException(STRINGS[80]);
                }
                // A null result, meaning a placeholder had no attribute value, is skipped by
                // collectKeys.
                return buildRequestUrl(key, wrapper.getAttributes(), wrapper.getAppKey());
            } else {
                return null;
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Returns a url built from {@code pattern}, whose placeholders are
     * replaced by their corresponding content from {@code sessionAttributes},
     * with {@code appKey} appended as a parameter.
     *
     * @param pattern           the URL pattern for online evaluation
     * @param sessionAttributes user attributes with which to substitute placeholders
     * @param appKey            value of the appended parameter
     * @return an URL as string that has all placeholders filled, or null if a placeholder has no value
     */
    public static String buildRequestUrl(String pattern, Map<String, Object> sessionAttributes, int appKey) {
        // URL construction and encoding failures escape unchecked through rethrowUnchecked.
        try {
            String url = substitutePlaceholders(pattern, sessionAttributes);
            // A placeholder without a value makes the whole URL null instead of a partial one.
            if (url == null) {
                return null;
            }

            return appendParams(new URL(url), STRINGS[79], Integer.toString(appKey)).toString();
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Returns a copy of {@code pattern} in which all placeholders have been
     * replaced by their corresponding values from {@code sessionAttributes}.
     */
    static String substitutePlaceholders(String pattern, Map<String, Object> sessionAttributes) {
        try {
            String result = pattern;

            // Compiled on each call; its first capture group is the attribute name used as the
            // lookup key.
            Pattern replacementPattern = Pattern.compile(STRINGS[2]);
            Matcher replacementMatcher = replacementPattern.matcher(result);

            int searchStart;

            while (replacementMatcher.find()) {
                String info = replacementMatcher.group(1);
                Object value = sessionAttributes.get(info);

                // A missing attribute aborts the substitution and returns null.
                if (value == null) {
                    return null;
                }

                String valueString = value.toString();
                // Values are URL-encoded with the decoded charset name, so a space or '&' in an
                // attribute cannot change the URL's structure.
                String escaped = URLEncoder.encode(valueString, STRINGS[3]);

                // replaceFirst resets the matcher and replaces the first match in the current
                // string; Matcher.replaceFirst treats '$' and '\' in the replacement specially,
                // and URL encoding has already turned those into escapes.
                result = replacementMatcher.replaceFirst(escaped);

                // update searchStart so we don't search over already replaced strings
                searchStart = replacementMatcher.start(0) + escaped.length();

                // A fresh matcher is needed because result is a new string; its region starts just
                // after the inserted text, so that text is not scanned for placeholders again.
                replacementMatcher = replacementPattern.matcher(result);
                replacementMatcher.region(searchStart, result.length());
            }

            return result;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Builds the parameter from the URL-encoded key and value and appends it to the full URL
     * string; the separator prefix depends on whether the URL already has a non-empty query. A
     * malformed result throws and is rethrown unchecked.
     */
    static URL appendParams(URL url, String key, String value) {
        try {
            String query = url.getQuery();

            String separator = "";
            if (query != null && query.length() != 0) {
                separator = "";
            }

            String escapedKey = URLEncoder.encode(key.toString(), STRINGS[75]);
            String escapedValue = URLEncoder.encode(value.toString(), STRINGS[74]);

            String param = separator + escapedKey + "" + escapedValue;

            return new URL(url.toString() + param);
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Gets all the parameters required to fill out the audience condition
     */
    public Set<String> getRequiredKeys(EvaluationContext wrapper) {
        // A fresh set per call; leaves that resolve to the same URL add it once.
        HashSet<String> set = new HashSet<String>();

        collectKeys(set, wrapper);

        return set;
    }

    /**
     * Walks both strings in step, taking the next versionPattern match from each and parsing it as
     * an int; a side with no more matches contributes 0. The first unequal pair decides, so
     * matches [1, 10] against [1, 9] give 1, and [1, 2] equals [1, 2, 0]. Returns -1, 0 or 1.
     */
    static int compareVersions(String left, String right) {
        Matcher leftMatcher = versionPattern.matcher(left);
        Matcher rightMatcher = versionPattern.matcher(right);

        boolean leftHasMore = true;
        boolean rightHasMore = true;

        int leftNum;
        int rightNum;

        // Runs until both sides are exhausted; the final pass, where both find() calls fail,
        // compares 0 with 0 and ends the loop.
        while (leftHasMore || rightHasMore) {
            leftNum = 0;
            leftHasMore = leftMatcher.find();
            if (leftHasMore) {
                leftNum = Integer.parseInt(leftMatcher.group());
            }

            rightNum = 0;
            rightHasMore = rightMatcher.find();
            if (rightHasMore) {
                rightNum = Integer.parseInt(rightMatcher.group());
            }

            if (leftNum < rightNum) {
                return -1;
            } else if (leftNum > rightNum) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Evaluates all child conditions, logically combining their results.
     *
     * @param context the context for the evaluation
     * @return a Boolean or null if there is an error like type mismatch
     */
    private Boolean evaluateGroup(EvaluationContext context) {
        // Guards against calls on non-group nodes; evaluate only reaches here for GROUP.
        if (valueType != ValueType.GROUP) {
            throw new IllegalStateException();
        }

        if (operand == null) {
            return null;
        }

        List<AudienceCondition> children = (List<AudienceCondition>) operand;

        // An empty child list is undecided rather than vacuously true or false.
        if (children.size() < 1) {
            Logger.debug(LOG_TAG, STRINGS[30]);
            return null;
        } else {
            Boolean logicalResult = null;

            // AND starts TRUE; a null child or null result makes it null but scanning continues,
            // and a FALSE result sets FALSE. With loopGuard 0 the first FALSE stops the loop, so
            // [TRUE, null, FALSE] gives FALSE while [null, TRUE] gives null.
            if (operator == Operator.AND) {
                logicalResult = Boolean.TRUE;

                for (AudienceCondition condition : children) {
                    if (condition == null) {
                        logicalResult = null;
                        continue;
                    }
                    Boolean conditionResult = condition.evaluate(context);
                    if (conditionResult == null) {
                        logicalResult = null;
                        continue;
                    }

                    if (!conditionResult) {
                        logicalResult = Boolean.FALSE;
                        if (loopGuard == 0) {
                            break;
                        }
                    }

                    if (loopGuard != 0) break;
                }
            } else if (operator == Operator.OR) {
                // OR mirrors AND: it starts FALSE, a null makes it null, and a TRUE result sets
                // TRUE and, with loopGuard 0, stops the scan, so [null, TRUE] gives TRUE and
                // [FALSE, null] gives null.
                logicalResult = Boolean.FALSE;

                for (AudienceCondition condition : children) {
                    if (condition == null) {
                        logicalResult = null;
                        continue;
                    }
                    Boolean conditionResult = condition.evaluate(context);
                    if (conditionResult == null) {
                        logicalResult = null;
                        continue;
                    }

                    if (conditionResult) {
                        logicalResult = Boolean.TRUE;
                        if (loopGuard == 0) {
                            break;
                        }
                    }

                    if (loopGuard != 0) break;
                }
            } else if (operator == Operator.NOT) {
                // NOT needs exactly one child; any other count logs and falls through to return
                // null.
                if (children.size() == 1) {
                    AudienceCondition condition = children.get(0);
                    if (condition == null) {
                        return null;
                    }
                    Boolean conditionResult = condition.evaluate(context);
                    if (conditionResult == null) {
                        return null;
                    }
                    return !conditionResult;
                } else {
                    Logger.error(LOG_TAG, STRINGS[32]);
                }
            } else if (operator == Operator.CONDITION_IS_NULL || operator == Operator.CONDITION_IS_NOT_NULL) {
                // These test whether the single child is undecided: a null child or null result
                // makes CONDITION_IS_NULL true and CONDITION_IS_NOT_NULL false, and a TRUE or
                // FALSE result reverses both.
                if (children.size() != 1) {
                    Logger.error(LOG_TAG, STRINGS[31] + AudienceCondition.operatorName(operator) + STRINGS[33]);
                    return logicalResult;
                }

                AudienceCondition condition = children.get(0);
                if (condition == null) {
                    return operator == Operator.CONDITION_IS_NULL;
                }

                Boolean conditionResult = condition.evaluate(context);

                if (conditionResult == null) {
                    return operator == Operator.CONDITION_IS_NULL;
                }

                return operator != Operator.CONDITION_IS_NULL;
            }

            // Also reached by NOT with a wrong child count, giving null.
            return logicalResult;
        }
    }

    /**
     * Evaluates a leaf condition using the user's value from {@code lookup}.
     *
     * @param lookup lookup for the user's attributes
     * @return a Boolean or null if there is an error like type mismatch
     */
    private Boolean evaluateLeaf(ValueLookup lookup) {
        // With a string operand, the four attribute operators treat it as an attribute key to look
        // up, and the operator-support pair treat it as an operator name passed to parseOperator.
        if (operand != null && operand instanceof String) {
            if (operator == Operator.ATTRIBUTE_IS_NULL) {
                // lookupValue returns null for undefined keys, stored nulls and failing lookups
                // alike, so ATTRIBUTE_IS_NULL is true in all three cases.
                return lookupValue((String) operand, lookup) == null;
            } else if (operator == Operator.ATTRIBUTE_IS_NOT_NULL) {
                return lookupValue((String) operand, lookup) != null;
            } else if (operator == Operator.ATTRIBUTE_IS_DEFINED) {
                return isDefined((String) operand, lookup);
            } else if (operator == Operator.ATTRIBUTE_IS_NOT_DEFINED) {
                return !isDefined((String) operand, lookup);
            } else if (operator == Operator.OPERATOR_IS_SUPPORTED) {
                return parseOperator((String) operand) != Operator.UNSUPPORTED;
            } else if (operator == Operator.OPERATOR_IS_UNSUPPORTED) {
                return parseOperator((String) operand) == Operator.UNSUPPORTED;
            }

            Logger.notice(LOG_TAG, STRINGS[29] + operatorName(operator));
            return null;
        }

        // Without a string operand the result depends only on the operator.
        if (operator == Operator.ATTRIBUTE_IS_NULL || operator == Operator.ATTRIBUTE_IS_NOT_DEFINED || operator == Operator.OPERATOR_IS_UNSUPPORTED) {
            return Boolean.TRUE;
        } else if (operator == Operator.ATTRIBUTE_IS_NOT_NULL || operator == Operator.ATTRIBUTE_IS_DEFINED || operator == Operator.OPERATOR_IS_SUPPORTED) {
            return Boolean.FALSE;
        }

        Logger.notice(LOG_TAG, STRINGS[28] + operatorName(operator));
        return null;
    }

    /**
     * Fetches the source value. If evaluating a group of leaves, this should only
     * be called once, before enumerating the group.
     *
     * @param context the context for the evaluation
     */
    private Object resolveValue(EvaluationContext context) {
        // Group and attribute nodes have no value to resolve and throw IllegalStateException.
        // onValueMissing runs on every resolution that yields null, whether from evaluate or
        // toJsonFor.
        if (valueType == ValueType.SCALAR ||
                valueType == ValueType.LIST ||
                valueType == ValueType.MAP ||
                valueType == ValueType.SET) {
            Object value = source.getValue(context);
            if (value == null) {
                source.onValueMissing();
            }
            return value;
        }
        throw new IllegalStateException(STRINGS[60]);
    }

    private Boolean evaluateList(Object scalar, boolean useInitialCacheValue) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }

        List<Object> set = (List<Object>) operand;

        if (scalar == null) {
            Logger.info(LOG_TAG, STRINGS[84]);
            return null;
        }

        Logger.verbose(LOG_TAG, STRINGS[85] + operatorName(operator) + STRINGS[88] + scalar + STRINGS[83] + set);

        // Starts FALSE; a null element makes it null until a later match sets TRUE. Each element
        // is checked by plain equals and then by compareValues with EQUALS, so scalar 5 and
        // element "5" match after coercion to 5.0, and strings match ignoring case unless
        // useInitialCacheValue selects version comparison.
        Boolean logicalResult = Boolean.FALSE;

        for (Object element : set) {
            if (element == null) {
                logicalResult = null;
                Logger.verbose(LOG_TAG, STRINGS[87] + scalar + STRINGS[82]);
                continue;
            } else if (scalar.equals(element)) {
                logicalResult = Boolean.TRUE;
                Logger.verbose(LOG_TAG, STRINGS[89] + scalar + STRINGS[86] + element);
                if (loopGuard == 0) {
                    break;
                }
            }

            Boolean elementResult = compareValues(scalar, Operator.EQUALS, element, useInitialCacheValue);
            if (elementResult == null) {
                logicalResult = null;
                continue;
            }

            if (elementResult) {
                logicalResult = Boolean.TRUE;
                if (loopGuard == 0) {
                    break;
                }
            }

            if (loopGuard != 0) break;
        }

        // NOT_IN_LIST negates only a decided result; an undecided scan stays null for both
        // operators.
        if (logicalResult == null) {
            return null;
        } else if (operator == Operator.NOT_IN_LIST) {
            return !logicalResult;
        } else if (operator == Operator.IN_LIST) {
            return logicalResult;
        }

        return null;
    }

    private Boolean evaluateSet(Object scalar) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (operand == null) {
            return null;
        }

        Set<Object> set = (Set<Object>) operand;

        if (scalar == null) {
            Logger.info(LOG_TAG, STRINGS[39]);
            return null;
        }

        Logger.verbose(LOG_TAG, STRINGS[41] + operatorName(operator) + STRINGS[38] + scalar + STRINGS[40] + set);

        // The source value is cast to a Set; intersection uses equals against the operand's
        // strings, so {"a", "b"} against an agent set {"b", "c"} is true and an empty intersection
        // is false.
        Set<Object> scalarSet = (Set<Object>) scalar;
        Set<Object> intersection = new HashSet<Object>(set);
        intersection.retainAll(scalarSet);

        return new Boolean(!intersection.isEmpty());
    }

    /**
     * Key Value matching + At least matching
     *
     * @param scalar left value (list of maps)
     * @return Boolean
     */
    private Boolean evaluateMapAtLeast(Object scalar) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }

        if (operator != Operator.MATCHES_PAIRS) {
            Logger.warn(LOG_TAG, STRINGS[49] + operator);
            return null;
        }

        if (this.operand == null) {
            return null;
        }

        Map<String, Object> operand = (Map<String, Object>) this.operand;
        List<Map<String, Object>> scalarMap = (List<Map<String, Object>>) scalar;

        if (scalar == null) {
            Logger.info(LOG_TAG, STRINGS[48]);
            return null;
        }

        Logger.verbose(LOG_TAG, STRINGS[47] + operatorName(operator) + STRINGS[50] + scalar + STRINGS[46] + operand);

        // Each map in the agent's list is wrapped in a PairMatcher and compared with the condition
        // pairs; the first map with a count of zero or more returns true, and an empty list
        // returns false.
        PairMatcher conditionKV = new PairMatcher(operand);

        for (Map<String, Object> agentMap : scalarMap) {
            PairMatcher agentKV = new PairMatcher(agentMap);
            if (conditionKV.countMatches(agentKV, new ComparisonOptions()) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up a value whose key matches a string.
     *
     * @param key     the attribute lookup key
     * @param context the wrapped with agent info
     */
    private static Object lookupValue(String key, ValueLookup context) {
        // Undefined keys return null without calling getValue; a RuntimeException from getValue is
        // logged and also becomes null, so callers cannot tell these cases from a stored null.
        if (!isDefined(key, context)) {
            return null;
        }

        try {
            Object value = context.getValue(key);

            if (value == null) {
                Logger.debug(LOG_TAG, STRINGS[56] + key);
            }

            return value;
        } catch (RuntimeException e) {
            Logger.errorWithCause(LOG_TAG, STRINGS[55] + key, e);
            Logger.debug(LOG_TAG, STRINGS[57] + key);
            return null;
        }
    }

    private static boolean isDefined(String key, ValueLookup context) {
        // Definition is checked through hasValue, separately from the value itself, which is what
        // separates ATTRIBUTE_IS_DEFINED from ATTRIBUTE_IS_NOT_NULL.
        boolean isDefined = context.hasValue(key);

        if (!isDefined) {
            Logger.debug(LOG_TAG, STRINGS[35] + key + STRINGS[34]);
        }

        return isDefined;
    }

    static Operator parseOperator(String operator) {
        // UNSUPPORTED results are logged and returned; callers compare against
        // Operator.UNSUPPORTED instead of handling an exception.
        Operator result = Operator.fromString(operator);

        if (result == Operator.UNSUPPORTED) {
            Logger.warn(LOG_TAG, STRINGS[72] + operator + STRINGS[73]);
        }

        return result;
    }

    static String operatorName(Operator operator) {
        // Used for log text and JSON output; an UNSUPPORTED operator is logged as a notice but
        // still named by toString.
        if (operator == Operator.UNSUPPORTED) {
            Logger.notice(LOG_TAG, new StringBuilder().append(STRINGS[36]).append(operator).append(STRINGS[37]).toString());
        }

        return operator.toString();
    }

    static ValueType typeOf(Operator operator) {
        // Operators missing from the table are logged and mapped to UNSUPPORTED, so parsing still
        // succeeds and evaluate returns null.
        if (typeByOperator.containsKey(operator)) {
            return typeByOperator.get(operator);
        } else {
            Logger.notice(LOG_TAG, new StringBuilder().append(STRINGS[58]).append(operator).append(STRINGS[59]).toString());

            return ValueType.UNSUPPORTED;
        }
    }

    /**
     * Throws any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, and with generics erased the cast never
        // checks, so a checked Throwable propagates without a throws clause. It never returns
        // normally; the RuntimeException return type lets callers write throw rethrowUnchecked(e)
        // so that statement ends the path.
        throw (T) thrown;
    }
}
