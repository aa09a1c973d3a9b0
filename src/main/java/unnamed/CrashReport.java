package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashReport extends BaseReport {

    public CrashReport(Throwable e) {
        super.timestamp = System.currentTimeMillis();
        super.setReportable(true);
        super.legitimacy = Legitimacy.LEGIT;
        String report = null;
        // A null throwable leaves the message null, yet the report is still marked reportable and
        // legit.
        if(e != null) {
            try {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                Throwable cause = e.getCause();
                // After the top trace, each cause's own trace is appended in turn until the chain
                // ends.
                while(cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                report = writer.toString();
                printWriter.close();
                writer.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        super.message = report;
    }
}
