/*
 * Writes a Form as one pretty-printed JSON object to a PrintStream. printInDocumentOrder hands off
 * to printJSON, which writes the form's attributes, then a "controls" array filled by printControl
 * for each control. For select elements, printControl nests options and option groups through
 * printOption and printOptGroup. Every value goes through a printMember overload, which wraps it
 * in startMember, value and endMember, so start and end calls stay paired in nesting order.
 */
package com.belravan.html.forms;

import com.belravan.json.JSONException;
import com.belravan.json.JSONPrettyPrinter;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Class that prints form data to output streams.
 * 
 */
public class FormPrinter
{
    /** Form being printed */
    private Form form;

    /** Create a printer for this form */
    public FormPrinter(Form form) {
        this.form = form;
    }

    /** Print values for this form, controls in doc order */
    public void printInDocumentOrder(PrintStream out)
        throws JSONException
    {
        // Passing false selects document order, as the controls order argument 2 in printJSON.
        printJSON( out, false );
    }

    private void printJSON( PrintStream ps, boolean tabOrder ) throws JSONException {
        JSONPrettyPrinter p = new JSONPrettyPrinter( ps, "    " );

        p.startDocument();
        p.startObject();

        // Name and accept are left out when null, while action, method and enctype are written
        // unconditionally.
        if ( form.name != null )  printMember( p, "name", form.name );
        printMember( p, "action", form.action );
        printMember( p, "method", form.method );
        printMember( p, "enctype", form.encType );
        if ( form.accept != null )  printMember( p, "accept", form.accept );
        
        // All controls, in tab index order (1) or document order (2)
        Enumeration e = form.controls( 5, tabOrder ? 1 : 2 );
        // The controls member is always written, as an empty array when the enumeration yields
        // nothing.
        p.startMember( "controls" );
        {
            p.startArray();
            while (e.hasMoreElements()) {
                FormControl fc = (FormControl) e.nextElement();
                printControl( p, fc );
            }
            p.endArray();
        }
        p.endMember();
        
        p.endObject();
        p.endDocument();
        // Adds a newline after the document so the output ends a line.
        ps.write('\n');
    }
    
    private void printControl( JSONPrettyPrinter p, FormControl fc ) throws JSONException {
        p.startObject();
        {
            // Name is written even for nameless controls, since which value 5 includes them.
            printMember( p, "name", fc.name );
            if ( fc.id != null )  printMember( p, "id", fc.id );
            if ( fc.disabled ) printMember( p, "disabled", true );
            // FormControl sets tabIndex to -1 by default, so this member appears only when an
            // index of zero or more was assigned.
            if ( fc.tabIndex >= 0 ) printMember( p, "tabindex", fc.tabIndex );
            if ( fc instanceof InputElement ) {
                InputElement ie = (InputElement) fc;

                printMember( p, "type", ie.type );
                if ( ie.value != null ) printMember( p, "value", ie.value );
                // The type is compared ignoring case, so "RADIO" also gets a checked member.
                if ("radio".equalsIgnoreCase( ie.type ) || "checkbox".equalsIgnoreCase( ie.type ) ) {
                    printMember( p, "checked", ie.checked );
                }
                // getLabelFor returns null for a null id, an id without a label, or one with more
                // than one label, so the label member is then left out.
                String label = form.getLabelFor(fc.id);
                if (label != null) printMember( p, "label", label );
            }
            else if ( fc instanceof SelectElement ) {
                SelectElement se = (SelectElement) fc;
                printMember( p, "multiple", se.multiple );
                p.startMember( "options" );
                {
                    p.startArray();
                    for (int i=0; i<se.options.size(); i++) {
                        Object o = se.options.elementAt(i);

                        // Any entry that is not an Option is cast to OptionGroup.
                        if (o instanceof SelectElement.Option)
                            printOption( p, (SelectElement.Option) o );
                        else
                            printOptGroup( p, (SelectElement.OptionGroup) o );
                    }
                    p.endArray();
                }
                p.endMember();
            }
        }
        p.endObject();
    }

    private static void printOption( JSONPrettyPrinter p, SelectElement.Option option )
    throws JSONException
    {
        p.startObject();
        {
            printMember( p, "selected", option.selected );
            if ( option.label != null ) printMember( p, "label", option.label );
            if ( option.value != null ) printMember( p, "value", option.value );
            printMember( p, "content", option.content );
        }
        p.endObject();
    }

    private static void printOptGroup( JSONPrettyPrinter p, SelectElement.OptionGroup optgroup )
    throws JSONException
    {
        p.startObject();
        {
            printMember( p, "label", optgroup.label );
            p.startMember( "options" );
            {
                p.startArray();
                for (int i=0; i<optgroup.options.size(); i++) {
                    printOption( p, optgroup.options.elementAt(i) );
                }
                p.endArray();
            }
            p.endMember();
        }
        p.endObject();
    }

    private static void printMember( JSONPrettyPrinter p, String name, String value )
    throws JSONException
    {
        p.startMember( name );
        p.value( value );
        p.endMember();
    }

    private static void printMember( JSONPrettyPrinter p, String name, int number )
    throws JSONException
    {
        p.startMember( name );
        // The int is boxed as an Integer before being handed to the printer.
        p.value( new Integer( number ) );
        p.endMember();
    }

    private static void printMember( JSONPrettyPrinter p, String name, boolean tf )
    throws JSONException
    {
        p.startMember( name );
        // The boolean is mapped to the shared Boolean.TRUE or Boolean.FALSE constant.
        p.value( tf ? Boolean.TRUE : Boolean.FALSE );
        p.endMember();
    }
}
