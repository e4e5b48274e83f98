package in.fenvorio.analytics_client.persistent_queue;

/**
 * The queue storage relies on this contract: deserialize(serialize(x)) must give back an
 * equivalent object.
 */
public interface QueueObjectConverter<T> {

    /**
     * This method takes the string as input that is fetched from the persistance store and converts it into an object
     */
    T deserialize(String value);

    /**
     * This method takes the object as input and serializes it into string
     */
    String serialize(T value);
}
