/* Stand-in for the BIRT report designer's PathEditorInputFactory (not the real product): the IDE's editor inputs for report paths. */
package org.eclipse.birt.report.designer.internal.ui.ide.adapters;

import org.eclipse.birt.report.designer.ui.editors.IPathEditorInputFactory;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/** Hands out the factory of editor inputs for file paths. */
public class PathEditorInputFactory {

    /**
     * @param adaptableObject not used
     * @param adapterType the wanted type, {@link IPathEditorInputFactory}
     * @return a factory giving a workspace file input where the workspace has the file, else a file store input
     */
    public Object getAdapter(final Object adaptableObject, final Class<?> adapterType) {
        return (IPathEditorInputFactory)path -> {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
            if (file != null) {
                return new FileEditorInput(file);
            }
            return new FileStoreEditorInput(EFS.getLocalFileSystem().getStore(path));
        };
    }
}
