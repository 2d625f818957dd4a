package com.apptimize;

class EnrollmentTrace extends TraceLogger {
}
