package libraries.marauder.analytics;

/**
 * One analytics event: its name and the time it happened, in milliseconds.
 */
public class Event {

    final String name;
    final long time;

    public Event(String name) {
        this(name, System.currentTimeMillis());
    }

    Event(String name, long time) {
        this.name = name;
        this.time = time;
    }

    @Override
    public String toString() {
        return name + "@" + time;
    }
}
