// Stand-in for Juspay's HyperSDK, which no registry serves: the handler type passed with each
// event. The stand-in passes null; nothing here calls it.
package in.juspay.hypersdk.data;

public interface JuspayResponseHandler {
}
