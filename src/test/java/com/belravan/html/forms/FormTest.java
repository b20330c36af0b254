package com.belravan.html.forms;

import static com.belravan.html.forms.HtmlFormParserTest.form;
import static com.belravan.html.forms.HtmlFormParserTest.names;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class FormTest {

    private static SelectElement.Option option(Form f, String s, int i) {
        return (SelectElement.Option) ((SelectElement) f.getControl(s)).options.elementAt(i);
    }

    @Test
    public void currentValuesPerControlKind() throws Exception {
        Form f = form("<input name=t><input type=hidden name=h><input type=checkbox name=c><input type=radio name=r checked>"
                + "<textarea name=a>A</textarea><input name=d value=1 disabled><input type=submit value=go>"
                + "<select name=s><option disabled>0<option>1<option>2</select>"
                + "<select name=p><option>1<option selected>2<option selected>3</select>"
                + "<select name=m multiple><option selected>1<option>2<option disabled selected>3</select>");
        Hashtable v = f.getCurrentValues();
        assertEquals("", v.get("t"));
        assertSame(Form.NULL_VALUE, v.get("h"));
        assertEquals("on", v.get("r"));
        assertEquals("A", v.get("a"));
        assertEquals("1", v.get("s"));
        assertEquals("2", v.get("p"));
        assertEquals(7, v.size());
        option(f, "s", 2).setCurrentValue("x");
        assertEquals("x", f.getCurrentValues().get("s"));
        assertEquals(Arrays.asList("1"), v.get("m"));
    }

    @Test
    public void duplicateNamesAndIdsCollectInVectors() throws Exception {
        Form f = form("<input name=d id=i value=1><input type=checkbox name=d id=i value=2 checked>");
        assertEquals(2, ((Vector) f.getControl("d")).size());
        assertEquals(Arrays.asList("1", "2"), f.getCurrentValues().get("d"));
        assertEquals("d d", names(f.controls(5, 2)));
    }

    @Test
    public void enumeratesInTabOrDocumentOrder() throws Exception {
        Form f = form("<input name=a><input name=b tabindex=2><input name=c tabindex=1><input name=d tabindex=2>"
                + "<input name=e tabindex=0><input type=submit tabindex=3><input name=g disabled>");
        assertEquals("c b d null a e", names(f.controls(5, 1)));
        assertEquals("a b c d e null", names(f.controls(5, 2)));
        assertEquals("c b d a e", names(f.controls(3, 1)));
        assertEquals("null", names(f.controls(4, 2)));
        int[][] bad = { { 2, 1 }, { 6, 2 }, { 5, 0 } };
        for (int i = 0; i < bad.length; i++) {
            try {
                f.controls(bad[i][0], bad[i][1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void resetRestoresValuesAndCheckedState() throws Exception {
        Form f = form("<input name=t value=v><input type=checkbox name=c checked><select name=s><option>1<option>2</select>"
                + "<select name=m multiple><option selected>1</select>");
        ((FormControl) f.getControl("t")).setCurrentValue("w");
        ((InputElement) f.getControl("c")).checked = false;
        option(f, "s", 1).setCurrentValue("x");
        option(f, "m", 0).setCurrentValue(null);
        f.reset();
        Hashtable v = f.getCurrentValues();
        assertEquals("v", v.get("t"));
        assertEquals("on", v.get("c"));
        assertEquals("1", v.get("s"));
        assertTrue(v.get("m") instanceof Vector);
    }
}
