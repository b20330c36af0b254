package com.belravan.html.forms;

/**
 * Base class for form controls, which stores relevant common data.
 * 
 */
public abstract class FormControl
    extends Element
{
    /** Name of form control, when specified */
    public String name;

    /** Assigned position of control in tabbing order, if specified */
    public int tabIndex = -1;

    /** True if this control is not available for use */
    public boolean disabled;

    /** Current value of this control. */
    private String currentValue;

    /** Initial value of this control. */
    private String initialValue;

    /** Parent form object that owns this control */
    private Form parentForm;

    FormControl() {
    }

    /**
     * Set the form this control belongs to.
     *
     * @param parentForm Parent object this control belongs to.
     */
    void setParentForm(Form parentForm) {
        this.parentForm = parentForm;
    }

    /**
     * Accessor for returning the form this object belongs to.
     *
     * @return Parent form of field, or null if none was set.
     */
    public Form getParentForm() {
        return this.parentForm;
    }

    /**
     * Look up the text of this control's label in the parent form.
     *
     * @return Text of the label, or null if there is no parent form or no label.
     */
    public String getLabel() {
        return (this.parentForm == null)
            ? null
            : this.parentForm.getLabelFor(this.id);
    }

    /**
     * Set the initial and current values of this control from its own data.
     */
    public abstract void setInitialValue();

    /**
     * Set both the initial and the current value.
     *
     * @param value The initial value.
     */
    protected final void setInitialValue(String value) {
        this.initialValue = value;
        this.currentValue = value;
    }

    /**
     * Replace the current value.
     *
     * @param value New current value.
     */
    public void setCurrentValue(String value) {
        this.currentValue = value;
    }

    /**
     * @return The control's current value.
     */
    public String getCurrentValue() {
        return this.currentValue;
    }

    /**
     * @return The control's initial value.
     */
    public String getInitialValue() {
        return this.initialValue;
    }

    /**
     * Restore the current value to the initial value.
     */
    public void reset() {
        this.currentValue = this.initialValue;
    }
}
