/*
 * Accepts only names ending in Common.backupFilenameExt and labels the filter with
 * Common.backupFilenameDesc.
 */
package com.solbeza.nms;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class JVPFilter extends FileFilter
{

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File file)
    {
       String filename = file.getName();
       // The suffix test is case-sensitive and also applies to directories, so a folder is
       // accepted only if its name ends with the extension.
       return filename.endsWith(Common.backupFilenameExt);
    }

    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    public String getDescription()
    {
       return Common.backupFilenameDesc;
    }
}
