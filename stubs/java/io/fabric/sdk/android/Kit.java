// Stand-in for Fabric's Kit (io.fabric.sdk.android): a kit that Fabric.with starts. Sends nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
