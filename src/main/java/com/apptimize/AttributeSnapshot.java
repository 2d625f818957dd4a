/*
 * Builds the evaluation context from the stores' current values. It takes the user and anonymous
 * ids from the session and always uses the default evaluation mode.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The evaluation context ExperimentManager builds from its stores for each refresh. */
class AttributeSnapshot extends EvaluationContext {
    AttributeSnapshot(AttributeProvider provider, Map<String, Object> attributes, Map<String, Object> defaults,
                      Map<String, Boolean> featureFlags, List<Map<String, Object>> userData,
                      Map<String, Set<String>> flagSets, SessionInfo session, int runningTestIndex) {
        super(session.getUserId(), session.getAnonymousId(), attributes, defaults, featureFlags, flagSets,
                EvaluationMode.DEFAULT, runningTestIndex);
    }
}
