package across.util.data;

/**
 * The topic bean for across agents.
 */
public class Topic {

    /**
     * The topic id.
     */
    public String topic;

    /**
     * The content of the topic.
     */
    public Object content;

    /**
     * The reason why the topic is created.
     */
    public String reason;

    /**
     * Creates a new topic instance.
     *
     * @param topic   the topic id
     * @param content the content of the topic
     * @param reason  the reason why the topic is created
     */
    public Topic(String topic, Object content, String reason) {
        // The constructor stores all three values as given, nulls included, and the fields stay
        // public and writable afterwards.
        this.topic = topic;
        this.content = content;
        this.reason = reason;
    }

}
