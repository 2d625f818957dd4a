package com.apptimize;

import java.util.List;

/** A rule of a config that applies an experiment when any of one set or all of another set of conditions hold. */
interface ExperimentRule {
    List<AudienceCondition> getAnyConditions();

    List<AudienceCondition> getAllConditions();

    Experiment getExperiment();
}
