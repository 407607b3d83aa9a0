package com.amazon.weblab.mobile.settings;

/**
 * STAND-IN for the A/B test service's operating system names.
 */
public enum MobileWeblabOS {
    FIRE_OS
}
