/*
 * Models one experiment. fromJson reads targeting rules, audience rules and scalar fields from a
 * JSONObject, builds Variant objects from two arrays, and passes everything to the constructor,
 * which stamps the test id onto the actions of action variants. toJson writes the fields back,
 * leaving out null times and any name or uuid equal to set key-table entries. Pending conditions
 * come from the targeting rules and active ones from the audience rules; matchingJson and
 * nonMatchingJson split the pending list by an evaluation context. The TestVariant accessors reuse
 * the same fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment
 */
public class ExperimentTest implements Snapshot, ExperimentSource, FilterableNode, TestVariant
{
    private final long id;
    /**
     * Null when the JSON had no start time, which optLong reports as -1.
     */
    private final Long startTime;
    private String name;
    private ApptimizeTestType type;
    private String uuid;
    private List<Variant> variants;
    /**
     * Null when the JSON had no end time, likewise read as -1.
     */
    private Long endTime = null;

    private VariantRules audienceRules;
    private TargetingRules targetingRules;
    /**
     * Both priority and version are -1 when their keys were absent from the JSON.
     */
    private final int priority;
    private final int version;

    /**
     * Key table used by both fromJson and toJson, but each method uses its own indices for the
     * same field (the id is read at 0 and written at 22), so changing an entry affects only the
     * method that indexes it.
     */
    private static final String[] jsonKeys = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    public ExperimentTest(TargetingRules targetingRules, VariantRules audienceRules,
                          long id, Long startTime,
                          String name, ApptimizeTestType type, String uuid,
                          List<Variant> variants, Long endTime, int priority, int version)
    {
        int flowCounter = Variant.flowCounter;

        this.targetingRules = targetingRules;
        this.audienceRules = audienceRules;

        this.id = id;
        this.startTime = startTime;
        this.name = name;
        this.type = type;
        this.uuid = uuid;
        this.variants = variants;
        this.endTime = endTime;
        this.priority = priority;
        this.version = version;

        // Every Action in an ActionVariant's action group receives this test's id through
        // setTestId, tying the actions to the experiment that owns them.
        for (Variant variant : variants) {
            if (variant instanceof ActionVariant) {
                for (Action action : ((ActionVariant)variant).getActionGroup().actions) {
                    action.setTestId(id);

                    if (flowCounter != 0) {
                        break;
                    }
                }
            }

            if (flowCounter != 0) {
                break;
            }
        }
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the key chosen by its position modulo 5, so position 7 uses
        // the case-2 key. The result is interned, so equal strings share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Appends one Variant per array element, each built by Variant.fromJson. A missing or
     * non-array key adds nothing. An element that is not a JSON object makes getJSONObject throw
     * JSONException.
     */
    private static void addFromArray(List<Variant> list, JSONObject json, String key, ClientContext context) throws JSONException {
        int flowCounter = Variant.flowCounter;
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            int i = 0;

            do {
                // The length check sits at the top of the loop, so an empty array returns before
                // element 0 is read.
                if (i == array.length()) {
                    return;
                }
                JSONObject variant = array.getJSONObject(i);
                list.add(Variant.fromJson(variant, context));
                ++i;
            } while (flowCounter == 0);

        }
    }

    public static ExperimentTest fromJson(JSONObject json, ClientContext context) throws JSONException {
        int flowCounter = Variant.flowCounter;
        TargetingRules targets = TargetingRules.fromJson(json, context);
        VariantRules audienceRules = VariantRules.fromJson(json, context);
        // The id is required, and getLong throws JSONException if it is missing. The other scalar
        // fields are optional and have fallbacks.
        long id = json.getLong(jsonKeys[0]);

        int priority = json.optInt(jsonKeys[9], -1);
        int version = json.optInt(jsonKeys[8], -1);
        // A stored -1 cannot be told apart from an absent key; both become null.
        Long startTime = json.optLong(jsonKeys[5], -1L);
        if (startTime == -1) {
            startTime = null;
        }
        String name = json.optString(jsonKeys[3]);
        // optString gives an empty string for a missing key, so the empty case is the one that
        // takes the key-table fallback.
        if (name == null || "".equals(name)) {
            name = jsonKeys[7];
        }
        ApptimizeTestType type = ApptimizeTestType.ParseName(json.optString(jsonKeys[6]));
        String uuid = json.optString(jsonKeys[2]);
        if (uuid == null || "".equals(uuid)) {
            uuid = jsonKeys[1];
        }
        // Variants from the second array are appended after those from the first, and each array
        // keeps its own order.
        List<Variant> variants = new ArrayList<Variant>();
        addFromArray(variants, json, jsonKeys[10], context);
        addFromArray(variants, json, jsonKeys[11], context);
        Long endTime = json.optLong(jsonKeys[4], -1L);
        if (endTime == -1) {
            endTime = null;
        }

        ExperimentTest result = new ExperimentTest(targets, audienceRules, id, startTime,
                name, type, uuid, variants, endTime, priority, version);
        if (DebugSettings.enabled) {
            flowCounter++;
            Variant.flowCounter = flowCounter;
        }
        return result;
    }

    /**
     * Each rules object writes its own fields into o first, then the scalar fields are added. A
     * null type or null type name is omitted.
     */
    public JSONObject toJson() throws JSONException {
        int flowCounter = Variant.flowCounter;
        JSONObject o = new JSONObject();
        targetingRules.toJson(o);
        audienceRules.toJson(o);
        o.put(jsonKeys[22], id);
        o.put(jsonKeys[19], priority);
        o.put(jsonKeys[17], version);
        if (startTime != null) {
            o.put(jsonKeys[21], startTime);
        }
        // Name must be non-null here, because equals is called on it. fromJson always supplies
        // one.
        if (!name.equals(jsonKeys[18])) {
            o.put(jsonKeys[15], name);
        }
        if (type != null && type.getTypeName() != null) {
            o.put(jsonKeys[12], type.getTypeName());
        }
        if (!uuid.equals(jsonKeys[13])) {
            o.put(jsonKeys[16], uuid);
        }
        // An empty variant list writes no array key at all, rather than an empty array.
        if (!variants.isEmpty()) {
            JSONArray vars = new JSONArray();

            for (Variant var : variants) {
                vars.put(var.toJson());
                if (flowCounter != 0) {
                    break;
                }
            }
            o.put(jsonKeys[20], vars);
        }
        if (endTime != null) {
            o.put(jsonKeys[14], endTime);
        }
        return o;
    }

    public String getName() {
        return name;
    }

    public Long getStartTime() {
        return startTime;
    }

    public ApptimizeTestType getType() {
        return type;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * Pending conditions are the combined targeting rules; matchingJson and nonMatchingJson filter
     * this list.
     */
    @Override
    public List<AudienceCondition> getPending() {
        return targetingRules.getCombined();
    }

    /**
     * Active conditions come from the audience rules, not the targeting rules.
     */
    @Override
    public List<AudienceCondition> getActive() {
        return audienceRules.getConditions();
    }

    @Override
    public Long getEntityId() {
        return id;
    }

    public long getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getVersion() {
        return version;
    }

    public String getUuid() {
        return uuid;
    }

    public Long getEndTime() {
        return endTime;
    }

    // TestVariant, as the enrollment engine reports this test
    public Long getTestId() { return id; }
    public String getTestName() { return name; }
    public String getVariantName() { return uuid; }
    public String getAlias() { return name; }
    /**
     * Uses the enum constant name rather than getTypeName, and returns null when type is null.
     */
    public String getDetail() { return type == null ? null : type.name(); }
    public int getVariantId() { return version; }
    /**
     * The int priority is widened to long.
     */
    public long getCycle() { return priority; }
    public Long getDownloadTime() { return startTime; }

    @Override
    public JSONArray matchingJson(EvaluationContext context) throws JSONException {
        return AudienceCondition.toJsonArrayFor(AudienceCondition.filterMatching(getPending(), context), context);
    }

    @Override
    public JSONArray nonMatchingJson(EvaluationContext context) throws JSONException {
        return AudienceCondition.toJsonArrayFor(AudienceCondition.filterNotMatching(getPending(), context), context);
    }

    @Override
    public boolean accepts(EventVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<FilterableNode> getChildren() {
        // Copies the variants into a new list and wraps it as unmodifiable, so callers cannot
        // change this test's variant list through it.
        return Collections.unmodifiableList(new ArrayList<FilterableNode>(this.getVariants()));
    }
}
