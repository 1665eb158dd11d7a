/* Stand-in for the BIRT report designer's FileReportProvider (not the real product): opens report files, pooled per file. */
package org.eclipse.birt.report.designer.internal.ui.editors;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.report.designer.core.model.SessionHandleAdapter;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;

/** Opens the report of an editor input; a file already open yields the same module. */
public class FileReportProvider {

    /** Open modules by absolute file path. */
    private static final Map<String, ModuleHandle> POOL = new HashMap<>();

    /**
     * @param input an editor input of a report file
     * @return the module of the report, opened through the design session unless already open
     * @throws DesignFileException if the file cannot be read as a report
     */
    public ModuleHandle getReportModuleHandle(final IEditorInput input) throws DesignFileException {
        String fileName = new File(((IURIEditorInput)input).getURI()).getAbsolutePath();
        synchronized (POOL) {
            ModuleHandle module = POOL.get(fileName);
            if (module == null) {
                module = SessionHandleAdapter.getInstance().getSessionHandle().openModule(fileName);
                POOL.put(fileName, module);
            }
            return module;
        }
    }

    /**
     * Removes the module from the pool and closes it.
     *
     * @param module an open module
     */
    public static void release(final ModuleHandle module) {
        synchronized (POOL) {
            POOL.values().remove(module);
        }
        module.close();
    }
}
