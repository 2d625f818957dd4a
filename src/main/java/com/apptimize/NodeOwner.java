/*
 * Marker interface with no members of its own.
 */
package com.apptimize;

interface NodeOwner {
}
