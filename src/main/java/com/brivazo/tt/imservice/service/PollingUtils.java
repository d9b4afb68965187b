/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivazo.tt.imservice.service;

public class PollingUtils {
}
