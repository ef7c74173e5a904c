/*
 * Stores one event, adds it to the logger's queue, then chooses when to flush. At 50 or more
 * queued events it flushes at once; otherwise it schedules one delayed flush.
 */
package libraries.marauder.analytics;

import libraries.debug.log.DebugLog;

class EventInsertTask implements Runnable {
    final EventLogger logger;
    private Event event;
    EventInsertTask(EventLogger eventLogger, Event event) {
        this.logger = eventLogger;
        this.event = event;
    }

    @Override
    public void run() {
        this.logger.storeEvent(this.event);
        DebugLog.debug("DefaultAnalyticsLogger", "New event %s.", this.event);

        this.logger.eventQueue.add(this.event);
        // Cancelling any pending message 2 first means a burst of events restarts the 15-second
        // wait instead of stacking several flushes.
        this.logger.handler.removeMessages(2);

        // Flush at once when the batch is full, otherwise schedule a delayed flush
        if (this.logger.eventQueue.getEvents().size() >= 50) {
            this.logger.flushNow();
            return;
        }
        this.logger.handler.sendEmptyMessageDelayed(2, 15000);
    }
}
