// Stand-in for the ODL logging levels: java.util.logging levels under the ODL names, and the
// console logger that the host stand-ins give their plug-ins.
package oracle.core.ojdl.logging;

import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLLevel extends Level {

    public static final ODLLevel TRACE = new ODLLevel("TRACE", 500);
    public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", 800);
    public static final ODLLevel WARNING = new ODLLevel("WARNING", 900);
    public static final ODLLevel ERROR = new ODLLevel("ERROR", 1000);
    public static final ODLLevel INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", 1100);

    private ODLLevel(String name, int value) {
        super(name, value);
    }

    /**
     * A logger at the given level (a level name such as NOTIFICATION or TRACE) that prints each
     * message key with its parameters and throwable to the console.
     */
    public static Logger getLogger(String name, String level) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (java.util.logging.Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
        }
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        handler.setFormatter(new Formatter() {
            public String format(LogRecord r) {
                return "[" + r.getLevel() + "] " + r.getMessage()
                    + (r.getParameters() == null ? "" : " " + Arrays.toString(r.getParameters()))
                    + (r.getThrown() == null ? "" : " " + r.getThrown()) + "\n";
            }
        });
        logger.addHandler(handler);
        logger.setLevel(Level.parse(level));
        return logger;
    }
}
