package com.amazon.minerva.client.api;

import android.content.Context;

/**
 * STAND-IN for the metrics service client's builder. The region names where metrics would be
 * uploaded; the stand-in uploads nothing.
 */
public class AmazonMinervaClientBuilder {
    private AmazonMinervaClientBuilder() {
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva();
    }
}
