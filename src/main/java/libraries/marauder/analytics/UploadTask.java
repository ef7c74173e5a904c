package libraries.marauder.analytics;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts each batch file to the upload URL as JSON and deletes the ones the server accepted
 * (2xx); the others are tried again after the next flush.
 */
class UploadTask implements Runnable {
    final EventLogger logger;

    UploadTask(EventLogger eventLogger) {
        this.logger = eventLogger;
    }

    @Override
    public void run() {
        File[] files = logger.directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.getName().startsWith(EventLogger.BATCH_PREFIX)) continue;
            try {
                if (post(EventLogger.read(file))) {
                    file.delete();
                }
            } catch (IOException e) {
                // offline: keep the batch
                return;
            }
        }
    }

    private boolean post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) logger.uploadUrl.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
