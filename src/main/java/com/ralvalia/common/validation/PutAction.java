package com.ralvalia.common.validation;

/**
 * Validation group for updates.
 */
public interface PutAction {
}
