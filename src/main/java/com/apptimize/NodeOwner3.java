/*
 * Marker interface that declares no members at all.
 */
package com.apptimize;

interface NodeOwner3 {
}
