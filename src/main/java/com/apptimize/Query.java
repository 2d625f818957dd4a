package com.apptimize;

/** A query node handed to visitor filters. */
class Query {
}
