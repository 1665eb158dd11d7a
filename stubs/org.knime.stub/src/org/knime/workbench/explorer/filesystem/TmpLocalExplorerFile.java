/* Stand-in for the workflow platform's TmpLocalExplorerFile (not the real product). */
package org.knime.workbench.explorer.filesystem;

import java.io.File;

import org.eclipse.core.internal.filesystem.local.LocalFile;

/** A file store on a local file. */
public class TmpLocalExplorerFile extends LocalFile {

    /** @param file the local file */
    public TmpLocalExplorerFile(final File file) {
        super(file);
    }
}
