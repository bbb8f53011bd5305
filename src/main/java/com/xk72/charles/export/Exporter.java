/*
 * Base for session exporters: subclasses supply the extension, the description and the export to a
 * stream, and this class adds export to a file and a timestamped default file name.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Exporter {

    public void exportToFile(Session session, File file) throws IOException {
        // Opens the file as a stream and hands it to the subclass's export.
        export(session, new FileOutputStream(file));
    }

    public abstract void export(Session session, OutputStream outputStream) throws IOException;

    public abstract String getExtension();

    public abstract String getDescription();

    public String getDefaultFileName() {
        // The name is charles, then twelve digits from year to minute, then a dot and the
        // extension; the quoted parts are taken literally.
        return new SimpleDateFormat("'charles'yyyyMMddHHmm'." + getExtension() + "'").format(new Date());
    }
}
