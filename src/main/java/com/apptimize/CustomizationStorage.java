package com.apptimize;

/** Storage for local customizations handed to the enrollment engine. */
interface CustomizationStorage {
}
