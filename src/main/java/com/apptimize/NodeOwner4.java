/*
 * Empty interface with no methods to implement.
 */
package com.apptimize;

interface NodeOwner4 {
}
