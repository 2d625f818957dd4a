/*
 * Kinds of records, from events and values to enrollment changes and gaps.
 */
package com.apptimize;

enum EventType {
    EVENT, MAP_RECORD, INT_RECORD, USER_ID_CHANGE, ENROLLMENTS, ENROLLMENT, GAP
}
