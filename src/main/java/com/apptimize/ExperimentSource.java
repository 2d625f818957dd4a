package com.apptimize;

import java.util.List;

/** A config node with conditions: all pending ones must match; any active one matching disables it. */
interface ExperimentSource {
    List<AudienceCondition> getPending();

    List<AudienceCondition> getActive();
}
