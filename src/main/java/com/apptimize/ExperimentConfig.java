/*
 * Holds one experiment configuration parsed from JSON, keeps it immutable, writes it back to JSON
 * and exposes its parts to visitor-based queries. fromJson checks the format version, the name and
 * the required keys, parses targeting and variant rules from the same object, and reads four
 * optional object arrays. It then passes everything to the private constructor, which stores
 * unmodifiable copies. toJson writes the fields under keys indices 0 to 8, while fromJson reads
 * indices 9 to 21. findTest, getExperiments, collectTests and collectSnapshots each wrap a
 * collector in a visitor and call accepts, which hands this object to the visitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig extends Config2 implements ExperimentSource, FilterableNode, AbExperiment {
    private final int formatVersion;
    private final String name;
    private final int priority;
    private final List<String> optionalKeys;
    private final List<String> requiredKeys;
    private final TargetingRules targeting;
    private final VariantRules variants;
    private final List<Variant> variantList;
    private final List<ExperimentPayload> payloads;
    private final List<ExperimentExtra> extras;
    private final List<Attribute> attributes;

    /**
     * Leaves every list and rule field null and both numbers at -1; fromJson never uses this
     * constructor, so such an instance carries no parsed data.
     */
    public ExperimentConfig() {
        this.formatVersion = -1;
        this.name = null;
        this.priority = -1;
        this.optionalKeys = null;
        this.requiredKeys = null;
        this.targeting = null;
        this.variants = null;
        this.variantList = null;
        this.payloads = null;
        this.extras = null;
        this.attributes = null;
    }

    /**
     * Copies each list into a new ArrayList before wrapping it, so later changes to the caller's
     * lists do not show through, and the getters hand out read-only views.
     */
    private ExperimentConfig(int formatVersion,
                             String name,
                             int priority,
                             List<String> optionalKeys,
                             List<String> requiredKeys,
                             TargetingRules targeting,
                             VariantRules variants,
                             List<Variant> variantList,
                             List<ExperimentPayload> payloads,
                             List<ExperimentExtra> extras,
                             List<Attribute> attributes) {
        this.formatVersion = formatVersion;
        this.name = name;
        this.priority = priority;
        this.optionalKeys = Collections.unmodifiableList(new ArrayList<String>(optionalKeys));
        this.requiredKeys = Collections.unmodifiableList(new ArrayList<String>(requiredKeys));
        this.targeting = targeting;
        this.variants = variants;
        this.variantList = Collections.unmodifiableList(new ArrayList<Variant>(variantList));
        this.payloads = Collections.unmodifiableList(new ArrayList<ExperimentPayload>(payloads));
        this.extras = Collections.unmodifiableList(new ArrayList<ExperimentExtra>(extras));
        this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
    }

    public static ExperimentConfig fromJson(JSONObject json, ClientContext ctx) throws ConfigException, JSONException {
        // Only version 4 is accepted, and any other number raises ConfigException with keys[14]; a
        // missing or non-numeric value makes getInt throw JSONException instead.
        int formatVersion = json.getInt(keys[11]);
        if (formatVersion != 4) {
            throw new ConfigException(keys[14]);
        }

        String name = json.getString(keys[9]);
        // An empty name is rejected with ConfigException; an absent one has already failed in
        // getString with JSONException.
        if (name == null || "".equals(name)) {
            throw new ConfigException(keys[10]);
        }

        // Priority is required; it is what getType and getSequenceNumber return.
        int priority = json.getInt(keys[16]);

        List<String> optionalKeys = new ArrayList<String>();
        // optJSONArray yields null when the field is missing, which leaves the list empty rather
        // than failing.
        JSONArray optionalKeysJson = json.optJSONArray(keys[20]);
        if (optionalKeysJson != null) {
            for (int i = 0; i != optionalKeysJson.length(); i++) {
                optionalKeys.add(optionalKeysJson.getString(i));
            }
        }

        List<String> requiredKeys = new ArrayList<String>();
        // Unlike the optional keys, this array must be present, every entry must be non-empty and
        // at least one entry is needed: ["a", ""] fails on the second entry, and [] passes the
        // loop but fails the size check.
        JSONArray requiredKeysJson = json.getJSONArray(keys[13]);
        for (int i = 0; i != requiredKeysJson.length(); i++) {
            String key = requiredKeysJson.getString(i);
            if (key == null || "".equals(key)) {
                throw new ConfigException(keys[12]);
            }
            requiredKeys.add(key);
        }
        if (requiredKeys.size() == 0) {
            throw new ConfigException(keys[17]);
        }

        // Both rule sets are handed the whole top-level object, not a nested value.
        TargetingRules targeting = TargetingRules.fromJson(json, ctx);

        VariantRules variants = VariantRules.fromJson(json, ctx);

        List<Variant> variantList = new ArrayList<Variant>();
        // The four arrays below are optional, but each element must be a JSON object; a non-object
        // element makes getJSONObject throw.
        JSONArray variantsJson = json.optJSONArray(keys[21]);
        if (variantsJson != null) {
            for (int i = 0; i != variantsJson.length(); i++) {
                variantList.add(Variant.fromJson(variantsJson.getJSONObject(i), ctx));
            }
        }

        List<ExperimentPayload> payloads = new ArrayList<ExperimentPayload>();
        JSONArray payloadsJson = json.optJSONArray(keys[18]);
        if (payloadsJson != null) {
            for (int i = 0; i != payloadsJson.length(); i++) {
                payloads.add(ExperimentPayload.fromJson(payloadsJson.getJSONObject(i), ctx));
            }
        }

        List<ExperimentExtra> extras = new ArrayList<ExperimentExtra>();
        JSONArray extrasJson = json.optJSONArray(keys[15]);
        if (extrasJson != null) {
            for (int i = 0; i != extrasJson.length(); i++) {
                extras.add(ExperimentExtra.fromJson(extrasJson.getJSONObject(i), ctx));
            }
        }

        List<Attribute> attributes = new ArrayList<Attribute>();
        JSONArray attrsJson = json.optJSONArray(keys[19]);
        if (attrsJson != null) {
            for (int i = 0; i < attrsJson.length(); i++) {
                attributes.add(Attribute.fromJson(attrsJson.getJSONObject(i), ctx));
            }
        }

        // The constructor copies these lists again, so the result shares no list with this method.
        return new ExperimentConfig(formatVersion,
                name,
                priority,
                optionalKeys,
                requiredKeys,
                targeting,
                variants,
                variantList,
                payloads,
                extras,
                attributes);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[4], formatVersion);
        json.put(keys[2], name);
        json.put(keys[7], priority);
        // Empty optional lists are left out of the output, matching fromJson's treatment of a
        // missing array as empty; requiredKeys is written unconditionally.
        if (!optionalKeys.isEmpty()) {
            JSONArray optionalKeysJson = new JSONArray();
            for (String key : optionalKeys) {
                optionalKeysJson.put(key);
            }
            json.put(keys[1], optionalKeysJson);
        }
        JSONArray requiredKeysJson = new JSONArray();
        for (String key : requiredKeys) {
            requiredKeysJson.put(key);
        }
        json.put(keys[0], requiredKeysJson);
        // The rule objects receive the same output object, matching how fromJson gave them the
        // whole top-level object.
        targeting.toJson(json);
        variants.toJson(json);
        if (!variantList.isEmpty()) {
            JSONArray variantsJson = new JSONArray();
            for (Variant variant : variantList) {
                variantsJson.put(variant.toJson());
            }
            json.put(keys[5], variantsJson);
        }
        if (!payloads.isEmpty()) {
            JSONArray payloadsJson = new JSONArray();
            for (ExperimentPayload payload : payloads) {
                payloadsJson.put(payload.toJson());
            }
            json.put(keys[6], payloadsJson);
        }
        if (!extras.isEmpty()) {
            JSONArray extrasJson = new JSONArray();
            for (ExperimentExtra extra : extras) {
                extrasJson.put(extra.toJson());
            }
            json.put(keys[8], extrasJson);
        }
        if (!attributes.isEmpty()) {
            JSONArray attrsJson = new JSONArray();
            for (Attribute attr : attributes) {
                attrsJson.put(attr.toJson());
            }
            json.put(keys[3], attrsJson);
        }
        return json;
    }

    @Override
    public int getType() {
        return priority;
    }

    @Override
    public List<String> getKeys() {
        return requiredKeys;
    }

    @Override
    public List<AudienceCondition> getPending() {
        // Targeting conditions come combined from TargetingRules; getConditions returns this same
        // list.
        return targeting.getCombined();
    }

    @Override
    public List<AudienceCondition> getActive() {
        return variants.getConditions();
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<ExperimentPayload> getPayloads() {
        return payloads;
    }

    /**
     * Delegates to findTest, so it returns null when the visitor stores no match for testId.
     */
    public TestVariant getVariant(long testId) {
        return findTest(testId);
    }

    public List<ExperimentTest> getVariants() {
        return collectTests();
    }

    /** The config's priority orders its versions: a higher one replaces a lower one. */
    @Override
    public int getSequenceNumber() {
        return priority;
    }

    /** Conditions counted per session: the active ones. */
    public List<AudienceCondition> getSessionRules() {
        return getActive();
    }

    /** Conditions the whole config needs: the targeting. */
    public List<AudienceCondition> getConditions() {
        return getPending();
    }

    public List<ExperimentPayload> getRules() {
        return payloads;
    }

    public ExperimentTest findTest(final long testId) {
        // The visitor reports its match by setting this holder; if nothing is stored, get returns
        // null.
        final AtomicReference<ExperimentTest> result = new AtomicReference<ExperimentTest>();
        accepts(new SearchVisitor(new TestFinder(this, testId, result)));
        return result.get();
    }

    @Override
    public List<Experiment> getExperiments() {
        final ArrayList<Experiment> result = new ArrayList<Experiment>();
        // Each call builds a fresh list, which the collector fills through the visitor.
        accepts(new RuleBase(new ExperimentCollector(this, result)));
        return result;
    }

    public List<ExperimentExtra> getExtras() {
        return extras;
    }

    public List<ExperimentTest> collectTests() {
        final ArrayList<ExperimentTest> result = new ArrayList<ExperimentTest>();
        accepts(new RuleBase(new TestCollector(this, result)));
        return result;
    }

    public List<Snapshot> collectSnapshots() {
        final ArrayList<Snapshot> result = new ArrayList<Snapshot>();
        accepts(new RuleBase(new SnapshotCollector(this, result)));
        return result;
    }

    @Override
    public boolean accepts(EventVisitor eventVisitor) {
        // The visitor decides what to do with this config, and its boolean result is passed back
        // unchanged.
        return eventVisitor.visit(this);
    }

    @Override
    public List<FilterableNode> getChildren() {
        // Built fresh on each call in a fixed order (variants, payloads, extras, then attributes)
        // and returned read-only.
        List<FilterableNode> childList = new ArrayList<FilterableNode>();
        childList.addAll(variantList);
        childList.addAll(payloads);
        childList.addAll(extras);
        childList.addAll(attributes);
        return Collections.unmodifiableList(childList);
    }

    /**
     * Decoded once at class initialization; toJson uses indices 0 to 8 and fromJson uses 9 to 21,
     * with no index shared between them.
     */
    private final static String[] keys = new String[] {
            /* 00 */ decode(""),
            /* 01 */ decode(""),
            /* 02 */ decode(""),
            /* 03 */ decode(""),
            /* 04 */ decode(""),
            /* 05 */ decode(""),
            /* 06 */ decode(""),
            /* 07 */ decode(""),
            /* 08 */ decode(""),
            /* 09 */ decode(""),
            /* 10 */ decode(""),
            /* 11 */ decode(""),
            /* 12 */ decode(""),
            /* 13 */ decode(""),
            /* 14 */ decode(""),
            /* 15 */ decode(""),
            /* 16 */ decode(""),
            /* 17 */ decode(""),
            /* 18 */ decode(""),
            /* 19 */ decode(""),
            /* 20 */ decode(""),
            /* 21 */ decode(""),
    };

    // String constants are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 118;
                    break;
            }
            // XOR is its own inverse, so the same routine both encodes and decodes; i % 5 picks
            // the key, e.g. the character at position 12 uses the case 2 value.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical pooled instance, so equal decoded constants share one
        // object.
        return new String(chars).intern();
    }
}
