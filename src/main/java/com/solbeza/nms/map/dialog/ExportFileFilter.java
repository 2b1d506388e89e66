package com.solbeza.nms.map.dialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one export extension. Directories stay visible for browsing, and the
 * extension must match exactly, case included.
 */
public class ExportFileFilter extends FileFilter {

    private String extension;
    private String description;

    public ExportFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String ext = getExtension(f);
        return ext != null && ext.equals(extension);
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the text after the last dot of the file name, as written, or null when the name
     *         has no dot (a leading dot does not count) or ends with one
     */
    public static String getExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        if (i > 0 && i < name.length() - 1)
            return name.substring(i + 1);
        return null;
    }
}
