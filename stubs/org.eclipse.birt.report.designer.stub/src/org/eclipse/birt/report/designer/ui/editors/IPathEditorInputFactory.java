/* Stand-in for the BIRT report designer's IPathEditorInputFactory (not the real product): editor inputs for report paths. */
package org.eclipse.birt.report.designer.ui.editors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;

/** Makes the editor input of a file path. */
public interface IPathEditorInputFactory {

    /**
     * @param path the absolute file path
     * @return the editor input of the file
     */
    IEditorInput create(IPath path);
}
