package com.dortevel.master.request;

/**
 * The type of AppState.requestHandler; error.ContextHolder is the one that the app keeps there.
 */
public interface RequestHandler {
}
