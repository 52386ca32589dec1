package com.facebook;

/** Stand-in for the sign-in service: a graph answer. */
public class GraphResponse {
}
