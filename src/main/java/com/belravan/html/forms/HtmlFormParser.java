/*
 * Collects HTML forms and their controls from SAX events. It keeps a stack of open element names
 * and one slot for each kind of control under construction. startElement pushes every element,
 * checks whether it lies inside a skipped subtree, and builds a control from a form-related tag's
 * attributes. endElement pops the same element and, at a control's end tag, stores the control in
 * the enclosing form or select. Text goes into a shared buffer only while an option, label,
 * textarea or button is open, and completed forms of nonzero size are appended to the vector
 * returned by getForms.
 */
package com.belravan.html.forms;

import com.belravan.util.Chars;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Parses an HTML document and produces a vector of the <code>form</code>
 * elements it finds within it.  Form-related elements outside of a form are
 * ignored.
 */
public class HtmlFormParser implements InputTypes, ContentHandler {

    /**
     * The forms we harvest from the document.
     */
    private Vector<Form> forms = new Vector<Form>();

    /*
     * Objects for elements we are currently cultivating.  These are
     * <code>null</code> when we are not inside such an element.
     */
    private Form form;
    /**
     * Stack depth when the accepted form started, counting the form itself. endElement compares
     * the depth after its pop against this to recognise the form's own end tag.
     */
    private int formLevel;
    private InputElement inputElem;
    private SelectElement selectElem;
    private SelectElement.OptionGroup optgroup;
    private SelectElement.Option option;
    private LabelElement label;
    private TextareaElement textarea;

    /** Text content of the current option, label, textarea or button element. */
    private StringBuffer content;

    /** A stack of element names for the elements we have yet to complete. */
    private Stack<String> elementStack = new Stack<String>();

    /** The level of the element on the element stack that we are skipping. */
    private int skipLevel = -1;

    /**
     * Default constructor.
     */
    public HtmlFormParser() {

    } // Constructor()


    /**
     * Returns the forms found in the document.
     */
    public Vector<Form> getForms() {
        // Returns the live vector itself, so forms completed by later events also appear in it.
        return forms;

    } // getForms()


    // ========================================================================
    // org.xml.sax.ContentHandler interface methods
    // ========================================================================

    public void characters(char[] ch, int start, int length)
	    throws SAXException {
        /*
         * Characters inside skipped elements are still collected while a
         * content buffer is active; without one they can be ignored.
         */
        if (skipping() && content == null) return;

        // Text inside nested skipped elements, such as markup within a label, still lands here
        // because the buffer stays set. A length of zero adds nothing.
        if (content != null && length > 0) {
            String s = new String(ch, start, length);
            // While the buffer is empty the segment is trimmed. A segment of only whitespace
            // therefore leaves it empty, and the next segment is again treated as the first.
            if (content.length() == 0) {
                content.append(s.trim());

            } else {
                /*
                 * Leading whitespace of a segment which follows other
                 * characters is collapsed to a single space.
                 */
                if (Chars.isWhitespace(s.charAt(0))) {
                    // Example: segments "Save" and "  all" give "Save all". Trim drops trailing
                    // whitespace of an earlier segment, so only the next segment's leading
                    // whitespace yields the separating space.
                    content.append(' ');
                }
                content.append(s.trim());
            }
        }

    } // characters()


    public void endDocument() throws SAXException {

    } // endDocument()


    public void endElement(String uri, String elementName, String qName)
	    throws SAXException {
        // The pop sits in finally so the stack shrinks on every end tag, including early returns
        // inside a skipped subtree. skipping() runs before the pop, so the skipped element's own
        // end tag sees the stack at skipLevel, clears the mark and is then handled below.
        try {
            if (skipping()) return;
        } finally {
            elementStack.pop();
        }

        if ("form".equalsIgnoreCase(elementName)) {
            // After the pop, the form's matching end tag leaves the stack at formLevel - 1.
            // Example: a form opened at depth 3 sets formLevel 3, and its end tag pops the stack
            // to 2 and closes it. A depth of formLevel or more is ignored.
            if (form == null || elementStack.size() >= formLevel) return;

            // A form whose size() is zero is discarded instead of being added.
            if (form.size() > 0) {
                forms.addElement(form);
            }

            form = null;

        } else if ("input".equalsIgnoreCase(elementName)
                || "button".equalsIgnoreCase(elementName)) {

            // Null when the control was rejected: outside a form, missing a name or of an unlisted
            // type. Its subtree was still skipped, so nothing else needs undoing.
            if (inputElem == null) return;

            // Only button elements create a buffer, so plain inputs leave content null here.
            if (content != null) {
                inputElem.content = content.toString();
            }

            form.add(inputElem);
            inputElem = null;
            content = null;

        } else if ("option".equalsIgnoreCase(elementName)) {
            // Null when the option lacked an open select or a direct select or optgroup parent.
            if (option == null) return;

            option.content = content.toString();

            // An option joins the open group if there is one, otherwise it goes straight into the
            // select. The select's vector thus mixes Option and OptionGroup objects.
            if (optgroup != null) {
                optgroup.options.addElement(option);

            } else {
                selectElem.options.addElement(option);
            }

            option = null;
            content = null;
        
        } else if ("optgroup".equalsIgnoreCase(elementName)) {
            if (optgroup == null) return;

            // A group that collected no options is dropped.
            if (optgroup.options.size() > 0) {
                selectElem.options.addElement(optgroup);
            }

            optgroup = null;

        } else if ("select".equalsIgnoreCase(elementName)) {
            if (selectElem == null) return;

            // A select reaches the form only if it holds at least one option or non-empty group.
            if (selectElem.options.size() > 0) {
                form.add(selectElem);
            }

            selectElem = null;

        } else if ("label".equalsIgnoreCase(elementName)) {
            if (label == null) return;

            // Without a for attribute the label's own text becomes its key. For example, a label
            // reading "Email" is registered as "Email" for "Email".
            if (label.forId == null) {
              label.forId = content.toString();
            }

            form.addLabel(label.forId, content.toString());
            label = null;
            content = null;            

        } else if ("textarea".equalsIgnoreCase(elementName)) {
            if (textarea == null) return;

            // The text gathered between the textarea tags becomes its initial content.
            textarea.content = content.toString();
            form.add(textarea);
            textarea = null;
            content = null;
        }

    } // endElement()


    public void endPrefixMapping(String prefix) throws SAXException {

    } // endPrefixMapping()


    public void ignorableWhitespace(char[] ch, int start, int length)
	    throws SAXException {
        // Ignorable whitespace is never collected. The skipping() call here can only clear
        // skipLevel once the skipped element is back on top.
        if (skipping()) return;


    } // ignorableWhitespace()


    public void processingInstruction(String target, String data)
	    throws SAXException {

    } // processingInstruction()


    public void setDocumentLocator(Locator locator) {

    } // setDocumentLocator()


    public void skippedEntity(String name) throws SAXException {

    } // skippedEntity()


    public void startDocument() throws SAXException {

    } // startDocument()


    public void startElement(String uri, String elementName,
    		String qName, Attributes attrs) throws SAXException {
        // The parent is read before the push. The option and optgroup branches use it to demand a
        // direct select or optgroup parent.
        String parentName = (elementStack.empty() ? null : elementStack.peek());
        // Every element is pushed, even inside skipped subtrees, to stay paired with the
        // unconditional pop in endElement.
        elementStack.push(elementName);

        if (skipping()) return;

        if ("form".equalsIgnoreCase(elementName)) {
            // A form inside an already open form is skipped along with its whole subtree.
            if (form != null) {
                startSkipping();
                return;
            }

            Form f = new Form();

            /*
             * The default form method and content type.
             */
            f.method = "GET";
            f.encType = "application/x-www-form-urlencoded";

            int n = attrs.getLength();
            // Attributes are read from last to first, so when a name repeats, the first occurrence
            // is assigned last and wins.
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                // A null local name falls back to the qualified name; every attribute loop below
                // does the same.
                if (an == null) {
                    an = attrs.getQName(n);
                }

                if ("name".equalsIgnoreCase(an)) {
                    f.name = attrs.getValue(n);

                } else if ("action".equalsIgnoreCase(an)) {
                    f.action = attrs.getValue(n);

                } else if ("method".equalsIgnoreCase(an)) {
                    f.method = attrs.getValue(n);

                } else if ("enctype".equalsIgnoreCase(an)) {
                    f.encType = attrs.getValue(n);

                } else if ("accept".equalsIgnoreCase(an)) {
                    f.accept = attrs.getValue(n);

                } else if ("id".equalsIgnoreCase(an)) {
                    f.id = attrs.getValue(n);

                } else if ("title".equalsIgnoreCase(an)) {
                    f.title = attrs.getValue(n);
                }
            }

            // A form with no action, or with a method other than GET or POST in any letter case,
            // is skipped entirely, so none of its controls are collected.
            if (f.action == null) {
                startSkipping();
                return;
            }

            if (!"GET".equalsIgnoreCase(f.method)
                    && !"POST".equalsIgnoreCase(f.method)) {
                startSkipping();
                return;
            }

            form = f;
            // Set only for accepted forms; endElement relies on form being non-null for every
            // control added later.
            formLevel = elementStack.size();

        } else if ("input".equalsIgnoreCase(elementName)
                || "button".equalsIgnoreCase(elementName)) {

            // The input or button subtree is skipped whether or not the control is kept, so nested
            // markup cannot open further controls. Only text still reaches a button's buffer.
            startSkipping();

            if (form == null) return;

            InputElement ie = new InputElement();

            // An input defaults to text and a button to submit. A tabIndex of -1 means unset,
            // which InputElement.toString omits.
            ie.type = "input".equalsIgnoreCase(elementName) ? "text" : "submit";
            ie.tabIndex = -1;

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) {
                    an = attrs.getQName(n);
                }

                if ("name".equalsIgnoreCase(an)) {
                    ie.name = attrs.getValue(n);

                } else if ("value".equalsIgnoreCase(an)) {
                    ie.value = attrs.getValue(n);

                } else if ("type".equalsIgnoreCase(an)) {
                    ie.type = attrs.getValue(n);

                } else if ("checked".equalsIgnoreCase(an)) {
                    ie.checked = true;

                } else if ("tabindex".equalsIgnoreCase(an)) {
                    // parseNumber keeps -1 when the value is not a plain integer.
                    ie.tabIndex = parseNumber(attrs.getValue(n), ie.tabIndex);

                } else if ("id".equalsIgnoreCase(an)) {
                    ie.id = attrs.getValue(n);

                } else if ("title".equalsIgnoreCase(an)) {
                    ie.title = attrs.getValue(n);

                } else if ("disabled".equalsIgnoreCase(an)) {
                    ie.disabled = true;

                } else if ("alt".equalsIgnoreCase(an)
                        && "input".equalsIgnoreCase(elementName)) {
                	ie.alt = attrs.getValue(n);
                
                } else if ("readonly".equalsIgnoreCase(an)) {
                  ie.readonly = true;
                }
            }

            // Only submit, reset and button types may lack a name. Other unnamed controls are
            // dropped.
            if (ie.name == null && !(SUBMIT.equals(ie.type)
                    || RESET.equals(ie.type) || BUTTON.equals(ie.type))) {
                return;
            }

            // A radio or checkbox without a value gets "on". Any type outside the listed ones is
            // dropped below.
            if (RADIO.equals(ie.type) || CHECKBOX.equals(ie.type)) {
                if (ie.value == null) {
                    ie.value = "on";
                }

            } else if (!(TEXT.equals(ie.type) || PASSWORD.equals(ie.type)
                    || SUBMIT.equals(ie.type) || RESET.equals(ie.type)
                    || FILE.equals(ie.type) || HIDDEN.equals(ie.type)
                    || IMAGE.equals(ie.type) || BUTTON.equals(ie.type))) {
                return;
            }

            inputElem = ie;

            /*
             * If we have a button element, we have to track the content that
             * lies within it.
             */
            if ("button".equalsIgnoreCase(elementName)) {
                content = new StringBuffer();
            }

        } else if ("select".equalsIgnoreCase(elementName)) {
            // Outside a form, the select and all its options are skipped. A kept select is not
            // skipped, so its option and optgroup children still reach startElement.
            if (form == null) {
                startSkipping();
                return;
            }

            SelectElement se = new SelectElement();
            se.tabIndex = -1;

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) an = attrs.getQName(n);

                if ("name".equalsIgnoreCase(an)) {
                    se.name = attrs.getValue(n);

                } else if ("multiple".equalsIgnoreCase(an)) {
                     se.multiple = true;

                } else if ("tabindex".equalsIgnoreCase(an)) {
                    se.tabIndex = parseNumber(attrs.getValue(n), se.tabIndex);

                } else if ("id".equalsIgnoreCase(an)) {
                    se.id = attrs.getValue(n);

                } else if ("title".equalsIgnoreCase(an)) {
                    se.title = attrs.getValue(n);

                } else if ("disabled".equalsIgnoreCase(an)) {
                    se.disabled = true;
                }
            }

            /*
             * Without a <code>name</code> attribute the options are unnamed
             * and indistinguishable from one another, so the select is
             * skipped.
             */
            if (se.name == null) {
                startSkipping();
                return;
            }

            selectElem = se;

        } else if ("option".equalsIgnoreCase(elementName)) {
            /*
             * Start tracking subsequent content as part of the option content.
             * Options should occur either directly within a select or within
             * an optgroup within a select.
             */
            startSkipping();

            // The option subtree stays skipped whether or not it is accepted.
            if (selectElem == null || !("select".equalsIgnoreCase(parentName)
                    || "optgroup".equalsIgnoreCase(parentName))) {
                return;
            }

            // Option is an inner class, so it is created through the select that owns it. Its
            // content starts as "" so an option without text still holds a string.
            SelectElement.Option o = selectElem.new Option();
            o.content = "";

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) an = attrs.getQName(n);

                if ("label".equalsIgnoreCase(an)) {
                    o.label = attrs.getValue(n);

                } else if ("value".equalsIgnoreCase(an)) {
                    o.value = attrs.getValue(n);

                } else if ("selected".equalsIgnoreCase(an)) {
                    o.selected = true;

                } else if ("id".equalsIgnoreCase(an)) {
                    o.id = attrs.getValue(n);

                } else if ("title".equalsIgnoreCase(an)) {
                    o.title = attrs.getValue(n);

                } else if ("disabled".equalsIgnoreCase(an)) {
                    o.disabled = true;
                }
            }

            option = o;
            // A fresh buffer per option. endElement reads it into option.content, so nested text
            // joins the option.
            content = new StringBuffer();

        } else if ("optgroup".equalsIgnoreCase(elementName)) {
            // An optgroup must sit directly in a select; groups inside groups are skipped.
            if (selectElem == null || !"select".equalsIgnoreCase(parentName)) {
                startSkipping();
                return;
            }

            SelectElement.OptionGroup og = selectElem.new OptionGroup();

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) an = attrs.getQName(n);

                if ("label".equalsIgnoreCase(an)) {
                    og.label = attrs.getValue(n);

                } else if ("disabled".equalsIgnoreCase(an)) {
                    og.disabled = true;
                }
            }

            /*
             * Without a <code>label</code> attribute the options in the group
             * are unnamed and indistinguishable from one another, so the group
             * is skipped.
             */
            if (og.label == null) {
                startSkipping();
                return;
            }

            optgroup = og;

        } else if ("label".equalsIgnoreCase(elementName)) {
            /*
             * Start capturing the content of the label as part of the visible
             * label.  We skip subsequent elements to avoid capturing all the
             * text still to come, even if we don't do anything with the label
             * element.
             */
            startSkipping();
            // Outside a form the label stays skipped and no buffer is created, so its text is
            // dropped.
            if (form == null) return;

            LabelElement l = new LabelElement();

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) an = attrs.getQName(n);

                if ("for".equalsIgnoreCase(an)) {
                    l.forId = attrs.getValue(n);
                }
            }

            label = l;
            // endElement uses this buffer both for the label text and, when for is missing, as the
            // key.
            content = new StringBuffer();

        } else if ("textarea".equalsIgnoreCase(elementName)) {
            /*
             * Start capturing the content of the textarea as its initial
             * text.  We skip subsequent elements to avoid capturing all the
             * text still to come, even if we don't do anything with the
             * textarea element.
             */
            startSkipping();
            if (form == null) return;

            TextareaElement ta = new TextareaElement();

            int n = attrs.getLength();
            while (--n >= 0) {
                String an = attrs.getLocalName(n);
                if (an == null) an = attrs.getQName(n);

                if ("name".equalsIgnoreCase(an)) {
                    ta.name = attrs.getValue(n);

                } else if ("tabindex".equalsIgnoreCase(an)) {
                    // Example: tabindex "4" gives 4, while "4 " or "x" keeps the prior value.
                    ta.tabIndex = parseNumber(attrs.getValue(n), ta.tabIndex);

                } else if ("rows".equalsIgnoreCase(an)) {
                    // rows and cols start at zero unless an attribute parses.
                    ta.rows = parseNumber(attrs.getValue(n), ta.rows);

                } else if ("cols".equalsIgnoreCase(an)) {
                    ta.cols = parseNumber(attrs.getValue(n), ta.cols);

                } else if ("id".equalsIgnoreCase(an)) {
                    ta.id = attrs.getValue(n);

                } else if ("title".equalsIgnoreCase(an)) {
                    ta.title = attrs.getValue(n);

                } else if ("disabled".equalsIgnoreCase(an)) {
                    ta.disabled = true;
                    
                } else if ("readonly".equalsIgnoreCase(an)) {
                  ta.readonly = true;
                }
            }

            // A negative rows or cols rejects the textarea. Because textarea stays null, its end
            // tag then does nothing.
            if (ta.rows < 0 || ta.cols < 0) return;

            textarea = ta;
            content = new StringBuffer();
        }

    } // startElement()


    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {

    } // startPrefixMapping()


    // ========================================================================
    // Private Methods
    // ========================================================================

    private static int parseNumber(String number, int deflt) {
        // Integer.parseInt accepts only an optional sign and decimal digits. " 3" or "3px" returns
        // deflt, while "-2" returns -2. A missing value passed as null also yields deflt.
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return deflt;
        } catch (NullPointerException e) {
            return deflt;
        }
    } // parseNumber()


    private void startSkipping() {
        // Marks the current depth, which counts the element just pushed. That element's
        // descendants are skipped, but the element itself is not.
        skipLevel = elementStack.size();

    } // startSkipping()


    private boolean skipping() {
        // skipLevel is -1 when idle. A set value is at least 1 because startSkipping always runs
        // after a push. Deeper elements report true; once the stack shrinks back to skipLevel the
        // mark is cleared, so this check has a side effect.
        if (skipLevel > 0) {
            if (skipLevel < elementStack.size()) return true;
            skipLevel = -1;
        }
        return false;

    } // skipping()

} // class HtmlFormParser
