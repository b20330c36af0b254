package com.belravan.html.forms;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.ccil.cowan.tagsoup.Parser;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HtmlFormParserTest {

    static Vector<Form> forms(String html) throws Exception {
        XMLReader xr = new Parser();
        HtmlFormParser p = new HtmlFormParser();
        xr.setContentHandler(p);
        xr.parse(new InputSource(new StringReader(html)));
        return p.getForms();
    }

    static Form form(String html) throws Exception {
        return forms("<form action=x>" + html + "</form>").elementAt(0);
    }

    static String names(Enumeration e) {
        StringBuffer sb = new StringBuffer();
        while (e.hasMoreElements()) {
            sb.append(((FormControl) e.nextElement()).name).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void skipsFormsWithoutActionOrKnownMethodAndNestedForms() throws Exception {
        assertTrue(forms("<form><input name=a></form><form action=x method=put><input name=b></form>").isEmpty());
        Form f = form("<input name=a>");
        assertTrue("GET".equalsIgnoreCase(f.method));
        assertEquals("application/x-www-form-urlencoded", f.encType);
        assertEquals(1, forms("<form action=x method=POST><input name=a></form>").size());
        f = form("<input name=a><form action=i><input name=b></form><input name=c>");
        assertEquals("a", names(f.controls(5, 2)).substring(0, 1));
        assertEquals(-1, names(f.controls(5, 2)).indexOf('b'));
    }

    @Test
    public void keepsInputsByNameAndType() throws Exception {
        Form f = form("<input><input type=submit><input type=reset><input type=button><input type=foo name=f>"
                + "<input type=checkbox name=c><input name=r readonly><button name=b>Log in</button>");
        assertEquals("null null null c r b", names(f.controls(5, 2)));
        assertEquals("on", ((InputElement) f.getControl("c")).value);
        assertTrue(((InputElement) f.getControl("r")).readonly);
        InputElement b = (InputElement) f.getControl("b");
        assertEquals("submit Log in", b.type + " " + b.content);
    }

    @Test
    public void skipsNamelessSelectsAndUnlabelledGroups() throws Exception {
        Form f = form("<select><option>Z</select><select name=s><option>1"
                + "<optgroup><option>X</optgroup><optgroup label=G><option>Y</optgroup></select>");
        assertEquals("s", names(f.controls(5, 2)));
        Vector o = ((SelectElement) f.getControl("s")).options;
        assertEquals(2, o.size());
        assertEquals("Y", ((SelectElement.OptionGroup) o.elementAt(1)).options.elementAt(0).content);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader xr = factory.newSAXParser().getXMLReader();
        HtmlFormParser p = new HtmlFormParser();
        xr.setContentHandler(p);
        xr.parse(new InputSource(new StringReader("<form action='x'><select> <option>Z</option> </select><input name='a'/></form>")));
        assertEquals("a", names(p.getForms().elementAt(0).controls(5, 2)));
    }

    @Test
    public void readsLabelsAndTextareas() throws Exception {
        Form f = form("<label for=a>A</label><input id=a name=a><label>b</label><label for=c>1</label>"
                + "<label for=c>2</label><input id=c name=c><textarea name=t readonly> hi\n there </textarea>");
        assertEquals("A", f.getLabelFor("a"));
        assertEquals("b", f.getLabelFor("b"));
        assertNull(f.getLabelFor("c"));
        TextareaElement t = (TextareaElement) f.getControl("t");
        assertEquals("hi\n there", t.content);
        assertTrue(t.readonly);
    }
}
