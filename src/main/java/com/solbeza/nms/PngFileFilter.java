package com.solbeza.nms;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets directories through so the user can browse, and accepts files only when
 * ExportUtils.getExtension returns exactly "png".
 */
class PngFileFilter extends FileFilter
{
    /* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f)
	{
      if (f.isDirectory())
      {
        return true;
      }

      String extension = ExportUtils.getExtension(f);
      // A file with no extension is rejected.
      if (extension != null)
      {
         if (extension.equals("png"))
         {
            return true;
         }
         else
         {
            return false;
         }
      }

      return false;
	}

	public String getDescription()
	{
		return "(*.png)";
	}
}
