package com.apptimize;

import android.os.DeadObjectException;

class DeadObjectType {
    static final Class<?> exceptionClass = DeadObjectException.class;
}
