/*
 * Shows a drop-down of suggested replacements for the current variant instance, plus five buttons.
 * Each button builds an action object and runs it at once with the click event. changeInstance
 * refills the drop-down from the document model, gives every suggestion the instance's
 * capitalization, and records whether any were found. That flag and the stored enabled state keep
 * the two replacement buttons off while the list is empty. The actions read the inherited
 * currentInstance, currentWH and docModel at click time, so they act on whichever instance was
 * loaded last.
 */
package gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;

import model.SuggestedReplacement;
import model.doc.CorrectInstance;
import model.doc.Instance;
import model.doc.VariantInstance;

/**
 * A subclass of InstanceStepPanel which displays variant instances.
 * The GUI displays all suggested replacements
 * together with a set of correction options.
 */
class VariantStepPanel extends InstanceStepPanel
{
    private static final long serialVersionUID = 3538050211560168605L;

    private JComboBox replacementsCB;

    private JButton normaliseInstanceButton,
                    normaliseAllButton,
                    normaliseToButton,
                    markInstanceButton,
                    markAllButton;

    /**
     * True when the last changeInstance found at least one suggestion; it decides whether the two
     * replacement buttons may be enabled.
     */
    private boolean repPresent;

    /**
     * Last value passed to setEnabled, starting true; it stops changeInstance from turning the
     * replacement buttons back on while the panel is disabled.
     */
    private boolean currentEnabled = true;

    /**
     * Initialises the panel components
     */
    VariantStepPanel()
    {
        super();

        // Six rows: the combo box, then the five buttons in the order they are added.
        setLayout(new GridLayout(6, 1));

        replacementsCB = new JComboBox();
        add(replacementsCB);

        normaliseInstanceButton = new JButton("Normalise instance");
        normaliseInstanceButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The combo model holds the suggestions installed by changeInstance, so the
                // selection is cast to SuggestedReplacement.
                ReplaceFInstanceAction<VariantInstance> action = new ReplaceFInstanceAction<VariantInstance>(
                	(VariantInstance) currentInstance,
                    (SuggestedReplacement) replacementsCB.getSelectedItem(),
                    docModel.getDoc());
                action.actionPerformed(e);
            }
        });

        add(normaliseInstanceButton);

        normaliseAllButton = new JButton("Normalise all");
        normaliseAllButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Works on currentWH as a whole rather than one instance, with a new
                // VariantInstance passed where the single-instance action takes the current one.
                ReplaceAllFInstancesAction<VariantInstance> action =
                    new ReplaceAllFInstancesAction<VariantInstance>(currentWH,
                		new VariantInstance(),
                        (SuggestedReplacement) replacementsCB.getSelectedItem(),
                        docModel.getDoc());
                action.actionPerformed(e);
            }
        });

        add(normaliseAllButton);

        normaliseToButton = new JButton("Normalise to...");
        normaliseToButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Needs no selected suggestion, so this button follows only setEnabled and not
                // repPresent.
                ReplaceWithAction<VariantInstance> action = new ReplaceWithAction<VariantInstance>(
                		(VariantInstance) currentInstance);
                action.actionPerformed(e);
            }
        });

        add(normaliseToButton);

        markInstanceButton = new JButton("Instance not variant");
        markInstanceButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A new CorrectInstance is passed as what the current variant instance is marked
                // as.
                MarkFInstanceAsTAction<VariantInstance, CorrectInstance> action = new MarkFInstanceAsTAction<VariantInstance, CorrectInstance>(
                		(VariantInstance) currentInstance,
                    new CorrectInstance());
                action.actionPerformed(e);
            }
        });

        add(markInstanceButton);

        markAllButton = new JButton("All not variant");
        markAllButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Same marking as the button above, but over currentWH, again with a new
                // VariantInstance instead of the current instance.
                MarkAllFInstancesAsTAction<VariantInstance, CorrectInstance> action =
                    new MarkAllFInstancesAsTAction<VariantInstance, CorrectInstance>(currentWH,
                        new VariantInstance(), new CorrectInstance());
                action.actionPerformed(e);
            }
        });

        add(markAllButton);
    }

    @Override
    void changeInstance(Instance instance)
    {
        super.changeInstance(instance);

        replacementsCB.removeAllItems();

        // The document model is asked to fill currentWH's replacements, with 25 as the argument;
        // the list is then read back from currentWH rather than returned.
        docModel.findReplacementsForWord(currentWH, 25);
        Collection<SuggestedReplacement> reps = currentWH.getReplacements();

        int capitalization = currentInstance.getCapitalization();

        for (SuggestedReplacement rep : reps)
        {
            // Changes the suggestion objects held by currentWH, so they carry the same
            // capitalization setting as the instance being replaced.
            rep.setCapitalization(capitalization);
        }

        replacementsCB.setModel(new DefaultComboBoxModel(reps.toArray()));

        repPresent = !reps.isEmpty();

        // While the panel is disabled the buttons stay off; a later setEnabled(true) applies
        // repPresent.
        if (currentEnabled)
        {
            normaliseInstanceButton.setEnabled(repPresent);
            normaliseAllButton.setEnabled(repPresent);
        }
    }

    @Override
    void emptyInstance()
    {
        super.emptyInstance();

        // Installs an empty model so no suggestion from the previous instance stays selectable.
        replacementsCB.setModel(new DefaultComboBoxModel());
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Stored so that changeInstance knows whether it may touch the replacement buttons.
        currentEnabled = enabled;

        normaliseToButton.setEnabled(enabled);
        markInstanceButton.setEnabled(enabled);
        markAllButton.setEnabled(enabled);

        // For example, with repPresent false, setEnabled(true) turns on only the three buttons
        // that need no suggestion.
        if (enabled)
        {
            normaliseInstanceButton.setEnabled(repPresent);
            normaliseAllButton.setEnabled(repPresent);
        }
        else
        {
            normaliseInstanceButton.setEnabled(false);
            normaliseAllButton.setEnabled(false);
        }
    }
}
