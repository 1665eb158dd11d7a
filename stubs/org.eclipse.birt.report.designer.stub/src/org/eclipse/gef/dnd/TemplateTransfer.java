/* Stand-in for GEF's TemplateTransfer (not the real product): carries an object within the running program. */
package org.eclipse.gef.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** A transfer that hands the dragged object itself to the drop side of the same program. */
public final class TemplateTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "template_transfer_" + System.nanoTime();

    private static final int TYPE_ID = registerType(TYPE_NAME);

    private static final TemplateTransfer INSTANCE = new TemplateTransfer();

    private Object m_template;

    private TemplateTransfer() {
    }

    /**
     * @return the single instance
     */
    public static TemplateTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {TYPE_NAME};
    }

    @Override
    public void javaToNative(final Object object, final TransferData transferData) {
        m_template = object;
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    @Override
    public Object nativeToJava(final TransferData transferData) {
        return m_template;
    }
}
