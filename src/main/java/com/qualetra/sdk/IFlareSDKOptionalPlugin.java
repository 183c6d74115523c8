package com.qualetra.sdk;

/** A plugin that the SDK registers only when its section of the config is enabled. */
public interface IFlareSDKOptionalPlugin {
}
