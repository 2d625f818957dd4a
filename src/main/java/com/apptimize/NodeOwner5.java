/*
 * Marker interface; implementers need provide nothing.
 */
package com.apptimize;

interface NodeOwner5 {
}
