package gui;

import javax.swing.JPanel;

import model.doc.DocumentModel;
import model.doc.Instance;
import model.doc.WordHolder;

/**
 * A panel that shows one instance and its word holder; it is disabled while it shows none.
 */
abstract class InstanceStepPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    Instance currentInstance;

    WordHolder currentWH;

    DocumentModel docModel;

    void changeInstance(Instance instance)
    {
        currentInstance = instance;
        currentWH = instance.getHolder();
        setEnabled(true);
    }

    void emptyInstance()
    {
        currentInstance = null;
        currentWH = null;
        setEnabled(false);
    }
}
