package com.belravan.html.forms;

import static org.junit.Assert.*;

import com.belravan.json.JSONException;
import com.belravan.json.JSONPrettyPrinter;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class FormPrinterTest {

    @Test
    public void printsControlsAsJson() throws Exception {
        Form f = HtmlFormParserTest.form("<label for=u>User \"n\\</label><input id=u name=u tabindex=2>"
                + "<input type=checkbox name=c checked><select name=s><option value=1>One"
                + "<optgroup label=G><option selected>Two</optgroup></select><input type=submit>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FormPrinter(f).printInDocumentOrder(new PrintStream(out));
        String json = ("{|'action': 'x',|'method': 'get',|'enctype': 'application/x-www-form-urlencoded',|'controls': ["
                + "|>{|>>'name': 'u',|>>'id': 'u',|>>'tabindex': 2,|>>'type': 'text',|>>'label': 'User \\'n\\\\'|>},"
                + "|>{|>>'name': 'c',|>>'type': 'checkbox',|>>'value': 'on',|>>'checked': true|>},"
                + "|>{|>>'name': 's',|>>'multiple': false,|>>'options': ["
                + "|>>>{|>>>>'selected': false,|>>>>'value': '1',|>>>>'content': 'One'|>>>},"
                + "|>>>{|>>>>'label': 'G',|>>>>'options': [|>>>>>{|>>>>>>'selected': true,|>>>>>>'content': 'Two'|>>>>>}"
                + "|>>>>]|>>>}|>>]|>},|>{|>>'name': null,|>>'type': 'submit'|>}|]|}|")
                .replace('\'', '"').replace("|", "\n    ").replace(">", "    ").replace("\n    }\n    ", "\n}\n");
        assertEquals(json, out.toString());
    }

    @Test
    public void rejectsMisplacedValuesAndUnbalancedEnds() throws Exception {
        for (int i = 0; i < 3; i++) {
            JSONPrettyPrinter p = new JSONPrettyPrinter(new PrintStream(new ByteArrayOutputStream()), " ");
            p.startDocument();
            try {
                if (i == 0) {
                    p.value("a");
                    p.value("b");
                } else if (i == 1) {
                    p.startObject();
                    p.value("a");
                } else {
                    p.startArray();
                    p.endObject();
                }
                fail();
            } catch (JSONException e) {
            }
        }
    }
}
