/*
 * Interface for a node that serializes to JSON, lists its AttributeMaps, applies a boolean state
 * along a node path and gathers nodes into a set.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Node
{
    JSONObject toJson();

    List<AttributeMap> getNodes();

    void applyState(boolean state, Set<Node> path);

    StateResult getRoot();

    void collect(Set<Node> output);
}
