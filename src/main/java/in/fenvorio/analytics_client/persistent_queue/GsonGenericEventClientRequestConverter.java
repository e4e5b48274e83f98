/*
 * Turns event requests into JSON text for the persistent queue and back into
 * GenericEventClientRequest objects, using the Gson instance passed to the constructor.
 */
package in.fenvorio.analytics_client.persistent_queue;

import com.google.gson.Gson;

import in.fenvorio.analytics_client.events.GenericEventClientRequest;

public class GsonGenericEventClientRequestConverter implements QueueObjectConverter<GenericEventClientRequest> {

    private final Gson gson;

    public GsonGenericEventClientRequestConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public GenericEventClientRequest deserialize(String data) {
        // Gson returns null for null input, so an absent stored value comes back as null rather
        // than failing.
        return gson.fromJson(data, GenericEventClientRequest.class);
    }

    @Override
    public String serialize(GenericEventClientRequest genericEventClientRequest) {
        return gson.toJson(genericEventClientRequest);
    }

}
