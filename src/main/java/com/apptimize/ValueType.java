/*
 * Names the shapes a value can take: scalar, map, list, set, group, attribute or unsupported.
 */
package com.apptimize;

enum ValueType {
    SCALAR, MAP, LIST, SET, GROUP, ATTRIBUTE, UNSUPPORTED
}
