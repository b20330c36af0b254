/* Stand-in for the pen runtime's attributed text: reads text/enriched (<b>, <i>, << for a literal <) and keeps its plain text. */
package com.belravan.display;

public class AttributedText
{
    private String text;

    private AttributedText(String text)
    {
        this.text = text;
    }

    public static AttributedText parseEnriched(String enriched, Object style)
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < enriched.length())
        {
            char c = enriched.charAt(i);
            if (c == '<' && enriched.startsWith("<<", i))
            {
                sb.append('<');
                i += 2;
            }
            else if (c == '<' && enriched.indexOf('>', i) > 0)
            {
                i = enriched.indexOf('>', i) + 1;
            }
            else
            {
                sb.append(c);
                i++;
            }
        }
        return new AttributedText(sb.toString());
    }

    public String toString()
    {
        return this.text;
    }
}
