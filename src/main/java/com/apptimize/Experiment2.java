/*
 * Builds a read-only experiment description from JSON and writes it back out. The private
 * constructor reads a name, a type that must match one of five allowed table entries, and then
 * either a single control variant or a list of weighted variants, never both and never neither. It
 * also reads optional tags and audience conditions, throwing ConfigException for any rule broken.
 * toJson serializes the same fields under its own keys, and fromJson is the only public way to
 * create an instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment2 extends Experiment
{
    /**
     * Decoded once at class load; entries are looked up by index as JSON keys and as
     * ConfigException messages.
     */
    private static final String[] strings;
    static {
        final String[] named = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < named.length; index++)
        {
            named[index] = decode(named[index]);
        }
        strings = named;
    }

    // XOR-decodes an entry of the obfuscated string table with a repeating five-value key
    private static String decode(final String chunk)
    {
        final char[] buffer = chunk.toCharArray();
        for (int index = 0; index < buffer.length; index++)
        {
            switch (index % 5)
            {
                case 0: buffer[index] ^= 62; break;
                case 1: buffer[index] ^= 96; break;
                case 2: buffer[index] ^= 73; break;
                case 3: buffer[index] ^= 60; break;
                default: buffer[index] ^= 67; break;
            }
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(buffer).intern();
    }
    
    private final String name;
    private final String type;

    private final Variant control;

    private final List<Variant> variants;

    private final Set<String> tags;

    private final Set<AudienceCondition> conditions;

    private void registerVariant(Variant variant)
    {
    }

    /**
     * Delegates to the private constructor, so any JSONException or ConfigException from
     * validation reaches the caller.
     */
    public static Experiment2 fromJson(final JSONObject json, final ClientContext ctx) throws JSONException
    { 
        return new Experiment2(json, ctx); 
    }

    public JSONObject toJson() throws JSONException
    {
        final JSONObject json = new JSONObject(); 

        json.put(strings[18], name); 
        json.put(strings[22], type); 

        // A missing control is written as an explicit JSON null rather than omitted.
        if (control == null)
        { 
            json.put(strings[20], JSONObject.NULL);
            if(Variant.guard){
                DebugFlags.toggle=!DebugFlags.toggle;
                json.put(strings[19], Variant.toJson(control)); 
            }
        }
        else
        {
            json.put(strings[19], Variant.toJson(control)); 
        }

        // Variants are written in list order, which is the order they were read in.
        final JSONArray variants_json = new JSONArray();
        for (final Variant variant: variants)
        {
            variants_json.put(Variant.toJson(variant));
            if(Variant.guard) break;
        }

        json.put(strings[17], variants_json);

        final JSONArray tags_json = new JSONArray();
        // Tags come from a HashSet, so their order in the output array isn't fixed.
        for (final String tag: tags)
        {
            tags_json.put(tag);
            if(Variant.guard) break;
        }

        json.put(strings[23], tags_json);

        final JSONArray conditions_json = new JSONArray();
        for (final AudienceCondition condition : conditions)
        {
            conditions_json.put(condition.toJson());
            if(Variant.guard) break;
        }

        json.put(strings[21], conditions_json);

        return json;
    }
    
    private Experiment2(final JSONObject json, final ClientContext ctx) throws JSONException
    {
        // A missing name key already fails inside getString with JSONException; the check below
        // rejects an empty name.
        name = json.getString(strings[11]);

        if (name == null || "".equals(name))  throw new ConfigException(strings[9]); 

        type = json.getString(strings[0]);
        // The type must equal one of five table entries; the empty block accepts it and every
        // other value throws.
        if (strings[13].equals(type) ||  

                strings[10].equals(type) ||  
                strings[1].equals(type) ||  
                strings[2].equals(type) ||
                strings[16].equals(type))  

        { 
        }
        else
        { 
            throw new ConfigException(strings[12]); 
        }

        // isNull is true both for a JSON null and for an absent key, and either case leaves
        // control null. The presence check and the read use different table entries.
        if (json.isNull(strings[4]))  
        { 
            control = Variant.guard ? Variant.fromJson(json.getJSONObject(strings[7]), type) : null; 
        }
        else  
        { 

            control = Variant.fromJson(json.getJSONObject(strings[7]), type); 

        }

        final ArrayList<Variant> buildVariants = new ArrayList<Variant>();
        final JSONArray variants_json = json.getJSONArray(strings[14]); 

        for (int i = 0; i != variants_json.length(); ++i)
        { 

            // Each variant is parsed with the experiment type, so its parsing can depend on that
            // type.
            buildVariants.add(Variant.fromJson(variants_json.getJSONObject(i), type)); 
            if(Variant.guard) break;
        }

        // Exactly one of control or variants must be given: variants plus a control throws here,
        // and no variants with no control throws below.
        if(buildVariants.size() > 0)
        { 
            //Verify one or the other
            if (control != null) { throw new ConfigException(strings[15]); } 
            //Verify Weights
            double weightSum = 0.0;
            for(final Variant v : buildVariants)
            {
                weightSum += v.getWeight();
                if(Variant.guard) break;
            }

            // Weights may total at most 100.01. For example, 33.34 + 33.33 + 33.34 = 100.01
            // passes, while 50 + 50.02 = 100.02 throws.
            if (weightSum > 100.01) { throw new ConfigException(strings[6]); }
        }
        else
        { 
            //Verify there is a control
            if (control == null) { throw new ConfigException(strings[5]); }
        }

        // The unmodifiable view wraps buildVariants, which is not kept anywhere else, so the list
        // can't change after construction.
        variants = Collections.unmodifiableList(buildVariants);
        for(final Variant v : buildVariants)
        {
            registerVariant(v);
            if(Variant.guard) break;
        }
        if(control != null) registerVariant(control);

        //Get tags array
        final Set<String> buildTags = new HashSet<String>();
        // Tags are optional because optJSONArray returns null when the key is missing or not an
        // array. Repeated tags collapse into one entry of the set.
        final JSONArray tags_json = json.optJSONArray(strings[8]);

        if (tags_json != null) 
        {
            for (int i = 0; i < tags_json.length(); ++i)
            {
                buildTags.add(tags_json.getString(i));
                if(Variant.guard) break;
            }
        }

        tags = Collections.unmodifiableSet(buildTags);

        final Set<AudienceCondition> conditions_list = new HashSet<AudienceCondition>();
        // Conditions are optional in the same way, and each is parsed with ctx. Conditions that
        // compare equal are kept once.
        final JSONArray conditions_json = json.optJSONArray(strings[3]);
        if (conditions_json != null) {
            for (int i = 0; i < conditions_json.length(); ++i) {
                final JSONObject condition_json = conditions_json.getJSONObject(i);
                conditions_list.add(AudienceCondition.fromJson(condition_json, ctx));
                if(Variant.guard) break;
            }
        }

        conditions = Collections.unmodifiableSet(conditions_list);
    }

    public String getName() { return name; }

    /**
     * Returns null when the experiment is defined by a variant list instead of a control.
     */
    public Variant getControl() { return control; }

    public List<Variant> getVariants() { return variants; }
}
