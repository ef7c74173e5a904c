/*
 * Dispatches the analytics logger's handler messages. Message 1 processes pending work. Message 2,
 * the delayed flush scheduled after new events, runs a flush task and then an upload task, in that
 * order.
 */
package libraries.marauder.analytics;

import android.os.Handler;
import android.os.Message;

class LoggerHandler extends Handler {
    final EventLogger logger;

    LoggerHandler(EventLogger eventLogger) {
        this.logger = eventLogger;
    }

    @Override
    public void handleMessage(Message message) {

        if (message.what == 1) {
            this.logger.processPending();
            return;
        }

        // Delayed message sent after new events: flush them, then upload
        if (message.what == 2) {
            this.logger.runTask(new FlushTask(this.logger));
            this.logger.runTask(new UploadTask(this.logger));
        }
    }
}
