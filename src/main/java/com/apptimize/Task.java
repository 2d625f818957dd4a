package com.apptimize;

/** A unit of work the library runs. */
interface Task extends Runnable {
}
