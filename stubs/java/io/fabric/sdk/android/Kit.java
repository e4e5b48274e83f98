// Stand-in for Fabric, which no registry serves: the type of what Fabric.with starts.
package io.fabric.sdk.android;

public interface Kit {
}
