/* Stand-in for the BIRT report designer's ReportPlugin (not the real product): images, here blank placeholders. */
package org.eclipse.birt.report.designer.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** Gives the designer's images; the stand-in has no art, so each path gets a blank 16x16 image. */
public final class ReportPlugin {

    private static final Map<String, Image> IMAGES = new HashMap<>();

    private ReportPlugin() {
    }

    /**
     * @param path the image path
     * @return the image of the path, made once and then reused
     */
    public static Image getImage(final String path) {
        return IMAGES.computeIfAbsent(path, p -> new Image(Display.getDefault(), 16, 16));
    }
}
