/*
 * Empty marker interface; it declares no methods.
 */
package com.apptimize;

interface NodeOwner2 {
}
