package com.belravan.html.forms;

import java.util.Vector;

/**
 * options holds only Option and OptionGroup entries, in document order.
 */
public final class SelectElement extends FormControl {

    private interface OptionVisitor {
        void visit(Option o);
    }

    /**
     * Whether the select element is a multi-select element.
     */
    public boolean multiple;

    /**
     * Any direct option elements or option groups this select element holds.
     */
    public Vector<Object> options = new Vector<Object>();

    /**
     * For a single select, the initial value is that of the first enabled option marked selected,
     * or else the first enabled option. For example, with A enabled, B selected and C selected,
     * the result is B. Only the option's own disabled flag is checked. A multiple select's initial
     * value is not set here.
     */
    public void setInitialValue() {
        visitOptions(new OptionVisitor() {
            private boolean selectedSeen;

            public void visit(Option o) {
                o.setInitialValue();

                if (!SelectElement.this.multiple && !o.disabled
                        && (getInitialValue() == null || o.selected && !selectedSeen)) {
                    setInitialValue(o.initialValue);
                    selectedSeen = o.selected;
                }
            }
        });
    }


    /**
     * Groups are flattened one level, in document order. Any entry other than Option or
     * OptionGroup fails the cast.
     */
    private void visitOptions(OptionVisitor v) {
        for (int i = 0; i < options.size(); i++) {
            Object opt = options.elementAt(i);
            if (opt instanceof Option) {
                v.visit((Option)opt);

            } else {
                OptionGroup og = (OptionGroup)opt;
                for (int j = 0; j < og.options.size(); j++) {
                    v.visit(og.options.elementAt(j));
                }
            }
        }
    }


    public Vector<String> getCurrentValues() {
        // A single select keeps one value on the select itself, so it returns null here.
        if (!multiple) return null;

        // Collects the current value of each enabled option that has one.
        final Vector<String> v = new Vector<String>();

        visitOptions(new OptionVisitor() {

            public void visit(Option o) {
                if (!o.disabled && o.currentValue != null) {
                    v.addElement(o.currentValue);
                }
            }
        });

        return v;
    }


    /**
     * The select is reset first, then every option.
     */
    public void reset() {
        super.reset();
        visitOptions(new OptionVisitor() {

            public void visit(Option o) {
                o.reset();
            }
        });
    }


    public void setCurrentValue(String v) {
        // A multiple select keeps its values per option, so this call is ignored for it.
        if (!multiple) {
            super.setCurrentValue(v);
        }
    }


    public String toString() {
        return new StringBuffer()
                .append("select[name=").append(name)
                .append(id != null ? ", id=" + id : "")
                .append(disabled ? ", DISABLED" : "")
                .append(tabIndex >= 0 ? ", tabIndex=" + tabIndex : "")
                .append(", multiple=").append(multiple)
                .append(", options=").append(options)
                .append("]")
                .toString();
    }

    /**
     * An option within the select element.
     */
    public final class Option extends Element {

        /** The label attribute value. */
        public String label;

        /** The value attribute value. */
        public String value;

        /** The content if no value was explicitly provided. */
        public String content;

        /** Whether the option is counted as part of the submission. */
        public boolean selected;

        /** Whether the option is disabled. */
        public boolean disabled;

        /** The current value of this option. */
        private String currentValue;

        /** The initial value of this option. */
        String initialValue;

        public void setInitialValue() {
            // The value attribute takes precedence over the option's text.
            initialValue = (value == null ? content : value);
            reset();
        }


        public String getInitialValue() {
            return initialValue;
        }


        public void setCurrentValue(String currentValue) {
            this.currentValue = currentValue;
            // Also forwarded to the select, which stores it only when it is not multiple.
            SelectElement.this.setCurrentValue(currentValue);
        }


        public void reset() {
            // After a reset, only options marked selected carry a current value.
            currentValue = selected ? initialValue : null;
        }


        public String toString() {
            return new StringBuffer()
                    .append("option[label=").append(label)
                    .append(id != null ? ", id=" + id : "")
                    .append(disabled ? ", DISABLED" : "")
                    .append(", value=").append(value != null ? value : content)
                    .append("]")
                    .toString();
        }
    }

    /**
     * A group of options.
     */
    public final class OptionGroup extends Element {

        /**
         * A label attribute value for the group.
         */
        public String label;

        /**
         * Options within this group.
         */
        public Vector<Option> options = new Vector<Option>();

        /**
         * Whether the option group is disabled.
         */
        public boolean disabled;


        public String toString() {
            return new StringBuffer()
                    .append("optgroup[label=").append(label)
                    .append(disabled ? ", DISABLED" : "")
                    .append(", options=").append(options)
                    .append("]")
                    .toString();
        }
    }

} // class SelectElement
