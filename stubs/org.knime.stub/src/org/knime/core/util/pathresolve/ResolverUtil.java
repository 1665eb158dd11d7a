/* Stand-in for the workflow platform's ResolverUtil (not the real product). */
package org.knime.core.util.pathresolve;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/** Maps URIs to local files. */
public final class ResolverUtil {

    private ResolverUtil() {
    }

    /**
     * @param uri a URI
     * @return the local file of a file: URI, null for any other URI
     * @throws IOException declared for callers; the stand-in does not throw it
     */
    public static File resolveURItoLocalFile(final URI uri) throws IOException {
        return "file".equalsIgnoreCase(uri.getScheme()) ? new File(uri) : null;
    }
}
