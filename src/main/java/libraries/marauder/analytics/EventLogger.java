package libraries.marauder.analytics;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects events and sends them in batches. Each logged event is first written to a journal
 * in the logger's folder, so none is lost if the process dies, and queued; 15 seconds after the
 * last event, or at once when 50 are queued, FlushTask turns the queue into a batch file and
 * UploadTask posts the batch files to the upload URL, deleting each one the server took. Events
 * still in the journal at start are queued again and sent. The work runs on one background thread; the
 * logger must be made on a thread with a Looper (its handler times the flushes).
 */
public class EventLogger {

    private static final String JOURNAL = "events.journal";
    static final String BATCH_PREFIX = "batch-";

    final EventQueue eventQueue = new EventQueue();
    final LoggerHandler handler;
    final File directory;
    final URL uploadUrl;
    final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Events logged since the last flush. */
    static class EventQueue {
        private final List<Event> events = new ArrayList<>();

        synchronized void add(Event event) {
            events.add(event);
        }

        synchronized List<Event> getEvents() {
            return new ArrayList<>(events);
        }

        synchronized List<Event> drain() {
            List<Event> drained = new ArrayList<>(events);
            events.clear();
            return drained;
        }
    }

    public EventLogger(File directory, URL uploadUrl) {
        this.directory = directory;
        this.uploadUrl = uploadUrl;
        directory.mkdirs();
        // read before any new event is journaled, so none is queued twice
        for (Event event : readJournal()) {
            eventQueue.add(event);
        }
        handler = new LoggerHandler(this);
        handler.sendEmptyMessage(1);
    }

    public void logEvent(Event event) {
        runTask(new EventInsertTask(this, event));
    }

    void runTask(Runnable task) {
        executor.execute(task);
    }

    void flushNow() {
        handler.sendEmptyMessage(2);
    }

    /** Appends the event to the journal. */
    void storeEvent(Event event) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, JOURNAL), true), "UTF-8")) {
            writer.write(gson.toJson(event));
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends the events a former run journaled and did not flush (queued again at start). */
    void processPending() {
        if (!eventQueue.getEvents().isEmpty()) {
            flushNow();
        }
    }

    List<Event> readJournal() {
        List<Event> events = new ArrayList<>();
        File journal = new File(directory, JOURNAL);
        if (!journal.exists()) return events;
        for (String line : read(journal).split("\n")) {
            if (line.isEmpty()) continue;
            try {
                events.add(gson.fromJson(line, Event.class));
            } catch (RuntimeException e) {
                // a line cut short by a crash
            }
        }
        return events;
    }

    void clearJournal() {
        new File(directory, JOURNAL).delete();
    }

    static String read(File file) {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    static void write(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
