package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's Kit: the type of what Fabric.with() is given.
 */
public abstract class Kit {
}
