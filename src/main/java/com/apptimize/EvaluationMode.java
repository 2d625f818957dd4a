/*
 * A single-constant mode passed to EvaluationContext's constructor.
 */
package com.apptimize;

enum EvaluationMode {
    DEFAULT
}
