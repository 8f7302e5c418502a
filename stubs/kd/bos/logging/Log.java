/* Stand-in for the host platform's API: a logger writing one line a record to standard error. */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    /** Fills {} placeholders in turn; a Throwable left over is printed with its trace. */
    private void write(String level, String message, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        int from = 0;
        int used = 0;
        for (int at; used < args.length && (at = message.indexOf("{}", from)) >= 0; used++) {
            sb.append(message, from, at).append(args[used]);
            from = at + 2;
        }
        System.err.println(sb.append(message.substring(from)));
        if (args.length > used && args[args.length - 1] instanceof Throwable) {
            ((Throwable) args[args.length - 1]).printStackTrace();
        }
    }
}
