package gui;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AddOwnVariantDialog {
    AddOwnVariantDialog() {
    }

    /**
     * Show dialog for replacing a variant with a custom one
     *
     * @param parent parent frame
     * @param variant variant to replace
     * @param isInstance true if it is an instance (a copy) of the variant (and not the variant itself)
     * @return the user input, or null if the dialog was cancelled
     */
    UserInput showDialog(JFrame parent, String variant, boolean isInstance) {
        JLabel variantLabel = new JLabel("Replace " + variant + " with:");
        JTextField replacementTF = new JTextField(15);
        replacementTF.setText(variant);
        JCheckBox replaceAllInstancesOfWordCB = new JCheckBox("Replace all instances of variant", false);
        if (!isInstance) {
            replaceAllInstancesOfWordCB.setSelected(true);
            replaceAllInstancesOfWordCB.setEnabled(false);
        }
        JPanel main = new JPanel(new GridLayout(5, 1));
        main.add(variantLabel);
        main.add(replacementTF);
        main.add(replaceAllInstancesOfWordCB);
        replacementTF.selectAll();

        int val = JOptionPane.showConfirmDialog(parent, main, "Replace " + variant, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        while (val == JOptionPane.OK_OPTION) {
            if (!replacementTF.getText().equals("")) {
                return new UserInput(variant, replacementTF.getText(), replaceAllInstancesOfWordCB.isSelected());
            } else {
                JOptionPane.showMessageDialog(parent, "Please enter a replacement", "Error", JOptionPane.WARNING_MESSAGE);
            }
            val = JOptionPane.showConfirmDialog(parent, main, "Replace " + variant, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        }
        return null;
    }

    static class UserInput {
        String variant;
        String replacement;
        boolean replaceAllInstancesOfWord;

        private UserInput(String variant, String replacement, boolean replaceAllInstancesOfWord) {
            this.variant = variant;
            this.replacement = replacement;
            this.replaceAllInstancesOfWord = replaceAllInstancesOfWord;
        }

        String getVariant() {
            return variant;
        }

        String getReplacement() {
            return replacement;
        }

        boolean isReplaceAllInstancesOfWord() {
            return replaceAllInstancesOfWord;
        }
    }
}
