package libraries.marauder.analytics;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Moves the queued events into a new batch file for UploadTask and empties the journal.
 */
class FlushTask implements Runnable {
    final EventLogger logger;

    FlushTask(EventLogger eventLogger) {
        this.logger = eventLogger;
    }

    @Override
    public void run() {
        List<Event> events = logger.eventQueue.drain();
        if (events.isEmpty()) return;
        File batch = new File(logger.directory, EventLogger.BATCH_PREFIX + System.currentTimeMillis() + ".json");
        try {
            EventLogger.write(batch, logger.gson.toJson(events));
            logger.clearJournal();
        } catch (IOException e) {
            // the events stay in the journal and are queued again at the next start
            e.printStackTrace();
        }
    }
}
