package com.amazon.weblab.mobile.service;

/**
 * STAND-IN for the A/B test service's domains.
 */
public enum MobileWeblabDomain {
    DEVELOPMENT,
    PROD
}
